/*
 * Drives TakePhotoManager the way the camera and gallery apps would. Each test gets a new manager
 * and a resumed YMTActivity. A step calls the manager, takes the Intent it started from
 * Starts.next(), writes the picture the other app would produce, and feeds the result back through
 * handlerTakePhoto. The pictures come from Starts.picture, so their decoded size shows how the
 * manager scales them: 300x200 stays as it is, 1600x1600 becomes 800x800 and 2000x1000 becomes
 * 1000x500. MediaScanner is put under the MediaStore authority only for the camera step. The
 * second test covers a thumbnail result and results that give null.
 */
package com.cyrotec.app.mass.manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cyrotec.app.mass.apiEntity.PhotoItem;
import com.cyrotec.app.mass.apiEntity.VideoPicPreviewEntity;
import com.cyrotec.app.service.ForegroundService;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * TakePhotoManager opens the camera or the gallery and turns their results into compressed
 * photos or preview entities.
 */
public class TakePhotoManagerTest extends AppTestBase {
    /**
     * The activity the manager starts the camera and gallery from; it is rebuilt before each test.
     */
    private YMTActivity activity;
    /**
     * Taken from getInstance only after the static is cleared, so it is bound to this test's app.
     */
    private TakePhotoManager photos;

    /**
     * The device's media scanner, which Robolectric's media store lacks: the file:// output that
     * an app targeting SDK 23 gives the camera is scanned first, and the camera gets what the
     * scan hands back, here the file itself.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * Returning true lets Robolectric.setupContentProvider finish attaching the provider.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The data operations do nothing here: each one returns null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void freshManager() throws Exception {
        // its photo folder is the one of the app it first served
        setStatic(TakePhotoManager.class, "instance", null);
        photos = TakePhotoManager.getInstance();
        // setup() takes the activity through create, start and resume before the manager is asked
        // to start anything from it.
        activity = Robolectric.buildActivity(YMTActivity.class).setup().get();
    }

    /**
     * Writes a solid-colour JPEG of the given size into the app's files folder. Its known
     * dimensions are what the size checks compare against.
     */
    private File picture(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), Starts.picture(width, height, 0xc62828, "jpg"));
        return file;
    }

    /**
     * If the file can't be decoded, the bitmap is null and the test fails with an exception rather
     * than an assertion.
     */
    private static void assertSize(int width, int height, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void theCameraTheGalleryAndTheMultiSelectGiveCompressedPhotos() throws Exception {
        photos.phoneAlbum(activity);
        Intent pick = Starts.next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery picks a picture of the media store
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        // Robolectric's media store gives back a content URI, and the DATA column of its row holds
        // a file path. The picture is written there so that resolving the URI reaches real bytes.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (Cursor stored = app.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            stored.moveToFirst();
            File file = new File(stored.getString(0));
            // The media store's folder may not exist yet, so it is created before writing.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Starts.picture(300, 200, 0xc62828, "jpg"));
        }
        // Picked at 300x200, the photo comes back at 300x200, so a picture this small isn't scaled
        // down.
        assertSize(300, 200, photos.handlerTakePhoto(TakePhotoManager.REQUEST_GALLERY, new Intent().setData(picked), activity));

        ArrayList<PhotoItem> chosen = new ArrayList<>();
        chosen.add(new PhotoItem(0, picture("chosen.jpg", 1600, 1600).getPath()));
        // A video entry whose path doesn't exist. It shows that video items are passed through
        // rather than opened.
        chosen.add(new PhotoItem(1, "/sdcard/DCIM/clip.mp4"));
        // This overload, with the extra null argument, returns one preview entity per PhotoItem,
        // in the same order as the "pictures" extra.
        List<VideoPicPreviewEntity> entities = photos.handlerTakePhoto(TakePhotoManager.REQUEST_GALLERY,
                new Intent().putExtra("pictures", chosen), activity, null);
        assertEquals(0, entities.get(0).getFile_type());
        // The 1600x1600 photo becomes type 0, with a compressed preview file of 800x800.
        assertSize(800, 800, new File(entities.get(0).getPre_url()));
        assertEquals(1, entities.get(1).getFile_type());
        // The .mp4 item becomes type 1 and keeps its path as v_url.
        assertEquals("/sdcard/DCIM/clip.mp4", entities.get(1).getV_url());

        // Registered only here; the gallery steps above run without it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        photos.takePhoto(activity);
        Intent camera = Starts.next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the camera writes the photo where it was told
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), Starts.picture(2000, 1000, 0x1565c0, "jpg"));
        // The data intent is null, so the manager reads the file it told the camera to fill. The
        // 2000x1000 photo is halved to 1000x500, keeping its aspect ratio.
        assertSize(1000, 500, photos.handlerTakePhoto(TakePhotoManager.REQUEST_TAKE_PHOTO, null, activity));
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aCameraThumbnailIsSavedAndResultsWithoutAPictureGiveNone() throws Exception {
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // With a Bitmap under "data", the result is saved to a file at the bitmap's own size,
        // 160x120.
        assertSize(160, 120, photos.handlerTakePhoto(TakePhotoManager.REQUEST_TAKE_PHOTO, new Intent().putExtra("data", thumbnail), activity));

        // The output file is prepared, but no picture is ever written to it, so the null-data
        // camera result below finds nothing.
        photos.getPhotoFile(activity);
        // the camera was left without a photo
        assertNull(photos.handlerTakePhoto(TakePhotoManager.REQUEST_TAKE_PHOTO, null, activity));
        // A gallery result without an intent gives null.
        assertNull(photos.handlerTakePhoto(TakePhotoManager.REQUEST_GALLERY, null, activity));
        // A gallery result whose URI is an http address rather than a media store entry also gives
        // null.
        assertNull(photos.handlerTakePhoto(TakePhotoManager.REQUEST_GALLERY, new Intent().setData(Uri.parse("http://example.com/a.jpg")), activity));
    }
}
