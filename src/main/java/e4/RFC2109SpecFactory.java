/*
 * Creates RFC 2109 cookie specs in two ways. The older factory path reads date patterns and the
 * single-header flag from HttpParams. The provider path reuses the values fixed in the
 * constructor.
 */
package e4;

import cz.msebera.android.httpclient.cookie.CookieSpec;
import cz.msebera.android.httpclient.cookie.CookieSpecFactory;
import cz.msebera.android.httpclient.cookie.CookieSpecProvider;
import cz.msebera.android.httpclient.impl.cookie.RFC2109Spec;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.Collection;

/**
 * A null params gives the no-argument RFC2109Spec; otherwise the date patterns and the single-header flag
 * come from params.
 */
public class RFC2109SpecFactory implements CookieSpecFactory, CookieSpecProvider {
    public final String[] datePatterns;
    public final boolean singleHeader;

    public RFC2109SpecFactory() {
        this(null, false);
    }

    public RFC2109SpecFactory(String[] datePatterns, boolean singleHeader) {
        this.datePatterns = datePatterns;
        this.singleHeader = singleHeader;
    }

    @Override
    public CookieSpec newInstance(HttpParams params) {
        if (params == null) {
            return new RFC2109Spec();
        }
        // The date-pattern collection is copied into an array, or passed as null when the
        // parameter is absent. The single-header flag defaults to false.
        Collection collection = (Collection) params.getParameter("http.protocol.cookie-datepatterns");
        return new RFC2109Spec((String[]) (collection != null ? collection.toArray(new String[collection.size()]) : null), params.getBooleanParameter("http.protocol.single-cookie-header", false));
    }

    @Override
    public CookieSpec create(HttpContext context) {
        // The context is ignored, so every spec uses the patterns and flag given to the
        // constructor.
        return new RFC2109Spec(this.datePatterns, this.singleHeader);
    }
}
