/*
 * Bundles the Transformation list and the TransformationLink list from one drag into a single
 * return value. The setters keep the given list references as they are, and a list that is never
 * set is null rather than empty.
 */
package com.alveza.datashire.entity;

import java.util.List;

/**
 * Result of dragging transformations: the transformations and the transformation links made.
 */
public class SpecialTransformationAndLinks {
    private List<Transformation> transformations;
    private List<TransformationLink> transformationLinks;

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
