package pl.welrelix.dlibra.updating.common;

/**
 * The update repository: a remote folder tree that versions are published to and fetched from.
 */
public interface IRepository {

	boolean downloadFile(String remoteRelativeFile, String localDirectory);

	boolean uploadFile(String remoteRelativeDirectory, String localAbsoluteHomeDirectory, String localRelativeFile);

	boolean mkdirs(String remoteRelativeDirectory);

	boolean mkdir(String remoteRelativeDirectory);

	String[] list(String remoteRelativeDirectory);

	boolean exists(String remoteRelativePath);

	boolean haveAccess(String remoteRelativeDirectory);
}
