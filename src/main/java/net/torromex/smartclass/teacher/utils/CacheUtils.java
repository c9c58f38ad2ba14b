package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.torromex.smartclass.teacher.TeacherApplication;

/**
 * The app's value store. getACache() holds plain values; putEncrypt keeps a value (token,
 * password, account) AES-encrypted in the same cache, and getStringNOEncrypt gives it back
 * decrypted. An empty value is stored as it is, so an emptiness check on the raw entry still holds.
 */
public class CacheUtils {
    private static CacheUtils instance;
    private final ACache mACache;
    private final SecretKeySpec mKey;

    private CacheUtils(Context context) {
        // In the files folder, so clearing the app's cache folder leaves the stored login alone.
        mACache = new ACache(new java.io.File(context.getFilesDir(), "ACache"));
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + "#cache").getBytes(StandardCharsets.UTF_8));
            mKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized CacheUtils getInstance() {
        if (instance == null) {
            instance = new CacheUtils(TeacherApplication.getTeacherApplication());
        }
        return instance;
    }

    public ACache getACache() {
        return mACache;
    }

    public void putEncrypt(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            mACache.put(key, value);
            return;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            mACache.put(key, Base64.encodeToString(all, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The decrypted value of a key written by putEncrypt; null when it is missing or cannot be
     * decrypted.
     */
    public String getStringNOEncrypt(String key) {
        String stored = mACache.getAsString(key);
        if (TextUtils.isEmpty(stored)) {
            return stored;
        }
        try {
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
