/*
 * Writes one encrypted string to a file, then reads it back with the same key and prints it.
 */
package arc.haldun.io;

import java.io.FileInputStream;
import java.io.IOException;

public class Test {
    public static void main(String[] args) throws IOException {
        String fileName = "şifreli-test";
        String key = "ornek-anahtar";
        String data = "Şifrelenecek metin";

        Cryptor cryptor = new Cryptor();
        cryptor.generateKey(key);


        // This constructor appends to an existing file, so a rerun adds another record and
        // readString still returns the first one.
        FileWriter fileWriter = new FileWriter(fileName, key);
        fileWriter.writeString(data);
        fileWriter.close();

        FileReader fileReader = new FileReader(new FileInputStream(fileName), key);
        String decrypted = fileReader.readString();
        fileReader.close();

        System.out.println(decrypted);

    }
}
