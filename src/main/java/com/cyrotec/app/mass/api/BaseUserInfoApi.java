/*
 * Request and response types for binding a push registration id and for app sharing, all built on
 * YmtRequest and YmtResponse. The requests only store their constructor arguments in fields, and
 * the responses add at most a ShareEntity.
 */
package com.cyrotec.app.mass.api;

import com.cyrotec.app.mass.apiEntityV5.ShareEntity;
import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;

public class BaseUserInfoApi {
    public static class BindPushRegIdRequest extends YmtRequest {
        public BindPushRegIdRequest(String registeration_id, String type) {
            // The constructor parameter is spelled differently from the field; its value is stored
            // in registration_id.
            this.registration_id = registeration_id;
            this.type = type;
        }

        private String type;//序列化
        private String registration_id;//序列化
    }

    public static class BindPushRegIdResponse extends YmtResponse {

    }

    public static class AppShareRequest extends YmtRequest {
        public AppShareRequest(int share_type, int share_target, String share_param) {
            this.share_type = share_type;
            this.share_target = share_target;
            // A null share_param is replaced with an empty string, so the field is never null
            // right after construction.
            this.share_param = share_param == null ? "" : share_param;
        }

        public int share_type;
        public int share_target;
        public String share_param;
    }

    public static class AppShareResponse extends YmtResponse {
        public ShareEntity share;
    }

    public static class AppShareGetScoreRequest extends YmtRequest {
        public AppShareGetScoreRequest(int share_type, int share_target) {
            this.share_type = share_type;
            this.share_target = share_target;
        }

        public int share_type;
        public int share_target;
    }

    public static class AppShareGetScoreResponse extends YmtResponse {

    }
}
