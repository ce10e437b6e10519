/*
 * Launches the camera, the system image picker or an in-app gallery page for a result, and turns
 * the returned Intent into compressed image files. takePhoto reserves a fresh path through
 * getPhotoFilePath, which picks the photo directory on first use and also saves the path in app
 * prefs, so handlerTakePhoto can still find the capture when the Intent comes back null and the
 * in-memory path is gone. takePhoto and phoneAlbum start ForegroundService, and both handlers stop
 * it before doing anything else. The single instance holds photoDir and photoFilePath, which carry
 * state from launch to result handling.
 */
package com.cyrotec.app.mass.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyrotec.app.BaseAppConstants;
import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.mass.apiEntity.PhotoItem;
import com.cyrotec.app.mass.apiEntity.VideoPicPreviewEntity;
import com.cyrotec.app.mass.util.BitmapUtil;
import com.cyrotec.app.mass.util.FileUtil;
import com.cyrotec.app.service.ForegroundService;
import com.cyrotec.app.util.LogUtil;
import com.cyrotec.app.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class TakePhotoManager {
    /**
     * Request codes for startActivityForResult; the handlers match the code they receive against
     * these two values, and any other value makes them return null.
     */
    public static final int REQUEST_TAKE_PHOTO = 11;
    public static final int REQUEST_GALLERY = 22;

    /**
     * One shared instance, so the path reserved at launch is still in photoFilePath when the
     * result arrives.
     */
    private static TakePhotoManager instance = null;
    /**
     * Last path handed out by getPhotoFilePath; each call overwrites it, including the call made
     * inside the handlers' bitmap branch.
     */
    private String photoFilePath;
    /**
     * Set by initPhotoDir on first use and reused from then on.
     */
    private String photoDir;

    private TakePhotoManager() {
    }

    public static TakePhotoManager getInstance() {
        if (instance == null) {
            instance = new TakePhotoManager();
        }
        return instance;
    }

    /**
     * Builds a new timestamped path on every call and saves it to app prefs, so the value outlives
     * this object; the handlers read it back from prefs when photoFilePath is null.
     */
    public String getPhotoFilePath(Context context) {
        if (TextUtils.isEmpty(photoDir)) {
            initPhotoDir(context);
        }

        photoFilePath = photoDir + "/" + getPhotoName();
        BaseYMTApp.getApp().getAppPrefs().setTakePhotoPath(photoFilePath);
        return photoFilePath;
    }

    /**
     * If a file already exists at the new path, it is deleted and recreated empty; otherwise
     * nothing is created on disk. Errors from createNewFile are only printed.
     */
    public File getPhotoFile(Context context) {
        File file = new File(getPhotoFilePath(context));
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * The name is a 17-digit timestamp, then a random 0–99 with no padding, then ".jpg", giving 18
     * or 19 digits before the extension.
     */
    public String getPhotoName() {
        Date curDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return formatter.format(curDate) + new Random().nextInt(100)
                + ".jpg";
    }

    /**
     * When external storage is not mounted, uses pics/ under the app cache dir, with CompressPics
     * inside it for compressed output. Otherwise uses DCIM/Camera on external storage and
     * BaseAppConstants.COMPRESSED_IMAGE_DIR. The compressed-pictures directory is handed to the
     * static BitmapUtil.compressPicDir as a side effect.
     */
    private void initPhotoDir(Context context) {
        File compressPicDir = null;


        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            photoDir = context
                    .getCacheDir().getAbsolutePath()
                    + File.separator
                    + "pics" + File.separator;
            compressPicDir = new File(photoDir, "CompressPics");
        } else {
            photoDir = Environment.getExternalStorageDirectory()
                    + "/DCIM/Camera";
            compressPicDir = new File(BaseAppConstants.COMPRESSED_IMAGE_DIR);
        }

        BitmapUtil.compressPicDir = compressPicDir;
        File dir = new File(photoDir);
        // Only photoDir is created here; compressPicDir is left as it is.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 单张
     */
    public File handlerTakePhoto(int resultCode, Intent data, final Context context) {
        // Single-image result handler: returns one compressed File, or null when nothing usable
        // came back.
        File file = null;
        LogUtil.ld("图片返回成功");
        // Stops the service started by takePhoto or phoneAlbum, on every path, before the result
        // is inspected.
        context.stopService(new Intent(context, ForegroundService.class));
        switch (resultCode) {
            case REQUEST_TAKE_PHOTO:
                // With no Intent, the image is taken to be at the reserved path, which is reloaded
                // from prefs if this instance lost it.
                if (data == null) {
                    if(photoFilePath == null){
                        photoFilePath = BaseYMTApp.getApp().getAppPrefs().getTakePhotoPath();
                    }
                    file = BitmapUtil.compressFile(photoFilePath);
                    if (null == file || !file.exists())
                        file = null;
                    break;

                }

                // Without extras, the Intent's data Uri is used: a content Uri is resolved to a
                // file path through FileUtil, and any other Uri supplies its path directly.
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    if (data.getData() != null && !TextUtils.isEmpty(data.getData().getEncodedPath())) {
                        String takenPath = "content".equals(data.getData().getScheme())
                                ? FileUtil.getImageFilePathName(data.getData(), context)
                                : data.getData().getPath();
                        file = null == takenPath ? null : BitmapUtil.compressFile(takenPath);
                        if (null == file || !file.exists())
                            file = null;
                    }
                    break;
                }

                // A "data" Bitmap in the extras is written to a newly reserved path, and that file
                // is returned without a compressFile step, unlike the other branches.
                Bitmap bitmap = (Bitmap) bundle.get("data");
                file = BitmapUtil.bitmapToFile(bitmap, getPhotoFilePath(context));
                // An empty file counts as failure, just like a null result.
                if (null == file || file.length() <= 0)
                    file = null;
                break;
            case REQUEST_GALLERY:
                // For a picker result, a file Uri uses its path and a content Uri is resolved
                // through FileUtil. Any other scheme, or a null Uri, scheme or resolved path,
                // gives null.
                if (data != null) {
                    Uri uri = data.getData();
                    if (null == uri) {
                        break;
                    }
                    String scheme = uri.getScheme();
                    if (null == scheme) {
                        break;
                    }
                    if (scheme.equalsIgnoreCase("file")) {
                        String filePath = uri.getPath();
                        file = BitmapUtil.compressFile(filePath);
                        if (null == file || file.length() <= 0)
                            file = null;
                    } else if (scheme.equals("content")) {
                        String filePath = FileUtil.getImageFilePathName(uri,
                                context);
                        if (null == filePath) {
                            break;
                        }

                        file = BitmapUtil.compressFile(filePath);
                        if (null == file || file.length() <= 0)
                            file = null;
                    }
                }
                break;
        }
        return file;
    }

    /**
     * Multi-item variant: wraps each result in a VideoPicPreviewEntity and returns a list, or null
     * on failure. Images get file_type 0 and videos file_type 1, both with url_type 0.
     */
    public List<VideoPicPreviewEntity> handlerTakePhoto(int resultCode, Intent data, final Context context, Object object) {
        List<VideoPicPreviewEntity> list = null;
        File file = null;
        LogUtil.ld("图片返回成功");
        context.stopService(new Intent(context, ForegroundService.class));
        switch (resultCode) {
            case REQUEST_TAKE_PHOTO:
                if (data == null) {
                    if(photoFilePath == null){
                        photoFilePath = BaseYMTApp.getApp().getAppPrefs().getTakePhotoPath();
                    }
                    file = BitmapUtil.compressFile(photoFilePath);
                    if (null == file || !file.exists())
                        file = null;
                    else{
                        list = new ArrayList<VideoPicPreviewEntity>();
                        VideoPicPreviewEntity entity = new VideoPicPreviewEntity();
                        entity.setFile_type(0);
                        entity.setUrl_type(0);
                        entity.setPre_url(file.getAbsolutePath());
                        list.add(entity);
                    }
                    break;

                }

                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    if (data.getData() != null && !TextUtils.isEmpty(data.getData().getEncodedPath())) {
                        String takenPath = "content".equals(data.getData().getScheme())
                                ? FileUtil.getImageFilePathName(data.getData(), context)
                                : data.getData().getPath();
                        file = null == takenPath ? null : BitmapUtil.compressFile(takenPath);
                        if (null == file || !file.exists())
                            file = null;
                        else{
                            list = new ArrayList<VideoPicPreviewEntity>();
                            VideoPicPreviewEntity entity = new VideoPicPreviewEntity();
                            entity.setFile_type(0);
                            entity.setUrl_type(0);
                            entity.setPre_url(file.getAbsolutePath());
                            list.add(entity);
                        }
                    }
                    break;
                }

                Bitmap bitmap = (Bitmap) bundle.get("data");
                file = BitmapUtil.bitmapToFile(bitmap, getPhotoFilePath(context));
                if (null == file || file.length() <= 0)
                    file = null;
                else{
                    list = new ArrayList<VideoPicPreviewEntity>();
                    // Unlike the single-image handler, the bitmap file is then compressed and the
                    // compressed copy is the one listed; if compression fails, the whole result is
                    // null.
                    File file2 = BitmapUtil.compressFile(file.getPath());
                    if (null == file2) {
                        list = null;
                        break;
                    }
                    VideoPicPreviewEntity entity = new VideoPicPreviewEntity();
                    entity.setFile_type(0);
                    entity.setUrl_type(0);
                    entity.setPre_url(file2.getAbsolutePath());
                    list.add(entity);
                }
                break;
            case REQUEST_GALLERY:
                if(null == data){
                    break;
                }
                // The in-app gallery page returns its selection under "pictures" as a serialized
                // list of PhotoItem; the cast is unchecked.
                ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) data.getSerializableExtra("pictures");
                if(null == photos){
                    break;
                }
                // Once a photo list arrives, the result is non-null, but it can be empty because
                // images that fail compression are skipped.
                list = new ArrayList<VideoPicPreviewEntity>();
                for(PhotoItem photo : photos){
                    if(photo.getAlbumType() == 0){
                        File file2 = BitmapUtil.compressFile(photo.getPath());
                        if (null == file2)
                            continue;
                        VideoPicPreviewEntity entity = new VideoPicPreviewEntity();
                        entity.setFile_type(0);
                        entity.setUrl_type(0);
                        entity.setPre_url(file2.getAbsolutePath());
                        list.add(entity);
                    }else{ //视频类型
                        // Videos pass through without compression, and the same path serves as
                        // both preview and video URL.
                        VideoPicPreviewEntity entity = new VideoPicPreviewEntity();
                        entity.setFile_type(1);
                        entity.setUrl_type(0);
                        entity.setPre_url(photo.getPath());
                        entity.setV_url(photo.getPath());
                        list.add(entity);
                    }
                }
                break;
        }
        return list;
    }

    /**
     * 照相
     *
     * @param activity
     */
    public void takePhoto(Activity activity) {
        // The service started here is stopped by whichever handler processes the result.
        activity.startService(new Intent(activity, ForegroundService.class));
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes to a freshly reserved file, whose path getPhotoFilePath has also
        // stored in prefs.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile(activity)));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 选择相册(单选)
     *
     * @param activity
     */
    public void phoneAlbum(Activity activity) {
        // If starting the picker throws, the service just started is stopped again and a toast is
        // shown.
        try {
            activity.startService(new Intent(activity, ForegroundService.class));
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Throwable e) {
            activity.stopService(new Intent(activity, ForegroundService.class));
            ToastUtil.show("相册不可用");
        }
    }

    /**
     *
     * @param activity
     * @param limitSize  最多允许选择的数目
     * @param video 是否允许选择视频  true -- 允许   false -- 不允许
     * @param pictures 作为 hasPics 参数传给图库页面
     */
    public void phoneAlumMultiSelect(Activity activity, int limitSize, boolean video,boolean pictures){

        try {
            // Opens the in-app gallery through a ymtpage link that carries the limit, video and
            // pictures flags as query parameters. Unlike the other launchers it starts no
            // ForegroundService, though either handler still stops it. Failures are only printed.
            Intent intent = NativePageJumpManager.getInstance().getTargetIntent(activity,"ymtpage://com.cyrotec.app.mass/gallery_page?limit_size="+limitSize+"&has_video="+video+"&hasPics="+pictures);
            activity.startActivityForResult(intent, REQUEST_GALLERY);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
