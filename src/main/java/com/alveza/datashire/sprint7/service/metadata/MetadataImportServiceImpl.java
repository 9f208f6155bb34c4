/*
 * Turns a catalogue node's attribute map into the connection object each backend needs, then lists
 * or previews what the node points at. Database nodes become a DBSourceSquid through
 * MetadataTreeServiceImpl.toDBSourceSquid and are read through ConnectProcess and an
 * INewDBAdapter. Folder nodes become a FileFolderSquid for RemoteFileAdapter and
 * FileFolderAdapterImpl. FTP nodes open an FtpAdapterImpl connection, which each method closes in
 * finally. Failures reported in a ReturnValue become SystemErrorException through check, so
 * callers see only exceptions.
 */
package com.alveza.datashire.sprint7.service.metadata;

import cn.com.jsoft.jframe.utils.FileUtils;

import com.alveza.datashire.adapter.FtpAdapterImpl;
import com.alveza.datashire.adapter.IFtpAdapter;
import com.alveza.datashire.adapter.db.AdapterDataSourceManager;
import com.alveza.datashire.adapter.db.INewDBAdapter;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.entity.FileFolderSquid;
import com.alveza.datashire.entity.FileInfo;
import com.alveza.datashire.entity.MetadataNode;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.operation.SquidDataSet;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.server.utils.adapter.RemoteFileAdapter;
import com.alveza.datashire.server.utils.fileSource.FileFolderAdapterImpl;
import com.alveza.datashire.sprint7.service.squidflow.ConnectProcess;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.utility.objectsql.SelectSQL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * IMetadataImportService over the source a node's attributes describe (see the ATTR_ names of
 * MetadataTreeServiceImpl): source databases through the DB adapters, folders through
 * RemoteFileAdapter / FileFolderAdapterImpl, FTP through FtpAdapterImpl.
 */
@Service
public class MetadataImportServiceImpl implements IMetadataImportService {

    /** Rows of a table preview. */
    private static final int PREVIEW_ROWS = 100;
    /** Bytes of a file preview. */
    private static final int PREVIEW_LENGTH = 1024 * 1024;

    @Override
    public List<SourceTable> browseConnectionNode(MetadataNode node) throws Exception {
        // The node's connection settings are serialised to JSON and passed to
        // ConnectProcess.getConnect; a non-SUCCESS code in out becomes an exception before the
        // tables are returned.
        DBSourceSquid squid = MetadataTreeServiceImpl.toDBSourceSquid(node);
        ReturnValue out = new ReturnValue();
        List<SourceTable> tables = new ConnectProcess(TokenUtil.getToken()).getConnect(JsonUtil.object2Json(squid), 0, out);
        check(out);
        return tables;
    }

    /** Columns and the first PREVIEW_ROWS rows of the node's table. */
    @Override
    public SquidDataSet getConnectionNodeData(MetadataNode node) throws Exception {
        DBSourceSquid squid = MetadataTreeServiceImpl.toDBSourceSquid(node);
        String tableName = MetadataTreeServiceImpl.tableName(node);
        ReturnValue out = new ReturnValue();
        // Columns are read and checked first, so a failing table lookup ends the call before any
        // DB adapter is opened.
        List<SourceColumn> sourceColumns = ConnectProcess.readColumns(squid, tableName, out);
        check(out);
        INewDBAdapter dbAdapter = null;
        try {
            // A null adapter is reported with ERR_UNSUPPORTDATATYPE. The finally block closes the
            // adapter only when one was obtained, on success and failure alike.
            dbAdapter = AdapterDataSourceManager.getAdapter(ConnectProcess.getConnectionInfo(squid));
            if (dbAdapter == null) {
                throw new SystemErrorException(MessageCode.ERR_UNSUPPORTDATATYPE, "不支持的数据库类型");
            }
            String from = tableName;
            // Only MySQL gets the name wrapped in backticks, e.g. order becomes `order`; other
            // database types use the name as given.
            if (squid.getDb_type() == DataBaseType.MYSQL.value()) {
                from = "`" + tableName + "`";
            }
            SelectSQL sql = new SelectSQL(from);
            // The preview is capped at PREVIEW_ROWS (100), and the query is run with null
            // parameters.
            sql.setMaxCount(PREVIEW_ROWS);
            List<Map<String, Object>> rows = dbAdapter.queryForList(sql, null);

            List<Column> columns = new ArrayList<Column>();
            // Columns keep the order readColumns returned, and each cell row is built in that same
            // order, so cells line up with columns by index.
            for (SourceColumn sc : sourceColumns) {
                Column column = new Column();
                column.setName(sc.getName());
                column.setData_type(sc.getData_type());
                column.setLength(sc.getLength());
                column.setPrecision(sc.getPrecision());
                column.setScale(sc.getScale());
                column.setRelative_order(sc.getRelative_order());
                columns.add(column);
            }
            List<List<Object>> cells = new ArrayList<List<Object>>();
            // A null result leaves the cell list empty, so the data set still carries the columns,
            // with a row count of 0.
            if (rows != null) {
                for (Map<String, Object> row : rows) {
                    List<Object> cellRow = new ArrayList<Object>();
                    for (Column column : columns) {
                        cellRow.add(value(row, column.getName()));
                    }
                    cells.add(cellRow);
                }
            }
            SquidDataSet dataSet = new SquidDataSet();
            dataSet.setColumns(columns);
            dataSet.setColumnCount(columns.size());
            dataSet.setCells(cells);
            dataSet.setRowCount(cells.size());
            return dataSet;
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
            }
        }
    }

    /** A row's value by column name; the adapters give some names in upper case. */
    private static Object value(Map<String, Object> row, String name) {
        // An exact key is tried first; otherwise the first key that is equal ignoring case wins,
        // e.g. column name id matches the row key ID. No match gives null, the same as a null
        // cell.
        if (row.containsKey(name)) {
            return row.get(name);
        }
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    @Override
    public List<FileInfo> browseFileNode(MetadataNode node) throws Exception {
        // Only host, user name, password and file path are copied into the FileFolderSquid handed
        // to RemoteFileAdapter.
        return RemoteFileAdapter.getFileList(toFileFolderSquid(node));
    }

    /** Word, Excel and PDF files as their text, other files as text in their detected charset. */
    @Override
    public String getFileNodeData(MetadataNode node) throws Exception {
        FileFolderSquid squid = toFileFolderSquid(node);
        String fileName = fileName(node);
        FileFolderAdapterImpl adapter = new FileFolderAdapterImpl();
        // Office files go through getOfficeFileContent and all others through getTXTFileContent;
        // both are given PREVIEW_LENGTH (1 MiB).
        if (isOffice(fileName)) {
            return adapter.getOfficeFileContent(squid, fileName, PREVIEW_LENGTH);
        }
        return adapter.getTXTFileContent(squid, fileName, PREVIEW_LENGTH);
    }

    @Override
    public List<FileInfo> browseftpFileNode(MetadataNode node) throws Exception {
        IFtpAdapter ftp = connectFtp(node);
        try {
            // A missing folder is reported as ERR_FTPFILE rather than as an empty list; finally
            // closes the connection on both paths.
            if (!ftp.isDirExist()) {
                throw new SystemErrorException(MessageCode.ERR_FTPFILE, "FTP目录不存在");
            }
            return ftp.getFileList(null, 0);
        } finally {
            ftp.closeServer();
        }
    }

    @Override
    public String getFtpFileContent(MetadataNode node) throws Exception {
        IFtpAdapter ftp = connectFtp(node);
        try {
            String fileName = fileName(node);
            // Office files are downloaded to RemoteFileAdapter.ftpDownload_Path and read with the
            // PREVIEW_LENGTH limit. Other files are read by readFile, which is given no length.
            if (isOffice(fileName)) {
                return ftp.downloadFileAndRead(fileName, RemoteFileAdapter.ftpDownload_Path, PREVIEW_LENGTH);
            }
            return ftp.readFile(fileName);
        } finally {
            ftp.closeServer();
        }
    }

    private static IFtpAdapter connectFtp(MetadataNode node) throws Exception {
        IFtpAdapter ftp = new FtpAdapterImpl();
        // A blank Port means 21; otherwise the trimmed text is parsed, e.g. " 2121 " gives 2121,
        // and non-numeric text throws NumberFormatException before any connection is made.
        String port = MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_PORT);
        ftp.connectServer(MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_HOST),
                StringUtils.isBlank(port) ? 21 : Integer.parseInt(port.trim()),
                MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_USER_NAME),
                MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_PASSWORD),
                MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_FILE_PATH));
        // The connection is open on return, and each caller closes it with closeServer in finally.
        return ftp;
    }

    private static FileFolderSquid toFileFolderSquid(MetadataNode node) {
        FileFolderSquid squid = new FileFolderSquid();
        squid.setHost(MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_HOST));
        squid.setUser_name(MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_USER_NAME));
        squid.setPassword(MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_PASSWORD));
        squid.setFile_path(MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_FILE_PATH));
        return squid;
    }

    /** The node's FileName attribute, else its name. */
    private static String fileName(MetadataNode node) {
        String name = MetadataTreeServiceImpl.attr(node, MetadataTreeServiceImpl.ATTR_FILE_NAME);
        return StringUtils.isBlank(name) ? node.getName() : name;
    }

    private static boolean isOffice(String fileName) {
        String ex = FileUtils.getFileEx(fileName);
        // The lower-cased extension is searched for in the joined list with String.contains, so
        // case does not matter; a blank extension never counts as office.
        return StringUtils.isNotBlank(ex) && ".doc|.docx|.pdf|.xlsx|.xls".contains(ex.toLowerCase());
    }

    private static void check(ReturnValue out) {
        if (out.getMessageCode() != MessageCode.SUCCESS) {
            // Any code other than SUCCESS becomes a SystemErrorException whose message is the
            // code's own text.
            throw new SystemErrorException(out.getMessageCode(), out.getMessageCode().toString());
        }
    }
}
