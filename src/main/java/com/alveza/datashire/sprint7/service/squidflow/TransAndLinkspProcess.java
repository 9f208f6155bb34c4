/*
 * Applies a drop of transformations and links onto a squid inside one adapter session. Each
 * element of the parsed request is handled in turn: new transformations (id ≤ 0) are inserted and
 * existing ones updated, then new links are inserted or existing ones are stored again.
 * Throughout, TransformationService keeps the inputs of each link's target in step. After an
 * element's links are done, the inputs of its transformations are read back into the returned
 * objects. The inSession flag lets setTransfromation join the session that
 * drapTransformationAndLink holds instead of opening its own. Any failure rolls the whole batch
 * back and the caller gets an empty list.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.SpecialTransformationAndLinks;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Drops transformations with their links onto a squid: new transformations are inserted with
 * their inputs, new links are inserted (an end given as 0 is the first new transformation of the
 * group), moved links are stored, and the inputs of the targets follow.
 */
public class TransAndLinkspProcess implements ITransAndLinkspProcess {

	private static Logger logger = Logger.getLogger(TransAndLinkspProcess.class);

	private String token;

	/**
	 * One adapter per instance, shared by both methods, so whether a session is already open on it
	 * is tracked through inSession.
	 */
	private IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();

	/** True while drapTransformationAndLink holds the session. */
	private boolean inSession = false;

	public TransAndLinkspProcess(String token) {
		this.token = token;
	}

	/** cmd: a JSON array of {Transformations, TransformationLinks} (or one such object). */
	@Override
	public List<SpecialTransformationAndLinks> drapTransformationAndLink(String cmd, ReturnValue out) {
		List<SpecialTransformationAndLinks> list = null;
		// A leading '[' selects list parsing; anything else, null included, goes through
		// single-bean parsing, and a null or empty result falls through to DESERIALIZATION_FAILED.
		if (cmd != null && cmd.trim().startsWith("[")) {
			list = JsonUtil.toGsonList(cmd, SpecialTransformationAndLinks.class);
		} else {
			SpecialTransformationAndLinks one = JsonUtil.toGsonBean(cmd, SpecialTransformationAndLinks.class);
			if (one != null) {
				list = new ArrayList<SpecialTransformationAndLinks>();
				list.add(one);
			}
		}
		if (list == null || list.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return new ArrayList<SpecialTransformationAndLinks>();
		}
		try {
			adapter.openSession();
			inSession = true;
			for (SpecialTransformationAndLinks item : list) {
				// Reset for each element, so a link end of 0 resolves to the first transformation
				// inserted within that same element. If the element inserts none, the end stays 0.
				int newTransId = 0;
				if (item.getTransformations() != null) {
					for (Transformation trans : item.getTransformations()) {
						// Insertion gives trans its generated id, and that id is read into
						// newTransId on the next step.
						if (trans.getId() <= 0) {
							TransformationService.insertTransformation(adapter, trans);
							if (newTransId == 0) {
								newTransId = trans.getId();
							}
						} else {
							adapter.update2(trans);
						}
					}
				}
				if (item.getTransformationLinks() != null) {
					for (TransformationLink link : item.getTransformationLinks()) {
						// Example: with first new id 120, a link given as from 0 to 57 is stored
						// as from 120 to 57.
						if (link.getFrom_transformation_id() <= 0) {
							link.setFrom_transformation_id(newTransId);
						}
						if (link.getTo_transformation_id() <= 0) {
							link.setTo_transformation_id(newTransId);
						}
						if (link.getId() <= 0) {
							TransformationService.insertLink(adapter, link);
						} else {
							// An existing link is read in its stored form first, so that the
							// inputs fed by its old ends are cleared before the new ends are
							// stored and fed. Doing these steps in the other order would clear
							// against the new ends instead.
							Map<String, Object> where = new HashMap<String, Object>();
							where.put("id", link.getId());
							TransformationLink old = adapter.query2Object(true, where, TransformationLink.class);
							if (old != null) {
								TransformationService.removeLinkInput(adapter, old);
							}
							adapter.update2(link);
							TransformationService.addLinkInput(adapter, link);
						}
					}
				}
				// Read back only after all of the element's links are done, so the inputs show the
				// sources that addLinkInput set.
				if (item.getTransformations() != null) {
					for (Transformation trans : item.getTransformations()) {
						trans.setInputs(TransformationService.getInputs(adapter, trans.getId()));
					}
				}
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("drapTransformationAndLink", e);
			// On failure every insert and update of every element is undone, and the partly filled
			// list is replaced by an empty one.
			TransformationService.rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			list = new ArrayList<SpecialTransformationAndLinks>();
		} finally {
			// Cleared before the session closes, so a later setTransfromation call opens its own
			// session.
			inSession = false;
			adapter.closeSession();
		}
		return list;
	}

	/**
	 * The input of order 'order' of the link's target takes the link's source, at output index n.
	 */
	@Override
	public void setTransfromation(TransformationLink transformationLink, int n, int order) {
		// When called outside drapTransformationAndLink, this method opens, rolls back and closes
		// the session itself; inside it, the method only executes and leaves rollback and close to
		// the owner.
		boolean own = !inSession;
		try {
			if (own) {
				adapter.openSession();
			}
			// Example: a link from 10 to 20 with n=0 and order=2 makes the input of transformation
			// 20 whose relative_order is 2 take source 10 at output index 0.
			adapter.execute("update DS_TRAN_INPUTS set source_transform_id=?, source_tran_output_index=? where transformation_id=? and relative_order=?",
					Arrays.asList(transformationLink.getFrom_transformation_id(), n,
							transformationLink.getTo_transformation_id(), order));
		} catch (Exception e) {
			if (own) {
				TransformationService.rollback(adapter);
			}
			// Rethrown unchecked in both cases, so a caller inside the session sees the failure
			// and its own catch performs the rollback.
			throw new RuntimeException(e);
		} finally {
			if (own) {
				adapter.closeSession();
			}
		}
	}
}
