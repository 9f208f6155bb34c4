/*
 * Spring repository interface that persists a license key string and returns nothing.
 */
package com.alveza.datashire.server.dao;

import org.springframework.stereotype.Repository;

@Repository
public interface LicenseDao {
    void saveLicenseKey(String licenseKey);
}
