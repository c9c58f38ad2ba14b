/*
 * Checks CacheUtils' encrypted storage. putEncrypt writes a value whose raw ACache form does not
 * contain the plain text, and getStringNOEncrypt turns it back. An empty value stays empty both
 * ways, while a missing or plainly written entry reads as null. Setup resets two static fields by
 * reflection, so the singleton is built against this test's application.
 */
package net.torromex.smartclass.teacher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import net.torromex.smartclass.teacher.TeacherApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Token, password and account are kept encrypted and read back plain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheUtilsTest {

    @Before
    public void useThisTestsApplication() throws Exception {
        // TeacherApplication.context is static; pointing it at the Robolectric application lets
        // code that reads it work under the plain Application configured above.
        Field context = TeacherApplication.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        Field instance = CacheUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the singleton makes getInstance build a new CacheUtils in each test instead of
        // reusing one from an earlier test.
        instance.set(null, null);
    }

    @Test
    public void encryptedValuesAreStoredUnreadableAndReadBackPlain() {
        CacheUtils cache = CacheUtils.getInstance();
        cache.putEncrypt("constant_teacher_pwd_abcdefghf", "Secret#123");
        String stored = cache.getACache().getAsString("constant_teacher_pwd_abcdefghf");
        // The raw stored string must not reveal the password's text.
        assertFalse(stored.contains("Secret"));
        assertEquals("Secret#123", cache.getStringNOEncrypt("constant_teacher_pwd_abcdefghf"));

        // Cleared values stay empty in the raw cache, which StartUpActivity checks for emptiness.
        cache.putEncrypt("constant_teacher_first_start_fskjnf", "");
        assertEquals("", cache.getACache().getAsString("constant_teacher_first_start_fskjnf"));
        assertEquals("", cache.getStringNOEncrypt("constant_teacher_first_start_fskjnf"));

        assertNull(cache.getStringNOEncrypt("constant_teacher_token_abcdefgbsf"));
        // A plain value written straight to ACache does not come back through getStringNOEncrypt;
        // the result is null, the same as for a missing key.
        cache.getACache().put("constant_teacher_token_abcdefgbsf", "not-encrypted");
        assertNull(cache.getStringNOEncrypt("constant_teacher_token_abcdefgbsf"));
    }
}
