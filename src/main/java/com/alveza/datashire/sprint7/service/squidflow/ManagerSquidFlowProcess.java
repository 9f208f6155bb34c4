/*
 * Holds static helpers that take the caller's data manager and do not manage sessions.
 * setColumnName walks the ten column slots of a SquidIndexes record and resolves each all-digit
 * slot into a DS_COLUMN name with one query per slot, scoped to the index's squid. It changes the
 * record in place and returns it.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.SquidIndexes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Squid-flow helpers shared by the squid services.
 */
public class ManagerSquidFlowProcess {

    private static Logger logger = Logger.getLogger(ManagerSquidFlowProcess.class);

    /**
     * Index column slots may hold a column id instead of a name: each slot holding a number is
     * replaced by the name of that column of the index's squid (DS_COLUMN). Other slots stay.
     */
    public static SquidIndexes setColumnName(IRelationalDataManager adapter, SquidIndexes squidIndexs) {
        // A null record is passed back unchanged, with no query made.
        if (squidIndexs == null) {
            return null;
        }
        // Every slot is looked up against the same squid_id, so an id belonging to another squid
        // is not resolved.
        squidIndexs.setColumn_name_1(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_1()));
        squidIndexs.setColumn_name_2(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_2()));
        squidIndexs.setColumn_name_3(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_3()));
        squidIndexs.setColumn_name_4(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_4()));
        squidIndexs.setColumn_name_5(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_5()));
        squidIndexs.setColumn_name_6(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_6()));
        squidIndexs.setColumn_name_7(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_7()));
        squidIndexs.setColumn_name_8(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_8()));
        squidIndexs.setColumn_name_9(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_9()));
        squidIndexs.setColumn_name_10(columnName(adapter, squidIndexs.getSquid_id(), squidIndexs.getColumn_name_10()));
        return squidIndexs;
    }

    private static String columnName(IRelationalDataManager adapter, int squidId, String slot) {
        // Only slots made wholly of digits after trimming count as ids: " 12 " is looked up, while
        // "a1" and "" are returned as they are.
        if (slot == null || !slot.trim().matches("\\d+")) {
            return slot;
        }
        List<Object> params = new ArrayList<Object>();
        // For example slot "12" on squid 5 queries id 12 with squid_id 5; a matching row named
        // "AMOUNT" replaces the slot.
        params.add(Integer.parseInt(slot.trim()));
        params.add(squidId);
        try {
            Map<String, Object> row = adapter.query2Object(true, "select name from ds_column where id=? and squid_id=?", params);
            // The name is read from the key "NAME"; with no row or a null name, the original slot
            // text, untrimmed, is kept.
            if (row != null && row.get("NAME") != null) {
                return row.get("NAME").toString();
            }
        } catch (SQLException e) {
            // A query failure is logged and the slot is kept as it was, so one failing slot does
            // not stop the others.
            logger.error("setColumnName squidId=" + squidId + " column=" + slot, e);
        }
        return slot;
    }
}
