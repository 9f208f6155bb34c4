/*
 * Declares an FTP client contract: connect with server, port, credentials and path, list and read
 * remote files, download, delete and close. Most methods throw Exception; isDirExist declares none
 * and fileInputStream only IOException.
 */
package com.alveza.datashire.adapter;

import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.List;

public interface IFtpAdapter {

	void reSet() throws Exception;
	void connectServer(String server, int port, String userName,String password,String ftpPath) throws SocketException, IOException, Exception;
	boolean isDirExist();
	void closeServer() throws Exception;
	/**
	 * The fileNum argument is passed alongside the path here and in downloadFileAndRead; its
	 * meaning is left to implementations.
	 */
	List<FileInfo> getFileList(String path,int fileNum) throws Exception;
	String readFile(String fileName) throws Exception,	IOException;
	List<String> readFile(DocExtractSquid docExtract) throws Exception,	IOException;
	String downloadFileAndRead(String remotePath,String localPath,int fileNum) throws Exception;
	boolean deleteFile(String fileName) throws Exception;

	InputStream fileInputStream(String ftpPath) throws IOException;

	void downloadFile(String remoteName, String localName, String fileName) throws Exception;

}
