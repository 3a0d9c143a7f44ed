/*
 * Holds one FLV tag header, plus either a pointer to its body in a random-access input or the body
 * itself in memory. read records the type, size, timestamp and body start, then skips the body.
 * write emits the header, then the body, either copied from the recorded position or taken from
 * the bytes given to setData.
 */
package pl.welrelix.util.flv;

import java.io.IOException;

import pl.welrelix.util.flv.io.FlvOutputStream;
import pl.welrelix.util.flv.io.FlvRandomAccessInput;

public class FLVTag {
    
    /**
     * Size of each FLV tag header
     */

    public static final int TAG_HEADER_SIZE = 11;

    public static final int TYPE_METADATA = 18;

    private int tagType;

    private int dataSize;

    private int timestamp;

    private long dataPos;

    private byte[] data;
    
    public void read(FlvRandomAccessInput in) throws IOException {
        tagType = in.readUnsignedByte();
        dataSize = in.readUnsignedBits(24);
        timestamp = in.readUnsignedBits(24);
        // Skips the four bytes after the 24-bit timestamp; write puts zero in their place.
        in.readInt();

        dataPos = in.getFilePointer();
        in.skip(dataSize);
    }

    public void write(FlvRandomAccessInput in, FlvOutputStream out)
            throws IOException {
        out.writeByte(tagType);
        out.writeBits(dataSize, 24);
        out.writeBits(timestamp, 24);
        out.writeInt(0);

        if (data != null) {
            out.write(data);
        } else {
            // save position in input stream
            long savePos = in.getFilePointer();
            
            // copy tag body to output stream
            in.seek(dataPos);
            byte[] buf = new byte[8192];
            for (int remaining = dataSize; remaining > 0;) {
                int read = in.read(buf, 0, Math.min(remaining, buf.length));
                remaining -= read;
                out.write(buf, 0, read);
            }

            // restore position in input stream
            in.seek(savePos);
        }
    }
    
    public int getTagType() {
        return tagType;
    }
    
    public int getDataSize() {
        return dataSize;
    }
    
    public int getTimestamp() {
        return timestamp;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
    
    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }
    
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
    
    /**
     * Header plus body size; for example, 11 + 50 = 61, which convert writes as the
     * PreviousTagSize after the tag.
     */
    public int getLength() {
        return TAG_HEADER_SIZE+dataSize;
    }

    public void setData(byte[] data) {
        this.data = data;
        dataSize = data.length;
    }
}
