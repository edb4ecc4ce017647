package com.belbero.theme.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the statistics upload: the 16-byte key, the cipher text Base64-encoded.
 */
public class AESUtils {

    public static String encrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are the AES key: they must be 16, 24 or 32 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
