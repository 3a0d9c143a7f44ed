/*
 * Downloads a commune → locality → street hierarchy from a remote address service and loads it
 * into the AG_GEO_ULICE table through the staging table AG_GEO_ULICE_TEMP. main opens a connection
 * chosen by its first argument and fills the staging table from nested getGminy, getMiasta and
 * getUlice calls, all of which read text through getRemoteData. It then copies the staging rows
 * into the live table and commits, rolling back on SQL or I/O failure.
 */
package pl.welrelix.util.aglomeracja;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.welrelix.egov.charset.CharsetUtil;
import pl.welrelix.egov.utils.db.EgovConnection;
import pl.welrelix.util.DBUtils;

public class SlownikiImporter {

    /**
     * Expects one argument naming the target database: "localhost", "db3" or "db3test". A missing
     * or unknown value exits with status -1 before any table is touched.
     */
    public static void main(String[] args) throws SQLException {
        if (args.length < 1) {
            System.exit(-1);
        }
        String type = args[0];
        Connection conn = null;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        try {
            if (type.equals("localhost")) {

            conn = EgovConnection.getConnection(EgovConnection.ORACLE_LOCALHOST_URI, EgovConnection.ORACLE_TEST_USER,
                    EgovConnection.ORACLE_PASS);
            } else if (type.equals("db3")) {

                conn = EgovConnection.getConnection(EgovConnection.ORACLE_BASE_URI, EgovConnection.ORACLE_USER,
                        EgovConnection.ORACLE_PASS);
                } else if (type.equals("db3test")) {

                    conn = EgovConnection.getConnection(EgovConnection.ORACLE_DEV_URI, EgovConnection.ORACLE_TEST_USER,
                            EgovConnection.ORACLE_PASS);
                        } else {
            System.exit(-1);
                        }
            
            
            // Clears leftovers from an earlier run so the staging table holds only this run's
            // rows.
            DBUtils.makeSqlUpdate(conn, "delete from AG_GEO_ULICE_TEMP", false);

            // Every staged street gets the fixed type 'ul.'. The same street name is stored as
            // both street_reverse and street_straight, and street_short stays null.
            String insertSql = "insert into AG_GEO_ULICE_TEMP(commune, city, type, street_reverse, street_straight, street_short) values(?, ?, 'ul.', ?, ?, null)";

            String[] gminy = getGminy();

            // Keyed by commune name, so a name listed twice is kept once, holding the later
            // locality list. HashMap iteration order is unspecified, so staging rows are inserted
            // in no particular commune order.
            Map<String, String[]> map = new HashMap<String, String[]>();

            for (int i = 0; gminy != null && i < gminy.length; i++) {
                String[] miasta = getMiasta(gminy[i]);

                map.put(gminy[i], miasta);
            }

            Set<String> keys = map.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String gmina = iter.next();

                String[] miasta = map.get(gmina);
                for (int i = 0; miasta != null && i < miasta.length; i++) {
                    String[] ulice = getUlice(gmina, miasta[i]);

                    for (int j = 0; ulice != null && j < ulice.length; j++) {
                        // Blank lines in a street response give empty strings after split and are
                        // skipped here; blank commune or locality names are not filtered and are
                        // still queried.
                        if (ulice[j] != null && ulice[j].length() > 0) {

                            DBUtils.makeSqlUpdate(conn, insertSql, new String[] { gmina, miasta[i], ulice[j],
                                    ulice[j] }, false);
                        }
                    }
                }
            }

            // The live table is emptied only after every remote fetch has finished, so slow
            // downloads happen before it is touched and a failing one ends the run untouched.
            DBUtils.makeSqlUpdate(conn, "delete from AG_GEO_ULICE");

            // Copies staging rows one by one into the live table, carrying all six columns
            // unchanged, including the fixed type and null short name.
            String sql = "select commune, city, type, street_reverse, street_straight, street_short from AG_GEO_ULICE_TEMP";
            pstm = conn.prepareStatement(sql);
            rs = pstm.executeQuery();
            while (rs.next()) {
                String[] params = new String[6];

                params[0] = rs.getString(1);
                params[1] = rs.getString(2);
                params[2] = rs.getString(3);
                params[3] = rs.getString(4);
                params[4] = rs.getString(5);
                params[5] = rs.getString(6);

                DBUtils.makeSqlUpdate(conn,
                        "insert into AG_GEO_ULICE(commune, city, type, street_reverse, street_straight, street_short) " +
                                "values(?, ?, ?, ?, ?, ?)", params, false);
            }
            // Committing only here means the delete and reinserts of the live table are applied
            // together, or undone by the rollback in the handlers below.
            conn.commit();
        } catch (SQLException e) {
            System.out.println("blad " + e.getLocalizedMessage());
            if (conn != null)
                conn.rollback();
        } catch (IOException e) {
            System.out.println("blad " + e.getLocalizedMessage());
            if (conn != null)
                conn.rollback();
        } finally {
            // The connection is closed on both the success and failure paths, after commit or
            // rollback.
            if (conn != null)
                conn.close();
            conn = null;
        }
    }

    private static String[] getGminy() throws IOException {
        System.out.println("pobierz list\u0119 gmin");
        String urlString = "http://address-data.example/poznan_adresy/gminy.php";
        String data = getRemoteData(urlString);

        // The response always ends in "\n" when non-empty, and split drops trailing empty strings,
        // so "A\nB\n" gives ["A","B"]. An empty body gives [""], one empty commune name.
        return data.split("\n");
    }

    private static String[] getMiasta(String gmina) throws IOException {

        String urlString = "http://address-data.example/poznan_adresy/miejscowosci.php?";
        // The commune name goes through CharsetUtil.UTF8ToISO88592 before being appended to the
        // query string.
        String params = "gmina=" + CharsetUtil.UTF8ToISO88592(gmina);
        String data = getRemoteData(urlString + params);

        return data.split("\n");
    }

    private static String[] getUlice(String gmina, String miasto) throws IOException {
        String urlString = "http://address-data.example/poznan_adresy/ulice.php?";
        String params = "gmina=" + CharsetUtil.UTF8ToISO88592(gmina) + "&miejscowosc="
                + CharsetUtil.UTF8ToISO88592(miasto);
        String data = getRemoteData(urlString + params);
        // Prints the whole street list for each locality, so output grows with the size of the
        // data set.
        System.out.println(data);

        return data.split("\n");
    }

    /**
     * Never returns null: a bad URL or I/O error is printed and thrown, so no partial data is
     * returned.
     */
    private static String getRemoteData(String urlString) throws IOException {
        BufferedReader in = null;

        // Each line read is re-terminated with "\n", so "\r\n" endings from the server become
        // "\n", which the split("\n") calls rely on.
        StringBuffer buffer = new StringBuffer();
        try {
            URL url = new URL(urlString);

            in = new BufferedReader(new InputStreamReader(url.openStream(), "ISO-8859-2"));
            String line = null;
            while ((line = in.readLine()) != null) {
                buffer.append(line).append("\n");
            }
        } catch (MalformedURLException e) {
            System.out.println("error " + e.getLocalizedMessage());
            throw e;
        } catch (IOException e) {
            System.out.println("error " + e.getLocalizedMessage());
            throw e;
        } finally {
            // Close errors are swallowed so they cannot replace an exception already being thrown
            // from the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
                in = null;
            }
        }
        return buffer.toString();
    }

}
