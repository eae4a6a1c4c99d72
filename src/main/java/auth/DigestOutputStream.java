/*
 * Stream that feeds every written byte into a MessageDigest instead of storing it. Closing it
 * finalizes the hash once and keeps the bytes for getDigestResult.
 */
package auth;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

public class DigestOutputStream extends OutputStream {
    public final MessageDigest digest;
    public boolean closed;
    public byte[] digestResult;

    public DigestOutputStream(MessageDigest digest) {
        this.digest = digest;
        // Resetting drops any input already fed to the digest, so the hash covers only bytes
        // written through this stream.
        digest.reset();
    }

    public byte[] getDigestResult() {
        // Null until close has run.
        return this.digestResult;
    }

    public void close() throws IOException {
        // Later calls to close do nothing, so the digest is computed only once.
        if (!this.closed) {
            this.closed = true;
            this.digestResult = this.digest.digest();
            super.close();
        }
    }

    public void write(int b) throws IOException {
        if (this.closed) {
            throw new IOException("Stream has been already closed");
        } else {
            this.digest.update((byte)b);
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (this.closed) {
            throw new IOException("Stream has been already closed");
        } else {
            this.digest.update(b, off, len);
        }
    }
}
