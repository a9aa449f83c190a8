/*
 * The host's part under Robolectric: what Android would do for the app. It gives the files
 * folders free space and mounted storage, gives MediaPlayer media info for any data source,
 * keeps the Choreographer paused (CircularProgressView animates without end), creates the
 * surfaces of SurfaceViews (calls their SurfaceHolder callbacks), runs the main looper while the
 * app's threads work, and starts the activities that the app asks for. It also starts the server
 * stand-in (stubs/server) on the port that the JVM proxy setting names.
 */
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.tools.BaseTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    /** Duration the host reports for a media file; a stream (.m3u8) has none. */
    public static final int MEDIA_DURATION = 90000;
    private static StubServer server;
    private static File serverData;

    /** Sets up the host for a fresh app start, with the server stand-in on the given data. */
    public static void setUp(File data) throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (!ReflectionHelpers.<String>getField(source, "dataSource").contains(".m3u8")) {
                // Every non-stream source gets the same fixed duration whatever file it names,
                // where a real MediaPlayer reports the media's own length.
                return new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0);
            }
            // a stream has no duration and does not complete
            ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(-1, 0);
            stream.events.clear();
            stream.scheduleEventAtOffset(Integer.MAX_VALUE, (mp, shadow) -> { });
            return stream;
        });
        // Storage always reads as mounted in this stub, while Android reports the real state,
        // which can be unmounted or removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        for (File dir : new File[] {context.getFilesDir(), context.getExternalFilesDir(null),
                context.getCacheDir(), context.getExternalCacheDir()}) {
            // Each folder gets a fixed 100000 total, free and available blocks whatever it holds,
            // while a device's StatFs reports the real file system.
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
        // the app keeps these in statics, which outlive one Robolectric application
        Field sp = BaseTools.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, null);
        version_xmlHandle._version_main = null;
        serve(data);
    }

    /** The server stand-in on -Dstub.port, serving the given data folder. */
    public static void serve(File data) throws Exception {
        if (server != null && data.equals(serverData)) {
            return;
        }
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(Integer.getInteger("stub.port"), data);
        serverData = data;
    }

    public static File defaultData() {
        return new File(System.getProperty("stub.data"));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // what the app posted in onCreate runs before the first frame creates the surfaces
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        createSurfaces(activity.getWindow().getDecorView());
        return activity;
    }

    /** Starts the activity that the app asked for last, or returns null. */
    public static Activity launchNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(cls, intent);
    }

    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                // Only surfaceCreated is called, while Android follows it with surfaceChanged and
                // later surfaceDestroyed, which these callbacks never get here.
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    /** Runs the main looper, letting stepMillis of clock pass each round, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long stepMillis) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As above, 10 ms a round: with the Choreographer paused, messages can wait behind a frame. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10);
    }

    /** The texts of each row of a list, as its adapter binds them. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list == null || list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
