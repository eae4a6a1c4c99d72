package entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * The string is encoded once in the constructor and content never changes, so e() and writeTo can
 * be repeated and d() is true.
 */
public class StringEntity extends MapFragment implements Cloneable {

	public final byte[] content;
	
	public StringEntity(final String string, final ContentType contentType) throws UnsupportedCharsetException {
		super();
		m4.a_2.h(string, "Source string");
		// Falls back to l4.d_2.a when contentType is null or its c() is null.
		Charset charset = (contentType  != null) ? contentType.c() : null;
        if (charset == null) {
            charset = l4.d_2.a;
        }
        try {
            this.content = string.getBytes(charset.name());
        } catch (final UnsupportedEncodingException ex) {
            throw new UnsupportedCharsetException(charset.name());
        }
        // i is called only when a content type was given.
        if (contentType != null) i(contentType.toString());
	}
	
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean d() {
        return true;
    }

    @Override
    public long m() {
        // Byte count, not character count. In a multi-byte charset it can exceed string.length().
        return this.content.length;
    }

    @Override
    public InputStream e() throws IOException {
        return new ByteArrayInputStream(this.content);
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        m4.a_2.h(outstream, "Output stream");
        outstream.write(this.content);
        outstream.flush();
    }

}
