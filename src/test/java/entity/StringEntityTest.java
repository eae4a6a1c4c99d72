/*
 * Checks that a string entity holds its text's encoded bytes and names the charset in its content
 * type. Also checks that wrapping a one-shot stream entity in RepeatableEntity lets the content be
 * read from the start more than once.
 */
package entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.entity.ContentType;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class StringEntityTest {

    @Test
    public void contentAndLengthAreTheEncodedBytes() throws Exception {
        StringEntity entity = new StringEntity("h\u00e9llo", ContentType.create("text/plain", StandardCharsets.UTF_8));

        byte[] expected = "h\u00e9llo".getBytes(StandardCharsets.UTF_8);
        // Five characters, but é takes two bytes in UTF-8, so the length is 6.
        assertEquals(6, entity.getContentLength());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        assertArrayEquals(expected, out.toByteArray());
        assertEquals("text/plain; charset=UTF-8", entity.getContentType().getValue());
        assertTrue(entity.isRepeatable());
    }

    @Test
    public void repeatableEntityBuffersAStreamSoItCanBeReadTwice() throws Exception {
        InputStreamEntity streamed = new InputStreamEntity();
        streamed.setContent(new ByteArrayInputStream(new byte[]{1, 2, 3}));
        RepeatableEntity repeatable = new RepeatableEntity(streamed);

        assertEquals(3, repeatable.getContentLength());
        assertEquals(1, repeatable.getContent().read());
        // A second getContent starts again at the first byte, so the buffered copy is read, not
        // the spent stream.
        assertEquals(1, repeatable.getContent().read());
        assertTrue(repeatable.isRepeatable());
    }
}
