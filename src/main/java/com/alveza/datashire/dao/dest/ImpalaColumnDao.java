/*
 * Declares a read of DestImpalaColumn entities for a squid id with a transaction flag, and deletes
 * either for the whole squid or for one column.
 */
package com.alveza.datashire.dao.dest;

import com.alveza.datashire.dao.IBaseDao;
import com.alveza.datashire.entity.dest.DestImpalaColumn;

import java.util.List;

public interface ImpalaColumnDao extends IBaseDao {


    List<DestImpalaColumn> getImpalaColumnBySquidId(boolean withTransaction, int squid_id);

    void deleteImpalaColumnBySquidId(int squid_id);

    void deleteImpalaColumn(int squid_id, int col_id);

}
