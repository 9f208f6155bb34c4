/*
 * JSON layer over fastjson for the socket server. The writers wrap a service result in a packet
 * with dataList or info, take the numeric code from a ReturnValue or MessageCode, and log a
 * warning for any code other than SUCCESS. They serialise with circular-reference detection turned
 * off. The readers turn request text into maps, beans and lists and return null instead of
 * throwing on bad input, so callers must check for null.
 */
package com.alveza.datashire.utility;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoMessagePacket;
import com.alveza.datashire.sprint7.packet.InfoNewMessagePacket;
import com.alveza.datashire.sprint7.packet.ListMessagePacket;

/**
 * JSON helpers (fastjson): parses request bodies and builds the reply packets
 * ({"code":..,"type":"<DSObjectType name>",...}).
 */
public class JsonUtil {

    private static final Logger logger = Logger.getLogger(JsonUtil.class);

    /** Features of every reply: no "$ref" back-references, so each object is written in full. */
    private static final SerializerFeature[] FEATURES = {SerializerFeature.DisableCircularReferenceDetect};

    /**
     * Adds WriteDateUseDateFormat so Date values are written as formatted text; only toJsonString
     * with dateFormat 1 uses this set.
     */
    private static final SerializerFeature[] FEATURES_WITH_DATES = {
            SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteDateUseDateFormat};

    // ---------------------------------------------------------------- writing

    /** The object as JSON. */
    public static String toJSONString(Object obj) {
        // Because reference detection is off, an object graph passed to any writer must be
        // acyclic, and an object shared in several places is written in full each time.
        return JSON.toJSONString(obj, FEATURES);
    }

    /** The object as JSON (same as toJSONString). */
    public static String object2Json(Object obj) {
        return JSON.toJSONString(obj, FEATURES);
    }

    /** The object as JSON (same as toJSONString). */
    public static String toGsonString(Object obj) {
        return JSON.toJSONString(obj, FEATURES);
    }

    /** A list reply: {"code", "type", "dataList"}; the code comes from out. */
    public static <T> String toString(List<T> dataList, DSObjectType type, ReturnValue out) {
        // A null out, or one with no message code, gives -1, which is logged as a failure and sent
        // as the code.
        int c = code(out);
        if (c != MessageCode.SUCCESS.value()) {
            // The warning is the only effect of a failure code; the reply is still built and
            // returned, and the logged size is -1 for a null list.
            logger.warn(MessageFormat.format(
                    "Service Execute Failed! (result-size = {0}, msg-code = {1}, obj-type = {2})",
                    dataList == null ? -1 : dataList.size(), c, type));
        }
        ListMessagePacket packet = new ListMessagePacket();
        packet.setCode(c);
        packet.setDataList(dataList);
        packet.setType(type);
        return JSON.toJSONString(packet, FEATURES);
    }

    /** An object reply: {"code", "type", "info"}; the code comes from out. */
    public static <T> String toString(T object, DSObjectType type, ReturnValue out) {
        // Java picks this overload over the List one only when the argument's static type is not a
        // List, so a list passed as Object is sent under "info", not "dataList".
        int c = code(out);
        if (c != MessageCode.SUCCESS.value()) {
            logger.warn(MessageFormat.format(
                    "Service Execute Failed! (msg-code = {0}, obj-type = {1})", c, type));
        }
        InfoMessagePacket packet = new InfoMessagePacket();
        packet.setCode(c);
        packet.setInfo(object);
        packet.setType(type);
        return JSON.toJSONString(packet, FEATURES);
    }

    /** A map reply: {"code", "type", "info": map}; the code comes from out. */
    public static String infoNewMessagePacket(Map<String, Object> map, DSObjectType type, ReturnValue out) {
        // NODATA and other non-success codes still produce a full reply with the map under info;
        // only the code differs.
        return toJsonString(map, type, out == null ? null : out.getMessageCode());
    }

    /** An object reply: {"code", "type", "info"}; a null type leaves "type" out. */
    public static String toJsonString(Object object, DSObjectType type, MessageCode code) {
        return JSON.toJSONString(newInfoPacket(object, type, code), FEATURES);
    }

    /**
     * As toJsonString(Object, DSObjectType, MessageCode); dateFormat == 1 writes dates as
     * "yyyy-MM-dd HH:mm:ss" text instead of milliseconds (preview rows of outside data).
     */
    public static String toJsonString(Object object, DSObjectType type, MessageCode code, int dateFormat) {
        // Any other dateFormat value, such as 0, keeps dates as epoch milliseconds.
        return JSON.toJSONString(newInfoPacket(object, type, code),
                dateFormat == 1 ? FEATURES_WITH_DATES : FEATURES);
    }

    private static InfoNewMessagePacket newInfoPacket(Object object, DSObjectType type, MessageCode code) {
        // Same -1 fallback as code(ReturnValue), here for a null MessageCode.
        int c = code == null ? -1 : code.value();
        if (c != MessageCode.SUCCESS.value()) {
            logger.warn(MessageFormat.format(
                    "Service Execute Failed! (msg-code = {0}, obj-type = {1})", c, type));
        }
        InfoNewMessagePacket packet = new InfoNewMessagePacket();
        packet.setCode(c);
        packet.setInfo(object);
        packet.setType(type);
        return packet;
    }

    private static int code(ReturnValue out) {
        if (out != null && out.getMessageCode() != null) {
            return out.getMessageCode().value();
        }
        return -1;
    }

    // ---------------------------------------------------------------- reading

    /**
     * The JSON object as a HashMap (a String is parsed, a Map is copied, anything else is
     * written and parsed again). Nested objects and arrays stay fastjson values whose toString()
     * is JSON. The value type is the caller's choice and is not checked. Null or unparsable
     * input gives null.
     */
    @SuppressWarnings("unchecked")
    public static <V> HashMap<String, V> toHashMap(Object json) {
        if (json == null) {
            return null;
        }
        try {
            Map<String, Object> map;
            if (json instanceof Map) {
                // A Map input is copied shallowly below, not parsed, so its nested values keep
                // their own Java types.
                map = (Map<String, Object>) json;
            } else {
                // Any other object is written to JSON text and read back, so its bean properties
                // become map keys.
                String text = json instanceof String ? (String) json : JSON.toJSONString(json);
                map = JSON.parseObject(text);
            }
            // A new HashMap is returned each time, so callers may change it without touching the
            // input. Because the cast is unchecked, a wrong V shows up only as a
            // ClassCastException where a value is read.
            return map == null ? null : new HashMap<String, V>((Map<String, V>) map);
        } catch (Exception e) {
            logger.warn("toHashMap: cannot parse " + json, e);
            return null;
        }
    }

    /** The JSON text as a bean of the class; null or unparsable input gives null. */
    public static <T> T toGsonBean(String json, Class<T> c) {
        if (json == null) {
            return null;
        }
        try {
            // Any parse or mapping error is logged at warn with the input and becomes null, so
            // null means either null input or bad input.
            return JSON.parseObject(json, c);
        } catch (Exception e) {
            logger.warn("toGsonBean: cannot parse " + c.getName() + " from " + json, e);
            return null;
        }
    }

    /** The JSON text as a bean of the class (same as toGsonBean). */
    public static <T> T object2HashMap(String json, Class<T> c) {
        return toGsonBean(json, c);
    }

    /** The JSON array text as a list of the class; null or unparsable input gives null. */
    public static <T> List<T> toGsonList(String json, Class<T> c) {
        if (json == null) {
            return null;
        }
        try {
            // Each array element is mapped to c; an empty array text "[]" gives an empty list, not
            // null.
            return JSON.parseArray(json, c);
        } catch (Exception e) {
            logger.warn("toGsonList: cannot parse " + c.getName() + " list from " + json, e);
            return null;
        }
    }

    /**
     * A JSON array value (a String, or a List already parsed, e.g. a map entry) as a list of the
     * class; null gives null.
     */
    public static <T> List<T> toList(Object json, Class<T> c) {
        if (json == null) {
            return null;
        }
        // A List already parsed, such as a JSONArray value from toHashMap, is written back to text
        // and parsed again so its elements become instances of c.
        String text = json instanceof String ? (String) json : JSON.toJSONString(json);
        return toGsonList(text, c);
    }
}
