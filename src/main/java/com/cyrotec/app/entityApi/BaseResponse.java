/*
 * Carries the common fields of a server reply: status, flags, a user-facing message, a show type,
 * a redirect link, and an added score with its message. populateFromJson fills them from a parsed
 * JSON object, and the getters and setters expose them to subclasses and callers.
 */
package com.cyrotec.app.entityApi;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    protected int status;
    protected String flags = "";
    protected String userMsg = "";
    protected int showType;
    protected String redirectUrl = "";
    protected int addScore;
    protected String addScoreMsg = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getUserMsg() {
        return userMsg;
    }

    public void setUserMsg(String userMsg) {
        this.userMsg = userMsg;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public int getAddScore() {
        return addScore;
    }

    public void setAddScore(int addScore) {
        this.addScore = addScore;
    }

    public String getAddScoreMsg() {
        return addScoreMsg;
    }

    public void setAddScoreMsg(String addScoreMsg) {
        this.addScoreMsg = addScoreMsg;
    }

    /**
     * Only keys present in the object overwrite fields, so absent keys keep their current values
     * (empty strings and 0 on a fresh instance), and a null object changes nothing. The opt
     * accessors fall back instead of throwing, so a status of "abc" becomes 0. For example,
     * {"status":1,"user_msg":"ok"} sets status to 1 and userMsg to "ok" and leaves every other
     * field untouched.
     */
    public void populateFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            if (jsonObject.has("status")) {
                status = jsonObject.optInt("status");
            }
            if (jsonObject.has("flags")) {
                flags = jsonObject.optString("flags");
            }
            if (jsonObject.has("user_msg")) {
                userMsg = jsonObject.optString("user_msg");
            }
            if (jsonObject.has("show_type")) {
                showType = jsonObject.optInt("show_type");
            }

            if (jsonObject.has("redirect_url")) {
                redirectUrl = jsonObject.optString("redirect_url");
            }
            if (jsonObject.has("add_score")) {
                addScore = jsonObject.optInt("add_score");
            }
            if (jsonObject.has("add_score_msg")) {
                addScoreMsg = jsonObject.optString("add_score_msg");
            }

        }
    }
}
