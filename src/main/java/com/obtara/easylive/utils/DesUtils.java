/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, turning the ciphertext
 * into Base64 text. The key is built from the bytes of a caller-supplied string. Three paths share
 * one fixed IV, so decrypt reverses encrypt and encryptUrlSafe when it is given the same key
 * string. encryptWithIds instead derives both the key and the IV from two integers and wraps the
 * result in a second Base64 layer.
 */
package com.obtara.easylive.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密解密
 */
public class DesUtils {

    /**
     * String.getBytes uses the platform default charset, so both key and plaintext bytes depend on
     * it; decrypt rebuilds the string with the same default.
     */
    public static String encrypt(String sKey, String sSource) throws Exception {
        return encryptBase64(sKey, sSource.getBytes());
    }

    public static String encryptUrlSafe(String sKey, String sSource) throws Exception {
        return encryptUrlSafeBytes(sKey, sSource.getBytes());
    }

    private static String encryptBase64(String sKey, byte[] bytes) throws Exception {
        // DESKeySpec throws InvalidKeyException when the key has fewer than eight bytes and uses
        // only the first eight, so longer keys that share an eight-byte prefix encrypt
        // identically.
        DESKeySpec dks = new DESKeySpec(sKey.getBytes());
        SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = skeyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encryptedData = cipher.doFinal(bytes);
        String result = "";
        try {
            // The URL_SAFE flag swaps + and / for - and _ but keeps = padding and line
            // terminators, whereas the fallback below strips the = signs.
            result = Base64.encodeToString(encryptedData, Base64.URL_SAFE);
        } catch (NoClassDefFoundError e) {
            // android.util.Base64 不可用时手动转成URL安全格式
            result = Base64Utils.encode(encryptedData).replaceAll("\\+", "-")
                    .replaceAll("/", "_").replaceAll("=", "");
        }
        return result;
    }

    private static String encryptUrlSafeBytes(String sKey, byte[] bytes) throws Exception {
        DESKeySpec dks = new DESKeySpec(sKey.getBytes());
        SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = skeyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encryptedData = cipher.doFinal(bytes);

        // Also strips padding, CR, LF and spaces, so the text fits in a URL as is; with standard
        // Base64, a 16-byte ciphertext becomes 22 characters instead of 24 ending in ==.
        String ret = Base64Utils.encode(encryptedData).replaceAll("\\+", "-")
                .replaceAll("/", "_").replaceAll("=", "")
                .replaceAll("\r", "").replaceAll("\n", "")
                .replaceAll(" ", "");
        return ret;
    }


    /**
     * 以az为密钥、tag为IV加密，结果为 Base64("tag:Base64(密文)")
     */
    public static String encryptWithIds(int az, int tag, byte[] bytes) throws Exception {
        // Zero-pads to at least eight characters and keeps the first eight, giving the eight-byte
        // DES key: 42 becomes 00000042, 1234567890 becomes 12345678, and -5 becomes -0000005.
        String az2 = String.format("%08d", az).substring(0, 8);
        String tag2 = String.format("%08d", tag).substring(0, 8);

        DESKeySpec dks = new DESKeySpec(az2.getBytes());
        SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = skeyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The padded tag doubles as the IV, which DES/CBC needs to be exactly eight bytes; ASCII
        // digits and the sign give exactly that.
        IvParameterSpec iv = new IvParameterSpec(tag2.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encryptedData = cipher.doFinal(bytes);

        String encode = Base64Utils.encode(encryptedData);
        // The prefix uses the unpadded tag, so tag 42 gives 42:<Base64 ciphertext> before the
        // outer encoding, and the IV digits travel with the ciphertext.
        return Base64Utils.encode(String.format("%d:%s", tag, encode).getBytes());
    }


    public static String decrypt(String sKey, String sSource) throws Exception {
        // Empty input returns an empty string before the key is ever checked, so a short key goes
        // unreported here.
        if (CommonUtil.isEmpty(sSource)) {
            return "";
        }
        byte[] decryptedData;
        try {
            decryptedData = decryptBytes(sKey, Base64.decode(sSource, Base64.URL_SAFE));
        } catch (NoClassDefFoundError e) {
            // Reverses the URL-safe alphabet before standard decoding.
            decryptedData = decryptBytes(sKey, Base64Utils.decode(sSource.replaceAll("-", "+").replaceAll("_", "/")));
        }
        return new String(decryptedData);
    }

    /**
     * Uses the same fixed IV as the encrypt paths, so it does not reverse encryptWithIds, whose IV
     * comes from the tag. A wrong key or corrupted input usually surfaces as BadPaddingException
     * from doFinal.
     */
    public static byte[] decryptBytes(String sKey, byte[] sSource) throws Exception {
        DESKeySpec dks = new DESKeySpec(sKey.getBytes());
        SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = skeyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(sSource);
    }
}
