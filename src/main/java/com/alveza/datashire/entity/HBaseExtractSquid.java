/*
 * A DataSquid of the HBASEEXTRACT type in DS_SQUID that records how its HBase read is filtered. An
 * integer filter type chooses between an expression and a scan, the scan is kept as serialized
 * text, and the code that builds it is kept alongside. All three are plain fields, and nothing
 * here converts between the code and the scan.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;

@MultitableMapping(
	name = "DS_SQUID",
	pk = "ID",
	desc = ""
)
public class HBaseExtractSquid extends DataSquid {
    /**
     * The field is named filterType but maps to column filter_type; a new instance holds 0.
     */
    @ColumnMpping(
            name = "filter_type",
            type = Types.INTEGER,
            desc = "0:表达式,1:scan",
            nullable = true
    )
    private int filterType;

    @ColumnMpping(
            name = "scan",
            type = Types.CLOB,
            desc = "scan 序列化后的字符",
            nullable = true
    )
    private String scan;
    @ColumnMpping(
            name = "code",
            type = Types.CLOB,
            desc = "生成scan 的代码",
            nullable = true
    )
    private String code;

	public HBaseExtractSquid(){
	    this.setType(DSObjectType.HBASEEXTRACT.value());
	}

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public String getScan() {
        return scan;
    }

    public void setScan(String scan) {
        this.scan = scan;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
