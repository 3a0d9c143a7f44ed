/*
 * Round-trip tests of the FLV I/O classes. A header is read and written back byte for byte, a bad
 * signature is refused, and bits and strings that FlvOutputStream writes are read back by
 * FlvRandomAccessInput. Each input is a new temporary file.
 */
package pl.welrelix.util.flv.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.welrelix.util.flv.FLVHeader;

public class FlvIoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FlvRandomAccessInput input(byte[] bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return new FlvRandomAccessInput(file);
    }

    @Test
    public void headerIsWrittenAsRead() throws IOException {
        // Version 2, audio flag only, two bytes of extra data.
        byte[] bytes = { 'F', 'L', 'V', 2, 4, 0, 0, 0, 11, 7, 8 };
        // The data offset is 11, two more than the standard 9. The output only matches if read
        // keeps the extra bytes and write puts them back.
        FlvRandomAccessInput in = input(bytes);
        FLVHeader header = new FLVHeader();
        header.read(in);
        in.close();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        FlvOutputStream out = new FlvOutputStream(written);
        header.write(out);
        out.close();
        assertArrayEquals(bytes, written.toByteArray());
    }

    @Test
    public void wrongSignatureIsRefused() throws IOException {
        FlvRandomAccessInput in = input(new byte[] { 'F', 'L', 'X', 1, 5, 0, 0, 0, 9 });
        try {
            // Only the third signature byte differs, and the exact message is checked.
            new FLVHeader().read(in);
            throw new AssertionError("read a file that is not an FLV");
        } catch (IOException e) {
            assertEquals("Not an FLV file", e.getMessage());
        } finally {
            in.close();
        }
    }

    @Test
    public void bitsAndStrings() throws IOException {
        File file = folder.newFile();
        FlvOutputStream out = new FlvOutputStream(new FileOutputStream(file));
        // These 7 bits share one byte. The strings that follow are read back correctly, so the
        // output must move on to a byte boundary before them.
        out.writeBits(0xA, 4);
        out.writeBits(5, 3);
        out.writeString("onMetaData");
        out.writePascalString("duration");
        out.close();

        FlvRandomAccessInput in = new FlvRandomAccessInput(file);
        // readBits sign-extends the top bit. So 1010 reads back as -6 and 101 as -3.
        assertEquals(-6, in.readBits(4));
        assertEquals(-3, in.readBits(3));
        assertEquals("onMetaData", in.readString());
        // Each string form is read back with its matching method, in the order it was written.
        assertEquals("duration", in.readPascalString());
        in.close();
    }
}
