/*
 * Builds schema-qualified table names from ids and creates a model table over a JDBC connection.
 * The model table's primary key column is DEFAULT_PK_NAME, a 60-character VARCHAR.
 */
package com.alveza.datashire.common.util;

import java.sql.Connection;
import java.sql.SQLException;

public class HbaseUtil {

    public final static String DEFAULT_PK_NAME = "_DATASHIRE_GUID_HBASE_PK";

    @Deprecated
    public static String genTrainModelTableName(int repositoryId, int squidFlowId,
                                                int trainSquidId) {
        // Ids are joined with underscores under the ds_train schema; repository 1, flow 2, train
        // squid 3 gives ds_train.t_1_2_3.
        return "ds_train." +"t_"+ repositoryId+"_"+squidFlowId+"_"+trainSquidId;
    }

    @Deprecated
    public static void createModelTable(Connection con, String tableName) throws SQLException {
        // PRECISION and the key column are written in double quotes. The if-not-exists clause lets
        // a repeated call pass when the table already exists.
        String createTableSQL = "create table if not exists "+tableName+" (" +
                "TOTAL_DATASET INTEGER," +
                "TRAINING_PERCENTAGE FLOAT," +
                "MODEL VARBINARY," +
                "\"PRECISION\" FLOAT," +
                "CREATION_DATE DATE," +
                "VERSION INTEGER," +
                "\""+DEFAULT_PK_NAME+"\" VARCHAR(60) CONSTRAINT my_pk PRIMARY KEY ("+ DEFAULT_PK_NAME +"))" +
                " ";
        con.createStatement().execute(createTableSQL);
    }

    @Deprecated
    public static String genReportTableName(String taskId, int reportSquidId) {
        // Hyphens in the task id become underscores, so task a-b with squid 7 gives
        // ds_report_tmp.t_a_b_7.
        return "ds_report_tmp." +"t_"+ taskId.replace("-", "_") + "_" + reportSquidId ;
    }

}
