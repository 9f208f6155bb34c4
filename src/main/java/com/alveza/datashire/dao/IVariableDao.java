/*
 * Declares variable checks for name clashes, lookup by scope, searches for places that use a
 * variable, copying to a new squid, flow and project, and renaming.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.DSVariable;
import com.alveza.datashire.entity.FindResult;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for variables (DS_VARIABLE) and the places that use them.
 */
public interface IVariableDao extends IBaseDao {

    boolean getExistsNameByObject(DSVariable dsv) throws SQLException;

    /**
     * The extra int overload takes one more id alongside the variable.
     */
    boolean getExistsNameByObject(DSVariable dsv, int id) throws SQLException;

    String getExistsNameForPath(DSVariable dsv) throws SQLException;

    List<DSVariable> getDSVariableByScope(int scope, int id) throws SQLException;

    /**
     * Like the two-argument lookup, plus an ids string that is passed through.
     */
    List<DSVariable> getDSVariableByScope(int scope, int id, String ids) throws SQLException;

    List<FindResult> findVariableById(int variableId) throws Exception;

    /**
     * Returns the new DSVariable built for the given squid, squid flow and project ids.
     */
    DSVariable copyVariableById(DSVariable oldVariable, int newSquidId, int newSquidFlowId, int newProjectId) throws SQLException;

    void resetVariableName(DSVariable oldVariable) throws SQLException;

    boolean findVariableExistsById(int variableId) throws Exception;
}
