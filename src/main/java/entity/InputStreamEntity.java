package entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams content from a single InputStream. writeTo reads it to the end and closes it, so it can
 * be written only once, and d() reports false.
 */
public class InputStreamEntity extends MapFragment {
	
	public InputStream content;
    public long contentLength;
	
    public InputStreamEntity() {
        super();
        // -1 marks the length as not set until setContentLength is called.
        this.contentLength = -1L;
    }
    
    @Override
    public boolean d() {
        return false;
    }

    @Override
    public InputStream e() throws IllegalStateException {
    	m4.b_2.a(this.content != null, "Content has not been provided");
    	return this.content;
    }

	@Override
	public boolean j() {
		return this.content != null;
	}

	public void setContent(final InputStream instream) {
    	this.content = instream;
	}
	
    @Override
    public long m() {
        return this.contentLength;
    }

    public void setContentLength(final long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        m4.a_2.h(outstream, "Output stream");
        final InputStream instream = e();
        try {
            final byte[] buffer = new byte[4096];
            int l;
            while ((l = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, l);
            }
        } finally {
            instream.close();
        }
    }
}
