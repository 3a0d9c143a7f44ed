/*
 * Tests FLVDuration. The duration is taken from tag timestamps, then formatted, and convert is
 * expected to put one onMetaData tag in front of an untouched copy of the original tags. The copy
 * is read back with FlvRandomAccessInput and FLVTag, and then with FLVManager.
 */
package pl.welrelix.util.flv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.welrelix.egov.utils.flv.FLVManager;
import pl.welrelix.util.flv.io.FlvRandomAccessInput;

public class FLVDurationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void durations() throws IOException {
		// There is no metadata, and the tags are at 0, 1000 and 65999 ms. The expected duration
		// equals the last timestamp.
		File file = FlvFiles.write(folder.newFile(), null, 0, 1000, 65999);
		assertEquals(65999, FLVDuration.getFlvDuration(file));
		// 65999 ms is 65 s, shown as "01:05" with the milliseconds cut off. 3725999 ms is 1 h 2
		// min 5 s, shown with a two-digit hour.
		assertEquals("01:05", FLVDuration.getStrFlvDuration(file));
		assertEquals("01:02:05", FLVDuration.getStrFlvDuration(FlvFiles.write(folder.newFile(), null, 0, 3725999)));
		// A missing file gives null, not an exception.
		assertNull(FLVDuration.getStrFlvDuration(new File(folder.getRoot(), "missing.flv").getPath()));
	}

	@Test
	public void convertAddsDurationOnce() throws IOException {
		File from = FlvFiles.write(folder.newFile(), null, 0, 800, 1500);
		File to = folder.newFile();
		FLVDuration.convert(from, to);

		FlvRandomAccessInput in = new FlvRandomAccessInput(to);
		FLVTag first = new FLVTag();
		try {
			// The 9-byte header plus the 4-byte size of the previous tag (always 0 at this point)
			// put the first tag at byte 13.
			in.seek(13);
			first.read(in);
		} finally {
			in.close();
		}
		assertEquals(FLVTag.TYPE_METADATA, first.getTagType());
		byte[] original = Files.readAllBytes(from.toPath());
		byte[] copy = Files.readAllBytes(to.toPath());
		// The test treats getLength as the whole tag, header included, followed by its 4-byte size
		// field.
		int tagsStart = 13 + first.getLength() + 4;
		// Everything after the original 13 bytes must be copied byte for byte after the new tag.
		assertEquals(original.length - 13, copy.length - tagsStart);
		assertArrayEquals(Arrays.copyOfRange(original, 13, original.length),
				Arrays.copyOfRange(copy, tagsStart, copy.length));
		assertEquals(1500, FLVDuration.getFlvDuration(to));

		FLVManager manager = new FLVManager(to);
		assertTrue(manager.isFlvFile());
		// The expected value shows 1500 ms coming out as "00:02".
		assertEquals("00:02", manager.getDuration());

		try {
			// Input that already has metadata is expected to be refused with an IOException.
			FLVDuration.convert(to, folder.newFile());
			throw new AssertionError("a file with metadata was converted again");
		} catch (IOException expected) {
		}
	}
}
