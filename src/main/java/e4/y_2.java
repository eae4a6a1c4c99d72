package e4;

import java.util.Collection;

/**
 * A null params gives the no-argument x_2; otherwise the date patterns and the single-header flag
 * come from params.
 */
public class y_2 implements w3.h_2, w3.i_2 {
    public final String[] a;
    public final boolean b;

    public y_2() {
        this(null, false);
    }

    public y_2(String[] datePatterns, boolean singleHeader) {
        this.a = datePatterns;
        this.b = singleHeader;
    }

    @Override
    public w3.g_2 a(j4.e_2 params) {
        if (params == null) {
            return new x_2();
        }
        Collection collection = (Collection) params.getParameter("http.protocol.cookie-datepatterns");
        // A missing pattern collection passes null, and the single-header flag defaults to false.
        return new x_2((String[]) (collection != null ? collection.toArray(new String[collection.size()]) : null), params.h("http.protocol.single-cookie-header", false));
    }

    @Override
    public w3.g_2 b(l4.e_2 context) {
        // The context is ignored; every call uses the patterns and flag given at construction.
        return new x_2(this.a, this.b);
    }
}
