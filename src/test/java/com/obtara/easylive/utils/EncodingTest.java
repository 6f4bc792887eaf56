package com.obtara.easylive.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.google.gson.Gson;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.storage.digest.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES forms used for the stored login user, the room socket and share links, and the MD5 digests
 * used for download checks and cache names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodingTest {

    private static final String KEY = "k3y-for-tests";
    /** Long enough for several Base64 lines, with text outside ASCII. */
    private static final String USER_JSON = "{\"userid\":7,\"nickname\":\"小明 & co\",\"token\":\"0123456789abcdef\","
            + "\"levelinfo\":{\"userlevel\":{\"level\":3,\"experience\":250}},\"phone\":\"13800138000\"}";

    /** UserSession writes the user as encrypt(key, json) and reads it back with decrypt. */
    @Test
    public void storedUserJsonSurvivesEncryptAndDecrypt() throws Exception {
        String stored = DesUtils.encrypt(KEY, USER_JSON);
        assertFalse(stored.contains("{"));
        String loaded = DesUtils.decrypt(KEY, stored);
        assertEquals(USER_JSON, loaded);
        BaseUserInfo user = new Gson().fromJson(loaded, BaseUserInfo.class);
        assertEquals("0123456789abcdef", user.getToken());
        assertEquals(3, user.getUserLevel());
    }

    /** UserSession turns a missing file or a changed device key into the empty user. */
    @Test
    public void decryptGivesEmptyTextForNothingAndFailsUnderAnotherKey() throws Exception {
        assertEquals("", DesUtils.decrypt(KEY, null));
        assertEquals("", DesUtils.decrypt(KEY, ""));
        String stored = DesUtils.encrypt(KEY, USER_JSON);
        try {
            assertNotEquals(USER_JSON, DesUtils.decrypt("other-key", stored));
        } catch (GeneralSecurityException expected) {
            // a bad padding under the wrong key is the usual outcome
        }
    }

    /** Share links carry the URL-safe form: the same cipher text without '+', '/', '=' or breaks. */
    @Test
    public void urlSafeFormHasOnlyUrlCharactersAndDecrypts() throws Exception {
        String safe = DesUtils.encryptUrlSafe(KEY, USER_JSON);
        assertTrue(safe, safe.matches("[A-Za-z0-9_-]+"));
        assertEquals(DesUtils.encrypt(KEY, USER_JSON).replaceAll("[=\\s]", ""), safe);
        assertEquals(USER_JSON, DesUtils.decrypt(KEY, safe));
    }

    /** The publisher's stream parameters: Base64("tag:" + Base64(DES with key = 8 digits of az, IV = 8 digits of tag)). */
    @Test
    public void encryptWithIdsPrefixesTheTagAndKeysByTheFirstEightDigits() throws Exception {
        byte[] param = "{\"room\":42}".getBytes("UTF-8");
        String out = DesUtils.encryptWithIds(123456789, 42, param);

        String outer = new String(Base64.decode(out, Base64.DEFAULT), "UTF-8");
        assertTrue(outer, outer.startsWith("42:"));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("12345678".getBytes())),
                new IvParameterSpec("00000042".getBytes()));
        byte[] plain = cipher.doFinal(Base64.decode(outer.substring(3), Base64.DEFAULT));
        assertTrue(Arrays.equals(param, plain));
    }

    @Test
    public void md5HexIsThirtyTwoLowerCaseDigitsKeepingLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5Hex(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc"));
    }

    /** Downloads (update apk, gift bundles, licence files) are accepted only when fileMd5 matches. */
    @Test
    public void fileMd5ReadsTheWholeFileAndGivesNullForAMissingOne() throws Exception {
        char[] body = new char[9000];
        Arrays.fill(body, 'a');
        String content = new String(body) + "274"; // more than one 8 KiB read; digest starts "00"
        File file = File.createTempFile("md5", ".bin");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
            assertEquals("00be3636cfea36b0232fefefb959ebb6", Md5Util.fileMd5(file));
        } finally {
            file.delete();
        }
        assertNull(Md5Util.fileMd5(new File(file.getPath() + ".missing")));
    }
}
