/*
 * Persists squid joins sent as JSON lists, keeps the squid links and stage squid reference columns
 * that depend on them in step, and checks join conditions. createSquidJoin inserts each join and
 * reads it back by key. updateSquidJoin either updates a join it finds, or, when none is found,
 * creates or updates the link from the join's target squid to its joined squid and rebuilds that
 * stage squid's reference columns through link2Transformation. getSquidJoinValidator wraps each
 * join condition in a probe SELECT and pushes the verdict to the client. Joins and links are
 * written through the inherited adapter, which is committed in each write method's finally block;
 * updateSquidJoin also opens a second session from the default data manager for reads and column
 * building.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import cn.com.jsoft.jframe.utils.ValidateUtils;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.MessageBubble;
import com.alveza.datashire.entity.ReferenceColumn;
import com.alveza.datashire.entity.ReferenceColumnGroup;
import com.alveza.datashire.entity.SpecialSquidJoin;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidJoin;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.StageSquid;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.MessageBubbleCode;
import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.enumeration.datatype.SystemDatatype;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.sprint7.plug.JoinPlug;
import com.alveza.datashire.sprint7.plug.SquidLinkPlug;
import com.alveza.datashire.sprint7.plug.SquidPlug;
import com.alveza.datashire.sprint7.plug.SupportPlug;
import com.alveza.datashire.sprint7.service.squidflow.subservice.StageSquidService;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.datashire.validator.SQLValidator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The adapter and token used throughout are inherited fields, not declared here.
 */
public class JoinProcess extends SupportPlug implements IJoinProcess{

	static Logger logger = Logger.getLogger(JoinProcess.class);

	/**
	 * Only the two-argument constructor sets this; it is passed unchanged to pushMap in
	 * getSquidJoinValidator and stays null otherwise.
	 */
	private String key;

	public JoinProcess(String token) {
		super(token);
	}


	public JoinProcess(String token,String key) {
		super(token);
		this.key = key;
	}

	@Override
	public List<SpecialSquidJoin> createSquidJoin(String info, ReturnValue out) {
		List<SquidJoin> JoinInput = new ArrayList<SquidJoin>();
		JoinPlug joinPlug = new JoinPlug(adapter);
		boolean createJoin = false;
		List<SpecialSquidJoin> squidJoinOutput = new ArrayList<SpecialSquidJoin>();
		SpecialSquidJoin specialSquidJoinOut = new SpecialSquidJoin();

		// joinOut lives outside the loop, so an element whose insert returns false is wrapped with
		// the previous element's join, or with this empty SquidJoin if it is the first.
		SquidJoin joinOut = new SquidJoin();
		try {
			JoinInput = JsonUtil.toGsonList(info, SquidJoin.class);
			logger.debug("解析后的JoinInput为===" + JoinInput);
			// A null or empty parse sets NODATA and returns null, while the exception path returns
			// the list built so far.
			if (null != JoinInput && JoinInput.size() > 0) {
				for (int i = 0; i < JoinInput.size(); i++) {
					createJoin = joinPlug.createJoin(JoinInput.get(i), out);
					if (createJoin) {
						joinOut = joinPlug.getJoinByKey(
								JoinInput.get(i).getKey(), out);
						logger.debug("查询出来的joinOut==" + joinOut.getId());
					}
					// A new wrapper per element gives one entry per input join, in input order.
					specialSquidJoinOut = new SpecialSquidJoin();
					specialSquidJoinOut.setSquidJoin(joinOut);
					squidJoinOutput.add(specialSquidJoinOut);
				}
				return squidJoinOutput;
			} else {
				out.setMessageCode(MessageCode.NODATA);
				return null;
			}
		} catch (Exception e) {
			logger.error("createSquidJoin is error", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.error("rollback err!", e1);
			}
			// The error code is set even when the rollback itself failed and was only logged.
			out.setMessageCode(MessageCode.ERR_CREATEJOIN);
			return squidJoinOutput;
		} finally {
			// This runs on every exit, including the no-data and exception paths; after an
			// exception the writes were rolled back above.
			adapter.commitAdapter();
		}
	}

	@Override
	public List<SpecialSquidJoin> updateSquidJoin(String info, ReturnValue out) {
		List<SquidJoin> JoinInput = new ArrayList<SquidJoin>();
		List<SpecialSquidJoin> squidJoinOutput = new ArrayList<SpecialSquidJoin>();
		SpecialSquidJoin specialSquidJoinOut = new SpecialSquidJoin();
		boolean updateJoin = false;
		int updateSquidLink = 0;
		boolean createLink = false;

		JoinPlug joinPlug = new JoinPlug(adapter);
		SquidLinkPlug linkPlug = new SquidLinkPlug(adapter);
		SquidJoin joinOut = new SquidJoin();

		SquidLink squidLinkOut = new SquidLink();
		StageSquid stageSquidOut = new StageSquid();

		SquidLinkPlug squidLinkPlug = new SquidLinkPlug(adapter);
		SquidPlug squidPlug = new SquidPlug(adapter);
		// This local adapter shadows the inherited field from here on; the plugs above were built
		// earlier, so they still write through the inherited adapter, while stage squid data, the
		// reference column query and link2Transformation use this separate session.
		IRelationalDataManager adapter = DataAdapterFactory
				.getDefaultDataManager();
		adapter.openSession();
		try {

			JoinInput = JsonUtil.toGsonList(info, SquidJoin.class);
			if (null != JoinInput && JoinInput.size() > 0) {
				for (int i = 0; i < JoinInput.size(); i++) {
					List<SquidJoin> joins = joinPlug.queryJoinsById(
							JoinInput.get(i), out);
					logger.debug("join的长度===" + joins.size());
					if (null != joins && joins.size() > 0) {
						updateJoin = joinPlug.updateJoin(JoinInput.get(i), out);
						if (updateJoin) {
							joinOut = joinPlug.getJoinById(JoinInput.get(i)
									.getId(), out);
							logger.debug("joinOut====="+joinOut);
						}

						stageSquidOut.setId(JoinInput.get(i)
								.getJoined_squid_id());
						StageSquidService.setStageSquidData(adapter,
								stageSquidOut);

						// The right join keeps reference columns whose host column row is gone: id
						// falls back to column_id and host_column_deleted becomes 'Y'. Rows are
						// those referencing the input's target squid id.
						List<ReferenceColumn> sourceColumnlist = adapter
								.query2List(
										true,
										"select nvl(c.id,r.column_id) id,r.host_squid_id squid_id,r.*, nvl2(c.id, 'N','Y') host_column_deleted,g.relative_order group_order"
												+ " from DS_COLUMN c right join DS_REFERENCE_COLUMN r"
												+ " on r.column_id=c.id left join DS_REFERENCE_COLUMN_GROUP g"
												+ " on r.group_id=g.id"
												+ " where reference_squid_id="
												+ JoinInput.get(i)
														.getTarget_squid_id(),
										null, ReferenceColumn.class);

						stageSquidOut.setSourceColumns(sourceColumnlist);
					} else if (joins.size() == 0) {
						SquidJoin squidJoin = joinPlug.getJoinByKey(JoinInput.get(i).getKey(), out);
						// A negative stored target id, for example -1, takes the create-link path;
						// zero or positive updates the existing link instead.
						if (squidJoin.getTarget_squid_id() < 0) {
							SquidLink squidLink = joinTOLink(squidPlug,
									JoinInput.get(i), out);
							logger.debug("=====创建squidlink=====");
							createLink = squidLinkPlug.createSquidLink(
									squidLink, out);
							if (createLink) {
								squidLinkOut = squidLinkPlug
										.getSquidLinkByJoin(JoinInput.get(i),
												out);
								logger.debug("squidLinkOut===="+squidLinkOut);
								updateJoin = joinPlug.updateJoin(
										JoinInput.get(i), out);
								if (updateJoin) {
									joinOut = joinPlug.getJoinById(JoinInput
											.get(i).getId(), out);
								}
								stageSquidOut.setId(JoinInput.get(i)
										.getJoined_squid_id());
								// Status carries the target squid id of the reread join here,
								// whereas the update-link branch below takes it from the input
								// join.
								stageSquidOut.setStatus(joinOut
										.getTarget_squid_id());

								link2Transformation(squidLinkOut, adapter,
										stageSquidOut);
								StageSquidService.setStageSquidData(adapter, stageSquidOut);
							}
						} else {
							updateSquidLink = linkPlug.updateSquidLinkBySql(JoinInput.get(i), out);
							// Nothing is rebuilt unless the link update reports at least one
							// affected row.
							if (updateSquidLink > 0) {
								squidLinkOut = linkPlug.getSquidLinkByJoin(JoinInput.get(i), out);
								updateJoin = joinPlug.updateJoin(JoinInput.get(i), out);
								if (updateJoin) {
									joinOut = joinPlug.getJoinById(JoinInput
											.get(i).getId(), out);
								}
								stageSquidOut.setId(JoinInput.get(i)
										.getJoined_squid_id());
								stageSquidOut.setStatus(JoinInput.get(i).getTarget_squid_id());

								link2Transformation(squidLinkOut, adapter,
										stageSquidOut);
								StageSquidService.setStageSquidData(adapter, stageSquidOut);
								
							}
						}
					}
					// joinOut and squidLinkOut carry over between iterations, so an entry whose
					// branch did no work repeats the previous entry's join and link.
					specialSquidJoinOut = new SpecialSquidJoin();
					specialSquidJoinOut.setSquidJoin(joinOut);
					specialSquidJoinOut.setSquidLink(squidLinkOut);
					specialSquidJoinOut.setStageSquid(stageSquidOut);
					squidJoinOutput.add(specialSquidJoinOut);
					// A fresh StageSquid keeps the next iteration from changing the one already
					// added to the output.
					stageSquidOut = new StageSquid();
				}
			}
		} catch (Exception e) {
			logger.error("updateSquidJoin is error", e);
			try {
				// Both sessions roll back in turn; if the first rollback throws, the second is
				// skipped.
				this.adapter.rollback();
				adapter.rollback();
			} catch (SQLException e1) {
				logger.error("rollback err!", e1);
			}
			out.setMessageCode(MessageCode.ERR_UPDATEJOIN);
			return squidJoinOutput;
		}finally{
			// This also runs after the catch returns, committing the inherited adapter and closing
			// the local session.
			this.adapter.commitAdapter();
			adapter.closeSession();
		}
		return squidJoinOutput;
	}

	/**
	 * Builds an unsaved link from the join's target squid to its joined squid, placed in the
	 * target squid's flow, with a fresh GUID key.
	 */
	private SquidLink joinTOLink(SquidPlug squidPlug, SquidJoin join,ReturnValue out) {
		SquidLink squidLink = new SquidLink();
		squidLink.setKey(StringUtils.generateGUID());
		logger.debug("重新生成的guid========"+squidLink.getKey());
		Squid squid = squidPlug.getSquidById(join.getTarget_squid_id(), out);
		squidLink.setSquid_flow_id(squid.getSquidflow_id());
		squidLink.setFrom_squid_id(join.getTarget_squid_id());
		squidLink.setTo_squid_id(join.getJoined_squid_id());
		squidLink.setLine_type(1);
		return squidLink;
	}
	
	/**
	 * 向目标Stage Squid 创建列组, 
	 * 并将该列组对应的引用列指向 源头数据库列
	 * @param squidLink
	 *            用于查询源头与目标squid 关系
	 * @param adapter
	 * @param stageSquidOut
	 */
	public void link2Transformation(SquidLink squidLink,
			IRelationalDataManager adapter, StageSquid stageSquidOut) {
		squidLink.setType(DSObjectType.SQUIDLINK.value());
		int sourceSquidId = squidLink.getFrom_squid_id();
		int toSquidId = squidLink.getTo_squid_id();
		List<Column> toColumns = new ArrayList<Column>();
		Column newColumn = null;
		Map<String, String> paramMap = new HashMap<String, String>(1);
		try {
			// The passed adapter gets its own open here and is closed in the finally block, even
			// when the method returns early.
			adapter.openSession();
			paramMap.clear();
			paramMap.put("id", String.valueOf(toSquidId));
			List<Squid> stageSquid = adapter.query2List(true, paramMap,
					Squid.class); // 查询出来的stageSquid只能有一个
			logger.debug("stageSquid的长度为==" + stageSquid.size());
			// The first row is assumed to exist; an empty result throws, which the catch below
			// logs and rolls back.
			stageSquidOut.setKey(stageSquid.get(0).getKey());
			logger.debug("stageSquid的key为=="+stageSquid.get(0).getKey());

			// 查询源头列
			paramMap.clear();
			paramMap.put("squid_id", Integer.toString(sourceSquidId, 10));
			List<Column> sourceColumns = adapter.query2List(true, paramMap,
					Column.class);
			if (sourceColumns == null || sourceColumns.isEmpty()) {
				logger.warn("columns of extract squid is null! sourceSquidId="
						+ sourceSquidId);
				// Returning here inserts nothing and leaves stageSquidOut with its key but no
				// columns.
				return;
			}
			// 查询目标与stage squid的列
			paramMap.clear();
			paramMap.put("squid_id", Integer.toString(toSquidId, 10));
			List<Column> columns = adapter.query2List(true, paramMap,
					Column.class);
			// The target column count is taken before any insert, and it alone decides whether a
			// placeholder column is made.
			int columnSize = 0;
			if (columns != null && !columns.isEmpty()) {
				columnSize = columns.size();
			}

			// 查询目标squid的引用列组情况
			paramMap.clear();
			paramMap.put("reference_squid_id", Integer.toString(toSquidId, 10));
			List<ReferenceColumnGroup> rg = adapter.query2List(true, paramMap,
					ReferenceColumnGroup.class);

			ReferenceColumnGroup columnGroup = new ReferenceColumnGroup();
			columnGroup.setKey(StringUtils.generateGUID());
			columnGroup.setReference_squid_id(toSquidId);
			// The new group goes after the existing ones: with 2 groups already on the target it
			// gets order 3, with none it gets 1.
			columnGroup
					.setRelative_order((rg != null && !rg.isEmpty()) ? rg.size() + 1
							: 1);
			// The id returned by the insert is stored because every reference column below links
			// to this group.
			columnGroup.setId(adapter.insert2(columnGroup));// 创建列组
			// 创建引用行,并指向源头列
			for (int i = 0; i < sourceColumns.size(); ++i) {
				Column column = sourceColumns.get(i);
				ReferenceColumn ref = new ReferenceColumn();
				ref.setColumn_id(column.getId());
				// The reference id mirrors the source column id, matching the nvl(c.id,
				// r.column_id) id read back in updateSquidJoin.
				ref.setId(ref.getColumn_id());
				ref.setCollation(column.getCollation());
				ref.setData_type(column.getData_type());
				ref.setKey(StringUtils.generateGUID());
				ref.setName(column.getName());
				ref.setNullable(column.isNullable());
				// Order is 1-based in source list order, so the third source column gets 3.
				ref.setRelative_order(i + 1);
				ref.setSquid_id(sourceSquidId);
				ref.setType(DSObjectType.COLUMN.value());
				ref.setReference_squid_id(toSquidId);
				ref.setHost_squid_id(sourceSquidId);
				ref.setIs_referenced(true);
				ref.setGroup_id(columnGroup.getId()); // 设置引用的列组
				adapter.insert2(ref);
			}

			List<MessageBubble> mbList = new ArrayList<MessageBubble>(2);
			// 当目标Squid上没有列，自动创建一个虚拟列
			if (columnSize <= 0) {
				// 创建虚拟列
				newColumn = new Column();
				// The placeholder is a nullable BIGINT named "id" at order 1, paired with a
				// VIRTUAL transformation and an error bubble keyed on the new column.
				newColumn.setCollation(0);
				newColumn.setData_type(SystemDatatype.BIGINT.value());
				newColumn.setLength(0);
				newColumn.setName("id");
				newColumn.setNullable(true);
				newColumn.setPrecision(0);
				newColumn.setRelative_order(1);
				newColumn.setSquid_id(toSquidId);
				newColumn.setKey(StringUtils.generateGUID());
				newColumn.setId(adapter.insert2(newColumn));
				toColumns.add(newColumn);

				// 创建虚拟转换
				Transformation newTrans = new Transformation();
				newTrans.setColumn_id(newColumn.getId());
				newTrans.setKey(StringUtils.generateGUID());
				newTrans.setSquid_id(toSquidId);
				newTrans.setTranstype(TransformationTypeEnum.VIRTUAL.value());
				newTrans.setOutput_data_type(newColumn.getData_type());
				newTrans.setId(adapter.insert2(newTrans));

				// 添加消息气泡，提示没有列
				mbList.add(new MessageBubble(stageSquid.get(0).getKey(),
						newColumn.getKey(),
						MessageBubbleCode.ERROR_COLUMN_NO_TRANSFORMATION
								.value(), false));
			} else { // 目标squid上有列
				// Existing target columns are returned as they are.
				toColumns.addAll(columns);
			}
			// 添加消息气泡，src到stage,没有link.
			mbList.add(new MessageBubble(stageSquid.get(0).getKey(), stageSquid
					.get(0).getKey(), MessageBubbleCode.WARN_SQUID_NO_LINK
					.value(), true));
			PushMessagePacket.push(mbList,this.token);
			stageSquidOut.setColumns(toColumns);
		} catch (Exception e) {
			logger.error("创建stage squid异常", e);
			try {
				adapter.rollback();
			} catch (SQLException e1) {
				logger.fatal("rollback err!", e1);
			}
		}

		finally {
			adapter.closeSession();
		}
	}

	@Override
	public StageSquid getStageSquidData(SquidJoin join, ReturnValue out) {
		return null;
	}
	
	public Map<String, Object> getSquidJoinValidator(String info, ReturnValue out){
		try {
			// The input must be a JSON object whose "Joins" value is turned back into text and
			// parsed again as a join list.
			List<SquidJoin> joins=JsonUtil.toGsonList(JsonUtil.toHashMap(info).get("Joins")+"", SquidJoin.class);
			if(joins!=null&&joins.size()>0){
				// Appending the condition to this fixed SELECT lets it be checked inside a whole
				// statement: the condition a.id=b.id gives "select 1 from t1 where 1=1  and
				// a.id=b.id", and an empty condition checks the base SELECT alone.
				String sql="select 1 from t1 where 1=1 ";
				for (SquidJoin squidJoin : joins) {
					String joinSql=sql;
					if(!ValidateUtils.isEmpty(squidJoin.getJoin_Condition())){
						// Each join is checked on its own condition only.
						joinSql=sql+" and "+squidJoin.getJoin_Condition();
					}
					boolean flag=SQLValidator.isValidSQL(joinSql);
					Map<String, Object> map =new HashMap<String, Object>();
					map.put("Status", flag);
					map.put("Id", squidJoin.getId());
					// One message goes out per join, holding its Status and Id, under this
					// instance's key and token.
					PushMessagePacket.pushMap(map, DSObjectType.SQUIDJOIN, "1000", "0700",key, this.token);
				}
			}else{
				out.setMessageCode(MessageCode.NODATA);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, parsing included, is reported as SQL_ERROR; results only reach the
			// client through the pushes, as every path returns null.
			out.setMessageCode(MessageCode.SQL_ERROR);
		}
		return null;
	}
}
