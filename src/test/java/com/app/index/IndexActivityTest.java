/*
 * Drives IndexActivity under Robolectric through its startup paths: the intro video and the list
 * that follows two seconds later, forced and optional update dialogs with each button, downloads
 * that fail, a version reply without a version string, and offline start. Each test points Host at
 * a data folder, usually a copy with an edited version.txt, launches the activity, then waits on
 * the clock and checks dialogs, started intents, preferences and saved files. Helpers share the
 * index field and the lztv preferences, so later launches in one test see the choices made by
 * earlier ones.
 */
package com.app.index;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.application;
import com.zalbedor.R;
import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.video.video_category_list;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import stubs.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the most recent launch; assertListAfterTwoSeconds and assertOpensSite read it.
     */
    IndexActivity index;
    /**
     * The intro video the splash plays; its proxy URL is computed from this to compare with the
     * player's data source.
     */
    static final String INTRO = "http://203.0.113.118:8090/Data_VOD6_Media/MP4/2019/3/20/556ffe281b69da6785a85b921f6c5844_MP4_SimplePhone.mp4";

    @Before
    public void setUp() throws Exception {
        // Every test starts from the unmodified data; tests that edit version.txt call Host.setUp
        // again through serveVersion.
        Host.setUp(Host.defaultData());
    }

    /** Serves a copy of the server data whose version.txt names Version 2.0 with the given must. */
    private void newVersion(int must) throws Exception {
        // The edits expect version.txt to contain Version=1.0, the up-to-date Describe text and
        // must=0; a pattern that is absent leaves that field unchanged.
        serveVersion(v -> v.replace("Version=1.0", "Version=2.0")
                .replace("Describe=当前已是最新版本", "Describe=新版本2.0").replace("must=0", "must=" + must));
    }

    /** Serves a copy of the server data with version.txt edited. */
    private void serveVersion(UnaryOperator<String> edit) throws Exception {
        // A new temporary folder on each call, so repeated calls in one test never overwrite each
        // other's copies.
        File dir = tmp.newFolder();
        try (Stream<Path> files = Files.walk(Host.defaultData().toPath())) {
            // Files.walk yields parents before children, so each directory is created before the
            // files inside it. The exists check skips the root, whose relative path resolves to
            // dir itself.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = dir.toPath().resolve(Host.defaultData().toPath().relativize(f).toString());
                if (!Files.exists(to)) Files.copy(f, to);
            }
        }
        Path version = dir.toPath().resolve("version.txt");
        Files.writeString(version, edit.apply(Files.readString(version)));
        Host.setUp(dir);
    }

    private AlertDialog launchToDialog() {
        // Remembering the current latest dialog lets a second launch in the same test wait for its
        // own new dialog instead of returning the old one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        index = Host.launch(IndexActivity.class, null);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Waiting for the dialog to close lets the button's handler run before the test checks its
        // effects.
        Host.waitFor(() -> !dialog.isShowing(), 10);
    }

    /** Lets the clock run on in frames (a big jump leaves messages behind a paused frame). */
    private static void idle(long ms) {
        // Tests use 3000 ms after paths that must not open the list: that is longer than the
        // two-second delay, so a null next activity means none was scheduled.
        long end = SystemClock.uptimeMillis() + ms;
        Host.waitFor(() -> SystemClock.uptimeMillis() >= end, 100);
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for Load_Main (called at the given time) to open the list with the title 栏目 2 s later. */
    private void assertListAfterTwoSeconds(long mainRun) {
        // peek leaves the intent in place so that nextStarted below can take it.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 100);
        // The list must not open earlier than two seconds after mainRun: a start at 1000 ms allows
        // it at 3000 ms or later.
        assertTrue(SystemClock.uptimeMillis() - mainRun >= 2000);
        Intent list = nextStarted();
        assertEquals(video_category_list.class.getName(), list.getComponent().getClassName());
        assertEquals("栏目", list.getStringExtra("nString"));
        // Opening the list also finishes the splash.
        assertTrue(index.isFinishing());
    }

    private int updateIgnore() {
        // -1 means the key was never written; the optional dialog stores 0 for 取消 and 1 for 不再提示.
        return app.getSharedPreferences("lztv", Context.MODE_PRIVATE).getInt("update_ignore", -1);
    }

    private static byte[] bytes(InputStream in) throws Exception {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    private static byte[] dataFile(String name) throws Exception {
        // Expected bytes always come from the default data's files folder, whichever folder Host
        // currently serves.
        return Files.readAllBytes(new File(Host.defaultData(), "files/" + name).toPath());
    }

    // Full screen splash with logo and spinner, intro through the caching proxy, list after 2 s.
    @Test
    public void splashPlaysIntroThroughProxyThenOpensList() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the test can check that exactly one plays the
        // intro.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Start time for the two-second check, taken before launch.
        long launched = SystemClock.uptimeMillis();
        index = Host.launch(IndexActivity.class, null);
        assertTrue((index.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, index.findViewById(R.id.progress_view).getVisibility());
        View surface = index.findViewById(R.id.surfaceView);
        // Before playback the surface shows a bitmap placeholder.
        assertTrue(surface.getBackground() instanceof BitmapDrawable);
        assertEquals(1, players.size());
        ShadowMediaPlayer player = shadowOf(players.get(0));
        // Version 1.0 matches the served version, so no dialog appears and the list follows.
        Host.waitFor(() -> "1.0".equals(version_xmlHandle._version_main.version.version), 10);
        assertListAfterTwoSeconds(launched);
        // By the time the list opens the intro has started and the placeholder is gone.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertNull(surface.getBackground());
        // The .mp4 intro maps to a loopback proxy address, and the player received exactly that
        // address.
        String source = application.getProxy(app).getProxyUrl(INTRO);
        assertTrue(source, source.startsWith("http://127.0.0.1:"));
        assertEquals(DataSource.toDataSource(source), player.getDataSource());
        // Reading through the proxy must return the intro file byte for byte.
        HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
        assertArrayEquals(dataFile("intro.mp4"), bytes(conn.getInputStream()));
    }

    // Forced update, 确定 downloads the APK with a progress dialog and opens the installer.
    @Test
    public void forcedUpdateDownloadsApkAndOpensInstaller() throws Exception {
        // must=1 marks the update as forced.
        newVersion(1);
        AlertDialog dialog = launchToDialog();
        assertEquals("新版本2.0", shadowOf(dialog).getMessage().toString());
        // POSITIVE is 确定 in the forced dialog.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Intent[] install = new Intent[1];
        // The array lets the lambda keep the intent it consumed.
        Host.waitFor(() -> (install[0] = nextStarted()) != null, 10);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is saved under the cache path's update folder, and the installer intent points
        // at that same file.
        File apk = new File(BaseTools.Get_Cache_FilePath(app) + "/update/update.apk");
        assertEquals(apk.getPath(), install[0].getData().getPath());
        assertArrayEquals(dataFile("update.apk"), Files.readAllBytes(apk.toPath()));
        // After the download the progress dialog closes at 100 and the splash finishes.
        Host.waitFor(() -> !progress.isShowing() && index.isFinishing(), 10);
        assertEquals(100, ((ProgressDialog) progress).getProgress());
    }

    // Optional update, 取消 and 不再提示 go on to the list; after 不再提示 the next start asks no more.
    @Test
    public void optionalUpdateCancelAndIgnoreGoOnToList() throws Exception {
        newVersion(0);
        AlertDialog dialog = launchToDialog();
        // Timing starts at the click, because the list follows the dialog.
        long click = SystemClock.uptimeMillis();
        // NEUTRAL is 取消 in the optional dialog: it stores 0 and goes on.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, updateIgnore());
        assertListAfterTwoSeconds(click);

        dialog = launchToDialog();
        click = SystemClock.uptimeMillis();
        // NEGATIVE is 不再提示: it stores 1 and goes on.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, updateIgnore());
        assertListAfterTwoSeconds(click);

        // With update_ignore 1 and an optional update, this third launch shows no dialog, so the
        // latest dialog is still the one from the second launch.
        index = Host.launch(IndexActivity.class, null);
        assertListAfterTwoSeconds(click);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    // Forced update beats update_ignore=1; 官网下载 opens the site and closes, 退出 closes, no list.
    @Test
    public void forcedUpdateIgnoresUpdateIgnoreAndItsOtherButtonsClose() throws Exception {
        newVersion(1);
        // commit writes synchronously, so the activity reads 1 at launch; the forced update still
        // shows its dialog.
        app.getSharedPreferences("lztv", Context.MODE_PRIVATE).edit().putInt("update_ignore", 1).commit();
        AlertDialog dialog = launchToDialog();
        // In the forced dialog NEUTRAL is 官网下载: it opens the update page and finishes.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://media.example/update.html", site.getDataString());
        assertTrue(index.isFinishing());

        dialog = launchToDialog();
        // NEGATIVE is 退出 here: it finishes without opening anything.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(index.isFinishing());
        // Three seconds covers the list delay, so a null intent afterwards means no list was
        // opened.
        idle(3000);
        assertNull(nextStarted());
    }

    // When the APK can't be saved (no room) or fetched, 确定 closes the progress and opens the site.
    @Test
    public void updateThatCannotBeDownloadedOpensTheSite() throws Exception {
        newVersion(1);
        AlertDialog dialog = launchToDialog();
        // Registering 100 blocks with none free makes the external files folder report no room
        // before 确定 is pressed.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100, 0, 0);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // No toast has been shown before this one, so the count must rise above 0.
        assertOpensSite(0);

        // Points the update at an APK name that the served data does not contain, so the fetch
        // fails.
        serveVersion(v -> v.replace("Version=1.0", "Version=2.0").replace("update.apk", "missing.apk"));
        dialog = launchToDialog();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Captures the progress dialog opened for the failing download, to check that it was
        // closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertOpensSite(1);
        assertFalse(progress.isShowing());
    }

    private void assertOpensSite(int toasts) {
        // toasts is the number of toasts seen before, so the wait requires one new toast.
        Host.waitFor(() -> index.isFinishing() && shadowOf(app).peekNextStartedActivity() != null
                && ShadowToast.shownToastCount() > toasts, 10);
        assertEquals("http://media.example/update.html", nextStarted().getDataString());
        assertEquals("无法本地下载，请进入官网下载", ShadowToast.getTextOfLatestToast());
    }

    // A version reply without a version string goes on to the list.
    @Test
    public void versionWithoutVersionStringGoesOnToList() throws Exception {
        // An empty Version= value leaves no version string.
        serveVersion(v -> v.replace("Version=1.0", "Version="));
        long launched = SystemClock.uptimeMillis();
        index = Host.launch(IndexActivity.class, null);
        assertListAfterTwoSeconds(launched);
    }

    // Offline the version reply has no data: lztv_global calls reload, no dialog and no list.
    @Test
    public void offlineVersionReplyReloadsWithoutList() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the version fetch returns no data.
        shadowOf(cm).setActiveNetworkInfo(null);
        index = Host.launch(IndexActivity.class, null);
        idle(3000);
        // The version string is still null, and neither a dialog nor the list appears, because
        // reload(0) ran instead of main_run.
        assertNull(version_xmlHandle._version_main.version.version);
        assertNull(nextStarted());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(index.isFinishing());
    }
}
