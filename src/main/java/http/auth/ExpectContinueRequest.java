package http.auth;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;
import cz.msebera.android.httpclient.impl.client.RequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps the request's entity so that any read or write through it sets sent, which isRepeatable()
 * then checks.
 */
@Deprecated
public class ExpectContinueRequest extends RequestWrapper implements HttpEntityEnclosingRequest {
    public HttpEntity entity;
    public boolean sent;

    /**
     * The entity taken from the wrapped request is rewrapped at once, so sent starts false.
     */
    public ExpectContinueRequest(HttpEntityEnclosingRequest request) throws ProtocolException {
        super(request);
        setEntity(request.getEntity());
    }

    @Override
    public HttpEntity getEntity() {
        return this.entity;
    }

    /**
     * Every call resets sent, even for the same entity; a null entity stays null instead of being
     * wrapped.
     */
    public void setEntity(HttpEntity entity) {
        HttpEntity continueAwareEntity;
        if (entity != null) {
            continueAwareEntity = new ContinueAwareEntity(entity);
        } else {
            continueAwareEntity = null;
        }
        this.entity = continueAwareEntity;
        this.sent = false;
    }

    @Override
    public boolean expectContinue() {
        Header expect = getFirstHeader("Expect");
        // Compared case-insensitively; a missing Expect header gives false.
        return expect != null && "100-continue".equalsIgnoreCase(expect.getValue());
    }

    @Override
    public boolean isRepeatable() {
        // False only when there is an entity, its isRepeatable() is false, and its content has already been
        // touched through the wrapper.
        if (this.entity == null || this.entity.isRepeatable() || !this.sent) {
            return true;
        }
        return false;
    }

    // Marks the entity as sent once its content is read, consumed or written
    public class ContinueAwareEntity extends HttpEntityWrapper {
        public ContinueAwareEntity(HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException {
            // Set before delegating, so sent stays true even if the call throws.
            ExpectContinueRequest.this.sent = true;
            return super.getContent();
        }

        @Override
        public void consumeContent() throws IOException {
            ExpectContinueRequest.this.sent = true;
            super.consumeContent();
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            ExpectContinueRequest.this.sent = true;
            super.writeTo(outStream);
        }
    }
}
