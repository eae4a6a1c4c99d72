/*
 * Lets a caller supply a stream and its length through setters after construction, then copies
 * that stream to an output stream. setContent must run before getContent or writeTo.
 */
package entity;

import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.Asserts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams content from a single InputStream. writeTo reads it to the end and closes it, so it can
 * be written only once, and isRepeatable() reports false.
 */
public class InputStreamEntity extends AbstractHttpEntity {
	
	public InputStream content;
    public long contentLength;
	
    public InputStreamEntity() {
        super();
        // A negative length is the HttpEntity way of saying the length is unknown, which holds
        // until setContentLength is called.
        this.contentLength = -1L;
    }
    
    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public InputStream getContent() throws IllegalStateException {
    	// Asserts.check throws IllegalStateException while no stream is set, and writeTo fails the
    	// same way.
    	Asserts.check(this.content != null, "Content has not been provided");
    	return this.content;
    }

	@Override
	public boolean isStreaming() {
		// Turns true as soon as a non-null stream is set.
		return this.content != null;
	}

	public void setContent(final InputStream instream) {
    	this.content = instream;
	}
	
    @Override
    public long getContentLength() {
        return this.contentLength;
    }

    public void setContentLength(final long contentLength) {
        // writeTo does not use this value; it copies until read returns -1 whatever length was
        // set.
        this.contentLength = contentLength;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        Args.notNull(outstream, "Output stream");
        final InputStream instream = getContent();
        try {
            final byte[] buffer = new byte[4096];
            int l;
            while ((l = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, l);
            }
        } finally {
            // Runs even when read or write throws, so the stream is closed on both success and
            // failure.
            instream.close();
        }
    }
}
