/*
 * Runs the beginInvokeFilter check before any work is done. A call that passes is handed to a new
 * ProtocolThreadPoolTask, which is then started. A call that fails gets an immediate JSON reply,
 * and endInvoke passes the packet back through the callback's operationComplete.
 */
package com.alveza.datashire.socket.protocol;

import com.alveza.datashire.socket.MessagePacket;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 该协议比较简单
 * MessagePacket对象只有reqid,data(方法名称)
 * 返回MessagePacket 对象也只有  identify data(返回结果)
 * 可以高并发
 * 就是传送过程中 identify 参数都必须要
 *
 */
public class SimpleMessageProtocol extends AbstractProtocol {
	
	static Logger logger = Logger.getLogger(SimpleMessageProtocol.class);
	
	@Override
	public void beginInvoke(ProtocolCallback proCallback) {
		//异步消息 design 
		if( beginInvokeFilter(proCallback) ) {
			ProtocolThreadPoolTask pt = new ProtocolThreadPoolTask(this, proCallback);
			pt.start();			
		}else {
			logger.error("beginInvokeFilter is failed, identify is illegal");
			MessagePacket packet = proCallback.getChannelPacket();
			// The reply is built from a ProtocolData with status WARN_OPERATION_ILLEGAL and empty
			// data. It is written into the same packet that carried the request.
			ProtocolData protocolData = new ProtocolData();
			protocolData.setStatus(ResponseStatus.WARN_OPERATION_ILLEGAL.toString());
			protocolData.setData("");
			String result = JSONObject.fromObject(protocolData).toString();
			byte[] data = result.getBytes();
			packet.setData(data);
			endInvoke(proCallback);
		}
	}

	@Override
	public void endInvoke(ProtocolCallback proCallback) {
		proCallback.operationComplete(proCallback.getChannelPacket(), this);
	}

}
