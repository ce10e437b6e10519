/*
 * Account contract that covers ids, the session id and key, registration and phone verification
 * flags, and contact fields such as phone, email and zip code. It also holds the experiment id and
 * channel and a failed password-change counter. Changes persist through save and are wiped through
 * clear.
 */
package com.cyrotec.app.mass.pluginConnector.interfaces;

/**
 * 账户信息接口
 */
public interface IUserAccount {

    void setCustomer_id(String customerId);

    String getCustomer_id();

    boolean isRegistered();

    boolean isPhoneVerified();

    void setPhoneVerified(boolean isPhoneVerified);

    String getUserId();

    String getSid();

    /**
     * Takes the session key as a String, while getSessionKey returns it as bytes.
     */
    boolean resetUserIdAndSessionKey(String userId, String sessionKey);

    byte[] getSessionKey();

    String getZipCode();

    void setZipCode(String zipCode);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    boolean accountExists();

    String getEmail();

    void clear();

    void save();

    int getFailedChangePasswordCount();

    void setSid(String sid);

    /**
     * Event name constants declared for account info, id and session key changes.
     */
    public static final String USER_ACCOUNT_INFO_UPDATED_EVENT = "UserAccountInfoUpdatedEvent";
    public static final String USER_ACCOUNT_ID_CHANGED_EVENT = "UserAccountIdChangedEvent";
    public static final String USER_ACCOUNT_SESSION_KEY_CHANGED_EVENT = "UserAccountSessionKeyChangedEvent";

    void setExperimentId(String experimentId);

    String getExperimentId();

    void setFailedChangePasswordCount(int failedChangePasswordCount);

    void setChannel(String channel);

    String getChannel();
}
