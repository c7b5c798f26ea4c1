package arc.haldun.io;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the record files: AES in counter mode, keyed by the SHA-256 of a string. It keeps
 * the length, so a record's length prefix counts the plaintext bytes.
 */
public class Cryptor {
    private SecretKeySpec key;
    private IvParameterSpec iv;

    public void generateKey(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(hash, 0, 16, "AES");
            this.iv = new IvParameterSpec(hash, 16, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encrypt(byte[] bytes) {
        return run(Cipher.ENCRYPT_MODE, bytes);
    }

    public byte[] decrypt(byte[] bytes) {
        return run(Cipher.DECRYPT_MODE, bytes);
    }

    private byte[] run(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, key, iv);
            return cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
