/*
 * Robolectric tests of the player activity, opened from the lists or from a hand-built Intent.
 * They check the MediaPlayer's data source, the caching proxy, time formatting, the auto-hiding
 * controls, the buttons, restoring from a saved state offline, error handling and a URL reply that
 * arrives after the user has left. open() builds the activity, waits for the title, has Host
 * create the surfaces and waits for the player to reach STARTED. The other tests work through the
 * view ids. mp() reads the private mMediaPlayer by reflection and text() reads a TextView.
 */
package com.zalbedor.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.application;
import com.danikula.videocache.ProxyCacheUtils;
import com.zalbedor.R;
import com.zalbedor.tools.BaseTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static final String VIDEO1 = "http://vod.example/Data_VOD/MP4/video1.mp4";

    @Before
    public void setUp() throws Exception {
        Host.setUp(Host.defaultData());
    }

    @Test
    public void playsTheTappedVideoThroughTheCachingProxyUntilItEnds() throws Exception {
        // Opens category 1's video list and taps row 0, then opens the Intent it started.
        video_list list = Host.launch(video_list.class, new Intent().putExtra("nID", 1).putExtra("nString", "新闻"));
        Host.waitFor(() -> Host.rows(list.findViewById(R.id.list)).size() > 0, 100);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        player p = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("新闻 第一集", text(p, R.id.player_subject));
        String local = application.getProxy(p).getProxyUrl(VIDEO1);
        assertTrue(local, local.startsWith("http://127.0.0.1:"));
        assertEquals(DataSource.toDataSource(local), shadowOf(mp(p)).getDataSource());
        // Reading through the proxy returns the served file byte for byte. The proxy stores the
        // file under cacheDir/video-cache as the URL's MD5 plus .mp4, with the same length.
        HttpURLConnection c = (HttpURLConnection) new URL(local).openConnection();
        byte[] served = c.getInputStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(new File(Host.defaultData(), "files/video1.mp4").toPath()), served);
        File cached = new File(p.getCacheDir(), "video-cache/" + ProxyCacheUtils.computeMD5(VIDEO1) + ".mp4");
        Host.waitFor(cached::isFile);
        assertEquals(served.length, cached.length());

        // A 90000 ms video gives a duration of "01:30" (90 s) and a seekbar maximum in
        // milliseconds.
        assertEquals("01:30", text(p, R.id.duration));
        assertEquals(90000, ((SeekBar) p.findViewById(R.id.seekbar)).getMax());
        // Playback advances to two seconds, and the activity finishes when the video completes.
        Host.waitFor(() -> text(p, R.id.has_played).equals("00:02"), 500);
        Host.waitFor(p::isFinishing, 2000);
    }

    @Test
    public void formatMediaTimeIsMinutesUnderAnHourAndHoursFromOne() {
        // FormatMediaTime uses no view, so the activity is built without a lifecycle.
        player p = new player();
        // 125000 ms is 125 s, or 2 min 5 s. 3599999 ms truncates to 59:59, and from 3600000 ms an
        // hour field is added.
        assertEquals("02:05", p.FormatMediaTime(125000));
        assertEquals("59:59", p.FormatMediaTime(3599999));
        assertEquals("01:00:00", p.FormatMediaTime(3600000));
        assertEquals("01:02:05", p.FormatMediaTime(3725000));
    }

    /** The http nURL branch of rest_video and the no-duration branch of onPrepared. */
    @Test
    public void liveChannelPlaysItsUrlDirectlyWithCoverAndNoDuration() throws Exception {
        // The live list's row 0 carries an http nURL, which is played directly without the proxy.
        video_tv_live_list list = Host.launch(video_tv_live_list.class, new Intent());
        Host.waitFor(() -> Host.rows(list.findViewById(R.id.list)).size() > 0, 100);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        player p = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(DataSource.toDataSource("http://live.example/tv1.m3u8"), shadowOf(mp(p)).getDataSource());
        ImageView cover = p.findViewById(R.id.surfaceView_ImageView);
        Host.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable, 100);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The cover shows the channel's thumbnail, decoded and compared pixel by pixel with
        // thumb.png.
        assertTrue(((BitmapDrawable) cover.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeFile(new File(Host.defaultData(), "files/thumb.png").getPath())));
        // Live playback shows the live label in place of elapsed time and hides the seekbar and
        // duration.
        assertEquals("直播", text(p, R.id.has_played));
        assertEquals(View.GONE, p.findViewById(R.id.seekbar).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.duration).getVisibility());
        assertEquals("综合频道", text(p, R.id.player_subject));
        // the cover arrived after main_run's layout: no switch to landscape that nobody asked for
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        // Two simulated minutes later the stream is still playing: with no duration, nothing ends
        // the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertFalse(p.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp(p)).getState());
    }

    @Test
    public void nUrlWithoutHttpIsFetchedById() throws Exception {
        // An nURL without http is ignored, and the URL is fetched by nID 2, which yields
        // video2.mp4 through the proxy.
        player p = open(new Intent(RuntimeEnvironment.getApplication(), player.class)
                .putExtra("nID", 2).putExtra("nString", "新闻 第二集").putExtra("nURL", "tv2.m3u8"));
        String local = application.getProxy(p).getProxyUrl("http://vod.example/Data_VOD/MP4/video2.mp4");
        assertEquals(DataSource.toDataSource(local), shadowOf(mp(p)).getDataSource());
    }

    @Test
    public void tapShowsTheControlsAndTheyHideAfterFiveSecondsOrOnTheNextTap() throws Exception {
        player p = open(new Intent(RuntimeEnvironment.getApplication(), player.class)
                .putExtra("nID", 1).putExtra("nString", "新闻 第一集"));
        View top = p.findViewById(R.id.player_top_controler);
        View bottom = p.findViewById(R.id.player_bottom_controler);
        View mini = p.findViewById(R.id.player_bottom_mini_controler);
        View surface = p.findViewById(R.id.surfaceView);
        // After 6 s the controls shown at start are hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, top.getVisibility());

        // Each tap toggles between the full controls with the pause button and the mini bar.
        surface.performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.pusebtn).getVisibility());
        assertEquals(View.GONE, mini.getVisibility());
        surface.performClick();
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.VISIBLE, mini.getVisibility());

        // Shown by a tap, the controls are still up at 4.9 s and gone by 5.1 s.
        surface.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, top.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.VISIBLE, mini.getVisibility());
    }

    /** Pause and play, sound off and on, seeking, full screen; a recreated player resumes offline; an error closes. */
    @Test
    public void controlsRecreationAndError() throws Exception {
        // a wide video, lower than the screen
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 240);
            ReflectionHelpers.setField(shadow, "videoHeight", 100);
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player.class)
                .putExtra("nID", 1).putExtra("nString", "新闻 第一集");
        player p = open(intent);
        ShadowMediaPlayer mp = shadowOf(mp(p));
        // Pause and play each swap which button is visible.
        p.findViewById(R.id.pusebtn).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, mp.getState());
        assertEquals(View.VISIBLE, p.findViewById(R.id.playbtn).getVisibility());
        p.findViewById(R.id.playbtn).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, mp.getState());
        assertEquals(View.VISIBLE, p.findViewById(R.id.pusebtn).getVisibility());

        // The sound-open button mutes to volume 0 and the sound-close button restores 1.
        p.findViewById(R.id.player_soundopen).performClick();
        assertEquals(0f, mp.getLeftVolume(), 0);
        p.findViewById(R.id.player_soundclose).performClick();
        assertEquals(1f, mp.getLeftVolume(), 0);

        SeekBar seekbar = p.findViewById(R.id.seekbar);
        // The drag goes through the listener as a touch would: start, progress 60000 ms, stop.
        // Elapsed time then reads about one minute.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekbar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekbar);
        seekbar.setProgress(60000);
        drag.onStopTrackingTouch(seekbar);
        Host.waitFor(() -> text(p, R.id.has_played).startsWith("01:0"), 100);

        p.findViewById(R.id.player_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        assertEquals(View.VISIBLE, p.findViewById(R.id.player_smallscreen).getVisibility());
        // in landscape the screen's height is the width: the video fills it and is not cropped
        FrameLayout.LayoutParams surface = (FrameLayout.LayoutParams) p.findViewById(R.id.surfaceView).getLayoutParams();
        // In landscape the window height becomes the width. With a 240x100 video, a window height
        // of 800 gives 800 x 333.
        assertEquals(BaseTools.getWindowsHeight(p), surface.width);
        assertEquals(BaseTools.getWindowsHeight(p) * 100 / 240, surface.height);

        Bundle saved = new Bundle();
        // The state is saved, the network is removed, and a new activity is set up from that
        // Bundle.
        p.onSaveInstanceState(saved);
        ConnectivityManager cm = (ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        player again = Robolectric.buildActivity(player.class, intent).setup(saved).get();
        Host.waitFor(() -> text(again, R.id.player_subject).length() > 0, 100);
        Host.createSurfaces(again.getWindow().getDecorView());
        Host.waitFor(() -> mp(again) != null && shadowOf(mp(again)).getState() == ShadowMediaPlayer.State.STARTED, 100);
        // The recreated player uses the same proxy source and resumes at or past the 60 s seek
        // point without fetching the URL.
        assertEquals(mp.getDataSource(), shadowOf(mp(again)).getDataSource());
        Host.waitFor(() -> mp(again).getCurrentPosition() >= 60000, 100);

        // An unknown media error finishes the activity.
        shadowOf(mp(again)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(again.isFinishing());
    }

    /** The user leaves while the video's URL is still being fetched: the late reply starts no player. */
    @Test
    public void urlReplyAfterLeavingStartsNoPlayer() throws Exception {
        // The latch holds the URL request until the activity is destroyed.
        CountDownLatch left = new CountDownLatch(1);
        ProxySelector system = ProxySelector.getDefault();
        // HttpURLConnection asks the default ProxySelector before connecting, so blocking in
        // select delays only the URL request. The finally block puts the system selector back for
        // later tests.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                try {
                    if (uri.getPath().endsWith("Get_Video_Media_URL.aspx")) left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return system.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                system.connectFailed(uri, sa, e);
            }
        });
        try {
            ActivityController<player> c = Robolectric.buildActivity(player.class, new Intent(RuntimeEnvironment.getApplication(), player.class)
                    .putExtra("nID", 1).putExtra("nString", "新闻 第一集")).setup();
            player p = c.get();
            Host.waitFor(() -> text(p, R.id.player_subject).length() > 0, 100);
            Host.createSurfaces(p.getWindow().getDecorView());
            // The activity is taken down before the latch releases the request.
            c.pause().stop().destroy();
            left.countDown();
            // Once media_url is set, the sleep and idle let any reply posted to the main looper
            // run. No MediaPlayer may have been created.
            Host.waitFor(() -> p.handler.media.media_url != null);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(mp(p));
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    /**
     * Starts the player as Android does once the version info is loaded: main_run (which sets the
     * title) runs before the surface is created. Returns it once playback has started.
     */
    static player open(Intent intent) {
        // setup() runs create, start and resume. The title appears before the surfaces exist, and
        // playback starts only after Host creates them.
        player p = Robolectric.buildActivity(player.class, intent).setup().get();
        Host.waitFor(() -> text(p, R.id.player_subject).length() > 0, 100);
        Host.createSurfaces(p.getWindow().getDecorView());
        Host.waitFor(() -> mp(p) != null && shadowOf(mp(p)).getState() == ShadowMediaPlayer.State.STARTED, 100);
        return p;
    }

    static MediaPlayer mp(player p) {
        try {
            // The player keeps its MediaPlayer in a private field, read here by reflection.
            Field f = player.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(p);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String text(player p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }
}
