/*
 * Drives a Scheme built over a legacy layered socket factory through the SocketFactory and
 * ContextAwareLayeredSocketFactory calls it exposes. A recording fake legacy factory shows which
 * arguments each call passes on.
 */
package socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketFactoryAdapterTest {

    /**
     * Returns two fixed sockets and records its arguments, so the test can check by identity which
     * socket each adapter call returned.
     */
    static class RecordingLegacyFactory implements LegacyLayeredSocketFactory {
        final Socket socket = new Socket();
        final Socket layered = new Socket();
        String connected;
        boolean autoClose;

        @Override
        public Socket createSocket() {
            return socket;
        }

        @Override
        public Socket connectLegacySocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) {
            // Joins the forwarded arguments as host:port from address:port; a null local address
            // prints as null.
            connected = host + ":" + port + " from " + localAddress + ":" + localPort;
            return sock;
        }

        @Override
        public boolean isSecure(Socket sock) {
            return true;
        }

        @Override
        public Socket createLegacyLayeredSocket(Socket socket, String host, int port, boolean autoClose) {
            this.autoClose = autoClose;
            return layered;
        }
    }

    @Test
    public void legacySchemeWrapsTheFactoryAndHandsOutItsSockets() throws Exception {
        RecordingLegacyFactory legacy = new RecordingLegacyFactory();
        Scheme scheme = new Scheme("HTTPS", legacy, 443);

        // The name is lowercased, so "HTTPS" becomes "https", and a legacy layered factory makes
        // the scheme layered.
        assertEquals("https", scheme.getSchemeName());
        assertTrue(scheme.isLayered());
        SocketFactory factory = scheme.getSocketFactory();
        HttpParams params = new BasicHttpParams();
        Socket socket = factory.createSocket(params);
        assertSame(legacy.socket, socket);

        // With an unresolved remote address and no local address, the legacy call gets
        // example.org, 8443, null and local port 0.
        factory.connectSocket(socket, InetSocketAddress.createUnresolved("example.org", 8443), null, params);
        assertEquals("example.org:8443 from null:0", legacy.connected);

        Socket layered = ((ContextAwareLayeredSocketFactory) factory).createContextAwareSocket(socket, "example.org", 443, params);
        assertSame(legacy.layered, layered);
        // The context-aware call reaches createLegacyLayeredSocket with autoClose set to true.
        assertTrue(legacy.autoClose);
        // resolvePort maps -1 to the scheme's default of 443 and keeps an explicit 8443.
        assertEquals(443, scheme.resolvePort(-1));
        assertEquals(8443, scheme.resolvePort(8443));
    }
}
