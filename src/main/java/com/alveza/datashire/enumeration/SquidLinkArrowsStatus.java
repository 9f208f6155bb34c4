/*
 * Assigns codes 1 to 5 to link arrow styles, from BASEARROW to NOARROW, and converts a code back
 * to its constant through a lazily built map.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

public enum SquidLinkArrowsStatus {

	BASEARROW(1),
	SOLIDARROW(2),
	CIRCLEARROW(3),
	RECTARROW(4),
    NOARROW(5);



    private int _value;
    SquidLinkArrowsStatus(int value){
        _value = value;
    }

    private static Map<Integer,SquidLinkArrowsStatus> map = null;

    public int value(){
        return _value;
    }

    /**
     * Strict lookup: valueOf(5) returns NOARROW, and any code outside 1 to 5 throws EnumException
     * instead of returning null.
     */
    public static SquidLinkArrowsStatus valueOf(int value) throws EnumException {
        SquidLinkArrowsStatus type = null;
        if(map == null){
            map = new HashMap<Integer, SquidLinkArrowsStatus>();
            for(SquidLinkArrowsStatus tmp : SquidLinkArrowsStatus.values()){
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
