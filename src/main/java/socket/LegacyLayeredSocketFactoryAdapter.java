/*
 * Adds layered socket creation to LegacySocketFactoryAdapter, which already supplies creation,
 * connection and the security check. Scheme's legacy constructor uses it for layered legacy
 * factories.
 */
package socket;

import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

@Deprecated
public class LegacyLayeredSocketFactoryAdapter extends LegacySocketFactoryAdapter implements ContextAwareLayeredSocketFactory {

    public final LegacyLayeredSocketFactory legacyLayeredFactory;

    public LegacyLayeredSocketFactoryAdapter(final LegacyLayeredSocketFactory factory) {
        super(factory);
        this.legacyLayeredFactory = factory;
    }

    @Override
    public Socket createContextAwareSocket(
            final Socket socket, final String host, final int port,
            final HttpParams context) throws IOException, UnknownHostException {
        // The parameters are dropped and autoClose is true, so the underlying socket closes with
        // the new one.
        return this.legacyLayeredFactory.createLegacyLayeredSocket(socket, host, port, true);
    }

}
