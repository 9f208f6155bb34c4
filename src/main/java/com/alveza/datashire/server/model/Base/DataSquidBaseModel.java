/*
 * Holds a data squid with everything drawn on it: its own columns, the reference columns it takes
 * from upstream squids, its transformations and the links between them. The setters store the
 * given list objects as they are, with no copy, so a change to a returned list also changes this
 * model. Each list stays null until it is set.
 */
package com.alveza.datashire.server.model.Base;

import com.alveza.datashire.server.model.Column;
import com.alveza.datashire.server.model.ReferenceColumn;
import com.alveza.datashire.server.model.Transformation;
import com.alveza.datashire.server.model.TransformationLink;
import java.util.List;

/**
 * A data squid with its columns, reference columns, transformations and transformation links, as
 * the server services return it.
 */
public class DataSquidBaseModel extends SquidModelBase {
    private List<Column> columns;
    /**
     * Despite the name sourceColumns, this list holds ReferenceColumn rows, the columns coming in
     * from upstream squids.
     */
    private List<ReferenceColumn> sourceColumns;
    private List<Transformation> transformations;
    private List<TransformationLink> transformationLinks;

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public List<ReferenceColumn> getSourceColumns() {
        return sourceColumns;
    }

    public void setSourceColumns(List<ReferenceColumn> sourceColumns) {
        this.sourceColumns = sourceColumns;
    }

    public List<Transformation> getTransformations() {
        return transformations;
    }

    public void setTransformations(List<Transformation> transformations) {
        this.transformations = transformations;
    }

    public List<TransformationLink> getTransformationLinks() {
        return transformationLinks;
    }

    public void setTransformationLinks(List<TransformationLink> transformationLinks) {
        this.transformationLinks = transformationLinks;
    }
}
