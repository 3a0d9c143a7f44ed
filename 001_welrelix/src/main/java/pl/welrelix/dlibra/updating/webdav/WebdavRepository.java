/*
 * Provides the update program with a remote file store over WebDAV, with every remote path taken
 * relative to one base URL given to the constructor. Downloads, uploads and directory creation
 * send single requests to absolute URLs built from that base, while existence checks walk up the
 * path and list each parent directory through list. A single WebdavResource is shared by all
 * methods; list and haveAccess repoint it at a subdirectory and restore the base URL in a finally
 * block, so later calls start from the base again. After construction, request failures are logged
 * and turned into false or an empty array, apart from the IllegalStateException that list lets
 * through when the path is a file.
 */
package pl.welrelix.dlibra.updating.webdav;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.log4j.Logger;
import org.apache.webdav.lib.WebdavResource;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import pl.welrelix.dlibra.updating.common.IRepository;
import pl.welrelix.dlibra.updating.util.PathUtil;

public class WebdavRepository implements IRepository {
	private static final Logger logger = Logger.getLogger(WebdavRepository.class);

	private WebdavResource wdr;
	/**
	 * Base URL, always ending in a slash; each method appends a relative path to it.
	 */
	private String url;

	public WebdavRepository(String username, String password, String url) throws HttpException, IOException,
			URIException {
		this.url = PathUtil.addLastSlash(url);

		HttpURL httpUrl = null;
		// The scheme test is made on the argument as given and picks an HTTPS or plain HTTP URL
		// object, to which the credentials are then attached.
		boolean httpsIsUsed = url.startsWith("https://");
		if (httpsIsUsed) {
			// A later https construction leaves the provider list unchanged, since
			// Security.addProvider skips a provider already installed.
			Security.addProvider(new BouncyCastleProvider());
			httpUrl = new HttpsURL(url);
		} else {
			httpUrl = new HttpURL(url);
		}
		httpUrl.setUserinfo(username, password);

		HttpClient client = new HttpClient();
		client.getHostConfiguration().setHost(httpUrl);

		// initialize WebdavResource with authorized HttpClient
		wdr = new OpenWebdavResource(client);
		wdr.setHttpURL(httpUrl);
	}

	public final boolean downloadFile(String remoteRelativeFile, String localDirectory) {
		boolean result = false;
		String absolutePath = null, localFile = null;
		try {
			// For remoteRelativeFile "lib/a.jar" and localDirectory "/tmp", the request goes to
			// base + "lib/a.jar" and the file is written to "/tmp/a.jar"; only the last path
			// segment names the local file.
			absolutePath = PathUtil.addLastSlash(this.url) + remoteRelativeFile;
			localFile = PathUtil.addLastSlash(localDirectory) + PathUtil.getFileFromPath(remoteRelativeFile);
			File file = new File(localFile);
			result = this.wdr.getMethod(absolutePath, file);
		} catch (HttpException e) {
			logger.error("downloadFile(String, String)", e);
		} catch (IOException e) {
			logger.error("downloadFile(String, String)", e);
		} catch (NullPointerException e) {
			logger.error("downloadFile(String, String)", e);
		}

		if (result)
			logger.info("File successfully downloaded: " + absolutePath + " to " + localFile);
		else
			logger.info("Download failed: " + absolutePath + " to " + localFile);

		return result;
	}

	public final boolean uploadFile(String remoteRelativeDirectory, String localAbsoluteHomeDirectory,
			String localRelativeFile) {

		// creating directory if not exists
		String dirLayingUnder = PathUtil.getDirectoryFromPath(localRelativeFile);
		// Parent folders are made first by recursion: for "lib/ext/a.jar" the call for "lib/ext"
		// in turn handles "lib", and each level, being a local directory, takes the mkdir branch
		// below. Only the result of the final step is returned.
		if (!"".equals(dirLayingUnder)
				&& !this.exists(PathUtil.getAbsolutePath(remoteRelativeDirectory, dirLayingUnder)))
			this.uploadFile(remoteRelativeDirectory, localAbsoluteHomeDirectory, dirLayingUnder);

		boolean result = false;
		String absolutePath = null;
		try {
			absolutePath = PathUtil.addLastSlash(this.url) + PathUtil.addLastSlash(remoteRelativeDirectory)
					+ localRelativeFile;
			String localabsolutePath = PathUtil.getAbsolutePath(localAbsoluteHomeDirectory, localRelativeFile);
			File file = new File(localabsolutePath);
			// A local directory is created remotely instead of being sent, and one that already
			// exists counts as success.
			if (file.isDirectory()) {
				if (!exists(PathUtil.getAbsolutePath(remoteRelativeDirectory, localRelativeFile)))
					result = this.mkdir(PathUtil.getAbsolutePath(remoteRelativeDirectory, localRelativeFile));
				else
					result = true;
			} else
				result = this.wdr.putMethod(absolutePath, file);
		} catch (HttpException e) {
			logger.error("uploadFile(String, String, String)", e);
		} catch (IOException e) {
			logger.error("uploadFile(String, String, String)", e);
		} catch (NullPointerException e) {
			logger.error("uploadFile(String, String, String)", e);
		}

		logger.info((result ? "File successfully uploaded: " : "Upload failed: ") + absolutePath);

		return result;
	}

	public final boolean mkdirs(String remoteRelativeDirectory) {
		boolean result = false;
		// Returns false when the directory already exists; otherwise parents are made top-down by
		// recursion and only the result of the last mkdir is returned.
		if (!exists(remoteRelativeDirectory)) {
			String dirLayingUnder = PathUtil.getDirectoryFromPath(remoteRelativeDirectory);
			if (!"".equals(dirLayingUnder)) {
				mkdirs(dirLayingUnder);
			}
			result = mkdir(remoteRelativeDirectory);
		}
		return result;
	}

	public final boolean mkdir(String remoteRelativeDirectory) {
		boolean result = false;
		String absolutePath = null;
		try {
			absolutePath = PathUtil.addLastSlash(this.url) + remoteRelativeDirectory;
			result = this.wdr.mkcolMethod(absolutePath);
		} catch (HttpException e) {
			logger.error("mkdir(String)", e);
		} catch (IOException e) {
			logger.error("mkdir(String)", e);
		} catch (NullPointerException e) {
			logger.error("mkdir(String)", e);
		}

		logger.info((result ? "Directory successfully created: " : "Mkdir failed: ") + absolutePath);

		return result;
	}

	public final String[] list(String remoteRelativeDirectory) {
		ArrayList<String> children = new ArrayList<String>();
		try {
			// Points the shared resource at the directory; the finally block must put it back to
			// the base URL, or other calls would resolve against the wrong location.
			this.wdr.setHttpURL(this.url + PathUtil.addLastSlash(remoteRelativeDirectory));
			if (!this.wdr.isCollection()) {
				throw new IllegalStateException("Path is currently a file.");
			}
			String[] dirs = this.wdr.list();
			// Entries equal to the listed directory's own last path segment are left out of the
			// result.
			String path = PathUtil.getFileFromPath(this.wdr.getPath());
			for (String dir : dirs)
				if (!dir.equals(path))
					children.add(dir);
		} catch (HttpException e) {
			int code = e.getReasonCode();
			logger.error("HttpException occurred. Error code = " + code);
			logger.error("list(String)", e);
		} catch (IOException e) {
			logger.error("list(String)", e);
		} catch (NullPointerException e) {
			logger.error("list(String)", e);
		} finally {
			try {
				this.wdr.setHttpURL(this.url);
			} catch (HttpException e) {
				logger.error("list(String)", e);
			} catch (IOException e) {
				logger.error("list(String)", e);
			}
		}
		return children.toArray(new String[children.size()]);
	}

	public final boolean exists(String remoteRelativePath) {
		boolean result = false;
		String parent = PathUtil.getDirectoryFromPath(remoteRelativePath);
		String thisFile = PathUtil.getFileFromPath(remoteRelativePath);

		// Checks ancestors first: for "a/b/c" it tests "a/b", which tests "a", whose parent is ""
		// so the root is listed; then the parent is listed and searched for the name. Each level
		// costs one or more listings.
		if (parent.equals("") || exists(parent)) {
			String[] children = list(parent);
			for (String child : children) {
				if (thisFile.equals(child)) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Returns true or false, depending on whether you have access right for
	 * this path - simple list() test.
	 */
	public boolean haveAccess(String remoteRelativeDirectory) {
		// Any exception, including the one thrown for a file path, turns the result to false.
		boolean result = true;

		try {
			this.wdr.setHttpURL(this.url + PathUtil.addLastSlash(remoteRelativeDirectory));
			if (!this.wdr.isCollection()) {
				throw new IllegalStateException("Path is currently a file.");
			}
			this.wdr.list();
		} catch (Exception e) {
			logger.error("list(String)", e);
			result = false;
		} finally {
			try {
				this.wdr.setHttpURL(this.url);
			} catch (HttpException e) {
				logger.error("list(String)", e);
			} catch (IOException e) {
				logger.error("list(String)", e);
			}
		}
		return result;
	}
}
