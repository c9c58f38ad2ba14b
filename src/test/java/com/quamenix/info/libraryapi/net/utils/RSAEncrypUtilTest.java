/*
 * Checks RSAEncrypUtil.RSAEncode against a key pair made on the spot. The Base64 public key goes
 * in, and the result must be single-line Base64 that the matching private key decrypts, under
 * RSA/ECB/PKCS1Padding, back to the same UTF-8 text. A key text that does not parse must raise a
 * GeneralSecurityException instead of returning output.
 */
package com.quamenix.info.libraryapi.net.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Passwords and QR codes go to the server RSA-encrypted under its public key, in Base64. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RSAEncrypUtilTest {

    @Test
    public void outputDecryptsWithThePrivateKeyAndABadKeyFails() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024 bits with PKCS#1 v1.5 padding takes at most 117 plaintext bytes. The test text is
        // 13 UTF-8 bytes: two 3-byte characters plus seven ASCII ones.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        String encoded = RSAEncrypUtil.RSAEncode("密码pass123", publicKey);
        assertFalse(encoded.contains("\n"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] plain = cipher.doFinal(Base64.decode(encoded, Base64.DEFAULT));
        assertEquals("密码pass123", new String(plain, StandardCharsets.UTF_8));

        try {
            RSAEncrypUtil.RSAEncode("x", "MIGfMA0GCSeEIWv0PTPZ");
            fail();
        } catch (GeneralSecurityException expected) {
        }
    }
}
