/*
 * Holds the signed-in user's account state in memory and persists it as one JSON string in
 * BaseAppPreferences. The three-argument constructor restores that state. Setters and
 * resetUserIdAndSessionKey change fields only in memory; nothing is stored until save() writes
 * toJson() back and announces the change through NotificationCenter. resetUserIdAndSessionKey
 * decrypts a Base64 value holding an IV and an AES-CBC encrypted session key and records whether
 * the id or the key changed; save() turns those flags into one of three events.
 */
package com.cyrotec.app.applicaiton;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cyrotec.app.mass.pluginConnector.interfaces.IUserAccount;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.NotificationCenter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门用于保存用户账号信息
 */
public class UserAccount implements IUserAccount {
    /**
     * Event names sent by save(); exactly one is sent per save of a preference-backed account,
     * chosen by the change flags.
     */
    public static final String EVENT_ID_CHANGED = "UserAccountIdChangedEvent";
    public static final String EVENT_SESSION_KEY_CHANGED = "UserAccountSessionKeyChangedEvent";
    public static final String EVENT_INFO_UPDATED = "UserAccountInfoUpdatedEvent";

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String AES_ALGORITHM = "AES";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_SESSION_KEY = "sessionKey";
    private static final String KEY_IS_REGISTERED = "isRegistered";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    private static final String KEY_IS_PHONE_VERIFIED = "isPhoneVerified";
    private static final String KEY_ZIP_CODE = "zipCode";
    private static final String KEY_FAILED_CHANGE_PASSWORD_COUNT = "failedChangePasswordCount";
    private static final String KEY_SID = "sid";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    /**
     * The stored key is spelled this way; changing it would lose the channel of accounts already
     * saved under it.
     */
    private static final String KEY_CHANNEL = "channle";

    /**
     * The key is the first 16 bytes of appInfo.f(), and the IV is the first 16 bytes of the
     * decoded input.
     */
    private static final int AES_KEY_LENGTH = 16;
    private static final int AES_IV_LENGTH = 16;

    private AppInfo appInfo;
    private BaseAppPreferences preferences;
    private NotificationCenter notificationCenter;

    private String userId;
    private byte[] sessionKey;
    private boolean registered;
    private String email;
    /**
     * Held in memory only: toJson, loadFromJson and clear do not touch it.
     */
    private String experimentId;
    private String phoneNumber;
    private boolean phoneVerified;
    private String zipCode;
    private int failedChangePasswordCount;
    /**
     * These three default to "" rather than null, and clear and loadFromJson restore "" too.
     */
    private String sid = "";
    private String customerId = "";
    private String channel = "";

    /**
     * Set by resetUserIdAndSessionKey and read by save(), which picks the event from them and then
     * resets them.
     */
    private boolean idChanged;
    private boolean sessionKeyChanged;

    /**
     * Both flags are reset after loading, so the first save() after construction sends
     * EVENT_INFO_UPDATED unless a key reset happens first. Without preferences the fields keep
     * their defaults and save() does nothing.
     */
    public UserAccount(AppInfo appInfo, BaseAppPreferences preferences, NotificationCenter notificationCenter) {
        this.appInfo = appInfo;
        this.preferences = preferences;
        this.notificationCenter = notificationCenter;

        if (this.preferences != null) {
            loadFromJson(this.preferences.getUserAccountJSON());

            idChanged = false;
            sessionKeyChanged = false;
        }
    }

    /**
     * This constructor sets no preferences or NotificationCenter, so save() does nothing for such
     * an account; a null or empty key string leaves no session key.
     */
    public UserAccount(String userId, String sessionKeyInBase64) {
        this.userId = userId;

        if (sessionKeyInBase64 != null && sessionKeyInBase64.length() > 0) {
            sessionKey = Base64.decode(sessionKeyInBase64);
        } else {
            sessionKey = null;
        }
    }

    @Override
    public void clear() {
        // Resets every persisted field; experimentId and the change flags are left unchanged.
        userId = null;
        sessionKey = null;

        registered = false;

        email = null;
        phoneNumber = null;
        phoneVerified = false;
        zipCode = null;
        sid = "";
        customerId = "";
        channel = "";
        failedChangePasswordCount = 0;
    }

    private void loadFromJson(String userAccountJson) {
        // Null or empty input leaves the fields untouched.
        if (userAccountJson == null || userAccountJson.length() == 0)
            return;

        try {
            JSONObject jsonObject;

            jsonObject = NBSJSONObjectInstrumentation.init(userAccountJson);

            // clear() runs only after parsing succeeded, so malformed JSON keeps the previous
            // values; missing keys take the defaults given to the opt calls.
            clear();
            userId = jsonObject.optString(KEY_USER_ID, null);

            String base64Key = jsonObject.optString(KEY_SESSION_KEY, null);

            if (base64Key != null && base64Key.length() > 0) {
                sessionKey = Base64.decode(base64Key);
            } else {
                sessionKey = null;
            }

            registered = jsonObject.optBoolean(KEY_IS_REGISTERED, false);
            email = jsonObject.optString(KEY_EMAIL, null);
            phoneNumber = jsonObject.optString(KEY_PHONE_NUMBER, null);
            phoneVerified = jsonObject.optBoolean(KEY_IS_PHONE_VERIFIED, false);
            zipCode = jsonObject.optString(KEY_ZIP_CODE, null);
            sid = jsonObject.optString(KEY_SID, "");
            customerId = jsonObject.optString(KEY_CUSTOMER_ID, "");
            channel = jsonObject.optString(KEY_CHANNEL, "");
            failedChangePasswordCount = jsonObject.optInt(KEY_FAILED_CHANGE_PASSWORD_COUNT, 0);
        } catch (JSONException e) {
            LogUtil.e(UserAccount.class.getName(), "JSONException inflating the UserAccount from json: " + e.getMessage());
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so a cleared account stores no userId,
     * email or sessionKey keys, and loadFromJson reads them back as null. Returns null if building
     * the string fails.
     */
    private String toJson() {
        JSONObject jsonObject;
        String userAccountJson;

        try {
            jsonObject = new JSONObject();

            jsonObject.put(KEY_USER_ID, userId);
            // Stored as ASCII Base64, the same form that loadFromJson and the second constructor
            // decode.
            jsonObject.put(KEY_SESSION_KEY, sessionKey == null || sessionKey.length <= 0 ? null : new String(Base64.encode(sessionKey), "ASCII"));
            jsonObject.put(KEY_IS_REGISTERED, registered);
            jsonObject.put(KEY_EMAIL, email);
            jsonObject.put(KEY_PHONE_NUMBER, phoneNumber);
            jsonObject.put(KEY_IS_PHONE_VERIFIED, phoneVerified);
            jsonObject.put(KEY_ZIP_CODE, zipCode);
            jsonObject.put(KEY_SID, sid);
            jsonObject.put(KEY_CUSTOMER_ID, customerId);
            jsonObject.put(KEY_CHANNEL, channel);
            jsonObject.put(KEY_FAILED_CHANGE_PASSWORD_COUNT, failedChangePasswordCount);

            userAccountJson = jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject) : jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.e(UserAccount.class.getName(), e.getMessage());
            userAccountJson = null;
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(UserAccount.class.getName(), e.getMessage());
            userAccountJson = null;
        }

        return userAccountJson;
    }

    @Override
    public boolean accountExists() {

        // Needs both an id and a session key; after an id change with a failed key reset only the
        // id is set, which counts as no account.
        return userId != null && sessionKey != null;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getExperimentId() {
        return experimentId;
    }

    @Override
    public int getFailedChangePasswordCount() {
        return failedChangePasswordCount;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public byte[] getSessionKey() {
        return sessionKey;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getZipCode() {
        return zipCode;
    }

    @Override
    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public String getChannel(){
        return channel;
    }

    @Override
    public boolean resetUserIdAndSessionKey(String userId, String base64EncodedEncryptedSessionKey) {
        boolean success;

        if (userId != null && base64EncodedEncryptedSessionKey != null) {
            try {
                idChanged = !userId.equals(this.userId);

                if (idChanged) {
                    clear();
                    this.userId = userId;
                }

                // The first 16 bytes of the decoded value are the IV, the rest is the encrypted session key
                byte[] cipherKey = new byte[AES_KEY_LENGTH];
                // appInfo.f() must supply at least 16 bytes; only the first 16 form the key.
                System.arraycopy(appInfo.f(), 0, cipherKey, 0, AES_KEY_LENGTH);

                SecretKeySpec secretKeySpec = new SecretKeySpec(cipherKey, AES_ALGORITHM);
                byte[] encryptedSessionKey = Base64.decode(base64EncodedEncryptedSessionKey);
                byte[] initialVector = new byte[AES_IV_LENGTH];

                System.arraycopy(encryptedSessionKey, 0, initialVector, 0, AES_IV_LENGTH);

                IvParameterSpec initVector = new IvParameterSpec(initialVector);
                // Example: input decoding to 48 bytes gives a 16-byte IV and 32 ciphertext bytes,
                // which PKCS7 unpadding turns into a session key of 16 to 31 bytes. Ciphertext
                // whose length is not a multiple of 16 ends in IllegalBlockSizeException and
                // false.
                byte[] content = new byte[encryptedSessionKey.length - AES_IV_LENGTH];

                System.arraycopy(encryptedSessionKey, AES_IV_LENGTH, content, 0, content.length);

                Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, initVector);

                byte[] sessionKey = cipher.doFinal(content);

                // Arrays.equals counts two nulls as equal and null against non-null as different,
                // so the first key after a clear always counts as a change.
                sessionKeyChanged = !Arrays.equals(this.sessionKey, sessionKey);

                this.sessionKey = sessionKey;

                success = true;
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(UserAccount.class.getName(), e.getMessage());
                success = false;
            } catch (InvalidKeyException e) {
                LogUtil.e(UserAccount.class.getName(), e.getMessage());
                success = false;
            } catch (InvalidAlgorithmParameterException e) {
                LogUtil.e(UserAccount.class.getName(), e.getMessage());
                success = false;
            } catch (IllegalBlockSizeException e) {
                LogUtil.e(UserAccount.class.getName(), e.getMessage());
                success = false;
            } catch (BadPaddingException e) {
                LogUtil.e(UserAccount.class.getName(), e.getMessage());
                success = false;
            } catch (NoSuchPaddingException e) {
                LogUtil.e(UserAccount.class.getName(), e.getMessage());
                success = false;
            }
        } else {
            clear();
            success = false;
        }

        return success;
    }

    @Override
    public void save() {
        LogUtil.j("save()");
        // The JSON is written before any event is sent, so listeners reading preferences see the
        // new state.
        if (preferences != null) {
            preferences.setUserAccountJSON(toJson());
            // An id change wins and also clears sessionKeyChanged, so a key that arrived with the
            // new id is not announced separately.
            if (idChanged) {
                notificationCenter.notifyEvent(EVENT_ID_CHANGED);

                idChanged = false;
                sessionKeyChanged = false;
            } else if (sessionKeyChanged) {
                notificationCenter.notifyEvent(EVENT_SESSION_KEY_CHANGED);

                sessionKeyChanged = false;
            } else {
                notificationCenter.notifyEvent(EVENT_INFO_UPDATED);
            }
        }
    }

    @Override
    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    @Override
    public void setFailedChangePasswordCount(int failedChangePasswordCount) {
        this.failedChangePasswordCount = failedChangePasswordCount;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void setPhoneVerified(boolean veryfied) {
        this.phoneVerified = veryfied;
    }

    @Override
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public String getSid() {
        return sid;
    }

    @Override
    public void setSid(String sid) {
        this.sid = sid;
    }

    @Override
    public String getCustomer_id() {
        return customerId;
    }

    @Override
    public void setCustomer_id(String customer_id) {
        this.customerId = customer_id;
    }

    @Override
    public void setChannel(String channel){
        this.channel = channel;
    }
}
