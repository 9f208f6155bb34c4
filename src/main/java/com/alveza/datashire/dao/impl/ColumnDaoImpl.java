/*
 * Reads and deletes column rows of ds_column through the inherited relational adapter, either by
 * concatenating squid ids into SQL text or by passing field/value maps as criteria. Several
 * queries join ds_transformation and ds_transformation_link, so column results depend on how a
 * squid's transformations are linked. One method regroups a squid's source columns per source
 * table as Column objects built by DataTypeConvertor. Every method goes through the adapter, so it
 * must be set, as the one-argument constructor does, before any call.
 */
package com.alveza.datashire.dao.impl;

import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.adapter.datatype.DataTypeConvertor;
import com.alveza.datashire.dao.IColumnDao;
import com.alveza.datashire.dao.ISourceColumnDao;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.SourceColumn;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表字段操作接口类的实现类ColumnDaoImpl
 *
 */
public class ColumnDaoImpl extends BaseDaoImpl implements IColumnDao {

	/**
	 * 默认构造函数
	 * 
	 */
	public ColumnDaoImpl(){
		super();
	}
	
	/**
	 * The given adapter goes into the inherited field that every query here uses;
	 * managerSourceColumnForMap also hands it on to a SourceColumnDaoImpl.
	 */
	public ColumnDaoImpl(IRelationalDataManager adapter) {
		super();
		this.adapter = adapter;
	}
	
	/**
	 * 通过unqiue key获取表字段信息
	 *
	 * @param key 唯一标识
	 * @return 表字段实体
	 */
	@Override
	public Column getColumnByKey(String key) {
		String sql = "select * from ds_column where key =?";
		List<String> params = new ArrayList<String>();
		params.add(key);
		List<Column> columnList = adapter.query2List(true, sql, params, Column.class);
		// Only a result of exactly one row counts, so no match and a duplicated key both return
		// null.
		if(columnList != null && columnList.size() == 1) {
			return columnList.get(0);
		}
		return null;
	}

	@Override
	public List<Column> getColumnListBySquidId(int squidId) {
		// Sorting on id after relative_order keeps the order fixed when two columns share the same
		// relative_order.
		String sql = "select * from ds_column  where squid_id=" + squidId+" order by relative_order asc,id asc";
		List<Column> columnList = adapter.query2List(true, sql, null, Column.class);
		return columnList;
	}

	@Override
	public Integer delColumnListBySquidId(int squidId) throws Exception {
		// A single statement removes every column of the squid, and the adapter's execute result
		// is returned as is.
		String sql = "delete from ds_column where squid_id=" + squidId;
		return adapter.execute(sql);
	}

	@Override
	public Map<Integer, Map<String, Column>> managerSourceColumnForMap(int source_squid_id) {
		ISourceColumnDao sourceColumnDao = new SourceColumnDaoImpl(adapter);
		List<SourceColumn> list = sourceColumnDao.getSourceColumnBySquidId(source_squid_id);
		Map<Integer, Map<String, Column>> outputMap = new HashMap<Integer, Map<String, Column>>();
		// A null or empty list gives an empty map, never null. For example, columns a and b of
		// source table 5 and c of table 7 give {5:{a,b}, 7:{c}}, and a later column with the same
		// name in the same table replaces the earlier one.
		if (list != null && list.size() > 0) {
			for (SourceColumn sourceColumn : list) {
				if (outputMap.containsKey(sourceColumn.getSource_table_id())) {
					Map<String, Column> tempMap = outputMap.get(sourceColumn.getSource_table_id());
					Column column = DataTypeConvertor.getColumnBySourceColumn(sourceColumn);
					tempMap.put(column.getName(), column);
					outputMap.put(sourceColumn.getSource_table_id(), tempMap);
				} else {
					Map<String, Column> tempMap = new HashMap<String, Column>();
					Column column = DataTypeConvertor.getColumnBySourceColumn(sourceColumn);
					tempMap.put(column.getName(), column);
					outputMap.put(sourceColumn.getSource_table_id(), tempMap);
				}
			}
		}
		return outputMap;
	}

	@Override
	public Column selectColumnByPK(Boolean inSession, Integer id) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The id goes in base 10 as the "id" criterion, and a null id fails here when it is
		// unboxed.
		paramsMap.put("id", Integer.toString(id, 10));
		Column column = adapter.query2Object2(inSession, paramsMap, Column.class);
		return column;
	}
	
	@Override
	public List<Map<String, Object>> getColumnTransBySquidId(int squidId) throws SQLException {
		// The join also requires the column to belong to the same squid as the transformation, and
		// each row carries only the transformation id and column_id, in column order.
		String sql = "select dt.id, dt.column_id from ds_transformation dt " +
				"inner join ds_column dc on dt.column_id=dc.id and dc.squid_id=dt.squid_id " +
				"where dt.squid_id="+squidId+" order by dc.relative_order asc";
		List<Map<String, Object>> objList = adapter.query2List(true, sql, null);
		return objList;
	}

	@Override
	public List<Column> getColumnByTransAndSquidId(int squidId) {
		// Unlike getColumnTransBySquidId, this query does not check the column's own squid_id.
		String sql = "select dc.* from ds_transformation dt inner join ds_column dc on dt.column_id=dc.id " +
				"where dt.squid_id="+squidId+" order by dc.relative_order asc";
		List<Column> columnList = adapter.query2List(true, sql, null, Column.class);
		return columnList;
	}

	@Override
	public List<Column> getColumnListForCdc(int squidId) {
		// Matches only the four fixed change-tracking column names, so the list holds at most
		// those names, in no set order.
		String sql = "select * from ds_column where squid_id="+squidId+" and name in ('start_date','end_date','active_flag','version')";
		List<Column> listColumns = adapter.query2List(true, sql, null, Column.class);
		return listColumns;
	}

	@Override
	public Integer getColumnCountBySquidId(int squidId) throws SQLException {
		// A missing result or missing CNT leaves 0, and CNT is parsed from its string form, so any
		// integral type the driver returns works.
		int order=0;
		String sql = "select count(id) CNT from ds_column where squid_id="+squidId;
		Map<String, Object> tempMap = adapter.query2Object(true, sql, null);
		if(tempMap!=null && tempMap.containsKey("CNT")){
			order = Integer.parseInt(tempMap.get("CNT")+"");
		}
		return order;
	}

	@Override
	public List<SourceColumn> findSourceColumnBySourceTableId(int sourceTableId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("source_table_id", sourceTableId+"");
		return adapter.query2List(true, params , SourceColumn.class);
	}

	@Override
	public Column getColumnByParams(int squidId, String name){
		Map<String, String> params = new HashMap<String, String>();
		params.put("squid_id", squidId+"");
		params.put("name", name);
		List<Column> list = adapter.query2List(true, params, Column.class);
		// When several rows share the squid and name, the first one returned wins.
		if(list!=null && list.size()>0){
			return list.get(0);
		}	
		return null;
	}

	@Override
	public Column getColumnKeyForDataMingSquid(int squidId)
			throws SQLException {
		// The inner joins keep the column named key only if its transformation is the target of at
		// least one link, and of duplicate rows only the first is used.
		String sql = "select dc.* from ds_column dc inner join ds_transformation dr on dc.id=dr.column_id inner join ds_transformation_link drl on dr.id=drl.to_transformation_id where dc.squid_id="+squidId+" and dc.name='key'";
		List<Column> lists = adapter.query2List(true, sql, null, Column.class);
		if(lists!=null && lists.size()>0){
			return lists.get(0);
		}
		return null;
	}

	@Override
	public List<Column> getUnlinkedColumnBySquidId(int squidId) {
		// Pairing the left joins with drl.id is null keeps columns whose transformation has no
		// incoming link, while dr.squid_id in the where clause also drops columns that have no
		// transformation.
		String sql ="select dc.* from ds_column dc left join ds_transformation dr on dc.id=dr.column_id " +
				" left join ds_transformation_link drl on dr.id=drl.to_transformation_id where drl.id is null and dr.squid_id="
				+ squidId+" and dc.squid_id="+squidId;
		List<Column> list = adapter.query2List(true, sql, null, Column.class);
		return list;
	}

	@Override
	public List<Column> getColumnListByIds(List<Integer> ids) {
		// The ids are joined with commas, so [3, 8, 12] becomes "in (3,8,12)".
		StringBuilder sb=new StringBuilder();
		sb.append("select * from ds_column where id in (");
		boolean isFirst=true;
		for(Integer id:ids){
			if(!isFirst){
				sb.append(",");
			}else{
				isFirst=false;
			}
			sb.append(id);
		}
		sb.append(")");
		String sql=sb.toString();
		List<Column> list=adapter.query2List(true, sql, null, Column.class);
		return list;
	}

}
