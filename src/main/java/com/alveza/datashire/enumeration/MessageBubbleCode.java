/*
 * Numbers the validation message bubbles sent to the client, from 1 for a filter SQL syntax error
 * up to 33 for a deleted reference column. Each constant keeps its code in _value. valueOf(int)
 * resolves a code through a map built on first use and throws on an unknown code. parse(int) scans
 * the constants and returns null instead, and parse(String) resolves the constant name.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes of the validation message bubbles pushed to the client (bubble_code); SquidValidationTask
 * switches on them.
 */
public enum MessageBubbleCode {
    /**
     * Codes run from 1 to 33 with no gaps, and each name starts with ERROR_ or WARN_ by the level
     * of the message. A new constant needs a code that no other constant uses, because the lookup
     * map keeps only the last constant put under a code.
     */
    ERROR_SQL_SYNTAX_FILTER(1),
    ERROR_SQL_SYNTAX_JOIN(2),
    ERROR_SQL_SYNTAX_INCREMENT(3),
    WARN_SQUID_NO_LINK(4),
    WARN_TRANSFORMATION_NO_LINK(5),
    WARN_COLUMN_NO_TRANSFORMATION(6),
    ERROR_NO_DB_TABLE_NAME(7),
    WARN_DATASQUID_NO_SQUIDINDEXES(8),
    ERROR_SQUID_CONNECTION_NO_HOST(9),
    ERROR_SQUID_CONNECTION_NO_RDBMSTYPE(10),
    ERROR_SQUID_CONNECTION_NO_DATABASE_NAME(11),
    ERROR_SQUID_CONNECTION_NO_FILE_PATH(12),
    ERROR_WEIBO_CONNECTION_NO_SERVICE_PROVIDER(13),
    WARN_WEB_CONNECTION_NO_URL_LIST(14),
    ERROR_DOC_EXTRACT_SQUID_NO_DELIMITER(15),
    ERROR_DOC_EXTRACT_SQUID_NO_FIELD_LENGTH(16),
    ERROR_WEBLOG_EXTRACT_SQUID_NO_SOURCE_DATA(17),
    ERROR_TRAN_PARAMETERS(18),
    ERROR_TERMEXTRACT_REG_EXPRESSION_SYNTAX(19),
    WARN_REPORT_SQUID_NO_PUBLISHING_FOLDER(20),
    ERROR_REPORT_SQUID_NO_TEMPLATE_DEFINITION(21),
    WARN_DATA_MININGSQUID_TRAINING_PERCENTAGE(22),
    ERROR_PREDICT_MODEL_SQUID_BY_DELETED(23),
    WARN_REPORT_SQUID_COLUMNS_BY_DELETED(24),
    ERROR_COLUMN_DATA_TYPE(25),
    ERROR_AGGREGATION_OR_GROUP(26),
    ERROR_SYNTAX_TABLE_NAME(27),
    ERROR_NOT_PERSISTENT_TABLE(28),
    ERROR_INDEXES_NOT_SYNCHRONIZED(29),
    ERROR_SYNCHRONIZED(30),
    ERROR_DB_TABLE_NAME(31),
    ERROR_COLUMN_NO_TRANSFORMATION(32),
    ERROR_REFERENCE_COLUMN_DELETED(33);

    private int _value;

    private static Map<Integer, MessageBubbleCode> map = null;

    MessageBubbleCode(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * An unknown code throws EnumException here, while parse(int) returns null.
     */
    public static MessageBubbleCode valueOf(int value) throws EnumException {
        // The map stays null until the first call, and the loop then puts every constant under its
        // code. Later calls only do the lookup.
        if (map == null) {
            map = new HashMap<Integer, MessageBubbleCode>();
            for (MessageBubbleCode tmp : MessageBubbleCode.values()) {
                map.put(tmp.value(), tmp);
            }
        }
        MessageBubbleCode type = map.get(value);
        if (type == null) {
            throw new EnumException();
        }
        return type;
    }

    public static MessageBubbleCode parse(int t) {
        // Linear scan over the 33 constants in declaration order; parse(20) returns
        // WARN_REPORT_SQUID_NO_PUBLISHING_FOLDER and parse(0) returns null.
        for (MessageBubbleCode result : MessageBubbleCode.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Takes the constant name, e.g. "ERROR_SQL_SYNTAX_FILTER"; any other text throws IllegalArgumentException.
     */
    public static MessageBubbleCode parse(String name) {
        return Enum.valueOf(MessageBubbleCode.class, name);
    }
}
