/*
 * Tags NoSQL database kinds with integer codes, currently only MONGODB as 1, and offers three
 * lookups that differ on a miss: valueOf(int) throws EnumException, parse(int) returns null, and
 * parse(String) matches the constant name.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

public enum NoSQLDataBaseType {

    MONGODB(1);


    private int _value;
    NoSQLDataBaseType(int value){
        _value = value;
    }

    /**
     * Built on the first valueOf(int) call from all constants keyed by their code, and reused by
     * every later call.
     */
    private static Map<Integer,NoSQLDataBaseType> map = null;

    public int value(){
        return _value;
    }

    public static NoSQLDataBaseType valueOf(int value) throws EnumException {
        NoSQLDataBaseType type = null;
        if(map == null){
            map = new HashMap<Integer, NoSQLDataBaseType>();
            for(NoSQLDataBaseType tmp : NoSQLDataBaseType.values()){
                map.put(tmp.value(),tmp);
            }
        }

        type = map.get(value);
        if(type == null){
            throw new EnumException();
        }

        return type;
    }

    public static NoSQLDataBaseType parse(int t) {
        for (final NoSQLDataBaseType result : NoSQLDataBaseType.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    /**
     * Name lookup is exact and case-sensitive, so "MONGODB" matches but "mongodb" throws
     * IllegalArgumentException.
     */
    public static NoSQLDataBaseType parse(String name) {
        NoSQLDataBaseType sys = Enum.valueOf(NoSQLDataBaseType.class, name);
        return sys;
    }
}
