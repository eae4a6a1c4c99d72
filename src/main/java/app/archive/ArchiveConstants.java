/*
 * Holds the archive code's shared constants: UTF-8 as both the named and the default charset, and
 * the platform path separator.
 */
package app.archive;

import java.io.File;
import java.nio.charset.Charset;

public final class ArchiveConstants {
    public static final Charset DEFAULT_CHARSET;
    public static final String SEPARATOR = File.separator;
    public static final Charset UTF8;

    static {
        Charset charsetForName = Charset.forName("UTF-8");
        UTF8 = charsetForName;
        DEFAULT_CHARSET = charsetForName;
    }
}
