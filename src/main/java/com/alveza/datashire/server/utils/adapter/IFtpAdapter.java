package com.alveza.datashire.server.utils.adapter;

import com.alveza.datashire.entity.DocExtractSquid;
import com.alveza.datashire.entity.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.List;

/**
 * Adapter for reading, listing, downloading and deleting files on a server reached through
 * connectServer.
 */
public interface IFtpAdapter {

	/**
	 * 重置连接
	 * 
	 * @throws Exception
	 */
	void reSet() throws Exception;

	/**
	 * 链接server
	 * 
	 * @param url
	 * @param port
	 * @param username
	 * @param password
	 * @throws SocketException
	 * @throws IOException
	 * @throws Exception
	 */
	void connectServer(String url, int port, String username, String password,
			String encoding) throws SocketException, IOException, Exception;

	/**
	 * 判断目录是否存在
	 * 
	 * @return
	 */
	boolean isDirExist();

	/**
	 * 关闭server
	 * 
	 * @throws Exception
	 */
	void closeServer() throws Exception;

	/**
	 * 读取txt文件列表
	 * 
	 * @param pathname
	 * @return
	 * @throws Exception
	 */
	List<FileInfo> getFileList(String pathname, int logModule)
			throws Exception;

	/**
	 * 读取txt文件
	 * 
	 * @param fileName
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	String readTxtFile(String fileName, int logModule)
			throws Exception, IOException;

	/**
	 * Reads the file described by the squid, returning its content as a list of strings.
	 */
	List<String> readFile(DocExtractSquid squid) throws Exception,
			IOException;

	/**
	 * 下载文件并读取文件内容
	 * 
	 * @param fileName
	 */
	String downloadFileAndRead(String fileName, String pathname, int logModule) throws Exception;

	/**
	 * 删除指定文件
	 * 
	 * @param fileName
	 */
	boolean deleteFile(String fileName) throws Exception;

	/**
	 * Exposes a file as a stream; only IOException is declared, unlike the other methods.
	 */
	InputStream fileInputStream(String fileName) throws IOException;


	void downloadFile(String localFileName, String saveFileName, String pathname) throws Exception;

}
