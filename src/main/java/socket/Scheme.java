package socket;

import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.LangUtils;

import java.util.Locale;

/**
 * Encapsulates specifics of a protocol scheme such as "http" or "https". Schemes are identified
 * by lowercase names.
 *
 */
@Deprecated
public final class Scheme {
    /** The name of this scheme, in lowercase. (e.g. http) */
    public final String schemeName;

    /** The socket factory for this scheme. */
    public final SocketFactory socketFactory;

    /** The default port for this scheme. */
    public final int port;

    /** Indicates whether this scheme allows for layered connections. */
    public final boolean layered;
    
    /** The string representation, if initialized. */
    public String cachedString;


    /**
     * Creates a new scheme.
     * Whether the created scheme allows for layered connections
     * depends on the class of {@code factory}.
     *
     * @param name      the scheme name, for example "http".
     *                  The name will be converted to lowercase.
     * @param port      the default port for this scheme, in the range 1..65535
     * @param factory   the factory for creating sockets for communication
     *                  with this scheme
     */
    public Scheme(final String name, final int port,
            final SocketFactory factory) {
        Args.notNull(name, "Scheme name");
        
        Args.check(port > 0 && port <= 0xffff, "Port is invalid");
        Args.notNull(factory, "Socket factory");

        // Locale.ENGLISH keeps the lowercasing the same under any default locale, since "HTTP"
        // could lowercase differently in some locales.
        this.schemeName = name.toLowerCase(Locale.ENGLISH);
        this.port = port;
        // Checked before LayeredSocketFactory, so a factory that is both is stored as it is, not
        // wrapped.
        if (factory instanceof ContextAwareLayeredSocketFactory) {
            this.layered = true;
            this.socketFactory = factory;

        } else if (factory instanceof LayeredSocketFactory) {
            this.layered = true;
            // The plain layered factory is wrapped so that socketFactory always offers
            // createContextAwareSocket when layered is true.
            this.socketFactory = new LayeredSocketFactoryAdapter(
                    (LayeredSocketFactory)factory);
        } else {
            this.layered = false;
            this.socketFactory = factory;
        }
    }

    /**
     * Returns the socket factory for this scheme.
     *
     * @return  the factory for creating sockets for communication
     *          with this scheme
     */
    public final SocketFactory getSocketFactory() { 
        return socketFactory;
    }


    /**
     * Returns the scheme name.
     *
     * @return  the name of this scheme, in lowercase
     */
    public final String getSchemeName() {
        return schemeName;
    }


    /**
     * Returns the default port for this scheme.
     *
     * @return  the default port
     */
    public final int getPort() { 
        return port;
    }


    
    /**
     * Indicates whether this scheme allows for layered connections.
     *
     * @return  {@code true} if layered connections are possible,
     *          {@code false} otherwise
     */
    public final boolean isLayered() {
        return layered;
    }


    
    /**
     * Resolves the correct port for this scheme.
     * Returns the given port if it is positive, the default port otherwise.
     *
     * @param port      the port to be resolved
     *
     * @return  the given port or, if that is not positive, the default port
     * of this scheme
     */
    public final int resolvePort(final int port) {
        // Zero or a negative port means "use the default". For example, an "http" scheme with port
        // 80 turns -1 into 80 and keeps 8080 as 8080.
        return (port <= 0) ? this.port : port;
    }


    
    /**
     * Obtains a name for the port and scheme represented by this object.
     *
     * @return  a name for this scheme and port, using the format "scheme:port",
     *          for example "http:80"
     */
    @Override
    public final String toString() {
        // Built on first use and not synchronized. Concurrent callers may each build it, but all
        // get the same "name:port" text, such as "http:80".
        if (cachedString == null) {
            final StringBuilder buf = new StringBuilder();
            buf.append(this.schemeName);
            buf.append(':');
            buf.append(Integer.toString(this.port));
            this.cachedString = buf.toString();
        }
        return this.cachedString;
    }


    
    /**
     * Compares this scheme with an object for equality.
     *
     * @return  {@code true} iff the argument is equal to this scheme
     */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj instanceof Scheme) {
            final Scheme that = (Scheme) obj;
            // socketFactory is left out, so two schemes with the same name, port and layering are
            // equal even when their factories differ.
            return this.schemeName.equals(that.schemeName)
                && this.port == that.port
                && this.layered == that.layered
                ;
        } else {
            return false;
        }
    }


    
    /**
     * Obtains a hash code for this scheme.
     *
     * @return  the hash code
     */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal schemes hash alike.
        int hash = 17;
        hash = LangUtils.hashCode(hash, this.port);
        hash = LangUtils.hashCode(hash, this.schemeName);
        hash = LangUtils.hashCode(hash, this.layered);
        return hash;
    }

    /**
     * Creates a new scheme.
     *
     * @param name      the scheme name, for example "http"
     * @param factory   the factory for creating sockets for communication
     *                  with this scheme
     * @param port      the default port for this scheme, in the range 1..65535
     */
    @Deprecated
    public Scheme(final String name, final LegacySocketFactory factory, final int port) {
        super();
        Args.notNull(name, "Scheme name");
        Args.notNull(factory, "Socket factory");
        Args.check((port > 0 && port <= 0xffff), "Port is invalid");

        this.schemeName = name.toLowerCase(Locale.ENGLISH);
        // This constructor always wraps the factory, whether layered or not, so socketFactory is
        // never the legacy factory itself.
        if (factory instanceof LegacyLayeredSocketFactory) {
            this.socketFactory = new LegacyLayeredSocketFactoryAdapter((LegacyLayeredSocketFactory) factory);
            this.layered = true;
        } else {
            this.socketFactory = new LegacySocketFactoryAdapter(factory);
            this.layered = false;
        }
        // Set after the factory choice. Because port is final, the compiler still requires it to
        // be set exactly once.
        this.port = port;
    }

}
