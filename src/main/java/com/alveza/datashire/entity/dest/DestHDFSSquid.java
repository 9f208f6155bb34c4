/*
 * Describes an HDFS destination squid stored in DS_SQUID with ID as key. It adds host, hdfs_path,
 * file_formate, zip_type, save_type and the column and row delimiters as annotated columns. The
 * no-argument constructor stamps both the squid type and the object type from the DEST_HDFS enum
 * entries, so a new instance is classified before any other call. It implements the empty
 * DestSquid marker interface, and the remaining members are plain accessors over the fields.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;

@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "HDFS 落地 SquidModelBase")
public class DestHDFSSquid extends Squid implements DestSquid{


    @ColumnMpping(name = "HOST", desc = "", type = 12, precision = 50, nullable = true, valueReg = "")
    private String host;

    @ColumnMpping(name = "HDFS_PATH", desc = "", type = 12, precision = 200, nullable = true, valueReg = "")
    private String hdfs_path;

    /**
     * file_formate, zip_type and save_type are int codes whose values are defined outside this
     * class. Left unset they hold 0, even though their columns allow null.
     */
    @ColumnMpping(name = "FILE_FORMATE", desc = "", type = 4, precision = 0, nullable = true, valueReg = "")
    private int file_formate;

    @ColumnMpping(name = "ZIP_TYPE", desc = "", type = 4, precision = 0, nullable = true, valueReg = "")
    private int zip_type;

    @ColumnMpping(name = "SAVE_TYPE", desc = "", type = 4, precision = 0, nullable = true, valueReg = "")
    private int save_type;

    /**
     * Both delimiters are strings with a precision of 30, so separators longer than one character
     * fit.
     */
    @ColumnMpping(name = "COLUMN_DELIMITER", desc = "", type = 12, precision = 30, nullable = true, valueReg = "")
    private String column_delimiter;
    @ColumnMpping(name = "ROW_DELIMITER", desc = "", type = 12, precision = 30, nullable = true, valueReg = "")
    private String row_delimiter;


    /**
     * Both type setters run at construction. Code that branches on either the squid type or the
     * object type therefore recognises the instance without an extra setup step.
     */
    public DestHDFSSquid() {
        setSquid_type(SquidTypeEnum.DEST_HDFS.value());
        setType(DSObjectType.DEST_HDFS.value());
    }

    public String getRow_delimiter() {
        return row_delimiter;
    }

    public void setRow_delimiter(String row_delimiter) {
        this.row_delimiter = row_delimiter;
    }

    public String getColumn_delimiter() {
        return column_delimiter;
    }

    public void setColumn_delimiter(String column_delimiter) {
        this.column_delimiter = column_delimiter;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHdfs_path() {
        return hdfs_path;
    }

    public void setHdfs_path(String hdfs_path) {
        this.hdfs_path = hdfs_path;
    }

    public int getFile_formate() {
        return file_formate;
    }

    public void setFile_formate(int file_formate) {
        this.file_formate = file_formate;
    }

    public int getZip_type() {
        return zip_type;
    }

    public void setZip_type(int zip_type) {
        this.zip_type = zip_type;
    }

    public int getSave_type() {
        return save_type;
    }

    public void setSave_type(int save_type) {
        this.save_type = save_type;
    }
}
