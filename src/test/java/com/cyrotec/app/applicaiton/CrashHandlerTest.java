/*
 * Throws an uncaught exception on a fresh thread and checks where CrashHandler sends it. It goes
 * to an appcrash row in the logs database whose payload is crash JSON, and to a file under
 * FilePersistenceManager.CRASH_DIR_DEV holding that same JSON when external storage is mounted.
 * Finally it goes to the default handler that was in place before the app started. startApp puts a
 * recording handler in place before the app starts, and restore puts the JVM's previous handler
 * back afterwards.
 */
package com.cyrotec.app.applicaiton;

import android.os.Environment;

import com.cyrotec.app.mass.manager.FilePersistenceManager;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.YMTActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An uncaught exception goes through the CrashHandler appInit installs to an appcrash log row
 * and a crash file, then to the handler that was there before.
 */
public class CrashHandlerTest extends AppTestBase {
    /**
     * A copy-on-write list, because the crashing thread adds to it while the test thread reads it.
     */
    private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler original;

    /**
     * The handler before the app's: a fresh CrashHandler is installed over it by this test's start.
     */
    @Override
    @Before
    public void startApp() throws Exception {
        original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before super.startApp, so the CrashHandler the app installs finds this
        // recorder as its predecessor and passes exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        // Clearing the static instance makes the start install a new CrashHandler over the
        // recorder instead of keeping one from an earlier test.
        setStatic(CrashHandler.class, "instance", null);
        super.startApp();
    }

    @After
    public void restore() {
        // Without this the recording handler would stay the default for later tests running in the
        // same JVM.
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static void crashOnAThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // The default handler runs on the dying thread before it terminates, and join waits for
        // termination, so the assertions can read the results without polling.
        thread.join();
    }

    @Test
    public void aCrashBecomesALogRowAndAFileThenGoesToThePreviousHandler() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(YMTActivity.class).setup();
        crashOnAThread("j37 boom");

        assertEquals("j37 boom", passedOn.get(0).getMessage());
        String logged = LogRows.of(app, "appcrash").get(0).getString("payload");
        JSONObject crash = new JSONObject(logged);
        assertTrue(crash.getString("crash_msg").startsWith("java.lang.IllegalStateException: j37 boom"));
        assertEquals("com.cyrotec.app.wuliu", crash.getString("current_plugin"));
        try (Stream<Path> files = Files.walk(Paths.get(FilePersistenceManager.CRASH_DIR_DEV))) {
            // The crash file is found by its content: it is any regular file in the crash
            // directory whose text equals the logged payload.
            assertTrue(files.filter(Files::isRegularFile).anyMatch(file -> logged.equals(read(file))));
        }
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void aCrashWithNoActivityOnScreenIsRecordedToo() throws Exception {
        // No activity was built here, yet the crash still reaches the log and is passed on to the
        // previous handler exactly once.
        crashOnAThread("j37 background");

        assertEquals(1, passedOn.size());
        assertTrue(LogRows.of(app, "appcrash").get(0).getString("payload").contains("j37 background"));
    }
}
