/*
 * Lists and reads files in an HDFS folder for a squid. Every call opens its own FileSystem and
 * closes it before it returns. getFileList walks the folder tree recursively into FileInfo records
 * whose names are relative to the folder. The three content readers resolve a file name against
 * the squid's folder through filePath. Text is read as a byte prefix in memory, office files are
 * first copied to a local folder, and XSD or DTD files are streamed into ReadXSDUtils or
 * ReadDTDUtils and turned into numbered SourceColumn rows. No state is kept between calls apart
 * from the logger.
 */
package com.alveza.datashire.server.utils.fileSource;

import com.alveza.datashire.entity.FileInfo;
import com.alveza.datashire.entity.HdfsSquid;
import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.XmlExtractSquid;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.server.utils.adapter.RemoteFileAdapter;
import com.alveza.datashire.server.utils.utility.ReadDTDUtils;
import com.alveza.datashire.server.utils.utility.ReadXSDUtils;
import com.alveza.datashire.utility.FileFolderUtils;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.utility.SysConf;
import com.alveza.datashire.utility.XMLNodeUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the files of an HDFS source through hadoop's FileSystem. The file system URI is the
 * setting hdfs.uri, or hdfs://host of the squid when that setting is empty.
 */
public class HDFSAdapterImp implements FileSourceAdapter<HdfsSquid> {
    private static final Logger LOGGER = LoggerFactory.getLogger(HDFSAdapterImp.class);

    /** Opens the file system of the squid; the caller closes it. */
    public static FileSystem getFileSystem(HdfsSquid hdfsSquid) throws Exception {
        String uri = SysConf.getValue("hdfs.uri");
        if (StringUtils.isBlank(uri)) {
            uri = "hdfs://" + hdfsSquid.getHost();
        }
        // newInstance skips FileSystem's shared cache, so each caller owns the instance it gets,
        // and closing it leaves instances held by others open.
        return FileSystem.newInstance(new URI(uri), new Configuration());
    }

    /** The squid's folder joined with a file name relative to it. */
    private static Path filePath(HdfsSquid hdfsSquid, String fileName) {
        // A name containing '/' reaches into sub-folders: a folder that replacePath leaves as
        // /data, with name a/b.txt, gives /data/a/b.txt.
        return new Path(FileFolderUtils.replacePath(hdfsSquid.getFile_path()) + "/" + fileName);
    }

    /**
     * The files under the squid's folder and its sub-folders; names are relative to the folder,
     * with '/' between parts.
     */
    public List<FileInfo> getFileList(HdfsSquid hdfsSquid) throws Exception {
        List<FileInfo> list = new ArrayList<FileInfo>();
        FileSystem fs = getFileSystem(hdfsSquid);
        try {
            Path root = new Path(FileFolderUtils.replacePath(hdfsSquid.getFile_path()));
            // A missing root is reported as ERR_HDFS rather than as an empty list, and the finally
            // block still closes the file system.
            if (!fs.exists(root)) {
                throw new SystemErrorException(MessageCode.ERR_HDFS, "目录不存在: " + hdfsSquid.getFile_path());
            }
            // The walk starts with an empty prefix, so top-level files keep their bare names.
            listFiles(fs, root, "", list);
        } finally {
            fs.close();
        }
        return list;
    }

    /**
     * Depth-first walk in which each directory adds its name and '/' to the prefix of everything
     * below it. Only plain files become entries, so empty folders add nothing. For example,
     * /data/x/y.csv under root /data yields name x/y.csv and path /data/x/y.csv.
     */
    private void listFiles(FileSystem fs, Path dir, String prefix, List<FileInfo> list) throws Exception {
        // A new formatter is made per directory because SimpleDateFormat holds mutable state;
        // times are shown in the JVM's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (FileStatus status : fs.listStatus(dir)) {
            String name = status.getPath().getName();
            if (status.isDirectory()) {
                listFiles(fs, status.getPath(), prefix + name + "/", list);
            } else {
                FileInfo info = new FileInfo();
                info.setName(prefix + name);
                // The stored path is only the path part of the URI, without the hdfs scheme and
                // authority.
                info.setPath(status.getPath().toUri().getPath());
                info.setIsDirectory(false);
                info.setSize(status.getLen());
                info.setLastModified(format.format(new Date(status.getModificationTime())));
                list.add(info);
            }
        }
    }

    /** The first length bytes of a text file, decoded with the detected charset. */
    @Override
    public String getTXTFileContent(HdfsSquid hdfsSquid, String fileName, int length) throws Exception {
        FileSystem fs = null;
        InputStream in = null;
        try {
            fs = getFileSystem(hdfsSquid);
            in = fs.open(filePath(hdfsSquid, fileName));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Each read asks for no more than the bytes still wanted, so the output never grows
            // past length. For example, length 10000 reads up to 8192 bytes, then at most 1808; a
            // length of zero or less reads nothing.
            while (out.size() < length && (n = in.read(buf, 0, Math.min(buf.length, length - out.size()))) != -1) {
                out.write(buf, 0, n);
            }
            byte[] bytes = out.toByteArray();
            // An empty file or a non-positive length returns an empty string without calling the
            // text reader.
            if (bytes.length == 0) {
                return "";
            }
            // The prefix is wrapped in a buffered stream sized to its full length and handed to
            // the local-folder adapter's text reader, so HDFS and local text go through the same
            // decoding.
            return new FileFolderAdapterImpl().readBufStreamTxt(
                    new BufferedInputStream(new ByteArrayInputStream(bytes), bytes.length));
        } catch (Exception e) {
            LOGGER.error("[getTXTFileContent] " + fileName, e);
            // Any failure, including a missing file, is logged with the file name and rethrown as
            // a generic exception that keeps the original as its cause.
            throw new Exception("文件读取异常", e);
        } finally {
            // The stream is closed before the file system that produced it.
            if (in != null) {
                in.close();
            }
            if (fs != null) {
                fs.close();
            }
        }
    }

    /** Word, Excel and PDF files: copied to the download folder, read as text there, then deleted. */
    @Override
    public String getOfficeFileContent(HdfsSquid hdfsSquid, String fileName, int length) throws Exception {
        FileSystem fs = null;
        try {
            fs = getFileSystem(hdfsSquid);
            // The local copy repeats the relative name under the download folder; mkdirs creates
            // any sub-folders that name contains.
            String path = FileFolderUtils.replacePath(RemoteFileAdapter.ftpDownload_Path) + "/" + fileName;
            new File(path).getParentFile().mkdirs();
            // delSrc false keeps the HDFS file. The final true writes through the raw local file
            // system, so no .crc checksum file is left beside the copy.
            fs.copyToLocalFile(false, filePath(hdfsSquid, fileName), new Path(new File(path).toURI()), true);
            // 2: readOffice deletes the local copy afterwards
            return new FileFolderAdapterImpl().readOffice(path, fileName, 2, length);
        } catch (SystemErrorException e) {
            // A SystemErrorException raised while reading passes through with its own code; every
            // other failure is logged and replaced by ERR_FILE.
            throw e;
        } catch (Exception e) {
            LOGGER.error("[getOfficeFileContent] " + fileName, e);
            throw new SystemErrorException(MessageCode.ERR_FILE, "读取文件异常");
        } finally {
            if (fs != null) {
                fs.close();
            }
        }
    }

    /**
     * The columns an XSD or DTD file (the extract's xsd_dtd_file, in the squid's folder) describes
     * at the extract's xsd_dtd_path, numbered from 1.
     */
    @Override
    public List<SourceColumn> getXMLFileContent(HdfsSquid hdfsSquid, XmlExtractSquid xmlExtractSquid, String fileName)
            throws Exception {
        // The schema file comes from the extract squid, not from fileName, and is looked up inside
        // the HDFS squid's folder.
        String xsd_dtd_file = xmlExtractSquid.getXsd_dtd_file();
        String xsd_dtd_path = xmlExtractSquid.getXsd_dtd_path();
        FileSystem fs = null;
        InputStream in = null;
        List<SourceColumn> tempList = new ArrayList<SourceColumn>();
        try {
            fs = getFileSystem(hdfsSquid);
            in = fs.open(filePath(hdfsSquid, xsd_dtd_file));
            List<XMLNodeUtils> xmlNodeList = null;
            // The extension picks the parser and is matched case-sensitively. Any other name, such
            // as one ending in .XSD, leaves the list null, and an empty result is returned.
            if (xsd_dtd_file.endsWith(".xsd")) {
                xmlNodeList = ReadXSDUtils.paserXSD(in, xsd_dtd_path, null);
            } else if (xsd_dtd_file.endsWith(".dtd")) {
                xmlNodeList = ReadDTDUtils.parseDTD(in, xsd_dtd_path, null);
            }
            if (xmlNodeList == null) {
                return tempList;
            }
            for (int j = 0; j < xmlNodeList.size(); j++) {
                XMLNodeUtils xsdNode = xmlNodeList.get(j);
                SourceColumn sourceColumn = new SourceColumn();
                sourceColumn.setName(xsdNode.getName());
                sourceColumn.setData_type(xsdNode.getType());
                // Decimal sizes go into precision and all other sizes into length; for example, an
                // xs:decimal with totalDigits 10 gives precision 10.
                if (xsdNode.getType() == DbBaseDatatype.DECIMAL.value()) {
                    sourceColumn.setPrecision(xsdNode.getLength());
                } else {
                    sourceColumn.setLength(xsdNode.getLength());
                }
                sourceColumn.setSource_table_id(xmlExtractSquid.getSource_table_id());
                // Order follows the parser's output (attributes first, then child elements) and
                // starts at 1.
                sourceColumn.setRelative_order(j + 1);
                // Every column is marked nullable, since neither parser reports whether a field is
                // optional.
                sourceColumn.setNullable(true);
                tempList.add(sourceColumn);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (fs != null) {
                fs.close();
            }
        }
        return tempList;
    }
}
