/*
 * Exposes metadata tree operations as JSON-in, JSON-out methods: adding, deleting, renaming and
 * listing child nodes, and dragging nodes into a squid flow. Each method parses the request with
 * JsonUtil into a list of MetadataNode or InfoNewPacket, or into a single node. It calls the
 * matching method on a MetadataTreeServiceImpl that this class creates itself, then wraps the
 * result in a packet typed METADATA. When the service throws SystemErrorException, the exception's
 * code goes into the packet instead of data, and two methods also add its message. addNode and
 * getSubNodes copy this object's token onto the service first, so setToken must be called before
 * them.
 */
package com.alveza.datashire.sprint7.action.metadata;

import com.alveza.datashire.entity.DBSourceSquid;
import com.alveza.datashire.entity.DbSquid;
import com.alveza.datashire.entity.MetadataNode;
import com.alveza.datashire.entity.SpecialSourceSquidAndSquidLinkAndExtranctSquid;
import com.alveza.datashire.entity.TableExtractSquid;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.exception.SystemErrorException;
import com.alveza.datashire.sprint7.packet.BasicMessagePacket;
import com.alveza.datashire.sprint7.packet.InfoNewPacket;
import com.alveza.datashire.sprint7.packet.ListMessagePacket;
import com.alveza.datashire.sprint7.service.metadata.MetadataTreeServiceImpl;
import com.alveza.datashire.utility.JsonUtil;
import com.alveza.datashire.utility.MessageCode;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 数据源节点的action
 *
 */
@Service
public class MetadataTreeActionImpl {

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
     * Created with new rather than injected, so this instance is shared by all methods of this
     * action. A token set on it stays in place between calls.
     */
    MetadataTreeServiceImpl metadataTreeServiceImpl = new MetadataTreeServiceImpl();


    /**
     * 添加节点
     */
    public String addNode(String info) {
        // On success no code is set, unlike getSubNodes and renameNode, which set 1.
        ListMessagePacket<MetadataNode> listMessagePacket = new ListMessagePacket<>();
        try {
            List<MetadataNode> nodes = JsonUtil.toGsonList(info, MetadataNode.class);
            // Only addNode and getSubNodes push the caller's token to the service before calling
            // it.
            metadataTreeServiceImpl.setToken(token);
            // The parsed list is replaced by the list the service returns, and that list is what
            // gets sent back.
            nodes = metadataTreeServiceImpl.addNode(nodes);
            listMessagePacket.setDataList(nodes);
            listMessagePacket.setType(DSObjectType.METADATA);
        } catch (SystemErrorException e) {
            listMessagePacket.setCode(e.getCode().value());
        }
        return JsonUtil.object2Json(listMessagePacket);

    }

    /**
     * 删除节点
     */
    public String deleteNode(String info) {
        // Takes a JSON array of packets and deletes each one by id. For example, [{"id":5}] calls
        // deleteNode(5), and a true result gives code 1. An empty array never enters the loop,
        // leaves delete false and gives ERR_DELETE.
        BasicMessagePacket infoMessagePacket = new BasicMessagePacket();
        try {
            boolean delete = false;
            List<InfoNewPacket> infoPackets = JsonUtil.toGsonList(info, InfoNewPacket.class);
            for (InfoNewPacket infoNewPacket : infoPackets) {
                delete = metadataTreeServiceImpl.deleteNode(infoNewPacket.getId());
            }

            if (delete) {
                infoMessagePacket.setCode(1);
            } else {
                infoMessagePacket.setCode(MessageCode.ERR_DELETE.value());
            }
        } catch (SystemErrorException e) {
            infoMessagePacket.setCode(e.getCode().value());
        }
        return JsonUtil.object2Json(infoMessagePacket);

    }

    /**
     * 拖拽节点到提取图 连接作为源
     */
    public String dropToSquidFlow(String info) {
        // On success the packet carries the DBSourceSquid list but no explicit code.
        ListMessagePacket<DBSourceSquid> listMessagePacket = new ListMessagePacket<>();
        try {
            List<MetadataNode> nodes = JsonUtil.toGsonList(info, MetadataNode.class);
            List<DBSourceSquid> infoPackets = metadataTreeServiceImpl.dropToSquidFlow(nodes);
            listMessagePacket.setDataList(infoPackets);
            listMessagePacket.setType(DSObjectType.METADATA);
        } catch (SystemErrorException e) {
            listMessagePacket.setCode(e.getCode().value());
        }
        return JsonUtil.object2Json(listMessagePacket);
    }

    /**
     * 查询节点子节点
     */
    public String getSubNodes(String info) {
        // Only the id of the parsed node is used. The children come back with code 1.
        ListMessagePacket<MetadataNode> listMessagePacket = new ListMessagePacket<>();

        try {
            MetadataNode node = JsonUtil.toGsonBean(info, MetadataNode.class);
            metadataTreeServiceImpl.setToken(token);
            List<MetadataNode> nodes = metadataTreeServiceImpl.getSubNodes(node.getId());
            listMessagePacket.setDataList(nodes);
            listMessagePacket.setCode(1);
            listMessagePacket.setType(DSObjectType.METADATA);
        } catch (SystemErrorException e) {
            listMessagePacket.setCode(e.getCode().value());
            // Unlike most methods here, the error text is also sent back in desc.
            listMessagePacket.setDesc(e.getMessage());
        }
        return JsonUtil.object2Json(listMessagePacket);
    }

    /**
     * 重命名节点
     */
    public String renameNode(String info) {
        // Sends the whole list of nodes to the service in one call and returns the list it gives
        // back, with code 1.
        ListMessagePacket<MetadataNode> listMessagePacket = new ListMessagePacket<>();
        try {
            List<MetadataNode> nodes = JsonUtil.toGsonList(info, MetadataNode.class);
            nodes = metadataTreeServiceImpl.renameNode(nodes);
            listMessagePacket.setDataList(nodes);
            listMessagePacket.setType(DSObjectType.METADATA);
            listMessagePacket.setCode(1);
        } catch (SystemErrorException e) {
            listMessagePacket.setCode(e.getCode().value());
        }
        return JsonUtil.object2Json(listMessagePacket);

    }

    /**
     * 拖拽节点到提取图 连接作为源
     */
    public String dropToSpecialSquid(String info) {
        // Returns the combined special source squid, link and extract objects built from the
        // dropped nodes. Both the error code and the message are reported.
        ListMessagePacket<SpecialSourceSquidAndSquidLinkAndExtranctSquid> listMessagePacket = new ListMessagePacket<>();
        try {
            List<MetadataNode> nodes = JsonUtil.toGsonList(info, MetadataNode.class);
            List<SpecialSourceSquidAndSquidLinkAndExtranctSquid> specialSquid = metadataTreeServiceImpl.dropToSpecialSquid(nodes);
            listMessagePacket.setDataList(specialSquid);
            listMessagePacket.setType(DSObjectType.METADATA);
            listMessagePacket.setCode(1);
        } catch (SystemErrorException e) {
            listMessagePacket.setCode(e.getCode().value());
            listMessagePacket.setDesc(e.getMessage());

        }
        return JsonUtil.object2Json(listMessagePacket);
    }

    /**
     * 拖拽节点到提取图 覆盖已有数据源组件
     */
    public String dropToSquidFlowCoverSourceSquid(String info) {
        // Returns the DbSquid list the service builds when dropped nodes replace an existing
        // source component. Errors carry only the code.
        ListMessagePacket<DbSquid> listMessagePacket = new ListMessagePacket<>();
        try {
            List<MetadataNode> nodes = JsonUtil.toGsonList(info, MetadataNode.class);
            List<DbSquid> specialSquid = metadataTreeServiceImpl.dropToSquidFlowCoverSourceSquid(nodes);
            listMessagePacket.setDataList(specialSquid);
            listMessagePacket.setType(DSObjectType.METADATA);
            listMessagePacket.setCode(1);
        } catch (SystemErrorException e) {
            listMessagePacket.setCode(e.getCode().value());
        }
        return JsonUtil.object2Json(listMessagePacket);
    }

    /**
     * 拖拽节点到提取图 覆盖已有提取组件
     */
    public String dropToSquidFlowCoverExtractSquid(String info) {
        // Returns the TableExtractSquid list built when dropped nodes replace an existing extract
        // component, with code 1 on success.
        ListMessagePacket<TableExtractSquid> listMessagePacket = new ListMessagePacket<>();
        try {
            List<MetadataNode> nodes = JsonUtil.toGsonList(info, MetadataNode.class);
            List<TableExtractSquid> specialSquid = metadataTreeServiceImpl.dropToSquidFlowCoverExtractSquid(nodes);
            listMessagePacket.setDataList(specialSquid);
            listMessagePacket.setType(DSObjectType.METADATA);
            listMessagePacket.setCode(1);
        } catch (SystemErrorException e) {
            listMessagePacket.setCode(e.getCode().value());
        }
        return JsonUtil.object2Json(listMessagePacket);
    }
}
