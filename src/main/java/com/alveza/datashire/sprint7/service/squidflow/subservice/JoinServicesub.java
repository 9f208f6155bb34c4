/*
 * Reads and deletes join records through the inherited adapter. Flow lookups read distinct rows
 * from the ds_v_squid_flow_join view, and squid lookups read ds_join by joined_squid_id.
 * deleteJoin loads the join and removes the SquidLink running from its target squid to its joined
 * squid, using a SquidLinkServicesub built on the same token and adapter. It then deletes the join
 * row. Any exception rolls back that adapter, sets SQL_ERROR and returns false.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.sprint7.service.squidflow.AbstractRepositoryService;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * JoinService 存储库服务
 */
public class JoinServicesub extends AbstractRepositoryService implements IJoinService {
	Logger logger = Logger.getLogger(JoinServicesub.class);

	public JoinServicesub(String token) {
		super(token);
	}

	public JoinServicesub(IRelationalDataManager adapter) {
		super(adapter);
	}

	public JoinServicesub(String token, IRelationalDataManager adapter) {
		super(token, adapter);
	}

	public List<SquidJoin> getJoinByFlowId(int squid_flow_id){
		return adapter.query2List("SELECT distinct t.* FROM ds_v_squid_flow_join t WHERE squid_flow_id="+squid_flow_id,null,SquidJoin.class);
	}

	/**
	 * Matches on joined_squid_id only, so joins where this squid is the target are not returned.
	 */
	public List<SquidJoin> getJoinBySquidId(int squid_id){
		return  adapter.query2List("SELECT * FROM ds_join t WHERE joined_squid_id="+squid_id,null,SquidJoin.class);
	}

	/**
	 * 删除Join和Join生成的SquidLink 源数据
	 */
	@Override
	public boolean deleteJoin(int join_id,ReturnValue out){
		// Stays true when there is no link to remove, so the join row is still deleted.
		boolean delete = true;
		Map<String,String> paramMap = new HashMap<>();
		try {
			paramMap.put("id",String.valueOf(join_id));
			List<SquidJoin> join = adapter.query2List(true,paramMap, SquidJoin.class);
			// If no join has this id, get(0) throws. The catch below then rolls back and returns
			// false with SQL_ERROR.
			int target_squid_id = join.get(0).getTarget_squid_id();
			int joined_squid_id = join.get(0).getJoined_squid_id();
			// A target id of zero or less means there is no link, so the method goes straight to
			// deleting the join.
			if (target_squid_id > 0) {//说明存在连线
				// The map is cleared first so the join id filter does not leak into the link
				// query.
				paramMap.clear();
				paramMap.put("to_squid_id", String.valueOf(joined_squid_id));//to目标Squid
				paramMap.put("from_squid_id", String.valueOf(target_squid_id));//from源Squid
				//条线由join产生
				List<SquidLink> squidLinks = adapter.query2List(true, paramMap, SquidLink.class);
				// Built on the same adapter, so the rollback below acts on the connection used for
				// the link deletion too.
				SquidLinkServicesub squidLinkService = new SquidLinkServicesub(token, adapter);
				// Only the first matching link is deleted, even if the query returns several.
				if (squidLinks.size() > 0) {//如果双方存在连线 那么删除连线
					delete = squidLinkService.deleteSquidLink(squidLinks.get(0).getId(), out);//删除squidLink连线
				}
			}
			// A failed link deletion stops the method before the join row is removed.
			if(!delete)
				return delete;
			paramMap.clear();
			paramMap.put("id", String.valueOf(join_id));
			// A count of zero also counts as success, so deleting an already-missing join returns
			// true.
			return adapter.delete(paramMap,SquidJoin.class)>=0;
		}catch (Exception e){
			logger.error("[删除deleteJoin=========================================exception]",e);
			try {
				// A rollback failure is only logged, and the method still sets SQL_ERROR and
				// returns false.
				adapter.rollback();
			} catch (SQLException e1) {
				logger.error("rollback err!",e1);
            }
			out.setMessageCode(MessageCode.SQL_ERROR);
			return false;
		}
	}
}
