/*
 * Builds source-column definitions from parsed tabular text and writes them, with matching squid
 * columns, through the MyBatis DAOs. conversionColumn works purely in memory: it sizes the table
 * from the widest row, names columns from the header and picks each column's type from sampled
 * cells. addColumn then replaces the stored source columns of one table and rebuilds the extract
 * squid's columns from the rows read back. It must therefore be given columns that already carry
 * their table id.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.entity.SourceColumn;
import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.server.dao.ColumnDao;
import com.alveza.datashire.server.dao.SourceColumnDao;
import com.alveza.datashire.server.model.Column;
import com.alveza.datashire.server.utils.utility.DataTypeDetecation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Turns parsed document rows into source columns, and stores a file extract's source columns and
 * the matching columns of the extract squid.
 */
@Service
public class GetMeatDataService {

    /** Default length of a text column found in a document. */
    private static final int VARCHAR_LENGTH = 255;

    @Autowired
    private SourceColumnDao sourceColumnDao;
    @Autowired
    private ColumnDao columnDao;

    /**
     * lists[0] is the header row (empty when the document has none), the rest are data rows. One
     * source column per cell position: named from the header (DataTypeDetecation.getColumnNames),
     * typed from at most 100 data cells.
     */
    public List<SourceColumn> conversionColumn(List<List<String>> lists, int sourceTableId) {
        List<SourceColumn> sourceColumns = new ArrayList<SourceColumn>();
        if (lists == null || lists.isEmpty()) {
            return sourceColumns;
        }
        List<String> header = lists.get(0);
        // The width is the longest row, header included: a 2-cell header with data rows of 3 and 1
        // cells gives fieldNumber 3.
        int fieldNumber = header == null ? 0 : header.size();
        for (int i = 1; i < lists.size(); i++) {
            fieldNumber = Math.max(fieldNumber, lists.get(i).size());
        }
        List<String> names = DataTypeDetecation.getColumnNames(header, fieldNumber);
        for (int c = 0; c < names.size(); c++) {
            List<String> cells = new ArrayList<String>();
            // Only the first 100 data rows feed type detection. A row shorter than the column
            // position contributes null, so the 1-cell row above adds null for columns 2 and 3.
            for (int i = 1; i < lists.size() && cells.size() < 100; i++) {
                List<String> row = lists.get(i);
                cells.add(c < row.size() ? row.get(c) : null);
            }
            SystemDatatype type = DataTypeDetecation.checkColumnType(cells);
            // The detected system type is mapped to the database type that has the same enum name.
            DbBaseDatatype dbType = DbBaseDatatype.parse(type.name());
            SourceColumn sourceColumn = new SourceColumn();
            sourceColumn.setName(names.get(c));
            sourceColumn.setData_type(dbType.value());
            // Only text and decimal columns get size settings: NVARCHAR gets length 255, and
            // DECIMAL gets precision 18 with scale 4. Other types keep the bean defaults.
            if (dbType == DbBaseDatatype.NVARCHAR) {
                sourceColumn.setLength(VARCHAR_LENGTH);
            } else if (dbType == DbBaseDatatype.DECIMAL) {
                sourceColumn.setPrecision(18);
                sourceColumn.setScale(4);
            }
            sourceColumn.setSource_table_id(sourceTableId);
            // Orders are 1-based, so the first cell position becomes order 1.
            sourceColumn.setRelative_order(c + 1);
            sourceColumn.setNullable(true);
            sourceColumns.add(sourceColumn);
        }
        return sourceColumns;
    }

    /**
     * Replaces the source columns of their table with sourceColumnList, and the columns of the
     * extract squid with one column per source column. Returns "SourceColumns" (as stored, with
     * ids) and "Columns". sourceSquidId is the squid the table belongs to.
     */
    public Map<String, Object> addColumn(List<SourceColumn> sourceColumnList, int sourceSquidId, int extractSquidId) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<SourceColumn> stored = new ArrayList<SourceColumn>();
        List<Column> columns = new ArrayList<Column>();
        if (sourceColumnList != null && !sourceColumnList.isEmpty()) {
            // The table id is taken from the first element only; every element is taken to belong
            // to that same table.
            int sourceTableId = sourceColumnList.get(0).getSource_table_id();
            sourceColumnDao.deleteSourceColumnByTableId(sourceTableId);
            sourceColumnDao.insertSourceColumn(sourceColumnList);
            // The old rows go first, so the insert does not add rows beside them. The table is
            // then read back, so the returned and copied columns carry their database ids.
            stored = sourceColumnDao.getColumnByTableId(sourceTableId);

            List<Integer> oldIds = new ArrayList<Integer>();
            for (Column old : columnDao.findByFromSquidId(extractSquidId)) {
                oldIds.add(old.getId());
            }
            // deleteBatch is skipped when the squid has no columns, so it never gets an empty id
            // list.
            if (!oldIds.isEmpty()) {
                columnDao.deleteBatch(oldIds);
            }
            for (SourceColumn sourceColumn : stored) {
                Column column = new Column();
                // Each new column gets a fresh random UUID key and copies its name, order, type,
                // size and nullability from the stored source column.
                column.setKey(UUID.randomUUID().toString());
                column.setName(sourceColumn.getName());
                column.setSquid_id(extractSquidId);
                column.setRelative_order(sourceColumn.getRelative_order());
                column.setData_type(sourceColumn.getData_type());
                column.setLength(sourceColumn.getLength());
                column.setPrecision(sourceColumn.getPrecision());
                column.setScale(sourceColumn.getScale());
                column.setNullable(sourceColumn.isNullable());
                columnDao.insertSelective(column);
                columns.add(column);
            }
        }
        resultMap.put("SourceColumns", stored);
        resultMap.put("Columns", columns);
        return resultMap;
    }
}
