/*
 * Base of the database tests. Before each test it loads the shipped settings, connects, and builds
 * a MariaDB whose exception listener collects into errors, plus a Manager over it. After each test
 * it deletes junit-prefixed rows. Helpers build filled-in users and books, add them and read them
 * back. Others run raw SQL on fresh Connector connections that try-with-resources closes.
 */
package arc.haldun.database;

import arc.haldun.database.database.MariaDB;
import arc.haldun.database.database.Manager;
import arc.haldun.database.driver.Connector;
import arc.haldun.database.objects.Book;
import arc.haldun.database.objects.User;
import arc.haldun.time.DateTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Connects as a caller does, from the shipped settings, and removes the rows that a test made:
 * every name, title and message a test writes starts with "junit".
 */
public abstract class DatabaseTest {
    /**
     * By default JUnit makes a new instance for each test, so this list starts empty every time.
     */
    protected final List<Exception> errors = new ArrayList<>();
    protected MariaDB database;
    protected Manager manager;

    @BeforeEach
    void connect() throws Exception {
        assertTrue(DatabaseConfig.load().connect());
        database = new MariaDB().setExceptionListener(errors::add);
        manager = new Manager(database);
    }

    @AfterEach
    void clean() throws SQLException {
        // Requests and view logs are found through their users, so they must be deleted before the
        // users are.
        sql("DELETE FROM BookRequests WHERE owner_id IN (SELECT id FROM users WHERE name LIKE 'junit%')");
        sql("DELETE FROM ViewedBookLogs WHERE user IN (SELECT id FROM users WHERE name LIKE 'junit%')");
        sql("DELETE FROM book WHERE name LIKE 'junit%'");
        sql("DELETE FROM users WHERE name LIKE 'junit%'");
        sql("DELETE FROM notification WHERE title LIKE 'junit%'");
        sql("DELETE FROM Errors WHERE msg LIKE 'junit%'");
    }

    protected static User newUser(String name) {
        User user = new User(name, "parola", "user", DateTime.now(), DateTime.now());
        user.setEMail(name + "@okul.k12.tr");
        user.setClientVersion("1.0");
        // nanoTime gives each user its own uid, so addUser can find this user by uid even when
        // names repeat.
        user.setUid(name + System.nanoTime());
        return user;
    }

    /**
     * Adds a new user and gives it back as stored.
     */
    protected User addUser(String name) {
        User user = newUser(name);
        manager.addUser(user);
        // Read back by uid, so the returned user carries the id the database assigned.
        return manager.getUser(user.getUid());
    }

    protected static Book newBook(String name, User contributor) {
        Book book = new Book(name, "Reşat Nuri", contributor, DateTime.now());
        book.setPublisher("İnkılap");
        book.setPublicationYear("1922");
        book.setPage(320);
        book.setType(Book.Type.NOVEL);
        book.setAssetNumber("D-" + name);
        book.setCabinetNumber(4);
        return book;
    }

    /**
     * Adds a new book of the contributor and gives back its id.
     */
    protected int addBook(String name, User contributor) throws SQLException {
        manager.addBook(newBook(name, contributor));
        // The newest book is taken to have the largest id, which assumes no other book is added
        // between the insert and this query.
        return Integer.parseInt(query("SELECT MAX(id) FROM book"));
    }

    /**
     * The first column of the first row, or null.
     */
    protected static String query(String sql, Object... values) throws SQLException {
        // Each call opens its own connection and closes it with the statement, so it needs
        // Connector settings from connect() or an earlier connect.
        try (Connection connection = Connector.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameters are 1-based, hence i + 1.
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            ResultSet resultSet = statement.executeQuery();
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }

    protected static void sql(String sql, Object... values) throws SQLException {
        try (Connection connection = Connector.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        }
    }
}
