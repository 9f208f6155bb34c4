/*
 * Serves client requests about repositories, squid flows, joins, transformations, columns and many
 * kinds of squids by handing each JSON request string to a process object that is built fresh for
 * that call. Almost every request method follows the same steps: create a ReturnValue, store it in
 * the shared out field, build the process with the token from TokenUtil, call it with the info
 * string and the ReturnValue, then serialise the returned map through infoNewMessagePacket with a
 * DSObjectType tag and the message code the process left behind. The code must be read only after
 * the process call, so that order is fixed. Two helper methods resolve a squid flow's repository
 * id and database URL through a relational adapter session instead.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.entity.HdfsSquid;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.server.model.Repository;
import com.alveza.datashire.server.service.NewRepositoryService;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.InfoMessagePacket;
import com.alveza.datashire.sprint7.packet.InfoNewMessagePacket;
import com.alveza.datashire.sprint7.service.squidflow.subservice.ExtractServicesub;
import com.alveza.datashire.sprint7.service.workspace.RepositoryProcess;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;
import com.alveza.datashire.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that turns each client request into a call on a newly built process object. The
 * map it returns is serialised with JsonUtil and tagged with a DSObjectType and the message code
 * the process left in the request's own ReturnValue.
 */
@Service
public class RepositoryService implements IRepositoryService  {
    /**
     * Injected by Spring and used only by getDBUrlBySquidFlowIdWithAutoware, which asks it for the
     * database URL once a positive repository id has been found.
     */
    @Autowired
    private NewRepositoryService repositoryService;

    /**
     * Shared class-wide logger; only getDocExtractSourceList writes to it, and only on its failure
     * path.
     */
    private static Logger logger = Logger.getLogger(RepositoryService.class);
    /**
     * Read and written only through the accessor pair; the request methods take their token from
     * TokenUtil.getToken() and never from this field.
     */
    private String token;

    /**
     * Like token, only touched by its accessors; processes that need a key get it from
     * TokenUtil.getKey().
     */
    private String key;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The ReturnValue of the latest request. Each request method builds its reply from its own
     * local copy, so a concurrent request replacing this field doesn't change it.
     */
    ReturnValue out = null;

    /**
     * Resolves a squid flow to its repository by joining squid flow to project and project to
     * repository. It returns 0 when no row matches or when any exception is thrown, since the
     * exception is only printed. For example, flow 12 in project 3 of repository 5 gives 5, while
     * an unknown flow id gives 0.
     */
    public Integer getRepositoryIdBySquidFlowIdWithAutoware(int squidFlowId){
        // Declared outside the try so that the finally block can still reach it and close the
        // session.
        IRelationalDataManager adapter = null;
        int repositoryId = 0;
        try {
            adapter = DataAdapterFactory.getDefaultDataManager();
            adapter.openSession();
            // The join follows ds_squid_flow.project_id to ds_project.id and
            // ds_project.REPOSITORY_ID to ds_sys_repository.id, and the single placeholder is
            // bound to the flow id.
            String sql = "select dsr.* from ds_sys_repository dsr,ds_project dp,ds_squid_flow dsf "
                    + "where dsr.id = dp.REPOSITORY_ID and dp.id = dsf.project_id  and dsf.id=?";
            List<String> params = new ArrayList<>();
            // The parameter list holds strings, so the int is turned into text by concatenation,
            // for example 12 becomes "12".
            params.add(squidFlowId + "");
            List<Repository> repositorys = adapter.query2List(true,sql, params, Repository.class);
            // Only the first mapped Repository is read; a null or empty list leaves repositoryId
            // at its initial 0.
            if(null!=repositorys && repositorys.size()>0){
                repositoryId = repositorys.get(0).getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the session on both the success and the exception path,
            // so the caller never has to close it.
            adapter.closeSession();
        }
        return repositoryId;
    }

    /**
     * Builds on getRepositoryIdBySquidFlowIdWithAutoware, so the same failure and no-match cases
     * show up here as an id of 0.
     */
    public String getDBUrlBySquidFlowIdWithAutoware(int squidFlowId ){
        int repositoryId = getRepositoryIdBySquidFlowIdWithAutoware(squidFlowId);
        // Only a positive id reaches NewRepositoryService; an id of 0 from a missing flow or a
        // failed query falls through to the empty string.
        if(repositoryId>0){
            return  repositoryService.getDbUrlByRepositoryId(repositoryId);
        }
        return "";
    }


    /**
     * Typical request method: LinkProcess parses the info string itself and reports its outcome
     * through the ReturnValue it is handed.
     */
    @Override
    public String deleteSquidLink(String info) {

        LinkProcess linkProcess = new LinkProcess(TokenUtil.getToken());
        // The chained assignment stores the new ReturnValue in the shared field and also keeps it
        // in a local, and only the local is passed on, so the reply reads this request's code.
        ReturnValue out = this.out = new ReturnValue();
        Map<String,Object> output = linkProcess.deleteSquidLink(info,out);
        // The code is read here, after deleteSquidLink has returned, so it reflects whatever the
        // process set on out.
        return  infoNewMessagePacket(output,DSObjectType.SQUIDLINK,out);
    }

    @Override
    public String createJoin(String info) {
        // Each call builds a new SquidJoinProcess with the current token, so nothing from one
        // request carries over to the next.
        SquidJoinProcess joinProcess = new SquidJoinProcess(TokenUtil.getToken());
        ReturnValue out = this.out = new ReturnValue();
        Map<String,Object> outputMap = joinProcess.createJoin(info,out);
        return  infoNewMessagePacket(outputMap,DSObjectType.SQUIDJOIN,out);

    }

    @Override
    public String deleteTransGroup(String info) {
        // Both group methods build a TransformationGroupProcess and tag their replies GROUP,
        // whether the call deletes a group or changes its order.
        TransformationGroupProcess groupProcess = new TransformationGroupProcess(TokenUtil.getToken());
        ReturnValue out = this.out = new ReturnValue();
        Map<String,Object> outputMap = groupProcess.deleteTransGroup(info,out);
        return  infoNewMessagePacket(outputMap,DSObjectType.GROUP,out);
    }

    @Override
    public String updateTransGroupOrder(String info) {
        TransformationGroupProcess groupProcess = new TransformationGroupProcess(TokenUtil.getToken());
        ReturnValue out = this.out = new ReturnValue();
        Map<String,Object> outputMap = groupProcess.updateTransGroupOrder(info,out);
        return  infoNewMessagePacket(outputMap,DSObjectType.GROUP,out);
    }

    /**
     * The request is converted into a SquidLink here, before the process is built, because
     * link2ExtractStage takes a typed link rather than the raw JSON string.
     */
    @Override
    public String createExtract2StageLink(String info) {
        SquidLink squidLink = JsonUtil.object2HashMap(info,SquidLink.class);
        LinkProcess link = new LinkProcess(TokenUtil.getToken());
        ReturnValue out = this.out = new ReturnValue();
        Map<String,Object> squidLinkMap =  link.link2ExtractStage(squidLink,out);
        return  infoNewMessagePacket(squidLinkMap,DSObjectType.SQUIDLINK,out);
    }

    @Override
    public String deleteSquidJoin(String info) {
        SquidJoinProcess joinProcess = new SquidJoinProcess(TokenUtil.getToken());
        ReturnValue out = this.out = new ReturnValue();
        // deleteSquidJoin is given only the info string, so the code in the reply comes from the
        // freshly built ReturnValue and not from anything the process sets.
        Map<String,Object> map = joinProcess.deleteSquidJoin(info);
        return  infoNewMessagePacket(map,DSObjectType.SQUIDJOIN,out);
    }

    @Override
    public String updateSquidJoin(String info) {

        SquidJoinProcess process = new SquidJoinProcess(TokenUtil.getToken());
        ReturnValue out = this.out = new ReturnValue();
        Map<String,Object> map = process.updateSquidJoin(info,out);
        return infoNewMessagePacket(map,DSObjectType.SQUIDJOIN,out);
    }

    @Override
    public String updateJoinOrder(String info) {
        SquidJoinProcess process = new SquidJoinProcess(TokenUtil.getToken());
        ReturnValue out = this.out = new ReturnValue();
        Map<String,Object> map = process.updateJoinOrder(info,out);
        return infoNewMessagePacket(map,DSObjectType.SQUIDJOIN,out);
    }

    @Override
    public String getTemplateDataByTypes(String info) {
        // TemplateDataProcess is built without a token, unlike the other process objects in this
        // class.
        TemplateDataProcess template = new TemplateDataProcess();
        ReturnValue out = this.out = new ReturnValue();
        Map<String, Object> map = template.getTemplateDataByTypes(info,out);
        return infoNewMessagePacket(map,DSObjectType.TEMPLATE,out);
    }

    @Override
    public String getAllTemplateDataTypes(String info) {
        TemplateDataProcess template = new TemplateDataProcess();
        ReturnValue out = this.out = new ReturnValue();
        // The info argument is not used; the process needs only the ReturnValue to list every
        // template data type.
        Map<String, Object> map = template.getAllTemplateDataTypes(out);
        return infoNewMessagePacket(map,DSObjectType.TEMPLATE,out);
    }

    @Override
    public String deleteJoins(String info) {
        // Here the ReturnValue is created before the process; the order does not matter, since
        // neither step depends on the other.
        ReturnValue out = this.out = new ReturnValue();
        SquidJoinProcess process = new SquidJoinProcess(TokenUtil.getToken());
        Map<String , Object> map = process.deleteJoins(info,out);
        return infoNewMessagePacket(map,DSObjectType.SQUIDJOIN,out);
    }

    @Override
    public String upDateJoinForTypeCond(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidJoinProcess process = new SquidJoinProcess(TokenUtil.getToken());
        // The process method is spelled updateJoinForTypeCond while this method is
        // upDateJoinForTypeCond, so a search for one name will not find the other.
        Map<String, Object> map = process.updateJoinForTypeCond(info,out);

        return infoNewMessagePacket(map,DSObjectType.SQUIDJOIN,out);
    }

    /**
     * All five TransformationService calls below tag their replies TRANSFORMATIONINPUTS, including
     * the ones that update or create the transformation itself.
     */
    public String getTransformationInputById (String info){
        ReturnValue out = this.out = new ReturnValue();
        TransformationService service = new TransformationService(TokenUtil.getToken());
        Map<String, Object> map = service.getTransformationInputById(info,out);
        return infoNewMessagePacket(map,DSObjectType.TRANSFORMATIONINPUTS,out);
    }

    public String updTransformation(String info) {
        ReturnValue out = this.out = new ReturnValue();
        TransformationService service = new TransformationService(TokenUtil.getToken());
        Map<String, Object> map = service.updTransformation(info,out);
        return infoNewMessagePacket(map,DSObjectType.TRANSFORMATIONINPUTS,out);
    }

    public String updTransformInputs(String info) {
        ReturnValue out = this.out = new ReturnValue();
        TransformationService service = new TransformationService(TokenUtil.getToken());
        Map<String, Object> map = service.updTransformInputs(info,out);
        return infoNewMessagePacket(map,DSObjectType.TRANSFORMATIONINPUTS,out);
    }

    public String createTransAndInputs (String info) {
        ReturnValue out = this.out = new ReturnValue();
        TransformationService service = new TransformationService(TokenUtil.getToken());
        Map<String, Object> map = service.createTransAndInputs(info,out);
        return infoNewMessagePacket(map,DSObjectType.TRANSFORMATIONINPUTS,out);
    }

    public String drapTrans2InputsAndLink (String info) {
        ReturnValue out = this.out = new ReturnValue();
        TransformationService service = new TransformationService(TokenUtil.getToken());
        Map<String, Object> map = service.drapTrans2InputsAndLink(info,out);
        return infoNewMessagePacket(map,DSObjectType.TRANSFORMATIONINPUTS,out);
    }

    /**
     * SquidFlowService is built per call with the token and its reply is tagged SQUID_FLOW.
     */
    public String updSquidFlow(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidFlowService service = new SquidFlowService(TokenUtil.getToken());
        Map<String, Object> map = service.updSquidFlow(info,out);
        return infoNewMessagePacket(map,DSObjectType.SQUID_FLOW,out);
    }

    /**
     * ProjectService follows the same pattern and tags its reply PROJECT.
     */
    public String updProject(String info) {
        ReturnValue out = this.out = new ReturnValue();
        ProjectService service = new ProjectService(TokenUtil.getToken());
        Map<String, Object> map = service.updProject(info,out);
        return infoNewMessagePacket(map,DSObjectType.PROJECT,out);
    }

    /**
     * Creating and updating exception squids both go through ExceptionSquidProcess and share the
     * EXCEPTION tag.
     */
    public String createExceptionSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        ExceptionSquidProcess service = new ExceptionSquidProcess(TokenUtil.getToken());
        Map<String, Object> map = service.createExceptionSquid(info,out);
        return infoNewMessagePacket(map, DSObjectType.EXCEPTION,out);
    }

    public String updExceptionSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        ExceptionSquidProcess service = new ExceptionSquidProcess(TokenUtil.getToken());
        Map<String, Object> map = service.updExceptionSquid(info,out);
        return infoNewMessagePacket(map, DSObjectType.EXCEPTION,out);
    }

    /**
     * The repository and cloud variants call different process methods but share the DATAMINING
     * tag, as do the quantify and version lookups below.
     */
    public String getAllDataMiningSquidInRepository(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess (TokenUtil.getToken());
        Map<String, Object> map = process.getAllDataMiningSquidInRepository(info,out);
        return infoNewMessagePacket(map, DSObjectType.DATAMINING,out);
    }

    public String getAllDataMiningSquidInCloud(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess (TokenUtil.getToken());
        Map<String, Object> map = process.getAllDataMiningSquidInCloud(info,out);
        return infoNewMessagePacket(map, DSObjectType.DATAMINING,out);
    }

    public String getAllQuantifySquidInRepository(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess (TokenUtil.getToken());
        Map<String, Object> map = process.getAllQuantifySquidInRepository(info,out);
        return infoNewMessagePacket(map, DSObjectType.DATAMINING,out);
    }

    public String getDataMiningVersions(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess (TokenUtil.getToken());
        Map<String, Object> map = process.getDataMiningVersions(info,out);
        return infoNewMessagePacket(map, DSObjectType.DATAMINING,out);
    }

    public String getSquidJoinValidator(String info) {

        ReturnValue out = this.out = new ReturnValue();
        // JoinProcess is built with both the token and the key from TokenUtil, and the process
        // writes its outcome only to out.
        JoinProcess process = new JoinProcess(TokenUtil.getToken(),TokenUtil.getKey());
        process.getSquidJoinValidator(info,out);

        return null;
    }

    /**
     * The CDC management call also uses the DATAMINING tag, even though it goes through the
     * general SquidProcess.
     */
    public String manageDataSquidByCDC(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess (TokenUtil.getToken());
        Map<String, Object> map = process.manageDataSquidByCDC(info,out);
        return infoNewMessagePacket(map, DSObjectType.DATAMINING,out);
    }

    public String findObjectsForParams(String info) {
        ReturnValue out = this.out = new ReturnValue();
        // The three repository-browsing methods build RepositoryProcess with token and key, and
        // all of them tag their replies DATAMINING.
        RepositoryProcess process = new RepositoryProcess(TokenUtil.getToken(),TokenUtil.getKey());
        Map<String, Object> map = process.findObjectsForParams(info,out);
        return infoNewMessagePacket(map, DSObjectType.DATAMINING,out);
    }

    public String openSubitemsOfRepository(String info) {
        ReturnValue out = this.out = new ReturnValue();
        RepositoryProcess process = new RepositoryProcess(TokenUtil.getToken(),TokenUtil.getKey());
        Map<String, Object> map = process.openSubitemsOfRepository(info,out);
        return infoNewMessagePacket(map, DSObjectType.DATAMINING,out);
    }

    public String openSubitemsOfProject(String info) {
        ReturnValue out = this.out = new ReturnValue();
        RepositoryProcess process = new RepositoryProcess(TokenUtil.getToken(),TokenUtil.getKey());
        Map<String, Object> map = process.openSubitemsOfProject(info,out);
        return infoNewMessagePacket(map, DSObjectType.DATAMINING,out);
    }

    /**
     * The persistence and destination setters all use SquidProcess and tag their replies SQUID.
     */
    public String setSquidsPersistence(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = process.setSquidsPersistence( info, out);
        return infoNewMessagePacket(map,DSObjectType.SQUID,out);

    }

    public String setSquidsDest(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = process.setSquidsDest(info,out);
        return infoNewMessagePacket(map,DSObjectType.SQUID,out);
    }

    public String cancelSquidsPersistence(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess process = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = process.cancelSquidsPersistence(info,out);
        return infoNewMessagePacket(map,DSObjectType.SQUID,out);
    }



    /**
     * The four reference column methods share RefereceColumnProcess and the COLUMN tag, and each
     * builds a new process for every call.
     */
    public String createReferenceColumn(String info) {
        ReturnValue out = this.out = new ReturnValue();
        RefereceColumnProcess process = new RefereceColumnProcess(TokenUtil.getToken());
        Map<String, Object> map = process.createReferenceColumn(info,out);
        return infoNewMessagePacket(map,DSObjectType.COLUMN,out);
    }

    public String updateReferenceColumn(String info) {
        ReturnValue out = this.out = new ReturnValue();
        RefereceColumnProcess process = new RefereceColumnProcess(TokenUtil.getToken());
        Map<String, Object> map = process.updateReferenceColumn(info,out);
        return infoNewMessagePacket(map,DSObjectType.COLUMN,out);
    }

    public String deleteReferenceColumn(String info) {
        ReturnValue out = this.out = new ReturnValue();
        RefereceColumnProcess process = new RefereceColumnProcess(TokenUtil.getToken());
        Map<String, Object> map = process.deleteReferenceColumn(info,out);
        return infoNewMessagePacket(map,DSObjectType.COLUMN,out);
    }

    public String updateRefColumnForOrder(String info) {
        ReturnValue out = this.out = new ReturnValue();
        RefereceColumnProcess process = new RefereceColumnProcess(TokenUtil.getToken());
        Map<String, Object> map = process.updateRefColumnForOrder(info,out);
        return infoNewMessagePacket(map,DSObjectType.COLUMN,out);
    }

    /**
     * Shared serialiser for almost every request method: it passes the payload, the type tag and
     * out's message code to JsonUtil.toJsonString. The type parameter lets any payload through,
     * including null as updateWebUrls passes, and the code is taken at call time, so the caller
     * must run its process first.
     */
    private <T> String infoNewMessagePacket(T object, DSObjectType type, ReturnValue out) {
        String str = JsonUtil.toJsonString(object, type , out.getMessageCode());
        return str;
    }

    /**
     * The create and update methods for file folder, FTP, HDFS, Weibo and web squids tag their
     * replies DBSOURCE, while the connect methods below use a tag for each source kind.
     */
    public String createFileFolderSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createFileFloderSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.DBSOURCE, out);
    }

    public String createFtpSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createFtpSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.DBSOURCE, out);
    }

    public String createHdfsSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createHdfsSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.DBSOURCE, out);
    }

    public String createWeiBoSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createWeiboSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.DBSOURCE, out);
    }

    public String createWebSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createWebSquid(info,out);
        return infoNewMessagePacket(map,DSObjectType.DBSOURCE,out);
    }

    public String updateFileFolderSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateFileSquid(info,out);
        return infoNewMessagePacket(map,DSObjectType.DBSOURCE,out);
    }

    public String updateFtpSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateFtpSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.DBSOURCE, out);
    }

    public String updateHdfsSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateHdfsSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.DBSOURCE, out);
    }

    public String updateWeiBoSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateWeiboSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.DBSOURCE, out);
    }

    public String updateWebSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateWebSquid(info,out);
        return infoNewMessagePacket(map,DSObjectType.DBSOURCE,out);
    }

    /**
     * Connecting a file folder squid is tagged LOCALFILE, not FILEFOLDER, which viewFileData uses.
     */
    public String connectFileFolderSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.connectFileFloderSquid(info,out);
        return infoNewMessagePacket(map,DSObjectType.LOCALFILE,out);
    }

    public String connectFtpSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.connectFtpSquid(info, out);
        List<SourceTable> list = (List<SourceTable>) map.get("SourceTables");
        // The whole map is sent back under the FTP tag, whatever the map contains.
        return infoNewMessagePacket(map,DSObjectType.FTP,out);
    }

    public String connectHdfsSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.connectHdfsSquid(info, out);
        return infoNewMessagePacket(map,DSObjectType.HDFS,out);
    }

    public String connectWeiBoSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.connectWeiboSquid(info,out);
        return infoNewMessagePacket(map,DSObjectType.WEIBO,out);
    }

    public String connectWebSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.connectWebSquid(info,out);
        return infoNewMessagePacket(map,DSObjectType.WEB,out);
    }

    /**
     * The three view methods below pick the tag of the source being previewed: FILEFOLDER, FTP, or
     * a tag chosen from the HDFS squid's type.
     */
    public String viewFileData(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.viewFileData(info,out);
        return infoNewMessagePacket(map,DSObjectType.FILEFOLDER,out);
    }

    public String viewFtpData(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.viewFtpData(info, out);
        return infoNewMessagePacket(map, DSObjectType.FTP, out);
    }

    public String viewHdfsData(String info) {
        // The info string is parsed here once just to read the squid type, and parsed again inside
        // viewHdfsData. A request without an HdfsSquid entry fails on toString before any process
        // is built.
        Map<String, Object> resultMap = JsonUtil.toHashMap(info);
        HdfsSquid hdfsSquid = JsonUtil.toGsonBean(resultMap.get("HdfsSquid").toString(), HdfsSquid.class);
        DSObjectType type = null;
        // The squid type picks the reply tag: a SOURCECLOUDFILE squid is tagged SOURCECLOUDFILE, a
        // TRAINNINGFILESQUID squid is tagged TRAINNINGFILESQUID, and any other type, such as a
        // plain HDFS squid, falls back to HDFS.
        if (hdfsSquid.getSquid_type() == SquidTypeEnum.SOURCECLOUDFILE.value()) {
            type = DSObjectType.SOURCECLOUDFILE;
        }	else if (hdfsSquid.getSquid_type() == SquidTypeEnum.TRAINNINGFILESQUID.value()) {
            type = DSObjectType.TRAINNINGFILESQUID;
        }	 else {
            type = DSObjectType.HDFS;
        }
        // The ReturnValue is created only after the type is known, so a parse failure above leaves
        // the shared out field unchanged.
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());

        InfoMessagePacket<Map<String, Object>> packet = new InfoMessagePacket<>();
        Map<String, Object> map = squidProcess.viewHdfsData(info, out);
        return infoNewMessagePacket(map, type, out);
    }

    /**
     * Uses the caller's adapter and does not open or close its session; session handling stays
     * with the caller. The list comes back as it is, not serialised.
     */
    public List<String> getDocExtractSourceList(IRelationalDataManager adapter, int sourceId, int docExtractSquidID) throws Exception {

        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        try {
            return squidProcess.getDocExtractSourceList(adapter, sourceId, docExtractSquidID, out);
        } catch (Exception e) {
            e.printStackTrace();
            logger.info(e);
            // The error code is set before rethrowing, so the ReturnValue in the shared out field
            // records ERR_EXTRACT_SQUID_NO_DATA even though the caller also receives the
            // exception.
            out.setMessageCode(MessageCode.ERR_EXTRACT_SQUID_NO_DATA);
            throw e;
        }
    }

    /**
     * Like getDocExtractSourceList, this works on the caller's adapter and returns the process's
     * map directly instead of a JSON reply.
     */
    public Map<String, Object> getXmlExtractSourcePath(IRelationalDataManager adapter, int squidLinkFromId, String tableName) {

        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        return squidProcess.getXmlExtractSourcePath(adapter, squidLinkFromId, tableName, out);
    }


    public String createWebUrls(String info) {

        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        // Creating web URLs returns the process map under the WEBURL tag.
        Map<String, Object> map = squidProcess.createWebUrls(info,out);
        return infoNewMessagePacket(map,DSObjectType.WEBURL,out);
    }

    public String updateWebUrls(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        // The process result is discarded, and the reply carries only the WEBURL tag and the
        // message code, with a null payload.
        squidProcess.updateWebUrls(info,out);
        return infoNewMessagePacket(null,DSObjectType.WEBURL,out);//info是传过来的修改json串
    }

    /**
     * HTTP squid creation and update share SquidProcess and the HTTP tag.
     */
    public String createHttpSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createHttpSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.HTTP, out);

    }

    public String updateHttpSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateHttpSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.HTTP, out);
    }

    public String createWebserviceSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createWebserviceSquid(info,out);
        return infoNewMessagePacket(map, DSObjectType.WEBSERVICE, out);
    }

    public String updateWebserviceSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = squidProcess.updateWebserviceSquid(info,out);
        return infoNewMessagePacket(map,DSObjectType.WEBSERVICE,out);
    }

    /**
     * Third-party parameter updates and web service connections reuse the WEBSERVICE tag of the
     * web service squid methods.
     */
    public String updateThirdPartyParams(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = squidProcess.updateThirdPartyParams(info,out);
        return  infoNewMessagePacket(map,DSObjectType.WEBSERVICE,out);

    }

    public String connectWebserviceSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = squidProcess.connectWebserviceSquid(info,out);
        return  infoNewMessagePacket(map,DSObjectType.WEBSERVICE,out);
    }

    /**
     * Creating and updating source tables are tagged SOURCETABLE.
     */
    public String createSourceTable(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = squidProcess.createSourceTable(info, out);
        return  infoNewMessagePacket(map,DSObjectType.SOURCETABLE,out);
    }

    public String updateSourceTable(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = squidProcess.updateSourceTable(info, out);
        return  infoNewMessagePacket(map,DSObjectType.SOURCETABLE,out);
    }

    /**
     * Destination web service squids use the DESTWS tag for both create and update.
     */
    public String createDestWsSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createDestWsSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.DESTWS, out);
    }

    public String updateDestWsSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = squidProcess.updateDestWsSquid(info,out);
        return infoNewMessagePacket(map,DSObjectType.DESTWS,out);
    }

    /**
     * Annotation squids use the ANNOTATION tag.
     */
    public String createAnnotationSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createAnnotationSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.ANNOTATION, out);
    }

    public String updateAnnotationSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateAnnotationSquid(info, out);
        return infoNewMessagePacket(map, DSObjectType.ANNOTATION, out);
    }

    /**
     * Every NoSQL connection method, create, update, connect and preview, is tagged MONGODB.
     */
    public String createNOSQLConnectionSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.createNOSQLConnection(info, out);
        return infoNewMessagePacket(map, DSObjectType.MONGODB, out);
    }

    public String updateNOSQLConnection(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateNOSQLConnection(info,out);
        return infoNewMessagePacket(map,DSObjectType.MONGODB ,out);
    }

    public String connectNOSQLConnection(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = squidProcess.connectNOSQLConnection(info,out);
        return infoNewMessagePacket(map,DSObjectType.MONGODB,out);
    }

    public String getNoSQLPreviewData(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String,Object> map = squidProcess.getNoSQLPreviewData(info,out);
        // This calls JsonUtil directly with an extra fourth argument of 1 instead of using
        // infoNewMessagePacket, so its output format is decided by that JsonUtil overload.
        return  JsonUtil.toJsonString(map,DSObjectType.MONGODB,out.getMessageCode(),1);
    }

    public String createMongodbExtractsSquid(String info) {
        ReturnValue out = this.out = new ReturnValue();
        // SquidProcess is built here with both token and key, unlike the other SquidProcess calls
        // in this class, which pass only the token.
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken(),TokenUtil.getKey());
        squidProcess.createMongodbExtracts(info,out);
        return null;
    }


    public String getMongodbExtract(String info) {
        ReturnValue out = this.out = new ReturnValue();
        ExtractServicesub squidProcess = new ExtractServicesub(TokenUtil.getToken());
        // ExtractServicesub takes a parsed map rather than the raw string, so the request is
        // parsed here first.
        Map<String,Object> infoMap = JsonUtil.toHashMap(info);
        Map<String,Object> resultMap = squidProcess.getMongodbExtracts(infoMap,out);
        InfoNewMessagePacket<Map<String, Object>> infoMessage = new InfoNewMessagePacket<>();
        // When StringUtils.isNotNull accepts the result, the reply carries the process's code;
        // otherwise it is forced to ERR_EXTRACT_SQUID_NO_DATA, whatever the process set.
        if(StringUtils.isNotNull(resultMap)){
            infoMessage.setCode(out.getMessageCode().value());
        }else{
            infoMessage.setCode(MessageCode.ERR_EXTRACT_SQUID_NO_DATA.value());
        }
        // The result map is set as the info even when the check above failed, so the payload then
        // carries whatever the process returned.
        infoMessage.setInfo(resultMap);
        infoMessage.setDesc("获取DocExractSquid的元数据");

        // This serialises the packet with object2Json rather than toJsonString, so the reply is
        // built from the packet's code, info and desc fields and not from a DSObjectType tag.
        return JsonUtil.object2Json(infoMessage);
    }

    /**
     * Updating a MongoDB extract goes back to the common path and tags its reply MONGODBEXTRACT.
     */
    public String updateMongodbExtract(String info) {
        ReturnValue out = this.out = new ReturnValue();
        SquidProcess squidProcess = new SquidProcess(TokenUtil.getToken());
        Map<String, Object> map = squidProcess.updateMongodbExtract(info, out);
        return infoNewMessagePacket(map, DSObjectType.MONGODBEXTRACT, out);
    }

}
