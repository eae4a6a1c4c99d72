/*
 * Decodes little-endian 2-, 4- and 8-byte integers from streams, random-access files or byte
 * arrays, as zip headers store them. Each read fills one of three reusable buffers and decodes it
 * at once, so values must be taken from the return; the next read overwrites the buffers, and one
 * instance should not serve several threads at a time.
 */
package app.archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jUtil;

public class ZipHeaderReader {
    public final byte[] shortBuffer = new byte[2];
    public final byte[] intBuffer = new byte[4];
    public final byte[] longBuffer = new byte[8];

    public final void readFullyInto(InputStream inputStream, byte[] dest, int length) throws IOException {
        // readFully returns the count actually read; a short read, such as end of stream, becomes
        // a ZipException.
        if (Zip4jUtil.readFully(inputStream, dest, 0, length) != length) {
            throw new ZipException("Could not fill buffer");
        }
    }

    public int readInt(InputStream inputStream) throws IOException {
        readFullyInto(inputStream, this.intBuffer, 4);
        return bytesToInt(this.intBuffer);
    }

    public int readInt(RandomAccessFile randomAccessFile) throws IOException {
        // RandomAccessFile.readFully throws EOFException on a short file rather than ZipException.
        randomAccessFile.readFully(this.intBuffer);
        return bytesToInt(this.intBuffer);
    }

    public int bytesToInt(byte[] bytes) {
        return bytesToIntAt(bytes, 0);
    }

    public int bytesToIntAt(byte[] bytes, int offset) {
        // Masking with 255 undoes sign extension; e.g. bytes 01 02 00 00 give 0x0201 = 513, and a
        // top byte of 0x80 or more gives a negative int.
        return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset + 2] & 255) << 16) | ((bytes[offset + 3] & 255) << 24);
    }

    public long readLong(InputStream inputStream) throws IOException {
        readFullyInto(inputStream, this.longBuffer, this.longBuffer.length);
        return bytesToLongAt(this.longBuffer, 0);
    }

    public long readLongN(InputStream inputStream, int n) throws IOException {
        // Clearing first leaves the bytes beyond n at zero, so n low-order bytes (at most 8)
        // decode as an unsigned value; e.g. n = 4 with 10 00 00 00 gives 16.
        clearBytes(this.longBuffer);
        readFullyInto(inputStream, this.longBuffer, n);
        return bytesToLongAt(this.longBuffer, 0);
    }

    public long readLong(RandomAccessFile randomAccessFile) throws IOException {
        randomAccessFile.readFully(this.longBuffer);
        return bytesToLongAt(this.longBuffer, 0);
    }

    public long readLongN(RandomAccessFile randomAccessFile, int n) throws IOException {
        clearBytes(this.longBuffer);
        randomAccessFile.readFully(this.longBuffer, 0, n);
        return bytesToLongAt(this.longBuffer, 0);
    }

    public long bytesToLongAt(byte[] bytes, int offset) {
        // With fewer than 8 bytes past offset the buffer is cleared, so missing high bytes read as
        // zero; e.g. a 6-byte array at offset 2 supplies only the low four bytes.
        if (bytes.length - offset < 8) {
            clearBytes(this.longBuffer);
        }
        System.arraycopy(bytes, offset, this.longBuffer, 0, Math.min(bytes.length - offset, 8));
        return ((long) (this.longBuffer[0] & 255)) | ((long) (this.longBuffer[1] & 255) << 8) | ((long) (this.longBuffer[2] & 255) << 16) | ((long) (this.longBuffer[3] & 255) << 24) | ((long) (this.longBuffer[4] & 255) << 32) | ((long) (this.longBuffer[5] & 255) << 40) | ((long) (this.longBuffer[6] & 255) << 48) | ((long) (this.longBuffer[7] & 255) << 56);
    }

    public int readShort(InputStream inputStream) throws IOException {
        readFullyInto(inputStream, this.shortBuffer, this.shortBuffer.length);
        return bytesToShortAt(this.shortBuffer, 0);
    }

    public int readShort(RandomAccessFile randomAccessFile) throws IOException {
        randomAccessFile.readFully(this.shortBuffer);
        return bytesToShortAt(this.shortBuffer, 0);
    }

    public int bytesToShortAt(byte[] bytes, int offset) {
        // The result is unsigned, 0 to 65535, held in an int.
        return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8);
    }

    public final void clearBytes(byte[] bytes) {
        Arrays.fill(bytes, (byte) 0);
    }
}
