/*
 * Wraps one search hit as an ordered list of PathItem steps; the list is null until setPathItems
 * is called.
 */
package com.alveza.datashire.entity;

import java.util.List;

/**
 * One search hit, as the path from the object up to its repository.
 */
public class FindResult {
    private List<PathItem> pathItems;

    public List<PathItem> getPathItems() {
        return pathItems;
    }

    public void setPathItems(List<PathItem> pathItems) {
        this.pathItems = pathItems;
    }

}
