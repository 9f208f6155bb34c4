/*
 * Base class of the DAOs: holds the data manager and carries out IBaseDao's by-id operations
 * through it. It also gives subclasses helpers to build parameter lists, take the first row and
 * read int columns.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.dao.IBaseDao;

import org.apache.log4j.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the DAO classes: holds the data manager and does the by-id operations of IBaseDao.
 */
public class BaseDaoImpl implements IBaseDao {

    /**
     * Stays null after the no-argument constructor until a subclass assigns it, and every
     * operation here dereferences it.
     */
    protected IRelationalDataManager adapter;

    /**
     * Named after the runtime subclass, so log lines show the concrete DAO.
     */
    protected Logger logger = Logger.getLogger(getClass());

    public BaseDaoImpl() {
    }

    public BaseDaoImpl(IRelationalDataManager adapter) {
        this.adapter = adapter;
    }

    @Override
    public <T> T getObjectById(int id, Class<T> c) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("id", id);
        // The id goes in under the key "id"; the entity class chooses the mapping.
        return adapter.query2Object(true, paramsMap, c);
    }

    @Override
    public int insert2(Object obj) throws SQLException {
        return adapter.insert2(obj);
    }

    @Override
    public boolean update(Object obj) throws SQLException {
        return adapter.update2(obj);
    }

    @Override
    public boolean delete(int id, Class<?> c) throws SQLException {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("id", id);
        // True only when at least one row was deleted.
        return adapter.delete(paramsMap, c) > 0;
    }

    /**
     * The concrete table of a mapped class: the last name of its @MultitableMapping, or "".
     */
    protected static String getTableName(Class<?> c) {
        MultitableMapping tm = c.getAnnotation(MultitableMapping.class);
        if (tm != null && tm.name() != null && tm.name().length > 0) {
            // For example, names {"T1","T2"} give "T2", and an annotation with no names gives "".
            return tm.name()[tm.name().length - 1];
        }
        return "";
    }

    /**
     * A parameter list holding the given values in order.
     */
    protected static List<Object> params(Object... values) {
        // Values keep their order, so they match the query's ? placeholders left to right.
        List<Object> list = new java.util.ArrayList<Object>();
        for (Object value : values) {
            list.add(value);
        }
        return list;
    }

    /**
     * The first element of a list, or null when the list is null or empty.
     */
    protected static <T> T first(List<T> list) {
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * The int value of a column of a row map, or 0 when the row or value is missing.
     */
    protected static int intValue(Map<String, Object> map, String key) {
        if (map != null && map.get(key) != null) {
            // The value is parsed from its string form, so a Long 5 gives 5, and a non-integer
            // value throws NumberFormatException.
            return Integer.parseInt(map.get(key) + "");
        }
        return 0;
    }
}
