/*
 * Each method appends to the caller's list, in a fixed order, one DataEntity per column: the
 * column name, its kind, and the value already written as SQL text. The list is not cleared, so
 * the entries are added to whatever it already holds. String values become quoted literals and
 * ints plain digits, the form JoinPlug also passes to its IDBAdapter.
 */
package com.alveza.datashire.sprint7.plug;

import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.entity.SquidFlow;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.enumeration.DataStatusEnum;

import java.util.List;

/**
 * Turns entities into the column/value lists (ready SQL literals) that the IDBAdapter plugs write.
 */
public class GetParam {

	/** Columns of DS_SYS_REPOSITORY, without ID and CREATION_DATE. */
	public void getRepository(Repository repository, List<DataEntity> dataEntitys) {
		dataEntitys.add(string("KEY", repository.getKey()));
		dataEntitys.add(string("NAME", repository.getName()));
		dataEntitys.add(string("DESCRIPTION", repository.getDescription()));
		dataEntitys.add(string("REPOSITORY_DB_NAME", repository.getRepository_db_name()));
		// integer takes a primitive int, so no NULL can ever be written through it.
		dataEntitys.add(integer("TYPE", repository.getRepository_type()));
		dataEntitys.add(string("DB_PATH", repository.getRepository_path()));
		dataEntitys.add(integer("TEAM_ID", repository.getTeam_id()));
	}

	/** Columns of DS_SQUID_FLOW, without ID and CREATION_DATE. */
	public void getSquidFlow(SquidFlow squidFlow, List<DataEntity> dataEntitys) {
		dataEntitys.add(string("KEY", squidFlow.getKey()));
		dataEntitys.add(string("NAME", squidFlow.getName()));
		dataEntitys.add(string("DESCRIPTION", squidFlow.getDescription()));
		dataEntitys.add(integer("PROJECT_ID", squidFlow.getProject_id()));
		dataEntitys.add(string("CREATOR", squidFlow.getCreator()));
		dataEntitys.add(integer("SQUID_FLOW_TYPE", squidFlow.getSquidflow_type()));
		// The date is added only when present, so a null date leaves the column out of the list
		// instead of writing NULL; it is quoted like a string but tagged DATE.
		if (squidFlow.getModification_date() != null) {
			dataEntitys.add(new DataEntity("MODIFICATION_DATE", DataStatusEnum.DATE,
					literal(squidFlow.getModification_date())));
		}
	}

	/** Columns of DS_SQUID_LINK, without ID. */
	public void getSquidLink(SquidLink squidLink, List<DataEntity> dataEntitys) {
		dataEntitys.add(string("KEY", squidLink.getKey()));
		dataEntitys.add(integer("SQUID_FLOW_ID", squidLink.getSquid_flow_id()));
		dataEntitys.add(integer("FROM_SQUID_ID", squidLink.getFrom_squid_id()));
		dataEntitys.add(integer("TO_SQUID_ID", squidLink.getTo_squid_id()));
		dataEntitys.add(integer("LINE_TYPE", squidLink.getLine_type()));
	}

	/** Columns of DS_TRANSFORMATION_LINK, without ID. */
	public void getTransformationLink(TransformationLink transformationLink, List<DataEntity> dataEntitys) {
		dataEntitys.add(string("KEY", transformationLink.getKey()));
		dataEntitys.add(integer("FROM_TRANSFORMATION_ID", transformationLink.getFrom_transformation_id()));
		dataEntitys.add(integer("TO_TRANSFORMATION_ID", transformationLink.getTo_transformation_id()));
		dataEntitys.add(integer("IN_ORDER", transformationLink.getIn_order()));
	}

	private static DataEntity string(String name, String value) {
		return new DataEntity(name, DataStatusEnum.STRING, literal(value));
	}

	private static DataEntity integer(String name, int value) {
		// Plain digits need no quoting.
		return new DataEntity(name, DataStatusEnum.INT, String.valueOf(value));
	}

	/** A quoted SQL string constant (single quotes doubled), or null. */
	private static String literal(String value) {
		// Example: it's becomes 'it''s'. A null value gives the unquoted keyword null, so the
		// column receives SQL NULL rather than the text null.
		if (value == null) {
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}
}
