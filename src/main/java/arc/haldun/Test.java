/*
 * Runs an AES round trip through Cryptor with a string key, discards the decrypted text and prints
 * the encrypted one.
 */
package arc.haldun;

public class Test
{
    public static void main(String[] args) throws Exception
    {
        String plainText = "4Sample1234567890";
        String key = "YOUR_AES_KEY_16B";

        String encryptedText = Cryptor.encryptString(plainText, key);
        Cryptor.decryptString(encryptedText, key);

        System.out.println(encryptedText);
    }
}
