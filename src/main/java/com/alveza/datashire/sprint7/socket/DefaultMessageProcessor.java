/*
 * Runs one socket request by reflection: the command id selects a handler object, and the command
 * id joined with the child command id selects the configuration naming the method and its argument
 * type. The method is called with no argument or with the packet data as a string, with a token
 * and key bound for the call. Its string result is parsed as JSON, and the same packet is returned
 * carrying the new data, or null when the configuration sends no response. Any failure replaces
 * the data with a JSON error holding code -9999 and the stack trace.
 */
package com.alveza.datashire.sprint7.socket;

import com.alibaba.fastjson.JSONObject;
import com.alveza.datashire.enumeration.DSObjectType;
import com.alveza.datashire.server.utils.TokenUtil;
import com.alveza.datashire.socket.Agreement;
import com.alveza.datashire.socket.AgreementProtocol;
import com.alveza.datashire.socket.MessagePacket;
import com.alveza.datashire.socket.protocol.ResponseStatus;
import com.alveza.datashire.socket.protocol.ServiceConf;
import com.alveza.datashire.utility.CommonConsts;
import com.alveza.datashire.utility.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class DefaultMessageProcessor extends AbsMessageProcessor implements ISocketMessageProcessor {
    private static Logger logger = Logger
            .getLogger(DefaultMessageProcessor.class);

    @Override
    public MessagePacket doProcess(SocketRequestContext sc) {
        MessagePacket packet = sc.getMessagePacket();
        ResponseStatus status = ResponseStatus.SUCCESS_CALL;
        Object service = AgreementProtocol.AGREEMENT_HANDLER.get(packet.getCommandId());
        // 查询该消息号对应的方法配置
        ServiceConf serviceConf = Agreement.ServiceConfMap.get(packet.getCommandId().concat(
                packet.getChildCommandId()));

        // service 只能是 bean
        try {
            // Lowercases the first character of the simple class name, e.g.
            // RepositoryValidationService becomes repositoryValidationService; the bean returned
            // is not kept, so the lookup only confirms that such a bean exists.
            String beanName = service.getClass().getSimpleName();
            String firstName = beanName.substring(0, 1).toLowerCase();
            beanName = beanName.replaceFirst("^\\w", firstName);
            CommonConsts.application_Context.getBean(beanName);
        } catch (Exception e) {
            // A missing bean, or a null handler for the command id, ends the request here with an
            // unchecked exception before any token is bound.
            throw new RuntimeException("未找到spring bean");
        }

        Class<?> cls = null;
        Method meth = null;
        Object retobj = null;
        String desc = "";
        long start = System.currentTimeMillis();
        try {
            // Token and key are bound before the call so the invoked service can read them; on
            // success they are removed both when no response is sent and at the end.
            TokenUtil.setTokenAndKey(StringUtils.bytes2Str(packet.getToken()),
                    StringUtils.bytes2Str(packet.getGuid()));

            cls = service.getClass();
            // 获取运行方法
            if (void.class.equals(serviceConf.getArgType())) {
                meth = cls.getMethod(serviceConf.getMethodName());
            } else {
                meth = cls.getMethod(serviceConf.getMethodName(), serviceConf.getArgType());
            }

            String info = StringUtils.bytes2Str(packet.getData());
            // 调用方法
            CommonConsts.initDBSourceState();
            if (void.class.equals(serviceConf.getArgType())) {
                retobj = meth.invoke(service);
            } else {
                retobj = meth.invoke(service, info);
            }
            int state;
            if ((state = CommonConsts.checkDBSourceState()) > 0) {
                logger.error("\t\t\t=========== 存在开启的数据库连接没有关闭 ======== ");
                logger.error("\t\t=========== 存在开启的数据库连接没有关闭 ======== ");
                logger.error("\t\t=========== 存在开启的数据库连接没有关闭 ======== ");
                logger.error("\t\t\t=========== 存在开启的数据库连接没有关闭 ======== ");
            }

            logger.info("流水号：" + new String(packet.getGuid(), 0, CommonConsts.PACKET_KEY_LENGTH) + ",客户端："
                    + packet.getChannel().getRemoteAddress().toString() + ",消息号:"
                    + packet.getCommandId() + packet.getChildCommandId() + "，调用业务："
                    + service.getClass().getSimpleName() + "." + meth.getName());
            // 配置为不发送响应时，数据不发送到客户端

            if (!serviceConf.isSendResponse()) {
                logger.info("消息提示：函数设置为取消发送响应内容!");
                TokenUtil.removeTokenAndKey();
                return null;
            } else if (serviceConf.isReplaceKey()) {
                throw new RuntimeException("替换包头----------------找王五");
            }
        } catch (Exception e) {
            // The error object is re-parsed before encoding, and the packet is returned early with
            // its data object type left as received.
            status = ResponseStatus.ERROR_SYSTEM;

            StringWriter pw = new StringWriter();
            PrintWriter p = new PrintWriter(pw);
            e.printStackTrace(p);
            JSONObject errObj = new JSONObject();
            errObj.put("code", -9999);
            errObj.put("desc", pw.toString());
            retobj = errObj.toJSONString();
            logger.error(MessageFormat.format("{0}.{1} service error!", cls == null ? null : cls
                    .getSimpleName(), meth == null ? null : meth.getName()), e);
            packet.setData(StringUtils.str2Bytes(JSONObject.parseObject(
                    retobj == null ? "" : retobj.toString()).toString()));
            logger.info(new StringBuilder().append("调用业务：").append(service.getClass().getSimpleName())
                    .append(".").append(meth == null ? null : meth.getName()).append(" 执行时间 :")
                    .append(System.currentTimeMillis() - start).append(" 包大小：")
                    .append(packet.getData() == null ? -1 : packet.getData().length + 84)
                    .append(" CODE：").append(Integer.valueOf(-9999)).toString());
            start = System.currentTimeMillis();
            return packet;
        }

        // A null result parses from an empty string, leaving jsonObj null, so code stays empty,
        // type stays 0 and the data becomes an empty string.
        JSONObject jsonObj = JSONObject.parseObject(retobj == null ? "" : retobj.toString());
        String code = "";
        int type = 0;
        if (jsonObj != null && jsonObj.containsKey("code")) {
            code = String.valueOf(jsonObj.get("code"));
        }
        if (jsonObj != null && jsonObj.containsKey("type")) {
            // The type value is passed to DSObjectType.parse as text, e.g. a numeric 3 becomes
            // "3", and the enum's value is stored in the packet.
            type = DSObjectType.parse(jsonObj.get("type") + "").value();
        }
        // 重新设置数据到包中
        packet.setDsObjectType(type);
        packet.setData(StringUtils.str2Bytes(jsonObj == null ? "" : jsonObj.toString()));
        logger.info("调用业务：" + service.getClass().getSimpleName() + "." + meth.getName()
                + " 执行时间 :" + (System.currentTimeMillis() - start) + " 包大小："
                + (packet.getData() == null ? -1 : packet.getData().length + 84) + " CODE："
                + code);
        start = System.currentTimeMillis();

        TokenUtil.removeTokenAndKey();
        return packet;
    }
}
