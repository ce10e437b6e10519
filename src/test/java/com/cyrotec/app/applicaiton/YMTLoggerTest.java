/*
 * Logs entries through app.ymtLogger, reads them from the logs database with LogRows, and sends
 * the app to the background to start an upload. Uploaded rows are deleted and appear among the
 * logs the server received. With 201 rows sharing a time stamp, the uploaded count plus the rows
 * kept comes to 201. When the upload endpoint is unreachable, the row stays and the server gets
 * nothing.
 */
package com.cyrotec.app.applicaiton;

import android.os.Looper;

import com.cyrotec.app.entity.LogEntity;
import com.cyrotec.app.entityApi.LogApi;
import com.cyrotec.app.fetchers.api.Unreachable;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * YMTLogger keeps its logs in the logs database and uploads them when the app goes to the
 * background.
 */
public class YMTLoggerTest extends AppTestBase {

    private void goToTheBackground() {
        // A set-up activity that pauses with nothing else resumed takes the app to the background;
        // the looper then advances a second so the delayed background handling runs.
        Robolectric.buildActivity(YMTActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void logsAreUploadedAndDeletedWhenTheAppGoesToTheBackground() throws Exception {
        app.ymtLogger.log(new LogEntity("j35", "{\"step\": 1}"));
        assertEquals(1, LogRows.of(app, "j35").size());

        goToTheBackground();
        // The upload finishes asynchronously, so the test polls until the row has been deleted.
        waitFor(() -> LogRows.of(app, "j35").isEmpty());
        List<JSONObject> uploaded = server.logs();
        assertTrue(uploaded.stream().anyMatch(log -> "j35".equals(log.optString("action")) && "{\"step\": 1}".equals(log.optString("payload"))));
    }

    @Test
    public void rowsPastOneUploadThatShareItsLastTimestampAreKept() throws Exception {
        // more rows than one upload takes (200), logged within the same millisecond
        for (int i = 0; i < 201; i++) {
            app.ymtLogger.log(new LogEntity("j35", "{\"step\": " + i + "}"));
        }

        goToTheBackground();
        // The test treats a null persistThread in the disk logger as the sign that the upload pass
        // has finished.
        waitFor(() -> ReflectionHelpers.getField(app.ymtLogger.diskLogger, "persistThread") == null);
        long uploaded = server.logs().stream().filter(log -> "j35".equals(log.optString("action"))).count();
        // With 201 rows logged, the uploaded count and the rows still in the database must add up
        // to 201.
        assertEquals(201, uploaded + LogRows.of(app, "j35").size());
    }

    @Test
    public void aFailedUploadKeepsTheRows() throws Exception {
        // The log upload request is made to fail before anything is logged.
        Unreachable.point(LogApi.UpLogRequest.class);
        app.ymtLogger.log(new LogEntity("j35", "{\"step\": 2}"));

        goToTheBackground();
        waitFor(() -> ReflectionHelpers.getField(app.ymtLogger.diskLogger, "persistThread") == null);
        assertEquals(1, LogRows.of(app, "j35").size());
        assertTrue(server.logs().isEmpty());
    }
}
