/*
 * Wraps one commons-net FTPClient per adapter. connectServer opens it, signs in, switches to
 * passive binary mode and changes into the configured folder, and every later call works relative
 * to that folder on the same client. The connection settings are kept so that reSet can drop and
 * reopen the connection. Listing walks folders recursively into FileInfo records. Text reads pull
 * at most a capped number of bytes over a data stream and decode them with a detected charset,
 * while Word, Excel and PDF files are first copied to a local folder and extracted there.
 */
package com.alveza.datashire.adapter;

import cn.com.jsoft.jframe.utils.CharsetDetector;
import cn.com.jsoft.jframe.utils.FileUtils;

import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.FileInfo;
import com.alveza.datashire.server.utils.adapter.RemoteFileAdapter;
import com.alveza.datashire.server.utils.fileSource.FileFolderAdapterImpl;
import com.alveza.datashire.utility.FileFolderUtils;
import com.alveza.datashire.utility.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IFtpAdapter on commons-net: one FTP connection (passive, binary) rooted at the squid's folder.
 */
public class FtpAdapterImpl implements IFtpAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(FtpAdapterImpl.class);

    /** Files of more than this many bytes are cut when read as text. */
    private static final int MAX_READ = 1024 * 1024;

    private FTPClient ftpClient;
    private String server;
    private int port;
    private String userName;
    private String password;
    private String ftpPath;
    /**
     * Result of the last connectServer's change into ftpPath; it is also true when ftpPath was
     * blank.
     */
    private boolean dirExist;

    @Override
    public void reSet() throws Exception {
        // Needs an earlier connectServer, since it reconnects with the saved server, port, user,
        // password and folder.
        closeServer();
        connectServer(server, port, userName, password, ftpPath);
    }

    /**
     * Connects and signs in, then changes into ftpPath (blank = the login folder); isDirExist
     * tells whether that folder was there. A refused connection or login throws.
     */
    @Override
    public void connectServer(String server, int port, String userName, String password, String ftpPath)
            throws SocketException, IOException, Exception {
        this.server = server;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.ftpPath = ftpPath;
        ftpClient = new FTPClient();
        // Set before connect so that file names on the control channel are sent and read as UTF-8.
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.setConnectTimeout(10000);
        // A port of 0 or below falls back to the standard FTP port.
        ftpClient.connect(server, port > 0 ? port : FTP.DEFAULT_PORT);
        // connect returns even when the server answers with a refusal code. The reply code is
        // therefore checked, and the socket is closed before throwing.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            ftpClient.disconnect();
            throw new Exception("FTP服务器拒绝连接: " + server);
        }
        if (!ftpClient.login(userName, password)) {
            ftpClient.disconnect();
            throw new Exception("FTP登录失败: " + userName);
        }
        // Passive mode and binary type are set after login and hold for every later transfer.
        // Binary keeps the bytes as they are on the server, so decode sees the real encoding.
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        // A failed change leaves the client in the login folder with dirExist false. Nothing here
        // throws for it, so callers have to check isDirExist.
        dirExist = StringUtils.isBlank(ftpPath) || ftpClient.changeWorkingDirectory(ftpPath);
    }

    @Override
    public boolean isDirExist() {
        return dirExist;
    }

    @Override
    public void closeServer() throws Exception {
        if (ftpClient != null && ftpClient.isConnected()) {
            // logout can throw on a broken connection; the finally block still closes the socket.
            // The client object is kept afterwards.
            try {
                ftpClient.logout();
            } finally {
                ftpClient.disconnect();
            }
        }
    }

    /**
     * The files under path (relative to the folder connected to, blank = that folder) and its
     * sub-folders, at most fileNum of them (0 or less = all). Names are relative to path, with
     * '/' between parts.
     */
    @Override
    public List<FileInfo> getFileList(String path, int fileNum) throws Exception {
        List<FileInfo> list = new ArrayList<FileInfo>();
        // A blank path is replaced by the absolute name of the current working folder, so the
        // listed paths are absolute while the names stay relative.
        String dir = StringUtils.isBlank(path) ? ftpClient.printWorkingDirectory() : path;
        listFiles(dir, "", fileNum, list);
        return list;
    }

    /**
     * Depth-first walk that adds files and descends into folders in the server's listing order,
     * with prefix carrying the folder names above the current one. The cap is checked before each
     * entry, so the list never grows past fileNum. With fileNum 2 and entries a, sub/ and c, where
     * sub holds b, the result is a and sub/b, and c is never reached.
     */
    private void listFiles(String dir, String prefix, int fileNum, List<FileInfo> list) throws IOException {
        FTPFile[] files = ftpClient.listFiles(dir);
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, local to this
        // walk.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (FTPFile f : files) {
            if (fileNum > 0 && list.size() >= fileNum) {
                return;
            }
            String name = f.getName();
            // Following the . and .. entries some servers list would make the walk loop without
            // end.
            if (".".equals(name) || "..".equals(name)) {
                continue;
            }
            if (f.isDirectory()) {
                listFiles(dir + "/" + name, prefix + name + "/", fileNum, list);
            } else {
                FileInfo info = new FileInfo();
                info.setName(prefix + name);
                info.setPath(dir + "/" + name);
                info.setIsDirectory(false);
                info.setSize(f.getSize());
                // Entries without a parsed time leave lastModified unset.
                if (f.getTimestamp() != null) {
                    info.setLastModified(format.format(f.getTimestamp().getTime()));
                }
                list.add(info);
            }
        }
    }

    /** The text of a file (path relative to the folder connected to), decoded with its detected charset. */
    @Override
    public String readFile(String fileName) throws Exception, IOException {
        // Bytes beyond MAX_READ are dropped without notice, so larger files come back cut short.
        byte[] bytes = readBytes(fileName, MAX_READ);
        if (bytes == null) {
            throw new Exception("FTP文件不存在: " + fileName);
        }
        return decode(bytes);
    }

    /**
     * The lines of the file a document extract reads (its table_name), split on its row
     * delimiter (blank = line breaks).
     */
    @Override
    public List<String> readFile(DocExtractSquid docExtract) throws Exception, IOException {
        String fileName = docExtract.getTable_name();
        // Office files go through a local copy because their text has to be extracted there;
        // MAX_READ is passed as the byte cap.
        String content = isOffice(fileName) ? downloadFileAndRead(fileName, RemoteFileAdapter.ftpDownload_Path, MAX_READ)
                : readFile(fileName);
        if (content == null) {
            return new ArrayList<String>();
        }
        String delimiter = docExtract.getRow_delimiter();
        if (StringUtils.isBlank(delimiter)) {
            // String.split treats the delimiter as a regular expression, so this default splits on
            // both Windows and Unix line ends. split also drops trailing empty lines.
            delimiter = "\r?\n";
        }
        return new ArrayList<String>(Arrays.asList(content.split(delimiter)));
    }

    /**
     * Copies remotePath into the local folder localPath and reads it there: Word, Excel and PDF
     * files as text through FileFolderAdapterImpl.readOffice, other files as text. fileNum caps the
     * bytes read. The local copy is deleted afterwards.
     */
    @Override
    public String downloadFileAndRead(String remotePath, String localPath, int fileNum) throws Exception {
        String name = remotePath.substring(remotePath.lastIndexOf("/") + 1);
        File dir = new File(FileFolderUtils.replacePath(localPath));
        dir.mkdirs();
        // The System.nanoTime prefix keeps repeated downloads of the same name apart locally, e.g.
        // 1234567_report.pdf.
        String local = new File(dir, System.nanoTime() + "_" + name).getPath();
        downloadTo(remotePath, local);
        if (isOffice(name)) {
            // 2: readOffice deletes the local copy when done
            return new FileFolderAdapterImpl().readOffice(local, name, 2, fileNum);
        }
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(new File(local).toPath());
            // A fileNum of 0 or below reads the whole file. Otherwise the bytes are cut before
            // decoding, which can split a multi-byte character at the end.
            if (fileNum > 0 && bytes.length > fileNum) {
                bytes = Arrays.copyOf(bytes, fileNum);
            }
            return decode(bytes);
        } finally {
            // Runs whether decoding succeeded or not, so on this path the local copy is always
            // removed.
            RemoteFileAdapter.deleteFile(local);
        }
    }

    @Override
    public boolean deleteFile(String fileName) throws Exception {
        // Returns false, rather than throwing, when the server refuses the delete.
        return ftpClient.deleteFile(fileName);
    }

    /**
     * A stream on the remote file, or null when it does not exist. After closing it the caller
     * must let the transfer finish (the FTP client's completePendingCommand) before the next command.
     */
    @Override
    public InputStream fileInputStream(String ftpPath) throws IOException {
        return ftpClient.retrieveFileStream(ftpPath);
    }

    /** Copies the remote file remoteName into the local folder localName as fileName. */
    @Override
    public void downloadFile(String remoteName, String localName, String fileName) throws Exception {
        File dir = new File(FileFolderUtils.replacePath(localName));
        dir.mkdirs();
        downloadTo(remoteName, new File(dir, fileName).getPath());
    }

    private void downloadTo(String remotePath, String localFile) throws Exception {
        // The local file is created, or truncated, before the transfer starts.
        OutputStream out = new FileOutputStream(localFile);
        boolean done;
        try {
            done = ftpClient.retrieveFile(remotePath, out);
        } finally {
            // The stream is closed before the result is checked so that the partial file can be
            // deleted.
            out.close();
        }
        if (!done) {
            // On failure the partial local copy is removed before throwing, so downloadFile and
            // downloadFileAndRead never leave a half-written file behind.
            RemoteFileAdapter.deleteFile(localFile);
            throw new Exception("FTP文件下载失败: " + remotePath);
        }
    }

    /** At most max bytes of the remote file, or null when it cannot be opened. */
    private byte[] readBytes(String fileName, int max) throws IOException {
        InputStream in = ftpClient.retrieveFileStream(fileName);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            // The size is checked before each read, so the buffer can pass max by up to one
            // 8192-byte chunk. For example, with max 10000, two full reads give 16384 bytes, which
            // are trimmed to 10000 below.
            while (out.size() < max && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            // completePendingCommand reads the server's end-of-transfer reply. Without it, the
            // next command on this client would receive that pending reply instead of its own.
            ftpClient.completePendingCommand();
        }
        byte[] bytes = out.toByteArray();
        return bytes.length > max ? Arrays.copyOf(bytes, max) : bytes;
    }

    private static String decode(byte[] bytes) throws IOException {
        if (bytes.length == 0) {
            return "";
        }
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(bytes));
        // The charset is detected from at most the first 200 bytes and then applied to the whole
        // array.
        String charset = new CharsetDetector().detect(in, Math.min(200, bytes.length));
        return new String(bytes, charset);
    }

    private static boolean isOffice(String fileName) {
        String ex = FileUtils.getFileEx(fileName);
        // The lower-cased extension from FileUtils.getFileEx is looked up as a substring of the
        // list string, so ".DOCX" also counts as Office.
        return StringUtils.isNotBlank(ex) && ".doc|.docx|.pdf|.xlsx|.xls".contains(ex.toLowerCase());
    }
}
