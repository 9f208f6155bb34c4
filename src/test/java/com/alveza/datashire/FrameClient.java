/*
 * Talks to the server over loopback, one frame at a time: an 80-byte header followed by a UTF-8
 * JSON body. The constructor reads the greeting frame first, so every later read starts at the
 * next frame. call sends a frame with a fresh guid and reads until the reply with that guid comes,
 * dropping other frames on the way. The token field is state shared by all calls: login-style
 * replies refresh it, and every later frame sends it. poll reads a single frame under a short
 * timeout that applies only to that read.
 */
package com.alveza.datashire;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** A test client that speaks the server's frame: int32 length, cmd, child, guid, token, int32 type, JSON. */
public class FrameClient implements AutoCloseable {
    public static final String ZERO_TOKEN = "00000000000000000000000000000000";

    /** One frame as read off the wire. */
    public static class Frame {
        public String cmd, child, guid, token;
        public int dsObjectType;
        public String body;

        public JSONObject json() {
            return JSONObject.parseObject(body);
        }

        @Override
        public String toString() {
            return cmd + child + " " + guid + " " + token + " " + dsObjectType + " " + body;
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    public String token = ZERO_TOKEN;
    /** The version packet the server writes on connect. */
    public final Frame greeting;

    public FrameClient(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        // Every blocking read gives up after 20 seconds with SocketTimeoutException, so a reply
        // that never comes fails the test instead of hanging it.
        socket.setSoTimeout(20000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        greeting = read();
    }

    public static byte[] frame(String cmd, String child, String guid, String token, int type, String json) {
        // The header takes 4+4+36+32+4 = 80 bytes, and the length prefix counts the header and
        // body but not itself. For a body of {} the buffer is 86 bytes and the prefix is 82. A
        // null json sends an empty body.
        byte[] data = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(84 + data.length);
        b.putInt(80 + data.length);
        b.put(fixed(cmd, 4)).put(fixed(child, 4)).put(fixed(guid, 36)).put(fixed(token, 32));
        b.putInt(type).put(data);
        return b.array();
    }

    private static byte[] fixed(String s, int len) {
        // copyOf cuts longer strings and pads shorter ones with zero bytes, and the loop then
        // turns that padding into ASCII '0'. So child "1" becomes "1000", and an empty guid
        // becomes 36 '0' characters.
        byte[] b = Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), len);
        for (int i = s.length(); i < len; i++) {
            b[i] = '0';
        }
        return b;
    }

    public void sendRaw(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /** Sends a command with a fresh guid and returns the reply that carries the same guid, skipping pushes. */
    public Frame call(String cmd, String child, String json) throws IOException {
        String guid = UUID.randomUUID().toString();
        sendRaw(frame(cmd, child, guid, token, 0, json));
        while (true) {
            Frame f = read();
            // Frames with another guid, such as pushes, are read and thrown away here, so a test
            // that wants them must read them with poll instead.
            if (f.guid.equals(guid) && f.cmd.equals(cmd) && f.child.equals(child)) {
                // Replies to 2001/0001 and 1040/0002 carry the session token, which replaces the
                // stored one for all later frames.
                if ("20010001".equals(cmd + child) || "10400002".equals(cmd + child)) {
                    token = f.token;
                }
                return f;
            }
        }
    }

    /** Reads the next frame, or null when none comes within the timeout. */
    public Frame poll(int millis) throws IOException {
        // The old timeout is restored in finally, so later reads keep the 20-second limit whether
        // or not a frame arrived.
        int old = socket.getSoTimeout();
        socket.setSoTimeout(millis);
        try {
            return read();
        } catch (SocketTimeoutException e) {
            return null;
        } finally {
            socket.setSoTimeout(old);
        }
    }

    public Frame read() throws IOException {
        // DataInputStream reads the length big-endian, which matches ByteBuffer's default order in
        // frame. The offsets below follow the same 80-byte header.
        int len = in.readInt();
        byte[] rest = new byte[len];
        in.readFully(rest);
        Frame f = new Frame();
        f.cmd = new String(rest, 0, 4, StandardCharsets.US_ASCII);
        f.child = new String(rest, 4, 4, StandardCharsets.US_ASCII);
        f.guid = new String(rest, 8, 36, StandardCharsets.US_ASCII);
        f.token = new String(rest, 44, 32, StandardCharsets.US_ASCII);
        f.dsObjectType = java.nio.ByteBuffer.wrap(rest, 76, 4).getInt();
        f.body = new String(rest, 80, len - 80, StandardCharsets.UTF_8);
        return f;
    }

    /** Logs in with the account the schema ships and keeps the new token. */
    public Frame login(String user, String password) throws IOException {
        return call("2001", "0001", "{\"user_name\":\"" + user + "\",\"password\":\"" + password + "\"}");
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
