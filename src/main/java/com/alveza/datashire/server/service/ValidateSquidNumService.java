/*
 * Intercepts methods that create squids and checks, before they run, that the target repository's
 * package allows that many more squids. One advice handles calls whose first argument is a Squid
 * object and counts one squid. The other handles entry points that take a JSON string: it picks
 * the squid flow id and the number of squids to create by method name or by the shape of the JSON.
 * Both resolve the repository from the flow id and call validateNum, which throws before the
 * intercepted method runs when the limit would be exceeded.
 */
package com.alveza.datashire.server.service;

import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.operation.ExtractSquidAndSquidLink;
import com.alveza.datashire.server.dao.RepositoryDao;
import com.alveza.datashire.server.model.Repository;
import com.alveza.datashire.server.utils.Constants;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Aspect
@Service
public class ValidateSquidNumService {

    private static final Logger logger = LoggerFactory.getLogger(ValidateSquidNumService.class);

    @Autowired
    private RepositoryDao repositoryDao;

    /**
     * When the first argument is not a Squid, the intercepted method is not invoked and null is
     * returned.
     */
    @Around("execution(* com.alveza.datashire.server.service..*.insert*Squid(..)) || execution(* com.alveza.datashire.server.dao.*.insert*Squid(..))")
    public Object newValidateSquidNum(ProceedingJoinPoint point) throws Throwable {
        Object result = null;
        Object[] args = point.getArgs();
        if (args[0] instanceof Squid) {
            Squid squid = (Squid) args[0];
            Repository rep = repositoryDao.getRepositoryBySquidFlowId(squid.getSquidflow_id());
            this.validateNum(rep,1);
            result = point.proceed(args);
        }
        return result;
    }

    @Around("execution(* com.alveza.datashire.sprint7.service.squidflow..*.insert*Squid(String)) "
            + "|| execution(* com.alveza.datashire.sprint7.service.squidflow..*.create*Squid(String)) "
            + "|| execution(* com.alveza.datashire.sprint7.service.squidflow..*.create*Squids(String))"
            + "|| execution(* com.alveza.datashire.userDefinedService..*.create*Squid(String))"
            + "|| execution(* com.alveza.datashire.destHiveService..*.create*Squid(String)) "
            + "|| execution(* com.alveza.datashire.destCassandraService..*.create*Squid(String)) "
            + "|| execution(* com.alveza.datashire.statisticsService..*.create*Squid(String))"
            + "|| execution(* com.alveza.datashire.sprint7.service.squidflow..*.drag*Squid(String))")
    public Object oldValidateSquidNum(ProceedingJoinPoint point) throws Throwable {
        Object result = null;
        Object[] args = point.getArgs();
        Map<String,Object> data = null;
        // Defaults to one squid for branches that do not count a list.
        int alreadyNum = 1; // 所需要的数量 , 表可以选择多个的，所以上游应该是list
        Squid squid = null; // 各个Squid , ETL区分类的Squid
        int squid_flow_id = 0; // squidflow的id，用于查找所属仓库
        try {
            // Extract-squid bodies are lists. Hive and Cassandra names are rewritten to
            // ExtractSquid so they map onto ExtractSquidAndSquidLink, and the rewritten string is
            // also what the target receives through proceed(args).
            if ("createMoreExtractSquid".equals(point.getSignature().getName())
                    || "createSystemHiveExtractSquid".equals(point.getSignature().getName())
                    || "createCassandraExtractSquid".equals(point.getSignature().getName())
                    || "drag2NewExtractSquid".equals(point.getSignature().getName())
            ) {
                args[0] = (args[0]+"").replaceAll("SystemHiveExtractSquid", "ExtractSquid");
                args[0] = (args[0]+"").replaceAll("CassandraExtractSquid", "ExtractSquid");
                List<ExtractSquidAndSquidLink> vo = JsonUtil.toGsonList(args[0]+"", ExtractSquidAndSquidLink.class);
                if (vo != null) {
                    alreadyNum = vo.size();
                    squid = vo.get(0).getExtractSquid();
                    squid_flow_id = squid.getSquidflow_id();
                }
            } else if ("createTableExtractSquids".equals(point.getSignature().getName())
                    || "createSystemHiveExtractSquids".equals(point.getSignature().getName())
                    || "createCassandraExtractSquids".equals(point.getSignature().getName())
                    || "createMongodbExtractsSquid".equals(point.getSignature().getName())
            ){
                // One squid per source table id, so a body with three SourceTableIds counts 3.
                data = JsonUtil.toHashMap(args[0]);
                List<Integer> sourceTableIds = JsonUtil.toGsonList(data.get("SourceTableIds")+"", Integer.class);
                alreadyNum = sourceTableIds.size();
                squid_flow_id = Integer.parseInt(data.get("SquidFlowId")+"");
            } else if ("createHbaseExtractSquid".equals(point.getSignature().getName())
                    || "createKafkaExtractSquid".equals(point.getSignature().getName())
                    ) {
                // One squid is counted, and the flow comes straight from SquidFlowId.
                data = JsonUtil.toHashMap(args[0]);
                squid_flow_id = Integer.parseInt(data.get("SquidFlowId")+"");
            } else if ((args[0]+"").trim().startsWith("[")) {
                // A JSON array body adds one squid per element; the flow is taken from the first.
                List<Squid> squids = JsonUtil.toGsonList(args[0]+"", Squid.class);
                alreadyNum = squids.size();
                squid_flow_id = squids.get(0).getSquidflow_id();
            } else {
                // Fallback: the first key in map order ending in Squid, Squids or SquidS (either
                // case of the leading s) is parsed as a Squid; "ExtractSquid" matches,
                // "SquidFlowId" does not. With no match the flow id stays 0.
                data = JsonUtil.toHashMap(args[0]);
                for(Map.Entry<String, Object> map : data.entrySet()) {
                    if (map.getKey().matches(".*Squid(s|S)?") || map.getKey().matches(".*squid(s|S)?")) {
                        squid = JsonUtil.toGsonBean(map.getValue()+"", Squid.class);
                        squid_flow_id = squid.getSquidflow_id();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is rethrown, so neither the limit check nor the intercepted method
            // runs.
            e.printStackTrace();
            throw e;
        }
        Repository rep = repositoryDao.getRepositoryBySquidFlowId(squid_flow_id);
        this.validateNum(rep,alreadyNum);
        result = point.proceed(args);
        return result;
    }

    /**
     * Only repositories with a positive package id are checked. The limit comes from the packages
     * table through the cloudTemplate bean, and a negative limit means unlimited. The call throws
     * when existing plus new squids exceed the limit: with limit 10 and 9 existing, adding 2
     * throws and adding 1 passes.
     */
    public void validateNum(Repository rep,int alreadyNum)
    {
        if(rep.getPackageId()!=null && rep.getPackageId()>0){
            JdbcTemplate cloudTemplate = (JdbcTemplate) Constants.context.getBean("cloudTemplate");
            Map<String,Object>  map = cloudTemplate.queryForMap("select squid_num_limit from packages where id="+rep.getPackageId());
            if(map != null){
                Integer squidNumLimit = (Integer) map.get("squid_num_limit");
                if(squidNumLimit>-1){
                    int count = repositoryDao.getSquidCount(rep.getId());
                    if(count+alreadyNum>squidNumLimit){
                        throw new RuntimeException(MessageCode.ERR_SQUID_OVER_LIMIT.value() + "");
                    }
                }
            }
        }
    }
}
