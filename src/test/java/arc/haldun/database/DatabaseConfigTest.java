/*
 * Tests of DatabaseConfig. Saving writes an encrypted settings file that load reads back from a
 * path or a stream, and load() with no argument gives the shipped settings. connect makes them
 * usable through Connector until disconnect. A wrong password makes connect return false and sends
 * the SQLException to the exception listener, or prints it to standard error when no listener is
 * set.
 */
package arc.haldun.database;

import arc.haldun.database.driver.Connector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DatabaseConfigTest {

    /**
     * Joins the four settings with '|', so one string comparison checks them all.
     */
    private static String fields(DatabaseConfig config) {
        return String.join("|", config.getDatabaseAddress(), config.getDatabaseName(), config.getUserName(),
                config.getPassword());
    }

    /**
     * What the action prints to the stream that the setter swaps in.
     */
    private static String printed(java.util.function.Consumer<PrintStream> setter, PrintStream old, Runnable action) {
        // The swapped-in stream is UTF-8 with autoflush, and the finally block restores the old
        // stream even when the action throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        setter.accept(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            setter.accept(old);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void saveWritesAnEncryptedFileThatLoadReads(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("ayarlar");
        DatabaseConfig config = new DatabaseConfig("sunucu.okul", "kütüphane", "müdür", "gizli-şifre");
        // The printed output must not reveal the password, and the file bytes must not contain the
        // address or the password in plain text.
        String out = printed(System::setOut, System.out, () -> config.save(path.toString()));

        assertFalse(out.contains("gizli-şifre"));
        String onDisk = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        assertFalse(onDisk.contains("sunucu") || onDisk.contains("gizli"));
        assertEquals("sunucu.okul|kütüphane|müdür|gizli-şifre", fields(DatabaseConfig.load(path.toString())));
        assertEquals(fields(config), fields(DatabaseConfig.load(new FileInputStream(path.toFile()))));
    }

    @Test
    void saveWithoutPathWritesConfigInTheWorkingDirectory() throws Exception {
        Path path = Path.of("config");
        // save() with no path writes a file named config in the working directory, so the test
        // removes any such file before and after.
        Files.deleteIfExists(path);
        try {
            new DatabaseConfig("localhost", "library", "library", "library").save();
            assertEquals("localhost|library|library|library", fields(DatabaseConfig.load("config")));
        } finally {
            Files.deleteIfExists(path);
        }
    }

    @Test
    void loadReadsTheShippedSettings() throws Exception {
        assertEquals("localhost|library|library|library", fields(DatabaseConfig.load()));
    }

    @Test
    void connectAndDisconnect() throws Exception {
        DatabaseConfig config = DatabaseConfig.load();
        assertTrue(config.connect());
        Connector.getConnection().close();
        config.disconnect();
        // After disconnect, opening a connection fails with SQLException.
        assertThrows(SQLException.class, Connector::getConnection);
    }

    @Test
    void aWrongPasswordReachesTheListenerOrIsPrinted() {
        DatabaseConfig config = new DatabaseConfig("localhost", "library", "library", "yanlış");
        List<Exception> errors = new ArrayList<>();
        config.setExceptionListener(errors::add);
        assertFalse(config.connect());
        assertInstanceOf(SQLException.class, errors.get(0));

        config.setExceptionListener(null);
        String err = printed(System::setErr, System.err, () -> assertFalse(config.connect()));
        // With no listener the failure is printed, and the text must name Connector.Connect.
        assertTrue(err.contains("Connector.Connect"));
        assertThrows(UnsupportedOperationException.class, () -> new DatabaseConfig("library", "library", "library"));
    }
}
