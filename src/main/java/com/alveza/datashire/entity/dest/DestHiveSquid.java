/*
 * Describes a hive destination squid in DS_SQUID. It adds a save mode and a database name as
 * mapped columns, plus an unmapped list of DestHiveColumn entries held for callers. It does not
 * implement DestSquid. Its constructor sets only the object type, from DSObjectType.DEST_HIVE, and
 * leaves the squid type unset.
 */
package com.alveza.datashire.entity.dest;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

/**
 * hive
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "hive 落地 SquidModelBase")
public class DestHiveSquid extends Squid {

    /**
     * The column description lists append, overwrite, ignore and errorifexist. Which int stands
     * for which is fixed outside this class, and an unset value is 0.
     */
    @ColumnMpping(name = "SAVE_TYPE", desc = "保存方式append,overwrite,ignore,errorifexist", type = 4, precision = 0, nullable = true, valueReg = "")
    private int save_type;

    @ColumnMpping(name = "DB_NAME", desc = "数据库名字", type = 12, precision = 100, nullable = true, valueReg = "")
    private String db_name;


    /**
     * Not annotated, so it is not stored with the squid row. It stays null until the setter is
     * called.
     */
    private List<DestHiveColumn> hiveColumns;

    public DestHiveSquid() {

        setType(DSObjectType.DEST_HIVE.value());

    }


    public int getSave_type() {
        return save_type;
    }

    public void setSave_type(int save_type) {
        this.save_type = save_type;
    }


    public List<DestHiveColumn> getHiveColumns() {
        return hiveColumns;
    }

    public void setHiveColumns(List<DestHiveColumn> hiveColumns) {
        this.hiveColumns = hiveColumns;
    }

    public String getDb_name() {
        return db_name;
    }

    public void setDb_name(String db_name) {
        this.db_name = db_name;
    }
}
