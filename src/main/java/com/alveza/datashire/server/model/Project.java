/*
 * Project bean for the server mappers. Id, key, name, description, owning repository and the two
 * timestamps each map to a DS_PROJECT column through ColumnMpping, while the squid flows and
 * variables carry no mapping. The two lists are held as plain references and stay null until set,
 * because nothing here loads them. The dates are kept as strings even though the column type is
 * TIMESTAMP, so their text form depends on whoever fills them.
 */
package com.alveza.datashire.server.model;

import com.alveza.datashire.annotation.ColumnMpping;
import com.alveza.datashire.annotation.MultitableMapping;
import java.sql.Types;
import java.util.List;

/**
 * Project bean of the server mappers (DS_PROJECT). The columns are those of entity.Project; it
 * stands apart because its lists hold server.model.SquidFlow and server.model.DSVariable.
 */
@MultitableMapping(name = "DS_PROJECT", pk = "ID", desc = "")
public class Project {
    /**
     * Only id is declared non-nullable; as an int it reads 0 until a row or an insert fills it.
     */
    @ColumnMpping(name = "id", desc = "", type = Types.INTEGER, nullable = false)
    private int id;
    @ColumnMpping(name = "key", desc = "", type = Types.VARCHAR, precision = 100)
    private String key;
    @ColumnMpping(name = "name", desc = "", type = Types.VARCHAR, precision = 100)
    private String name;
    @ColumnMpping(name = "description", desc = "", type = Types.VARCHAR, precision = 500)
    private String description;
    /**
     * Id of the owning repository row; as an int it is 0 until set.
     */
    @ColumnMpping(name = "repository_id", desc = "", type = Types.INTEGER)
    private int repository_id;
    @ColumnMpping(name = "creation_date", desc = "", type = Types.TIMESTAMP)
    private String creation_date;
    @ColumnMpping(name = "modification_date", desc = "", type = Types.TIMESTAMP)
    private String modification_date;
    /**
     * These lists have no ColumnMpping, so they are not DS_PROJECT columns; they are filled
     * separately, and the setters keep the given list objects without copying them.
     */
    private List<SquidFlow> squidFlowList;
    private List<DSVariable> variables;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRepository_id() {
        return repository_id;
    }

    public void setRepository_id(int repository_id) {
        this.repository_id = repository_id;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getModification_date() {
        return modification_date;
    }

    public void setModification_date(String modification_date) {
        this.modification_date = modification_date;
    }

    public List<SquidFlow> getSquidFlowList() {
        return squidFlowList;
    }

    public void setSquidFlowList(List<SquidFlow> squidFlowList) {
        this.squidFlowList = squidFlowList;
    }

    public List<DSVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<DSVariable> variables) {
        this.variables = variables;
    }
}
