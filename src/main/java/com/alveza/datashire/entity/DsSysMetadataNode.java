/*
 * Maps one DS_SYS_METADATA_NODE row; PARENT_ID refers to another node by id, so nodes link to each
 * other only through ids, not object references. The class implements Serializable but declares no
 * serialVersionUID, so Java computes one from the class shape. Adding or changing fields changes
 * that value and stops objects serialized earlier from being read back.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A stored node of the metadata tree (DS_SYS_METADATA_NODE); its attributes are DsSysMetadataNodeAttr rows.
 */
@MultitableMapping(name = "DS_SYS_METADATA_NODE", pk = "ID", desc = "")
public class DsSysMetadataNode implements Serializable {
    /**
     * Integer rather than int, so an id can be null, unlike the int ids of the other entities.
     */
    @ColumnMpping(name = "ID", desc = "", type = Types.INTEGER, precision = 0, nullable = false, valueReg = "")
    private Integer id;
    /**
     * Also boxed, so a null from this nullable column stays null instead of turning into 0.
     */
    @ColumnMpping(name = "PARENT_ID", desc = "", type = Types.INTEGER, precision = 0, nullable = true, valueReg = "")
    private Integer parentId;
    @ColumnMpping(name = "NODE_NAME", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String nodeName;
    @ColumnMpping(name = "NODE_TYPE", desc = "", type = Types.VARCHAR, precision = 100, nullable = true, valueReg = "")
    private String nodeType;
    /**
     * java.sql.Timestamp is Serializable, so this field does not stop the class from being
     * serialized.
     */
    @ColumnMpping(name = "CREATION_DATE", desc = "", type = Types.TIMESTAMP, precision = 0, nullable = true, valueReg = "")
    private Timestamp creationDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public Timestamp getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

}
