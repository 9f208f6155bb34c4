/*
 * Stores transformation links and answers with one InfoPacket per link, carrying the database id
 * looked up by the link's key and the TRANSFORMATIONLINK type. Creation hands the whole list to
 * TransformationLinkPlug. Updates are built here as column and WHERE lists and sent as one batch
 * against DS_TRANSFORMATION_LINK. Both methods work on the adapter inherited from SupportPlug,
 * roll it back on an exception and commit it in finally, and they report errors through out as
 * ERR_ARRAYS.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.DataStatusEnum;
import com.alveza.datashire.enumeration.MatchTypeEnum;
import com.alveza.datashire.enumeration.SystemTableEnum;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.sprint7.plug.GetParam;
import com.alveza.datashire.sprint7.plug.SupportPlug;
import com.alveza.datashire.sprint7.plug.TransformationLinkPlug;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TransformationLinkService extends SupportPlug implements
        ITransformationLinkService {

    static Logger logger = Logger.getLogger(TransformationLinkService.class);

    private String token;

    public TransformationLinkService(String token) {
        super(token);
        this.token = token;
    }

    /**
     * Instance initializers run after super(token) returns, so this plug receives the adapter as
     * the superclass constructor left it.
     */
    TransformationLinkPlug transformationLinkPlug = new TransformationLinkPlug(adapter);

    @Override
    public List<InfoPacket> createTransformationLinks(List<TransformationLink> transformationLinks, ReturnValue out) {
        logger.debug(String.format("createTransformationLinks-TransfromationLinkList.size()=%s", transformationLinks.size()));
        List<InfoPacket> infoPackets = new ArrayList<>();
        boolean create = false;
        try {
            create = transformationLinkPlug.createTransformationLinks(transformationLinks, out);
            if(create){
                for (TransformationLink transformationLink : transformationLinks) {
                    String key = transformationLink.getKey();
                    // Each lookup uses the key the caller supplied, so the packets follow input
                    // order.
                    int id = transformationLinkPlug.getTransformationLinkId(key,out);
                    InfoPacket infoPacket = new InfoPacket();
                    infoPacket.setId(id);
                    infoPacket.setKey(key);
                    infoPacket.setType(DSObjectType.TRANSFORMATIONLINK);
                    infoPackets.add(infoPacket);
                }
            }
            logger.debug(String.format("createTransformationLinks-return=%s", infoPackets));
        } catch (Exception e) {
            logger.error("createTransformationLinks-return=%s", e);
            // The packets built so far are returned, but the writes done so far are rolled back
            // before the finally block commits.
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                logger.error("rollbackException",e1);
            }
            out.setMessageCode(MessageCode.ERR_ARRAYS);
            return infoPackets;
        } finally {
            adapter.commitAdapter();
        }
        return infoPackets;
    }

    @Override
    public List<InfoPacket> updateTransformationLinks(List<TransformationLink> transformationLinks,ReturnValue out) {
        logger.debug(String.format("updateTransformationLinks-transformationLinkList.size()=%s", transformationLinks.size()));
        boolean create = false;
        List<InfoPacket> infoPackets = new ArrayList<>();
        try {
            // paramList and whereCondList grow together, one entry per link, so the batch pairs
            // the i-th column set with the i-th WHERE clause.
            List<List<DataEntity>> paramList = new ArrayList<List<DataEntity>>();
            List<List<WhereCondition>> whereCondList = new ArrayList<List<WhereCondition>>();
            GetParam getParam = new GetParam();
            for (TransformationLink transformationLink : transformationLinks){
                List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
                getParam.getTransformationLink(transformationLink, dataEntitys);
                paramList.add(dataEntitys);
                List<WhereCondition> whereConditions = new ArrayList<WhereCondition>();
                // The condition matches the row whose integer ID column equals the link's id.
                WhereCondition whereCondition = new WhereCondition();
                whereCondition.setAttributeName("ID");
                whereCondition.setDataType(DataStatusEnum.INT);
                whereCondition.setMatchType(MatchTypeEnum.EQ);
                whereCondition.setValue(transformationLink.getId());
                whereConditions.add(whereCondition);
                whereCondList.add(whereConditions);
            }
            create = adapter.updatBatch(SystemTableEnum.DS_TRANSFORMATION_LINK.toString(), paramList, whereCondList, out);
            logger.debug(String.format("updateTransformationLinks-return=%s", create));
            if(create){
                // This local plug shadows the field of the same name and is built on the adapter
                // as it is at this point.
                TransformationLinkPlug transformationLinkPlug = new TransformationLinkPlug(adapter);
                for (TransformationLink transformationLink : transformationLinks) {
                    String key = transformationLink.getKey();
                    int id = transformationLinkPlug.getTransformationLinkId(key,out);
                    InfoPacket infoPacket = new InfoPacket();
                    infoPacket.setCode(1);
                    infoPacket.setId(id);
                    infoPacket.setType(DSObjectType.TRANSFORMATIONLINK);
                    infoPacket.setKey(key);
                    infoPackets.add(infoPacket);
                }
            }
        } catch (Exception e) {
            logger.error("updateTransformationLinks-return=%s", e);
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                logger.error("rollbackException",e1);
            }
            out.setMessageCode(MessageCode.ERR_ARRAYS);
            // Packets built before the exception are returned after the rollback, and the finally
            // block commits afterwards.
            return infoPackets;
        } finally {
            adapter.commitAdapter();
        }
        return infoPackets;
    }

}
