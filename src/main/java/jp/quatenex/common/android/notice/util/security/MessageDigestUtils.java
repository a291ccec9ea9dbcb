/*
 * Hashes string or byte input with MD5 or SHA-256, with or without a salt, and returns the digest
 * as hex through ByteUtils.bytesToHex. Every public method goes through getHashInternal. The
 * string overloads convert with getBytes in the platform default charset.
 */
package jp.quatenex.common.android.notice.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import jp.quatenex.common.android.notice.util.codec.ByteUtils;

public class MessageDigestUtils {
    private static final String MESSAGE_DIGEST_ALGORITHM_MD5 = "MD5";
    private static final String MESSAGE_DIGEST_ALGORITHM_SHA256 = "SHA-256";

    private MessageDigestUtils() {
    }

    /**
     * When saltFirst is true, the digest is fed str and then salt. When it is false, salt (if
     * non-null) comes first and str goes last through digest(str). A missing algorithm returns ""
     * instead of throwing, and a null str throws NullPointerException.
     */
    private static String getHashInternal(final String algorithm, final byte[] str, final byte[] salt,
            final boolean saltFirst) {
        Objects.requireNonNull(str, "str is null");
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            if (saltFirst) {
                md.update(str);
            }
            if (salt != null) {
                md.update(salt);
            }
            return ByteUtils.bytesToHex(saltFirst ? md.digest() : md.digest(str));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * get md5 hash string.
     */
    public static String getMD5Hash(final String str) throws NullPointerException {
        // A null str throws NullPointerException here, at getBytes, before getHashInternal runs.
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_MD5, str.getBytes(), null, false);
    }

    /**
     * get md5 hash string with salt.
     */
    public static String getMD5HashWithSalt(final String str, byte[] salt) {
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_MD5, str.getBytes(), salt, true);
    }

    /**
     * get sha 256 hash string with salt.
     */
    public static String getSHA256HashWithSalt(byte[] str, byte[] salt) {
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_SHA256, str, salt, true);
    }

    /**
     * get md5 hash string
     * 
     * @param str
     *            byte array
     */
    public static String getMD5Hash(final byte[] str) {
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_MD5, str, null, false);
    }

    /**
     * get md5 hash string with salt
     * 
     * @param str
     *            byte array
     */
    public static String getMD5HashWithSalt(final byte[] str, final byte[] salt) {
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_MD5, str, salt, true);
    }
}
