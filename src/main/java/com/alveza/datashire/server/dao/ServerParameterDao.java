/*
 * Spring repository interface that reads the license key as one String and all server parameters
 * as a list of column-name maps.
 */
package com.alveza.datashire.server.dao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public interface ServerParameterDao {
    public String getLicenseKey();

    List<Map<String, Object>> findList();
}
