/*
 * Loads a squid's transformations with their inputs and runs compile checks on them, collecting
 * the findings as BuildInfo records. getTransformationList attaches inputs to each loaded
 * transformation, and validateSingleTrans expects that list, since it reads getInputs().
 * validateSingleTrans first reads the variables from variableAndSquid and preloads reg_expression
 * and model_squid_id for the whole squid through transExtra. It then runs count queries per
 * transformation through count and gathers the names of offending transformations per MessageCode
 * through note. Query failures are logged and read as empty results or zero; they are never thrown
 * to the caller.
 */
package com.alveza.datashire.complieValidate;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.ITransformationDao;
import com.alveza.datashire.dao.ITransformationInputsDao;
import com.alveza.datashire.dao.impl.TransformationDaoImpl;
import com.alveza.datashire.dao.impl.TransformationInputsDaoImpl;
import com.alveza.datashire.entity.BuildInfo;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.entity.TransformationInputs;
import com.alveza.datashire.enumeration.SchedulerLogStatus;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Compile checks of the transformations of one squid.
 */
public class ValidateTransProcess {

    private static Logger logger = Logger.getLogger(ValidateTransProcess.class);

    /** The squid's transformations, each with its inputs. */
    public static List<Transformation> getTransformationList(Squid squid, IRelationalDataManager adapter) {
        // Both DAOs share the caller's adapter, so they run on the same data manager.
        ITransformationDao transformationDao = new TransformationDaoImpl(adapter);
        ITransformationInputsDao inputsDao = new TransformationInputsDaoImpl(adapter);
        List<Transformation> list = new ArrayList<Transformation>();
        try {
            List<Transformation> transformations = transformationDao.getTransListBySquidId(squid.getId());
            if (transformations != null) {
                for (Transformation trans : transformations) {
                    // Inputs are set on the loaded entity itself; the empty-input check in
                    // validateSingleTrans depends on this.
                    trans.setInputs(inputsDao.getTransInputListByTransId(trans.getId()));
                    list.add(trans);
                }
            }
        } catch (Exception e) {
            // On failure the method returns what was gathered before it, possibly an empty list,
            // never null.
            logger.error("getTransformationList squidId=" + squid.getId(), e);
        }
        return list;
    }

    /**
     * Checks each real (non-column) transformation: it takes part in a link (warning
     * ERR_SINGLE_TRANS), every input is fed (ERR_TRANSINPUS_NOTALL), its output is used (warning
     * ERR_TRANSOUTPUTS_ISNULL), its condition is well formed and names known variables
     * (ERR_EXPRESS_ISILLEGAL), its regular expression compiles (ERR_TEAMSTRACT_ISILLEGAL) and its
     * model squid exists (ERR_PREDICT_NULL). One BuildInfo per code, naming the transformations.
     */
    @SuppressWarnings("unchecked")
    public static List<BuildInfo> validateSingleTrans(List<BuildInfo> buildInfoList, List<Column> columnList, Map<String, Object> map,
                                                      Squid squid, IRelationalDataManager adapter,
                                                      List<Transformation> transformationList, Map<String, Object> variableAndSquid) {
        // With nothing to check, the caller's list comes back unchanged.
        if (transformationList == null || transformationList.isEmpty()) {
            return buildInfoList;
        }
        // variables stays null when the map is null or has no entry under
        // ValidateJoinProcess.VARIABLES.
        List<DSVariable> variables = variableAndSquid == null ? null
                : (List<DSVariable>) variableAndSquid.get(ValidateJoinProcess.VARIABLES);
        // A single query serves the whole squid; a transformation missing from it skips the regex
        // and model checks.
        Map<Integer, Map<String, Object>> extra = transExtra(squid.getId(), adapter);
        // A HashMap, so the order of codes in the output is not fixed, while names under one code
        // keep loop order.
        Map<MessageCode, List<String>> found = new HashMap<MessageCode, List<String>>();
        for (Transformation trans : transformationList) {
            int type = trans.getTranstype();
            // Virtual, source-column and target-column transformations are never checked.
            if (type == TransformationTypeEnum.VIRTUAL.value() || type == TransformationTypeEnum.SOURCECOLUMN.value()
                    || type == TransformationTypeEnum.TARGETCOLUMN.value()) {
                continue;
            }
            // A blank name falls back to the id, for example "42".
            String name = StringUtils.isNotBlank(trans.getName()) ? trans.getName() : String.valueOf(trans.getId());
            // in counts links ending here, out counts links starting here; a failed query counts
            // as 0.
            int in = count(adapter, "select count(*) CNT from ds_transformation_link where to_transformation_id=?", trans.getId());
            int out = count(adapter, "select count(*) CNT from ds_transformation_link where from_transformation_id=?", trans.getId());
            // An isolated transformation gets only the warning; the remaining checks are skipped
            // for it.
            if (in == 0 && out == 0) {
                note(found, MessageCode.ERR_SINGLE_TRANS, name);
                continue;
            }
            // Linked in but not out gives a warning, and checking goes on.
            if (out == 0) {
                note(found, MessageCode.ERR_TRANSOUTPUTS_ISNULL, name);
            }
            List<TransformationInputs> inputs = trans.getInputs();
            // Counts inputs with neither a source transformation (null or 0) nor a literal value.
            // For example, three inputs, one with source 0 and value '', give unfed 1 and an
            // error.
            if (inputs != null && !inputs.isEmpty()) {
                int unfed = count(adapter, "select count(*) CNT from ds_tran_inputs where transformation_id=? "
                        + "and (source_transform_id is null or source_transform_id=0) and (input_value is null or input_value='')", trans.getId());
                if (unfed > 0) {
                    note(found, MessageCode.ERR_TRANSINPUS_NOTALL, name);
                }
            }
            // A blank condition is skipped; otherwise malformed text or any name missing from
            // variables is an error.
            if (StringUtils.isNotBlank(trans.getTran_condition())
                    && (!ValidateJoinProcess.isWellFormed(trans.getTran_condition())
                    || !ValidateJoinProcess.unknownVariables(trans.getTran_condition(), variables).isEmpty())) {
                note(found, MessageCode.ERR_EXPRESS_ISILLEGAL, name);
            }
            Map<String, Object> row = extra.get(trans.getId());
            if (row != null) {
                Object reg = row.get("REG_EXPRESSION");
                // Whitespace-only text is skipped, but the untrimmed text is what gets compiled.
                if (reg != null && reg.toString().trim().length() > 0) {
                    try {
                        Pattern.compile(reg.toString());
                    } catch (PatternSyntaxException e) {
                        note(found, MessageCode.ERR_TEAMSTRACT_ISILLEGAL, name);
                    }
                }
                Object model = row.get("MODEL_SQUID_ID");
                // Only a positive numeric model id is looked up; zero matching rows in ds_squid
                // raise ERR_PREDICT_NULL.
                if (model instanceof Number && ((Number) model).intValue() > 0
                        && count(adapter, "select count(*) CNT from ds_squid where id=?", ((Number) model).intValue()) == 0) {
                    note(found, MessageCode.ERR_PREDICT_NULL, name);
                }
            }
        }
        // For example, two isolated transformations A and B give one BuildInfo for
        // ERR_SINGLE_TRANS with sub-target names [A, B].
        for (Map.Entry<MessageCode, List<String>> e : found.entrySet()) {
            MessageCode code = e.getKey();
            BuildInfo buildInfo = new BuildInfo(squid, map);
            buildInfo.setMessageCode(code.value());
            // Only these two codes are warnings; every other code is an error.
            buildInfo.setInfoType(code == MessageCode.ERR_SINGLE_TRANS || code == MessageCode.ERR_TRANSOUTPUTS_ISNULL
                    ? SchedulerLogStatus.WARNING.getValue() : SchedulerLogStatus.ERROR.getValue());
            buildInfo.setSubTargetName(e.getValue());
            buildInfoList.add(buildInfo);
        }
        return buildInfoList;
    }

    /** reg_expression and model_squid_id of the squid's transformations, by id. */
    private static Map<Integer, Map<String, Object>> transExtra(int squidId, IRelationalDataManager adapter) {
        Map<Integer, Map<String, Object>> extra = new HashMap<Integer, Map<String, Object>>();
        try {
            List<Object> params = new ArrayList<Object>();
            params.add(squidId);
            List<Map<String, Object>> rows = adapter.query2List(true,
                    "select id, reg_expression, model_squid_id from ds_transformation where squid_id=?", params);
            for (Map<String, Object> row : rows) {
                // Row keys are read in upper case (ID, REG_EXPRESSION, MODEL_SQUID_ID); the whole
                // row is kept as the value.
                extra.put(((Number) row.get("ID")).intValue(), row);
            }
        } catch (Exception e) {
            // After a failure the map may be empty or partial, and the checks that need it are
            // skipped.
            logger.error("transExtra squidId=" + squidId, e);
        }
        return extra;
    }

    /**
     * Runs a query with one int parameter and reads its CNT column; a missing row, a null CNT or
     * an exception all give 0.
     */
    private static int count(IRelationalDataManager adapter, String sql, int id) {
        try {
            List<Object> params = new ArrayList<Object>();
            params.add(id);
            Map<String, Object> row = adapter.query2Object(true, sql, params);
            return row == null || row.get("CNT") == null ? 0 : ((Number) row.get("CNT")).intValue();
        } catch (Exception e) {
            logger.error(sql + " " + id, e);
            return 0;
        }
    }

    /**
     * The list for a code is created on first use, and each check notes a transformation at most
     * once per code.
     */
    private static void note(Map<MessageCode, List<String>> found, MessageCode code, String name) {
        List<String> names = found.get(code);
        if (names == null) {
            names = new ArrayList<String>();
            found.put(code, names);
        }
        names.add(name);
    }
}
