/*
 * Writes the records FileReader reads back. writeInt emits the 4 bytes from
 * Utilities.toLittleEndian, and writeString emits the byte count of the plain string followed by
 * those bytes as encrypted by a Cryptor keyed in the constructor.
 */
package arc.haldun.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWriter extends FileOutputStream {

    private Cryptor cryptor;

    public FileWriter(String name, String encryptionKey) throws FileNotFoundException {
        // Appends when the named file already exists, while the File-only constructor below
        // truncates it.
        super(name, new File(name).exists());
        cryptor = new Cryptor();
        cryptor.generateKey(encryptionKey);
    }

    public FileWriter(File file, String encryptionKey) throws FileNotFoundException {
        super(file);
        cryptor = new Cryptor();
        cryptor.generateKey(encryptionKey);
    }

    public FileWriter(File file, boolean append, String encryptionKey) throws FileNotFoundException {
        super(file, append);
        cryptor = new Cryptor();
        cryptor.generateKey(encryptionKey);
    }

    public void writeInt(int value) throws IOException {
        byte[] bytes = Utilities.toLittleEndian(value);
        this.write(bytes);
    }

    /**
     * String yazarken öncelikle verinin uzunluğunu integer olarak yazıyoruz sonra da
     * şifrelenmiş string i dosyaya yazıyoruz.
     *
     * @param string
     * @throws IOException
     */
    public void writeString(String string) throws IOException {
        byte[] bytes = Utilities.stringToByte(string);
        int len = bytes.length;
        bytes = cryptor.encrypt(bytes);
        // The prefix counts the bytes before encryption, and FileReader then reads exactly that
        // many bytes after it.
        this.writeInt(len);
        this.write(bytes);
    }
}
