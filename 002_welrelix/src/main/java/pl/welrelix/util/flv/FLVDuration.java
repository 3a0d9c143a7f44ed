/*
 * Finds an FLV file's duration from the timestamp of its last tag, and can copy a file while
 * inserting a metadata tag that carries that duration. Each entry point opens a
 * FlvRandomAccessInput and closes it in a finally block, ignoring close failures. convert calls
 * flvDuration first, then rewinds to copy the header, a new metadata tag and the original tags
 * through FLVHeader and FLVTag.
 */
package pl.welrelix.util.flv;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

import pl.welrelix.util.flv.io.FlvOutputStream;
import pl.welrelix.util.flv.io.FlvRandomAccessInput;

public class FLVDuration {

	private static Logger clog = Logger.getLogger(FLVDuration.class);

	public static long getFlvDuration(File file) throws IOException {
		FlvRandomAccessInput in = null;
		long duration = 0;
		try {
			in = new FlvRandomAccessInput(file);
			duration = flvDuration(in);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e1) {
				in = null;
			}
		}
		return duration;
	}

	/**
	 * Logs the exception message and returns null rather than throwing.
	 */
	public static String getStrFlvDuration(String fileName) {
		try {
			return getStrFlvDuration(new File(fileName));
		} catch (Exception ex) {
			clog.error(ex.getMessage());
		}
		return null;
	}

	public static String getStrFlvDuration(File file) throws IOException {
		FlvRandomAccessInput in = null;
		String ret = "";
		try {
			in = new FlvRandomAccessInput(file);
            // Timestamps are in milliseconds and are cut to whole seconds here. For example,
            // 3725000 gives "01:02:05" and 125000 gives "02:05".
            long duration = flvDuration(in) / 1000;
            long s = duration % 60;
            long m = duration / 60 % 60;
            long h = duration / 3600;
            if (h > 0)
                ret += (h < 10 ? "0" : "") + h + ":";
            ret += (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e1) {
				in = null;
			}
		}
		return ret;
	}

	public static void convert(File from, File to) throws IOException {
		FlvRandomAccessInput in = null;
		FlvOutputStream out = null;
		try {
			in = new FlvRandomAccessInput(from);
			FLVHeader header = new FLVHeader();

			// Get duration
			long duration = flvDuration(in);

			// Extract FLV header
			in.seek(0);
			header.read(in);
			// The first tag is read only to check its type; the input then returns to this point
			// so that copying starts at the first PreviousTagSize field.
			long savePos = in.getFilePointer();
			int previousTagLength = in.readInt();
			FLVTag firstTag = new FLVTag();
			firstTag.read(in);
			if (firstTag.getTagType() == FLVTag.TYPE_METADATA)
				throw new IOException(
						"FLV file already has metadata tag: " + from.getName());
			in.seek(savePos);

			// Write header
			out = new FlvOutputStream(new BufferedOutputStream(
					new FileOutputStream(to), 1024 * 1024 * 2));
			header.write(out);

			// Write meta
			FLVTag metaTag = new FLVTag();
			metaTag.setTagType(FLVTag.TYPE_METADATA);
			metaTag.setTimestamp(0);
			metaTag.setData(makeMetaData(duration));

			// Write first ecmaTag
			out.writeInt(0);
			// writing tag header and data
			metaTag.write(in, out);
            out.writeInt(metaTag.getLength());

			// Skip PrevSize
			in.readInt();

			// write all
			FLVTag tag = new FLVTag();
			// The loop has no exit test; it ends when a read past the last tag throws
			// EOFException.
			for (;;) {
				tag.read(in);
				previousTagLength = in.readInt();
				tag.write(in, out);
				out.writeInt(previousTagLength);
			}
		} catch (EOFException e) {
			if (out == null)
				throw e;
			out.close();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e1) {
				out = null;
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e1) {
				in = null;
			}
		}
	}

	public static long flvDuration(FlvRandomAccessInput in) throws IOException {
		// The last four bytes hold the size of the final tag, so seeking back by that size plus
		// four lands on its header. For example, length 1000 with a stored size of 111 reads the
		// tag at offset 885.
		long n = in.length();
		// Skip back previousTagInput
		in.seek(n - 4);
		int previousTagLength = in.readInt();
		// Skip back last tag
		in.seek(n - 4 - previousTagLength);
		// Read last tag
		FLVTag tag = new FLVTag();
		tag.read(in);
		return tag.getTimestamp();
	}

	/**
	 * Each name is written as a zero byte followed by a one-byte length, so together they form a
	 * two-byte length. The duration is written as seconds rounded up; for example, 61500 ms
	 * becomes 62.0.
	 */
	public static byte[] makeMetaData(long duration) {
		ByteArrayOutputStream baos = null;
		FlvOutputStream out = null;
		byte[] output = null;
		try {
			baos = new ByteArrayOutputStream();
			out = new FlvOutputStream(baos);
			out.writeByte(2);
			out.writeByte(0);
			out.writePascalString("onMetaData");
			out.writeInt(134217728);
			out.writeByte(1);
			out.writeByte(0);
			out.writePascalString("duration");
			out.writeByte(0);
			out.writeDouble(Math.ceil((double) duration / 1000));
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(9);
			out.flush();
			output = baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Unexpected IOException: " + e);
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e1) {
				baos = null;
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e1) {
				out = null;
			}
		}
		return output;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("28615_pl: duration="
				+ getStrFlvDuration(new File("C:\\temp\\attachments\\28615_pl")));
		System.out.println("euro_2012.avi.flv:duration="
				+ getStrFlvDuration(new File("C:\\temp\\flowplayer\\euro_2012.avi.flv")));

	}
}
