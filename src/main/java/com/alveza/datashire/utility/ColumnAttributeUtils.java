/*
 * Builds a display label for a Column in the form "name : type", adding the size and an FK marker
 * when they apply. The type text comes from SystemDatatype.parse applied to the column's numeric
 * data type.
 */
package com.alveza.datashire.utility;

import com.alveza.datashire.entity.Column;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;

public class ColumnAttributeUtils {
    /**
     * 获取列的属性（列名：数据类型）
     *
     * @param column
     * @return
     */
    public String getColumnAttribute(Column column) {
        StringBuffer stringBuffer = new StringBuffer(200);

        // A null or blank name skips every append, so the method returns an empty string.
        if (org.apache.commons.lang.StringUtils.isNotBlank(column.getName())) {
            stringBuffer.append(column.getName());
            stringBuffer.append(" : ");
            stringBuffer.append(SystemDatatype.parse(column.getData_type()));

            // 数据类型 9 不显示长度和精度
            if (9 != column.getData_type()) {

                // Example: length 10 and precision 2 give "(10,2)", length 10 and precision 0 give
                // "(10)", and length 0 adds nothing whatever the precision.
                if (0 != column.getLength() && 0 == column.getPrecision()) {
                    stringBuffer.append("(" + column.getLength() + ")");

                } else if (0 != column.getLength() && 0 != column.getPrecision()) {
                    stringBuffer.append("(" + column.getLength() + "," + column.getPrecision() + ")");
                }
            }

            // The FK marker goes after the size, so a label can end like "amount : <type>(10,2)
            // (FK) ".
            if (column.isFK()) {
                stringBuffer.append(" (FK) ");
            }
        }

        return stringBuffer.toString();
    }
}
