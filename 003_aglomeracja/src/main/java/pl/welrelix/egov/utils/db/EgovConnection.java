package pl.welrelix.egov.utils.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The databases by name. Each value is a setting read from the system property beside it; by
 * default all point at one PostgreSQL database on this machine, which stands in for the Oracle
 * servers.
 */
public class EgovConnection {

    private static final String LOCAL_URI = "jdbc:postgresql://127.0.0.1:5432/egov";

    public static final String ORACLE_LOCALHOST_URI = System.getProperty("egov.localhost.uri", LOCAL_URI);

    public static final String ORACLE_BASE_URI = System.getProperty("egov.base.uri", LOCAL_URI);

    public static final String ORACLE_DEV_URI = System.getProperty("egov.dev.uri", LOCAL_URI);

    public static final String ORACLE_USER = System.getProperty("egov.user", "egov");

    public static final String ORACLE_TEST_USER = System.getProperty("egov.test.user", "egov");

    public static final String ORACLE_PASS = System.getProperty("egov.pass", "egov");

    /**
     * Auto-commit is off: the caller commits or rolls back.
     */
    public static Connection getConnection(String uri, String user, String password) throws SQLException {
        Connection conn = DriverManager.getConnection(uri, user, password);
        conn.setAutoCommit(false);
        return conn;
    }
}
