/*
 * Builds and maintains the transformation graph of a squid in the system database. Static helpers
 * insert reference columns, columns, transformations with the inputs their type defines, and
 * links. They also keep a target's inputs in step as links are added or removed: variable-input
 * types gain or lose one input per link, while fixed types have the source of an existing input
 * set or cleared. The instance methods answer client requests. Each opens its own adapter session,
 * calls these helpers, sets a MessageCode, and on failure rolls back and returns an empty result.
 * The helpers never open sessions themselves, so they join whatever session the caller holds.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.server.model.TransInputDefinition;
import com.alveza.datashire.server.utils.utility.TransformationInputConfigUtils;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Transformations of the squid flows (sprint7 form): builds reference columns, columns, virtual
 * transformations, their inputs and links in the system database, and keeps the inputs of a link's
 * target in step with its links.
 */
public class TransformationService implements ITransformationService {

	private static Logger logger = Logger.getLogger(TransformationService.class);

	/** Types whose inputs come and go with their links (one input per link). */
	private static final List<Integer> VARIABLE_INPUT_TYPES = Arrays.asList(
			TransformationTypeEnum.CONCATENATE.value(), TransformationTypeEnum.CHOICE.value(),
			TransformationTypeEnum.NUMASSEMBLE.value(), TransformationTypeEnum.CSVASSEMBLE.value(),
			TransformationTypeEnum.NULLPERCENTAGE.value());

	private String token;

	public TransformationService(String token) {
		this.token = token;
	}

	// ---------------------------------------------------------------- builders used by callers

	/**
	 * Inserts a reference column of toSquidId for an upstream column of hostSquid. The returned
	 * object carries the upstream column id as its id, as the reference queries show it.
	 */
	public static ReferenceColumn initReference(IRelationalDataManager adapter, Column column, int columnId,
			int relativeOrder, Squid hostSquid, int toSquidId, ReferenceColumnGroup group) throws SQLException {
		// Copies the upstream column's shape, collation included. The SourceColumn overload below
		// copies no collation.
		ReferenceColumn ref = new ReferenceColumn();
		ref.setName(column.getName());
		ref.setData_type(column.getData_type());
		ref.setLength(column.getLength());
		ref.setPrecision(column.getPrecision());
		ref.setScale(column.getScale());
		ref.setNullable(column.isNullable());
		ref.setIsPK(column.isIsPK());
		ref.setIsUnique(column.isIsUnique());
		ref.setCollation(column.getCollation());
		return insertReference(adapter, ref, columnId, relativeOrder, hostSquid, toSquidId, group);
	}

	/** The same for a source column of a source table (extract squids). */
	public static ReferenceColumn initReference(IRelationalDataManager adapter, SourceColumn column, int columnId,
			int relativeOrder, Squid hostSquid, int toSquidId, ReferenceColumnGroup group) throws SQLException {
		ReferenceColumn ref = new ReferenceColumn();
		ref.setName(column.getName());
		ref.setData_type(column.getData_type());
		ref.setLength(column.getLength());
		ref.setPrecision(column.getPrecision());
		ref.setScale(column.getScale());
		ref.setNullable(column.isNullable());
		ref.setIsPK(column.isIspk());
		ref.setIsUnique(column.isIsunique());
		return insertReference(adapter, ref, columnId, relativeOrder, hostSquid, toSquidId, group);
	}

	private static ReferenceColumn insertReference(IRelationalDataManager adapter, ReferenceColumn ref, int columnId,
			int relativeOrder, Squid hostSquid, int toSquidId, ReferenceColumnGroup group) throws SQLException {
		// Each call makes a new key, so calling again for the same column inserts a second
		// reference row.
		ref.setKey(StringUtils.generateGUID());
		ref.setColumn_id(columnId);
		ref.setRelative_order(relativeOrder);
		// With no host squid, both host_squid_id and squid_id are stored as 0.
		ref.setHost_squid_id(hostSquid == null ? 0 : hostSquid.getId());
		ref.setSquid_id(ref.getHost_squid_id());
		ref.setReference_squid_id(toSquidId);
		ref.setIs_referenced(true);
		ref.setType(DSObjectType.COLUMNREFERENCE.value());
		// Without a group, the group id and order are left at the object's defaults.
		if (group != null) {
			ref.setGroup_id(group.getId());
			ref.setGroup_order(group.getRelative_order());
		}
		// The row gets its own id; the object shows the upstream column id.
		ref.setId(0);
		adapter.insert2(ref);
		ref.setId(columnId);
		return ref;
	}

	/**
	 * Inserts a transformation of the squid and its inputs (config/transformationInput.xml).
	 */
	public Transformation initTransformation(IRelationalDataManager adapter, int squidId, int columnId,
			int transType, int outputDataType, int outputNumber) throws Exception {
		// The new object has no inputs, so insertTransformation builds them from the type's
		// definitions.
		Transformation trans = new Transformation();
		trans.setKey(StringUtils.generateGUID());
		trans.setSquid_id(squidId);
		trans.setColumn_id(columnId);
		trans.setTranstype(transType);
		trans.setOutput_data_type(outputDataType);
		trans.setOutput_number(outputNumber);
		return insertTransformation(adapter, trans);
	}

	/** Inserts the transformation; its own inputs are kept when given, else made from the type. */
	public static Transformation insertTransformation(IRelationalDataManager adapter, Transformation trans) throws Exception {
		// A key the client already gave is kept; only a missing one is generated.
		if (StringUtils.isEmpty(trans.getKey())) {
			trans.setKey(StringUtils.generateGUID());
		}
		// Reset to 0 before insert2, and the value insert2 returns becomes the id, so any id the
		// client sent is discarded.
		trans.setId(0);
		trans.setId(adapter.insert2(trans));
		List<TransformationInputs> inputs = trans.getInputs();
		if (inputs != null && !inputs.isEmpty()) {
			// Given inputs are always inserted as new rows of this transformation: their own ids
			// and transformation ids are overwritten.
			for (TransformationInputs input : inputs) {
				input.setId(0);
				input.setTransformation_id(trans.getId());
				input.setId(adapter.insert2(input));
			}
		} else {
			trans.setInputs(initTransInputs(adapter, trans));
		}
		return trans;
	}

	/**
	 * Inserts the inputs that the type of trans defines. An input with no data type of its own
	 * takes the output type of the transformation.
	 */
	public static List<TransformationInputs> initTransInputs(IRelationalDataManager adapter, Transformation trans) throws SQLException {
		List<TransformationInputs> inputs = new ArrayList<TransformationInputs>();
		TransformationTypeEnum type = TransformationTypeEnum.parse(trans.getTranstype());
		// An unknown type, or one without a definition, yields an empty list and no rows.
		List<TransInputDefinition> defs = type == null ? null : TransformationInputConfigUtils.transformationInputs.get(type);
		if (defs == null) {
			return inputs;
		}
		for (TransInputDefinition def : defs) {
			TransformationInputs input = new TransformationInputs();
			input.setTransformation_id(trans.getId());
			input.setRelative_order(def.getInput_Order());
			input.setDescription(def.getDescription());
			// Example: a definition with no data type on a transformation whose output type is 5
			// stores the input type "5".
			input.setInput_Data_Type(StringUtils.isEmpty(def.getInput_Data_Type())
					? trans.getOutput_data_type() + "" : def.getInput_Data_Type());
			// Rows are inserted in definition order, and each keeps its defined relative_order.
			input.setId(adapter.insert2(input));
			inputs.add(input);
		}
		return inputs;
	}

	/** Inserts a column of the squid copied from column (name replaced when newName is given). */
	public Column initColumn(IRelationalDataManager adapter, Column column, int relativeOrder, int squidId,
			String newName) throws SQLException {
		Column newColumn = new Column();
		// Only null keeps the source column's name; any other value replaces it.
		newColumn.setName(newName != null ? newName : column.getName());
		newColumn.setData_type(column.getData_type());
		newColumn.setLength(column.getLength());
		newColumn.setPrecision(column.getPrecision());
		newColumn.setScale(column.getScale());
		newColumn.setNullable(column.isNullable());
		newColumn.setIsPK(column.isIsPK());
		newColumn.setIsUnique(column.isIsUnique());
		newColumn.setCollation(column.getCollation());
		return insertColumn(adapter, newColumn, relativeOrder, squidId);
	}

	/** Inserts a column of the squid made from a reference column. */
	public Column initColumn3(IRelationalDataManager adapter, ReferenceColumn ref, int relativeOrder, int squidId,
			String newName) throws SQLException {
		// The reference column is passed as a Column, so its shape is copied into a new column of
		// squidId exactly as initColumn does.
		return initColumn(adapter, ref, relativeOrder, squidId, newName);
	}

	private static Column insertColumn(IRelationalDataManager adapter, Column column, int relativeOrder, int squidId) throws SQLException {
		// Overwrites the key, squid, order and id, so a column object can be reused as a template;
		// after the call it holds the new row's id.
		column.setKey(StringUtils.generateGUID());
		column.setSquid_id(squidId);
		column.setRelative_order(relativeOrder);
		column.setId(0);
		column.setId(adapter.insert2(column));
		return column;
	}

	/** Inserts a link; the inputs of the target are not touched (see addLinkInput). */
	public TransformationLink initTransformationLink(IRelationalDataManager adapter, int fromTransId, int toTransId,
			int inOrder) throws SQLException {
		// Only the link row is written. Callers that need the target fed call addLinkInput
		// afterwards, as addFedColumn does.
		TransformationLink link = new TransformationLink();
		link.setKey(StringUtils.generateGUID());
		link.setFrom_transformation_id(fromTransId);
		link.setTo_transformation_id(toTransId);
		link.setIn_order(inOrder);
		link.setId(adapter.insert2(link));
		return link;
	}

	/** A source column (not inserted). */
	public SourceColumn initSourceColumn(SystemDatatype dataType, int length, int precision, String name,
			boolean nullable, boolean isPK, boolean isUnique) {
		// Built in memory only. Scale and collation are left at their defaults.
		SourceColumn column = new SourceColumn();
		column.setName(name);
		column.setData_type(dataType.value());
		column.setLength(length);
		column.setPrecision(precision);
		column.setNullable(nullable);
		column.setIspk(isPK);
		column.setIsunique(isUnique);
		return column;
	}

	// ---------------------------------------------------------------- inputs and links in step

	public static Transformation getTransformation(IRelationalDataManager adapter, int id) {
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("id", id);
		// Callers treat a null result as "no such transformation".
		return adapter.query2Object(true, where, Transformation.class);
	}

	public static List<TransformationInputs> getInputs(IRelationalDataManager adapter, int transId) {
		// Ordered by relative_order and then by id, so the "first free input" chosen by
		// addLinkInput follows this order.
		return adapter.query2List(true, "select * from DS_TRAN_INPUTS where transformation_id=? order by relative_order, id",
				Arrays.asList(transId), TransformationInputs.class);
	}

	/**
	 * A new link feeds its target: the first free input takes the source; a target whose inputs
	 * follow its links gets a new input (a first CHOICE input also sets the CHOICE output type).
	 * Returns the input that now holds the source.
	 */
	public static TransformationInputs addLinkInput(IRelationalDataManager adapter, TransformationLink link) throws SQLException {
		Transformation to = getTransformation(adapter, link.getTo_transformation_id());
		Transformation from = getTransformation(adapter, link.getFrom_transformation_id());
		// If either end is missing, nothing changes and null is returned.
		if (to == null || from == null) {
			return null;
		}
		List<TransformationInputs> inputs = getInputs(adapter, to.getId());
		if (VARIABLE_INPUT_TYPES.contains(to.getTranstype())) {
			TransformationInputs input = new TransformationInputs();
			input.setTransformation_id(to.getId());
			input.setSource_transform_id(from.getId());
			input.setSource_tran_output_index(link.getSource_input_index());
			// Appended after the existing inputs: with inputs at 0, 1 and 2, the new one gets 3.
			// removeLinkInput renumbers from 0, which keeps this count-based order dense.
			input.setRelative_order(inputs == null ? 0 : inputs.size());
			String dataType = TransformationInputConfigUtils.getInputDataTyperByTransType(TransformationTypeEnum.parse(to.getTranstype()));
			// CHOICE and NULLPERCENTAGE inputs always take the source's output type; other
			// variable types take it only when the configuration gives none.
			if (to.getTranstype() == TransformationTypeEnum.CHOICE.value()
					|| to.getTranstype() == TransformationTypeEnum.NULLPERCENTAGE.value() || StringUtils.isEmpty(dataType)) {
				dataType = from.getOutput_data_type() + "";
			}
			input.setInput_Data_Type(dataType);
			input.setId(adapter.insert2(input));
			// Uses the list read before the insert, so only the first link into an empty CHOICE
			// sets its output type to the source's output type.
			if (to.getTranstype() == TransformationTypeEnum.CHOICE.value() && (inputs == null || inputs.isEmpty())) {
				adapter.execute("update DS_TRANSFORMATION set output_data_type=? where id=?",
						Arrays.asList(from.getOutput_data_type(), to.getId()));
			}
			return input;
		}
		// For a fixed type, the first input with no source takes the link's source and index. The
		// object in memory is updated too, so the caller sees the change. If every input is taken,
		// null is returned and the link feeds nothing.
		if (inputs != null) {
			for (TransformationInputs input : inputs) {
				if (input.getSource_transform_id() == 0) {
					adapter.execute("update DS_TRAN_INPUTS set source_transform_id=?, source_tran_output_index=? where id=?",
							Arrays.asList(from.getId(), link.getSource_input_index(), input.getId()));
					input.setSource_transform_id(from.getId());
					input.setSource_tran_output_index(link.getSource_input_index());
					return input;
				}
			}
		}
		return null;
	}

	/**
	 * A link goes away: the inputs it fed are removed (types whose inputs follow their links) or
	 * cleared; a CHOICE left without inputs, or an NVL left with no source, gets output type 21.
	 */
	public static void removeLinkInput(IRelationalDataManager adapter, TransformationLink link) throws SQLException {
		Transformation to = getTransformation(adapter, link.getTo_transformation_id());
		if (to == null) {
			return;
		}
		// Matches by source id only, so every input of the target fed from the same source is
		// affected, not just the one this link fed.
		List<Object> params = Arrays.asList((Object) to.getId(), link.getFrom_transformation_id());
		if (VARIABLE_INPUT_TYPES.contains(to.getTranstype())) {
			adapter.execute("delete from DS_TRAN_INPUTS where transformation_id=? and source_transform_id=?", params);
			List<TransformationInputs> rest = getInputs(adapter, to.getId());
			// Renumbers what is left from 0: orders 0, 2 and 3 become 0, 1 and 2.
			for (int i = 0; rest != null && i < rest.size(); i++) {
				adapter.execute("update DS_TRAN_INPUTS set relative_order=? where id=?", Arrays.asList(i, rest.get(i).getId()));
			}
			// A CHOICE left without inputs goes back to SystemDatatype.UNKNOWN as its output type.
			if (to.getTranstype() == TransformationTypeEnum.CHOICE.value() && (rest == null || rest.isEmpty())) {
				adapter.execute("update DS_TRANSFORMATION set output_data_type=? where id=?",
						Arrays.asList(SystemDatatype.UNKNOWN.value(), to.getId()));
			}
		} else {
			adapter.execute("update DS_TRAN_INPUTS set source_transform_id=null where transformation_id=? and source_transform_id=?", params);
			if (to.getTranstype() == TransformationTypeEnum.NVL.value()) {
				// Counts the inputs that still have a source. The count is read through the
				// upper-case alias key CNT.
				Map<String, Object> count = adapter.query2Object(true,
						"select count(*) cnt from DS_TRAN_INPUTS where transformation_id=? and source_transform_id>0",
						Arrays.asList(to.getId()));
				if (count != null && Integer.parseInt(count.get("CNT") + "") == 0) {
					// With no sourced input left, every input of the NVL and its output go back to
					// SystemDatatype.UNKNOWN.
					adapter.execute("update DS_TRAN_INPUTS set input_data_type=? where transformation_id=?",
							Arrays.asList(SystemDatatype.UNKNOWN.value(), to.getId()));
					adapter.execute("update DS_TRANSFORMATION set output_data_type=? where id=?",
							Arrays.asList(SystemDatatype.UNKNOWN.value(), to.getId()));
				}
			}
		}
	}

	/** Inserts the link and feeds its target. */
	public static TransformationLink insertLink(IRelationalDataManager adapter, TransformationLink link) throws SQLException {
		if (StringUtils.isEmpty(link.getKey())) {
			link.setKey(StringUtils.generateGUID());
		}
		// Reset so that insert2 generates the id. The target is fed only after that, because the
		// link's id and ends must exist first.
		link.setId(0);
		link.setId(adapter.insert2(link));
		addLinkInput(adapter, link);
		return link;
	}

	/** Deletes the link and clears what it fed. */
	public static void deleteLink(IRelationalDataManager adapter, TransformationLink link) throws SQLException {
		// The inputs are cleared from the link's ends before its row is deleted.
		removeLinkInput(adapter, link);
		adapter.execute("delete from DS_TRANSFORMATION_LINK where id=?", Arrays.asList(link.getId()));
	}

	/** Deletes transformations with their inputs and every link into or out of them. */
	public static void deleteTransformations(IRelationalDataManager adapter, List<Integer> transIds) throws SQLException {
		for (Integer transId : transIds) {
			// Collects every link touching the transformation, in either direction.
			List<TransformationLink> links = adapter.query2List(true,
					"select * from DS_TRANSFORMATION_LINK where from_transformation_id=? or to_transformation_id=?",
					Arrays.asList(transId, transId), TransformationLink.class);
			for (TransformationLink link : links) {
				// Links into the transformation itself skip input clearing because its inputs are
				// deleted below. Links out of it clear what they fed downstream.
				if (link.getTo_transformation_id() != transId) {
					removeLinkInput(adapter, link);
				}
				adapter.execute("delete from DS_TRANSFORMATION_LINK where id=?", Arrays.asList(link.getId()));
			}
			// Also clears inputs elsewhere that still name this transformation as their source
			// without a link row.
			adapter.execute("update DS_TRAN_INPUTS set source_transform_id=null where source_transform_id=?", Arrays.asList(transId));
			adapter.execute("delete from DS_TRAN_INPUTS where transformation_id=?", Arrays.asList(transId));
			// Inputs go before the transformation row, so none is left pointing at a deleted
			// transformation.
			adapter.execute("delete from DS_TRANSFORMATION where id=?", Arrays.asList(transId));
		}
	}

	// ---------------------------------------------------------------- ITransformationService

	@Override
	public List<InfoPacket> createTransformations(List<Transformation> transformations, ReturnValue out) {
		List<InfoPacket> packets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			// All transformations of the request share one session, so one failure undoes the
			// whole batch.
			adapter.openSession();
			for (Transformation trans : transformations) {
				insertTransformation(adapter, trans);
				// Code 0 marks a created transformation in the returned packet.
				packets.add(packet(trans.getId(), trans.getKey(), 0));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createTransformations", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			packets.clear();
		} finally {
			adapter.closeSession();
		}
		return packets;
	}

	@Override
	public List<InfoPacket> updateTransformations(List<Transformation> transformations, ReturnValue out) {
		List<InfoPacket> packets = new ArrayList<InfoPacket>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			adapter.openSession();
			for (Transformation trans : transformations) {
				// Only the row is stored; inputs and links stay as they are even when the type
				// changes, unlike updTransformation.
				adapter.update2(trans);
				// Code 1 marks an updated transformation.
				packets.add(packet(trans.getId(), trans.getKey(), 1));
			}
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateTransformations", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			packets.clear();
		} finally {
			adapter.closeSession();
		}
		return packets;
	}

	// ---------------------------------------------------------------- client requests

	/**
	 * info: TransformationId (a transformation of a squid), optional ColumnName. Adds a column
	 * fed by that transformation: the column, its virtual transformation and the link.
	 * Result: Column, Transformation (the virtual one), TransformationLink.
	 */
	public Map<String, Object> createColumnAndLinkByTrans(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			// A missing or non-numeric TransformationId fails to parse and is reported as
			// INSERT_ERROR.
			int transId = Integer.parseInt(map.get("TransformationId") + "");
			adapter.openSession();
			Transformation trans = getTransformation(adapter, transId);
			if (trans == null) {
				out.setMessageCode(MessageCode.NODATA);
				return result;
			}
			// Name chosen in order: ColumnName, then the transformation's name, then "col". A
			// taken name still gets a suffix in addFedColumn.
			String name = map.get("ColumnName") == null ? null : map.get("ColumnName") + "";
			if (StringUtils.isEmpty(name)) {
				name = StringUtils.isEmpty(trans.getName()) ? "col" : trans.getName();
			}
			Column column = new Column();
			// The column takes the transformation's output type, is nullable and has length -1.
			column.setData_type(trans.getOutput_data_type());
			column.setNullable(true);
			column.setLength(-1);
			// addFedColumn returns the column, the virtual transformation and the link, in that
			// order.
			List<Object> created = addFedColumn(adapter, trans, column, name);
			result.put("Column", created.get(0));
			result.put("Transformation", created.get(1));
			result.put("TransformationLink", created.get(2));
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createColumnAndLinkByTrans", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/**
	 * info: SquidId. Adds an "id" column fed by an AUTO_INCREMENT transformation.
	 * Result: Column, Transformations (the auto increment and the virtual one), TransformationLink.
	 */
	public Map<String, Object> createIDColumn(String info, ReturnValue out) throws Exception {
		// The id column is BIGINT, fed by AUTO_INCREMENT, marked as primary key and therefore not
		// nullable.
		return createGeneratedColumn(info, out, "id", SystemDatatype.BIGINT, TransformationTypeEnum.AUTO_INCREMENT, true);
	}

	/**
	 * info: SquidId. Adds an "extraction_date" column fed by a SYSTEMDATETIME transformation.
	 * Result as for createIDColumn.
	 */
	public Map<String, Object> createExtractionDateColumn(String info, ReturnValue out) {
		return createGeneratedColumn(info, out, "extraction_date", SystemDatatype.DATETIME, TransformationTypeEnum.SYSTEMDATETIME, false);
	}

	private Map<String, Object> createGeneratedColumn(String info, ReturnValue out, String name, SystemDatatype dataType,
			TransformationTypeEnum transType, boolean isPK) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			int squidId = Integer.parseInt(map.get("SquidId") + "");
			adapter.openSession();
			// The source transformation is inserted first so that its id exists for the link that
			// addFedColumn makes.
			Transformation source = new Transformation();
			source.setSquid_id(squidId);
			source.setName(name);
			source.setTranstype(transType.value());
			source.setOutput_data_type(dataType.value());
			source.setOutput_number(1);
			insertTransformation(adapter, source);
			Column column = new Column();
			column.setData_type(dataType.value());
			// A primary-key column is never nullable; the extraction date column is nullable.
			column.setNullable(!isPK);
			column.setIsPK(isPK);
			column.setLength(-1);
			List<Object> created = addFedColumn(adapter, source, column, name);
			List<Transformation> transList = new ArrayList<Transformation>();
			transList.add(source);
			// Index 1 is the virtual transformation; the client gets the source first and the
			// virtual one second.
			transList.add((Transformation) created.get(1));
			result.put("Column", created.get(0));
			result.put("Transformations", transList);
			result.put("TransformationLink", created.get(2));
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createGeneratedColumn " + name, e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/**
	 * Adds a column (after the squid's last one, under a name not yet used there) with its virtual
	 * transformation, linked from trans. Returns [column, virtual transformation, link].
	 */
	private List<Object> addFedColumn(IRelationalDataManager adapter, Transformation trans, Column column, String name) throws Exception {
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("squid_id", trans.getSquid_id());
		// The squid's columns are read once; both the new position and the name check use this
		// list.
		List<Column> existing = adapter.query2List(true, where, Column.class);
		// The new column goes after the last: with 4 existing columns it gets relative_order 5.
		int size = existing == null ? 0 : existing.size();
		String newName = name;
		// Suffixes are tried until one is free, ignoring case. Example: if "id" and "ID_1" exist,
		// the new column is named "id_2".
		for (int n = 1; existing != null && nameUsed(existing, newName); n++) {
			newName = name + "_" + n;
		}
		column.setName(newName);
		// insertColumn puts the new row's id on the column object, which the next step needs.
		insertColumn(adapter, column, size + 1, trans.getSquid_id());
		// The virtual transformation is tied to the new column by column_id and outputs the
		// column's data type.
		Transformation vTrans = initTransformation(adapter, trans.getSquid_id(), column.getId(),
				TransformationTypeEnum.VIRTUAL.value(), column.getData_type(), 1);
		TransformationLink link = initTransformationLink(adapter, trans.getId(), vTrans.getId(), 1);
		// VIRTUAL is not a variable-input type, so the link fills the first free input that
		// initTransformation created.
		addLinkInput(adapter, link);
		// Read back so that the returned virtual transformation shows its input with the source
		// already set.
		vTrans.setInputs(getInputs(adapter, vTrans.getId()));
		List<Object> created = new ArrayList<Object>();
		created.add(column);
		created.add(vTrans);
		created.add(link);
		return created;
	}

	/**
	 * The comparison ignores case. An existing column with a null name never matches, and name
	 * itself must not be null.
	 */
	static boolean nameUsed(List<? extends Column> columns, String name) {
		for (Column c : columns) {
			if (name.equalsIgnoreCase(c.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * info: Transformations, each with id, location_x, location_y. Result: Transformations.
	 */
	public Map<String, Object> updateTransLocations(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			List<Transformation> list = JsonUtil.toList(map.get("Transformations"), Transformation.class);
			if (list == null) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return result;
			}
			adapter.openSession();
			// Only id, location_x and location_y of each item are used; other fields sent by the
			// client are ignored.
			for (Transformation trans : list) {
				adapter.execute("update DS_TRANSFORMATION set location_x=?, location_y=? where id=?",
						Arrays.asList(trans.getLocation_x(), trans.getLocation_y(), trans.getId()));
			}
			result.put("Transformations", list);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updateTransLocations", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/** info: TransformationId. Result: TransformationInputs. */
	public Map<String, Object> getTransformationInputById(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			int transId = Integer.parseInt(map.get("TransformationId") + "");
			adapter.openSession();
			// Read-only, so a failure reports SQL_ERROR without a rollback.
			result.put("TransformationInputs", getInputs(adapter, transId));
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("getTransformationInputById", e);
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/**
	 * info: Transformation. Stores it; when its type changed, its inputs and the links into it are
	 * made again for the new type. Result: Transformation (with its inputs).
	 */
	public Map<String, Object> updTransformation(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			Transformation trans = JsonUtil.toGsonBean(map.get("Transformation") + "", Transformation.class);
			if (trans == null) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return result;
			}
			adapter.openSession();
			// The stored row is read before update2 so the old type can be compared with the new
			// one.
			Transformation old = getTransformation(adapter, trans.getId());
			if (old == null) {
				out.setMessageCode(MessageCode.NODATA);
				return result;
			}
			adapter.update2(trans);
			// On a type change, links into the transformation and its inputs are dropped, then
			// inputs are built fresh from the new type. Links out of it are left untouched.
			if (old.getTranstype() != trans.getTranstype()) {
				adapter.execute("delete from DS_TRANSFORMATION_LINK where to_transformation_id=?", Arrays.asList(trans.getId()));
				adapter.execute("delete from DS_TRAN_INPUTS where transformation_id=?", Arrays.asList(trans.getId()));
				initTransInputs(adapter, trans);
			}
			// Read back after any rebuild so the result shows the current inputs.
			trans.setInputs(getInputs(adapter, trans.getId()));
			result.put("Transformation", trans);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updTransformation", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/** info: TransformationInputs. Stores each input. Result: TransformationInputs. */
	public Map<String, Object> updTransformInputs(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			List<TransformationInputs> inputs = JsonUtil.toList(map.get("TransformationInputs"), TransformationInputs.class);
			if (inputs == null) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return result;
			}
			adapter.openSession();
			for (TransformationInputs input : inputs) {
				// Each input is stored as given; the links that feed them are not checked.
				adapter.update2(input);
			}
			result.put("TransformationInputs", inputs);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("updTransformInputs", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.UPDATE_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/** info: Transformation. Inserts it with its inputs. Result: Transformation. */
	public Map<String, Object> createTransAndInputs(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			Transformation trans = JsonUtil.toGsonBean(map.get("Transformation") + "", Transformation.class);
			if (trans == null) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return result;
			}
			adapter.openSession();
			// Inputs given in the request are inserted as they are; otherwise the type's
			// definitions are used.
			insertTransformation(adapter, trans);
			result.put("Transformation", trans);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("createTransAndInputs", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	/**
	 * info: Transformation (new) and TransformationLinks; a link end given as 0 is the new
	 * transformation. Inserts the transformation with its inputs and the links, feeding their
	 * targets. Result: Transformation (with inputs), TransformationLinks, Transformations (the
	 * targets, re-read).
	 */
	public Map<String, Object> drapTrans2InputsAndLink(String info, ReturnValue out) {
		Map<String, Object> result = new HashMap<String, Object>();
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			Map<String, Object> map = JsonUtil.toHashMap(info);
			Transformation trans = JsonUtil.toGsonBean(map.get("Transformation") + "", Transformation.class);
			List<TransformationLink> links = JsonUtil.toList(map.get("TransformationLinks"), TransformationLink.class);
			// Only a missing transformation is rejected; missing links just mean no links get
			// inserted.
			if (trans == null) {
				out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
				return result;
			}
			adapter.openSession();
			insertTransformation(adapter, trans);
			List<Transformation> targets = new ArrayList<Transformation>();
			if (links != null) {
				for (TransformationLink link : links) {
					// Example: the new transformation gets id 300, so a link given as from 0 to 42
					// is stored as from 300 to 42, and 42 is fed by 300.
					if (link.getFrom_transformation_id() <= 0) {
						link.setFrom_transformation_id(trans.getId());
					}
					if (link.getTo_transformation_id() <= 0) {
						link.setTo_transformation_id(trans.getId());
					}
					insertLink(adapter, link);
				}
				// Targets are read back only after all links are inserted. A target reached by
				// several links appears once per link.
				for (TransformationLink link : links) {
					Transformation target = getTransformation(adapter, link.getTo_transformation_id());
					target.setInputs(getInputs(adapter, target.getId()));
					targets.add(target);
				}
			}
			// The new transformation's inputs are read back last, since links into it may have
			// filled them.
			trans.setInputs(getInputs(adapter, trans.getId()));
			result.put("Transformation", trans);
			result.put("TransformationLinks", links);
			result.put("Transformations", targets);
			out.setMessageCode(MessageCode.SUCCESS);
		} catch (Exception e) {
			logger.error("drapTrans2InputsAndLink", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.INSERT_ERROR);
			result.clear();
		} finally {
			adapter.closeSession();
		}
		return result;
	}

	// ---------------------------------------------------------------- helpers

	static InfoPacket packet(int id, String key, int code) {
		// Builds the packet sent back for each transformation. It carries the given id, key and
		// code, typed TRANSFORMATION.
		InfoPacket packet = new InfoPacket();
		packet.setId(id);
		packet.setKey(key);
		packet.setCode(code);
		packet.setType(DSObjectType.TRANSFORMATION);
		return packet;
	}

	static void rollback(IRelationalDataManager adapter) {
		try {
			adapter.rollback();
		} catch (SQLException e) {
			// A failed rollback is logged and swallowed, so the caller still sets its own error
			// code and closes the session.
			logger.fatal("rollback err!", e);
		}
	}
}
