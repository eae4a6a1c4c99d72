package http.auth;

import cz.msebera.android.httpclient.ProtocolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps the request's entity so that any read or write through it sets sent, which D() then
 * checks.
 */
@Deprecated
public class ExpectContinueRequest extends b4.v_2 implements f3.k_2 {
    public f3.j_2 entity;
    public boolean sent;

    /**
     * The entity taken from the wrapped request is rewrapped at once, so sent starts false.
     */
    public ExpectContinueRequest(f3.k_2 request) throws ProtocolException {
        super(request);
        setEntity(request.b());
    }

    @Override
    public f3.j_2 b() {
        return this.entity;
    }

    /**
     * Every call resets sent, even for the same entity; a null entity stays null instead of being
     * wrapped.
     */
    public void setEntity(f3.j_2 entity) {
        f3.j_2 continueAwareEntity;
        if (entity != null) {
            continueAwareEntity = new ContinueAwareEntity(entity);
        } else {
            continueAwareEntity = null;
        }
        this.entity = continueAwareEntity;
        this.sent = false;
    }

    @Override
    public boolean d() {
        f3.d_2 expect = w("Expect");
        // Compared case-insensitively; a missing Expect header gives false.
        return expect != null && "100-continue".equalsIgnoreCase(expect.getValue());
    }

    @Override
    public boolean D() {
        // False only when there is an entity, its d() is false, and its content has already been
        // touched through the wrapper.
        if (this.entity == null || this.entity.d() || !this.sent) {
            return true;
        }
        return false;
    }

    // Marks the entity as sent once its content is read, consumed or written
    public class ContinueAwareEntity extends x3.f_2 {
        public ContinueAwareEntity(f3.j_2 entity) {
            super(entity);
        }

        @Override
        public InputStream e() throws IOException {
            // Set before delegating, so sent stays true even if the call throws.
            ExpectContinueRequest.this.sent = true;
            return super.e();
        }

        @Override
        public void l() throws IOException {
            ExpectContinueRequest.this.sent = true;
            super.l();
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            ExpectContinueRequest.this.sent = true;
            super.writeTo(outStream);
        }
    }
}
