package pl.welrelix.dlibra.updating.webdav;

import org.apache.commons.httpclient.HttpClient;
import org.apache.webdav.lib.WebdavResource;

/**
 * A WebdavResource on a given, already authorized HttpClient.
 */
public class OpenWebdavResource extends WebdavResource {

	public OpenWebdavResource(HttpClient client) {
		super(client);
	}
}
