/*
 * Hashes the text once with MessageDigest and writes each of the 16 digest bytes as two hex
 * digits, so every result is 32 characters.
 */
package com.alrolio.tftc.rlfr.login;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Passwords travel as the lower-case hex MD5 of their UTF-8 bytes.
public class PasswordEncoder {

    public static String encode(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff makes negative bytes positive: -1 becomes ff, 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
