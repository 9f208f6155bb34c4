/*
 * Cancels every repository validation task registered under the caller's session token and reports
 * their ids in a REPOSITORY info reply. RepositoryValidationService does the cancelling; this
 * method only builds the reply.
 */
package com.alveza.datashire.sprint7.service.workspace;

import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Cancels the repository table validation tasks of the calling client.
 */
@Service
public class ValidationCancleService implements IValidationCancleService {

    /** Reply info: {"TaskIds": the cancelled tasks}; NODATA when the client had none. */
    @Override
    public String cancle() {
        ReturnValue out = new ReturnValue();
        // ids.isEmpty() below depends on cancelTasks returning an empty list rather than null when
        // the client has no tasks.
        List<String> ids = RepositoryValidationService.cancelTasks(TokenUtil.getToken());
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("TaskIds", ids);
        // With no tasks the reply is still built, with TaskIds [] and code NODATA, so the client
        // gets an answer either way.
        out.setMessageCode(ids.isEmpty() ? MessageCode.NODATA : MessageCode.SUCCESS);
        return JsonUtil.infoNewMessagePacket(result, DSObjectType.REPOSITORY, out);
    }
}
