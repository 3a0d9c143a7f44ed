/*
 * Integration tests for SlownikiImporter run with the argument "localhost". It reaches the address
 * stub through the JVM's HTTP proxy settings and PostgreSQL through the EgovConnection defaults.
 * One test seeds an old street, runs the import and expects AG_GEO_ULICE to hold exactly the
 * streets in the stub's data file. The other points the proxy at a closed port and expects the
 * table to stay unchanged. The proxy properties are set for the whole JVM and stay set after each
 * test.
 */
package pl.welrelix.util.aglomeracja;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import pl.welrelix.egov.charset.CharsetUtil;
import pl.welrelix.egov.utils.db.EgovConnection;
import pl.welrelix.util.DBUtils;

/**
 * Runs against the address service stand-in and PostgreSQL that stubs/start.sh starts.
 */
public class SlownikiImporterTest {

    @Test
    public void rebuildsStreetsFromAddressService() throws Exception {
        // The importer's HTTP requests go through this proxy, so the stub on port 8089 answers
        // them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8089");
        Connection conn = EgovConnection.getConnection(EgovConnection.ORACLE_LOCALHOST_URI,
                EgovConnection.ORACLE_TEST_USER, EgovConnection.ORACLE_PASS);
        try {
            // The seeded street is not in the data file. The expected list holds only rows from
            // that file, so the import must remove the old row.
            insertOldStreet(conn);

            SlownikiImporter.main(new String[] { "localhost" });

            List<String> expected = new ArrayList<String>();
            // The path is relative to the working directory and names the same file the stub
            // serves.
            for (String line : Files.readAllLines(Paths.get("stubs/adresy/adresy.txt"), StandardCharsets.UTF_8)) {
                // The -1 limit keeps a trailing empty field. A town without streets then splits
                // into three parts with an empty street and is skipped, just as the stub never
                // lists an empty street.
                String[] row = line.split(";", -1);
                if (row.length == 3 && row[2].length() > 0) {
                    // The street fills both the reverse and the straight column. A SQL NULL short
                    // name reads back as null, which string concatenation prints as "null".
                    expected.add(row[0] + ";" + row[1] + ";ul.;" + row[2] + ";" + row[2] + ";null");
                }
            }
            // Both lists are sorted, so the order of rows from the database does not matter.
            Collections.sort(expected);
            assertEquals(expected, streets(conn));
        } finally {
            conn.close();
        }
    }

    @Test
    public void unreachableServiceKeepsStreets() throws Exception {
        // A port that was bound and then closed has no listener, so the import's connection is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        Connection conn = EgovConnection.getConnection(EgovConnection.ORACLE_LOCALHOST_URI,
                EgovConnection.ORACLE_TEST_USER, EgovConnection.ORACLE_PASS);
        try {
            insertOldStreet(conn);
            List<String> before = streets(conn);

            SlownikiImporter.main(new String[] { "localhost" });

            // The seeded row must still be there, so a failed fetch must not have cleared the
            // table.
            assertEquals(before, streets(conn));
        } finally {
            conn.close();
        }
    }

    private static void insertOldStreet(Connection conn) throws SQLException {
        // The commit matters because getConnection turns auto-commit off. Without it, the row
        // would stay in this connection's open transaction.
        DBUtils.makeSqlUpdate(conn, "insert into AG_GEO_ULICE(commune, city, type, street_reverse, street_straight, "
                + "street_short) values(?, ?, ?, ?, ?, ?)", new String[] { "Stara", "Stara", "ul.", "Dawna",
                "Dawna", "D." }, true);
    }

    private static List<String> streets(Connection conn) throws SQLException {
        List<String> actual = new ArrayList<String>();
        Statement stm = conn.createStatement();
        ResultSet rs = stm.executeQuery("select commune, city, type, street_reverse, street_straight, "
                + "street_short from AG_GEO_ULICE");
        while (rs.next()) {
            actual.add(rs.getString(1) + ";" + rs.getString(2) + ";" + rs.getString(3) + ";" + rs.getString(4)
                    + ";" + rs.getString(5) + ";" + rs.getString(6));
        }
        stm.close();
        Collections.sort(actual);
        return actual;
    }

    @Test
    public void queryValuesAreIso88592() {
        assertEquals("Murowana+Go%B6lina", CharsetUtil.UTF8ToISO88592("Murowana Goślina"));
    }
}
