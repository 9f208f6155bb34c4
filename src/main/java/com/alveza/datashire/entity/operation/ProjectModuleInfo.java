/*
 * Wraps a list of SquidFlowModuleInfo entries; the constructor leaves it null.
 */
package com.alveza.datashire.entity.operation;

import java.util.List;

public class ProjectModuleInfo {

    private List<SquidFlowModuleInfo> squidFlowList;

    public ProjectModuleInfo() {
    }
}
