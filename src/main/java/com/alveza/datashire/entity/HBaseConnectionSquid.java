/*
 * A Squid of the HBASE type stored in DS_SQUID, holding a connection URL, a database type code and
 * a list of source tables. Only url and db_type carry column annotations. sourceTableList has no
 * mapping and starts null.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.sql.Types;
import java.util.List;

@MultitableMapping(
	pk = "id",
	name = {"DS_SQUID"},
	desc = ""
)
public class HBaseConnectionSquid extends Squid {
	
	@ColumnMpping(
	    name = "url",
	    valueReg = "",
	    type = Types.VARCHAR,
	    nullable = true,
	    precision = 500,
	    desc = ""
	)
	private String url;
	
	// The column name db_type_id differs from the field name db_type, so queries and mapping code
	// must use db_type_id.
	@ColumnMpping(
	    name = "db_type_id",
	    valueReg = "",
	    type = Types.INTEGER,
	    nullable = true,
	    desc = ""
	)
	private int db_type;
	
	private List<SourceTable> sourceTableList;
    
	public HBaseConnectionSquid() {
		this.setType(DSObjectType.HBASE.value());
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<SourceTable> getSourceTableList() {
		return sourceTableList;
	}

	public void setSourceTableList(List<SourceTable> sourceTableList) {
		this.sourceTableList = sourceTableList;
	}

	public int getDb_type() {
		return db_type;
	}

	public void setDb_type(int db_type) {
		this.db_type = db_type;
	}
	
}
