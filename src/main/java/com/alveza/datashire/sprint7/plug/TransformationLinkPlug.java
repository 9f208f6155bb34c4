/*
 * Builds one column list per TransformationLink with GetParam and inserts them as one batch into
 * DS_TRANSFORMATION_LINK. It also looks up a link id by key, using the adapter held by Support.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.adapter.IDBAdapter;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.enumeration.DataStatusEnum;
import com.alveza.datashire.enumeration.MatchTypeEnum;
import com.alveza.datashire.enumeration.SystemTableEnum;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes and reads rows of DS_TRANSFORMATION_LINK through the table-name adapter.
 */
public class TransformationLinkPlug extends Support {

	static Logger logger = Logger.getLogger(TransformationLinkPlug.class);

	public TransformationLinkPlug(IDBAdapter adapter) {
		super(adapter);
	}

	/** Inserts the links in one batch. */
	public boolean createTransformationLinks(List<TransformationLink> transformationLinks, ReturnValue out) {
		// Rows keep the input order, each with its own fresh column list. An empty input reaches
		// createBatch with no rows; a null one throws at the loop.
		List<List<DataEntity>> paramList = new ArrayList<List<DataEntity>>();
		GetParam getParam = new GetParam();
		for (TransformationLink transformationLink : transformationLinks) {
			List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
			getParam.getTransformationLink(transformationLink, dataEntitys);
			paramList.add(dataEntitys);
		}
		boolean create = adapter.createBatch(SystemTableEnum.DS_TRANSFORMATION_LINK.toString(), paramList, out);
		logger.debug(String.format("createTransformationLinks-return=%s", create));
		return create;
	}

	/** The id of the link with this key; 0 (and NODATA) when there is none. */
	public int getTransformationLinkId(String key, ReturnValue out) {
		List<String> columnList = new ArrayList<String>();
		columnList.add("ID");
		List<WhereCondition> whereCondList = new ArrayList<WhereCondition>();
		WhereCondition condition = new WhereCondition();
		condition.setAttributeName("KEY");
		condition.setDataType(DataStatusEnum.STRING);
		condition.setMatchType(MatchTypeEnum.EQ);
		// Quoted the same way as SquidPlug.where(String, String): the key a'b becomes 'a''b', and
		// a null key is passed on as null.
		condition.setValue(key == null ? null : "'" + key.replace("'", "''") + "'");
		whereCondList.add(condition);
		Map<String, Object> columnsValue = adapter.queryRecord(columnList,
				SystemTableEnum.DS_TRANSFORMATION_LINK.toString(), whereCondList, out);
		if (columnsValue == null) {
			out.setMessageCode(MessageCode.NODATA);
			return 0;
		}
		// Unlike SquidPlug.intValue, a null ID here throws a NullPointerException instead of
		// giving 0.
		return Integer.parseInt(columnsValue.get("ID").toString());
	}
}
