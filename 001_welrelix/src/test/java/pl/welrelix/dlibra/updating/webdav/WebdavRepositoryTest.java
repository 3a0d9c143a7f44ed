/*
 * Runs WebdavRepository against a live WebDAV server at a fixed URL, logged in as updater/updater.
 * Each test uses a new root folder named from System.nanoTime, so leftovers from earlier runs do
 * not collide with it. The tests cover an upload, list, exists and download round trip, access
 * checks and their error logging, and a wrong password being refused when the repository is built.
 */
package pl.welrelix.dlibra.updating.webdav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.welrelix.dlibra.updating.common.IRepository;
import pl.welrelix.dlibra.updating.util.PathUtil;

/**
 * Runs against the WebDAV server that stubs/start.sh starts.
 */
public class WebdavRepositoryTest {

	/**
	 * The URL ends in a slash. Every path given to the repository is relative to it.
	 */
	private static final String URL = "http://127.0.0.1:8090/release/";

	@Rule
	public TemporaryFolder local = new TemporaryFolder();

	private IRepository repository;

	private String root;

	@Before
	public void connect() throws IOException {
		// The arguments are user, password, URL. The wrongPasswordIsRefused test shows that the
		// constructor already talks to the server.
		repository = new WebdavRepository("updater", "updater", URL);
		root = "test" + System.nanoTime();
	}

	@Test
	public void publishAndFetch() throws IOException {
		// This gives root + "/1/full/1.2.0/". The trailing slash lets dir + "lib" form a proper
		// child path.
		String dir = root + "/" + PathUtil.getVersionModeRelativeDirectory("1.2.0", null, "full");
		assertTrue(repository.mkdirs(dir));
		byte[] bytes = "library bytes".getBytes("UTF-8");
		File lib = local.newFolder("home", "lib");
		Files.write(new File(lib, "a.jar").toPath(), bytes);

		// The file path is relative to the local home folder (lib's parent). That relative path,
		// "lib/a.jar", is recreated under dir, as the list of dir + "lib" below confirms.
		assertTrue(repository.uploadFile(dir, lib.getParent(), "lib/a.jar"));
		// list returns bare names, not paths.
		assertEquals(Arrays.asList("a.jar"), Arrays.asList(repository.list(dir + "lib")));
		assertTrue(repository.exists(dir + "lib/a.jar"));
		assertFalse(repository.exists(dir + "lib/b.jar"));

		File back = local.newFolder("back");
		// The file lands in the local folder under its remote name.
		assertTrue(repository.downloadFile(dir + "lib/a.jar", back.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(new File(back, "a.jar").toPath()));
	}

	@Test
	public void accessAndMissingFiles() throws IOException {
		assertTrue(repository.mkdir(root));
		final List<LoggingEvent> errors = new ArrayList<LoggingEvent>();
		// Collects ERROR and higher events from WebdavRepository's log4j logger, so the test can
		// check that a successful access check logs no error.
		Logger.getLogger(WebdavRepository.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR))
					errors.add(event);
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		assertTrue(repository.haveAccess(root));
		assertEquals("a successful check logs no error", 0, errors.size());
		// A missing folder gives false, not an exception. The next check shows that a failed check
		// does not spoil later ones.
		assertFalse(repository.haveAccess(root + "/missing"));
		assertTrue(repository.haveAccess(root));
		// A missing remote file also gives false.
		assertFalse(repository.downloadFile(root + "/missing.txt", local.getRoot().getPath()));
	}

	@Test(expected = IOException.class)
	public void wrongPasswordIsRefused() throws IOException {
		new WebdavRepository("updater", "wrong", URL);
	}
}
