/*
 * Declares a single lookup that returns a list of Url entities for a squid id.
 */
package com.alveza.datashire.dao;

import com.alveza.datashire.entity.Url;

import java.util.List;

public interface IUrlDao {

    List<Url> getUrlsBySquidId(int squid_id);
}
