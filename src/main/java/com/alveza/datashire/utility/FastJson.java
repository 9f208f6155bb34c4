/*
 * Converts between JSON and objects with fastjson. It wraps a service result, either a list or a
 * single object, in a message packet that carries the result code and object type, and serializes
 * that packet. Any result whose code is missing or not SUCCESS is logged as a warning but is still
 * packed and returned.
 */
package com.alveza.datashire.utility;

import com.alibaba.fastjson.JSON;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoMessagePacket;
import com.alveza.datashire.sprint7.packet.ListMessagePacket;

import java.text.MessageFormat;
import java.util.List;

import org.apache.log4j.Logger;

public class FastJson {

    /**
     * Delegates to JSON.parseObject, which binds the JSON text to an instance of mainClass.
     */
    public final static <T> T json2Object(final String jsonStr, Class<T> mainClass) {
        return JSON.parseObject(jsonStr, mainClass);
    }

    /**
     * A null out is logged with code -1 and leaves the packet's code unset. A null list is logged
     * with size -1 and is still placed in the packet.
     */
    public static final String toString(List<?> obj, DSObjectType type,MessageCode out) {
        if (out == null || out != MessageCode.SUCCESS) {
            logger.warn(MessageFormat.format(
                    "Service Execute Failed! (result-size = {0}, msg-code = {1}, msg-info = {2})",
                    obj == null ? -1 : obj.size(), out == null ? -1 : out.value(), out));
        }
        ListMessagePacket listMessage = new ListMessagePacket();
        if(out != null) {
            listMessage.setCode(out.value());
        }
        listMessage.setDataList(obj);
        listMessage.setType(type);
        return JSON.toJSONString(listMessage);
    }

    public static final String toString(Object obj, DSObjectType type, ReturnValue out) {
        // c stays -1 when out or its message code is null, so the packet carries -1 and the
        // warning is logged. Example: toString(obj, type, null) produces a packet with code -1.
        int c = -1;
        if(out != null && out.getMessageCode() != null){
            c = out.getMessageCode().value();
        }
        if (c != MessageCode.SUCCESS.value()) {
            logger.warn(MessageFormat.format(
                    "Service Execute Failed! (msg-code = {0}, msg-info = {1}, obj-type = {2})",
                    c, MessageCode.parse(c), type));
        }
        InfoMessagePacket infoMessagePacket = new InfoMessagePacket();
        infoMessagePacket.setCode(c);
        infoMessagePacket.setInfo(obj);
        infoMessagePacket.setType(type);
        return JSON.toJSONString(infoMessagePacket);
    }

    private transient static Logger logger = Logger.getLogger(FastJson.class);
}
