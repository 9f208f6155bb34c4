/*
 * Declares reads of EsColumn entities for a squid id, one overload taking a transaction flag, and
 * deletes either for the whole squid or for one column.
 */
package com.alveza.datashire.dao.dest;

import com.alveza.datashire.dao.IBaseDao;
import com.alveza.datashire.entity.dest.EsColumn;

import java.util.List;

public interface IEsColumnDao extends IBaseDao {

    List<EsColumn> getEsColumnsBySquidId(int squid_id);

    List<EsColumn> getEsColumnsBySquidId(boolean withTransaction,int squid_id);

    void deleteEsColumnBySquidId(int squid_id);

    void deleteEsColumn(int squid_id, int col_id);

}
