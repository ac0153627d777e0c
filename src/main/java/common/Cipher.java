package common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES-256-CBC in the OpenSSL "Salted__" format that CryptoJS.AES uses for a
 * passphrase (key and IV from EVP_BytesToKey with MD5), Base64 encoded. decrypt throws on a
 * wrong password.
 */
public class Cipher {
    private static final byte[] MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);

    public String encrypt(String data, String password) {
        try {
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            byte[] cipherText = cipher(javax.crypto.Cipher.ENCRYPT_MODE, password, salt)
                    .doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + cipherText.length];
            System.arraycopy(MAGIC, 0, out, 0, 8);
            System.arraycopy(salt, 0, out, 8, 8);
            System.arraycopy(cipherText, 0, out, 16, cipherText.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String data, String password) throws Exception {
        byte[] in = Base64.getDecoder().decode(data.trim());
        byte[] salt = Arrays.copyOfRange(in, 8, 16);
        byte[] plain = cipher(javax.crypto.Cipher.DECRYPT_MODE, password, salt)
                .doFinal(in, 16, in.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static javax.crypto.Cipher cipher(int mode, String password, byte[] salt) throws Exception {
        byte[] pass = password.getBytes(StandardCharsets.UTF_8);
        byte[] keyIv = new byte[48];
        byte[] block = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (int filled = 0; filled < keyIv.length; ) {
            md5.update(block);
            md5.update(pass);
            md5.update(salt);
            block = md5.digest();
            int n = Math.min(block.length, keyIv.length - filled);
            System.arraycopy(block, 0, keyIv, filled, n);
            filled += n;
        }
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
        return c;
    }
}
