/*
 * Gives ascending and descending order the codes 1 and 2, which can be looked up leniently by code
 * or by exact constant name.
 */
package com.alveza.datashire.enumeration;

/**
 * 排序状态，1是顺序排序，2是反序排序;
 *
 */
public enum SortTypeEnum {
    ASC(1),// 顺序排序
    DEAC(2);// 反序排序

    private int value;

    SortTypeEnum(int v) {
        this.value = v;
    }

    public int value() {
        return this.value;
    }

    /**
     * Returns null for any code other than 1 or 2, for example parse(0).
     */
    public static SortTypeEnum parse(int t) {
        for (final SortTypeEnum result : SortTypeEnum.values()) {
            if (result.value() == t) {
                return result;
            }
        }
        return null;
    }

    public static SortTypeEnum parse(String name) {
        SortTypeEnum sys = Enum.valueOf(SortTypeEnum.class, name);
        return sys;
    }
}
