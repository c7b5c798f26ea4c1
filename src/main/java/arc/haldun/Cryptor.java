/*
 * Offers two reversible encodings. The first is a byte shift that adds a key (DEFAULT_KEY unless
 * one is given) to every UTF-8 byte of a string or stream and subtracts it to undo. The second is
 * AES through the JCE Cipher, with a key built from a string's bytes. The string forms carry each
 * result byte as one char, which the matching decrypt method narrows back to a byte, so text from
 * one encrypt overload decodes only with the decrypt overload of the same kind and the same key.
 */
package arc.haldun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Cryptor
{
    /**
     * Shift used by the one-argument string method and both stream methods; File.encrypt() uses it
     * too, so their outputs agree byte for byte.
     */
    public static final int DEFAULT_KEY = 7;

    public static String encryptString(String contentToEncrypt)
    {
        byte[] bytes = contentToEncrypt.getBytes(StandardCharsets.UTF_8);
        String encryptedString = "";

        for (int i = 0; i < bytes.length; i++)
        {
            // The sum wraps within a byte: 125 + 7 = 132 becomes -124, and the char cast then
            // sign-extends that to 0xFF84, which decryptString narrows back.
            bytes[i] = (byte) (bytes[i] + DEFAULT_KEY);
            encryptedString += (char) (bytes[i]);
        }

        return encryptedString;
    }

    public static String encryptString(String contentToEncrypt, int keyToEncrypt)
    {
        byte[] bytes = contentToEncrypt.getBytes(StandardCharsets.UTF_8);
        String encryptedString = "";

        for (int i = 0; i < bytes.length; i++)
        {
            // Same wraparound as the default-key overload; a negative key shifts down, and
            // decryptString(String, int) with the same key reverses it.
            bytes[i] = (byte) (bytes[i] + keyToEncrypt);
            encryptedString += (char) (bytes[i]);
        }

        return encryptedString;
    }

    public static String encryptString(String strToEncrypt, String secret)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            IllegalBlockSizeException,
            BadPaddingException
    {
        SecretKey secretKey = generateKey(secret);

        // Only the algorithm is named, so mode and padding are the provider's defaults for AES,
        // and decryptString must request the same name to match.
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedBytes = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));

        // Each byte is appended as one character, which decryptString reads back as that byte
        String str = "";
        for (int i = 0; i < encryptedBytes.length; i++)
        {
            str += (char) encryptedBytes[i];
        }

        return str;
    }

    public static String decryptString(String strToDecrypt, String secret) throws Exception
    {
        SecretKey secretKey = generateKey(secret);

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        // Narrowing each char keeps its low 8 bits, which undoes the sign-extending char cast made
        // in encryptString.
        byte[] decodedBytes = new byte[strToDecrypt.length()];
        for (int i = 0; i < decodedBytes.length; i++)
        {
            decodedBytes[i] = (byte) strToDecrypt.charAt(i);
        }

        return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
    }

    /**
     * The returned key is the raw UTF-8 bytes of myKey, so AES accepts only strings that encode to
     * 16, 24 or 32 bytes; cipher.init throws InvalidKeyException for any other length.
     */
    public static SecretKey generateKey(String myKey) throws NoSuchAlgorithmException
    {
        byte[] byteKey = myKey.getBytes(StandardCharsets.UTF_8);
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(128);

        return new SecretKeySpec(byteKey, "AES");
    }

    public static String decryptString(String contentToDecrypt, int keyToDecrypt)
    {
        // encryptString writes one character a UTF-8 byte, so each character is read back as a byte
        byte[] bytes = new byte[contentToDecrypt.length()];

        for (int i = 0; i < bytes.length; i++)
        {
            // charAt minus key is an int, and the byte cast keeps its low 8 bits, e.g. 0xFF84 - 7
            // = 0xFF7D gives back 125.
            bytes[i] = (byte) (contentToDecrypt.charAt(i) - keyToDecrypt);
        }

        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static InputStream encryptStream(InputStream streamToEncrypt) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int byteData;

        // read returns 0 to 255, or -1 at the end, and the whole input is buffered in memory
        // before the new stream is returned.
        while ((byteData = streamToEncrypt.read()) != -1)
        {
            // write keeps only the low 8 bits, so 250 + 7 = 257 is stored as 1.
            bytes.write(byteData + DEFAULT_KEY);
        }

        return new ByteArrayInputStream(bytes.toByteArray());
    }

    public static InputStream decryptStream(InputStream streamToDecrypt) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int byteData;

        while ((byteData = streamToDecrypt.read()) != -1)
        {
            // The reverse wrap: 1 - 7 = -6 is written as its low 8 bits, 250.
            bytes.write(byteData - DEFAULT_KEY);
        }

        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
