/*
 * Keeps app settings in Android SharedPreferences, in two files: prefsName is opened both as the
 * static basePrefs and as the instance field prefs, and massPrefsName is opened as massPrefs. For
 * sensitive entries, secureNameForKey hashes the logical key into the stored name with
 * HMAC-SHA256. secureValue encrypts the value with AES-CBC under a generateKey key and a random
 * IV, and the getters undo this through valueFromSecureValue. generateKey gives the same bytes on
 * every call, so a name or key derived on one launch matches the next. Other entries are plain
 * reads and writes committed synchronously, with lists turned to and from JSON through Gson.
 */
package com.cyrotec.app.applicaiton;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.entity.DialoagMessageEntity;
import com.cyrotec.app.entity.JpushMessage;
import com.cyrotec.app.mass.database.entity.City;
import com.cyrotec.app.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * Static members use only basePrefs and need no instance, but they cannot work before this class's
 * static initializer has run. Instances add the prefs and massPrefs handles.
 */
public class BaseAppPreferences {
    public static final String prefsName = "com.cyrotec.app.prefs";
    /**
     * Set when the class loads, so BaseYMTApp.getContext() must already return a context. Android
     * returns one SharedPreferences object per name within a process, so this field and prefs read
     * and write the same store.
     */
    public static SharedPreferences basePrefs = BaseYMTApp.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    protected static final String cipherTransformation = "AES/CBC/PKCS7Padding";
    protected static final String aesAlgorithm = "AES";
    protected static final String hmacAlgorithm = "HmacSHA256";
    protected static final String randomAlgorithm = "SHA1PRNG";
    /**
     * AES block size; every stored encrypted value starts with these 16 IV bytes.
     */
    protected static final int ivLength = 16;
    /**
     * A 32-byte key makes secureValue and valueFromSecureValue use AES-256.
     */
    protected static final int keyLength = 32;
    /**
     * Length of the HMAC key that is used only to hash preference names, not values.
     */
    protected static final int saltLength = 8;

    protected static final String rsaPublicKeyKey = "RSA_PUBLICE";
    protected static final String rsaPublicKeyVersionKey = "RSA_PUBLICE_VER";
    protected final static String lastPatchSuccessMd5Key = "lastpatchsuccessmd5";
    protected static final String jpushErrorTagsKey = "key_jpush_error_tags";//极光标签设置失败缓存标签
    protected static final String dailyRecommandKey = "key_dialy_recommand";//用户智能推荐功能读取时间戳
    protected static final String dailyRecommandHasNewKey = "key_dialy_recommand_has_new";
    protected static final String dialogInitedKey = "key_is_dialog_inited";
    protected static final String messageSequenceKey = "key_message_sequence";
    protected static final String chatDialogsKey = "key_chat_dialogs";
    protected static final String chattingSysHintsKey = "chatting_system_hints";
    protected static final String photoPathKey = "PhotoPath"; // 拍照的路径信息

    /**
     * Returns the instance field prefs, which opens the same file name as the static basePrefs.
     */
    public SharedPreferences getSharedBasePrefs() {
        return prefs;
    }

    protected SharedPreferences prefs;
    protected SharedPreferences massPrefs;
    /**
     * Separate file from prefsName; it holds the city list, the online time and the find-news
     * values.
     */
    public static final String massPrefsName = "com.cyrotec.app.mass.prefs";
    protected static final String cityListKey = "key_city_list";
    protected final static String clientConfigKey = "key_client_config";
    private static final String onlineTime = "key_online_time";//在线时长
    protected final static String userFindNewsNumKey = "user_find_news_num";
    protected final static String userFindItemsKey = "user_find_items";
    protected final static String userFindNewsHeadKey = "user_find_news_head";


    protected static final String verifiedPhoneNumberKey = "verified_phone_number";
    protected static final String ymtTagsKey = "ymt_tags";
    public static final String unuploadVideoKey = "unupload_video";
    protected static final String mipushIsSetAliasKey = "key_mipush_is_setalias";
    protected static final String jpushIsSetTagsKey = "key_jpush_is_settags";
    /**
     * 极光推送
     */
    protected static final String jpushIsSetAliasKey = "key_jpush_is_setalias";

    public BaseAppPreferences(Context context) {
        if (context == null)
            throw new IllegalArgumentException("The argument 'context' cannot be null");
        // Same file name as basePrefs, so the instance accessors and the static accessors share
        // one set of entries.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        massPrefs = context.getSharedPreferences(massPrefsName, Context.MODE_PRIVATE);
    }

    public final static String clientFlagsKey = "client_flags";
    protected final static String clientFlagsVersionKey = "client_flags_version";
    public final static String firstFavesAddedKey = "first_faves_added";
    public final static String firstUseCompletedKey = "first_use_completed";
    public final static String apiManagerTokenKey = "APIManagerToken";
    protected final static String kcidKey = "kcid";
    public final static String userAccountKey = "user_account";
    public final static String fakeDeviceIdKey = "fake_device_id";
    public final static String savedCookieKey = "saved_cookie";

    protected final static String appInstallTsKey = "app_install_ts";

    /**
     * Builds key bytes from a linear congruential sequence with a fixed seed: each step multiplies
     * by the constant, reduces modulo 2^32 and keeps the low 8 bits. The output depends only on
     * length, so every call, run and install gets the same bytes. secureNameForKey and the two
     * cipher methods rely on this to find and decrypt what earlier calls stored.
     */
    public byte[] generateKey(int length) {
        byte[] key = new byte[length];
        long number = 134732112L;

        for (int i = 0; i < length; i++) {
            // number stays below 2^32 and the multiplier is below 2^30, so the product stays under
            // 2^62 and fits in a long before the modulo. Both factors are non-negative, so the
            // result is too.
            number = (number * 1015568748L) % 0x100000000L;
            // number is non-negative, so % 0x100 gives 0..255. The byte cast stores 128..255 as
            // negative values but keeps the same bits.
            key[i] = (byte) (number % 0x100);
        }

        return key;
    }

    /**
     * Returns the HmacSHA256 of plain under key, a 32-byte digest passed through Base64.encode and read
     * as UTF-8. Returns null if either argument is null or an exception listed here is caught.
     */
    public String getString(byte[] plain, byte[] key) {
        if (plain == null || key == null)
            return null;
        String encodedString = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, hmacAlgorithm);
            Mac mac = Mac.getInstance(hmacAlgorithm);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(plain);
            byte[] envelope = Base64.encode(rawHmac);
            // Base64 output is plain ASCII, so decoding it as UTF-8 gives exactly the encoded
            // text: 32 digest bytes become 44 characters.
            encodedString = new String(envelope, "utf-8");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.toString());
        } catch (InvalidKeyException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.toString());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.toString());
        }
        return encodedString;
    }

    /**
     * Turns a logical key name into the stored preference name: the HMAC of the name's bytes in
     * the platform default charset, keyed by the 8 generateKey bytes. Both inputs are fixed, so
     * the same name always maps to the same 44-character Base64 name, and that is how a setter and
     * its getter find one entry. Returns null for null input or when the HMAC step fails; the
     * accessors that check for null then skip the read or write.
     */
    public String secureNameForKey(String plainTextKey) {
        if (plainTextKey == null)
            return null;

        byte[] key = generateKey(saltLength);
        String hashedKey = getString(plainTextKey.getBytes(), key);
        return hashedKey;
    }

    /**
     * Encrypts a value for storage and returns null on null input or on any caught crypto or
     * encoding error. Each call uses a new random IV, so saving the same text twice gives
     * different stored strings. For example, 5 UTF-8 bytes pad to 16, and with the 16-byte IV that
     * makes 32 bytes before Base64.encode.
     */
    public String secureValue(String plainTextValue) {
        if (plainTextValue == null)
            return null;
        String secureValue = null;

        byte[] plain = null;
        byte[] encrypted = null;
        byte[] iv = null;
        byte[] combined = null;
        // The same 32 bytes on every call; valueFromSecureValue regenerates them to decrypt.
        byte[] key = generateKey(keyLength);
        try {
            iv = generateIV(ivLength);
            SecretKeySpec skeySpec = new SecretKeySpec(key, aesAlgorithm);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(cipherTransformation);

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            // UTF-8 is fixed here and in valueFromSecureValue, so non-ASCII text round-trips
            // whatever the device's default charset is.
            plain = plainTextValue.getBytes("utf-8");
            encrypted = cipher.doFinal(plain);

            // The layout is IV first, then ciphertext. valueFromSecureValue splits at ivLength, so
            // changing the order or the IV length would make existing entries unreadable.
            combined = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, combined, 0, ivLength);
            System.arraycopy(encrypted, 0, combined, ivLength, encrypted.length);

            byte[] envelope = Base64.encode(combined);
            // Base64 output contains only ASCII characters, so this decoding loses nothing.
            secureValue = new String(envelope, "ASCII");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (NoSuchPaddingException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (InvalidKeyException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (IllegalBlockSizeException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (BadPaddingException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        }
        return secureValue;
    }

    /**
     * Reverses secureValue: Base64-decodes the text, takes the first 16 bytes as the IV and the
     * rest as ciphertext, then decrypts with the regenerated key. Null input, which the getters
     * pass when no entry exists, returns null, and a caught cipher error is logged and also gives
     * null. Example: a 44-character stored string decodes to 32 bytes, 16 of IV and 16 of
     * ciphertext, which hold at most 15 bytes of text.
     */
    public String valueFromSecureValue(String secureValue) {
        if (secureValue == null)
            return null;

        String value = null;

        byte[] combined = null;
        byte[] encrypted = null;
        byte[] iv = new byte[ivLength];
        byte[] plain = null;

        byte[] key = generateKey(keyLength);
        try {
            combined = Base64.decode(secureValue);
            System.arraycopy(combined, 0, iv, 0, ivLength);

            encrypted = new byte[combined.length - ivLength];
            System.arraycopy(combined, ivLength, encrypted, 0, combined.length - ivLength);

            SecretKeySpec key2 = new SecretKeySpec(key, aesAlgorithm);
            IvParameterSpec iv2 = new IvParameterSpec(iv);
            Cipher cipher2 = Cipher.getInstance(cipherTransformation);
            cipher2.init(Cipher.DECRYPT_MODE, key2, iv2);
            // A different key or changed bytes usually fail the padding check here, which raises
            // BadPaddingException and makes the method return null.
            plain = cipher2.doFinal(encrypted);
            value = new String(plain, "utf-8");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (NoSuchPaddingException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (InvalidKeyException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (IllegalBlockSizeException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (BadPaddingException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
        }
        return value;
    }

    /**
     * Fills the array from a SHA1PRNG SecureRandom and returns null if the device lacks that
     * algorithm. The parameter hides the ivLength field; secureValue passes the field, 16.
     */
    public final byte[] generateIV(int ivLength) {
        byte[] ivBytes = new byte[ivLength];
        try {
            SecureRandom secureRandom;
            secureRandom = SecureRandom.getInstance(randomAlgorithm);
            secureRandom.nextBytes(ivBytes);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(BaseAppPreferences.class.getName(), e.getMessage());
            ivBytes = null;
        }
        return ivBytes;
    }

    /**
     * The shared pattern of the encrypted getters: hash the name, read the stored string, decrypt
     * it. A missing entry reads as null and is returned as null.
     */
    public String getAPIManagerToken() {
        String keyName = secureNameForKey(apiManagerTokenKey);
        if (keyName != null) {
            String keyValue = prefs.getString(keyName, null);
            return valueFromSecureValue(keyValue);
        }
        return null;
    }

    /**
     * 0 means setAppInstalledTimestamp has not stored anything yet.
     */
    public long getAppInstalledTimestamp() {
        return prefs.getLong(appInstallTsKey, 0);
    }

    public String getClientFlagsJSON() {
        String keyName = secureNameForKey(clientFlagsKey);
        if (keyName != null) {
            String keyValue = prefs.getString(keyName, null);
            return valueFromSecureValue(keyValue);
        }
        return null;
    }

    /**
     * Stored as plain text under a literal key through the static basePrefs, unlike the entries
     * with hashed names.
     */
    public void setLastPatchSuccessMd5(String md5Str) {
        basePrefs.edit().putString(lastPatchSuccessMd5Key, md5Str).commit();
    }

    public String getLastPatchSuccessMd5() {
        return basePrefs.getString(lastPatchSuccessMd5Key, "");
    }

    public String getClientFlagsVersion() {
        // Plain text under a literal key; null until setClientFlagsVersion stores a non-empty
        // string.
        return prefs.getString(clientFlagsVersionKey, null);
    }

    public boolean getFirstFavesAdded() {
        return prefs.getBoolean(firstFavesAddedKey, false);
    }

    public boolean getFirstUseCompleted() {
        return prefs.getBoolean(firstUseCompletedKey, false);
    }

    public String getKCID() {
        String keyName = secureNameForKey(kcidKey);
        if (keyName != null) {
            String keyValue = prefs.getString(keyName, null);
            return valueFromSecureValue(keyValue);
        }
        return null;
    }

    public String getUserAccountJSON() {
        String keyName = secureNameForKey(userAccountKey);
        if (keyName != null) {
            String keyValue = prefs.getString(keyName, null);
            return valueFromSecureValue(keyValue);
        }
        return null;
    }

    public String getFakeDeviceId() {
        String keyName = secureNameForKey(fakeDeviceIdKey);
        if (keyName != null) {
            String keyValue = prefs.getString(keyName, null);
            return valueFromSecureValue(keyValue);
        }
        return null;
    }

    /**
     * A null or empty token leaves any stored token in place; this method has no path that clears
     * it. Each save encrypts with a fresh IV, so the stored string changes even when the token is
     * the same.
     */
    public void setAPIManagerToken(String apiManagerToken) {
        if (apiManagerToken != null && apiManagerToken.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            String keyName = secureNameForKey(apiManagerTokenKey);
            String keyValue = secureValue(apiManagerToken);
            if (keyName != null && keyValue != null) {
                editor.putString(keyName, keyValue);
            }
            // Commits even when the put was skipped; in that case nothing changes in the file.
            editor.commit();
        }
    }

    /**
     * Write-once: the current time is stored only when no positive value exists, so later calls
     * keep the first install time.
     */
    public void setAppInstalledTimestamp() {
        long timestamp = prefs.getLong(appInstallTsKey, 0);
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(appInstallTsKey, timestamp);
            editor.commit();
        }
    }

    public void setClientFlagsJSON(String clientFlagsJSON) {
        if (clientFlagsJSON != null && clientFlagsJSON.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            String keyName = secureNameForKey(clientFlagsKey);
            String keyValue = secureValue(clientFlagsJSON);
            if (keyName != null && keyValue != null) {
                editor.putString(keyName, keyValue);
            }
            editor.commit();
        }
    }

    /**
     * Stored as plain text; null or empty input leaves the old version in place.
     */
    public void setClientFlagsVersion(String clientFlagsVersion) {
        if (clientFlagsVersion != null && clientFlagsVersion.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(clientFlagsVersionKey, clientFlagsVersion);
            editor.commit();
        }
    }

    public void setFirstFavesAdded(boolean firstFavesAdded) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(firstFavesAddedKey, firstFavesAdded);
        editor.commit();
    }

    public void setFirstUseCompleted(boolean firstUseCompleted) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(firstUseCompletedKey, firstUseCompleted);
        editor.commit();
    }

    public void setKCID(String kcid) {
        if (kcid != null && kcid.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            String keyName = secureNameForKey(kcidKey);
            String keyValue = secureValue(kcid);
            if (keyName != null && keyValue != null) {
                editor.putString(keyName, keyValue);
            }
            editor.commit();
        }
    }

    public void setUserAccountJSON(String userAccountJSON) {
        if (userAccountJSON != null && userAccountJSON.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            String keyName = secureNameForKey(userAccountKey);
            String keyValue = secureValue(userAccountJSON);
            if (keyName != null && keyValue != null) {
                editor.putString(keyName, keyValue);
            }
            editor.commit();
        }
    }

    public void setFakeDeviceId(String fakeDeviceId) {
        if (fakeDeviceId != null && fakeDeviceId.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            String keyName = secureNameForKey(fakeDeviceIdKey);
            String keyValue = secureValue(fakeDeviceId);
            if (keyName != null && keyValue != null) {
                editor.putString(keyName, keyValue);
            }
            editor.commit();
        }
    }

    public void setSavedCookie(String savedCookie) {
        if (savedCookie != null && savedCookie.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            String keyName = secureNameForKey(savedCookieKey);
            String keyValue = secureValue(savedCookie);
            if (keyName != null && keyValue != null) {
                editor.putString(keyName, keyValue);
            }
            editor.commit();
        }
    }

    public String getSavedCookie() {
        String keyName = secureNameForKey(savedCookieKey);
        if (keyName != null) {
            String keyValue = prefs.getString(keyName, null);
            return valueFromSecureValue(keyValue);
        }
        return null;
    }

    public static final String logSeqNumKey = "log_seq_num";

    /**
     * Reads, increments and writes back a persisted counter. On a fresh store the first call
     * returns 1, then 2 and so on across launches, because commit writes synchronously before the
     * value is returned.
     */
    public long getNextLogSeqNum() {
        long nextLogSeqNum = prefs.getLong(logSeqNumKey, 0);
        nextLogSeqNum++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(logSeqNumKey, nextLogSeqNum);
        editor.commit();
        return nextLogSeqNum;
    }

    // Voice Search Transaction ID related.
    protected static final String voiceSearchDialogIdKey = "voice_search_dialog_id";

    /**
     * Reads the entry that setVoiceSearchDialogId writes; both hash voiceSearchDialogIdKey.
     */
    public String getVoiceSearchTransactionId() {
        String keyName = secureNameForKey(voiceSearchDialogIdKey);
        if (keyName != null) {
            String keyValue = prefs.getString(keyName, null);
            return valueFromSecureValue(keyValue);
        }
        return null;
    }

    public void setVoiceSearchDialogId(String dialogId) {
        if (dialogId != null && dialogId.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            String keyName = secureNameForKey(voiceSearchDialogIdKey);
            String keyValue = secureValue(dialogId);
            if (keyName != null && keyValue != null) {
                editor.putString(keyName, keyValue);
            }
            editor.commit();
        }
    }

    /******************************************************
     * baseSP methods 定义需要存在base SharedPreference中的数据
     *******************************************************/

    protected static final String userNameKey = "user_name";
    protected static final String dbCopyResultKey = "db_copy_result";
    protected static final String isFirstStartKey = "IsFirstStart";
    public static final String appVersionCodeKey = "app_version_code";
    protected static final String hasForcedUpgradeIgnoredKey = "key_has_forced_upgrade_ignored";
    protected static final String syncWebsiteUsernameKey = "key_sync_website_username";
    protected static final String syncWebsitePasswordKey = "key_sync_website_password";
    protected static final String localDbFileVersionKey = "key_local_db_file_version";
    protected static final String lastCheckUpdateTimeKey = "key_last_checkupdate_time";//用于APP版本更新
    protected static final String lastOpenTimeKey = "key_last_open_time";
    protected static final String networkingSequenceKey = "key_networking_sequence";

    /**
     * Static, so it can be called without an instance; returns false until setDBCopyed(true) has
     * committed.
     */
    public static boolean isDBCopyed() {
        return basePrefs.getBoolean(dbCopyResultKey, false);
    }

    public static boolean setDBCopyed(boolean dbCopyResult) {
        // Returns the result of commit, which is true when the write reached storage.
        return basePrefs.edit().putBoolean(dbCopyResultKey, dbCopyResult).commit();
    }

    public static boolean getIsFirstStart() {
        // Defaults to true, so it reads as a first start until setIsFirstStart(false) is
        // committed.
        return basePrefs.getBoolean(isFirstStartKey, true);
    }

    public static boolean setIsFirstStart(boolean isFirstStart) {
        return basePrefs.edit().putBoolean(isFirstStartKey, isFirstStart).commit();
    }

    /**
     * 保存地址信息
     */
    public void saveAddr(List<City> cityList) {
        // Serializes the whole list into one JSON string in massPrefs, replacing any earlier list
        // rather than merging with it.
        Gson gson = new Gson();
        String jsonString = NBSGsonInstrumentation.toJson(gson, cityList);
        massPrefs.edit().putString(cityListKey, jsonString).commit();
    }

    public void removeAddr() {
        massPrefs.edit().remove(cityListKey).commit();
    }

    /**
     * 获取地址信息
     */
    public ArrayList<City> getAddrList() {
        // When nothing is stored, the empty default is parsed. Unlike getChatDialogs there is no
        // fallback here, so callers get whatever that parse returns.
        String jsonString = massPrefs.getString(cityListKey, "");
        Gson gson = new Gson();
        Type type = new TypeToken<List<City>>() {
        }.getType();
        ArrayList<City> cityList = NBSGsonInstrumentation.fromJson(gson, jsonString, type);
        return cityList;
    }

    public int getVersionCode() {
        // 0 when setVersionCode has never been called.
        return basePrefs.getInt(appVersionCodeKey, 0);
    }


    public void setVersionCode(int versionCode) {
        basePrefs.edit().putInt(appVersionCodeKey, versionCode).commit();
    }

    public void setHasForcedUpgradeIgnored(boolean hasForcedUpgradeIgnored) {
        basePrefs.edit().putBoolean(hasForcedUpgradeIgnoredKey, hasForcedUpgradeIgnored).commit();
    }

    public boolean hasForcedUpgradeIgnored() {
        return basePrefs.getBoolean(hasForcedUpgradeIgnoredKey, false);
    }

    public void saveSyncWebsiteUsername(String userName) {
        basePrefs.edit().putString(syncWebsiteUsernameKey, userName).commit();
    }

    public String getSyncWebsiteUsername() {
        return basePrefs.getString(syncWebsiteUsernameKey, "");
    }

    public void saveSyncWebsitePassword(String password) {
        basePrefs.edit().putString(syncWebsitePasswordKey, password).commit();
    }

    public String getSyncWebsitePassword() {
        return basePrefs.getString(syncWebsitePasswordKey, "");
    }


    public long getLocalProductsDBFileVersion() {
        return basePrefs.getLong(localDbFileVersionKey, 0);
    }

    public void setLocalProductsDBFileVersion(long dbFileVersion) {
        basePrefs.edit().putLong(localDbFileVersionKey, dbFileVersion).commit();

    }

    public boolean getJpushIsSetAlias() {
        return basePrefs.getBoolean(jpushIsSetAliasKey, false);
    }

    public void setJpushAliasSucc(boolean succ) {
        basePrefs.edit().putBoolean(jpushIsSetAliasKey, succ).commit();
    }


    public long getLastCheckUpdateTime() {
        return basePrefs.getLong(lastCheckUpdateTimeKey, 0);
    }

    public void setLastCheckUpdateTime() {
        // Stores the current wall-clock time in milliseconds; getLastCheckUpdateTime returns 0
        // before the first call.
        basePrefs.edit().putLong(lastCheckUpdateTimeKey, System.currentTimeMillis()).commit();
    }

    public long getLastOpenTime() {
        return basePrefs.getLong(lastOpenTimeKey, 0);
    }

    public void setLastOpenTime() {
        basePrefs.edit().putLong(lastOpenTimeKey, System.currentTimeMillis()).commit();
    }

    public void saveUserName(String userName) {
        // userName + "" turns null into the text "null", so saving null later reads back as "null"
        // rather than as absent.
        SharedPreferences.Editor editor = prefs.edit();
        String keyName = secureNameForKey(userNameKey);
        String keyValue = secureValue(userName + "");
        if (keyName != null && keyValue != null) {
            editor.putString(keyName, keyValue);
        }
        editor.commit();
    }

    /**
     * Returns "" only when name hashing fails; when no entry is saved it returns null from
     * valueFromSecureValue.
     */
    public String getUserName() {
        String keyName = secureNameForKey(userNameKey);
        if (keyName == null) {
            return "";
        } else {
            String keyValue = prefs.getString(keyName, null);
            return valueFromSecureValue(keyValue);
        }
    }

    public void setNetworkingSequence(long sequence) {
        SharedPreferences.Editor editor = prefs.edit();
        String keyName = secureNameForKey(networkingSequenceKey);
        // Stored as decimal text, then encrypted; getNetworkSequence parses it back into a long.
        String keyValue = secureValue(sequence + "");
        if (keyName != null && keyValue != null) {
            editor.putString(keyName, keyValue);
        }
        editor.commit();
    }

    public long getNetworkSequence() {
        String keyName = secureNameForKey(networkingSequenceKey);
        if (keyName != null) {
            String keyValue = valueFromSecureValue(prefs.getString(keyName, null));
            long sequence = 0;
            try {
                // With no entry, keyValue is null and Long.parseLong(null) throws
                // NumberFormatException, so a missing or undecryptable value gives 0.
                sequence = Long.parseLong(keyValue);
            } catch (NumberFormatException e) {
            }

            return sequence;
        }
        return 0;
    }

    /**
     * Stores seq as given under a hashed name, which matches the plain-text parse in getCleentSeq;
     * the encrypted keyValue only decides whether the write happens. A null seq passes that check
     * as "null", and putString with a null value removes the entry.
     */
    public void setClientSeq(String seq) {
        SharedPreferences.Editor editor = prefs.edit();
        String keyName = secureNameForKey("seq");
        String keyValue = secureValue(seq + "");
        if (keyName != null && keyValue != null) {
            // Here the commit happens only inside this branch, unlike the other setters, which
            // always commit.
            editor.putString(keyName, seq).commit();
        }
    }

    /**
     * Returns 0 when the name cannot be hashed, when nothing is stored, or when the stored text is
     * not a valid long, for example "12a".
     */
    public long getCleentSeq() {
        long result = 0;
        String keyName = secureNameForKey("seq");
        if (!TextUtils.isEmpty(keyName)) {
            String keyValue = prefs.getString(keyName, "");
            if (!TextUtils.isEmpty(keyValue)) {
                try {
                    result = Long.parseLong(keyValue);
                } catch (Exception e) {
                    result = 0;
                }
            }
        }
        return result;
    }

    public boolean getJpushIsSetTags() {
        // Defaults to true, unlike the alias flag, which defaults to false.
        return basePrefs.getBoolean(jpushIsSetTagsKey, true);
    }

    public void setJpushTagsSucc(boolean succ) {
        basePrefs.edit().putBoolean(jpushIsSetTagsKey, succ).commit();
    }

    public Set<String> getPushErrorTags() {
        // The tag set is kept as one string, and JpushMessage converts it to and from a set, so
        // both directions must go through those two methods.
        String keyValue = basePrefs.getString(jpushErrorTagsKey, null);
        return JpushMessage.formString2Tags(keyValue);
    }

    public void setPushErrorTags(Set<String> tags) {
        String keyValue = JpushMessage.toString4Tags(tags);
        basePrefs.edit().putString(jpushErrorTagsKey, keyValue).commit();
    }

    public void setMipushAliasSucc(boolean succ) {
        basePrefs.edit().putBoolean(mipushIsSetAliasKey, succ).commit();
    }

    public String getPublicKey() {
        // Plain text in prefs; "" when no key has been saved.
        return prefs.getString(rsaPublicKeyKey, "");
    }

    public void setPublicKey(String key) {
        prefs.edit().putString(rsaPublicKeyKey, key).commit();
    }

    public long getDailyRecommandTimeStmp() {
        // The name is hashed but the value is a plain long in basePrefs, so this and the following
        // hashed-name entries are not read through valueFromSecureValue.
        String keyName = secureNameForKey(dailyRecommandKey);
        return basePrefs.getLong(keyName, 0);
    }

    public void setDailyRecommandTimeStmp(long value) {
        String keyName = secureNameForKey(dailyRecommandKey);
        basePrefs.edit().putLong(keyName, value).commit();
    }

    public void setDailyRecommandNew(boolean hasNew) {
        String keyName = secureNameForKey(dailyRecommandHasNewKey);
        basePrefs.edit().putBoolean(keyName, hasNew).commit();
    }

    public boolean getDailyRecommandNew() {
        String keyName = secureNameForKey(dailyRecommandHasNewKey);
        return basePrefs.getBoolean(keyName, false);
    }

    public boolean getDialogInited() {
        String keyName = secureNameForKey(dialogInitedKey);
        return basePrefs.getBoolean(keyName, false);
    }

    public void setDialogInited(boolean value) {
        String keyName = secureNameForKey(dialogInitedKey);
        basePrefs.edit().putBoolean(keyName, value).commit();
    }

    public long getMessageSequence() {
        String keyName = secureNameForKey(messageSequenceKey);
        return basePrefs.getLong(keyName, 0);
    }

    public void setMessageSequence(long value) {
        String keyName = secureNameForKey(messageSequenceKey);
        basePrefs.edit().putLong(keyName, value).commit();
    }

    public ArrayList<DialoagMessageEntity> getChatDialogs() {
        Gson gson = new Gson();
        // The key ends with the current user id, so each account keeps its own list;
        // BaseYMTApp.getApp().userAccount must be set whenever this runs.
        String jsonString = basePrefs.getString(chatDialogsKey + BaseYMTApp.getApp().userAccount.getUserId(), "");
        Type type = new TypeToken<ArrayList<DialoagMessageEntity>>() {
        }.getType();
        ArrayList<DialoagMessageEntity> chatMessages = NBSGsonInstrumentation.fromJson(gson, jsonString, type);
        // A null parse result becomes an empty list, so callers never receive null.
        return chatMessages == null ? new ArrayList<DialoagMessageEntity>() : chatMessages;
    }

    public void setChatDialogs(ArrayList<DialoagMessageEntity> chatDialogs) {
        if (chatDialogs == null) {
            // Null stores an empty string under the user's key instead of removing the entry.
            basePrefs.edit().putString(chatDialogsKey + BaseYMTApp.getApp().userAccount.getUserId(), "").commit();
        } else {
            Gson gson = new Gson();
            String jsonString = NBSGsonInstrumentation.toJson(gson, chatDialogs);
            basePrefs.edit().putString(chatDialogsKey + BaseYMTApp.getApp().userAccount.getUserId(), jsonString).commit();
        }
    }

    public String getChattingSysHints() {
        return basePrefs.getString(chattingSysHintsKey, null);
    }

    public void setChattingSysHints(String value) {
        basePrefs.edit().putString(chattingSysHintsKey, value).commit();
    }

    /**
     * Writes the caller's key as given into basePrefs, with the same effect as setStringToBaseSP.
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = basePrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * An overload unrelated to the HMAC getString(byte[], byte[]); it returns "" when the key is
     * absent.
     */
    public String getString(String key) {
        return basePrefs.getString(key, "");
    }

    public void setStringToBaseSP(String key, String value) {
        SharedPreferences.Editor editor = basePrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getStringFromBaseSP(String key) {
        return basePrefs.getString(key, "");
    }

    public void setTakePhotoPath(String path) {
        basePrefs.edit().putString(photoPathKey, path).commit();
    }

    public String getTakePhotoPath() {
        return basePrefs.getString(photoPathKey, "");
    }

    public String getClientConfig() {
        return basePrefs.getString(clientConfigKey, "");
    }

    public void saveClientConfig(String clientConfig) {
        basePrefs.edit().putString(clientConfigKey, clientConfig).commit();
    }

    public String getUnuploadVideo() {
        // Returns null when absent, where most other plain getters here default to "".
        String value = basePrefs.getString(unuploadVideoKey, null);
        return value;
    }

    public void setUnuploadVideo(String value) {
        basePrefs.edit().putString(unuploadVideoKey, value).commit();
    }

    public String getYmtTags() {
        String value = basePrefs.getString(ymtTagsKey, null);
        return value;
    }

    public void setYmtTags(String value) {
        basePrefs.edit().putString(ymtTagsKey, value).commit();
    }

    /**
     * 获取已验证手机号码
     */
    public String getVerifiedPhoneNumber() {
        // Uses the same encrypted scheme as the prefs getters but reads through basePrefs; both
        // open the same file, so the entry is in the same store.
        String keyName = secureNameForKey(verifiedPhoneNumberKey);
        if (keyName != null) {
            String keyValue = valueFromSecureValue(basePrefs.getString(keyName, null));
            return keyValue;
        }
        return null;
    }

    /**
     * 设置已验证手机号码
     */
    public void setVerifiedPhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = basePrefs.edit();
        String keyName = secureNameForKey(verifiedPhoneNumberKey);
        // Unlike the other encrypted setters, null or empty input removes the stored number
        // instead of leaving it in place.
        if (phoneNumber != null && phoneNumber.length() > 0) {
            String keyValue = secureValue(phoneNumber);
            if (keyName != null && keyValue != null) {
                editor.putString(keyName, keyValue);
            }
        } else {
            if (keyName != null) {
                editor.remove(keyName);
            }
        }
        editor.commit();
    }

    public void setOnlineTime(String time) {
        // Plain string in massPrefs under a literal key.
        massPrefs.edit().putString(onlineTime, time).commit();
    }

    /**
     * 置零找货动态相关
     */
    public void zeroFindDynamic() {
        // Two separate edits and commits, so the count and the head are written one after the
        // other and not as a single update.
        massPrefs.edit().putInt(userFindNewsNumKey, 0).commit();
        massPrefs.edit().putString(userFindNewsHeadKey, "").commit();
    }


}
