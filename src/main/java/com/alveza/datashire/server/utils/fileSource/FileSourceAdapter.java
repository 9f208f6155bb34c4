package com.alveza.datashire.server.utils.fileSource;

import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.entity.XmlExtractSquid;

import java.util.List;

/**
 * E is the source squid type. For the text and office reads, length caps the bytes that are
 * buffered.
 */
public interface FileSourceAdapter<E>{
		
	/**
	 *  获取文件的内容
	 * @throws Exception 
	 */
	public String getTXTFileContent(E fileFolderSquid,String fileName,int length)throws Exception ;
	/**
	 * 获取office文件的内容
	 * @param fileFolderSquid
	 * @param fileName
	 * @param length
	 * @return
	 * @throws Exception 
	 */
	public  String getOfficeFileContent(E fileFolderSquid,String fileName,int length)throws Exception ;
	/**
	 * 返回xml节点
	 * @param fileFolderSquid
	 * @param xmlExtractSquid
	 * @param fileName
	 * @throws Exception 
	 */
	public List<SourceColumn>  getXMLFileContent(E fileFolderSquid,XmlExtractSquid  xmlExtractSquid,String fileName) throws Exception;
    
}
