/*
 * Holds a list of ProjectModuleInfo entries and declares no constructors or accessors.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.entity.operation.ProjectModuleInfo;

import java.util.List;

/**
 * 导入模块所需要的信息
 *
 */
public class ImportModuleInfo {
    private List<ProjectModuleInfo> projectModuleList;
}
