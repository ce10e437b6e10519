/*
 * Tests the device and app helpers under Robolectric. It covers the channels read from entry names
 * in the app's APK, the intents that install an APK, launch another app and open the dialer, an
 * AES round trip, copying EXIF tags between JPEGs, and two reflection helpers used on the app's
 * own fields and methods. The first test walks each working path; the second shows the defaults
 * when the APK has no channel entry, the other app is absent, or the cipher text cannot be
 * decrypted.
 */
package com.cyrotec.app.mass.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.UserAccount;
import com.cyrotec.app.dynamicload.reflect.ReflectUtils;
import com.cyrotec.app.mass.manager.Starts;
import com.cyrotec.app.util.PicUtil;
import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device and app utilities: the APK's channel, intents to other apps and the dialer,
 * AES, EXIF and reflection.
 */
public class DeviceAndAppUtilsTest extends AppTestBase {
    private static final String LORRY_APP = "com.example.lorry";

    @Before
    public void channelReadAfresh() throws Exception {
        // ChannelUtil keeps the channel in its static CHANNEL field; clearing it makes each test
        // read the APK it just built.
        setStatic(ChannelUtil.class, "CHANNEL", null);
    }

    /**
     * The app's APK as the channel tool packs it: empty entries whose names carry the channels.
     */
    private void apkWithEntries(String... names) throws Exception {
        File apk = new File(app.getFilesDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
            }
        }
        // Pointing sourceDir at the zip just written makes it the APK that ChannelUtil reads.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    /**
     * Registers both the package and a launcher activity with the shadow package manager, so the
     * installed check finds it and openPackage can start it.
     */
    private void installLorryApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = LORRY_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LORRY_APP;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = LORRY_APP;
        launcher.activityInfo.name = LORRY_APP + ".Main";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    private File jpeg(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), Starts.picture(40, 30, 0x6a1b9a, "jpg"));
        return file;
    }

    @Test
    public void theUtilitiesDoWhatTheySay() throws Exception {
        // The text after the ymtchannel_ and Uchannel_ prefixes under META-INF gives the two
        // channels: wuliu_huawei and umeng_huawei.
        apkWithEntries("META-INF/ymtchannel_wuliu_huawei", "META-INF/Uchannel_umeng_huawei");
        assertEquals("wuliu_huawei", ChannelUtil.getChannel(app));
        assertEquals("umeng_huawei", ChannelUtil.getUmengChannal(app));

        // The plain path comes back on the intent as a file URI, with the package-archive MIME
        // type.
        ApkUtils.installApk(app, "/sdcard/ymt360/host.apk");
        Intent install = Starts.next();
        assertEquals(Uri.parse("file:///sdcard/ymt360/host.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        installLorryApp();
        assertTrue(ApkUtils.isAvilible(app, LORRY_APP));
        // openPackage returns true and starts the launcher activity registered above, named
        // LORRY_APP plus ".Main".
        assertTrue(OPenIntentUtil.openPackage(app, LORRY_APP));
        assertEquals(LORRY_APP + ".Main", Starts.next().getComponent().getClassName());
        CallPhoneUtil.call(app, "13900000101");
        Intent dial = Starts.next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13900000101"), dial.getData());

        // The cipher text differs from the input yet decrypts back to it; the test asks nothing
        // more of the key.
        String secret = AESToolsUtil.encrypt("运单 8812 已签收");
        assertNotEquals("运单 8812 已签收", secret);
        assertEquals("运单 8812 已签收", AESToolsUtil.decrypt(secret));

        File photo = jpeg("photo.jpg");
        ExifInterface tags = new ExifInterface(photo.getPath());
        tags.setAttribute(ExifInterface.TAG_MAKE, "Lorry");
        // Orientation is written as the integer constant in text form, and getAttributeInt reads
        // it back as that constant.
        tags.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        tags.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:17 08:30:00");
        tags.saveAttributes();
        File copy = jpeg("copy.jpg");
        // copy.jpg is a freshly written JPEG without these tags, so each tag asserted after
        // copyExif came from photo.jpg.
        ExifUtil.copyExif(photo.getPath(), copy.getPath());
        ExifInterface copied = new ExifInterface(copy.getPath());
        assertEquals("Lorry", copied.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, copied.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertEquals("2026:12:17 08:30:00", copied.getAttribute(ExifInterface.TAG_DATETIME));

        // ReflectUtil reaches members by name. It reads the static app field and the userAccount
        // field, writes sid, and calls getSid. It also writes ChannelUtil's static CHANNEL, which
        // getYMTChannel then returns.
        assertSame(app, ReflectUtil.readStaticField(BaseYMTApp.class, "app"));
        UserAccount account = (UserAccount) ReflectUtil.readField(app, "userAccount");
        ReflectUtil.writeField(account, "sid", "sid-2");
        assertEquals("sid-2", ReflectUtil.invokeMethod(account, "getSid"));
        ReflectUtil.writeStaticField(ChannelUtil.class, "CHANNEL", "set");
        assertEquals("set", ReflectUtil.invokeStaticMethod(ChannelUtil.class, "getYMTChannel"));
        // ReflectUtils does the same with getField, setField and invokeMethod, and invokeStatic
        // passes its trailing arguments on to PicUtil.PicUrlParse.
        assertSame(account, ReflectUtils.getField(app, "userAccount"));
        ReflectUtils.invokeMethod(account, "setSid", "sid-3");
        assertEquals("sid-3", ReflectUtils.getField(account, "sid"));
        ReflectUtils.setField(account, "sid", "sid-4");
        assertEquals("sid-4", account.getSid());
        assertEquals(PicUtil.PicUrlParse("http://img.example/a.png", 100, 80),
                ReflectUtils.invokeStatic(PicUtil.class, "PicUrlParse", "http://img.example/a.png", 100, 80));
    }

    @Test
    public void withoutAChannelEntryOrAnInstalledAppTheyGiveTheirDefaults() throws Exception {
        // An APK holding only a manifest entry and META-INF/MANIFEST.MF has no channel entry, so
        // both lookups give FR_ERR_NOTSET.
        apkWithEntries("META-INF/MANIFEST.MF");
        assertEquals("FR_ERR_NOTSET", ChannelUtil.getChannel(app));
        assertEquals("FR_ERR_NOTSET", ChannelUtil.getUmengChannal(app));

        assertFalse(OPenIntentUtil.openPackage(app, LORRY_APP));
        assertFalse(ApkUtils.isAvilible(app, LORRY_APP));
        // Input that cannot be decrypted gives an empty string rather than an exception.
        assertEquals("", AESToolsUtil.decrypt("not base64 of a block"));
    }
}
