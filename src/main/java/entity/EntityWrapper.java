/*
 * Serves as a base for entities that change only some behaviour of another HttpEntity, as
 * RepeatableEntity does by overriding chosen methods and calling super for the rest.
 */
package entity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.util.Args;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Forwards every call to wrappedEntity unchanged, including the deprecated consumeContent().
 */
public class EntityWrapper implements HttpEntity {

    /**
     * Public and not final, so assigning it redirects every later call to a different entity.
     */
    public HttpEntity wrappedEntity;

    public EntityWrapper(final HttpEntity wrapped) {
        // Args.notNull throws IllegalArgumentException on null and returns its argument, so a
        // constructed wrapper always starts with an entity to delegate to.
        this.wrappedEntity = Args.notNull(wrapped, "Wrapped entity");
    }

    @Override
    public boolean isRepeatable() {
        return this.wrappedEntity.isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return this.wrappedEntity.isChunked();
    }

    @Override
    public long getContentLength() {
        return this.wrappedEntity.getContentLength();
    }

    @Override
    public Header getContentType() {
        return this.wrappedEntity.getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return this.wrappedEntity.getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return this.wrappedEntity.getContent();
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        this.wrappedEntity.writeTo(outstream);
    }

    @Override
    public boolean isStreaming() {
        return this.wrappedEntity.isStreaming();
    }

    @Override
    @Deprecated
    public void consumeContent() throws IOException {
        this.wrappedEntity.consumeContent();
    }

}
