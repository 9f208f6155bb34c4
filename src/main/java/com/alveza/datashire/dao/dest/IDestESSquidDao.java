/*
 * Marker interface that adds no methods beyond those inherited from IBaseDao.
 */
package com.alveza.datashire.dao.dest;

import com.alveza.datashire.dao.IBaseDao;

public interface IDestESSquidDao extends IBaseDao {
}
