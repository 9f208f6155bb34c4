/*
 * Checks the system database in two calls. queryAllTableName lists the PUBLIC base tables from
 * INFORMATION_SCHEMA, stores them with the caller's token in a static task map under a random
 * UUID, and returns that id. checkAllTable takes the id, counts rows per table and, for tables in
 * REFERENCES, counts rows whose parent id has no matching parent row; it then always removes the
 * task. A task is single-use, so a second check with the same id gets NODATA. cancelTasks sets a
 * volatile flag that the check reads between tables.
 */
package com.alveza.datashire.sprint7.service.workspace;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Validation of the system database tables: queryAllTableName lists the tables under a new task id,
 * checkAllTable counts each table's rows and the rows whose parent row is missing, until the task is
 * cancelled (IValidationCancleService).
 */
@Service
public class RepositoryValidationService implements IRepositoryValidationService {

    /**
     * Shared by every instance and by the static cancelTasks path.
     */
    private static Logger logger = Logger.getLogger(RepositoryValidationService.class);

    /** Running validation tasks by task id. */
    private static final Map<String, ValidationTask> TASKS = new ConcurrentHashMap<String, ValidationTask>();

    /** Parent references checked per table: column, parent table, message code of a broken row. */
    private static final Map<String, Object[][]> REFERENCES = new HashMap<String, Object[][]>();

    static {
        // Keys are upper case and are looked up with table.toUpperCase(). Each entry holds a child
        // column, the parent table whose id column it must match, and the code reported when
        // orphans are found. For example, a DS_SQUID_FLOW row with project_id 7 and no DS_PROJECT
        // row with id 7 counts as invalid.
        REFERENCES.put("DS_PROJECT", new Object[][]{{"repository_id", "DS_SYS_REPOSITORY", MessageCode.ERR_REPOSITORY_CHECK}});
        REFERENCES.put("DS_SQUID_FLOW", new Object[][]{{"project_id", "DS_PROJECT", MessageCode.ERR_FK_DS_SQUID_FLOW}});
        REFERENCES.put("DS_SQUID", new Object[][]{{"squid_flow_id", "DS_SQUID_FLOW", MessageCode.ERR_FK_DS_SQUID}});
        REFERENCES.put("DS_CONNECTION", new Object[][]{{"squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_CONNECTION}});
        // Here the row's own id is checked against DS_SQUID, so every DS_SQL_CONNECTION row must
        // share its id with a squid.
        REFERENCES.put("DS_SQL_CONNECTION", new Object[][]{{"id", "DS_SQUID", MessageCode.ERR_FK_DS_SQL_CONNECTION}});
        REFERENCES.put("DS_SOURCE_TABLE", new Object[][]{{"source_squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_SOURCE_TABLE}});
        REFERENCES.put("DS_SOURCE_COLUMN", new Object[][]{{"source_table_id", "DS_SOURCE_TABLE", MessageCode.ERR_FK_DS_SOURCE_COLUMN}});
        REFERENCES.put("DS_COLUMN", new Object[][]{{"squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_COLUMN}});
        REFERENCES.put("DS_TRANSFORMATION", new Object[][]{{"squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_TRANSFORMATION}});
        // Tables with two references run one count per column, so a row missing both parents is
        // counted twice in InvalidCount.
        REFERENCES.put("DS_TRANSFORMATION_LINK", new Object[][]{
                {"from_transformation_id", "DS_TRANSFORMATION", MessageCode.ERR_FK_DS_TRANSFORMATION_LINK},
                {"to_transformation_id", "DS_TRANSFORMATION", MessageCode.ERR_FK_DS_TRANSFORMATION_LINK}});
        REFERENCES.put("DS_TRAN_INPUTS", new Object[][]{{"transformation_id", "DS_TRANSFORMATION", MessageCode.ERR_DS_TRANSFORMATION_INPUT}});
        REFERENCES.put("DS_SQUID_LINK", new Object[][]{
                {"from_squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_SQUID_LINK},
                {"to_squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_SQUID_LINK}});
        REFERENCES.put("DS_JOIN", new Object[][]{
                {"target_squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_JOIN},
                {"joined_squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_JOIN}});
        REFERENCES.put("DS_REFERENCE_COLUMN", new Object[][]{{"host_squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_REFERENCE_COLUMN}});
        REFERENCES.put("DS_REFERENCE_COLUMN_GROUP", new Object[][]{{"reference_squid_id", "DS_SQUID", MessageCode.ERR_FK_DS_REFERENCE_COLUMN_GROUP}});
    }

    /**
     * Lists the tables of the system database and opens a validation task for them.
     * Reply info: {"TaskId", "TableNames"}.
     */
    @Override
    public String queryAllTableName(String json) {
        ReturnValue out = new ReturnValue();
        Map<String, Object> result = new HashMap<String, Object>();
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        try {
            // Bound parameters restrict the list to base tables of the PUBLIC schema. The
            // alphabetical order here is the order checkAllTable later walks.
            List<Map<String, Object>> rows = adapter.query2List(false,
                    "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=? AND TABLE_TYPE=? ORDER BY TABLE_NAME",
                    Arrays.asList("PUBLIC", "BASE TABLE"));
            List<String> tableNames = new ArrayList<String>();
            for (Map<String, Object> row : rows) {
                tableNames.add(row.get("TABLE_NAME").toString());
            }
            String taskId = UUID.randomUUID().toString();
            // The client's token is stored so that cancelTasks can find this task later.
            TASKS.put(taskId, new ValidationTask(TokenUtil.getToken(), tableNames));
            result.put("TaskId", taskId);
            result.put("TableNames", tableNames);
            out.setMessageCode(MessageCode.SUCCESS);
        } catch (Exception e) {
            logger.error("queryAllTableName", e);
            out.setMessageCode(MessageCode.SQL_ERROR);
        }
        // On a query failure the result is empty and no task is created.
        return JsonUtil.infoNewMessagePacket(result, DSObjectType.REPOSITORY, out);
    }

    /**
     * Checks every table of the task ("TaskId"): its row count and, for the tables with parent
     * references, the rows whose parent is gone. Stops between tables when the task is cancelled.
     * Reply info: {"TaskId", "Cancelled", "Tables": [{TableName, RowCount, InvalidCount, MessageCode}]}.
     */
    @Override
    public String checkAllTable(String json) {
        ReturnValue out = new ReturnValue();
        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> map = JsonUtil.toHashMap(json);
        // A missing TaskId, an unknown id and an id already consumed by an earlier check all end
        // in NODATA.
        String taskId = map == null || map.get("TaskId") == null ? null : map.get("TaskId").toString();
        ValidationTask task = taskId == null ? null : TASKS.get(taskId);
        if (task == null) {
            out.setMessageCode(MessageCode.NODATA);
            return JsonUtil.infoNewMessagePacket(result, DSObjectType.REPOSITORY, out);
        }
        IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
        List<Map<String, Object>> tables = new ArrayList<Map<String, Object>>();
        // Becomes false as soon as any table ends with a code other than SUCCESS, which turns the
        // overall reply into ERR_REPOSITORY_CHECK.
        boolean valid = true;
        try {
            for (String table : task.tableNames) {
                // The flag is read only before each table, so the table in progress finishes and
                // the remaining tables are left out of "Tables".
                if (task.cancelled) {
                    break;
                }
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("TableName", table);
                MessageCode code = MessageCode.SUCCESS;
                int invalid = 0;
                try {
                    // Double quotes inside the name are doubled and the name is quoted, so the
                    // exact stored table name is counted.
                    Map<String, Object> row = adapter.query2Object(false, "SELECT COUNT(*) CNT FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                    info.put("RowCount", intValue(row.get("CNT")));
                    Object[][] refs = REFERENCES.get(table.toUpperCase());
                    if (refs != null) {
                        for (Object[] ref : refs) {
                            String col = (String) ref[0];
                            String parent = (String) ref[1];
                            // Values that are null or 0 are treated as having no parent and are
                            // not counted. For example, a DS_SQUID_LINK row with a missing
                            // from_squid_id 5 and a to_squid_id of 0 adds 1.
                            Map<String, Object> bad = adapter.query2Object(false, "SELECT COUNT(*) CNT FROM " + table + " c WHERE c." + col
                                    + " IS NOT NULL AND c." + col + "<>0 AND NOT EXISTS (SELECT 1 FROM " + parent + " p WHERE p.id=c." + col + ")", null);
                            int n = intValue(bad.get("CNT"));
                            if (n > 0) {
                                invalid += n;
                                // When several references fail, the last one's code is kept, while
                                // invalid adds up the counts of all of them.
                                code = (MessageCode) ref[2];
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("checkAllTable " + table, e);
                    code = MessageCode.SQL_ERROR;
                }
                info.put("InvalidCount", invalid);
                info.put("MessageCode", code.value());
                valid &= code == MessageCode.SUCCESS;
                tables.add(info);
            }
            result.put("TaskId", taskId);
            result.put("Cancelled", task.cancelled);
            result.put("Tables", tables);
            out.setMessageCode(valid ? MessageCode.SUCCESS : MessageCode.ERR_REPOSITORY_CHECK);
        } finally {
            // Runs even when an exception escapes, so the task id cannot be checked or cancelled
            // again.
            TASKS.remove(taskId);
        }
        return JsonUtil.infoNewMessagePacket(result, DSObjectType.REPOSITORY, out);
    }

    /** Marks every open task of the client cancelled; returns their ids. */
    public static List<String> cancelTasks(String token) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, ValidationTask> e : TASKS.entrySet()) {
            ValidationTask task = e.getValue();
            // A null token matches only tasks stored with a null token.
            if (token == null ? task.token == null : token.equals(task.token)) {
                task.cancelled = true;
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    private static int intValue(Object v) {
        // COUNT results arrive as a Number of any width and are narrowed with intValue(). null
        // gives 0, and any other value is parsed from its text, where a parse failure falls into
        // the per-table catch.
        return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
    }

    /** One validation task: the client that opened it, its tables and whether it was cancelled. */
    private static class ValidationTask {
        private final String token;
        private final List<String> tableNames;
        /**
         * Written by cancelTasks on another request thread and read in the checkAllTable loop,
         * hence volatile.
         */
        private volatile boolean cancelled;

        ValidationTask(String token, List<String> tableNames) {
            this.token = token;
            this.tableNames = tableNames;
        }
    }
}
