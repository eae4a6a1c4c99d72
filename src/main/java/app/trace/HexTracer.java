/*
 * Writes bytes to the debug log as quoted text lines, with input marked "<< " and output ">> ".
 * Every public logging method wraps its bytes in a ByteArrayInputStream and hands it to dump. dump
 * splits the stream at line feeds and replaces CR, LF and non-printable bytes with bracketed
 * markers.
 */
package app.trace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.AppLogger;

import inject.Preconditions2;

/**
 * Debug output of a raw data stream; control and non-ASCII bytes are shown in hex.
 */
public
class HexTracer {
    public AppLogger sink;
    /**
     * Prepended to each line with one space, so the default empty tag leaves a leading space.
     */
    public final String tag;

    public HexTracer(
            final AppLogger sink,
            final String tag
    )
    {
        this.sink = sink;
        this.tag = tag;
    }

    public HexTracer(final AppLogger sink) {
        this(sink, "");
    }

    /**
     * dump itself does not consult this flag.
     */
    public boolean isEnabled() {
        return sink.isDebugEnabled();
    }

    public void logInputByte(final int b)
            throws IOException
    {
        // The cast keeps only the low 8 bits, so 0x1FF is logged as [0xff].
        logInput(new byte[]{(byte) b});
    }

    public void logInput(final byte[] b)
            throws IOException
    {
        Preconditions2.checkNotNullWithMessage(b, "Input");
        final ByteArrayInputStream is = new ByteArrayInputStream(b);
        dump("<< ", is);
    }

    public void logInputRange(final byte[] b, final int off, final int len)
            throws IOException
    {
        Preconditions2.checkNotNullWithMessage(b, "Input");
        // Dumps only bytes from off onward: at most len of them, and never past the end of the
        // array.
        final ByteArrayInputStream is = new ByteArrayInputStream(b, off, len);
        dump("<< ", is);
    }

    public void logOutputByte(final int b)
            throws IOException
    {
        logOutput(new byte[]{(byte) b});
    }

    public void logOutput(final byte[] b)
            throws IOException
    {
        Preconditions2.checkNotNullWithMessage(b, "Output");
        final ByteArrayInputStream is = new ByteArrayInputStream(b);
        dump(">> ", is);
    }

    public void logOutputRange(final byte[] b, final int off, final int len)
            throws IOException
    {
        Preconditions2.checkNotNullWithMessage(b, "Output");
        final ByteArrayInputStream is = new ByteArrayInputStream(b, off, len);
        dump(">> ", is);
    }

    /**
     * Each LF closes a line: for tag T, prefix "<< " and bytes O K CR LF, the log gets T <<
     * "OK[\r][\n]". Other bytes below 0x20 or above 0x7f appear as lowercase unpadded hex, so 0x1b
     * becomes [0x1b]. Text after the last LF is logged without the [\n] marker, and empty input
     * logs nothing.
     */
    public final void dump(final String prefix, final InputStream is)
            throws IOException
    {
        final StringBuilder line = new StringBuilder();

        int ch;
        while ((ch = is.read()) != -1) {
            if (ch == '\r') {
                line.append("[\\r]");
            } else if (ch == '\n') {
                line.append("[\\n]\"");
                line.insert(0, "\"");
                line.insert(0, prefix);
                sink.debug(tag + " " + line.toString());
                line.setLength(0);
            } else if ((ch < 0x20) || (ch > 0x7f)) {
                line.append("[0x");
                line.append(Integer.toHexString(ch));
                line.append("]");
            } else {
                line.append((char) ch);
            }
        }
        if (line.length() > 0) {
            line.append('"');
            line.insert(0, '"');
            line.insert(0, prefix);
            sink.debug(tag + " " + line.toString());
        }
    }
}
