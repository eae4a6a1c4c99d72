package entity;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.Args;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

/**
 * The string is encoded once in the constructor and content never changes, so getContent() and
 * writeTo can be repeated and isRepeatable() is true.
 */
public class StringEntity extends AbstractHttpEntity implements Cloneable {

	public final byte[] content;
	
	public StringEntity(final String string, final ContentType contentType) throws UnsupportedCharsetException {
		super();
		Args.notNull(string, "Source string");
		// Falls back to HTTP.DEF_CONTENT_CHARSET when contentType is null or its getCharset() is null.
		Charset charset = (contentType  != null) ? contentType.getCharset() : null;
        if (charset == null) {
            charset = HTTP.DEF_CONTENT_CHARSET;
        }
        try {
            this.content = string.getBytes(charset.name());
        } catch (final UnsupportedEncodingException ex) {
            throw new UnsupportedCharsetException(charset.name());
        }
        // setContentType is called only when a content type was given.
        if (contentType != null) setContentType(contentType.toString());
	}
	
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // Byte count, not character count. In a multi-byte charset it can exceed string.length().
        return this.content.length;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(this.content);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        Args.notNull(outstream, "Output stream");
        outstream.write(this.content);
        outstream.flush();
    }

}
