/*
 * Extends java.io.File with in-place byte shifting. Each method reads the whole file, adds or
 * subtracts a key on every byte with wraparound, and overwrites the file with the result.
 */
package arc.haldun;

import java.io.IOException;
import java.nio.file.Files;

public class File extends java.io.File
{
    public File(String pathname)
    {
        super(pathname);
    }

    public void encrypt() throws IOException
    {
        byte[] bytes = Files.readAllBytes(this.toPath());
        for (int i = 0; i < bytes.length; i++)
        {
            // Compound assignment wraps within a byte, so decrypt(Cryptor.DEFAULT_KEY) restores
            // the file.
            bytes[i] += Cryptor.DEFAULT_KEY;
        }

        Files.write(this.toPath(), bytes);
    }

    public void encrypt(int key) throws IOException
    {
        byte[] bytes = Files.readAllBytes(this.toPath());
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] += key;
        }

        Files.write(this.toPath(), bytes);
    }

    public void decrypt(int key) throws IOException
    {
        byte[] bytes = Files.readAllBytes(this.toPath());
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] -= key;
        }

        Files.write(this.toPath(), bytes);
    }
}
