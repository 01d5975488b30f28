/*
 * Builds the sorted k=v text with NumberUtil.buildQueryString, appends the token and secret, and
 * hex-encodes the digest. The extra names all forward to the four-argument sign, which
 * HttpUtil.buildSignedRequest calls with MD5.
 */
package com.alrolio.tftc.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

// Request signature: a digest over the parameters in key order, the session token and the secret.
public class SignUtils {

    /**
     * Example: params {b=2, a=1} with token T and secret S hash the text a=1&b=2TS.
     */
    public static String sign(String token, String secret, Map<String, ?> params, String algorithm) {
        return digest(NumberUtil.buildQueryString(params) + token + secret, algorithm);
    }

    /**
     * Hashes the same text without the token; this overload takes params first, then the secret.
     */
    public static String sign(Map<String, ?> params, String secret, String algorithm) {
        return digest(NumberUtil.buildQueryString(params) + secret, algorithm);
    }

    public static String createSign(String token, String secret, Map<String, ?> params, String algorithm) {
        return sign(token, secret, params, algorithm);
    }

    public static String getSign(String token, String secret, Map<String, ?> params, String algorithm) {
        return sign(token, secret, params, algorithm);
    }

    public static String generateSign(String token, String secret, Map<String, ?> params, String algorithm) {
        return sign(token, secret, params, algorithm);
    }

    private static String digest(String text, String algorithm) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff keeps negative bytes positive, so each byte gives exactly two
                // lowercase hex digits; an MD5 hash yields 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
