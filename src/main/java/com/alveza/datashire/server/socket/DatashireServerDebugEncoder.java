/*
 * Passes every outbound message on unchanged; when it is not a MessagePacket, it also prints and
 * logs an error naming the actual class, so a wrong type is reported but never dropped.
 */
package com.alveza.datashire.server.socket;

import com.alveza.datashire.socket.MessagePacket;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatashireServerDebugEncoder extends MessageToMessageEncoder<Object> {
  private static final Logger LOGGER = LoggerFactory.getLogger(DatashireServerDebugEncoder.class);

  @Override
  protected void encode(ChannelHandlerContext ctx, Object msg, List<Object> out) throws Exception {
    if(msg instanceof MessagePacket){
      out.add(msg);
    }else{
      // The message joins this encoder's class name with the runtime class of msg, so the log
      // shows which type reached it.
      String errorMsg = "!!!!!!------" + DatashireServerDebugEncoder.class.getCanonicalName() + "--------- 数据类型不匹配 ---------" + msg.getClass().getCanonicalName();
      System.out.println(errorMsg);
      LOGGER.error(errorMsg);
      out.add(msg);
    }
  }

}
