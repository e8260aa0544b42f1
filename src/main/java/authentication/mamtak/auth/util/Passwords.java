/*
 * Produces and checks password strings that carry their own iteration count and salt. Because of
 * that, verify reads the count from the stored value rather than from ITERATIONS.
 */
package authentication.mamtak.auth.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2 password hashes, stored as "iterations:salt:hash" with salt and hash in Base64.
 */
public final class Passwords {

    private static final int ITERATIONS = 65536;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Passwords() {}

    public static String hash(char[] password) {
        // A fresh 16-byte salt on each call makes two hashes of the same password differ.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        Base64.Encoder b64 = Base64.getEncoder();
        return ITERATIONS + ":" + b64.encodeToString(salt) + ":" + b64.encodeToString(pbkdf2(password, salt, ITERATIONS));
    }

    /**
     * Compares in constant time. A stored value that cannot be read never matches.
     */
    public static boolean verify(char[] password, String stored) {
        try {
            // Fewer than three colon-separated parts, bad Base64, a count that is not a number, or
            // a null stored value all throw inside this try.
            String[] parts = stored.split(":");
            byte[] expected = Base64.getDecoder().decode(parts[2]);
            byte[] actual = pbkdf2(password, Base64.getDecoder().decode(parts[1]), Integer.parseInt(parts[0]));
            return MessageDigest.isEqual(expected, actual);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static byte[] pbkdf2(char[] password, byte[] salt, int iterations) {
        try {
            // 256 is the key length in bits, so the stored hash decodes to 32 bytes.
            PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
