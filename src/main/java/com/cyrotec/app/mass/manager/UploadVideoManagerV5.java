/*
 * Uploads recorded videos and voice files to the server, and keeps a record of videos still
 * waiting so they can be sent again. uploadVideoFile first records the entity in the in-memory
 * videoCacheMap and in a JSON list stored in app preferences. Only when NetUtil reports network
 * type 3 or 4 does it send an asynchronous request. On success, the callback drops both records
 * and renames the local file after the server's URL. traversalUploadVideo resends from the map, or
 * from the stored list when the map is empty. The static page_from, overwritten by every
 * getInstance(String) call, picks the user-video or the publish-video request.
 */
package com.cyrotec.app.mass.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.cyrotec.app.applicaiton.BaseAppPreferences;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.fetchers.DataResponse;
import com.cyrotec.app.fetchers.api.IAPICallback;
import com.cyrotec.app.fetchers.api.IAPIRequest;
import com.cyrotec.app.mass.api.AudioApi;
import com.cyrotec.app.mass.api.PublishVideoUploadApi;
import com.cyrotec.app.mass.apiEntity.VideoPicPreviewEntity;
import com.cyrotec.app.mass.apiEntityV5.UploadVideoEntityV5;
import com.cyrotec.app.mass.pluginConnector.API;
import com.cyrotec.app.mass.util.JsonHelper;
import com.cyrotec.app.util.FileStorageUtil;
import com.cyrotec.app.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 标准用户版上传音频－视频－图片 Manager
 */
public class UploadVideoManagerV5 {
    /**
     * Created lazily by the first getInstance call and then reused for the life of the process.
     */
    private static UploadVideoManagerV5 instance;
    /**
     * Keyed by local filePath. Entries are put before each upload and removed after a successful
     * one; this map lives only in memory.
     */
    Map<String, UploadVideoEntityV5> videoCacheMap;// 待上传的视频缓存

    public static String USER_PAGE = "from_user_info_edit_page";
    /**
     * Filled lazily by loadUnuploadVideos from the preferences string and holds
     * UploadVideoEntityV5 elements. It stays null while parsing gives nothing, so each later load
     * reads preferences again.
     */
    private ArrayList savedUnuploadVideos;// 未上传的视频缓存
    private int uploadAttemptLimit = 1;
    private ArrayList<UploadVideoEntityV5> pendingVideos;
    /**
     * Remembers, for this process only, which filePaths persistUnuploadVideo has already written.
     * Entries are only ever added, so a path written once is not written again even after
     * removeUnuploadVideo drops it from the stored list.
     */
    private List<UploadVideoEntityV5> unuploadedVideos = new ArrayList<>();
    /**
     * Static, so every instance and every caller share one value; upload requests compare it with
     * USER_PAGE when they are built.
     */
    public static String page_from;

    public UploadVideoManagerV5(String page_from) {
        videoCacheMap = new HashMap<>();
        pendingVideos = new ArrayList<UploadVideoEntityV5>();
        this.page_from = page_from;
    }

    /**
     * Later calls replace page_from on the existing instance, so getInstance() without an argument
     * sets it to null, which selects publish-video requests.
     */
    public static UploadVideoManagerV5 getInstance(String page_from) {
        if (instance == null) {
            instance = new UploadVideoManagerV5(page_from);
        } else {
            instance.page_from = page_from;
        }
        return instance;
    }

    public static UploadVideoManagerV5 getInstance() {
        return getInstance(null);
    }

    /**
     * Parses preferences only while savedUnuploadVideos is null; once a list exists, the in-memory
     * copy is used and later writes keep preferences in step with it.
     */
    private void loadUnuploadVideos() {
        if (savedUnuploadVideos == null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<UploadVideoEntityV5>>() {}.getType();
            String unuploadVideo = BaseYMTApp.getApp().getAppPrefs().getUnuploadVideo();
            // A freshly built Gson is always an instance of Gson, so the else branch runs and
            // parsing goes through the instrumented wrapper.
            if (!(gson instanceof Gson)) {
                savedUnuploadVideos = (gson.fromJson(unuploadVideo, type));
            } else {
                savedUnuploadVideos = (NBSGsonInstrumentation.fromJson(gson, unuploadVideo, type));
            }
        }
    }

    /**
     * The contains check relies on the entity's equals; persistUnuploadVideo then makes a second
     * check by comparing filePath against unuploadedVideos.
     */
    private void addUnuploadVideo(UploadVideoEntityV5 video) {
        loadUnuploadVideos();

        if (savedUnuploadVideos == null) {
            persistUnuploadVideo(video);
        } else {
            if (!savedUnuploadVideos.contains(video)) {
                persistUnuploadVideo(video);
            }
        }
    }

    private void persistUnuploadVideo(UploadVideoEntityV5 video) {
        // Starts true and becomes false when any earlier entry has the same filePath; the loop
        // checks every entry without stopping early.
        boolean isNotUnique = true;
        //获取列表中未上传的视频,判断List中是否已经存在该视频名
        for (UploadVideoEntityV5 videoEntity : unuploadedVideos) {
            if (videoEntity.filePath.equals(video.filePath)) {
                isNotUnique = false;
            }
        }

        // The video is added to the loaded stored list and that whole list replaces the stored
        // string.
        if (isNotUnique) {
            unuploadedVideos.add(video);
            // Created here when nothing could be loaded, so the first write stores a list with one
            // element.
            if (savedUnuploadVideos == null) {
                savedUnuploadVideos = new ArrayList<UploadVideoEntityV5>();
            }
            savedUnuploadVideos.add(video);

            BaseAppPreferences appPrefs = BaseYMTApp.getApp().getAppPrefs();

            Gson gson = new Gson();
            if (!(gson instanceof Gson)) {
                appPrefs.setUnuploadVideo(gson.toJson(savedUnuploadVideos));
            } else {
                appPrefs.setUnuploadVideo(NBSGsonInstrumentation.toJson(gson, savedUnuploadVideos));
            }
        }
    }

    /**
     * Removes every stored entry whose filePath matches, duplicates included, then rewrites the
     * whole list. If nothing could be loaded, preferences are left untouched.
     */
    final void removeUnuploadVideo(UploadVideoEntityV5 entity) {
        loadUnuploadVideos();

        if (savedUnuploadVideos != null) {
            // The iterator's own remove is used so entries can be dropped while the list is being
            // walked.
            Iterator iterator = savedUnuploadVideos.iterator();
            while (iterator.hasNext()) {
                UploadVideoEntityV5 video = (UploadVideoEntityV5) iterator.next();
                if (video.filePath.equals(entity.filePath)) {
                    iterator.remove();
                }
            }

            BaseAppPreferences appPrefs = BaseYMTApp.getApp().getAppPrefs();

            Gson gson = new Gson();
            if (!(gson instanceof Gson)) {
                appPrefs.setUnuploadVideo(gson.toJson(savedUnuploadVideos));
            } else {
                appPrefs.setUnuploadVideo(NBSGsonInstrumentation.toJson(gson, savedUnuploadVideos));
            }
        }
    }

    /**
     * The first entity stored for a path is kept; later entities with the same path are ignored.
     */
    public void saveVdieoPath2Cache(UploadVideoEntityV5 entity) {
        if (videoCacheMap != null && !videoCacheMap.containsKey(entity.filePath)) {
            videoCacheMap.put(entity.filePath, entity); // 上传前先缓存起来,保证下次程序启动时仍然能上传该文件
        }
    }

    /**
     * A missing file returns before anything is recorded. Recording happens before the network
     * check, so on a slow network the video still waits for traversalUploadVideo.
     */
    public void uploadVideoFile(final UploadVideoEntityV5 entity) {
        File videoFile = new File(entity.filePath);
        if (!videoFile.exists()) { // 文件一定要存在
            return;
        }
        // 缓存起来
        saveVdieoPath2Cache(entity);
        //视频列表，以防上传一次失败
        addUnuploadVideo(entity);
        Context context = BaseYMTApp.getContext();
        if (isHighSpeedNetwork(context)) { // 高速网络才自动传
            IAPIRequest request = null;
            // The request type depends on the static page_from as it stands at this call, not when
            // the entity was created.
            if (USER_PAGE.equals(page_from)) {//上传用户视频
                request = new PublishVideoUploadApi.UserVideoUploadRequestV5(entity.filePath,
                        entity.ids, entity.data_type);
            } else {//上传发布视频
                request = new PublishVideoUploadApi.PublishVideoUploadRequestV5(entity.filePath,
                        entity.ids, entity.data_type);
            }
            BaseYMTApp.getApiManager().fetch(request, new IAPICallback() {

                @Override
                public void receivedResponse(IAPIRequest request, DataResponse response) {

                    PublishVideoUploadApi.PublishVideoUploadResponseV5 res = null;
                    // If responseData is not already the expected class, it is converted to JSON
                    // and parsed back into PublishVideoUploadResponseV5.
                    try {
                        res = (PublishVideoUploadApi.PublishVideoUploadResponseV5) response.responseData;
                    } catch (ClassCastException exp) {
                        res = JsonHelper.json2obj(JsonHelper.obj2json(response.responseData), PublishVideoUploadApi.PublishVideoUploadResponseV5.class);
                    }
                    if (res != null && !res.isStatusError()) {
                        String newFilePath = res.saved_url;
                        String pre_url = res.pre_url;
                        String v_url = res.url;
                        // 上传成功, 将该文件从缓存中移除
                        videoCacheMap.remove(entity.filePath); //上传成功就移除
                        //移除未上传视频列表
                        removeUnuploadVideo(entity);
                        // Resets the counter so a later upload of the same entity starts its
                        // retries from 1 again.
                        entity.uploadFailedAttempCount = 1;
                        // Takes the text after the last slash, e.g. ".../v/abc.mp4" gives
                        // "abc.mp4".
                        String videoName = v_url.substring(v_url.lastIndexOf("/") + 1); //获取视频名称
                        //将文件更改为网络地址，避免直接删除
                        File resFile = new File(entity.filePath);
                        if (resFile.exists()) {
                            try {
                                // The file is copied to a sibling named after the server file and
                                // the original is deleted. A later retry of this entity then finds
                                // no file and returns at the existence check.
                                FileStorageUtil.copyFile(new FileInputStream(resFile), new File(resFile.getParent() + "/" + videoName));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            resFile.delete();
                        }
                        if (USER_PAGE.equals(page_from)) { //用户发布app
                            VideoPicPreviewEntity videoPicPreviewEntity = new VideoPicPreviewEntity();
                            videoPicPreviewEntity.setPre_url(pre_url);
                            videoPicPreviewEntity.setV_url(v_url);
                        }
                    } else {
                        // Each failed response raises the count and uploads again until the count
                        // reaches 3. Starting from 1, that gives two retries; the count is then
                        // reset to 1, and the entity stays in both stores for a later traversal.
                        if (entity.uploadFailedAttempCount < 3) {
                            entity.uploadFailedAttempCount++;
                            uploadVideoFile(entity);
                        } else {
                            entity.uploadFailedAttempCount = 1;
                        }
                    }
                }

                @Override
                public void completedResponse(IAPIRequest request,
                                              DataResponse response) {
                }
            });
        }
    }

    /**
     * Blocking variant that always builds a publish-video request, whatever page_from holds. It
     * returns null for a missing file, a failed response, a status error or an exception.
     */
    public String uploadVideoFileSynchronized(final UploadVideoEntityV5 entity) {
        File audioFile = new File(entity.filePath);
        if (!audioFile.exists()) { // 文件一定要存在
            return null;
        }
        PublishVideoUploadApi.PublishVideoUploadRequestV5 request = new PublishVideoUploadApi.PublishVideoUploadRequestV5(entity.filePath, entity.ids, entity.data_type);
        DataResponse response = BaseYMTApp.getApiManager().fetchSynchronized(request);

        if (response != null && response.success) {
            PublishVideoUploadApi.PublishVideoUploadResponseV5 res = (PublishVideoUploadApi.PublishVideoUploadResponseV5) response.responseData;

            if (res != null && !res.isStatusError()) {
                try {
                    String voiceName = res.url.substring(res.url.lastIndexOf("/") + 1); //获取视频名称
                    File f = new File(entity.filePath);
                    if (f.exists()) {
                        try {
                            FileStorageUtil.copyFile(new FileInputStream(f), new File(f.getParent() + "/" + voiceName));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        f.delete();
                    }

                    // Both URLs are returned in one string joined by "&&", e.g. "u&&p".
                    return res.url + "&&" + res.pre_url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 遍历上传视频文件
     *
     * @param context
     */
    public void traversalUploadVideo(Context context) {
        // The in-memory map takes precedence; the stored list is read only when the map is empty,
        // as after a restart.
        if (videoCacheMap == null || (videoCacheMap.size() == 0)) { // 缓存中为null, 或者为size为0
            loadUnuploadVideos();
            if (savedUnuploadVideos != null && savedUnuploadVideos.size() > 0)

                //如果文件已经上传成功，就会将文件从本地删除，所以不会执行重复上传
                for (Object object : savedUnuploadVideos) {
                    UploadVideoEntityV5 audio = (UploadVideoEntityV5) object;
                    uploadVideoFile(audio);
                }
        } else {
            Iterator it = videoCacheMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                UploadVideoEntityV5 tml = (UploadVideoEntityV5) entry
                        .getValue();
                uploadVideoFile(tml);
            }
        }
    }

    /**
     * 是否是上传需要的网络
     *
     * @param ctx
     * @return
     */
    private boolean isHighSpeedNetwork(Context ctx) {
        // True only for network types 3 and 4 as returned by NetUtil; any other value defers
        // automatic uploads.
        boolean isHighSpeed = false;
        int nwtype = NetUtil.getNetWorkType(ctx);
        if (4 == nwtype
                || 3 == nwtype) {
            isHighSpeed = true;
        }
        return isHighSpeed;
    }


    /**
     * Writes the static field, so the change affects every caller.
     */
    public void setPageFrom(String from) {
        page_from = from;
    }

    /**
     * 上传音频的回调
     */
    public interface AudioUploadListener {
        void onFail(IAPIRequest request);

        void onSuccess(IAPIRequest request, DataResponse response);
    }

    /**
     * 上传音频
     *
     * @param filePath
     * @param duration
     * @param timeStamp
     */
    public void uploadImageFile(String filePath, String duration, String timeStamp, AudioUploadListener listener) {
        // Sends the file as a VoiceUploadRequest with customer id, duration and timestamp. A
        // missing file returns without notifying the listener.
        File audioFile = new File(filePath);
        if (!audioFile.exists()) {
            return;
        }
        AudioApi.VoiceUploadRequest request = new AudioApi.VoiceUploadRequest(filePath);
        // The customer id is joined with an empty string so it is stored as text.
        request.customer_id = "" + BaseYMTApp.getApp().userAccount.getCustomer_id();
        request.duration = duration;
        request.timeStamp = timeStamp;
        API.fetch(request, new IAPICallback() {
            @Override
            public void receivedResponse(IAPIRequest request, DataResponse response) {

            }

            @Override
            public void completedResponse(IAPIRequest request, DataResponse response) {
                // The result is reported only from completedResponse: onSuccess when the request
                // is a VoiceUploadRequest and the response succeeded, onFail otherwise; a null
                // listener is skipped.
                if (request instanceof AudioApi.VoiceUploadRequest && response.success) {
                    if (listener != null) {
                        listener.onSuccess(request, response);
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(request);
                    }
                }
            }
        });
    }
}
