/*
 * Runs two repository-wide consistency checks as SQL queries and pushes the resulting message
 * bubbles to the client identified by the token. One finds reference columns whose upstream column
 * no longer exists. The other finds target columns whose transformation has no incoming link. The
 * two methods share only the helper and the token, and can be called in either order.
 */
package com.alveza.datashire.validator;

import com.alveza.datashire.entity.MessageBubble;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.enumeration.MessageBubbleCode;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.sprint7.service.squidflow.RepositoryServiceHelper;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class MessageBubbleValidator {

    private static final Logger logger = LogManager.getLogger(MessageBubbleValidator.class);
    private RepositoryServiceHelper service;
    private final String token;
	/**
	 * 数据校验
	 * @param token 
	 */
	public MessageBubbleValidator(String token) {
		service = new RepositoryServiceHelper(token);
		this.token = token;
	}


	/**
	 * 检查 message_bubble (上游的column被删除)
	 * 	ERROR_REFERENCE_COLUMN_DELETED
	 */
	public void chekAllDeletedColumns() {
        logger.debug("数据校验 - 消息气泡 (上游的column被删除)");
		// A reference column counts as deleted when its column_id matches no id in either
		// DS_SOURCE_COLUMN or DS_COLUMN.
		String sql = "SELECT * FROM DS_REFERENCE_COLUMN WHERE column_id NOT IN (SELECT ID FROM DS_SOURCE_COLUMN UNION ALL SELECT ID FROM DS_COLUMN)";
		List<ReferenceColumn> list = service.getAll(sql, ReferenceColumn.class);
		if(list != null && !list.isEmpty()) {
			int s = list.size();
            logger.debug("发现上游的column被删除："+s);
			List<MessageBubble> msg = new ArrayList<MessageBubble>(s);
			for(int i = 0; i < s; i++) {
				// One extra lookup per result row fetches the host squid, whose key is what the
				// bubble is attached to.
				Squid hostSquid = service.getOne(Squid.class, list.get(i).getHost_squid_id());
				// Rows whose host squid is missing or whose key fails StringUtils.isNotNull
				// produce no bubble, so the pushed list can be shorter than the query result, or
				// even empty.
				if( hostSquid != null && StringUtils.isNotNull(hostSquid.getKey()) )
					msg.add(new MessageBubble(hostSquid.getKey(), list.get(i).getKey(), MessageBubbleCode.ERROR_REFERENCE_COLUMN_DELETED.value(), false));
			}
			PushMessagePacket.push(msg, token);
		} else {
            logger.debug("数据校验'上游的column被删除'正常。");
		}
	}

	/**
	 * 检查 message_bubble (目标列（左边列）没有参与变换)
	 */
	public void chekUnTransColumns() {
        logger.debug("数据校验 - 消息气泡 (目标列（左边列）没有参与变换)");
		// Selects columns whose transformation never appears as a to_transformation_id in
		// DS_TRANSFORMATION_LINK. The bubble code is spliced in as a literal, and 'N' and 1 are
		// constants repeated on every row.
		String sql = "SELECT c.key child_key, s.key squid_key, "
				+ MessageBubbleCode.ERROR_COLUMN_NO_TRANSFORMATION.value()
				+ " code, 'N' succeed, 1 level FROM DS_COLUMN c, DS_SQUID s, DS_TRANSFORMATION t WHERE c.id=t.column_id AND c.squid_id=t.squid_id AND c.squid_id=s.id  AND t.squid_id=s.id AND t.id NOT IN (SELECT DISTINCT to_transformation_id FROM DS_TRANSFORMATION_LINK)";
		List<MessageBubble> msg = service.getAll(sql, MessageBubble.class);
        logger.debug("目标列（左边列）没有参与变换："+ (msg==null?0: msg.size()));
		PushMessagePacket.push(msg, token);
	}
}
