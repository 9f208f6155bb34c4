/*
 * Serves requests for many squid kinds through a small set of shared helpers. bean, listOf, ids
 * and intOf pull typed values out of the JSON request by key. inSession runs database work in one
 * session, rolling back and setting a message code on any exception. createSquid, updateOne and
 * updateList cover the plain insert and update commands. connect with syncSourceTables turns a
 * listing from an external source (folder, FTP, HDFS, MongoDB, web URLs) into stored source
 * tables. Errors reach the caller only through the ReturnValue code; the returned map or list is
 * then empty or partial.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.db.AdapterDataSourceManager;
import com.alveza.datashire.adapter.db.INewDBAdapter;
import com.alveza.datashire.common.util.HbaseUtil;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IColumnDao;
import com.alveza.datashire.dao.IRepositoryDao;
import com.alveza.datashire.dao.ISourceTableDao;
import com.alveza.datashire.dao.ISquidDao;
import com.alveza.datashire.dao.impl.ColumnDaoImpl;
import com.alveza.datashire.dao.impl.RepositoryDaoImpl;
import com.alveza.datashire.dao.impl.SourceTableDaoImpl;
import com.alveza.datashire.dao.impl.SquidDaoImpl;
import com.alveza.datashire.entity.AnnotationSquid;
import com.alveza.datashire.entity.DBConnectionInfo;
import com.alveza.datashire.entity.DBDestinationSquid;
import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.entity.DBSourceTable;
import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.FileFolderSquid;
import com.alveza.datashire.entity.FtpSquid;
import com.alveza.datashire.entity.HdfsSquid;
import com.alveza.datashire.entity.HttpSquid;
import com.alveza.datashire.entity.NOSQLConnectionSquid;
import com.alveza.datashire.entity.Repository;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.entity.TableExtractSquid;
import com.alveza.datashire.entity.ThirdPartyParams;
import com.alveza.datashire.entity.Url;
import com.alveza.datashire.entity.WebSquid;
import com.alveza.datashire.entity.WebserviceSquid;
import com.alveza.datashire.entity.WeiboSquid;
import com.alveza.datashire.entity.dest.DestWSSquid;
import com.alveza.datashire.entity.operation.BeyondSquidException;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.DataBaseType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.utils.fileSource.FileFolderAdapterImpl;
import com.alveza.datashire.server.utils.fileSource.HDFSAdapterImp;
import com.alveza.datashire.server.utils.adapter.RemoteFileAdapter;
import com.alveza.datashire.adapter.FtpAdapterImpl;
import com.alveza.datashire.adapter.IFtpAdapter;
import com.alveza.datashire.entity.FileInfo;
import cn.com.jsoft.jframe.utils.FileUtils;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.sprint7.plug.ConnectPlug;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.NoSqlConnectionUtil;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.utility.SysConf;
import com.mongodb.DB;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.Logger;

/**
 * Squids of the sprint7 requests: connection squids of every kind (create, update, connect to list
 * their source tables, preview), destination, annotation and extract squids, persistence and
 * destination marks, and data-mining squid lists. Requests and results are JSON maps keyed by
 * the squid's class name (e.g. "FtpSquid" in, "FtpSquidId" out).
 */
public class SquidProcess {

	static Logger logger = Logger.getLogger(SquidProcess.class);

	/** Bytes or rows shown by a preview. */
	private static final int PREVIEW_SIZE = 100 * 1024;
	/**
	 * Line limit of doc-extract previews and row limit of MongoDB previews.
	 */
	private static final int PREVIEW_ROWS = 100;

	/**
	 * Used, together with key, only by createMongodbExtracts: for its pushes and for building
	 * extract columns. The no-argument constructor leaves both null.
	 */
	private String token;
	private String key;

	public SquidProcess() {
	}

	public SquidProcess(String token) {
		this.token = token;
	}

	public SquidProcess(String token, String key) {
		this.token = token;
		this.key = key;
	}

	// ---------------------------------------------------------------- shared helpers

	private interface Work<T> {
		/**
		 * One unit of database work, given the adapter whose session inSession has already opened.
		 */
		T run(IRelationalDataManager adapter) throws Exception;
	}

	/** Runs work in one session; on an error rolls back, sets code and returns null. */
	private <T> T inSession(ReturnValue out, MessageCode code, Work<T> work) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		try {
			// openSession is inside the try, so a failure to open is handled like any other error.
			adapter.openSession();
			return work.run(adapter);
		} catch (BeyondSquidException e) {
			logger.error("squid count reached", e);
			rollback(adapter);
			out.setMessageCode(MessageCode.ERR_SQUID_COUNT_MAX);
		} catch (Exception e) {
			logger.error(code + ": " + e.getMessage(), e);
			rollback(adapter);
			out.setMessageCode(code);
		} finally {
			adapter.closeSession();
		}
		// Null is returned both on error and when the work itself returns null, so callers that
		// need a value check out as well.
		return null;
	}

	private static void rollback(IRelationalDataManager adapter) {
		try {
			adapter.rollback();
		} catch (SQLException e) {
			// Only logged, so the code set by the catch in inSession stands.
			logger.fatal("rollback err!", e);
		}
	}

	/** The bean under the first present key of the request. */
	private static <T> T bean(Map<String, Object> data, Class<T> c, String... keys) {
		if (data == null) {
			return null;
		}
		// Keys are tried in order and the first non-null value wins; its text is parsed again into
		// the requested class.
		for (String k : keys) {
			if (data.get(k) != null) {
				return JsonUtil.toGsonBean(data.get(k).toString(), c);
			}
		}
		return null;
	}

	private static int intOf(Map<String, Object> data, String k) {
		Object v = data == null ? null : data.get(k);
		// A missing or blank value gives 0. The text is parsed as a double and truncated, so
		// "12.0" gives 12 and "3.9" gives 3; non-numeric text throws NumberFormatException.
		return v == null || v.toString().trim().isEmpty() ? 0 : (int) Double.parseDouble(v.toString());
	}

	/** Inserts the squid of key (within the squid count); result: key+"Id". */
	private <T extends Squid> Map<String, Object> createSquid(String info, ReturnValue out, final String k, Class<T> c,
			final SquidTypeEnum type) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final T squid = bean(JsonUtil.toHashMap(info), c, k);
		// A request without the key gets DESERIALIZATION_FAILED and an empty map; a database error
		// leaves the map without the Id entry.
		if (squid == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.INSERT_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				map.put(k + "Id", insertSquid(adapter, squid, type));
				return null;
			}
		});
		return map;
	}

	private static int insertSquid(IRelationalDataManager adapter, Squid squid, SquidTypeEnum type) throws SQLException, BeyondSquidException {
		// The enum type is filled in only when the request left squid_type at 0 or below.
		if (type != null && squid.getSquid_type() <= 0) {
			squid.setSquid_type(type.value());
		}
		if (StringUtils.isBlank(squid.getKey())) {
			squid.setKey(StringUtils.generateGUID());
		}
		if (StringUtils.isBlank(squid.getName())) {
			// A missing name comes from getSquidName with the lowercased enum name, for example
			// "ftp" for FTP, and the squid's flow id.
			squid.setName(StringUtils.getSquidName(adapter, type == null ? "squid" : type.name().toLowerCase(), squid.getSquidflow_id()));
		}
		// The new id is written back onto the object, which createDestinationSquids and
		// createMongodbExtracts read afterwards.
		squid.setId(new SquidDaoImpl(adapter).insert2(squid));
		return squid.getId();
	}

	/** Updates the squid of key; result: key+"Id". */
	private <T> Map<String, Object> updateOne(String info, ReturnValue out, final String k, Class<T> c) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final T obj = bean(JsonUtil.toHashMap(info), c, k);
		if (obj == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.UPDATE_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				adapter.update2(obj);
				// Only Squid objects add an Id entry; every caller passes a squid class.
				if (obj instanceof Squid) {
					map.put(k + "Id", ((Squid) obj).getId());
				}
				return null;
			}
		});
		return map;
	}

	/** Updates each object of a JSON list (or of the list under one of keys); packets (id, key). */
	private <T extends Squid> List<InfoPacket> updateList(String info, ReturnValue out, Class<T> c, String... keys) {
		final List<T> list = listOf(info, c, keys);
		final List<InfoPacket> packets = new ArrayList<InfoPacket>();
		if (list == null || list.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return packets;
		}
		inSession(out, MessageCode.UPDATE_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				// Packets follow the request order. Packets added before an error stay in the
				// returned list even though inSession rolled the session back.
				for (T s : list) {
					adapter.update2(s);
					InfoPacket p = new InfoPacket();
					p.setId(s.getId());
					p.setKey(s.getKey());
					packets.add(p);
				}
				return null;
			}
		});
		return packets;
	}

	private static <T> List<T> listOf(String info, Class<T> c, String... keys) {
		// Null info is treated as empty text, which matches no key and yields null.
		String text = info == null ? "" : info.trim();
		if (text.startsWith("[")) {
			return JsonUtil.toGsonList(text, c);
		}
		Map<String, Object> data = JsonUtil.toHashMap(text);
		for (String k : keys) {
			if (data != null && data.get(k) != null) {
				String v = data.get(k).toString().trim();
				// A key holding an array gives a list; a key holding one object gives a
				// one-element list, so {"Urls":{...}} yields a single Url.
				if (v.startsWith("[")) {
					return JsonUtil.toGsonList(v, c);
				}
				List<T> one = new ArrayList<T>();
				one.add(JsonUtil.toGsonBean(v, c));
				return one;
			}
		}
		// Null when no key is present; callers report this as DESERIALIZATION_FAILED.
		return null;
	}

	/**
	 * Stores listed names as the squid's source tables (adding new names, removing vanished ones
	 * never extracted) and returns them.
	 */
	private static List<SourceTable> syncSourceTables(IRelationalDataManager adapter, int squidId, List<String> names) throws SQLException {
		ConnectPlug plug = new ConnectPlug(adapter);
		Map<String, DBSourceTable> stored = new HashMap<String, DBSourceTable>();
		// Stored tables are indexed by name; if two stored rows share a name, the later one in the
		// list is used.
		for (DBSourceTable t : plug.getSourceTables(squidId)) {
			stored.put(t.getTable_name(), t);
		}
		Set<String> seen = new HashSet<String>();
		List<SourceTable> result = new ArrayList<SourceTable>();
		ConnectProcess cp = new ConnectProcess(null);
		for (String name : names) {
			// A name repeated in the listing is handled once.
			if (!seen.add(name)) {
				continue;
			}
			DBSourceTable t = stored.get(name);
			if (t == null) {
				t = new DBSourceTable();
				t.setTable_name(name);
				t.setSource_squid_id(squidId);
				plug.insertSourceTable(t);
			}
			// Each table, stored or newly inserted, is handed to ConnectProcess.setSourceTable
			// with the result list to fill.
			cp.setSourceTable(t, null, result);
		}
		for (Map.Entry<String, DBSourceTable> e : stored.entrySet()) {
			// Stored names missing from the listing are deleted only when never extracted. For
			// example, stored a, b (extracted) and c with listing a, d: d is inserted, c is
			// deleted, b stays, and the result holds a and d.
			if (!seen.contains(e.getKey()) && !e.getValue().isIs_extracted()) {
				plug.deleteSourceTable(e.getValue().getId());
			}
		}
		return result;
	}

	private interface Lister<S> {
		List<String> list(S squid) throws Exception;
	}

	/** Connect: read the squid of key, list its source names, store them; result "SourceTables". */
	private <S extends Squid> Map<String, Object> connect(String info, ReturnValue out, String k, Class<S> c, MessageCode err,
			final Lister<S> lister) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final S squid = bean(JsonUtil.toHashMap(info), c, k);
		if (squid == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		final List<String> names;
		try {
			// The external listing runs before any session is opened; a failure reports the
			// source-specific code passed in as err.
			names = lister.list(squid);
		} catch (Exception e) {
			logger.error("connect " + k + " error", e);
			out.setMessageCode(err);
			return map;
		}
		// A squid not yet saved (id 0 or below) gets the bare names back with nothing stored and
		// no table ids.
		if (squid.getId() <= 0) {
			List<SourceTable> list = new ArrayList<SourceTable>();
			for (String n : names) {
				SourceTable t = new SourceTable();
				t.setTable_name(n);
				list.add(t);
			}
			map.put("SourceTables", list);
			return map;
		}
		inSession(out, MessageCode.SQL_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				map.put("SourceTables", syncSourceTables(adapter, squid.getId(), names));
				return null;
			}
		});
		return map;
	}

	/** Stored source tables of a squid (for sources whose tables are entered by hand). */
	private Map<String, Object> storedTables(String info, ReturnValue out, String k, Class<? extends Squid> c) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final Squid squid = bean(JsonUtil.toHashMap(info), c, k);
		if (squid == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.SQL_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				ISourceTableDao dao = new SourceTableDaoImpl(adapter);
				// Nothing external is contacted; the source tables are read by the request squid's
				// id.
				map.put("SourceTables", dao.getSourceTableBySquidId(squid.getId()));
				return null;
			}
		});
		return map;
	}

	private static String[] hostPort(String host, int defaultPort) {
		String h = host == null ? "" : host.trim();
		String p = String.valueOf(defaultPort);
		// The last colon splits host from port, so "srv:2121" gives ["srv", "2121"]. A colon at
		// index 0 or no colon keeps the default port. The port is returned as text and parsed by
		// the caller.
		int i = h.lastIndexOf(':');
		if (i > 0) {
			p = h.substring(i + 1);
			h = h.substring(0, i);
		}
		return new String[] { h, p };
	}

	// ---------------------------------------------------------------- local folder / SMB

	public Map<String, Object> createFileFloderSquid(String info, ReturnValue out) {
		return createSquid(info, out, "FileFolderSquid", FileFolderSquid.class, SquidTypeEnum.FILEFOLDER);
	}

	public Map<String, Object> updateFileSquid(String info, ReturnValue out) {
		return updateOne(info, out, "FileFolderSquid", FileFolderSquid.class);
	}

	/** Lists the files of the folder (local, or an SMB share when the host is another machine). */
	public Map<String, Object> connectFileFloderSquid(String info, ReturnValue out) {
		return connect(info, out, "FileFolderSquid", FileFolderSquid.class, MessageCode.ERR_FILEPATH, new Lister<FileFolderSquid>() {
			public List<String> list(FileFolderSquid s) throws Exception {
				// the same local-or-SMB rule as the preview (FileFolderAdapterImpl)
				List<String> names = new ArrayList<String>();
				for (FileInfo f : RemoteFileAdapter.getFileList(s)) {
					names.add(f.getName());
				}
				return names;
			}
		});
	}

	/** Request: "FileFolderSquid", "FileName". Result "FileContent": the file's first characters. */
	public Map<String, Object> viewFileData(String info, ReturnValue out) {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> data = JsonUtil.toHashMap(info);
		FileFolderSquid squid = bean(data, FileFolderSquid.class, "FileFolderSquid");
		Object fileName = data == null ? null : data.get("FileName");
		if (squid == null || fileName == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		try {
			FileFolderAdapterImpl fileAdapter = new FileFolderAdapterImpl();
			// Office files go through the office reader and all others through the text reader,
			// both limited to PREVIEW_SIZE.
			map.put("FileContent", isOffice(fileName.toString()) ? fileAdapter.getOfficeFileContent(squid, fileName.toString(), PREVIEW_SIZE)
					: fileAdapter.getTXTFileContent(squid, fileName.toString(), PREVIEW_SIZE));
		} catch (Exception e) {
			logger.error("viewFileData error", e);
			out.setMessageCode(MessageCode.ERR_FILECONTENT);
		}
		return map;
	}

	// ---------------------------------------------------------------- FTP

	public Map<String, Object> createFtpSquid(String info, ReturnValue out) {
		return createSquid(info, out, "FtpSquid", FtpSquid.class, SquidTypeEnum.FTP);
	}

	public Map<String, Object> updateFtpSquid(String info, ReturnValue out) {
		return updateOne(info, out, "FtpSquid", FtpSquid.class);
	}

	/** Connects an IFtpAdapter to the squid's server, in its folder. */
	private static IFtpAdapter ftpConnect(FtpSquid s) throws Exception {
		// A port inside the host text wins over the squid's port, which wins over 21. For example,
		// host "srv:2121" with port 21 connects on 2121.
		String[] hp = hostPort(s.getHost(), s.getPort() > 0 ? s.getPort() : 21);
		IFtpAdapter ftp = new FtpAdapterImpl();
		// A blank user name logs in as "anonymous", and a null password is sent as an empty
		// string.
		ftp.connectServer(hp[0], Integer.parseInt(hp[1]), StringUtils.isBlank(s.getUser_name()) ? "anonymous" : s.getUser_name(),
				s.getPassword() == null ? "" : s.getPassword(), s.getFile_path());
		return ftp;
	}

	/** Word, Excel and PDF files, read through the office readers. */
	private static boolean isOffice(String fileName) {
		String ex = FileUtils.getFileEx(fileName);
		// The extension is lowercased and tested as a substring of the pipe-separated list, so
		// ".DOCX" counts as an office file.
		return StringUtils.isNotBlank(ex) && ".doc|.docx|.pdf|.xlsx|.xls".contains(ex.toLowerCase());
	}

	/** Lists the files of the FTP folder. */
	public Map<String, Object> connectFtpSquid(String info, ReturnValue out) {
		return connect(info, out, "FtpSquid", FtpSquid.class, MessageCode.ERR_FTPFILE, new Lister<FtpSquid>() {
			public List<String> list(FtpSquid s) throws Exception {
				IFtpAdapter ftp = ftpConnect(s);
				try {
					// A missing folder becomes an IOException, which connect reports as
					// ERR_FTPFILE.
					if (!ftp.isDirExist()) {
						throw new IOException("no such FTP folder: " + s.getFile_path());
					}
					List<String> names = new ArrayList<String>();
					for (FileInfo f : ftp.getFileList(null, 0)) {
						names.add(f.getName());
					}
					return names;
				} finally {
					// The FTP connection is closed whether the listing succeeded or failed.
					ftp.closeServer();
				}
			}
		});
	}

	/** Request: "FtpSquid", "FileName". Result "FileContent". */
	public Map<String, Object> viewFtpData(String info, ReturnValue out) {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> data = JsonUtil.toHashMap(info);
		FtpSquid squid = bean(data, FtpSquid.class, "FtpSquid");
		Object fileName = data == null ? null : data.get("FileName");
		if (squid == null || fileName == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		IFtpAdapter ftp = null;
		try {
			ftp = ftpConnect(squid);
			String name = fileName.toString();
			// Office files are downloaded to RemoteFileAdapter.ftpDownload_Path and read there up
			// to PREVIEW_SIZE; text files are read with readFile, which takes no size.
			map.put("FileContent", isOffice(name) ? ftp.downloadFileAndRead(name, RemoteFileAdapter.ftpDownload_Path, PREVIEW_SIZE)
					: ftp.readFile(name));
		} catch (Exception e) {
			logger.error("viewFtpData error", e);
			out.setMessageCode(MessageCode.ERR_FTPCONTENT);
		} finally {
			if (ftp != null) {
				// A close failure is only logged, so content already in the map is still returned.
				try {
					ftp.closeServer();
				} catch (Exception e) {
					logger.warn("ftp close", e);
				}
			}
		}
		return map;
	}

	private static String readHead(InputStream in) throws IOException {
		byte[] buf = new byte[PREVIEW_SIZE];
		int n = 0;
		int r;
		// read may return fewer bytes than asked, so the loop continues until the buffer is full
		// or the stream ends. A 300-byte file gives 300 bytes; a larger file gives its first
		// 102400 bytes.
		while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) {
			n += r;
		}
		// Decoded as UTF-8; a multi-byte character cut at the limit decodes to a replacement
		// character.
		return new String(buf, 0, n, "UTF-8");
	}

	// ---------------------------------------------------------------- HDFS

	public Map<String, Object> createHdfsSquid(String info, ReturnValue out) {
		return createSquid(info, out, "HdfsSquid", HdfsSquid.class, SquidTypeEnum.HDFS);
	}

	public Map<String, Object> updateHdfsSquid(String info, ReturnValue out) {
		return updateOne(info, out, "HdfsSquid", HdfsSquid.class);
	}

	/** The file system of the squid's host: "hdfs://host:port", or a URI given whole. */
	private static FileSystem hdfs(HdfsSquid s) throws IOException {
		try {
			return HDFSAdapterImp.getFileSystem(s);
		} catch (IOException e) {
			// IOException passes through unchanged and anything else is wrapped, so callers deal
			// with IOException only.
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Lists the files of the HDFS folder. */
	public Map<String, Object> connectHdfsSquid(String info, ReturnValue out) {
		return connect(info, out, "HdfsSquid", HdfsSquid.class, MessageCode.ERR_HDFS, new Lister<HdfsSquid>() {
			public List<String> list(HdfsSquid s) throws Exception {
				List<String> names = new ArrayList<String>();
				for (FileInfo f : new HDFSAdapterImp().getFileList(s)) {
					names.add(f.getName());
				}
				return names;
			}
		});
	}

	/** Request: "HdfsSquid", "FileName". Result "FileContent". */
	public Map<String, Object> viewHdfsData(String info, ReturnValue out) {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> data = JsonUtil.toHashMap(info);
		HdfsSquid squid = bean(data, HdfsSquid.class, "HdfsSquid");
		Object fileName = data == null ? null : data.get("FileName");
		if (squid == null || fileName == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		try {
			HDFSAdapterImp hdfsAdapter = new HDFSAdapterImp();
			String name = fileName.toString();
			map.put("FileContent", isOffice(name) ? hdfsAdapter.getOfficeFileContent(squid, name, PREVIEW_SIZE)
					: hdfsAdapter.getTXTFileContent(squid, name, PREVIEW_SIZE));
		} catch (Exception e) {
			logger.error("viewHdfsData error", e);
			out.setMessageCode(MessageCode.ERR_HDFS);
		}
		return map;
	}

	/**
	 * Lines of the file behind a doc extract's source table (sourceId), read from its connection
	 * squid (folder, FTP or HDFS); at most PREVIEW_ROWS lines.
	 */
	public List<String> getDocExtractSourceList(IRelationalDataManager adapter, int sourceId, int docExtractSquidID, ReturnValue out) throws Exception {
		ISquidDao squidDao = new SquidDaoImpl(adapter);
		// sourceId names a DBSourceTable: its source_squid_id is the connection squid, and its
		// table_name is the file name.
		DBSourceTable table = squidDao.getObjectById(sourceId, DBSourceTable.class);
		if (table == null) {
			out.setMessageCode(MessageCode.ERR_EXTRACT_SQUID_NO_DATA);
			return new ArrayList<String>();
		}
		String content = readSourceFile(adapter, table.getSource_squid_id(), table.getTable_name());
		List<String> rows = new ArrayList<String>();
		// CRLF is matched before lone LF or CR, so Windows line ends count once. The content is
		// already capped at PREVIEW_SIZE bytes, so the last row may be cut short.
		for (String line : content.split("\r\n|\n|\r")) {
			if (rows.size() >= PREVIEW_ROWS) {
				break;
			}
			rows.add(line);
		}
		return rows;
	}

	private String readSourceFile(IRelationalDataManager adapter, int connectionSquidId, String fileName) throws Exception {
		ISquidDao squidDao = new SquidDaoImpl(adapter);
		// The connection squid's type picks the reader; any type not matched here is read as a
		// folder squid.
		int type = squidDao.getSquidTypeById(connectionSquidId);
		if (type == SquidTypeEnum.FTP.value()) {
			ReturnValue rv = new ReturnValue();
			Map<String, Object> req = new HashMap<String, Object>();
			// FTP goes through viewFtpData with a request built from the stored squid. Its errors
			// land in the local rv and give empty content instead of an exception.
			req.put("FtpSquid", JsonUtil.toJSONString(squidDao.getSquidForCond(connectionSquidId, FtpSquid.class)));
			req.put("FileName", fileName);
			Object c = viewFtpData(JsonUtil.toJSONString(req), rv).get("FileContent");
			return c == null ? "" : c.toString();
		} else if (type == SquidTypeEnum.HDFS.value() || type == SquidTypeEnum.SOURCECLOUDFILE.value()
				|| type == SquidTypeEnum.TRAINNINGFILESQUID.value()) {
			HdfsSquid s = squidDao.getSquidForCond(connectionSquidId, HdfsSquid.class);
			// HDFS, cloud-file and training-file squids are all read as HdfsSquid from file_path
			// joined with the file name; both file system and stream are closed by
			// try-with-resources.
			try (FileSystem fs = hdfs(s); InputStream in = fs.open(new Path(s.getFile_path(), fileName))) {
				return readHead(in);
			}
		}
		FileFolderSquid s = squidDao.getSquidForCond(connectionSquidId, FileFolderSquid.class);
		String c = new FileFolderAdapterImpl().getTXTFileContent(s, fileName, PREVIEW_SIZE);
		return c == null ? "" : c;
	}

	/** The connection squid and full path of the file behind an XML extract. */
	public Map<String, Object> getXmlExtractSourcePath(IRelationalDataManager adapter, int squidLinkFromId, String tableName, ReturnValue out) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			ISquidDao squidDao = new SquidDaoImpl(adapter);
			int type = squidDao.getSquidTypeById(squidLinkFromId);
			String dir;
			if (type == SquidTypeEnum.FTP.value()) {
				FtpSquid s = squidDao.getSquidForCond(squidLinkFromId, FtpSquid.class);
				dir = s.getFile_path();
				map.put("Squid", s);
			} else if (type == SquidTypeEnum.HDFS.value() || type == SquidTypeEnum.SOURCECLOUDFILE.value()) {
				HdfsSquid s = squidDao.getSquidForCond(squidLinkFromId, HdfsSquid.class);
				dir = s.getFile_path();
				map.put("Squid", s);
			} else {
				FileFolderSquid s = squidDao.getSquidForCond(squidLinkFromId, FileFolderSquid.class);
				dir = s.getFile_path();
				map.put("Squid", s);
			}
			// Backslashes become slashes, and a slash is added unless the folder is empty or
			// already ends in one: "C:\in" with "a.xml" gives "C:/in/a.xml", and an empty folder
			// gives "a.xml".
			dir = dir == null ? "" : dir.replace('\\', '/');
			map.put("SquidType", type);
			map.put("FilePath", (dir.endsWith("/") || dir.isEmpty() ? dir : dir + "/") + tableName);
		} catch (Exception e) {
			// Any exception reports ERR_XMLEXTRACT_FILEPATH_ISNULL; entries already put stay in
			// the map.
			logger.error("getXmlExtractSourcePath error", e);
			out.setMessageCode(MessageCode.ERR_XMLEXTRACT_FILEPATH_ISNULL);
		}
		return map;
	}

	// ---------------------------------------------------------------- Weibo and web

	public Map<String, Object> createWeiboSquid(String info, ReturnValue out) {
		return createSquid(info, out, "WeiboSquid", WeiboSquid.class, SquidTypeEnum.WEIBO);
	}

	public Map<String, Object> updateWeiboSquid(String info, ReturnValue out) {
		return updateOne(info, out, "WeiboSquid", WeiboSquid.class);
	}

	public Map<String, Object> connectWeiboSquid(String info, ReturnValue out) {
		// Weibo sources contact nothing; the stored source tables are returned as they are.
		return storedTables(info, out, "WeiboSquid", WeiboSquid.class);
	}

	public Map<String, Object> createWebSquid(String info, ReturnValue out) {
		return createSquid(info, out, "WebSquid", WebSquid.class, SquidTypeEnum.WEB);
	}

	public Map<String, Object> updateWebSquid(String info, ReturnValue out) {
		return updateOne(info, out, "WebSquid", WebSquid.class);
	}

	/** The web squid's URLs become its source tables. */
	public Map<String, Object> connectWebSquid(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final WebSquid squid = bean(JsonUtil.toHashMap(info), WebSquid.class, "WebSquid");
		if (squid == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.SQL_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				Map<String, Object> where = new HashMap<String, Object>();
				where.put("squid_id", squid.getId());
				List<String> names = new ArrayList<String>();
				for (Url url : adapter.query2List(true, where, Url.class)) {
					names.add(url.getUrl());
				}
				// A URL removed from the squid therefore loses its source table, unless that table
				// was already extracted.
				map.put("SourceTables", syncSourceTables(adapter, squid.getId(), names));
				return null;
			}
		});
		return map;
	}

	/** Request: a list of Url (or "Urls"). Result "UrlIds". */
	public Map<String, Object> createWebUrls(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final List<Url> urls = listOf(info, Url.class, "Urls", "UrlList");
		// Only null is rejected; an empty list succeeds with empty "UrlIds".
		if (urls == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.INSERT_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				List<Integer> ids = new ArrayList<Integer>();
				for (Url url : urls) {
					url.setId(adapter.insert2(url));
					ids.add(url.getId());
				}
				map.put("UrlIds", ids);
				return null;
			}
		});
		return map;
	}

	public void updateWebUrls(String info, ReturnValue out) {
		final List<Url> urls = listOf(info, Url.class, "Urls", "UrlList");
		if (urls == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return;
		}
		inSession(out, MessageCode.UPDATE_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				for (Url url : urls) {
					// An id above 0 updates the row and any other id inserts it; the new ids are
					// set only on the objects and not returned.
					if (url.getId() > 0) {
						adapter.update2(url);
					} else {
						url.setId(adapter.insert2(url));
					}
				}
				return null;
			}
		});
	}

	// ---------------------------------------------------------------- HTTP and web service

	public Map<String, Object> createHttpSquid(String info, ReturnValue out) {
		return createSquid(info, out, "HttpSquid", HttpSquid.class, SquidTypeEnum.HTTP);
	}

	public Map<String, Object> updateHttpSquid(String info, ReturnValue out) {
		return updateOne(info, out, "HttpSquid", HttpSquid.class);
	}

	public Map<String, Object> createWebserviceSquid(String info, ReturnValue out) {
		return createSquid(info, out, "WebserviceSquid", WebserviceSquid.class, SquidTypeEnum.WEBSERVICE);
	}

	public Map<String, Object> updateWebserviceSquid(String info, ReturnValue out) {
		return updateOne(info, out, "WebserviceSquid", WebserviceSquid.class);
	}

	/**
	 * Calls the service's address once (the stored one when the request has none): GET when RESTful,
	 * else POST; ERR_WEBSERVICE_CONNECTION when it does not answer. Result: its stored source tables.
	 */
	public Map<String, Object> connectWebserviceSquid(String info, ReturnValue out) {
		final WebserviceSquid req = bean(JsonUtil.toHashMap(info), WebserviceSquid.class, "WebserviceSquid");
		if (req != null) {
			WebserviceSquid ws = req;
			// The stored address is used only when the request has none and names a saved squid
			// (id above 0).
			if (StringUtils.isBlank(req.getAddress()) && req.getId() > 0) {
				// If that lookup fails, inSession sets SQL_ERROR, ws becomes null, and a null
				// address is sent.
				ws = inSession(out, MessageCode.SQL_ERROR, new Work<WebserviceSquid>() {
					public WebserviceSquid run(IRelationalDataManager adapter) throws Exception {
						return new SquidDaoImpl(adapter).getSquidForCond(req.getId(), WebserviceSquid.class);
					}
				});
			}
			try {
				// The response is not read; only a thrown exception counts as no answer.
				com.alveza.datashire.utility.HttpUtil.send(ws == null ? null : ws.getAddress(), "",
						ws != null && ws.isIs_restful() ? 0 : 1, "text/xml", out);
			} catch (Exception e) {
				logger.error("connect WebserviceSquid error", e);
				out.setMessageCode(MessageCode.ERR_WEBSERVICE_CONNECTION);
				return new HashMap<String, Object>();
			}
		}
		// When the request has no "WebserviceSquid" no call is made, and storedTables then sets
		// DESERIALIZATION_FAILED itself.
		return storedTables(info, out, "WebserviceSquid", WebserviceSquid.class);
	}

	/** Request: a list of ThirdPartyParams (or "ThirdPartyParams"); updated or inserted. */
	public Map<String, Object> updateThirdPartyParams(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final List<ThirdPartyParams> list = listOf(info, ThirdPartyParams.class, "ThirdPartyParams", "Params");
		if (list == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.UPDATE_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				List<Integer> ids = new ArrayList<Integer>();
				for (ThirdPartyParams p : list) {
					// Update when the id is above 0, otherwise insert; "ThirdPartyParamsIds"
					// follows the request order.
					if (p.getId() > 0) {
						adapter.update2(p);
					} else {
						p.setId(adapter.insert2(p));
					}
					ids.add(p.getId());
				}
				map.put("ThirdPartyParamsIds", ids);
				return null;
			}
		});
		return map;
	}

	/** Request: "SourceTable" (of an HTTP or web-service squid). Result "SourceTableId". */
	public Map<String, Object> createSourceTable(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final DBSourceTable table = bean(JsonUtil.toHashMap(info), DBSourceTable.class, "SourceTable", "DBSourceTable");
		if (table == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.INSERT_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				// "SourceTableId" holds whatever insertSourceTable returns.
				map.put("SourceTableId", new ConnectPlug(adapter).insertSourceTable(table));
				return null;
			}
		});
		return map;
	}

	public Map<String, Object> updateSourceTable(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final DBSourceTable table = bean(JsonUtil.toHashMap(info), DBSourceTable.class, "SourceTable", "DBSourceTable");
		if (table == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.UPDATE_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				new ConnectPlug(adapter).updateSourceTable(table);
				// The id reported is the one sent in the request.
				map.put("SourceTableId", table.getId());
				return null;
			}
		});
		return map;
	}

	// ---------------------------------------------------------------- destinations, annotations

	public Map<String, Object> createDestWsSquid(String info, ReturnValue out) {
		return createSquid(info, out, "DestWSSquid", DestWSSquid.class, SquidTypeEnum.DESTWS);
	}

	public Map<String, Object> updateDestWsSquid(String info, ReturnValue out) {
		return updateOne(info, out, "DestWSSquid", DestWSSquid.class);
	}

	public Map<String, Object> createAnnotationSquid(String info, ReturnValue out) {
		return createSquid(info, out, "AnnotationSquid", AnnotationSquid.class, SquidTypeEnum.ANNOTATION);
	}

	public Map<String, Object> updateAnnotationSquid(String info, ReturnValue out) {
		return updateOne(info, out, "AnnotationSquid", AnnotationSquid.class);
	}

	/** Request: a list of DBDestinationSquid (or "DBDestinationSquids"); one packet each. */
	public List<InfoPacket> createDestinationSquids(String info, ReturnValue out) {
		final List<DBDestinationSquid> list = listOf(info, DBDestinationSquid.class, "DBDestinationSquids", "DBDestinationSquid");
		final List<InfoPacket> packets = new ArrayList<InfoPacket>();
		if (list == null || list.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return packets;
		}
		inSession(out, MessageCode.INSERT_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				for (DBDestinationSquid s : list) {
					// Each squid gets its type, key and name filled and counts toward the squid
					// limit. A failure rolls back the whole list, but the packets added for
					// earlier squids remain in the returned list.
					insertSquid(adapter, s, SquidTypeEnum.DBDESTINATION);
					InfoPacket p = new InfoPacket();
					p.setId(s.getId());
					p.setKey(s.getKey());
					packets.add(p);
				}
				return null;
			}
		});
		return packets;
	}

	public List<InfoPacket> updateDestinationSquids(String info, ReturnValue out) {
		return updateList(info, out, DBDestinationSquid.class, "DBDestinationSquids", "DBDestinationSquid");
	}

	// ---------------------------------------------------------------- generic squid updates

	/** Request: a list of squids (or "Squids"): each squid's row is updated. */
	public void updateSquid(String info, ReturnValue out) {
		// Parsed as the base Squid, so subclass fields in the JSON are not read.
		updateList(info, out, Squid.class, "Squids", "Squid");
	}

	public void updateDbSourceSquid(String info, ReturnValue out) {
		updateList(info, out, DBSourceSquid.class, "DbSourceSquid", "DBSourceSquid", "DbSourceSquids");
	}

	public void updateExtractSquids(String info, ReturnValue out) {
		updateList(info, out, TableExtractSquid.class, "ExtractSquids", "ExtractSquid");
	}

	public void updateStageSquids(String info, ReturnValue out) {
		updateList(info, out, StageSquid.class, "StageSquids", "StageSquid");
	}

	private static List<Integer> ids(Map<String, Object> data, String... keys) {
		for (String k : keys) {
			if (data != null && data.get(k) != null) {
				// The first present key's value is parsed as a list of integers, so
				// {"SquidIds":[3,5]} gives [3, 5].
				return JsonUtil.toGsonList(data.get(k).toString(), Integer.class);
			}
		}
		return null;
	}

	/** Request "SquidIds": marks the squids persisted (and lists them in DS_PERSISTED_SQUID). */
	public Map<String, Object> setSquidsPersistence(String info, ReturnValue out) {
		return persist(info, out, true);
	}

	public Map<String, Object> cancelSquidsPersistence(String info, ReturnValue out) {
		return persist(info, out, false);
	}

	private Map<String, Object> persist(String info, ReturnValue out, final boolean on) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final List<Integer> squidIds = ids(JsonUtil.toHashMap(info), "SquidIds", "ListSquidId");
		if (squidIds == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.UPDATE_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				for (Integer id : squidIds) {
					List<Object> p = new ArrayList<Object>();
					// One parameter list serves all three statements. After remove(0) only the id
					// is left, for the delete and the insert.
					p.add(on);
					p.add(id);
					adapter.execute("update ds_squid set is_persisted=? where id=?", p);
					p.remove(0);
					// Deleting before inserting keeps at most one ds_persisted_squid row per
					// squid, and a cancel leaves none. For example, on=true for squid 7 sets
					// is_persisted, removes 7's rows and inserts one.
					adapter.execute("delete from ds_persisted_squid where squid_id=?", p);
					if (on) {
						adapter.execute("insert into ds_persisted_squid (squid_id) values (?)", p);
					}
				}
				map.put("SquidIds", squidIds);
				return null;
			}
		});
		return map;
	}

	/** Request "SquidIds", "DestinationSquidId": sets the destination of the squids. */
	public Map<String, Object> setSquidsDest(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, Object> data = JsonUtil.toHashMap(info);
		final List<Integer> squidIds = ids(data, "SquidIds", "ListSquidId");
		if (squidIds == null) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		// A missing "DestinationSquidId" gives 0, and 0 is written to every listed squid.
		final int destId = intOf(data, "DestinationSquidId");
		inSession(out, MessageCode.UPDATE_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				for (Integer id : squidIds) {
					List<Object> p = new ArrayList<Object>();
					p.add(destId);
					p.add(id);
					adapter.execute("update ds_squid set destination_squid_id=? where id=?", p);
				}
				map.put("SquidIds", squidIds);
				map.put("DestinationSquidId", destId);
				return null;
			}
		});
		return map;
	}

	/**
	 * Request "SquidId", "CDC" (0 off): sets the squid's CDC flag; with CDC off the columns' CDC
	 * marks are cleared. Result "Columns".
	 */
	public Map<String, Object> manageDataSquidByCDC(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, Object> data = JsonUtil.toHashMap(info);
		final int squidId = intOf(data, "SquidId");
		// A missing "CDC" gives 0, which turns CDC off and clears the marks on the squid's
		// columns.
		final int cdc = intOf(data, "CDC");
		if (squidId <= 0) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			return map;
		}
		inSession(out, MessageCode.UPDATE_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				List<Object> p = new ArrayList<Object>();
				p.add(cdc);
				p.add(squidId);
				adapter.execute("update ds_squid set cdc=? where id=?", p);
				if (cdc == 0) {
					// Dropping the flag leaves only the squid id for the column update.
					p.remove(0);
					adapter.execute("update ds_column set cdc=0 where squid_id=?", p);
				}
				IColumnDao columnDao = new ColumnDaoImpl(adapter);
				// Columns are read back after the updates in the same session, so they show the
				// cleared marks.
				map.put("Columns", columnDao.getColumnListBySquidId(squidId));
				map.put("SquidId", squidId);
				return null;
			}
		});
		return map;
	}

	// ---------------------------------------------------------------- data-mining squids

	/** Repository of the request: "RepositoryId", else the repository of "SquidId". */
	private static int repositoryId(IRepositoryDao dao, Map<String, Object> data) throws SQLException {
		int repositoryId = intOf(data, "RepositoryId");
		// "RepositoryId" wins; "SquidId" is consulted only when it is missing or 0 or below, and
		// the result is 0 when neither is given.
		if (repositoryId <= 0 && intOf(data, "SquidId") > 0) {
			repositoryId = dao.getRepositoryIdBySquid(intOf(data, "SquidId"));
		}
		return repositoryId;
	}

	private static boolean flag(Map<String, Object> data, String k) {
		// True only when the value's text is "true", in any letter case, as Boolean.parseBoolean
		// reads it.
		return data != null && data.get(k) != null && Boolean.parseBoolean(data.get(k).toString());
	}

	private static String text(Map<String, Object> data, String k) {
		return data == null || data.get(k) == null ? null : data.get(k).toString();
	}

	/** Request "RepositoryId" (or "SquidId"), "IsFromCurrentProject", "FilterIds". Result "DataMiningSquids". */
	public Map<String, Object> getAllDataMiningSquidInRepository(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, Object> data = JsonUtil.toHashMap(info);
		// Unparseable info gives null data, which the helpers read as repository 0, a false flag
		// and null filter ids.
		inSession(out, MessageCode.SQL_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				IRepositoryDao dao = new RepositoryDaoImpl(adapter);
				map.put("DataMiningSquids", dao.getAllDataMiningSquidInRepository(flag(data, "IsFromCurrentProject"),
						repositoryId(dao, data), text(data, "FilterIds")));
				return null;
			}
		});
		return map;
	}

	/** The data-mining squids of every repository of this server. Result "DataMiningSquids". */
	public Map<String, Object> getAllDataMiningSquidInCloud(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, Object> data = JsonUtil.toHashMap(info);
		inSession(out, MessageCode.SQL_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				IRepositoryDao dao = new RepositoryDaoImpl(adapter);
				List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
				for (Repository r : dao.getAllRepository()) {
					// Each repository is asked with IsFromCurrentProject false; repositories that
					// return null are skipped.
					List<Map<String, Object>> list = dao.getAllDataMiningSquidInRepository(false, r.getId(), text(data, "FilterIds"));
					if (list != null) {
						all.addAll(list);
					}
				}
				map.put("DataMiningSquids", all);
				return null;
			}
		});
		return map;
	}

	/** As getAllDataMiningSquidInRepository, for quantify squids. Result "QuantifySquids". */
	public Map<String, Object> getAllQuantifySquidInRepository(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final Map<String, Object> data = JsonUtil.toHashMap(info);
		inSession(out, MessageCode.SQL_ERROR, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				IRepositoryDao dao = new RepositoryDaoImpl(adapter);
				map.put("QuantifySquids", dao.getAllQuantifySquidInRepository(flag(data, "IsFromCurrentProject"),
						repositoryId(dao, data), text(data, "FilterIds")));
				return null;
			}
		});
		return map;
	}

	/**
	 * Request "SquidId". Result "Versions": the VERSION of each model of the squid's model table
	 * (HbaseUtil.genTrainModelTableName of its repository, flow and id) in the Phoenix store at
	 * the settings hbase.host and hbase.port; ERR_DATABASE_CONNECT when the store can't be reached.
	 */
	public Map<String, Object> getDataMiningVersions(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final int squidId = intOf(JsonUtil.toHashMap(info), "SquidId");
		// "SquidId" is put first, so it is in the reply even when later steps fail.
		map.put("SquidId", squidId);
		String table = inSession(out, MessageCode.SQL_ERROR, new Work<String>() {
			public String run(IRelationalDataManager adapter) throws Exception {
				Squid squid = new SquidDaoImpl(adapter).getObjectById(squidId, Squid.class);
				return squid == null ? null : HbaseUtil.genTrainModelTableName(
						new RepositoryDaoImpl(adapter).getRepositoryIdBySquid(squidId), squid.getSquidflow_id(), squidId);
			}
		});
		if (table == null) {
			// A null table name with the code still SUCCESS means the squid was not found; an
			// error has already set its own code.
			if (out.getMessageCode() == MessageCode.SUCCESS) {
				out.setMessageCode(MessageCode.NODATA);
			}
			return map;
		}
		DBConnectionInfo dbs = new DBConnectionInfo();
		dbs.setHost(SysConf.getValue("hbase.host"));
		dbs.setPort(Integer.parseInt(SysConf.getValue("hbase.port")));
		dbs.setDbType(DataBaseType.HBASE_PHOENIX);
		dbs.setDbName(""); // getAdapter asks for one; a Phoenix URL has none
		INewDBAdapter store;
		try {
			store = AdapterDataSourceManager.getAdapter(dbs);
		} catch (Exception e) {
			logger.error("model store " + dbs.getHost() + ":" + dbs.getPort() + " unreachable", e);
			out.setMessageCode(MessageCode.ERR_DATABASE_CONNECT);
			return map;
		}
		try {
			List<Integer> versions = new ArrayList<Integer>();
			// Versions come back in ascending order, and each value is converted through its text.
			for (Map<String, Object> row : store.queryForList("select VERSION from " + table + " order by VERSION")) {
				versions.add(Integer.parseInt(row.get("VERSION") + ""));
			}
			map.put("Versions", versions);
		} catch (Exception e) {
			logger.error("model versions of " + table, e);
			out.setMessageCode(MessageCode.SQL_ERROR);
		} finally {
			// The store is closed whether the query worked or not.
			store.close();
		}
		return map;
	}

	// ---------------------------------------------------------------- MongoDB

	public Map<String, Object> createNOSQLConnection(String info, ReturnValue out) {
		return createSquid(info, out, "NOSQLConnectionSquid", NOSQLConnectionSquid.class, SquidTypeEnum.MONGODB);
	}

	public Map<String, Object> updateNOSQLConnection(String info, ReturnValue out) {
		return updateOne(info, out, "NOSQLConnectionSquid", NOSQLConnectionSquid.class);
	}

	/** Lists the collections of the MongoDB database. */
	public Map<String, Object> connectNOSQLConnection(String info, ReturnValue out) {
		return connect(info, out, "NOSQLConnectionSquid", NOSQLConnectionSquid.class, MessageCode.ERR_DATABASE_CONNECT,
				new Lister<NOSQLConnectionSquid>() {
					public List<String> list(NOSQLConnectionSquid s) throws Exception {
						DB db = NoSqlConnectionUtil.createMongoDBConnection(s);
						// A null connection becomes an IOException, so connect reports
						// ERR_DATABASE_CONNECT.
						if (db == null) {
							throw new IOException("no MongoDB connection");
						}
						List<String> names = new ArrayList<String>();
						for (String n : db.getCollectionNames()) {
							// Collections named "system." and beyond are left out of the source
							// tables.
							if (!n.startsWith("system.")) {
								names.add(n);
							}
						}
						return names;
					}
				});
	}

	/** Request "SourceTableId": the first rows of the collection. Result "DataList". */
	public Map<String, Object> getNoSQLPreviewData(String info, ReturnValue out) {
		final Map<String, Object> map = new HashMap<String, Object>();
		final int tableId = intOf(JsonUtil.toHashMap(info), "SourceTableId");
		// Any failure, the MongoDB calls included, is reported as ERR_DATABASE_CONNECT.
		inSession(out, MessageCode.ERR_DATABASE_CONNECT, new Work<Object>() {
			public Object run(IRelationalDataManager adapter) throws Exception {
				ISquidDao squidDao = new SquidDaoImpl(adapter);
				DBSourceTable table = squidDao.getObjectById(tableId, DBSourceTable.class);
				if (table == null) {
					out.setMessageCode(MessageCode.Extract_IS_Connection_break);
					return null;
				}
				NOSQLConnectionSquid s = squidDao.getSquidForCond(table.getSource_squid_id(), NOSQLConnectionSquid.class);
				DB db = NoSqlConnectionUtil.createMongoDBConnection(s);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				// At most PREVIEW_ROWS documents are read, and each field value is turned into its
				// text, so nested documents arrive as strings.
				DBCursor cursor = db.getCollection(table.getTable_name()).find().limit(PREVIEW_ROWS);
				try {
					while (cursor.hasNext()) {
						DBObject o = cursor.next();
						Map<String, Object> row = new HashMap<String, Object>();
						for (String k : o.keySet()) {
							Object v = o.get(k);
							row.put(k, v == null ? null : v.toString());
						}
						rows.add(row);
					}
				} finally {
					// The cursor is closed even when reading a document throws.
					cursor.close();
				}
				if (rows.isEmpty()) {
					// An empty collection reports ERR_VALUEEMPTY and leaves out "DataList".
					out.setMessageCode(MessageCode.ERR_VALUEEMPTY);
				} else {
					map.put("DataList", rows);
				}
				return null;
			}
		});
		return map;
	}

	/**
	 * Request "SourceTableIds", "SquidFlowId", "ConnectionSquidId", "X", "Y": one MongoDB extract
	 * squid (with its link, and its columns built from the collection's fields) per collection,
	 * each pushed on 1001/0039 as {"MongodbExtractSquid", "SquidLink", "SourceTableIds"}; a
	 * failure pushes the request's "SourceTableIds" with the error code.
	 */
	public void createMongodbExtracts(String info, final ReturnValue out) {
		Map<String, Object> data = JsonUtil.toHashMap(info);
		final List<Integer> tableIds = ids(data, "SourceTableIds");
		final int squidFlowId = intOf(data, "SquidFlowId");
		final int connectionId = intOf(data, "ConnectionSquidId");
		final int x = intOf(data, "X");
		final int y = intOf(data, "Y");
		// A missing or empty id list is pushed once with the failure code, with that same null or
		// empty "SourceTableIds".
		if (tableIds == null || tableIds.isEmpty()) {
			out.setMessageCode(MessageCode.DESERIALIZATION_FAILED);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("SourceTableIds", tableIds);
			PushMessagePacket.pushMap(map, DSObjectType.MONGODBEXTRACT, "1001", "0039", key, token,
					out.getMessageCode().value());
			return;
		}
		for (int i = 0; i < tableIds.size(); i++) {
			final int tableId = tableIds.get(i);
			final int row = i;
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("SourceTableIds", tableIds);
			// Each collection runs in its own session, so a failure rolls back only that
			// collection's extract, link and columns.
			inSession(out, MessageCode.INSERT_ERROR, new Work<Object>() {
				public Object run(IRelationalDataManager adapter) throws Exception {
					ISquidDao squidDao = new SquidDaoImpl(adapter);
					DBSourceTable table = squidDao.getObjectById(tableId, DBSourceTable.class);
					if (table == null) {
						out.setMessageCode(MessageCode.Extract_IS_Connection_break);
						return null;
					}
					DataSquid extract = new DataSquid();
					extract.setSquid_type(SquidTypeEnum.MONGODBEXTRACT.value());
					extract.setType(DSObjectType.MONGODBEXTRACT.value());
					extract.setSquidflow_id(squidFlowId);
					extract.setSource_table_id(tableId);
					extract.setTable_name(table.getTable_name());
					extract.setLocation_x(x);
					// Extracts are stacked 80 apart: the first at y, the third at y + 160.
					extract.setLocation_y(y + row * 80);
					// The collection name is cut to its first 25 characters before getSquidName
					// makes it a squid name.
					String name = table.getTable_name().length() > 25 ? table.getTable_name().substring(0, 25) : table.getTable_name();
					extract.setName(StringUtils.getSquidName(adapter, name, squidFlowId));
					insertSquid(adapter, extract, SquidTypeEnum.MONGODBEXTRACT);
					SquidLink link = new SquidLink();
					link.setKey(StringUtils.generateGUID());
					// The link comes from "ConnectionSquidId" when given, otherwise from the
					// table's own connection squid.
					link.setFrom_squid_id(connectionId > 0 ? connectionId : table.getSource_squid_id());
					link.setTo_squid_id(extract.getId());
					link.setSquid_flow_id(squidFlowId);
					link.setId(adapter.insert2(link));
					// Marking the table extracted keeps syncSourceTables from deleting it when a
					// later connect no longer lists the collection.
					if (!table.isIs_extracted()) {
						table.setIs_extracted(true);
						adapter.update2(table);
					}
					NOSQLConnectionSquid connection = squidDao.getSquidForCond(link.getFrom_squid_id(), NOSQLConnectionSquid.class);
					// The extract's columns are built from the source columns that ExtractService
					// loads or finds stored for this connection and table.
					ExtractService.createExtractColumns(adapter, token, extract, connection.getId(), connection.getDb_type(),
							ExtractService.getOrLoadSourceColumns(adapter, connection, table, out));
					ExtractService.setAllExtractSquidData(adapter, extract);
					map.put("MongodbExtractSquid", extract);
					map.put("SquidLink", link);
					return null;
				}
			});
			// Each collection is pushed separately with the code as it stands after its session,
			// whether it succeeded or not.
			PushMessagePacket.pushMap(map, DSObjectType.MONGODBEXTRACT, "1001", "0039", key, token, out.getMessageCode().value());
			// The first failure stops the loop, so later collections are neither created nor
			// pushed.
			if (out.getMessageCode() != MessageCode.SUCCESS) {
				return;
			}
		}
	}

	public Map<String, Object> updateMongodbExtract(String info, ReturnValue out) {
		// Updated as a DataSquid, the class the extract was created with.
		return updateOne(info, out, "MongodbExtractSquid", DataSquid.class);
	}

	public String getToken() {
		return token;
	}

	public String getKey() {
		return key;
	}
}
