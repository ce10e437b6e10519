/*
 * Defines the SMS login calls: fetching a captcha, verifying it, checking login state and logging
 * out. Requests turn themselves into JSON through Gson, so each key equals a field name. Responses
 * parse the reply with Gson into a temporary instance and copy its fields onto this one. The seqNo
 * returned with the captcha is the value SmsVerifyRequest takes as its seqNo argument.
 */
package com.cyrotec.app.wuliu.api;

import com.google.gson.Gson;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;
import com.cyrotec.app.wuliu.YMTApp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册/登录 短信验证APi
 */
public class SmsVerifyApi {

    public static class SmsVerifyRequest implements IAPIRequest {
        private String vcode;
        private String seqNo;
        private String code;
        private String mobile;

        /**
         * 认证
         *
         * @param vcode 验证码
         * @param seqNo 验证码发送流水号
         * @param code  设备串号
         * @param mobile 手机号码
         */
        public SmsVerifyRequest(String vcode, String seqNo, String code,String mobile) {
            super();
            this.vcode = vcode;
            this.seqNo = seqNo;
            this.code = code;
            this.mobile = mobile;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            // Gson writes vcode, seqNo, code and mobile under those names. With default Gson
            // settings a null field is left out, not written as null.
            Gson gson = new Gson();
            return new JSONObject(gson.toJson(this));
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }

    }

    public static class SmsVerifyResponse implements IAPIResponse {

        private int status;
        private int[] user_tags;

        /**
         * Keys absent from the reply keep these empty-string defaults, because Gson builds the
         * temporary instance through the no-arg constructor, which runs the field initialisers.
         */
        private String uid = "";
        private String session_id = "";
        private String mobile = "";
        private String sid = "";
        private String nickname = "";
        private long customer_id;
        private String channel= "";

        public String getNickname() {
            return nickname;
        }

        public long getCustomerId() {
            return customer_id;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jroot) throws JSONException {
            Gson gson = new Gson();
            SmsVerifyResponse response = gson.fromJson(jroot.toString(), SmsVerifyResponse.class);
            this.status = response.status;
            this.uid = response.uid;
            this.session_id = response.session_id;
            this.mobile = response.mobile;
            this.sid = response.sid;
            this.nickname = response.nickname;
            this.customer_id = response.customer_id;
            this.channel = response.channel;
            this.user_tags = response.user_tags;
        }

        @Override
        public boolean isStatusError() {
            // Status 0 means success; any other value is an error.
            return status != 0;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }


        public int getStatus() {
            return status;
        }

        public String getUid() {
            return uid;
        }

        public String getSid() {
            return sid;
        }

        public String getSessionId() {
            return session_id;
        }

        public String getChannel() {
            return channel;
        }

        /**
         * Returns the first tag, or 0 when user_tags is null or empty; for example [3, 5] gives 3.
         */
        public int getUserTag() {
            int tmp = 0;
            if(user_tags != null && user_tags.length > 0){
                tmp = user_tags[0];
            }
            return tmp;
        }
    }

    /**
     * Serialises to {"mobile": ...}; the field is declared below the constructor but Gson still
     * picks it up.
     */
    public static class GetSmsCaptchaRequest implements IAPIRequest {

        /**
         * 获取短信验证码
         * @param mobile 手机号
         */
        public GetSmsCaptchaRequest(String mobile) {
            super();
            this.mobile = mobile;
        }

        private String mobile;

        @Override
        public JSONObject toJSONObject() throws JSONException {
            Gson gson = new Gson();
            return new JSONObject(gson.toJson(this));
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }

    }

    public static class GetSmsCaptchaResponse implements IAPIResponse {

        private String seqNo = "";
        private String sms_method;
        private int status;
        private int is_new = 0;
        public int getStatus() {
            return status;
        }

        public boolean isVoice(){
            // True only for the exact string "voice"; null or any other method gives false.
            return "voice".equals(sms_method);
        }

        public boolean isNewUser(){
            // Only is_new equal to 1 counts as a new user; the default 0, or a value such as 2,
            // gives false.
            return 1 == is_new;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jroot) throws JSONException {
            Gson gson = new Gson();
            GetSmsCaptchaResponse response = gson.fromJson(jroot.toString(), GetSmsCaptchaResponse.class);
            this.status = response.status;
            this.seqNo = response.seqNo;
            this.sms_method = response.sms_method;
            this.is_new = response.is_new;
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }

        public String getSeqNo() {
            return seqNo;
        }

    }

    /**
     * 验证之后返回的登录状态
     */
    public static class PhoneLoginCheckResponse implements IAPIResponse {

        private int status;
        private int[] user_tags;
        private FindItemNews dynamic;

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        public int getStatus() {
            return status;
        }

        public boolean isInVaild() {
            // Only status 1 counts as invalid.
            return status == 1;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jroot) throws JSONException {
            Gson gson = new Gson();
            PhoneLoginCheckResponse response = gson.fromJson(jroot.toString(), PhoneLoginCheckResponse.class);
            this.status = response.status;
            this.user_tags = response.user_tags;
            this.dynamic = response.dynamic;
        }

        @Override
        public boolean isStatusError() {
            // Here only status 0 counts as an error, the opposite convention to SmsVerifyResponse.
            // Status 1 passes this check, yet isInVaild reports it.
            return status == 0;
        }

        /**
         * Same rule as SmsVerifyResponse.getUserTag: first tag, or 0 when there are none.
         */
        public int getUserTag() {
            int tmp = 0;
            if(user_tags != null && user_tags.length > 0){
                tmp = user_tags[0];
            }
            return tmp;
        }


        public FindItemNews getDynamic() {
            return dynamic;
        }

        public void setDynamic(FindItemNews dynamic) {
            this.dynamic = dynamic;
        }

    }


    public static class PhoneLoginCheckRequest implements IAPIRequest {

        /**
         * Takes the verified phone number and device code at construction, so both must be set
         * before the request is created; later changes are not seen.
         */
        public PhoneLoginCheckRequest() {
            phone = YMTApp.getApp().getAppPrefs().getVerifiedPhoneNumber();
            code = YMTApp.getApp().codeManager.getCode();
        }

        private String phone;
        private String code;

        @Override
        public JSONObject toJSONObject() throws JSONException {
            Gson gson = new Gson();
            return new JSONObject(gson.toJson(this));
        }

        @Override
        public byte[] getPostBlob() {
            return null;
        }
    }

    /**
     * Adds no fields to YmtRequest and inherits everything from it.
     */
    public static class phoneLogoutRequest extends YmtRequest{

    }

    public static class phoneLogoutResponse extends YmtResponse{

    }

    /**
     * Filled by Gson from the reply's "dynamic" object; has_new and user_head map by field name.
     */
    public static class FindItemNews implements Serializable {
        public int has_new;
        public String user_head;
    }

}
