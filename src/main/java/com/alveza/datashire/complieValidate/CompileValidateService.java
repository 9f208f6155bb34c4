/*
 * Runs per-squid validation over one squid flow and pushes the outcome to the client through
 * PushMessagePacket with command 1037. compileValidate sends one packet per squid under sub-code
 * 0001, carrying that squid's BuildInfo list. compileJobSchedule sends a Flag under 0002 instead:
 * false at the first squid with an ERROR entry, true otherwise. Both methods open one adapter
 * session per call and close it in finally. Both share the parsed request map with every validator
 * and write isLast and DbType into it as they go.
 */
package com.alveza.datashire.complieValidate;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.dao.IDBSquidDao;
import com.alveza.datashire.dao.impl.DBSquidDaoImpl;
import com.alveza.datashire.entity.BuildInfo;
import com.alveza.datashire.entity.Column;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.Transformation;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SchedulerLogStatus;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so instance fields are not
 * shared between requests.
 */
@Service
@Scope("prototype")
public class CompileValidateService {

	private static Logger logger = Logger.getLogger(CompileValidateService.class);

	private String token;
	private String key;

	/**
	 * Validates every squid of the flow named in the JSON text info. It pushes each squid's
	 * BuildInfo list, or one entry built from the squid when no check reported anything.
	 */
	public void compileValidate(String info) {
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		adapter.openSession();
		Map<String, Object> map = JsonUtil.toHashMap(info);
		Map<String, Object> params = new HashMap<String, Object>();
		// Keys are case-sensitive: RepositoryId and SquidflowId, with a lower-case f. A missing
		// key becomes the text null, and parseInt throws NumberFormatException out of the method,
		// since these lines sit outside the try.
		int RepositoryId = Integer.parseInt(map.get("RepositoryId") + "");
		int SquidFlowId = Integer.parseInt(map.get("SquidflowId") + "");
		params.put("squid_flow_id", SquidFlowId);
		boolean isLast = false;
		try {

			// Loads the squids whose squid_flow_id matches the requested flow.
			List<Squid> squidList = adapter.query2List2(true, params, Squid.class);

			// An empty flow gets a single WARNING BuildInfo with ERR_SQUIDFLOW_ISNULL, marked as
			// the last build info and pushed as a SQUID_FLOW object.
			if (squidList == null || squidList.size() == 0) {
				Map<String, Object> resultMap = new HashMap<String, Object>();
				BuildInfo buildInfo = new BuildInfo();
				buildInfo.setRepositoryId(RepositoryId);
				buildInfo.setInfoType(SchedulerLogStatus.WARNING.getValue());
				buildInfo.setLastBuildInfo(true);
				buildInfo.setMessageCode(MessageCode.ERR_SQUIDFLOW_ISNULL.value());
				buildInfo.setSquidFlowId(SquidFlowId);
				List<BuildInfo> buildInfoList = new ArrayList<>();
				buildInfoList.add(buildInfo);
				resultMap.put("BuildInfo", buildInfoList);
				PushMessagePacket.pushMap(resultMap, DSObjectType.SQUID_FLOW, "1037",
						"0001", TokenUtil.getKey(), TokenUtil.getToken());
			}
			// flag starts true and changes only in the source-squid branch, through
			// validateConnect. It is declared outside the loop, so one source squid's result
			// carries into the flag-taking checks of every later squid until another source squid
			// sets it.
			boolean flag = true;

			for (Squid squid : squidList) {

				// Each squid starts a fresh list; each validator below gets it and returns the
				// list that the next step continues with.
				List<BuildInfo> buildInfoList = new ArrayList<>();
				List<Transformation> transformationList = new ArrayList<>();
				List<Column> columnList = new ArrayList<>();
				// isLast is reset to false in the shared map for every squid.
				map.put("isLast", false);
				// Columns load first because the join/filter, transformation and column-link
				// checks later take this list.
				columnList = ValidateColumnProcess.getColumnListBySquidId(squid, adapter);
				// Annotation squids skip only the single-squid check; every other check still runs
				// for them.
				if (squid.getSquid_type() != SquidTypeEnum.ANNOTATION.value()) {
					buildInfoList = ValidateSquidProcess.validateSingleSquid(buildInfoList, map,
							squid, adapter);
				}
				// 验证squid是否被使用
				buildInfoList = ValidateSquidProcess.validateSquidIsAvail(buildInfoList, map,
						squid, adapter);

				// 数据源squid: 验证链接是否联通
				if (SquidTypeEnum.DBSOURCE.value() == squid.getSquid_type()
						|| SquidTypeEnum.MONGODB.value() == squid.getSquid_type()
						|| SquidTypeEnum.HDFS.value() == squid.getSquid_type()
						|| SquidTypeEnum.FTP.value() == squid.getSquid_type()
						|| SquidTypeEnum.FILEFOLDER.value() == squid.getSquid_type()
						|| SquidTypeEnum.HBASE.value() == squid.getSquid_type()
						|| SquidTypeEnum.KAFKA.value() == squid.getSquid_type()
						|| SquidTypeEnum.HIVE.value() == squid.getSquid_type()
						|| SquidTypeEnum.CASSANDRA.value() == squid.getSquid_type()) {
					// Inside this branch the type is one of the listed sources, so DbType is -1
					// for each of them except DBSOURCE, whose database type is looked up by squid
					// id.
					if (SquidTypeEnum.DBSOURCE.value() != squid.getSquid_type()
							&& SquidTypeEnum.CLOUDDB.value() != squid.getSquid_type()) {
						map.put("DbType", -1);
					} else {
						IDBSquidDao DBSquid = new DBSquidDaoImpl(adapter);
						map.put("DbType", DBSquid.getDBTypeBySquidId(squid.getId()));
					}
					// validateConnect returns a boolean rather than a list; that result is what
					// the later flag-taking checks receive.
					flag = ValidateSquidProcess.validateConnect(buildInfoList, map, squid, adapter);
				}

				// Data-mining squids get an extra correctness check.
				if (SquidTypeEnum.isDataMingSquid(squid.getSquid_type())) {
					buildInfoList = ValidateSquidProcess.validateDataMiningSquidIsCorrect(
							buildInfoList, map, squid, adapter);
				}
				// 验证用户自定义squid 的配置是否正确
				buildInfoList = ValidateSquidProcess.validateUserDefinedSquidIsCorrect(
						buildInfoList, map, squid, adapter);
				// 验证统计squid 的配置是否正确
				buildInfoList = ValidateSquidProcess.validateStatisticSquidIsCorrect(buildInfoList,
						map, squid, adapter);
				// 验证组合成员的配置是否正确
				buildInfoList = ValidateSquidProcess.validateGroupTagIsExist(flag, buildInfoList,
						map, squid, adapter);

				// 验证取样squid
				buildInfoList = ValidateSquidProcess.validateSamplingSquid(flag, buildInfoList,
						map, squid, adapter);
				buildInfoList = ValidateSquidProcess.validateExtractName(flag, buildInfoList, map,
						squid, adapter);

				buildInfoList = ValidateSquidProcess
						.validateDestSquid(buildInfoList, map, squid, adapter);

				// 验证增量条件是否配置
				buildInfoList = ValidateSquidProcess.validateIncrementalCondition(buildInfoList,
						map, squid, adapter);
				// Train-related checks run before transformations are gathered.
				buildInfoList = ValidateSquidProcess.validateDataMinTrain(buildInfoList, map, squid,
						adapter);

				// 验证trans 函数 如果为自定义函数 参数个数要一致
				transformationList = ValidateTransProcess.getTransformationList(squid, adapter);
				// Join and filter are validated before the transformation check, because
				// validateSingleTrans takes the returned map as variableAndSquid together with the
				// transformation list.
				Map<String, Object> variableAndSquid = ValidateJoinProcess.validateJoinAndFilter(
						squid, buildInfoList, map, columnList, adapter);
				buildInfoList = ValidateTransProcess.validateSingleTrans(buildInfoList, columnList,
						map, squid, adapter, transformationList, variableAndSquid);

				// Column links are checked after transformations, against the column list loaded
				// at the start of the iteration.
				buildInfoList = ValidateColumnProcess.validateColumnLink(columnList, buildInfoList,
						map, squid, adapter);
				// 验证取样squid等于方式验证百分比之和等于1
				buildInfoList = ValidateSquidProcess
						.validateToSquidSamplingSquidPercent(flag, buildInfoList, map, squid,
								adapter);
				// 验证透视squid 纵列数量的值
				buildInfoList = ValidateSquidProcess.validateToSquidPivotSquid(flag, buildInfoList,
						map, squid, adapter);

				// 验证拆分的list size必须和生产的列的个数一样
				buildInfoList = ValidateSquidProcess.validateSpitCol(buildInfoList, map, squid,
						adapter);
				// 验证时间列的format是否正确
				buildInfoList = ValidateSquidProcess.validateTimeFormat(buildInfoList, map, squid,
						adapter);
				// 验证训练输入数据是否有效
				buildInfoList = ValidateSquidProcess.validateTrainFileorDBIsValid(buildInfoList,
						map, squid, adapter);

				Map<String, Object> resultMap = new HashMap<String, Object>();
				// When no check produced an entry, one BuildInfo built from the squid and the map
				// is pushed instead, so each squid yields exactly one packet.
				if (buildInfoList.size() == 0) {

					BuildInfo buildInfo = new BuildInfo(squid, map);
					buildInfoList.add(buildInfo);
				}
				resultMap.put("BuildInfo", buildInfoList);
				// The packet's object type comes from the squid's type code through
				// DSObjectType.valueOf.
				PushMessagePacket.pushMap(resultMap, DSObjectType.valueOf(squid.getSquid_type()),
						"1037", "0001", TokenUtil.getKey(),
						TokenUtil.getToken());
			}
		} catch (Exception e) {
			// A failure stops the remaining squids; packets already pushed for earlier squids stay
			// sent.
			e.printStackTrace();
		} finally {
			// Runs on both normal and exceptional exit, releasing the session opened at the start.
			adapter.closeSession();
		}
	}

	/**
	 * Decides whether the flow can be scheduled. It runs the same chain as compileValidate except
	 * the sampling, sampling-percentage and pivot checks, and it pushes a Flag under sub-code 0002
	 * instead of BuildInfo lists.
	 */
	public void compileJobSchedule(String info){
		IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
		adapter.openSession();
		Map<String, Object> map = JsonUtil.toHashMap(info);
		Map<String, Object> params = new HashMap<String, Object>();
		int RepositoryId = Integer.parseInt(map.get("RepositoryId") + "");
		int SquidFlowId = Integer.parseInt(map.get("SquidflowId") + "");
		params.put("squid_flow_id", SquidFlowId);
		boolean isLast = false;
		try {

			List<Squid> squidList = adapter.query2List2(true, params, Squid.class);
			// One result map serves every push in this method; only its Flag entry is set.
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// An empty list pushes Flag true here, and because the loop then has nothing to run,
			// Flag true is pushed again after it.
			if (squidList == null || squidList.size() == 0) {
				resultMap.put("Flag", true);
				PushMessagePacket.pushMap(resultMap, DSObjectType.SQUID_FLOW, "1037",
						"0002", TokenUtil.getKey(), TokenUtil.getToken());
			}
			// As in compileValidate, only source squids change flag, and the value carries over to
			// later squids.
			boolean flag = true;

			for (Squid squid : squidList) {

				List<BuildInfo> buildInfoList = new ArrayList<>();
				List<Transformation> transformationList = new ArrayList<>();
				List<Column> columnList = new ArrayList<>();
				map.put("isLast", false);
				columnList = ValidateColumnProcess.getColumnListBySquidId(squid, adapter);
				if (squid.getSquid_type() != SquidTypeEnum.ANNOTATION.value()) {
					buildInfoList = ValidateSquidProcess.validateSingleSquid(buildInfoList, map,
							squid, adapter);
				}
				// 验证squid是否被使用
				buildInfoList = ValidateSquidProcess.validateSquidIsAvail(buildInfoList, map,
						squid, adapter);

				// 数据源squid: 验证链接是否联通
				if (SquidTypeEnum.DBSOURCE.value() == squid.getSquid_type()
						|| SquidTypeEnum.MONGODB.value() == squid.getSquid_type()
						|| SquidTypeEnum.HDFS.value() == squid.getSquid_type()
						|| SquidTypeEnum.FTP.value() == squid.getSquid_type()
						|| SquidTypeEnum.FILEFOLDER.value() == squid.getSquid_type()
						|| SquidTypeEnum.HBASE.value() == squid.getSquid_type()
						|| SquidTypeEnum.KAFKA.value() == squid.getSquid_type()
						|| SquidTypeEnum.HIVE.value() == squid.getSquid_type()
						|| SquidTypeEnum.CASSANDRA.value() == squid.getSquid_type()) {
					if (SquidTypeEnum.DBSOURCE.value() != squid.getSquid_type()
							&& SquidTypeEnum.CLOUDDB.value() != squid.getSquid_type()) {
						map.put("DbType", -1);
					} else {
						IDBSquidDao DBSquid = new DBSquidDaoImpl(adapter);
						map.put("DbType", DBSquid.getDBTypeBySquidId(squid.getId()));
					}
					flag = ValidateSquidProcess.validateConnect(buildInfoList, map, squid, adapter);
				}

				if (SquidTypeEnum.isDataMingSquid(squid.getSquid_type())) {
					buildInfoList = ValidateSquidProcess.validateDataMiningSquidIsCorrect(
							buildInfoList, map, squid, adapter);
				}
				// 验证用户自定义squid 的配置是否正确
				buildInfoList = ValidateSquidProcess.validateUserDefinedSquidIsCorrect(
						buildInfoList, map, squid, adapter);
				// 验证统计squid 的配置是否正确
				buildInfoList = ValidateSquidProcess.validateStatisticSquidIsCorrect(buildInfoList,
						map, squid, adapter);
				// 验证组合成员的配置是否正确
				buildInfoList = ValidateSquidProcess.validateGroupTagIsExist(flag, buildInfoList,
						map, squid, adapter);

				// Sampling checks are absent from this chain, so the next flag-taking check after
				// the group tag is the extract-name check.
				buildInfoList = ValidateSquidProcess.validateExtractName(flag, buildInfoList, map,
						squid, adapter);

				buildInfoList = ValidateSquidProcess
						.validateDestSquid(buildInfoList, map, squid, adapter);

				// 验证增量条件是否配置
				buildInfoList = ValidateSquidProcess.validateIncrementalCondition(buildInfoList,
						map, squid, adapter);
				buildInfoList = ValidateSquidProcess.validateDataMinTrain(buildInfoList, map, squid,
						adapter);

				// 验证trans 函数 如果为自定义函数 参数个数要一致
				transformationList = ValidateTransProcess.getTransformationList(squid, adapter);
				Map<String, Object> variableAndSquid = ValidateJoinProcess.validateJoinAndFilter(
						squid, buildInfoList, map, columnList, adapter);
				buildInfoList = ValidateTransProcess.validateSingleTrans(buildInfoList, columnList,
						map, squid, adapter, transformationList, variableAndSquid);

				buildInfoList = ValidateColumnProcess.validateColumnLink(columnList, buildInfoList,
						map, squid, adapter);
				// 验证拆分的list size必须和生产的列的个数一样
				buildInfoList = ValidateSquidProcess.validateSpitCol(buildInfoList, map, squid,
						adapter);
				// 验证时间列的format是否正确
				buildInfoList = ValidateSquidProcess.validateTimeFormat(buildInfoList, map, squid,
						adapter);
				buildInfoList = ValidateSquidProcess.validateTrainFileorDBIsValid(buildInfoList,
						map, squid, adapter);
				// 有错误级别的信息时，通知不可调度并结束
				if(buildInfoList.size() != 0){
					for(BuildInfo buildInfo : buildInfoList){
						if(buildInfo.getInfoType() == SchedulerLogStatus.ERROR.getValue()){
							resultMap.put("Flag", false);
							PushMessagePacket.pushMap(resultMap, DSObjectType.valueOf(squid.getSquid_type()),
									"1037", "0002", TokenUtil.getKey(),
									TokenUtil.getToken());
							return;
						}
					}
				}
			}
			// Reached only when no squid had an ERROR entry; the flow-level packet reports it as
			// schedulable.
			resultMap.put("Flag", true);
			PushMessagePacket.pushMap(resultMap, DSObjectType.SQUID_FLOW, "1037",
					"0002", TokenUtil.getKey(), TokenUtil.getToken());
		}catch (Exception e){
			// Exceptions are printed, not rethrown, so a failure here leads to no Flag packet at
			// all.
			e.printStackTrace();
		}finally {
			adapter.closeSession();
		}
	}

	/**
	 * Runs compileValidate for repository 1, flow 1420 outside Spring, using the same key names
	 * the methods parse.
	 */
	public static void main(String args[]) {
		String info = "{RepositoryId:1,SquidflowId:1420}";
		CompileValidateService compileValidateService = new CompileValidateService();
		compileValidateService.compileValidate(info);
	}

}
