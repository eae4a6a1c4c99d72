/*
 * Checks the digest stream's result: none before close, then the MD5 of only the bytes written to
 * it, although the digest already had input. A second close keeps that result, and writing after
 * close throws IOException.
 */
package auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestOutputStreamTest {

    @Test
    public void digestCoversOnlyBytesWrittenAndIsSetOnClose() throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // This input reaches the digest before the stream gets it and must not show in the result.
        md5.update("stale".getBytes(StandardCharsets.US_ASCII));
        DigestOutputStream out = new DigestOutputStream(md5);
        out.write('a');
        out.write("bc".getBytes(StandardCharsets.US_ASCII), 0, 2);
        assertNull(out.getDigestResult());

        out.close();
        out.close();

        byte[] expected = MessageDigest.getInstance("MD5").digest("abc".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(expected, out.getDigestResult());
    }

    @Test
    public void writeAfterCloseThrows() throws Exception {
        DigestOutputStream out = new DigestOutputStream(MessageDigest.getInstance("MD5"));
        out.close();
        try {
            out.write(1);
            fail("write after close must throw");
        } catch (IOException expected) {
        }
    }
}
