package socket;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Interface for creating sockets and connecting them to a destination.
 *
 */
@Deprecated
public interface SocketFactory {

    /**
     * Creates a new socket.
     *
     * @param context   the parameters for creating the socket
     *
     * @return  a new socket
     *
     * @throws IOException      if the socket cannot be created
     */
    Socket createSocket(HttpParams context) throws IOException;

    /**
     * Connects a socket to the target host with the given connection parameters.
     *
     * @param sock              the socket to connect
     * @param remoteAddr        the remote address to connect to
     * @param localAddr         the local address to bind the socket to,
     *                          or {@code null}
     * @param context           the parameters for connecting
     *
     * @return  the connected socket
     *
     * @throws IOException if the socket cannot be connected
     * @throws ConnectTimeoutException if there is a connection timeout
     * @throws UnknownHostException if the target host is unknown
     */
    Socket connectSocket(Socket sock,
                         InetSocketAddress remoteAddr,
                         InetSocketAddress localAddr,
                         HttpParams context)
            throws IOException, UnknownHostException, ConnectTimeoutException;

    /**
     * Checks whether a socket connection is secure.
     *
     * @param   sock    the connected socket
     *
     * @return  {@code true} if the connection is secure
     *
     * @throws IllegalArgumentException if the argument is invalid
     */
    boolean isSecure(Socket sock) throws IllegalArgumentException;

}
