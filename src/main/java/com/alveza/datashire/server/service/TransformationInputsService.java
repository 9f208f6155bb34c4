/*
 * Keeps a transformation's input rows in step with its type and its incoming links.
 * initTransInputs creates the rows from the type's definitions with source id 0, and
 * updTransInputs later fills the first such empty slot from a link. insertInput and
 * deleteInputsReturnCount keep relative_order a run from 0 with no gaps, by shifting or
 * renumbering the sibling inputs. deleteInputs and restoreInput only flip the deleted flag and
 * leave positions alone. Every public method runs in a transaction that rolls back on any
 * exception.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.server.dao.TransformationInputsDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.TransInputDefinition;
import com.alveza.datashire.server.model.Transformation;
import com.alveza.datashire.server.model.TransformationInputs;
import com.alveza.datashire.server.model.TransformationLink;
import com.alveza.datashire.server.utils.utility.TransformationInputConfigUtils;
import com.alveza.datashire.utility.MessageCode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Transformation inputs over the MyBatis mappers: made from the type's definitions
 * (config/transformationInput.xml), fed by links, added, deleted, soft-deleted and restored.
 */
@Service
@Transactional
public class TransformationInputsService {

	@Autowired
	private TransformationInputsDao transformationInputsDao;

	/**
	 * Inserts the inputs of the transformation's type. inputDataType is the data type of an input
	 * whose definition has none; inputType limits them to the definition of that order (-1: all);
	 * inCondition goes to each input; preparedNum, when 0 or more, is the number of inputs made
	 * (the last definition repeats); sourceType is the inputs' source type.
	 */
	@Transactional(rollbackFor = Exception.class)
	public List<TransformationInputs> initTransInputs(Transformation target, String inputDataType, int inputType,
			String inCondition, int preparedNum, int sourceType) throws Exception {
		List<TransformationInputs> inputs = new ArrayList<>();
		TransformationTypeEnum type = TransformationTypeEnum.parse(target.getTranstype());
		// An unknown transtype parses to null and, like a type with no definitions, gives an empty
		// list and no inserts.
		List<TransInputDefinition> defs = type == null ? null : TransformationInputConfigUtils.transformationInputs.get(type);
		if (defs == null || defs.isEmpty()) {
			return inputs;
		}
		List<TransInputDefinition> chosen = new ArrayList<>();
		for (TransInputDefinition def : defs) {
			// An inputType below 0 keeps every definition; otherwise only the definitions whose
			// input order equals it are kept.
			if (inputType < 0 || def.getInput_Order() == inputType) {
				chosen.add(def);
			}
		}
		// A negative preparedNum makes one input per chosen definition; a preparedNum of 0 makes
		// none.
		int count = preparedNum >= 0 ? preparedNum : chosen.size();
		// The isEmpty test stops a positive preparedNum from indexing an empty list when inputType
		// matched no definition.
		for (int i = 0; i < count && !chosen.isEmpty(); i++) {
			// Extra inputs reuse the last definition. With two chosen definitions and preparedNum
			// 4, inputs 0 to 3 take definitions 0, 1, 1 and 1.
			TransInputDefinition def = chosen.get(Math.min(i, chosen.size() - 1));
			TransformationInputs input = new TransformationInputs();
			input.setTransformationId(target.getId());
			input.setRelative_order(i);
			// Source id 0 marks the input as not yet fed, which is what updTransInputs looks for.
			input.setSource_transform_id(0);
			input.setSource_type(sourceType);
			input.setDescription(def.getDescription());
			input.setIn_condition(inCondition);
			String dataType = def.getInput_Data_Type();
			// The definition's own data type wins; the caller's inputDataType is used only when
			// that one is null or empty.
			input.setInput_Data_Type(dataType == null || dataType.isEmpty() ? inputDataType : dataType);
			transformationInputsDao.insertSelective(input);
			inputs.add(input);
		}
		return inputs;
	}

	/**
	 * The link feeds its target: the first input without a source takes the link's source. True
	 * when an input was updated.
	 */
	@Transactional(rollbackFor = Exception.class)
	public boolean updTransInputs(TransformationLink link, Transformation target) throws Exception {
		List<TransformationInputs> inputs = transformationInputsDao.selectByTransId(target.getId());
		if (inputs != null) {
			for (TransformationInputs input : inputs) {
				// Null and 0 both count as not fed. The first such input, in the order
				// selectByTransId returns them, takes the link's source transformation and output
				// index.
				if (input.getSource_transform_id() == null || input.getSource_transform_id() == 0) {
					input.setSource_transform_id(link.getFrom_transformation_id());
					input.setSource_tran_output_index(link.getSource_input_index());
					transformationInputsDao.updateByPrimaryKeySelective(input);
					// Returns after the first match, so one link feeds at most one input; false
					// means every input already had a source.
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds an input to its transformation at its relative_order; the inputs from there on move one
	 * place. Returns the transformation's inputs.
	 */
	@Transactional(rollbackFor = Exception.class)
	public List<TransformationInputs> insertInput(TransformationInputs input) throws Exception {
		if (input == null) {
			throw new ErrorMessageException(MessageCode.DESERIALIZATION_FAILED.value());
		}
		List<TransformationInputs> inputs = transformationInputsDao.selectByTransId(input.getTransformationId());
		if (inputs != null) {
			for (TransformationInputs other : inputs) {
				// Every sibling at or after the new position moves up by one before the insert.
				// With orders 0, 1, 2 and a new input at 1, the old 1 and 2 become 2 and 3.
				if (other.getRelative_order() >= input.getRelative_order()) {
					other.setRelative_order(other.getRelative_order() + 1);
					transformationInputsDao.updateByPrimaryKeySelective(other);
				}
			}
		}
		// Clearing the id keeps any id sent by the caller out of the insert, so a new row is
		// created.
		input.setId(null);
		transformationInputsDao.insertSelective(input);
		// Reloads so the caller gets the stored orders, including the new row.
		return transformationInputsDao.selectByTransId(input.getTransformationId());
	}

	/** Marks the inputs deleted. Returns the inputs of their transformations. */
	@Transactional(rollbackFor = Exception.class)
	public List<TransformationInputs> deleteInputs(List<TransformationInputs> inputs) throws Exception {
		return markDeleted(inputs, 1);
	}

	/** Clears the deleted mark of the inputs. Returns how many were restored. */
	@Transactional(rollbackFor = Exception.class)
	public int restoreInput(List<TransformationInputs> inputs) throws Exception {
		if (inputs == null || inputs.isEmpty()) {
			return 0;
		}
		// Returns the DAO's update count, which can be lower than the list size when some ids
		// match no row.
		return transformationInputsDao.updateIsDeleted(0, ids(inputs));
	}

	/**
	 * Deletes the inputs for good; the inputs left on their transformations are numbered again
	 * from 0. Returns how many were deleted.
	 */
	@Transactional(rollbackFor = Exception.class)
	public int deleteInputsReturnCount(List<TransformationInputs> inputs) throws Exception {
		int count = 0;
		Set<Integer> transIds = new LinkedHashSet<>();
		// inputs must not be null. Each row is deleted by id, and its transformation is recorded
		// once for renumbering.
		for (TransformationInputs input : inputs) {
			count += transformationInputsDao.deleteByPrimaryKey(input.getId());
			transIds.add(input.getTransformationId());
		}
		for (Integer transId : transIds) {
			List<TransformationInputs> rest = transformationInputsDao.selectByTransId(transId);
			// Renumbers the remaining inputs in the order selectByTransId returns them and writes
			// only rows whose order changed. Orders 0, 2, 3, left after deleting 1, become 0, 1,
			// 2, and row 0 is not written.
			for (int i = 0; rest != null && i < rest.size(); i++) {
				if (rest.get(i).getRelative_order() != i) {
					rest.get(i).setRelative_order(i);
					transformationInputsDao.updateByPrimaryKeySelective(rest.get(i));
				}
			}
		}
		return count;
	}

	private List<TransformationInputs> markDeleted(List<TransformationInputs> inputs, int deleted) throws Exception {
		List<TransformationInputs> result = new ArrayList<>();
		if (inputs == null || inputs.isEmpty()) {
			return result;
		}
		// The flag is written for all ids in one call, before their transformations are looked up.
		transformationInputsDao.updateIsDeleted(deleted, ids(inputs));
		Set<Integer> transIds = new LinkedHashSet<>();
		for (TransformationInputs input : inputs) {
			// A positive transformation id on the caller's object is used as it is; otherwise the
			// stored row is loaded to find the id. An id with no row is skipped.
			TransformationInputs stored = input.getTransformationId() > 0 ? input
					: transformationInputsDao.selectByPrimaryKey(input.getId());
			if (stored != null) {
				transIds.add(stored.getTransformationId());
			}
		}
		for (Integer transId : transIds) {
			// Each transformation's full input list is added once, even when several of its inputs
			// were in the request.
			result.addAll(transformationInputsDao.selectByTransId(transId));
		}
		return result;
	}

	private static List<Integer> ids(List<TransformationInputs> inputs) {
		List<Integer> ids = new ArrayList<>();
		for (TransformationInputs input : inputs) {
			ids.add(input.getId());
		}
		return ids;
	}
}
