package pl.welrelix.util.flv;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes small FLV files for the tests, byte by byte.
 */
public class FlvFiles {

	/**
	 * A header with both the audio and the video flag, then an onMetaData tag when metaData is not
	 * null, then one small video tag at each timestamp (ms).
	 */
	public static File write(File file, byte[] metaData, int... timestamps) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeBytes("FLV");
			out.writeByte(1);
			out.writeByte(5);
			out.writeInt(9);
			out.writeInt(0);
			if (metaData != null)
				writeTag(out, FLVTag.TYPE_METADATA, 0, metaData);
			for (int timestamp : timestamps)
				writeTag(out, 9, timestamp, new byte[] { 0x17, 1, 2 });
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * An onMetaData body: an ECMA array of name, value pairs; Boolean values or numbers.
	 */
	public static byte[] metaData(Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(2);
		out.writeUTF("onMetaData");
		out.writeByte(8);
		out.writeInt(entries.length / 2);
		for (int i = 0; i < entries.length; i += 2) {
			out.writeUTF((String) entries[i]);
			if (entries[i + 1] instanceof Boolean) {
				out.writeByte(1);
				out.writeBoolean((Boolean) entries[i + 1]);
			} else {
				out.writeByte(0);
				out.writeDouble(((Number) entries[i + 1]).doubleValue());
			}
		}
		out.writeShort(0);
		out.writeByte(9);
		return bytes.toByteArray();
	}

	private static void writeTag(DataOutputStream out, int type, int timestamp, byte[] data) throws IOException {
		out.writeByte(type);
		out.writeByte(data.length >> 16);
		out.writeShort(data.length);
		out.writeByte(timestamp >> 16);
		out.writeShort(timestamp);
		out.writeInt(0);
		out.write(data);
		out.writeInt(FLVTag.TAG_HEADER_SIZE + data.length);
	}
}
