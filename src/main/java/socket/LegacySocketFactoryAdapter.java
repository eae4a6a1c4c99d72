/*
 * Lets a LegacySocketFactory serve as a SocketFactory by turning address objects into the host,
 * port and local-address values the legacy methods take. Equality and hashing follow the wrapped
 * factory.
 */
package socket;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

@Deprecated
public class LegacySocketFactoryAdapter implements SocketFactory {

    public final LegacySocketFactory socketFactory;

    public LegacySocketFactoryAdapter(final LegacySocketFactory socketFactory) {
        super();
        this.socketFactory = socketFactory;
    }

    @Override
    public Socket createSocket(final HttpParams context) throws IOException {
        // The connection parameters are not used when the socket is created.
        return this.socketFactory.createSocket();
    }

    @Override
    public Socket connectSocket(
            final Socket sock,
            final InetSocketAddress remoteAddr,
            final InetSocketAddress localAddr,
            final HttpParams context) throws IOException, UnknownHostException, ConnectTimeoutException {
        // InetSocketAddress.getHostName may perform a reverse lookup when the address was built
        // from an IP.
        final String host = remoteAddr.getHostName();
        final int port = remoteAddr.getPort();
        InetAddress local = null;
        int localPort = 0;
        // With no local address, the legacy call gets a null address and port 0.
        if (localAddr != null) {
            local = localAddr.getAddress();
            localPort = localAddr.getPort();
        }
        return this.socketFactory.connectLegacySocket(sock, host, port, local, localPort, context);
    }

    @Override
    public boolean isSecure(
            final Socket socket) throws IllegalArgumentException {
        return this.socketFactory.isSecure(socket);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) { return false; }
        if (this == obj) { return true; }
        if (obj instanceof LegacySocketFactoryAdapter) {
            return this.socketFactory.equals(((LegacySocketFactoryAdapter)obj).socketFactory);
        } else {
            // A comparison with a non-adapter compares the wrapped factory directly, so an adapter
            // equals the factory it wraps.
            return this.socketFactory.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Uses the wrapped factory's hash so that adapters which are equal also hash alike.
        return this.socketFactory.hashCode();
    }

}
