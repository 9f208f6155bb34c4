/*
 * Reads decoded MessagePacket requests, checks access and calls a service method found by
 * reflection from the command id, then sends the reply built from its JSON result. For each
 * request, TokenUtil holds the token and key: channelRead sets them first and removes them at the
 * end. State for each connection is shared through SocketUtil.CHANNELS, TOKEN2CHANNEL, SESSION and
 * the channel's LOGIN_TOKEN attribute. On disconnect or error, removeChannel clears that state,
 * writes a logout record, unlocks flows for the token and clears the Global task entries tied to
 * it.
 */
package com.alveza.datashire.server.socket;

import com.alibaba.fastjson.parser.Feature;
import com.alveza.datashire.adapter.DataAdapterFactory;
import com.alveza.datashire.adapter.IRelationalDataManager;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.model.CloudOperateRecord;
import com.alveza.datashire.server.model.User;
import com.alveza.datashire.server.utils.SocketUtil;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.socket.Agreement;
import com.alveza.datashire.socket.AgreementProtocol;
import com.alveza.datashire.socket.MessagePacket;
import com.alveza.datashire.socket.protocol.ServiceConf;
import com.alveza.datashire.sprint7.service.squidflow.LockSquidFlowProcess;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.MD5;
import com.alveza.datashire.utility.MessageCode;
import com.alveza.datashire.utility.StringUtils;
import com.alveza.report.global.Global;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 处理Socket请求 就是把实体转换为对应的类和业务方法
 */
public class DatashireServerHandler extends ChannelInboundHandlerAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatashireServerHandler.class);

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // The server version is written as soon as the channel opens, before any request, and only
        // then is the channel added to CHANNELS.
        super.channelActive(ctx);

        LOGGER.info("新增连接成功");
        // 允许连接就发送版本信息
        ctx.channel().writeAndFlush(SocketUtil.getServerVersion());

        // 维护客户端的连接通道
        SocketUtil.CHANNELS.add(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        LOGGER.debug("连接断开-----------" + ctx.channel().remoteAddress().toString());

        // 维护客户端的连接通道
        removeChannel(ctx.channel());
    }

    /**
     * 读字节流，并转为报文响应
     */
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // This cast assumes the inbound pipeline hands over only MessagePacket objects; any other
        // type throws here, and Netty passes the exception to exceptionCaught.
        MessagePacket packet = (MessagePacket) msg;

        // The full command is the command id followed by the child id as strings, e.g. "2001" and
        // "0001" give "20010001"; all whitelist and lookup checks use this 8-character form.
        String cmd = packet.getCommandId() + packet.getChildCommandId();
        
        // These two commands always get a fresh token, an MD5 of a random UUID, in place of
        // whatever the client sent. This runs before TokenUtil is filled, so the rest of the
        // request sees the new token.
        if("20010001".equals(cmd)){
          packet.setToken(MD5.encrypt(UUID.randomUUID().toString()).getBytes());
        }
        
        if("10400002".equals(cmd)){
          packet.setToken(MD5.encrypt(UUID.randomUUID().toString()).getBytes());
        }

        // 设置Context和受理的报文
        TokenUtil.setTokenAndKey(StringUtils.bytes2Str(packet.getToken()), StringUtils.bytes2Str(packet.getGuid()));

        // 忽略心跳
        if (CommonConsts.CMD_ID_HEARTBEAT.equals(packet.getCommandId()) && CommonConsts.CMD_ID_HEARTBEAT.equals(packet.getChildCommandId())) {
            // Heartbeats return here, so they get no reply and skip logging, access checks and
            // dispatch.
            return;
        }

        LOGGER.info("start request Channel" + ctx.channel().toString() + ",cmd[" + cmd
                + "],guid[" + new String(packet.getGuid(), 0, CommonConsts.PACKET_KEY_LENGTH) + "],data["
                + (packet.getData() == null ? -1 : packet.getData().length + 84) + "]");

        // 验证通道是否已登录过（令牌必须属于当前通道）
        boolean flag = !isTokenBoundToOtherChannel(TokenUtil.getToken(), ctx.channel())
                && this.validateAccess(packet);

        // A request runs only if its token is not bound to a different channel and validateAccess
        // accepts the command.
        if (flag) {
            // 处理业务
            packet = process(packet);
        } else {
            // A rejected request still gets an answer: the same packet header carries a code -9999
            // JSON body, which is sent by the code below.
            Object retobj = "{\"code\":-9999,\"desc\":\"" + msg + "\"}";

            packet.setData(StringUtils.str2Bytes(JSONObject.fromObject(retobj == null ? "" : retobj.toString()).toString()));

            LOGGER.error("[调用失败，通道验证不通过，CMD：" + cmd + "]");
        }

        // 缓存客户端登录的Socket信息
        TokenUtil.getToken();
        // A request carrying the default empty token counts as a guest.
        boolean guest = CommonConsts.DEFAULT_EMPTY_TOKEN.equals(TokenUtil.getToken());
        // The first non-guest request with a token binds that token to this channel, both in
        // TOKEN2CHANNEL and in the channel attribute. isTokenBoundToOtherChannel checks this
        // binding, and removeChannel undoes it. Later requests leave an existing binding as it is.
        if (!guest && !SocketUtil.TOKEN2CHANNEL.containsKey(TokenUtil.getToken())) {
            SocketUtil.TOKEN2CHANNEL.put(TokenUtil.getToken(), ctx.channel());
            ctx.channel().attr(SocketUtil.LOGIN_TOKEN).set(TokenUtil.getToken());
        }

        // Command "00000002" never gets a reply from this handler.
        if (!cmd.equals("00000002")) {
            // Guest replies go straight back on this channel, and logged-in replies go through
            // SocketUtil.sendMessage. A null packet, from a service that sends no response, sends
            // nothing.
            if (packet != null && guest) {
                ctx.channel().writeAndFlush(packet);
            } else if (packet != null) {
                SocketUtil.sendMessage(packet);
            }
        }

        // 移除请求Context
        TokenUtil.removeTokenAndKey();
    }

    /**
     * Shared state is cleared before the channel is closed. Closing fires channelInactive, which
     * calls removeChannel again; by then SESSION no longer holds the user, so no second logout
     * record is written.
     */
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        LOGGER.error("socket异常", cause);
        removeChannel(ctx.channel());
        ctx.close();
    }

    /**
     * 移除服务端创建的通道对象
     *
     * @param channel
     */
    private void removeChannel(Channel channel) {
        SocketUtil.CHANNELS.remove(channel);

        // 解除客户端与服务端的会话缓存信息
        Object tokenObj = channel.attr(SocketUtil.LOGIN_TOKEN).get();
        // Only channels that were bound by a non-guest request carry LOGIN_TOKEN, so guest
        // channels are only dropped from CHANNELS.
        if (tokenObj != null) {
            SocketUtil.TOKEN2CHANNEL.remove(tokenObj.toString());

            User user = SocketUtil.SESSION.get(tokenObj.toString());
            if(user!=null && StringUtils.isNotNull(user.getSpaceId())) {
                CloudOperateRecord record = new CloudOperateRecord();
                record.setOperate_type(1);
                record.setOperate_time(new Date());
                // The space id is parsed after dropping its first character, e.g. "s12" gives 12.
                // A non-numeric remainder throws NumberFormatException out of removeChannel.
                record.setSpace_id(Integer.parseInt(user.getSpaceId().substring(1)));
                record.setUser_id(user.getId());
                record.setContent("用户:" + user.getUser_name() + ",操作类型:退出"                        + ",数猎场:" + user.getSpaceId());
                IRelationalDataManager adapter = DataAdapterFactory.getDefaultDataManager();
                // An insert failure is printed and not rethrown, so the cleanup below still runs,
                // and the session is closed in every case.
                try {
                    adapter.openSession();
                    adapter.insert2(record);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    adapter.closeSession();
                }
            }
            SocketUtil.SESSION.remove(tokenObj.toString());
            // The token is put into TokenUtil only for the unlock call and is removed right after
            // it.
            TokenUtil.setToken(tokenObj.toString());
            new LockSquidFlowProcess(tokenObj.toString()).unLockSquidFlows();
            TokenUtil.removeTokenAndKey();

            // Global links token to task id, and task id to a map holding squidFlowId. The entries
            // for the squidFlowId, the task id and the token are removed in that order.
            Object taskId = Global.getTask2Map(tokenObj.toString()); // 获取任务ID
            if (taskId != null) {
                Object obj = Global.getTask2Map(taskId.toString());
                if(obj!=null && obj instanceof Map){
                    Map map = (Map) obj;
                    String squidFlow=map.get("squidFlowId")+"";
                    if(StringUtils.isNotNull(squidFlow)) {
                        Global.removeTask2Map(squidFlow);
                    }
                }
                Global.removeTask2Map(taskId.toString()); // 删除任务所属用户信息
            }
            Global.removeTask2Map(tokenObj.toString());  // 删除会话与ID信息
        }
    }

    /**
     * 判断令牌是否已绑定到其他通道
     *
     * @param token
     * @param channel
     * @return
     */
    private boolean isTokenBoundToOtherChannel(String token, Channel channel) {
        // A null token is never treated as bound elsewhere.
        if (token == null) {
            return false;
        }
        Object bound = SocketUtil.TOKEN2CHANNEL.get(token);
        // Channels are compared by reference. The result is true only when a different channel
        // owns the token; an unbound token or this same channel gives false.
        return bound != null && bound != channel;
    }

    /**
     * 验证客户端通道访问权限
     *
     * @return
     */
    private boolean validateAccess(MessagePacket packet) {
        String token = TokenUtil.getToken();
        String cmd = packet.getCommandId() + packet.getChildCommandId();
        
        // 如果命令号不存在
        if (!Agreement.ServiceConfMap.containsKey(cmd) && !cmd.equals("99999999")) {
            // The RuntimeException is only built to put a stack trace in the log and is never
            // thrown; unknown commands other than "99999999" are simply rejected.
            LOGGER.error("不存在的命令号[" + cmd + "]", new RuntimeException(">>>>>>不存在的命令号[" + cmd + "]]！服务器将清空通道缓存！"));
            return false;
        }

        // 通道已登录则放行
        User user = SocketUtil.SESSION.get(token);

        // Any token with a SESSION entry may call every known command; the whitelist below only
        // matters for callers without a session.
        if (user != null) {
            return true;
        }

        // 无需验证接口(游客可以访问)
        if (cmd.equals("10180001")
                || cmd.equals("00000002")
                || cmd.equals("20010001")
                || cmd.equals("10180020")
                || cmd.equals("10180022")
                || cmd.equals("10180021")
                || cmd.equals("10400001")
                || cmd.equals("10400002")
                || cmd.equals("10410001")
                || cmd.equals("00011000")
                || cmd.equals("10010026")
                || cmd.equals("20010008")
                || cmd.equals("20010009")
                || cmd.equals("20010010")
                || cmd.equals("20010011")
        ) {
            return true;
        }

        LOGGER.error("[调用失败！接口信息(token：" + token + ", cmd：" + cmd + ")]");

        return false;
    }


    private MessagePacket process(MessagePacket packet) {
        Object retobj;

        // The service object is chosen by command id alone, while the method settings come from
        // the full command id plus child id.
        Object service = AgreementProtocol.AGREEMENT_HANDLER.get(packet.getCommandId());
        ServiceConf serviceConf = Agreement.ServiceConfMap.get(packet.getCommandId().concat(packet.getChildCommandId()));

        Class<?> cls = null;
        Method meth = null;
        retobj = null;

        long start = System.currentTimeMillis();
        try {
            // 获取服务
            cls = service.getClass();
            // A void argType selects a no-argument method. Otherwise the method takes argType and
            // is called with the packet data decoded to a String, so argType must accept a String.
            if (void.class.equals(serviceConf.getArgType())) {
                meth = cls.getMethod(serviceConf.getMethodName());
            } else {
                meth = cls.getMethod(serviceConf.getMethodName(), serviceConf.getArgType());
            }

            String info = StringUtils.bytes2Str(packet.getData());

            // The DB source state is reset before the call and checked after it. A positive count
            // means a connection was left open; this is only logged and does not change the reply.
            CommonConsts.initDBSourceState();
            if (void.class.equals(serviceConf.getArgType())) {
                retobj = meth.invoke(service);// 调用方法
            } else {
                retobj = meth.invoke(service, info);// 调用方法
            }
            int state = CommonConsts.checkDBSourceState();
            if (state > 0) {
                LOGGER.error("			=========== 存在开启的数据库连接没有关闭 ======== ");
                LOGGER.error("			=========== 存在开启的数据库连接没有关闭 ======== ");
                LOGGER.error("			=========== 存在开启的数据库连接没有关闭 ======== 流水号：{} \n,			=========== 消息号:{}{}，调用业务：{}.{}", new Object[]{new String(packet.getGuid(), 0, CommonConsts.PACKET_KEY_LENGTH), packet.getCommandId(), packet.getChildCommandId(), service.getClass().getSimpleName(), meth.getName()});
            }

            LOGGER.debug("流水号：{},消息号:{}{}，调用业务：{}.{}", new Object[]{new String(packet.getGuid(), 0, CommonConsts.PACKET_KEY_LENGTH), packet.getCommandId(), packet.getChildCommandId(), service.getClass().getSimpleName(), meth.getName()});

            // Returning null here makes channelRead send nothing.
            if (!serviceConf.isSendResponse()) {
                LOGGER.info("消息提示：函数设置为取消发送响应内容!");
                return null;
            }

            // A method set to replace the key always throws here, and the catch below turns that
            // into an error reply.
            if (serviceConf.isReplaceKey()) {
                // TODO：替换包头
                throw new RuntimeException("替换包头----------------找socket开发");
            }
        } catch (Exception e) {
            // 特殊处理
            StringWriter pw = new StringWriter();
            PrintWriter p = new PrintWriter(pw);

            // InvocationTargetException is unwrapped so the message comes from the service method
            // itself.
            String message = e instanceof InvocationTargetException
                    ? ((InvocationTargetException) e).getTargetException().getMessage()
                    : e.getMessage();
            // When the message equals the numeric value of ERR_SQUID_OVER_LIMIT, the reply carries
            // that code. Any other error gets -9999 with the stack trace, made into a JSON string
            // by toJSONString.
            if ((MessageCode.ERR_SQUID_OVER_LIMIT.value() + "").equals(message)) {
                retobj = "{\"code\":" + MessageCode.ERR_SQUID_OVER_LIMIT.value() + ",\"desc\":\"" + pw.toString() + "\"}";
            } else {
                e.printStackTrace(p);
                retobj = "{\"code\":-9999,\"desc\":" + com.alibaba.fastjson.JSON.toJSONString(pw.toString()) + "}";
            }

            LOGGER.error(MessageFormat.format("{0}.{1} service error!", cls == null ? null : cls.getSimpleName(), meth == null ? null : meth.getName()), e);

            // The error JSON is parsed and serialized again into the packet, which is returned as
            // the reply.
            packet.setData(StringUtils.str2Bytes(com.alibaba.fastjson.JSONObject.parseObject(retobj == null ? "" : retobj.toString()).toString()));

            LOGGER.error("=====异常====调用业务：{}.{} 执行时间 :{} 包大小：{} CODE：{}", new Object[]{service.getClass().getSimpleName(), meth == null ? null : meth.getName(), (System.currentTimeMillis() - start), (packet.getData() == null ? -1 : packet.getData().length + 84), -9999});

            return     packet;
        }

        // Generic program
        com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(retobj == null ? "" : retobj.toString(), Feature.OrderedField);
        // The result is parsed with OrderedField so the reply keeps the service's key order. code
        // is only used for the debug log below.
        String code = "";
        // 对象类型,不一定有type
        int type = 0;
        if (jsonObj != null && jsonObj.containsKey("code")) {
            code = String.valueOf(jsonObj.get("code"));
        }
        if (jsonObj != null && jsonObj.containsKey("type")) {
            // type is optional: it goes through DSObjectType into the packet header and stays 0
            // when absent.
            type = DSObjectType.parse(jsonObj.get("type") + "").value();
        }
        packet.setDsObjectType(type);
        // When the result parses to null, the reply data is the empty string.
        packet.setData(StringUtils.str2Bytes(jsonObj == null ? "" : jsonObj.toString()));

        LOGGER.debug("调用业务：{}.{} 执行时间 :{} 包大小：{} CODE：{}", new Object[]{service.getClass().getSimpleName(), meth.getName(), (System.currentTimeMillis() - start), (packet.getData() == null ? -1 : packet.getData().length + 84), code});

        return packet;
    }

}
