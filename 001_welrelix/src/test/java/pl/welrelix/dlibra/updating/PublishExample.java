package pl.welrelix.dlibra.updating;

import java.io.File;
import java.util.Arrays;

import pl.welrelix.dlibra.updating.common.IRepository;
import pl.welrelix.dlibra.updating.util.PathUtil;
import pl.welrelix.dlibra.updating.util.VersionComparator;
import pl.welrelix.dlibra.updating.webdav.WebdavRepository;

/**
 * The library's example: publishes the files of a local folder into a version's mode folder of
 * an update repository, then prints the versions published in that mode, oldest first.
 * Arguments: URL user password localFolder version mode.
 */
public class PublishExample {

	public static void main(String[] args) throws Exception {
		IRepository repository = new WebdavRepository(args[1], args[2], args[0]);
		String home = new File(args[3]).getAbsolutePath();
		String version = args[4], mode = args[5];

		String versionDirectory = PathUtil.getVersionModeRelativeDirectory(version, null, mode);
		repository.mkdirs(versionDirectory);
		publish(repository, versionDirectory, home, new File(home));

		String[] versions = repository.list(PathUtil.getDirectoryFromPath(PathUtil.deleteLastSlash(versionDirectory)));
		Arrays.sort(versions, new VersionComparator());
		System.out.println("Versions in " + mode + ": " + Arrays.asList(versions));
	}

	private static void publish(IRepository repository, String versionDirectory, String home, File folder) {
		for (File file : folder.listFiles()) {
			if (file.isDirectory())
				publish(repository, versionDirectory, home, file);
			else if (!repository.uploadFile(versionDirectory, home, PathUtil.getRelativePath(home, file.getPath())))
				throw new IllegalStateException("Upload failed: " + file);
		}
	}
}
