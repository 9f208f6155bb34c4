/*
 * Links a squid into a stage squid and creates stage squids from a drag onto the flow.
 * drag2StageSquid inserts the stage when it has no id yet, then points the request's link at it
 * and hands over to link2StageSquid. link2StageSquid performs the link through LinkProcess and
 * then reloads the stage's data into the request in a fresh session, so the caller reads the
 * result from the request object it passed in.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.entity.operation.StageSquidAndSquidLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.sprint7.service.squidflow.LinkProcess;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import org.apache.log4j.Logger;

/**
 * Stage squids: links a squid into a stage (join, reference columns, virtual transformations) and
 * creates a stage by dragging a squid's output onto the flow.
 */
public class StageSquidServicesub implements IStageSquidService {

	/**
	 * Shared by every instance; used only by drag2StageSquid to log a failed insert.
	 */
	static Logger logger = Logger.getLogger(StageSquidServicesub.class);

	private String token;

	public StageSquidServicesub(String token) {
		this.token = token;
	}

	/**
	 * Links the link's source squid into the stage through LinkProcess.link2ExtractStage, then
	 * loads the stage's data into the request object.
	 */
	@Override
	public void link2StageSquid(StageSquidAndSquidLink stageSquidAndSquidLink) {
		SquidLink link = stageSquidAndSquidLink.getSquidLink();
		StageSquid stage = stageSquidAndSquidLink.getStageSquid();
		if (link == null) {
			return;
		}
		// A target id of zero or less is taken from the stage; a link that already has a positive
		// target keeps it, even if it differs from the stage's id.
		if (stage != null && link.getTo_squid_id() <= 0) {
			link.setTo_squid_id(stage.getId());
		}
		ReturnValue out = new ReturnValue();
		// The ReturnValue is created here, so LinkProcess's message code is not passed back to the
		// caller.
		new LinkProcess(token).link2ExtractStage(link, out);
		// Without a stage in the request, a new StageSquid holding only the link's target id is
		// put back into the request, so the data loaded below still reaches the caller.
		if (stage == null) {
			stage = new StageSquid();
			stage.setId(link.getTo_squid_id());
			stageSquidAndSquidLink.setStageSquid(stage);
		}
		// The data is loaded in a session of its own, opened after the link step and closed in
		// finally even if loading throws.
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			setStageSquidData(token, true, adapter, stage);
		} finally {
			adapter.closeSession();
		}
	}

	/** Inserts the stage squid of the request (within the squid count), then links it. */
	@Override
	public void drag2StageSquid(StageSquidAndSquidLink stageSquidAndSquidLink) {
		StageSquid stage = stageSquidAndSquidLink.getStageSquid();
		if (stage == null) {
			return;
		}
		// Only a stage without a positive id is inserted; a stage that already has one goes
		// straight to linking.
		if (stage.getId() <= 0) {
			IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
			try {
				adapter.openSession();
				ISquidDao squidDao = new SquidDaoImpl(adapter);
				if (StringUtils.isBlank(stage.getKey())) {
					stage.setKey(StringUtils.generateGUID());
				}
				// A squid type of zero or less defaults to STAGE, while the object type below is
				// always set to STAGE.
				if (stage.getSquid_type() <= 0) {
					stage.setSquid_type(SquidTypeEnum.STAGE.value());
				}
				stage.setType(DSObjectType.STAGE.value());
				if (StringUtils.isBlank(stage.getName())) {
					// A blank name is generated from the prefix "stage" and the stage's flow id.
					stage.setName(StringUtils.getSquidName(adapter, "stage", stage.getSquidflow_id()));
				}
				stage.setId(squidDao.insert2(stage));
			} catch (Exception e) {
				logger.error("drag2StageSquid error", e);
				// A failed insert rolls back and returns early, so no link is made for a stage
				// that was not stored.
				ExtractService.rollback(adapter);
				return;
			} finally {
				adapter.closeSession();
			}
		}
		SquidLink link = stageSquidAndSquidLink.getSquidLink();
		if (link != null) {
			// The link's target is always overwritten with the stage's id, so link2StageSquid
			// never needs to fill it from the stage.
			link.setTo_squid_id(stage.getId());
			if (link.getSquid_flow_id() <= 0) {
				link.setSquid_flow_id(stage.getSquidflow_id());
			}
			link2StageSquid(stageSquidAndSquidLink);
		}
	}

	@Override
	public void setStageSquidData(String token, boolean fromColInherits, IRelationalDataManager adapter, StageSquid stageSquid) {
		// Only the adapter and the stage are used; the token and fromColInherits arguments are
		// ignored.
		StageSquidService.setStageSquidData(adapter, stageSquid);
	}
}
