package socket;

import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A socket factory that layers a new socket over an existing one,
 * given connection parameters.
 *
 */
@Deprecated
public interface ContextAwareLayeredSocketFactory extends SocketFactory {

    /**
     * Returns a socket layered over an existing socket.
     *
     * @param socket
     *            the already connected socket to which we layer the new socket
     * @param host
     *            the name of the host to connect to
     * @param port
     *            the port to connect to
     * @param context
     *            connection parameters
     *
     * @return a Socket layered over the given socket
     *
     * @throws IOException
     *             if an I/O error occurs
     * @throws UnknownHostException
     *             if the host is unknown
     */
    public abstract Socket createContextAwareSocket(
            final Socket socket,
            final String host,
            int port,
            final HttpParams context) throws IOException, UnknownHostException;

}
