package pl.welrelix.dlibra.updating.util;

import java.util.regex.Pattern;

/**
 * A set of static utilities for modifying paths.
 */
public abstract class PathUtil {

	/**
	 * Adds slash '/' at the end of the string
	 */
	public static String addLastSlash(String path) {
		// Idempotent: "a" and "a/" both give "a/".
		if (!path.endsWith("/"))
			return path + "/";
		else
			return path;
	}

	/**
	 * Deletes last slash '/' at the end of the path
	 */
	public static String deleteLastSlash(String path) {
		// Removes only one slash: "a//" gives "a/".
		if (path.endsWith("/"))
			return path.substring(0, path.length() - 1);
		else
			return path;
	}

	/**
	 * Gets absolute path to open.
	 */
	public static String getAbsolutePath(String homePath, String pathRelativeToHomePath) {
		// Worked example: ("/home/", "dir/") gives "/home/dir", never with a trailing slash.
		return deleteLastSlash(homePath).concat("/").concat(deleteLastSlash(pathRelativeToHomePath));
	}

	/**
	 * Worked example: ("/home/", "dir/", "a.txt") gives "/home/dir/a.txt". filenameInDir is
	 * appended unchanged.
	 */
	public static String getAbsolutePath(String homePath, String pathRelativeToHomePath, String filenameInDir) {
		return deleteLastSlash(homePath).concat("/").concat(
				deleteLastSlash(pathRelativeToHomePath).concat("/").concat(filenameInDir));
	}

	public static String getRelativePath(String homePath, String absolutePath) {
		// homePath must end in "/" so the separator is cut off too: ("/home", "/home/dir/a/")
		// gives "dir/a".
		homePath = deleteLastSlash(homePath).concat("/");
		absolutePath = deleteLastSlash(absolutePath);
		return absolutePath.substring(absolutePath.indexOf(homePath) + homePath.length(), absolutePath.length());
	}

	/**
	 * Worked example: "a/b/c.txt" gives "a/b"; a single segment "c.txt" gives "". A leading "/" is
	 * kept: "/a/b" gives "/a".
	 */
	public static String getDirectoryFromPath(String path) {
		String[] splited = path.trim().split("/");
		StringBuffer directory = new StringBuffer();
		for (int i = 0; i < splited.length - 1; i++) {
			directory.append(splited[i] + "/");
		}
		return deleteLastSlash(directory.toString().trim());
	}

	public static String getFileFromPath(String path) {
		// split drops trailing empty parts, so "a/b/" gives "b", not "".
		String[] splited = path.trim().split("/");
		String fileName = splited[splited.length - 1];
		return fileName.trim();
	}

	/**
	 * True when dirPath, without its last slash, occurs anywhere in filePath. It need not be a
	 * prefix.
	 */
	public static boolean pathLaysUnder(String dirPath, String filePath) {
		int index = filePath.indexOf(deleteLastSlash(dirPath));
		return (index != -1);
	}

	/**
	 * @param baseURL WebDAV address without suffix for specific version and
	 *            mode, eg. http://updates.example/release
	 * @param version version in the form x.y.z
	 * @param previousVersion a value of the root directory for this version
	 * @param mode directory for this mode
	 */
	public static String getVersionModeAbsoluteDirectory(String baseURL, String version, String previousVersion,
			String mode) {
		// Only this method checks previousVersion. The relative variant appends it unchecked.
		if (previousVersion != null && !isValidVersion(previousVersion))
			throw new IllegalStateException("Illegal string format for version: " + previousVersion);
		return addLastSlash(baseURL) + getVersionModeRelativeDirectory(version, previousVersion, mode);
	}

	/**
	 * @param version version in the form x.y.z
	 * @param previousVersion a value of the root directory for this version
	 * @param mode directory for this mode
	 */
	public static String getVersionModeRelativeDirectory(String version, String previousVersion, String mode) {
		String result = null;

		if (!isValidVersion(version))
			throw new IllegalStateException("Illegal string format for version: " + version);
		String[] parts = version.split("\\.");
		String parent = parts[0] + "/";
		String childStr = parts[0] + "." + parts[1] + "." + parts[2];
		// Worked example: ("2.5.1", "2.4.0", "full") gives "2/full/2.5.1/2.4.0/".
		result = parent + addLastSlash(mode) + childStr + "/";
		if (previousVersion != null)
			result += addLastSlash(previousVersion);

		return result;
	}

	/**
	 * matches() needs the whole string, so "1.2" and "1.2.3-rc" are rejected.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+\\.\\d+\\.\\d+");

	private static boolean isValidVersion(String version) {
		return VERSION_PATTERN.matcher(version).matches();
	}

	/**
	 * Joins the dot-separated parts of the version, each followed by "_".
	 */
	public static String convertVersionString(String version) {
		// Worked example: "1.2.3" gives "1_2_3_", with a trailing underscore.
		String[] numbers = version.split("\\.");
		StringBuffer builder = new StringBuffer();
		for (String number : numbers) {
			builder.append(number);
			builder.append("_");
		}
		return builder.toString();
	}

}
