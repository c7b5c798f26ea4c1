/*
 * Checks that FileWriter and FileReader from this package round-trip strings and ints under a
 * shared key, that a writer reopened with true appends after existing records, that a length
 * prefix past the end makes reads throw, and that Test.main prints its text. Each reader reads
 * values back in the order they were written.
 */
package arc.haldun.io;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class RecordFileTest {

    @Test
    void recordsComeBackInOrder(@TempDir Path dir) throws Exception {
        String file = dir.resolve("kayıt").toString();
        // Six two-byte UTF-8 characters repeated 1000 times give a 12000-byte string, exercising a
        // long record.
        String longText = "ğüşıöç".repeat(1000);
        FileWriter writer = new FileWriter(file, "anahtar");
        writer.writeString("Gökyüzü");
        writer.writeInt(-123456);
        writer.writeString("");
        writer.writeString(longText);
        writer.close();

        // Not finding the plaintext in the raw bytes shows the file does not hold it as plain
        // UTF-8.
        assertFalse(new String(Files.readAllBytes(Path.of(file)), StandardCharsets.UTF_8).contains("Gökyüzü"));
        FileReader reader = new FileReader(new FileInputStream(file), "anahtar");
        assertEquals("Gökyüzü", reader.readString());
        assertEquals(-123456, reader.readInt());
        assertEquals("", reader.readString());
        assertEquals(longText, reader.readString());
        reader.close();
    }

    @Test
    void writersOfAFileWriteRecordsToo(@TempDir Path dir) throws Exception {
        File file = dir.resolve("dosya").toFile();
        FileWriter writer = new FileWriter(file, "anahtar");
        writer.writeString("bir");
        writer.close();
        // The true flag appends, so "bir" is still read first.
        writer = new FileWriter(file, true, "anahtar");
        writer.writeString("iki");
        writer.close();

        FileReader reader = new FileReader(new FileInputStream(file), "anahtar");
        assertEquals("bir", reader.readString());
        assertEquals("iki", reader.readString());
        reader.close();
    }

    @Test
    void aLengthPastTheEndThrows(@TempDir Path dir) throws Exception {
        String file = dir.resolve("kısa").toString();
        FileWriter writer = new FileWriter(file, "anahtar");
        // Declares a length of 50 but only 10 bytes follow, so readString must fail.
        writer.writeInt(50);
        writer.write(new byte[10]);
        writer.close();

        FileReader reader = new FileReader(new FileInputStream(file), "anahtar");
        assertThrows(RuntimeException.class, reader::readString);
        assertThrows(RuntimeException.class, reader::readInt);
    }

    @Test
    void testMainPrintsTheText() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // Fully qualified because the imported @Test annotation shadows the simple name Test.
            arc.haldun.io.Test.main(new String[0]);
        } finally {
            System.setOut(old);
            // Removes the file main leaves in the working directory, even if main throws.
            Files.deleteIfExists(Path.of("şifreli-test"));
        }
        // trim drops the line ending printed after the text.
        assertEquals("Şifrelenecek metin", out.toString(StandardCharsets.UTF_8).trim());
    }
}
