/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS7 padding, carrying the
 * ciphertext as Base64 text. The constructor derives the key from a password and fixes the IV.
 * Encrypt and decrypt both re-initialise the single shared Cipher with that key and IV, so one
 * instance should not be used from several threads at once.
 */
package cat.torrot.torrotmuvi.global;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
    private final Cipher cipher;
    private final SecretKeySpec key;
    private AlgorithmParameterSpec spec;

    public AESCrypt(String password) throws Exception {
        // hash password with SHA-256 and use the full 256-bit output as key
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(password.getBytes("UTF-8"));
        byte[] keyBytes = new byte[32];
        // A SHA-256 digest is exactly 32 bytes, so the copy takes all of it and gives an AES-256
        // key.
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        key = new SecretKeySpec(keyBytes, "AES");
        // The IV is built once here and reused by every call, so encrypt and decrypt always agree
        // on it.
        this.spec=getIV();
    }

    public AlgorithmParameterSpec getIV() {
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0x00);
        // The 16 bytes IV must be the same for encrypt and decrypt
        return new IvParameterSpec(iv);
    }

    public String encrypt(String plainText) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, key, this.spec);
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        // Base64.DEFAULT wraps long output and ends it with a newline, so the returned text can
        // contain line breaks.
        return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
    }

    public String decrypt(String cryptedText) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, key, this.spec);
        byte[] bytes = Base64.decode(cryptedText, Base64.DEFAULT);

        // A different password or altered text usually fails the padding check here and throws.
        byte[] decrypted = cipher.doFinal(bytes);

        return new String(decrypted, "UTF-8");
    }
}
