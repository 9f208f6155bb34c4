/*
 * Maps the repository kinds STAR, THREENF and DATAVAULT to codes 1 to 3 and resolves a code back
 * to its constant only through valueOf(int).
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

public enum RepositoryType {
    STAR(1),
    THREENF(2),
    DATAVAULT(3);

    private int _value;
    RepositoryType(int value){
        _value = value;
    }

    private static Map<Integer,RepositoryType> map = null;

    public int value(){
        return _value;
    }

    /**
     * Builds the code map on first use; valueOf(2) returns THREENF, while 0 or 4 throws
     * EnumException.
     */
    public static RepositoryType valueOf(int value) throws EnumException {
        RepositoryType type = null;
        if(map == null){
            map = new HashMap<Integer, RepositoryType>();
            for(RepositoryType tmp : RepositoryType.values()){
                map.put(tmp.value(),tmp);
            }
        }

        type = map.get(value);
        if(type == null){
            throw new EnumException();
        }

        return type;
    }

}
