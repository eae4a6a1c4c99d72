package socket;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Interface for creating legacy sockets and connecting them to a target host.
 *
 */
@Deprecated
public interface LegacySocketFactory {

    /**
     * Creates a new socket.
     *
     * @return  a new socket
     *
     * @throws IOException      if the socket cannot be created
     */
    Socket createSocket() throws IOException;


    /**
     * Connects a socket to the target host.
     *
     * @param socket    an existing socket
     * @param host      the target host of the connection
     * @param port      the port on the target host
     * @param localAddress
     *                  the local address to connect from
     * @param localPort the local port to connect from
     * @param params    parameters of the connection
     *
     * @return  the connected socket
     *
     * @throws IOException      if an I/O error occurs
     * @throws UnknownHostException     if the target host is unknown
     * @throws ConnectTimeoutException if a timeout occurs while connecting
     */
    Socket connectLegacySocket(
            Socket socket, String host, int port,
            InetAddress localAddress, int localPort,
            HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException;


    /**
     * Checks whether a socket uses a secure connection.
     *
     * @param   sock    the connected socket to check
     *
     * @return  {@code true} if the connection of the socket is secure,
     *          {@code false} otherwise
     *
     * @throws IllegalArgumentException if the argument is invalid
     */
    boolean isSecure(Socket sock) throws IllegalArgumentException;

}
