/*
 * Reads length-prefixed, decrypted strings from a stream that FileWriter produced. readString
 * takes a 4-byte length from readInt, pulls exactly that many bytes through readBytes, then passes
 * them to the Cryptor keyed in the constructor and to Utilities for text conversion. Every read
 * goes straight to the wrapped stream, so the superclass buffer stays unused.
 */
package arc.haldun.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileReader extends BufferedInputStream {

    private File file;
    private InputStream wrappedInputStream;
    private final Cryptor cryptor;

    public FileReader(InputStream in, String encryptionKey) {
        super(in);
        // Kept separately so these methods bypass the inherited buffer; inherited read calls would
        // fill that buffer and shift later record boundaries.
        wrappedInputStream = in;
        cryptor = new Cryptor();
        cryptor.generateKey(encryptionKey);
    }

    /**
     * Dosyadan integer okur.
     *
     * @return Integer
     * @throws IOException
     */
    public int readInt() throws IOException {
        byte[] buffer = new byte[4];
        // readNBytes returns fewer than 4 only at end of stream, so a partial integer raises an
        // unchecked exception instead of IOException.
        if (wrappedInputStream.readNBytes(buffer, 0, buffer.length) == buffer.length) {
            return Utilities.convertByteToInt(buffer);
        } else {
            throw new RuntimeException("integer okunamadı. Akış sonunun ötesi.");
        }
    }

    /**
     * Dosyadan String okur. Dosya FileWriter tarafından oluşturulmalıdır.
     * Bu metod doğrudan dosyadaki stringi okur.
     *
     * @return String
     * @throws IOException
     */
    public String readString() throws IOException {
        int len = this.readInt();
        // Zero passes this check and gives an empty array before decryption.
        if (len < 0) {
            throw new RuntimeException("Geçersiz string uzunluğu: " + len);
        }
        byte[] bytes = readBytes(len);
        bytes = cryptor.decrypt(bytes);
        return Utilities.bytesToString(bytes);
    }

    private byte[] readBytes(int len) throws IOException {
        byte[] chunk = new byte[8192];
        // Capacity is capped at one chunk, so a large length is not allocated up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, chunk.length));
        int remaining = len;
        // A read may return fewer bytes than asked, so the loop runs until remaining reaches zero;
        // for len 20000 the requests are up to 8192, 8192, then 3616.
        while (remaining > 0) {
            int okunan = wrappedInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
            if (okunan == -1) {
                throw new RuntimeException("Akış sonunun ötesine okunamaz.");
            }
            out.write(chunk, 0, okunan);
            remaining -= okunan;
        }
        return out.toByteArray();
    }

    @Deprecated
    public long getPosition() throws IOException {
        return file.length() - this.available();
    }

}
