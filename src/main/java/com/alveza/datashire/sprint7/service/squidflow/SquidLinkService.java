/*
 * Persists squid links through the adapter inherited from SupportPlug and reports each stored link
 * back as an InfoPacket that pairs its key with its database id. Creating hands the whole list to
 * SquidLinkPlug, then looks up target squids with SquidPlug and asks DataPlug to build a table for
 * DBDESTINATION targets. The join variant also collects MessageBubble notices for both ends of
 * each link and pushes them to the current token's client. Updates are sent as one batch against
 * DS_SQUID_LINK. The plugs built from adapter work on that shared adapter, and each method ends
 * its unit of work in a finally block.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.MessageBubble;
import com.alveza.datashire.entity.Squid;
import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.operation.DataEntity;
import com.alveza.datashire.entity.operation.WhereCondition;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.enumeration.MatchTypeEnum;
import com.alveza.datashire.enumeration.MessageBubbleCode;
import com.alveza.datashire.enumeration.SquidTypeEnum;
import com.alveza.datashire.enumeration.SystemTableEnum;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.sprint7.packet.InfoPacket;
import com.alveza.datashire.sprint7.packet.PushMessagePacket;
import com.alveza.datashire.sprint7.plug.DataPlug;
import com.alveza.datashire.sprint7.plug.GetParam;
import com.alveza.datashire.sprint7.plug.SquidLinkPlug;
import com.alveza.datashire.sprint7.plug.SquidPlug;
import com.alveza.datashire.sprint7.plug.SupportPlug;
import com.alveza.datashire.sprint7.service.squidflow.subservice.MessageBubbleService;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.ReturnValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class  SquidLinkService extends SupportPlug {

    static Logger logger = Logger.getLogger(SquidLinkService.class);

    private String token;

    public SquidLinkService(String token) {
        super(token);
        this.token= token;
    }

    /**
     * Instance initializers run after super(token) returns, so this plug receives the adapter as
     * the superclass constructor left it.
     */
    SquidLinkPlug squidLinkPlug = new SquidLinkPlug(adapter);

    /**
     * Inserts the links and then, for each link that targets a DBDESTINATION squid, creates that
     * destination's table from the source squid. Returns one id/key packet per link, or an empty
     * list when the insert reports false. The finally block commits on every path; after an
     * exception the writes were rolled back first.
     */
    public List<InfoPacket> createSquidLinks(List<SquidLink> squidLinks, ReturnValue out) {
        logger.debug(String.format("createProject-projectList.size()=%s", squidLinks.size()));
        List<InfoPacket> infoPackets = new ArrayList<>();
        boolean create = false;
        try {
            create = squidLinkPlug.createSquidLinks(squidLinks, out);
            if(create){
                SquidPlug squidPlug = new SquidPlug(adapter);
                DataPlug dataPlug = new DataPlug(TokenUtil.getToken());
                for (SquidLink squidLink : squidLinks) {
                    // The target is read through the same adapter; a null result only skips table
                    // creation, and the link still gets its packet.
                    Squid squid = squidPlug.getSquid(squidLink.getTo_squid_id(),  out);
                    if (squid!=null && squid.getSquid_type() == SquidTypeEnum.DBDESTINATION.value()) {
                        // The table for the destination is built from the source squid's id and
                        // the destination squid's id.
                        create = dataPlug.createTable(squidLink.getFrom_squid_id(), squid.getId(), out);
                    }
                    String key = squidLink.getKey();
                    // The id is read back by the link's key, so each link in the input yields
                    // exactly one packet, in input order.
                    int id = squidLinkPlug.getSquidLinkId(key,  out);
                    InfoPacket infoPacket = new InfoPacket();
                    infoPacket.setId(id);
                    infoPacket.setKey(key);
                    infoPackets.add(infoPacket);
                }
            }
            logger.debug(String.format("createUsers-return=%s", infoPackets));
        } catch (Exception e) {
            // Packets built before the exception are still returned, but the writes done so far
            // are rolled back before the finally block commits.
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

    /**
     * Builds one update per link whose from and to squid ids are both positive and sends them all
     * as one batch; any other link is left out without notice. For example, with three links where
     * the second has from id 0, the batch holds two updates, for the first and the third. Both the
     * normal path and the error path return null, so callers learn the outcome only from out,
     * which is set to ERR_ARRAYS on an exception.
     */
    public List<InfoPacket> updateSquidLinks(List<SquidLink> squidLinks, ReturnValue out) {
        try {
            // paramList and whereCondList are filled in step, so the i-th set of column values
            // pairs with the i-th WHERE clause; adding to only one of them would mismatch rows.
            List<List<DataEntity>> paramList = new ArrayList<List<DataEntity>>(squidLinks.size());
            List<List<WhereCondition>> whereCondList= new ArrayList<List<WhereCondition>>(squidLinks.size());
            GetParam getParam = new GetParam();
            for (int i = 0; i < squidLinks.size(); i++) {
                logger.debug(i+"/"+squidLinks.size()+"\t[更新squid-link]\t"+squidLinks.get(i).getId()
                        +"\tfr:"+squidLinks.get(i).getFrom_squid_id()+"\tto:"+squidLinks.get(i).getTo_squid_id());
                if( squidLinks.get(i).getFrom_squid_id()>0 && squidLinks.get(i).getTo_squid_id()>0 ) {
                    List<DataEntity> dataEntitys = new ArrayList<DataEntity>();
                    getParam.getSquidLink(squidLinks.get(i), dataEntitys);
                    paramList.add(dataEntitys);
                    List<WhereCondition> whereConditions = new ArrayList<WhereCondition>(1);
                    // Each row is matched by its primary key ID alone.
                    WhereCondition whereCondition = new WhereCondition("ID", MatchTypeEnum.EQ, squidLinks.get(i).getId());
                    whereConditions.add(whereCondition);
                    whereCondList.add(whereConditions);
                }
            }
            adapter.updatBatch(SystemTableEnum.DS_SQUID_LINK.toString(), paramList, whereCondList,out);

        } catch (Exception e) {
            logger.error("updateSquidLinks-return=%s", e);
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                logger.error("rollbackException",e1);
            }
            out.setMessageCode(MessageCode.ERR_ARRAYS);
            return null;
        } finally {
            // Runs on both paths; after an exception it follows the rollback in the catch block.
            if(adapter!=null)
                adapter.commitAdapter();
        }
        return null;
    }

    /**
     * Inserts the links, builds destination tables only for STAGE-to-DBDESTINATION links, and
     * gathers message bubbles for both ends of each link that has a valid target. Unlike
     * createSquidLinks, the result of table creation decides the transaction: packets are built
     * and the finally block commits only while create is still true. Otherwise everything is
     * rolled back and the adapter is closed. Each packet carries the SQUIDLINK type.
     */
    public List<InfoPacket> createSquidLinksAndJoin(List<SquidLink> squidLinks, ReturnValue out) {
        logger.debug(String.format("createSquidLinksAndJoin-squidLinkList.size()=%s", squidLinks.size()));
        List<InfoPacket> infoPackets = new ArrayList<>();
        List<MessageBubble> list = new ArrayList<>();
        boolean create = false;
        try {
            create = squidLinkPlug.createSquidLinks(squidLinks, out);
            if (create) {
                DataPlug dataPlug = new DataPlug(TokenUtil.getToken());
                SquidPlug squidPlug = new SquidPlug(adapter);
                for (SquidLink squidLink : squidLinks) {
                    int toSquidId = squidLink.getTo_squid_id();
                    // Both ends are loaded before the check below, which tests both the requested
                    // target id and the id of the loaded squid; a link failing either test adds no
                    // bubbles and no table.
                    Squid squidFrom = squidPlug.getSquid(squidLink.getFrom_squid_id(), out);
                    Squid squidTo = squidPlug.getSquid(toSquidId, out);
                    if(toSquidId>0 && squidTo.getId()>0) {
                        if (squidTo.getSquid_type() == SquidTypeEnum.DBDESTINATION.value()
                                && squidFrom.getSquid_type() == SquidTypeEnum.STAGE.value()) {
                            // This clears create. A failed table creation therefore leaves
                            // create false, so no packets are built and the finally block rolls
                            // back.
                            create &= dataPlug.createTable(squidLink.getFrom_squid_id(), squidTo.getId(), out);
                            if (!create) {
                                logger.debug("落地失败======");
                            }
                        }
                        // Both ends get a WARN_SQUID_NO_LINK bubble with the flag set to true; all
                        // bubbles are queued in list and sent together after the loop.
                        list.add(new MessageBubble(squidFrom.getKey(), squidFrom.getKey(), MessageBubbleCode.WARN_SQUID_NO_LINK.value(), true));
                        list.add(new MessageBubble(squidTo.getKey(), squidTo.getKey(), MessageBubbleCode.WARN_SQUID_NO_LINK.value(), true));


                        //检查来源构件的数据库表名
                        if (StringUtils.isNotBlank(squidFrom.getTable_name())) {
                            MessageBubbleService service = new MessageBubbleService(TokenUtil.getToken());
                            boolean b = service.checkTableName(squidFrom.getTable_name());
                            if (!b) {
                                list.add(new MessageBubble(squidFrom.getKey(), squidFrom.getKey(), MessageBubbleCode.ERROR_DB_TABLE_NAME.value(), false));
                            }
                        } else {
                            list.add(new MessageBubble(squidFrom.getKey(), squidFrom.getKey(), MessageBubbleCode.ERROR_DB_TABLE_NAME.value(), false));
                        }
                    }
                }
                // Ids are read back only after every table creation has succeeded; if any failed,
                // infoPackets stays empty and the finally block rolls the inserted links back.
                if (create) {
                    for (SquidLink link : squidLinks) {
                        InfoPacket infoPacket = new InfoPacket();
                        int id = squidLinkPlug.getSquidLinkId(link.getKey(),out);
                        infoPacket.setId(id);
                        infoPacket.setKey(link.getKey());
                        infoPacket.setType(DSObjectType.SQUIDLINK);
                        infoPackets.add(infoPacket);
                    }
                }
                // The bubbles are pushed even when a table creation cleared create, since this
                // call sits outside that inner check; it runs only when the insert itself
                // succeeded.
                PushMessagePacket.push(list, TokenUtil.getToken());
            }
        } catch (Exception e) {
            logger.error("createSquidLinksAndJoin-return=%s", e);
            try {
                adapter.rollback();
            } catch (SQLException e1) {
                logger.error("rollbackException",e1);
            }
            // create keeps the value it had before the exception, and the finally block chooses
            // between commit and rollback from that value.
            out.setMessageCode(MessageCode.SQL_ERROR);
        } finally {
            // This branch covers a failed insert, a failed table creation and an exception thrown
            // before create became true; it is the only path that closes the adapter.
            if(!create) {
                try {
                    adapter.rollback();
                    adapter.closeAdapter();
                } catch (SQLException e) {
                    logger.error("rollbackException",e);
                }
            }else {
                adapter.commitAdapter();
            }
        }
        return infoPackets;
    }

}
