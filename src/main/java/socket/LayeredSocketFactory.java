package socket;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A socket factory that can layer a new socket over an existing one.
 *
 */
@Deprecated
public interface LayeredSocketFactory extends SocketFactory {

    /**
     * Returns a socket layered over an existing socket.
     *
     * @param socket
     *            the already connected socket to which we layer the new socket
     * @param target
     *            the name of the host to connect to
     * @param port
     *            the port to connect to
     * @param autoClose
     *            whether the underlying socket is closed with this socket
     *
     * @return a Socket layered over the given socket
     *
     * @throws IOException
     *             if an I/O error occurs
     * @throws UnknownHostException
     *             if the host is unknown
     */
    public abstract Socket createLayeredSocket(
            final Socket socket,
            final String target,
            int port,
            boolean autoClose) throws IOException, UnknownHostException;

}
