/*
 * Checks the device code from CodeManager and the identity strings that DeviceInfo builds. The
 * code is generated once and then read back unchanged, even by a new CodeManager over fresh
 * preferences. With storage mounted, the code is written to a two-line file together with a backup
 * id, and three copies of that id form the unique id. A real device id becomes the prefix of the
 * code, while an id made only of zeros does not. The info JSON carries the Android id and a Base64
 * SHA digest of the phone number.
 */
package com.cyrotec.app.applicaiton;

import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyrotec.app.wuliu.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device code that CodeManager hands the API layer, the device code file, and what
 * DeviceInfo derives from them.
 */
public class DeviceIdentityTest extends AppTestBase {

    @Test
    public void deviceCodeIsKeptAndSentInTheGimAndTheInfoJson() throws Exception {
        // A fixed Android id and line number let the JSON fields be compared with known values.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");

        String code = app.codeManager.getCode();
        // A generated code here is 45 characters. Reading it again, and reading it from a second
        // CodeManager on new preferences, must give the same string, so the code is stored rather
        // than recomputed.
        assertEquals(45, code.length());
        assertEquals(code, app.codeManager.getCode());
        assertEquals(code, new CodeManager(app.deviceInfo, new BaseAppPreferences(app)).getCode());
        // The encoded device info must XOR-decode back to exactly this layout of the code and the
        // MAC address.
        assertEquals(";imei=" + code + ";mac=" + app.deviceInfo.getMacAddress(),
                DeviceInfo.decodeXor(app.deviceInfo.getEncodedDeviceInfo()));

        JSONObject info = new JSONObject(app.deviceInfo.getDeviceInfoJson());
        assertEquals("a1b2c3d4e5f60718", info.getString("e"));
        // Field "a" must equal the Base64 of the phone number's SHA digest, which is computed here
        // with the JDK.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest("13800138000".getBytes())),
                info.getString("a"));
    }

    @Test
    public void deviceCodeFileKeepsTheCodeAndTheBackupId() throws Exception {
        // Called before storage is mounted, so the test starts with no code file and with its
        // parent directory present.
        File file = deviceCodeFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        String code = app.codeManager.getCode();
        String uniqueId = app.deviceInfo.getUniqueId();
        // The unique id is three copies of a 44-character backup joined by hyphens, so the text
        // before the first hyphen is one copy.
        String backup = uniqueId.substring(0, uniqueId.indexOf('-'));
        assertEquals(44, backup.length());
        assertEquals(backup + "-" + backup + "-" + backup, uniqueId);
        assertEquals(code, app.codeManager.getCode());
        // The file holds exactly two lines: the code under its key, then the backup id.
        assertEquals(List.of("DPP00732JGLSE#=" + code, "backup=" + backup), Files.readAllLines(file.toPath()));
    }

    @Test
    public void onlyARealDeviceIdPrefixesTheCode() {
        BaseAppPreferences prefs = new BaseAppPreferences(app);
        // the start made a code for its guest session already
        prefs.getSharedBasePrefs().edit().clear().commit();
        // Uses the same preferences, now cleared, with a 15-digit device id. The code is that id
        // plus five more characters, 20 in all, and a second read returns the same code.
        CodeManager real = new CodeManager(deviceInfo("869512034567891"), prefs);
        String code = real.getCode();
        assertEquals("869512034567891", real.getDeviceId());
        assertTrue(code.startsWith("869512034567891") && code.length() == 20);
        assertEquals(code, real.getCode());

        prefs.getSharedBasePrefs().edit().clear().commit();
        // With an id made only of zeros, the code takes the 45-character form and its first 13
        // characters are not those zeros.
        String placeholderCode = new CodeManager(deviceInfo("0000000000000000"), prefs).getCode();
        assertEquals(45, placeholderCode.length());
        assertNotEquals("0000000000000", placeholderCode.substring(0, 13));
    }

    private DeviceInfo deviceInfo(String deviceId) {
        // Only the device id, the display metrics, the resources and the app preferences are
        // given; every other constructor argument is null.
        return new DeviceInfo(deviceId, null, app.getResources().getDisplayMetrics(), null, null, null, null, null,
                app.getResources(), app.getAppPrefs());
    }

    /**
     * DeviceInfo fixes the file's path when the class loads, in the external storage of the first
     * test that loads it: start from no file there.
     */
    private static File deviceCodeFile() throws Exception {
        // The private static path is read through reflection.
        Field path = DeviceInfo.class.getDeclaredField("PREF_FILE_PATH");
        path.setAccessible(true);
        File file = new File((String) path.get(null));
        // The result of delete is ignored, so a file that is not there is fine; mkdirs then gives
        // a later write an existing directory.
        file.delete();
        file.getParentFile().mkdirs();
        return file;
    }
}
