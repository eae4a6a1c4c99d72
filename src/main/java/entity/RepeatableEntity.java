package entity;

import f3.j_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reports d() true for any wrapped entity.
 */
public class RepeatableEntity extends EntityWrapper {
	
	public final byte[] cachedBytes;

    public RepeatableEntity(final j_2 wrapped) throws IOException {
        super(wrapped);
        // If the wrapped entity reports d() false or a negative m(), cachedBytes comes from
        // m4.f_2.b and from then on serves e(), m() and writeTo. Otherwise every call passes
        // through.
        if (!wrapped.d() || wrapped.m() < 0) {
            this.cachedBytes = m4.f_2.b(wrapped);
        } else {
            this.cachedBytes = null;
        }
    }

    @Override
    public boolean d() {
        return true;
    }

    @Override
    public InputStream e() throws IOException {
        if (this.cachedBytes != null) {
            // A new stream per call, so the cached content can be read any number of times.
            return new ByteArrayInputStream(this.cachedBytes);
        } else {
            return super.e();
        }
    }

    @Override
    public boolean h() {
        // While cachedBytes is set, these report false whatever the wrapped entity says.
        return this.cachedBytes == null && super.h();
    }

    @Override
    public boolean j() {
        return this.cachedBytes == null && super.j();
    }

    @Override
    public long m() {
        if (this.cachedBytes != null) {
            return this.cachedBytes.length;
        } else {
            return super.m();
        }
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        m4.a_2.h(outstream, "Output stream");
        if (this.cachedBytes != null) {
            outstream.write(this.cachedBytes);
        } else {
            super.writeTo(outstream);
        }
    }
}
