package pl.welrelix.util.flv.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bits are packed high-first into buf; nBitsFree counts its empty low bits. Any byte-level write
 * first flushes a partial byte with zero padding.
 */
public class FlvOutputStream extends OutputStream {

    protected DataOutputStream out;

    int buf = 0;
    int nBitsFree = 8;

    static boolean DEBUG = false;

    public FlvOutputStream(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        flushBits();
        out.write(bytes, off, len);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        flushBits();
        out.write(bytes);
    }

    @Override
    public void write(int value) throws IOException {
        flushBits();
        out.writeByte(value);
    }

    public void writeInt(int value) throws IOException {
        flushBits();
        out.writeInt(value);
    }

    public void writeShort(int value) throws IOException {
        flushBits();
        out.writeShort(value);
    }

    public void writeLong(long l) throws IOException {
        flushBits();
        out.writeLong(l);
    }

    public void writeDouble(double l) throws IOException {
        flushBits();
        out.writeDouble(l);
    }

    public void writeByte(int value) throws IOException {
        flushBits();
        out.writeByte(value);
    }

    public void writeString(String s) throws IOException {
        write(s.getBytes());
        writeByte(0);
    }

    public void writePascalString(String s) throws IOException {
        // Longer names are cut to 255 bytes because the length takes one byte.
        byte[] bytes = s.getBytes();
        int length = Math.min(255,bytes.length);
        writeByte(length);
        write(bytes, 0, length);
    }

    public void writeBoolean(boolean b) throws IOException {
        writeBits(b ? 1 : 0, 1);
    }

    /**
     * e.g. writeBits(5, 3) on an empty buffer caches 0xA0 with 5 bits free; a write that exactly
     * fills the byte emits it and loops once more with n of 0.
     */
    public void writeBits(long value, int n) throws IOException {
        int s;
        do {
            // Bits to write...
            int mask = Integer.MAX_VALUE >> (32 - n - 1);
            if (DEBUG) {
                System.out.println("Mask=" + mask);
            }
            value &= mask;
            if (DEBUG) {
                System.out.println("V=" + value + " N=" + n);
            }

            /**
             * s can be positive or negative: - s positive means that number of
             * bits of the value is larger than number of remaining bits: right
             * shift for the overflow part - s negative means that number of
             * bits of the value is smaller than number of remaining bits: we
             * leave zeros on the right
             */
            s = n - nBitsFree;

            if (s < 0) {
                buf |= (int) (value << -s);
                nBitsFree -= n;
                if (DEBUG) {
                    System.out.println("CACHED " + buf + " REMAINING "
                            + nBitsFree);
                }
            } else {
                buf |= (int) (value >> s);
                n -= nBitsFree;
                if (DEBUG) {
                    System.out.println("WRITING " + buf);
                }
                out.write(buf);
                buf = 0;
                nBitsFree = 8;
            }
        } while (s >= 0);
    }

    public void flushBits() throws IOException {
        if (nBitsFree < 8) {
            out.write(buf);
            buf = 0;
            nBitsFree = 8;
        }
    }

    @Override
    public void flush() throws IOException {
        flushBits();
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Pending bits are flushed so a partial last byte is not lost.
        flushBits();
        out.close();
    }

}
