/*
 * Infers a column's storage type from at most 100 sample cell values, and builds column names that
 * can be used to create a table. checkColumnType resets six static counters, lets parseType add
 * one to a single counter for each counted cell, then picks a type from which counters are
 * non-zero. getColumnNames passes each field name through checkDBFieldNames and then
 * checkDuplicateNames against the names built so far, and pads with numbered "col" names up to
 * fieldNumber.
 */
package com.alveza.datashire.server.utils.utility;

import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.utility.DateTimeUtils;
import com.alveza.datashire.utility.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataTypeDetecation {

    /**
     * Counters are filled by parseType. They are static, so checkColumnType synchronizes on the
     * class and calls initNumbers before parsing, which keeps counts from an earlier call from
     * carrying over.
     */
    private static int intType = 0;

    private static int decimalType = 0;

    private static int doubleType = 0;

    private static int varcharType = 0;

    private static int dateType = 0;

    private static int timestampType = 0;

    /**
     * 检测单列字段的数据类型
     *
     * @param columnData
     * @return
     */
    public static synchronized SystemDatatype checkColumnType(List<String> columnData) {


        // More than 100 values are rejected outright rather than truncated.
        if (columnData.size() > 100)
            throw new RuntimeException("checkColumnType函数传入的集合数量超过100个，请检查代码。");

        initNumbers();
        // 循环解析每行的数据内容
        for (String data : columnData) {
            // The returned type is ignored; only the counter that parseType bumps matters.
            DataTypeDetecation.parseType(data);
        }
        // 根据每种类型的数量来判断最佳的字段类型
        SystemDatatype type = SystemDatatype.UNKNOWN;
        // Any text, date or timestamp cell forces NVARCHAR, so even a date column is typed
        // NVARCHAR. Otherwise the widest numeric kind seen wins: ["1","2.5"] gives intType 1 and
        // doubleType 1, hence DOUBLE. An empty list, or one whose cells are all skipped as null,
        // leaves every counter at zero and falls to the final NVARCHAR.
        if (varcharType != 0 || dateType != 0 || timestampType != 0) {
            type = SystemDatatype.NVARCHAR;
        } else if (varcharType == 0 && dateType == 0 && timestampType == 0
                && doubleType != 0) {
            type = SystemDatatype.DOUBLE;
        } else if (varcharType == 0 && dateType == 0 && timestampType == 0
                && doubleType == 0 && decimalType != 0) {
            type = SystemDatatype.DECIMAL;
        } else if (varcharType == 0 && dateType == 0 && timestampType == 0
                && doubleType == 0 && decimalType == 0 && intType != 0) {
            type = SystemDatatype.INT;
        } else {
            type = SystemDatatype.NVARCHAR;
        }
        return type;

    }

    /**
     * 解析每行的数据内容
     *
     * @param cellData
     */
    private static SystemDatatype parseType(String cellData) {
        // Cells that StringUtils.isNull reports as null are not counted, so they never sway the
        // column type.
        if (StringUtils.isNull(cellData)) {
            return SystemDatatype.NVARCHAR;
        }
        // Checks run from most to least specific (datetime, date, int, double, text), and the
        // first parse that succeeds decides the counter. The shared datetime formatter is made
        // strict first, so out-of-range fields fail instead of rolling over.
        try {
            DateTimeUtils.DateTimeFormater.setLenient(false);
            Timestamp d = new Timestamp(DateTimeUtils.DateTimeFormater.parse(cellData)
                    .getTime());
            timestampType++;
            return SystemDatatype.DATETIME;
        } catch (Exception e) {
            try {
                DateTimeUtils.DateFormater.parse(cellData);
                dateType++;
                return SystemDatatype.DATETIME;
            } catch (Exception e1) {
                try {
                    @SuppressWarnings("unused")
                    Integer s = Integer.valueOf(cellData);
                    intType++;
                    return SystemDatatype.INT;
                } catch (Exception e2) {
                    try {
                        // A finite double whose Double.toString form uses an exponent counts as
                        // text. "12345678.9" prints as "1.23456789E7", and "3000000000", too big
                        // for Integer, prints as "3.0E9", so both bump varcharType, while "123.45"
                        // bumps doubleType. Values that overflow to infinity, such as "1e400",
                        // also count as text.
                        Object ob = Double.valueOf(cellData);
                        if (!(Double.isInfinite((Double) ob))) {
                            if (ob.toString().indexOf("E") > 0) {
                                varcharType++;
                            } else {
                                doubleType++;
                            }
                        } else {
                            varcharType++;
                        }
                        return SystemDatatype.DOUBLE;
                    } catch (Exception e3) {
                        try {
                            @SuppressWarnings("unused")
                            String a = String.valueOf(cellData);
                            varcharType++;
                            return SystemDatatype.NVARCHAR;
                        } catch (Exception e4) {
                            return SystemDatatype.NVARCHAR;
                        }
                    }
                }
            }
        }
    }


    /**
     * 获取抽取表时的字段名称集合，可直接用于创建表使用
     *
     * @param fieldNames
     * @param fieldNumber
     * @return
     */
    public static List<String> getColumnNames(List<String> fieldNames, int fieldNumber) {
        List<String> columnNames = new ArrayList<String>();

        if (fieldNames == null) {
            fieldNames = new ArrayList<String>();
        }

        // Example: names ["id","名称","名称"] with fieldNumber 5 give "id", "col" and "col_1", and the
        // padding loop then adds "col_2" and "col_3".
        for (String fieldName : fieldNames) {
            String checkedDBName = checkDBFieldNames(fieldName);
            String checkDuplicateName = checkDuplicateNames(checkedDBName, columnNames);
            columnNames.add(checkDuplicateName);
        }


        // Padding adds nothing when fieldNumber is not larger than the name count. A null list is
        // treated as empty, so every column gets a padded name.
        for (int i = 0; i < fieldNumber - fieldNames.size(); i++) {
            String checkDuplicateName = checkDuplicateNames("col", columnNames);
            columnNames.add(checkDuplicateName);
        }

        return columnNames;
    }

    /**
     * 初始化各类型对应的计数
     */
    private static void initNumbers() {
        intType = 0;
        decimalType = 0;
        doubleType = 0;
        varcharType = 0;
        dateType = 0;
        timestampType = 0;
    }

    /**
     * 判断传入的数据库字段名称是否允许，实际项目中经常传入中文字段对于开发者开说会有一些问题，所以统一命名为col
     * 规则满足java的变量命名规则
     *
     * @param name
     * @return
     */
    private static String checkDBFieldNames(String name) {
        // The pattern accepts ASCII letters, digits, whitespace and single underscores, starting
        // with a letter or an underscore. "order_id" is kept, while "1abc", "a__b" and any
        // non-ASCII name become "col".
        if (name.length() > 200) {
            name = name.substring(0, 200);
        }

        String regEx = "(^_([a-zA-Z0-9\\s]_?)*$)|(^[a-zA-Z](_?[a-zA-Z0-9\\s])*_?$)";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);

        if (matcher.matches()) {
            // Whitespace, including CR and LF, passes the pattern, so an accepted name is trimmed
            // and stripped of line breaks afterwards.
            return name.trim().replace("\r", "").replace("\n", "");
        } else {
            return "col";
        }
    }

    /**
     * 检测重复的名称
     *
     * @param name        传入的名称
     * @param columnNames 已存在的名称集合
     * @return 生成新的名称，比如col_2
     */
    private static String checkDuplicateNames(String name, List<String> columnNames) {

        // 第一个如果不重复，直接使用原来的名称
        if (columnNames.contains(name)) {
            // A taken name tries the suffix _1, then reads the number after the last underscore
            // and increments it until the name is free. "col" against ["col","col_1"] yields
            // "col_2". The suffix is always appended to the original name, so an underscore inside
            // "a_b" does not disturb the count.
            String newName = name + "_1";

            while (columnNames.contains(newName)) {

                // 取最后一个下划线之后的序号
                String numberString = newName.substring(newName.lastIndexOf("_") + 1);
                int newNumber = Integer.parseInt(numberString) + 1;

                newName = name + "_" + newNumber;
            }

            return newName;

        } else {
            return name;
        }


    }
}
