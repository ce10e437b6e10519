/*
 * Request and response types for uploading and deleting videos. The two upload requests carry a
 * file path, a data type and ids joined with underscores. Their getPostBlob reads the whole file
 * into a byte array as the post body, while toJSONObject writes the request's fields through Gson.
 * The two delete requests carry only JSON fields and return a null blob. VideoDelResponse keeps
 * just a status, where any nonzero value counts as an error, and PublishVideoUploadResponseV5 adds
 * three URL strings to YmtResponse.
 */
package com.cyrotec.app.mass.api;

import com.google.gson.Gson;
import com.cyrotec.app.fetchers.api.IAPIObject;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.fetchers.api.IAPIResponse;
import com.cyrotec.app.mass.pluginConnector.YmtResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishVideoUploadApi {

    public static class VideoDelResponse implements IAPIResponse {
        private int status;

        public int getStatus() {
            return status;
        }

        @Override
        public boolean isStatusError() {
            return status != 0;
        }

        @Override
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public void populateUsingJSONObject(JSONObject jsonObject)
                throws JSONException {
            // A null object leaves status at its current value, which is 0 for a new instance.
            if (jsonObject != null) {
                Gson gson = new Gson();
                // Parses into a throwaway instance and copies only status, so a reply without a
                // "status" key yields 0 and is read as success.
                VideoDelResponse response = gson.fromJson(jsonObject.toString(), PublishVideoUploadApi.VideoDelResponse.class);
                status = response.getStatus();
            }
        }
    }

    public static class UserVideoUploadRequestV5 implements IAPIRequest {

        /**
         * Holds the ids already joined by format, so the JSON carries one string such as "3_17_42"
         * rather than an array.
         */
        public String ids;
        public int data_type;
        /**
         * Written into the JSON by toJSONObject along with the other public fields, and opened by
         * getVideoPile as the source of the post body.
         */
        public String videoFilePath;

        public UserVideoUploadRequestV5(String videoFilePath,List<Long> ids, int data_type){
            this.videoFilePath = videoFilePath;
            this.data_type = data_type;
            this.ids = format(ids);
        }

        // Joins the ids with "_"
        private String format(List<Long> ids){
            String result = "";
            // A null or empty list gives an empty string; for example, [3, 17, 42] appends "3_",
            // then "17_", then "42", leaving no trailing separator.
            if(ids != null && ids.size() > 0){
                StringBuffer buffer = new StringBuffer();
                for(int i = 0; i < ids.size(); i++){
                    if(i == ids.size() - 1){
                        buffer.append("" + String.valueOf(ids.get(i)));
                    }else{
                        buffer.append(String.valueOf(ids.get(i)) + "_");
                    }
                }
                result = buffer.toString();
            }
            return result;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            Gson gson = new Gson();
            // Gson writes every non-static field by its name, so the object has the keys ids,
            // data_type and videoFilePath.
            return new JSONObject(gson.toJson(this));
        }

        @Override
        public byte[] getPostBlob() {
            // A failed read is rethrown unchecked, since this method cannot declare IOException.
            try {
                return getVideoPile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }

        /**
         * Reads the whole file into memory in 1024-byte chunks, so memory use grows with the video
         * size. If the file cannot be opened, the IOException propagates, and so does a read
         * failure inside the loop.
         */
        public byte[] getVideoPile()
                throws IOException {
            File f = new File(videoFilePath);
            long videoSize = f.length();
            FileInputStream fis = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n = 0;
            try {
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                return bos.toByteArray();
            } catch (IOException e) {
                // Logs the trace and rethrows, so the failure still reaches getPostBlob, which
                // wraps it.
                e.printStackTrace();
                throw e;
            } finally {
                // Runs whether the copy finished or the read failed, so the file handle is
                // released in both cases.
                fis.close();
                bos.close();
            }
        }

    }

    /**
     * Same fields and behaviour as UserVideoUploadRequestV5: a path, underscore-joined ids and
     * data_type, with the file contents as the post body.
     */
    public static class PublishVideoUploadRequestV5 implements IAPIRequest {
        public String ids;
        public int data_type;
        public String videoFilePath;

        public PublishVideoUploadRequestV5(String videoFilePath,List<Long> ids, int data_type){
            this.videoFilePath = videoFilePath;
            this.data_type = data_type;
            this.ids = format(ids);
        }

        // Joins the ids with "_"
        private String format(List<Long> ids){
            String result = "";
            // For example, a single id [5] gives "5", and a null or empty list gives "".
            if(ids != null && ids.size() > 0){
                StringBuffer buffer = new StringBuffer();
                for(int i = 0; i < ids.size(); i++){
                    if(i == ids.size() - 1){
                        buffer.append("" + String.valueOf(ids.get(i)));
                    }else{
                        buffer.append(String.valueOf(ids.get(i)) + "_");
                    }
                }
                result = buffer.toString();
            }
            return result;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {

            Gson gson = new Gson();
            return new JSONObject(gson.toJson(this));
        }

        @Override
        public byte[] getPostBlob() {
            // An IOException is rethrown wrapped in a RuntimeException, since getPostBlob cannot
            // declare it.
            try {
                return getVideoPile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }

        /**
         * Reads the whole file in 1024-byte chunks. An open failure propagates, and so does a read
         * failure in the loop.
         */
        public byte[] getVideoPile()
                throws IOException {
            File f = new File(videoFilePath);
            long videoSize = f.length();
            FileInputStream fis = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n = 0;
            try {
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                return bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                fis.close();
                bos.close();
            }
        }
    }

    /**
     * Builds a JSON body with the keys related_id, data_type and v_url and sends no post blob; any
     * field left unset stays null, and Gson leaves it out by default.
     */
    public static class UserVideoDelRequest implements IAPIRequest {

        private String related_id;
        /**
         * A String here, so Gson writes it as a JSON string, unlike the int data_type of the
         * upload requests.
         */
        private String data_type;
        private String v_url;

        /**
         * This setter fills related_id, so the value appears under the key "related_id", not
         * "supply_id".
         */
        public void setSupply_id(String related_id) {
            this.related_id = related_id;
        }

        public void setV_url(String v_url) {
            this.v_url = v_url;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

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
     * JSON body with the keys supply_id and v_url; a setter that is never called leaves its key
     * out of the output.
     */
    public static class PublishVideoDelRequest implements IAPIRequest {

        private String supply_id;
        private String v_url;

        public void setSupply_id(String supply_id) {
            this.supply_id = supply_id;
        }

        public void setV_url(String v_url) {
            this.v_url = v_url;
        }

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
     * Adds the pre_url, saved_url and url strings to the fields inherited from YmtResponse.
     */
    public static class PublishVideoUploadResponseV5 extends YmtResponse {
        public String pre_url;
        public String saved_url;
        public String url;
    }
}
