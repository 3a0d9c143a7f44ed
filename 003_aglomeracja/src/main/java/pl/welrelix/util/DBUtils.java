package pl.welrelix.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DBUtils {

    /**
     * Runs the update and commits.
     */
    public static int makeSqlUpdate(Connection conn, String sql) throws SQLException {
        return makeSqlUpdate(conn, sql, true);
    }

    public static int makeSqlUpdate(Connection conn, String sql, boolean commit) throws SQLException {
        return makeSqlUpdate(conn, sql, null, commit);
    }

    /**
     * Binds params in order, runs the update and returns its count; commits right after when
     * commit is true.
     */
    public static int makeSqlUpdate(Connection conn, String sql, String[] params, boolean commit)
            throws SQLException {
        PreparedStatement pstm = conn.prepareStatement(sql);
        try {
            for (int i = 0; params != null && i < params.length; i++) {
                pstm.setString(i + 1, params[i]);
            }
            int count = pstm.executeUpdate();
            if (commit) {
                conn.commit();
            }
            return count;
        } finally {
            pstm.close();
        }
    }
}
