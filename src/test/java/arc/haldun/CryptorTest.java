/*
 * Round-trip tests for the string, stream, user-password and file ciphers. Each test encrypts a
 * text with non-ASCII letters, checks that the output differs, and checks that decrypting with the
 * same key or number gives the input back. One test feeds streams in two halves to show that the
 * stream ciphers read past what available() first reports. Another runs the Test entry point and
 * expects no exception.
 */
package arc.haldun;

import arc.haldun.database.objects.User;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CryptorTest {
    /**
     * Turkish letters and symbols, so each round trip also covers multi-byte UTF-8 characters.
     */
    private static final String TEXT = "Zeynep'in şifresi: ğüşıöç ~{}";

    @Test
    void shiftAndStreamPairsGiveTheInputBack() throws Exception {
        assertNotEquals(TEXT, Cryptor.encryptString(TEXT));
        assertEquals(TEXT, Cryptor.decryptString(Cryptor.encryptString(TEXT), Cryptor.DEFAULT_KEY));
        assertEquals(TEXT, Cryptor.decryptString(Cryptor.encryptString(TEXT, 12), 12));

        byte[] bytes = TEXT.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = Cryptor.encryptStream(new ByteArrayInputStream(bytes)).readAllBytes();
        assertFalse(java.util.Arrays.equals(bytes, encrypted));
        assertArrayEquals(bytes, Cryptor.decryptStream(new ByteArrayInputStream(encrypted)).readAllBytes());

        User user = new User("zeynep", TEXT);
        user.encrypt();
        assertNotEquals(TEXT, user.getPassword());
        assertEquals(TEXT, user.decrypt());
    }

    /**
     * A stream of two halves, whose available() counts only the first.
     */
    private static InputStream halves(byte[] bytes) {
        // For an odd length the second half gets the extra byte; SequenceInputStream's available()
        // reports only the current stream, so a reader that trusts available() would stop halfway.
        int half = bytes.length / 2;
        return new SequenceInputStream(new ByteArrayInputStream(bytes, 0, half),
                new ByteArrayInputStream(bytes, half, bytes.length - half));
    }

    @Test
    void streamCiphersReadTheWholeStream() throws Exception {
        byte[] bytes = TEXT.getBytes(StandardCharsets.UTF_8);
        // Encrypting split input must equal encrypting it whole, so the output does not depend on
        // how the stream arrives in chunks.
        byte[] encrypted = Cryptor.encryptStream(halves(bytes)).readAllBytes();
        assertArrayEquals(Cryptor.encryptStream(new ByteArrayInputStream(bytes)).readAllBytes(), encrypted);
        assertArrayEquals(bytes, Cryptor.decryptStream(halves(encrypted)).readAllBytes());
    }

    @Test
    void aesPairGivesTheInputBackAndTestMainRuns() throws Exception {
        String encrypted = Cryptor.encryptString(TEXT, "YOUR_AES_KEY_16B");
        assertNotEquals(TEXT, encrypted);
        assertEquals(TEXT, Cryptor.decryptString(encrypted, "YOUR_AES_KEY_16B"));
        assertDoesNotThrow(() -> arc.haldun.Test.main(new String[0]));
    }

    @Test
    void fileCipherRestoresTheBytes(@TempDir Path dir) throws Exception {
        Path path = dir.resolve("belge");
        byte[] bytes = TEXT.getBytes(StandardCharsets.UTF_8);
        Files.write(path, bytes);
        // Not imported, so File resolves to the File type of this package, not java.io.File.
        File file = new File(path.toString());

        file.encrypt();
        assertFalse(java.util.Arrays.equals(bytes, Files.readAllBytes(path)));
        // Each encrypt is undone before the next one, so the final decrypt(40) must restore the
        // original bytes exactly.
        file.decrypt(Cryptor.DEFAULT_KEY);
        file.encrypt(40);
        assertFalse(java.util.Arrays.equals(bytes, Files.readAllBytes(path)));
        file.decrypt(40);
        assertArrayEquals(bytes, Files.readAllBytes(path));
    }
}
