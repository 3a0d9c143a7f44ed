/*
 * Tests FLVManager on FLV files that FlvFiles builds. One test reads the onMetaData duration,
 * width, height and proportion. The other opens a text file, which is not recognized as FLV and
 * gives an empty duration. Both constructors, the one taking a path and the one taking a File, are
 * used.
 */
package pl.welrelix.egov.utils.flv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.welrelix.util.flv.FlvFiles;

public class FLVManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void videoMetadata() throws IOException {
		File file = FlvFiles.write(folder.newFile(), FlvFiles.metaData("duration", 3725.4, "width", 640, "height", 360,
				"hasVideo", true), 0, 40);
		FLVManager manager = new FLVManager(file.getPath());
		assertTrue(manager.isFlvFile());
		// 3725.4 s is 1 h 2 min 5.4 s. The hours have no leading zero, and the fraction of a
		// second is dropped.
		assertEquals("1:02:05", manager.getDuration());
		assertEquals(640, manager.getWidth(), 0);
		assertEquals(360, manager.getHeight(), 0);
		// The proportion is width divided by height, as a float.
		assertEquals(640f / 360f, manager.getProportion(), 0.0001);
	}

	@Test
	public void notAnFlvFile() throws IOException {
		File file = folder.newFile("notes.txt");
		Files.write(file.toPath(), "just text".getBytes("UTF-8"));
		FLVManager manager = new FLVManager(file);
		assertFalse(manager.isFlvFile());
		assertEquals("", manager.getDuration());
	}
}
