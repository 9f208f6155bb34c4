/*
 * Turns a JSON request that describes a metadata node into a JSON response packet for browsing
 * that node or reading its content. Each method parses the request string into a MetadataNode with
 * JsonUtil. It then picks a call on the injected IMetadataImportService, often by the "Type" entry
 * in the node's attribute map. The result is wrapped in an InfoMessagePacket or ListMessagePacket
 * tagged with a DSObjectType and serialised back to JSON. The browse methods log any exception and
 * still return whatever packet was built up to that point.
 */
package com.alveza.datashire.sprint7.action.metadata;

import com.alveza.datashire.entity.FileInfo;
import com.alveza.datashire.entity.MetadataNode;
import com.alveza.datashire.entity.SourceTable;
import com.alveza.datashire.entity.operation.SquidDataSet;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.sprint7.packet.InfoMessagePacket;
import com.alveza.datashire.sprint7.packet.ListMessagePacket;
import com.alveza.datashire.sprint7.service.metadata.IMetadataImportService;
import com.alveza.datashire.utility.JsonUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetadataImportAction {
    /**
     * Shared by the browse methods to record the exception before the partly filled packet is
     * returned.
     */
    private static Logger logger = Logger.getLogger(MetadataImportAction.class);

    protected String token;

    protected String key;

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
     * Spring fills this field by injection, and every method that fetches data delegates to it.
     */
    @Autowired
    IMetadataImportService iMetadataImportService;

    public String addNodeAttr(String info){
        return null;
    }

    public String deleteNodeAttr(String info){
        return null;
    }

    public String modifyNodeAttr(String info){
        return null;
    }

    public String getConnectionNodeData(String info) {
        ListMessagePacket<SourceTable> listMessage = new ListMessagePacket<>();
        return JsonUtil.object2Json(listMessage);
    }

    /**
     * Chooses the fetch by the node's "Type" attribute. "1" or "2" returns a connection data set
     * tagged BROWSE. "6" returns local file text tagged LOCALFILE. "7" returns FTP file text
     * tagged FTP.
     */
    public String getNodeData(String info) {
        try{
            //1.获取传参
            MetadataNode node = JsonUtil.toGsonBean(info, MetadataNode.class);
            //2.判断节点类型
            if("1".equals(node.getAttributeMap().get("Type")) || "2".equals(node.getAttributeMap().get("Type"))){
                //2.调用service层方法获取节点数据信息
                InfoMessagePacket<SquidDataSet> infoMessagePacket = new InfoMessagePacket<>();
                // The service receives the whole parsed node, not just its id.
                SquidDataSet squidDataSet = iMetadataImportService.getConnectionNodeData(node);
                infoMessagePacket.setInfo(squidDataSet);
                //3.包装返回数据
                infoMessagePacket.setType(DSObjectType.BROWSE);
                return JsonUtil.object2Json(infoMessagePacket);
            }else if ("6".equals(node.getAttributeMap().get("Type"))){
                InfoMessagePacket<String> listMessage = new InfoMessagePacket<>();
                //2.调用service层方法获取本地文件内容
                String filecontent = iMetadataImportService.getFileNodeData(node);
                //3.包装返回数据
                listMessage.setInfo(filecontent);
                listMessage.setType(DSObjectType.LOCALFILE);
                return JsonUtil.object2Json(listMessage);
            }else if ("7".equals(node.getAttributeMap().get("Type"))){
                InfoMessagePacket<String> listMessage = new InfoMessagePacket<>();
                //2.调用service层方法获取FTP文件内容
                String filecontent = iMetadataImportService.getFtpFileContent(node);
                //3.包装返回数据
                listMessage.setInfo(filecontent);
                listMessage.setType(DSObjectType.FTP);
                return JsonUtil.object2Json(listMessage);
            }

        }catch (Exception e){
        }
        // Reached for any Type value other than 1, 2, 6 or 7, and after an exception is caught, so
        // callers get null rather than a packet.
        return null;
    }

    public String getWebNodeData(String info) {
        ListMessagePacket<SourceTable> listMessage = new ListMessagePacket<>();

        return null;
    }

    /**
     * Lists the source tables under a connection node without checking its Type. If the service
     * throws, the empty packet is still serialised, with no type and no data.
     */
    public String browseConnectionNode(String info) {
        ListMessagePacket<SourceTable> listMessage = new ListMessagePacket<>();
        //1.获取传参
        try{
            MetadataNode node = JsonUtil.toGsonBean(info, MetadataNode.class);
            //2.调用service层方法获取连接节点信息
            List<SourceTable> sourceTables = iMetadataImportService.browseConnectionNode(node);
            //3.包装返回数据
            listMessage.setDataList(sourceTables);
            listMessage.setType(DSObjectType.BROWSE);
        }catch (Exception e){
            logger.error("游览数据库节点信息异常",e);
        }
        return JsonUtil.object2Json(listMessage);
    }

    /**
     * Type "6" lists local files and Type "7" lists FTP files. For example, {"Type":"7"} goes to
     * browseftpFileNode and comes back tagged FTP. Any other Type returns a serialised packet with
     * no data, where getNodeData returns null.
     */
    public String browseFileNode(String info) {
        ListMessagePacket<FileInfo> listMessage = new ListMessagePacket<>();
        try{
            //1.获取传参
            MetadataNode node = JsonUtil.toGsonBean(info, MetadataNode.class);
            if("6".equals(node.getAttributeMap().get("Type"))){
            //2.调用service层方法获取FILE节点信息
                List<FileInfo> fileInfos = iMetadataImportService.browseFileNode(node);
            //3.包装返回数据
                listMessage.setDataList(fileInfos);
                listMessage.setType(DSObjectType.LOCALFILE);
            }else if ("7".equals(node.getAttributeMap().get("Type"))){
            //2.调用service层方法获取ftp节点信息
                List<FileInfo> fileInfos = iMetadataImportService.browseftpFileNode(node);
            //3.包装返回数据
                listMessage.setDataList(fileInfos);
                listMessage.setType(DSObjectType.FTP);
            }
        }catch (Exception e){
          logger.error("游览文件节点信息异常",e);
        }

        return JsonUtil.object2Json(listMessage);
    }

    /**
     * Produces the same FTP listing as the Type "7" branch of browseFileNode, but calls the FTP
     * service for every node, whatever its Type.
     */
    public String browseFtpNode(String info) {
        ListMessagePacket<FileInfo> listMessage = new ListMessagePacket<>();
        try{
        //1.获取传参
            MetadataNode node = JsonUtil.toGsonBean(info, MetadataNode.class);
        //2.调用service层方法获取FTP节点信息
            List<FileInfo> fileInfos = iMetadataImportService.browseftpFileNode(node);
        //3.包装返回数据
            listMessage.setDataList(fileInfos);
            listMessage.setType(DSObjectType.FTP);
        }catch (Exception e){
            logger.error("游览ftp节点信息异常",e);
        }

        return JsonUtil.object2Json(listMessage);
    }

}
