/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the charset of a text stream from its first bytes: a BOM, else valid UTF-8, else GBK.
 */
public class CharsetDetector {

    /**
     * Looks at up to length bytes from the stream's head and names its charset. The stream must
     * support mark/reset (a BufferedInputStream does); it is reset afterwards, so nothing is
     * consumed.
     */
    public String detect(InputStream in, int length) throws IOException {
        byte[] head = new byte[length];
        int n = 0;
        in.mark(length + 1);
        try {
            int r;
            while (n < length && (r = in.read(head, n, length - n)) != -1) {
                n += r;
            }
        } finally {
            in.reset();
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        return isUtf8(head, n) ? "UTF-8" : "GBK";
    }

    /** True when the bytes decode as UTF-8; a sequence cut off at the end of the sample is allowed. */
    private static boolean isUtf8(byte[] bytes, int n) {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        ByteBuffer in = ByteBuffer.wrap(bytes, 0, n);
        CharBuffer out = CharBuffer.allocate(n + 1);
        CoderResult result = decoder.decode(in, out, false);
        return !result.isError();
    }
}
