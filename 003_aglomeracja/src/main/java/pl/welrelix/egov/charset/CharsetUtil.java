package pl.welrelix.egov.charset;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CharsetUtil {

    /**
     * URL-encodes the value as ISO-8859-2 bytes, e.g. "Murowana Goślina" gives
     * "Murowana+Go%B6lina".
     */
    public static String UTF8ToISO88592(String value) {
        try {
            return URLEncoder.encode(value, "ISO-8859-2");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
