package pl.welrelix.util.flv.io;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/**
 * buf holds the nBitsBuffered unread low bits of the current byte. Every byte-level read clears
 * them, so bit reads resume on the next byte boundary and leftover bits are dropped.
 */
public abstract class FlvInput {


    /**
     * Underlying data source, common interface of DataInputStream
     * and RandomAccessFile.
     */
    protected DataInput in;

    int buf = 0;
    int nBitsBuffered = 0;

    protected FlvInput(DataInput in) {
        this.in = in;
    }

    /**
     * Resets buffered bits.
     */
    public void resetBits() {
        buf = 0;
        nBitsBuffered = 0;
    }

    /**
     * Equivalent of <CODE>InputStream.read</CODE>.
     *
     * @return
     * @throws IOException
     */
    public abstract int read() throws IOException;

    /**
     * Equivalent of <CODE>InputStream.skip</CODE>.
     *
     * @param n
     * @throws IOException
     */
    public void skip(int n) throws IOException {
        resetBits();
        in.skipBytes(n);
    }

    /**
     * Equivalent of <CODE>InputStream.read(byte[],int,int)</CODE>.
     *
     * @param b
     * @param off
     * @param len
     * @return
     * @throws IOException
     */
    public abstract int read(byte[] b, int off, int len) throws IOException;

    /**
     * Reads 4 bytes and return an int.
     *
     * @return
     * @throws IOException
     */
    public int readInt() throws IOException {
        resetBits();
        return in.readInt();
    }

    /**
     * Reads 2 bytes an return a short.
     *
     * @return
     * @throws IOException
     */
    public int readShort() throws IOException {
        resetBits();
        return in.readShort();
    }

    /**
     * Reads 2 unsigned bytes and return an int.
     *
     * @return
     * @throws IOException
     */
    public int readUnsignedShort() throws IOException {
        resetBits();
        return in.readUnsignedShort();
    }

    /**
     * Reads 1 byte and return it as a signed int.
     *
     * @return
     * @throws IOException
     */
    public int readByte() throws IOException {
        resetBits();
        return in.readByte();
    }

    /**
     * Reads an unsigned byte.
     *
     * @return
     * @throws IOException
     */
    public int readUnsignedByte() throws IOException {
        resetBits();
        return in.readUnsignedByte();
    }

    /**
     * Reads 1 bit and return a boolean.
     *
     * @return
     * @throws IOException
     */
    public boolean readBoolean() throws IOException {
        return readUnsignedBits(1) == 1;
    }

    /**
     * Reads an ASCIIZ string, ie zero terminated string.
     *
     * @return
     * @throws IOException
     */
    public String readString() throws IOException {
        StringBuffer sb = new StringBuffer();

        // Each byte maps to the char with the same code; the terminating zero is consumed, not
        // kept.
        for (int b = readUnsignedByte(); b != 0; b = readUnsignedByte())
            sb.append((char) b);

        return sb.toString();
    }

    /**
     * Reads an pascal string, ie length-prefixed string.
     *
     * @return
     * @throws IOException
     */
    public String readPascalString() throws IOException {
        int length = in.readUnsignedByte();
        byte[] str = new byte[length];
        read(str, 0, length);
        return new String(str, 0, length);
    }

    /**
     * Reads n bits in the bitstream and return an unsigned long.
     *
     * @param n
     * @throws IOException
     */
    public long readUnsignedBitsLong(int n) throws IOException {
        // Bits come out high-first, e.g. reading 5 then 1 from 0b10110101 gives 22 then 1, leaving
        // two bits buffered. Values are built with int shifts, so they stay unsigned only for n up
        // to 31.
        long value = 0L;
        int s;

        // While more bits are wanted than buffered, the buffered ones move up into value and a
        // fresh byte is loaded; -1 from read ends it with EOFException.
        while ((s = n - nBitsBuffered) > 0) {
            value |= buf << s;
            n -= nBitsBuffered;
            buf = read();
            if (buf == -1)
                throw new EOFException("FlvInputStream: end of file");
            nBitsBuffered = 8;
        }

        // s is now zero or negative, so -s bits stay unread and the mask keeps only those.
        value |= buf >>> -s;
        nBitsBuffered -= n;
        buf &= (0xff >> (8 - nBitsBuffered));

        return value;
    }

    /**
     * Reads n bits in the bitstream and return an unsigned int.
     *
     * @param n
     * @throws IOException
     */
    public int readUnsignedBits(int n) throws IOException {
        return (int) readUnsignedBitsLong(n);
    }

    /**
     * Reads n bits in the bitstream and return a signed long.
     * Sign extension is performed.
     *
     * @param n
     * @throws IOException
     */
    public long readBitsLong(int n) throws IOException {
        // e.g. 4 bits 0b1010 become -6.
        long v = readUnsignedBits(n);

        // sign extension
        if ((v & (1L << (n - 1))) != 0)
            v |= (-1L) << n;

        return v;
    }

    /**
     * Reads n bits in the bitstream and return a signed int.
     * Sign extension is performed.
     *
     * @param n
     * @throws IOException
     */
    public int readBits(int n) throws IOException {
        return (int) readBitsLong(n);
    }
}
