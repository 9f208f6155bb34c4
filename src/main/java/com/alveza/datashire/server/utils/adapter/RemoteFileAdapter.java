package com.alveza.datashire.server.utils.adapter;

import com.alveza.datashire.entity.FileFolderSquid;
import com.alveza.datashire.entity.FileInfo;
import com.alveza.datashire.utility.FileFolderUtils;
import com.alveza.datashire.utility.OSUtils;
import com.alveza.datashire.utility.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Folder-source file access: SMB shares through jcifs, local folders through java.io, and the
 * local folder that remote files are downloaded into.
 */
public class RemoteFileAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteFileAdapter.class);

    /** Local folder that remote (SMB, FTP, HDFS) files are copied into before they are read. */
    public static String ftpDownload_Path = new File(System.getProperty("java.io.tmpdir"), "datashire-download").getPath();

    /**
     * The file on an SMB share: smb://host/path/fileName, signed in with the given account.
     * Returns null when the share cannot be reached or the file does not exist.
     */
    public static SmbFile getSmbFile(String host, String userName, String passWord, String filePath, String fileName) {
        try {
            // exists() contacts the server, so an unreachable host, bad credentials or a malformed
            // URL all end in the catch and return null, just as a missing file does.
            SmbFile smbFile = new SmbFile(smbUrl(host, filePath, fileName), auth(userName, passWord));
            if (!smbFile.exists()) {
                return null;
            }
            return smbFile;
        } catch (Exception e) {
            LOGGER.error("[getSmbFile] " + host + " " + filePath + " " + fileName, e);
            return null;
        }
    }

    /**
     * Copies a file of a remote folder squid into ftpDownload_Path (keeping the file name's
     * sub-folders), where FileFolderAdapterImpl reads it.
     */
    public static void downLoadFileByFileFolderConnectionSquid(FileFolderSquid fileSquid, String fileName) throws Exception {
        SmbFile smbFile = getSmbFile(fileSquid.getHost(), fileSquid.getUser_name(), fileSquid.getPassword(),
                fileSquid.getFile_path(), fileName);
        if (smbFile == null) {
            throw new Exception("连接服务器失败!");
        }
        // fileName may carry sub-folders: "2015/a.txt" is written to 2015/a.txt under the download
        // folder, and mkdirs creates 2015 first. An existing local copy is overwritten.
        File local = new File(FileFolderUtils.replacePath(ftpDownload_Path) + "/" + fileName);
        local.getParentFile().mkdirs();
        InputStream in = new SmbFileInputStream(smbFile);
        OutputStream out = new FileOutputStream(local);
        try {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /** Deletes a local file; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // A missing file counts as deleted, so repeated calls return true.
            return true;
        }
        return file.delete();
    }

    /** True when the squid's folder is on this machine (blank host or this machine's IP). */
    public static boolean isLocal(FileFolderSquid fileSquid) {
        // Compares the host string exactly with getLocalIP, so a host name, or another address of
        // this machine, takes the SMB branch.
        return StringUtils.isBlank(fileSquid.getHost()) || fileSquid.getHost().equals(OSUtils.getLocalIP());
    }

    /**
     * The files under the squid's folder and its sub-folders, local or SMB. Names are relative to
     * the folder with '/' between parts (e.g. "2015/a.txt"); folders themselves are not listed.
     */
    public static List<FileInfo> getFileList(FileFolderSquid fileSquid) throws Exception {
        List<FileInfo> list = new ArrayList<FileInfo>();
        if (isLocal(fileSquid)) {
            File root = new File(FileFolderUtils.replacePath(fileSquid.getFile_path()));
            if (!root.isDirectory()) {
                throw new Exception("目录不存在: " + fileSquid.getFile_path());
            }
            listLocal(root, "", list);
        } else {
            SmbFile root = new SmbFile(smbUrl(fileSquid.getHost(), fileSquid.getFile_path(), ""),
                    auth(fileSquid.getUser_name(), fileSquid.getPassword()));
            // Both checks go to the server, so a missing path and a failed connection report the
            // same message.
            if (!root.exists() || !root.isDirectory()) {
                throw new Exception("连接服务器失败!");
            }
            listSmb(root, "", list);
        }
        return list;
    }

    private static void listLocal(File dir, String prefix, List<FileInfo> list) {
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error; that folder is then skipped instead of failing
        // the whole listing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // The prefix grows by one folder per level, which gives names such as
                // "2015/a.txt".
                listLocal(f, prefix + f.getName() + "/", list);
            } else {
                list.add(fileInfo(prefix + f.getName(), f.getPath(), f.length(), f.lastModified()));
            }
        }
    }

    private static void listSmb(SmbFile dir, String prefix, List<FileInfo> list) throws Exception {
        for (SmbFile f : dir.listFiles()) {
            String name = f.getName();
            if (f.isDirectory()) {
                // jcifs names a folder with a trailing '/'
                listSmb(f, prefix + name, list);
            } else {
                list.add(fileInfo(prefix + name, f.getPath(), f.length(), f.getLastModified()));
            }
        }
    }

    private static FileInfo fileInfo(String name, String path, long size, long time) {
        FileInfo info = new FileInfo();
        info.setName(name);
        info.setPath(path);
        info.setIsDirectory(false);
        info.setSize(size);
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // time is shown in the JVM's default time zone.
        info.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
        return info;
    }

    /** smb://host/path/name; a folder URL (blank name) ends with '/', as jcifs requires. */
    private static String smbUrl(String host, String filePath, String fileName) {
        String path = FileFolderUtils.replacePath(filePath);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        StringBuilder url = new StringBuilder("smb://").append(host).append("/");
        if (path.length() > 0) {
            url.append(path).append("/");
        }
        if (StringUtils.isNotBlank(fileName)) {
            url.append(fileName);
        }
        return url.toString();
    }

    private static NtlmPasswordAuthentication auth(String userName, String passWord) {
        return new NtlmPasswordAuthentication(null, userName, passWord);
    }
}
