/*
 * Lets a LayeredSocketFactory serve where a ContextAwareLayeredSocketFactory is required; Scheme
 * wraps such factories in it and marks the scheme layered. Socket creation, connection and the
 * security check pass straight to the wrapped factory.
 */
package socket;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

@Deprecated
public class LayeredSocketFactoryAdapter implements ContextAwareLayeredSocketFactory {

    /**
     * Set once in the constructor; every method delegates to it.
     */
    public final LayeredSocketFactory layeredFactory;

    public LayeredSocketFactoryAdapter(final LayeredSocketFactory factory) {
        super();
        this.layeredFactory = factory;
    }

    @Override
    public boolean isSecure(
            final Socket socket)
            throws IllegalArgumentException {
        return this.layeredFactory.isSecure(socket);
    }

    @Override
    public Socket createSocket(final HttpParams context) throws IOException {
        return this.layeredFactory.createSocket(context);
    }

    @Override
    public Socket connectSocket(
            final Socket sock,
            final InetSocketAddress remoteAddress,
            final InetSocketAddress localAddress,
            final HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        return this.layeredFactory.connectSocket(sock, remoteAddress, localAddress, params);
    }

    @Override
    public Socket createContextAwareSocket(
            final Socket socket, final String host, final int port,
            final HttpParams context) throws IOException, UnknownHostException {
        // The connection parameters are not passed on, and autoClose is always true, so closing
        // the layered socket also closes the socket beneath it.
        return this.layeredFactory.createLayeredSocket(socket, host, port, true);
    }

}
