/*
 * Wraps another HttpEntity and answers in one of two modes fixed by the constructor: from a byte
 * copy in cachedBytes, or by passing calls through to the wrapped entity via super. In cached mode
 * the constructor reads the wrapped content fully, so the wrapped entity's own stream is used up
 * before any caller sees this object.
 */
package entity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reports isRepeatable() true for any wrapped entity.
 */
public class RepeatableEntity extends EntityWrapper {
	
	/**
	 * Null means pass-through mode; it is set once and never changes afterwards.
	 */
	public final byte[] cachedBytes;

    public RepeatableEntity(final HttpEntity wrapped) throws IOException {
        super(wrapped);
        // If the wrapped entity reports isRepeatable() false or a negative getContentLength(),
        // cachedBytes comes from EntityUtils.toByteArray and from then on serves getContent(),
        // getContentLength() and writeTo. Otherwise every call passes through.
        if (!wrapped.isRepeatable() || wrapped.getContentLength() < 0) {
            // EntityUtils.toByteArray holds the whole body in memory, and any IOException it
            // throws propagates out of the constructor.
            this.cachedBytes = EntityUtils.toByteArray(wrapped);
        } else {
            this.cachedBytes = null;
        }
    }

    @Override
    public boolean isRepeatable() {
        // Holds in pass-through mode too, because that mode is chosen only when the wrapped entity
        // is itself repeatable.
        return true;
    }

    @Override
    public InputStream getContent() throws IOException {
        if (this.cachedBytes != null) {
            // A fresh stream on every call, so each read starts again at the first byte.
            return new ByteArrayInputStream(this.cachedBytes);
        } else {
            return super.getContent();
        }
    }

    @Override
    public boolean isChunked() {
        // A cached copy has a known length, so it is never reported as chunked.
        return this.cachedBytes == null && super.isChunked();
    }

    @Override
    public boolean isStreaming() {
        return this.cachedBytes == null && super.isStreaming();
    }

    @Override
    public long getContentLength() {
        if (this.cachedBytes != null) {
            // The real byte count replaces an unknown length; a wrapped entity that reported -1
            // and held 10 bytes now reports 10.
            return this.cachedBytes.length;
        } else {
            return super.getContentLength();
        }
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        Args.notNull(outstream, "Output stream");
        if (this.cachedBytes != null) {
            outstream.write(this.cachedBytes);
        } else {
            super.writeTo(outstream);
        }
    }
}
