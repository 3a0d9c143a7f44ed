/*
 * Reads a media file's metadata once, at construction, with Apache Tika, then answers from that
 * stored Metadata. The constructor reads the Tika reader to its end so the metadata is filled in.
 * It then sets the hasVideo and hasAudio flags from the entries of the same names, and sets
 * isFlvFile when either flag is true. Width, height and proportion come from the metadata only
 * when video is present and are 0 otherwise.
 */
package pl.welrelix.egov.utils.flv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.tika.Tika;
import org.apache.tika.metadata.Metadata;

/**
 * Class to manage metadata of FLV video file
 *
 */
public class FLVManager {

	private Metadata metadata = null;
	private boolean hasVideo = false;
	private boolean hasAudio = false;
	private boolean isFlvFile = false;

	public FLVManager(String fileName) throws IOException {

		getMetadata(new File(fileName));
	}

	public FLVManager(File file) throws IOException {
		getMetadata(file);
	}

	private void getMetadata(File file) throws IOException {
		metadata = new Metadata();
		Tika tika = new Tika();
		// Both the reader and this stream are closed in the finally block, the reader first.
		InputStream is = new FileInputStream(file);
		Reader reader = null;
		try {
			// The reader parses in the background; the metadata is complete once it is read to the end.
			reader = tika.parse(is, metadata);
			while (reader.read() != -1)
				;
		} finally {
			if (reader != null)
				reader.close();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Boolean.parseBoolean gives false for a missing entry, so a file without these keys
		// leaves every flag false.
		hasVideo = Boolean.parseBoolean(metadata.get("hasVideo"));
		hasAudio = Boolean.parseBoolean(metadata.get("hasAudio"));
		if(hasVideo || hasAudio)
		{
			isFlvFile = true;
		}
	}

	/**
	 * Width and height are rounded to whole numbers before dividing; for example, 853.3 by 480.0
	 * becomes 853/480, about 1.777.
	 */
	public float getProportion() {
		if (true == hasVideo) {
			float width = Integer.parseInt(String.valueOf(Math.round(getWidth())));
			float height = Integer.parseInt(String.valueOf(Math.round(getHeight())));
			return width/ height;
		}
		return 0;
	}

	public double getWidth() {
		if (true == hasVideo) {
			return Double.parseDouble(metadata.get("width"));
		}
		return 0;
	}

	public double getHeight() {
		if (true == hasVideo) {
			return Double.parseDouble(metadata.get("height"));
		}
		return 0;
	}

	public String getDuration() {

		String text = "";

		// The seconds are rounded to the nearest whole second and then split into hours, minutes
		// and seconds. For example, 3725.4 gives "1:02:05" and 65.0 gives "01:05", since the hour
		// part appears only when it is above zero and is not padded. The result is an empty string
		// when isFlvFile is false.
		if (true == isFlvFile) {
			int duration = Integer.parseInt(String.valueOf(Math.round(Double
					.parseDouble(metadata.get("duration")))));

			int hour = duration / 3600;
			int minutes = (duration % 3600) / 60;
			int seconds = duration % 60;
			
			if(hour > 0)
				text = hour + ":";

			if (minutes >= 0) {
				if (minutes < 10)
					text += "0";
				text += minutes;
				text += ":";
			}
			if (seconds >= 0) {
				if (seconds < 10)
					text += "0";
				text += seconds;
			}
		}

		return text;
	}
	
	public boolean isFlvFile() {
		return isFlvFile;
	}

	public static void main(String[] argc) {
		try {
			FLVManager manager = new FLVManager(
					"/home/user-data/workspace/mim/trunk/mim-webapp/src/main/webapp/upload/attachments/34562_pl");
			System.out.println(manager.getDuration() + "::"
					+ manager.getHeight() + ":" + manager.getWidth() + ":"
					+ manager.getProportion()+ "::"+ manager.isFlvFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
