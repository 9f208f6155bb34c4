package com.alveza.datashire.dao;

import java.sql.SQLException;

/**
 * Operations every DAO offers by primary key: load, insert, update and delete of a mapped entity.
 */
public interface IBaseDao {

    /**
     * Loads the entity of the given class whose id is the given one, or null.
     */
    <T> T getObjectById(int id, Class<T> c);

    /**
     * Inserts the entity into the tables of its mapping and returns the new id.
     */
    int insert2(Object obj) throws SQLException;

    /**
     * Updates the entity's rows by its id.
     */
    boolean update(Object obj) throws SQLException;

    /**
     * Deletes the rows of the given class with the given id; true when a row was removed.
     */
    boolean delete(int id, Class<?> c) throws SQLException;
}
