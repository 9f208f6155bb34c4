/*
 * JPA entity for one name/value attribute row in DS_SYS_METADATA_NODE_ATTR, tied to a
 * DsSysMetadataNode through the NODE_ID column. The JPA annotations sit on the getters, so the
 * provider reads and writes state through the accessors. The ColumnMpping annotations on the
 * fields give a separate column description for the MultitableMapping side. The node link appears
 * twice: as a lazily loaded DsSysMetadataNode object and as the raw metadataNodeId integer, and
 * both use NODE_ID.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 元数据类型的其他相关属性:用于在metadata_node中有些类型的元数据 有几种属性进行描述。
 *
 */

@Entity
@MultitableMapping(
    name = "DS_SYS_METADATA_NODE_ATTR",
    pk = "",
    desc = ""
    )
@Table(name = "DS_SYS_METADATA_NODE_ATTR", catalog = "PUBLIC", schema = "PUBLIC")
public class DsSysMetadataNodeAttr implements Serializable {
    @ColumnMpping(name = "ID", desc = "",
        nullable = true, precision = 100, type = 4, valueReg = "")
    private Integer id;
    /**
     * The related node is reached through getDsSysMetadataNode. It has no ColumnMpping, so only
     * the JPA getter mapping describes it.
     */
    private DsSysMetadataNode dsSysMetadataNode;
    @ColumnMpping(name = "ATTR_NAME", desc = "",
        nullable = true, precision = 100, type = 12, valueReg = "")
    private String attrName;
    @ColumnMpping(name = "ATTR_VALUE", desc = "", 
        nullable = true, precision = 100, type = 12, valueReg = "")
    private String attrValue;
    @ColumnMpping(name = "CREATION_DATE", desc = "CREATION_DATE", 
        nullable = true, precision = 50, type = 93, valueReg = "")
    private Timestamp creationDate;
    /**
     * Raw key for the same NODE_ID column that the node relation joins on. Setting this field does
     * not change the dsSysMetadataNode reference, and setting the reference does not change this
     * field.
     */
    @ColumnMpping(name = "NODE_ID", desc = "",
        nullable = false, precision = 100, type = 4, valueReg = "")
    private Integer metadataNodeId;
    
    public DsSysMetadataNodeAttr() {
    }

    public DsSysMetadataNodeAttr(Integer id) {
        this.id = id;
    }

    /**
     * Fills every field except metadataNodeId, which stays null until setMetadataNodeId is called.
     */
    public DsSysMetadataNodeAttr(Integer id, DsSysMetadataNode dsSysMetadataNode, String attrName,
                                 String attrValue, Timestamp creationDate) {
        this.id = id;
        this.dsSysMetadataNode = dsSysMetadataNode;
        this.attrName = attrName;
        this.attrValue = attrValue;
        this.creationDate = creationDate;
    }

    @Id
    @javax.persistence.Column(name = "ID", unique = true, nullable = false)
    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * LAZY fetch loads the node on first access, so the persistence context must still be open
     * when getDsSysMetadataNode is first used.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "NODE_ID")
    public DsSysMetadataNode getDsSysMetadataNode() {
        return this.dsSysMetadataNode;
    }

    public void setDsSysMetadataNode(DsSysMetadataNode dsSysMetadataNode) {
        this.dsSysMetadataNode = dsSysMetadataNode;
    }

    @javax.persistence.Column(name = "ATTR_NAME", length = 100)
    public String getAttrName() {
        return this.attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    @javax.persistence.Column(name = "ATTR_VALUE", length = 500)
    public String getAttrValue() {
        return this.attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    @javax.persistence.Column(name = "CREATION_DATE", length = 26)
    public Timestamp getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

    @javax.persistence.Column(name = "NODE_ID")
    public Integer getMetadataNodeId() {
        return metadataNodeId;
    }

    public void setMetadataNodeId(Integer metadataNodeId) {
        this.metadataNodeId = metadataNodeId;
    }
}
