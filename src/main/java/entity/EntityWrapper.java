package entity;

import f3.j_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Forwards every call to wrappedEntity unchanged, including the deprecated l().
 */
public class EntityWrapper implements j_2 {

    /**
     * Public and non-final, so reassigning it redirects every later call.
     */
    public j_2 wrappedEntity;

    public EntityWrapper(final j_2 wrapped) {
        this.wrappedEntity = m4.a_2.h(wrapped, "Wrapped entity");
    }

    @Override
    public boolean d() {
        return this.wrappedEntity.d();
    }

    @Override
    public boolean h() {
        return this.wrappedEntity.h();
    }

    @Override
    public long m() {
        return this.wrappedEntity.m();
    }

    @Override
    public f3.d_2 getContentType() {
        return this.wrappedEntity.getContentType();
    }

    @Override
    public f3.d_2 f() {
        return this.wrappedEntity.f();
    }

    @Override
    public InputStream e() throws IOException {
        return this.wrappedEntity.e();
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        this.wrappedEntity.writeTo(outstream);
    }

    @Override
    public boolean j() {
        return this.wrappedEntity.j();
    }

    @Override
    @Deprecated
    public void l() throws IOException {
        this.wrappedEntity.l();
    }

}
