/*
 * Removes a squid link together with what it set up on its target squid, working on the adapter
 * the service was built with and never opening or closing a session itself. deleteSquidLink loads
 * the link and then its target squid, and picks one cleanup path from the target's type.
 * Destination squids lose their ES, HDFS/cloud-file or Impala columns; a group-tagging squid is
 * cleaned through LinkProcess; any other squid loses its join with the source squid and the
 * columns and transformations the link brought. The link row itself is removed last through
 * delete, and that call's result is what deleteSquidLink returns.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidJoinDao;
import com.alveza.datashire.dao.dest.IEsColumnDao;
import com.alveza.datashire.dao.dest.IHdfsColumnDao;
import com.alveza.datashire.dao.dest.ImpalaColumnDao;
import com.alveza.datashire.dao.dest.impl.EsColumnDaoImpl;
import com.alveza.datashire.dao.dest.impl.HdfsColumnDaoImpl;
import com.alveza.datashire.dao.dest.impl.ImpalaColumnDaoImpl;
import com.alveza.datashire.dao.impl.SquidJoinDaoImpl;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.sprint7.service.squidflow.AbstractRepositoryService;
import com.alveza.datashire.sprint7.service.squidflow.LinkProcess;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * SquidLinkService 存储库服务: deletes a squid link inside the caller's session, with what the
 * link brought to its target squid (destination columns, or reference columns, their groups,
 * virtual transformations and transformation links, and the join of the two squids).
 */
public class SquidLinkServicesub extends AbstractRepositoryService implements ISquidLinkService {

	Logger logger = Logger.getLogger(SquidLinkServicesub.class);

	public SquidLinkServicesub(String token) {
		super(token);
	}

	public SquidLinkServicesub(IRelationalDataManager adapter) {
		super(adapter);
	}

	public SquidLinkServicesub(String token, IRelationalDataManager adapter) {
		super(token, adapter);
	}

	/**
	 * Deletes the link and its downstream rows; false (SQL_ERROR) when it fails, NODATA when the
	 * link does not exist. The caller's session is neither opened nor closed here.
	 */
	@Override
	public boolean deleteSquidLink(int squidLink_id, ReturnValue out) {
		// Any exception from the lookups or cleanups below lands in the catch, which rolls back
		// the adapter's work and reports SQL_ERROR.
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("id", squidLink_id);
			SquidLink squidLink = adapter.query2Object(true, paramMap, SquidLink.class);
			if (squidLink == null) {
				out.setMessageCode(MessageCode.NODATA);
				return false;
			}
			// The same map is reused, so "id" now holds the target squid's id instead of the link
			// id.
			paramMap.put("id", squidLink.getTo_squid_id());
			Squid toSquid = adapter.query2Object(true, paramMap, Squid.class);
			// A target squid that cannot be found gives type 0, which is then tested against each
			// destination type in turn like any other value.
			int toType = toSquid == null ? 0 : toSquid.getSquid_type();
			// Destination squids get only their destination columns removed; no join or
			// transformation cleanup is done for them.
			if (toType == SquidTypeEnum.DESTES.value()) {
				IEsColumnDao esColumnDao = new EsColumnDaoImpl(adapter);
				esColumnDao.deleteEsColumnBySquidId(squidLink.getTo_squid_id());
			} else if (toType == SquidTypeEnum.DEST_HDFS.value() || toType == SquidTypeEnum.DESTCLOUDFILE.value()) {
				IHdfsColumnDao hdfsColumnDao = new HdfsColumnDaoImpl(adapter);
				hdfsColumnDao.deleteHdfsColumnBySquidId(squidLink.getTo_squid_id());
			} else if (toType == SquidTypeEnum.DEST_IMPALA.value()) {
				ImpalaColumnDao impalaColumnDao = new ImpalaColumnDaoImpl(adapter);
				impalaColumnDao.deleteImpalaColumnBySquidId(squidLink.getTo_squid_id());
			} else {
				// Built with this service's token; every non-destination target goes through one
				// of its two cleanup methods.
				LinkProcess linkProcess = new LinkProcess(token);
				if (toType == SquidTypeEnum.GROUPTAGGING.value()) {
					linkProcess.delColumnsAndTransByTagLink(adapter, squidLink);
				} else {
					ISquidJoinDao squidJoinDao = new SquidJoinDaoImpl(adapter);
					// The join is looked up by the link's source and target ids but deleted by the
					// ids stored on the join that was found.
					SquidJoin squidJoin = squidJoinDao.getSquidJoinByParams(squidLink.getFrom_squid_id(),
							squidLink.getTo_squid_id());
					if (squidJoin != null && squidJoinDao.delSquidJoinByParams(squidJoin.getTarget_squid_id(),
							squidJoin.getJoined_squid_id())) {
						// Runs only when a join existed and its delete reported success; a link
						// with no join skips straight to the column cleanup.
						squidJoinDao.getUpSquidJoinByJoin(squidJoin);
					}
					linkProcess.delColumnsAndTransByLink(adapter, squidLink);
				}
			}
			// Reached only after the cleanup for the chosen type has finished, so the target's
			// dependent rows are gone before the link row is removed.
			return delete(squidLink_id);
		} catch (Exception e) {
			logger.error("[删除deleteSquidLink=========================================exception]", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.error("rollback err!", e1);
			}
			// Every failure path reports SQL_ERROR; only a missing link reports NODATA.
			out.setMessageCode(MessageCode.SQL_ERROR);
			return false;
		}
	}

	/**
	 * Deletes the link row only; true when a row was removed.
	 */
	@Override
	public boolean delete(int squidLink_id) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("id", squidLink_id);
		try {
			// True only when at least one row matched the id; an SQLException is logged here and
			// gives false instead of propagating.
			return adapter.delete(paramMap, SquidLink.class) > 0;
		} catch (SQLException e) {
			logger.error("delete squid link " + squidLink_id, e);
			return false;
		}
	}
}
