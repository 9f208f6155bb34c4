/*
 * Carries one entry of a directory listing as a name, path, directory flag, size and last-modified
 * text, filled through setters and read back through getters.
 */
package com.alveza.datashire.entity;

/**
 * A file or folder listed by a local, FTP or HDFS browse.
 */
public class FileInfo {
    private String name;
    private String path;
    /**
     * The getter is isIsDirectory, which under JavaBeans naming still gives the property name
     * isDirectory, matching this field.
     */
    private boolean isDirectory;
    private long size;
    private String lastModified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isIsDirectory() {
        return isDirectory;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

}
