package arc.haldun.database.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Keeps the settings of the database that DatabaseConfig.connect names. Each getConnection() opens
 * a connection of its own, which the caller closes.
 */
public class Connector {
    private static String url;
    private static String userName;
    private static String password;

    /**
     * Saves the settings once a connection with them has opened.
     */
    public static boolean Connect(String address, String name, String userName, String password) throws SQLException {
        String url = "jdbc:mariadb://" + address + "/" + name;
        DriverManager.getConnection(url, userName, password).close();
        Connector.url = url;
        Connector.userName = userName;
        Connector.password = password;
        return true;
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, userName, password);
    }

    /**
     * Forgets the settings: getConnection() fails until the next Connect.
     */
    public static void close() {
        url = null;
        userName = null;
        password = null;
    }
}
