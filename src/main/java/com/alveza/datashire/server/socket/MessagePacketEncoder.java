/*
 * Serialises a MessagePacket into the framing that MessagePacketDecoder reads once its length
 * prefix is stripped. Every header field is written at a fixed width, so the frame length depends
 * only on the body.
 */
package com.alveza.datashire.server.socket;

import com.alveza.datashire.socket.MessagePacket;
import com.alveza.datashire.utility.CommonConsts;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.charset.StandardCharsets;

/**
 * Writes a MessagePacket as one frame: int32 length (80 + body), the 80-byte header, then the body. Guid and
 * token are padded with '0' or cut to their lengths.
 */
public class MessagePacketEncoder extends MessageToByteEncoder<MessagePacket> {

    @Override
    protected void encode(ChannelHandlerContext ctx, MessagePacket msg, ByteBuf out) throws Exception {
        byte[] data = msg.getData() == null ? new byte[0] : msg.getData();
        // The length counts the header and the body but not these four bytes: a 20-byte body
        // writes 100.
        out.writeInt(CommonConsts.PACKET_HEADER_LENGTH + data.length);
        // A null command id becomes "0000" through fit; characters outside US-ASCII are encoded as
        // '?'.
        out.writeBytes(fit(msg.getCommandId() == null ? null : msg.getCommandId().getBytes(StandardCharsets.US_ASCII), 4));
        out.writeBytes(fit(msg.getChildCommandId() == null ? null : msg.getChildCommandId().getBytes(StandardCharsets.US_ASCII), 4));
        out.writeBytes(fit(msg.getGuid(), CommonConsts.PACKET_KEY_LENGTH));
        out.writeBytes(fit(msg.getToken(), CommonConsts.PACKET_TOKEN_LENGTH));
        out.writeInt(msg.getDsObjectType());
        out.writeBytes(data);
    }

    private static byte[] fit(byte[] value, int length) {
        byte[] bytes = new byte[length];
        // Pads with the digit '0', not zero bytes, before copying: the value "ab" fitted to 4
        // bytes gives "ab00", and a longer value keeps only its first bytes.
        java.util.Arrays.fill(bytes, (byte) '0');
        if (value != null) {
            System.arraycopy(value, 0, bytes, 0, Math.min(value.length, length));
        }
        return bytes;
    }
}
