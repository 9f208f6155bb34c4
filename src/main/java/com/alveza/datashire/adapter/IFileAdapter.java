/*
 * Declares operations on a directory of files: a listing that is refreshed and stepped through
 * with a boolean nextFile, string getters for each entry, and content reads by metadata node or by
 * path, name and size. Every method may throw Exception.
 */
package com.alveza.datashire.adapter;

import com.alveza.datashire.entity.MetadataNode;

import java.io.File;

public interface IFileAdapter {

    String getDirectory() throws Exception;

    void refreshList() throws Exception;

    boolean nextFile() throws Exception;

    String getFileName() throws Exception;

    String getFileSize() throws Exception;

    String getFileTimeStamp() throws Exception;

    boolean isDirectory() throws Exception;

    String getFileTypeDesc() throws Exception;

    String getFileContent(MetadataNode m) throws Exception;
    String getFileContent(String path, String name, int size) throws Exception;
    void listPath(File f) throws Exception;
	String getfilePath() throws Exception;

}
