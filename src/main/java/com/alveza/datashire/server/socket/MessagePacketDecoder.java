/*
 * Reads a frame whose length prefix an earlier handler has removed and splits it into a
 * MessagePacket. Each field is read in wire order, and the whole remainder is taken as the JSON
 * body. A frame too short for the header fails at once with CorruptedFrameException instead of
 * waiting for more bytes, since the frame is treated as complete.
 */
package com.alveza.datashire.server.socket;

import com.alveza.datashire.socket.MessagePacket;
import com.alveza.datashire.utility.CommonConsts;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Turns one frame (its length prefix already removed) into a MessagePacket: 4+4 command, 36 guid, 32 token,
 * int32 object type, then the JSON body.
 */
public class MessagePacketDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (in.readableBytes() < CommonConsts.PACKET_HEADER_LENGTH) {
            throw new CorruptedFrameException("frame shorter than the header: " + in.readableBytes());
        }
        MessagePacket packet = new MessagePacket();
        packet.setCommandId(readText(in, 4));
        packet.setChildCommandId(readText(in, 4));
        packet.setGuid(readBytes(in, CommonConsts.PACKET_KEY_LENGTH));
        packet.setToken(readBytes(in, CommonConsts.PACKET_TOKEN_LENGTH));
        packet.setDsObjectType(in.readInt());
        // Consumes every remaining byte, so the body may be empty and nothing is left in the
        // buffer for another decode pass.
        packet.setData(readBytes(in, in.readableBytes()));
        out.add(packet);
    }

    private static String readText(ByteBuf in, int length) {
        return new String(readBytes(in, length), StandardCharsets.US_ASCII);
    }

    private static byte[] readBytes(ByteBuf in, int length) {
        byte[] bytes = new byte[length];
        in.readBytes(bytes);
        return bytes;
    }
}
