/*
 * Checks PathUtil's string path helpers, the version-mode folder layout and VersionComparator
 * against literal inputs and expected results. The layout puts the first number of the version
 * first, then the mode, the version and an optional previous version, each ending in a slash.
 * Malformed versions are expected to throw IllegalStateException. The tests share no state.
 */
package pl.welrelix.dlibra.updating.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PathUtilTest {

	@Test
	public void paths() {
		assertEquals("a/", PathUtil.addLastSlash("a"));
		assertEquals("a/", PathUtil.addLastSlash("a/"));
		// Only one trailing slash is removed, so "a//" keeps one.
		assertEquals("a/", PathUtil.deleteLastSlash("a//"));
		// The parts are joined with one slash between them, and the slash that ends the last part
		// is dropped.
		assertEquals("/home/dir", PathUtil.getAbsolutePath("/home/", "dir/"));
		assertEquals("/home/dir/a.txt", PathUtil.getAbsolutePath("/home/", "dir/", "a.txt"));
		// The home prefix and its separator are cut off, and so is the trailing slash.
		assertEquals("dir/a", PathUtil.getRelativePath("/home", "/home/dir/a/"));
		assertEquals("a/b", PathUtil.getDirectoryFromPath("a/b/c.txt"));
		// A bare file name has an empty directory, not null.
		assertEquals("", PathUtil.getDirectoryFromPath("c.txt"));
		assertEquals("/a", PathUtil.getDirectoryFromPath("/a/b"));
		assertEquals("c.txt", PathUtil.getFileFromPath("a/b/c.txt"));
		// A trailing slash is ignored, so the last folder name counts as the file.
		assertEquals("b", PathUtil.getFileFromPath("a/b/"));
		// The first argument matches here though it is not a prefix of the second; "dir/" is found
		// inside "x/dir/a.txt".
		assertTrue(PathUtil.pathLaysUnder("dir/", "x/dir/a.txt"));
		assertFalse(PathUtil.pathLaysUnder("other/", "x/dir/a.txt"));
	}

	@Test
	public void versionModeDirectories() {
		// "2.5.1" gives the top folder "2", then the mode, the version and the previous version.
		assertEquals("2/full/2.5.1/2.4.0/", PathUtil.getVersionModeRelativeDirectory("2.5.1", "2.4.0", "full"));
		// A null previous version leaves out that level, and a mode that already ends in a slash
		// does not get a second one.
		assertEquals("2/full/2.5.1/", PathUtil.getVersionModeRelativeDirectory("2.5.1", null, "full/"));
		assertEquals("http://h/release/2/patch/2.5.1/2.4.0/",
				PathUtil.getVersionModeAbsoluteDirectory("http://h/release", "2.5.1", "2.4.0", "patch"));
		// The base URL gives the same result with or without its trailing slash.
		assertEquals("http://h/release/2/full/2.5.1/",
				PathUtil.getVersionModeAbsoluteDirectory("http://h/release/", "2.5.1", null, "full"));
		// Each dot becomes an underscore, and one more underscore is added at the end.
		assertEquals("1_2_3_", PathUtil.convertVersionString("1.2.3"));
	}

	@Test(expected = IllegalStateException.class)
	public void invalidVersionIsRefused() {
		// A version with only two numbers is refused.
		PathUtil.getVersionModeRelativeDirectory("1.2", null, "full");
	}

	@Test(expected = IllegalStateException.class)
	public void invalidPreviousVersionIsRefused() {
		// The previous version is checked too, so a suffix such as "-rc" is refused.
		PathUtil.getVersionModeAbsoluteDirectory("http://h/release", "2.5.1", "2.4.0-rc", "full");
	}

	@Test
	public void versionsSortNumerically() {
		List<String> versions = Arrays.asList("1.10.0", "1.9.0", "1.9.10", "1.9.2");
		versions.sort(new VersionComparator());
		// The parts compare as numbers, so "1.9.10" sorts after "1.9.2". Plain string order would
		// put them the other way round.
		assertEquals(Arrays.asList("1.9.0", "1.9.2", "1.9.10", "1.10.0"), versions);
		assertEquals(0, new VersionComparator().compare("1.2.3", "1.2.3"));
		// When one version is a prefix of the other, the shorter one sorts first.
		assertTrue(new VersionComparator().compare("1.2", "1.2.3") < 0);
		assertTrue(new VersionComparator().compare("1.2.3", "1.2") > 0);
	}
}
