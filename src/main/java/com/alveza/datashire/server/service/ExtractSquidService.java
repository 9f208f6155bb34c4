/*
 * Runs a caller-supplied SQL statement against the database described by a source squid and
 * flattens every value of every returned row into a list of strings. Any failure is translated
 * into an ErrorMessageException carrying a MessageCode value. DataShirProcess fills connection
 * details into a fresh DBConnectionInfo, an adapter is taken from AdapterDataSourceManager, and
 * the finally block closes that adapter whenever one was obtained. Squid updates are passed
 * straight to DBExtractSquidDao.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.adapter.db.AdapterDataSourceManager;
import com.alveza.datashire.adapter.db.INewDBAdapter;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.server.dao.DBExtractSquidDao;
import com.alveza.datashire.server.exception.ErrorMessageException;
import com.alveza.datashire.server.model.TableExtractSquid;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.service.squidflow.DataShirProcess;
import com.alveza.datashire.utility.MessageCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExtractSquidService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractSquidService.class);
    @Autowired
    private DBExtractSquidDao dBExtractSquidDao;

    /**
     * 联合源预览数据源表名称
     *
     * @param sourceSquid 数据源squid
     * @param sql         语句
     * @return List<String> 表名列表
     * @throws Exception 异常
     */
    public List<String> getUnionTableNamesBySql(DBSourceSquid sourceSquid, String sql) throws Exception {
        // Declared outside the try so the finally block can close whatever adapter was obtained,
        // even when the query or the result check fails.
        INewDBAdapter adapter = null;
        List<String> tableNameList = new ArrayList<String>();
        try {
            DataShirProcess process = new DataShirProcess(TokenUtil.getToken(), TokenUtil.getKey());
            DBConnectionInfo dbs = new DBConnectionInfo();
            LOGGER.debug(String.format("setDBInfo=====") + sourceSquid, sql);
            // setDBInfo fills dbs from the source squid; it must run before getAdapter, which
            // builds its connection from dbs.
            process.setDBInfo(sourceSquid, dbs);
            LOGGER.debug(String.format("getAdapter=====") + dbs);
            adapter = AdapterDataSourceManager.getAdapter(dbs);
            LOGGER.debug(String.format("queryForList=====") + sql);
            List<Map<String, Object>> dataList = adapter.queryForList(sql);
            // A null or empty result counts as an error rather than an empty list; the exception
            // is thrown inside the try, so it passes through the catch below before leaving the
            // method.
            if (dataList == null || dataList.size() <= 0) {
                LOGGER.debug(String.format("表数据为空!"));
                throw new ErrorMessageException(MessageCode.ERR_VALUEEMPTY.value());
            }
            // Every column of every row is taken, not only the first: two rows {TABLE_NAME=a} and
            // {TABLE_NAME=b} give [a, b], while a single row with two columns adds two entries.
            // Order follows the result list and each row map's iteration order.
            for (Map<String, Object> map : dataList) {
                for (Map.Entry<String, Object> vMap : map.entrySet()) {
                    tableNameList.add(vMap.getValue().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Branch order matters: SystemErrorException is tested first, then RuntimeException,
            // so an exception matching an earlier branch never reaches a later one.
            if (e instanceof SystemErrorException) {
                SystemErrorException sysError = (SystemErrorException) e;
                // Only a null-connection code becomes a database-connect error; every other
                // SystemErrorException code is reported as an unsupported data type.
                if (sysError.getCode() == MessageCode.ERR_CONNECTION_NULL) {
                    throw new ErrorMessageException(MessageCode.ERR_DATABASE_CONNECT.value());
                } else {
                    throw new ErrorMessageException(MessageCode.ERR_UNSUPPORTDATATYPE.value());
                }
            } else if (e instanceof RuntimeException) {
                throw new ErrorMessageException(MessageCode.SQL_IS_NOT_CORRECT.value());
            } else if (e instanceof ErrorMessageException) {
                throw e;
            } else {
                // Other checked exceptions are classified by looking for an embedded error code in
                // their message text.
                String msg = e.getMessage();
                if (msg.contains("ErrorCode")) {
                    // The code is the text from index 15 up to the first comma of the message, so
                    // a message laid out differently yields a different slice and ends in the
                    // unsupported-data-type branch.
                    String errorCode = msg.substring(15, msg.indexOf(","));

                    // Only exact string matches are mapped: "1146" to TABLE_NOT_EXIST, "911" or
                    // "904" to SQL_IS_NOT_CORRECT, and anything else to ERR_UNSUPPORTDATATYPE.
                    if ("1146".equals(errorCode)) {
                        throw new ErrorMessageException(MessageCode.TABLE_NOT_EXIST.value());

                    } else if ("911".equals(errorCode) || "904".equals(errorCode)) {
                        throw new ErrorMessageException(MessageCode.SQL_IS_NOT_CORRECT.value());
                    } else {
                        throw new ErrorMessageException(MessageCode.ERR_UNSUPPORTDATATYPE.value());
                    }
                } else {
                    // Messages without "ErrorCode" are logged at error level and rethrown
                    // unchanged.
                    LOGGER.error("预览数据表信息异常", e);
                    throw e;
                }
            }
        } finally {
            if (adapter != null) {
                adapter.close();
            }
        }
        return tableNameList;
    }

    public Map<String, Object> createExtractSquidAndSquidLink(List<Integer> source_table_ids, Integer parent_id, Integer squid_flow_id, Integer x, Integer y) throws Exception {
        Map<String, Object> returnMap = new HashMap<String, Object>();
        return returnMap;
    }

    /**
     * Returns whatever count the DAO reports for the update.
     */
    public int updateSquid(TableExtractSquid squid) {
        return dBExtractSquidDao.updateSquid(squid);
    }
}
