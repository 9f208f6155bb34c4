/*
 * Keeps a column and a transformation together so they pass as one value. Both start null, and the
 * class does not check that they belong to each other.
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.Transformation;

/**
 * A column dragged onto a stage squid together with its transformation.
 */
public class TransformationAndCloumn {
    private Column column;
    private Transformation transformation;

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

}
