/*
 * Declares three per-squid validation steps. Each takes the running BuildInfo list, the shared
 * request map, the squid and a data adapter, and returns the BuildInfo list to continue with.
 */
package com.alveza.datashire.complieValidate;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.BuildInfo;
import com.alveza.datashire.entity.Squid;

import java.util.List;
import java.util.Map;

public interface ICompileValidateService {


    public List<BuildInfo> validateConnection(List<BuildInfo> buildInfoList, Map<String, Object> map, Squid squid, IRelationalDataManager adapter);

    public List<BuildInfo> validateSingleSquid(List<BuildInfo> buildInfoList, Map<String, Object> map, Squid squid, IRelationalDataManager adapter);

    public List<BuildInfo> validateExtractName(List<BuildInfo> buildInfoList, Map<String, Object> map, Squid squid, IRelationalDataManager adapter);

}
