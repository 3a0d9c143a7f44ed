/*
 * Reads and writes the FLV file header. It holds a three-byte signature, a version byte, a flags
 * byte with the audio and video bits, and a four-byte header size followed by any extra bytes.
 */
package pl.welrelix.util.flv;

import java.io.IOException;

import pl.welrelix.util.flv.io.FlvInput;
import pl.welrelix.util.flv.io.FlvOutputStream;
import pl.welrelix.util.flv.io.FlvRandomAccessInput;

/**
 * FLV header.
 */

public class FLVHeader {
    
    private int version;

    private boolean hasAudio;

    private boolean hasVideo;
    
    private byte[] extraData;
    
    public void read(FlvInput input) throws IOException {
        int sig1 = input.readUnsignedByte();
        int sig2 = input.readUnsignedByte();
        int sig3 = input.readUnsignedByte();
        
        if (sig1 != 'F' || sig2 != 'L' || sig3 != 'V')
            throw new IOException("Not an FLV file");
        
        version = input.readUnsignedByte();

        // Reads flags
        input.readUnsignedBits(5);
        hasAudio = input.readBoolean();
        input.readUnsignedBits(1);
        hasVideo = input.readBoolean();

        // Reads extra content
        int dataOffset = input.readInt();
        if (dataOffset < 9)
            throw new IOException("Invalid FLV header size: " + dataOffset);
        // The header size includes the nine fixed bytes, so a size of 9 gives no extra data and 13
        // gives four bytes. On random-access input, a size larger than the rest of the file is
        // rejected before the array is allocated.
        int extraDataLength = dataOffset-9;
        if (input instanceof FlvRandomAccessInput) {
            FlvRandomAccessInput rai = (FlvRandomAccessInput) input;
            if (extraDataLength > rai.length() - rai.getFilePointer())
                throw new IOException("Invalid FLV header size: " + dataOffset);
        }
        extraData = new byte[extraDataLength];
        input.read(extraData, 0, extraDataLength);
    }

    public void write(FlvOutputStream out) throws IOException {
        out.writeByte('F');
        out.writeByte('L');
        out.writeByte('V');
        out.writeByte(version);
        out.writeBits(0, 5);
        out.writeBoolean(hasAudio);
        out.writeBits(0, 1);
        out.writeBoolean(hasVideo);
        // The size is recomputed from the stored extra bytes, so reading and then writing a header
        // reproduces it with the other flag bits set to zero.
        out.writeInt(9+extraData.length);
        out.write(extraData);
    }
}
