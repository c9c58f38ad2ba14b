package com.quamenix.info.libraryapi.net.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypUtil {

    /**
     * Encrypts the UTF-8 bytes of plain with RSA/ECB/PKCS1Padding under the X.509 public key
     * given in Base64, and returns the result in Base64 on one line.
     */
    public static String RSAEncode(String plain, String base64PublicKey) throws GeneralSecurityException {
        byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
