package com.cyrotec.app.mass.api;

import com.cyrotec.app.mass.pluginConnector.YmtRequest;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;
import com.cyrotec.app.util.FileStorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Uploading a recorded voice message.
 */
public class AudioApi {

    /**
     * Sends customer_id, duration and timeStamp as parameters, with the whole audio file as the
     * post body. The local path is not sent.
     */
    public static class VoiceUploadRequest extends YmtRequest {
        public String customer_id;
        public String duration;
        public String timeStamp;
        private transient String filePath;

        public VoiceUploadRequest(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public byte[] getPostBlob() {
            // A failed read is rethrown unchecked, since this method cannot declare IOException.
            try {
                return FileStorageUtil.readData(new File(filePath));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class VoiceUploadResponse extends YmtResponse {
    }
}
