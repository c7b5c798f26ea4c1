/*
 * Holds the four connection settings (address, database name, user name, password), reads and
 * writes them as four strings in a fixed order through the project's FileReader and FileWriter,
 * and opens or closes the shared connection through the static Connector. load() reads a classpath
 * resource, load(String) reads a file path, and both pass their stream to load(InputStream). save
 * writes the same four values in the same order, so load can read back a file that save wrote. The
 * exception listener is transient and save does not write it, so it must be set again after a
 * config is reloaded or deserialized.
 */
package arc.haldun.database;

import arc.haldun.database.driver.Connector;
import arc.haldun.database.driver.IDatabase;
import arc.haldun.io.FileReader;
import arc.haldun.io.FileWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class DatabaseConfig implements Serializable {
    /**
     * Used both as the classpath resource path in load() and as the second argument to the
     * FileReader and FileWriter constructors.
     */
    private static final String FILE_NAME = "external/config";
    private String databaseAddress;
    private String databaseName;
    private String userName;
    private String password;
    private transient IDatabase.IExceptionListener exceptionListener;

    @Deprecated
    public DatabaseConfig(String databaseName, String userName, String password) {
        // This constructor always throws, so callers must use the four-argument form that includes
        // the address.
        throw new UnsupportedOperationException("You must define database address!");
    }

    public DatabaseConfig(String databaseAddress, String databaseName, String userName, String password) {
        this.databaseAddress = databaseAddress;
        this.databaseName = databaseName;
        this.userName = userName;
        this.password = password;
    }

    public static DatabaseConfig load() throws IOException {
        // getResourceAsStream returns null when the resource is not on the classpath, and that
        // null is passed on to load(InputStream) unchanged.
        InputStream fis = DatabaseConfig.class.getClassLoader().getResourceAsStream(FILE_NAME);
        return load(fis);
    }

    public static DatabaseConfig load(String configFilePath) throws IOException {
        return load(new FileInputStream(configFilePath));
    }

    public static DatabaseConfig load(InputStream fis) throws IOException {
        FileReader fileReader = new FileReader(fis, FILE_NAME);
        // Java evaluates arguments left to right, so the stored order must be address, database
        // name, user name, password, which is the order save writes them in.
        DatabaseConfig databaseConfig = new DatabaseConfig(fileReader.readString(), fileReader.readString(), fileReader.readString(), fileReader.readString());
        fileReader.close();
        return databaseConfig;
    }

    public void save(String path) {
        try {
            // Any IOException from creating, writing or closing the file is rethrown unchecked, so
            // callers of save see no checked exception.
            FileWriter fileWriter = new FileWriter(path, FILE_NAME);
            fileWriter.writeString(databaseAddress);
            fileWriter.writeString(databaseName);
            fileWriter.writeString(userName);
            fileWriter.writeString(password);
            fileWriter.close();

            System.out.println("File created as 'config'");
            printInfo();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void save() {
        // The relative path "config" is resolved against the process working directory.
        save("config");
    }

    private void printInfo() {
        final String str = "Database Adress: %s\n" +
                "Database Name: %s\n" +
                "User Name: %s\n" +
                "Password: %s\n";

        // The password itself is never printed
        System.out.printf(str, getDatabaseAddress(), getDatabaseName(), getUserName(), "****");
    }

    /**
     * Returns Connector's result when it succeeds. On SQLException the exception goes to the
     * listener if one is set, otherwise its stack trace is printed, and false is returned in both
     * cases.
     */
    public boolean connect() {
        boolean result = false;
        try {
            result = Connector.Connect(databaseAddress, databaseName, userName, password);
        } catch (SQLException e) {
            if (exceptionListener != null)
                exceptionListener.onException(e);
            else
                e.printStackTrace();
        }

        return result;
    }

    public void disconnect() {
        // Closes through the static Connector, so the call does not depend on this instance's
        // settings.
        Connector.close();
    }

    public void setExceptionListener(IDatabase.IExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public String getDatabaseAddress() {
        return databaseAddress;
    }

    public void setDatabaseAddress(String databaseAddress) {
        this.databaseAddress = databaseAddress;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
