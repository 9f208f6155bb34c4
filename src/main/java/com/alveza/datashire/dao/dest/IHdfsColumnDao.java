/*
 * Declares a read of DestHDFSColumn entities for a squid id with a transaction flag, and deletes
 * either for the whole squid or for one column.
 */
package com.alveza.datashire.dao.dest;

import com.alveza.datashire.dao.IBaseDao;
import com.alveza.datashire.entity.dest.DestHDFSColumn;

import java.util.List;

public interface IHdfsColumnDao  extends IBaseDao {


    List<DestHDFSColumn> getHdfsColumnBySquidId(boolean withTransaction,int squid_id);

    void deleteHdfsColumnBySquidId(int squid_id);

    void deleteHdfsColumn(int squid_id, int col_id);

}
