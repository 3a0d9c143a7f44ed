/*
 * Lets a RandomAccessFile be read with the inherited byte and bit methods while also seeking,
 * skipping and reporting position and length. Each method here that seeks, skips or reads first
 * clears the buffered bits. A later bit read then starts on a byte boundary.
 */
package pl.welrelix.util.flv.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FlvRandomAccessInput extends FlvInput {
    protected RandomAccessFile file;

    public FlvRandomAccessInput(File file) throws FileNotFoundException {
        super(new RandomAccessFile(file, "r"));
        // Both fields refer to the same file, so closing it here also ends reads made through the
        // inherited methods.
        this.file = (RandomAccessFile)in;
    }

    public FlvRandomAccessInput(RandomAccessFile file)
            throws FileNotFoundException {
        super(file);
        this.file = file;
    }

    public long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    public long length() throws IOException {
        return file.length();
    }

    public void seek(long pos) throws IOException {
        resetBits();
        file.seek(pos);
    }

    public void skipBytes(int bytes) throws IOException {
        resetBits();
        file.skipBytes(bytes);
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        resetBits();
        return file.read(buf, off, len);
    }
    
    public int read() throws IOException {
        resetBits();
        return file.read();
    }

    public void close() throws IOException {
        file.close();
    }

    public String readUTF() throws IOException {
        resetBits();
        return file.readUTF();
    }

    public long readLong() throws IOException {
        resetBits();
        return file.readLong();
    }

}
