package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reference column groups: the group of a squid's reference columns that come from one upstream
 * squid.
 */
public class ReferenceGroupService implements IReferenceGroupService {

	static Logger logger = Logger.getLogger(ReferenceGroupService.class);

	private String token;

	public ReferenceGroupService(String token) {
		this.token = token;
	}

	/**
	 * The group of toSquidId that holds the reference columns from fromSquidId; a new one (ordered
	 * after the squid's other groups) when there is none.
	 */
	public ReferenceColumnGroup mergeReferenceColumnGroup(IRelationalDataManager adapter, int fromSquidId, int toSquidId) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		params.add(toSquidId);
		params.add(fromSquidId);
		List<ReferenceColumnGroup> found = adapter.query2List(true,
				"select g.* from ds_reference_column_group g where g.reference_squid_id=? and g.id in "
						+ "(select r.group_id from ds_reference_column r where r.host_squid_id=?) order by g.id",
				params, ReferenceColumnGroup.class);
		if (found != null && !found.isEmpty()) {
			return found.get(0);
		}
		params.clear();
		params.add(toSquidId);
		List<ReferenceColumnGroup> groups = adapter.query2List(true,
				"select * from ds_reference_column_group where reference_squid_id=?", params, ReferenceColumnGroup.class);
		ReferenceColumnGroup group = new ReferenceColumnGroup();
		group.setKey(StringUtils.generateGUID());
		group.setReference_squid_id(toSquidId);
		group.setRelative_order(groups == null ? 1 : groups.size() + 1);
		group.setId(adapter.insert2(group));
		return group;
	}

	/** Deletes a group and its reference columns. */
	@Override
	public boolean deleteReferenceGroup(int referenceGroupId, ReturnValue out) throws SQLException {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			Map<String, Object> where = new HashMap<String, Object>();
			where.put("group_id", referenceGroupId);
			adapter.delete(where, ReferenceColumn.class);
			where.clear();
			where.put("id", referenceGroupId);
			adapter.delete(where, ReferenceColumnGroup.class);
			return true;
		} catch (SQLException e) {
			logger.error("deleteReferenceGroup error", e);
			adapter.rollback();
			out.setMessageCode(MessageCode.ERR_DELETE);
			return false;
		} finally {
			adapter.closeSession();
		}
	}

	public String getToken() {
		return token;
	}
}
