/*
 * Robolectric UI tests of the category, video and live-TV list screens, and of opening
 * MainActivity from a category, against the data Host serves. open() starts a screen with the
 * nString/nID extras and listWithRows() waits for the adapter to reach a row count. tap() clicks a
 * row and returns the Intent the application recorded. scrollToEnd() lays the list out and fires
 * its idle scroll callback the way the end of a fling would. Tests that need other data copy it
 * with copyData(), append rows, and call Host.setUp on the copy before opening a screen.
 */
package com.zalbedor.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.index.MainActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zalbedor.R;
import com.zalbedor.XmlHandler.video_list_xmlHandle;
import com.zalbedor.model.cahceFile_obj_main;
import com.zalbedor.tools.CacheFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import stubs.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 6 and 10: the category, video and live-TV lists and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    static final String THUMB = "http://i1.media.example/files/thumb.png";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Host.setUp(Host.defaultData());
    }

    /**
     * nString and nID are the extras the screens read. A row tap passes them on to the next screen
     * under the same keys.
     */
    static <T extends Activity> T open(Class<T> cls, String title, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("nString", title).putExtra("nID", id);
        return Host.launch(cls, intent);
    }

    static ListView listWithRows(Activity a, int n) {
        ListView list = a.findViewById(R.id.list);
        // Waits for exactly n rows, so after paging it also waits for the new page to be appended.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n, 50);
        return list;
    }

    static Intent tap(ListView list, int position) {
        // getView builds a real row so the click listener gets a view. The started activity is not
        // launched: Robolectric records the Intent, and getNextStartedActivity takes it off that
        // queue.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void scrollToEnd(ListView list) throws Exception {
        // A 100000 px tall layout fits every row, so the last visible position is the last row,
        // and the assert confirms it. The list's private mOnScrollListener is read by reflection
        // and sent SCROLL_STATE_IDLE, which is the event the paging code waits for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static int crc(File f) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(f.toPath()));
        // Masking to 31 bits keeps the CRC a non-negative int. A CRC of 0xFFFFFFFF becomes
        // 0x7FFFFFFF (2147483647), which is the form of ver stored in the cache.
        return (int) (crc.getValue() & 0x7fffffffL);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screens take their offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Title without back, rows with names and thumbnails, cache with ver, refresh, tap, back. */
    @Test
    public void categoryList() throws Exception {
        video_category_list a = open(video_category_list.class, "栏目", 0);
        ListView list = listWithRows(a, 3);
        assertEquals("栏目", ((TextView) a.findViewById(R.id.categoryString)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.list_back).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.waitLinearLayout).getVisibility());
        assertEquals(Arrays.asList("新闻", "电视直播", "纪录片"), Host.rows(list));

        // the list's own rows have fetched the thumbnail already: drop its file cache to see it arrive
        new CacheFile("/", a).deleteAllFiles(new File(a.getFilesDir(), "cache_image/list"));
        ImageView pic = list.getAdapter().getView(0, null, list).findViewById(R.id.image_pic);
        // logo_gray.png is 48 px wide, thumb.png 32 px
        assertEquals(48, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        Host.waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 32, 50);

        cahceFile_obj_main cached = (cahceFile_obj_main) new CacheFile("/CacheFile/", a).read_Data("Video_Category_List");
        // ver of the cached category list equals the masked CRC of the served categories.tsv.
        assertEquals(crc(new File(Host.defaultData(), "categories.tsv")), cached.ver);
        assertEquals(3, ((List<?>) cached.obj).size());

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeLayout);
        // SwipeRefreshLayout has no public way to start a refresh, so its private listener is
        // called after setRefreshing(true), as a pull would do. The spinner is still on at 1900 ms
        // and off by 2100 ms.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(swipe.isRefreshing());

        // Row 0 opens video_list with that category's id and name.
        Intent next = tap(list, 0);
        assertEquals(video_list.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("nID", -1));
        assertEquals("新闻", next.getStringExtra("nString"));

        // The first back press is consumed: it shows the exit toast and leaves the activity
        // running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /** Top bar with back, page 1 rows, the next page on scrolling to the end, tap to player. */
    @Test
    public void videoList() throws Exception {
        video_list a = open(video_list.class, "新闻", 1);
        ListView list = listWithRows(a, 4);
        assertEquals("新闻", ((TextView) a.findViewById(R.id.categoryString)).getText().toString());
        // Each row reads duration, subject and date separated by " | ".
        assertEquals("00:01:30 | 新闻 第一集 | 2019-03-20", Host.rows(list).get(0));

        // Reaching the end shows the loading toast, and the second page adds two rows, 4 → 6.
        scrollToEnd(list);
        assertEquals("正在加载下一页!", ShadowToast.getTextOfLatestToast());
        listWithRows(a, 6);
        assertEquals("00:04:00 | 新闻 第六集 | 2019-03-25", Host.rows(list).get(5));

        // Row 4 opens the player with the video's id, subject and thumbnail as nPic.
        Intent next = tap(list, 4);
        assertEquals(player.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("nID", -1));
        assertEquals("新闻 第五集", next.getStringExtra("nString"));
        assertEquals(THUMB, next.getStringExtra("nPic"));

        View back = a.findViewById(R.id.list_back);
        // The video list shows a back button, which the category list hides, and clicking it
        // finishes the screen.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(a.isFinishing());
    }

    /** The channels; a tap opens the player with the stream URL and the live picture. */
    @Test
    public void liveList() {
        video_tv_live_list a = open(video_tv_live_list.class, "电视直播", 2);
        ListView list = listWithRows(a, 2);
        assertEquals("电视直播", ((TextView) a.findViewById(R.id.categoryString)).getText().toString());
        assertEquals(Arrays.asList("综合频道", "新闻频道"), Host.rows(list));

        // A channel tap passes the stream address as nURL and its picture as live_picString.
        Intent next = tap(list, 1);
        assertEquals(player.class.getName(), next.getComponent().getClassName());
        assertEquals("http://live.example/tv2.m3u8", next.getStringExtra("nURL"));
        assertEquals(THUMB, next.getStringExtra("live_picString"));
        assertEquals("新闻频道", next.getStringExtra("nString"));
    }

    /** A category whose act names MainActivity opens it, and it loads the v2 list. */
    @Test
    public void mainActivityFromCategory() throws Exception {
        File data = copyData();
        // The fourth category's last column names MainActivity, so its tap targets that class.
        Files.writeString(new File(data, "categories.tsv").toPath(),
                "4\t栏目二\t" + THUMB + "\tcom.app.index.MainActivity\n", StandardOpenOption.APPEND);
        Host.setUp(data);
        // Fresco is initialized before MainActivity is launched.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        ListView list = listWithRows(open(video_category_list.class, "栏目", 0), 4);
        Intent next = tap(list, 3);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity m = Host.launch(MainActivity.class, next);
        // MainActivity's private handler field is read to see the list it loaded, two videos here.
        Field f = MainActivity.class.getDeclaredField("handler");
        f.setAccessible(true);
        video_list_xmlHandle handler = (video_list_xmlHandle) f.get(m);
        Host.waitFor(() -> handler.media.size() == 2, 50);
        assertEquals("新闻 第一集", handler.media.get(0).subject);
        assertEquals(7, handler.media.get(1).id);
    }

    /** The server's old act names are mapped to the local list screens. */
    @Test
    public void actMapping() {
        ListView list = listWithRows(open(video_category_list.class, "栏目", 0), 3);
        // Rows 1 and 2 go to the live list and to the video list. The video list still carries the
        // row's id and name.
        assertEquals(video_tv_live_list.class.getName(), tap(list, 1).getComponent().getClassName());
        Intent video = tap(list, 2);
        assertEquals(video_list.class.getName(), video.getComponent().getClassName());
        assertEquals(3, video.getIntExtra("nID", -1));
        assertEquals("纪录片", video.getStringExtra("nString"));
    }

    /** Offline the category list shows the cached rows; with no cache the wait panel stays. */
    @Test
    public void categoryListOffline() {
        // The online opening fills the cache. The offline opening that follows still shows its
        // three rows.
        Activity first = open(video_category_list.class, "栏目", 0);
        listWithRows(first, 3);
        offline();
        listWithRows(open(video_category_list.class, "栏目", 0), 3);

        // After the cache is deleted, an offline opening gets an adapter but no rows even after a
        // second, and the wait panel stays up.
        new CacheFile("/CacheFile/", first).Del_CacheFile();
        Activity empty = open(video_category_list.class, "栏目", 0);
        ListView list = empty.findViewById(R.id.list);
        Host.waitFor(() -> list.getAdapter() != null, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.waitLinearLayout).getVisibility());
    }

    /** On the last page (isPage=0) scrolling to the end loads nothing more. */
    @Test
    public void pagingStopsOnLastPage() throws Exception {
        video_list a = open(video_list.class, "纪录片", 3);
        // Category 3 has two rows and is its last page, so the end of the list brings no toast and
        // no new rows.
        ListView list = listWithRows(a, 2);
        scrollToEnd(list);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Rows with an empty picture load; a recycled row bound to one drops the thumbnail it showed. */
    @Test
    public void rowsWithoutPicture() throws Exception {
        File data = copyData();
        // Each appended row leaves its picture column empty.
        Files.writeString(new File(data, "categories.tsv").toPath(), "4\t地方\t\t\n", StandardOpenOption.APPEND);
        Files.writeString(new File(data, "videos.tsv").toPath(), "9\t3\t纪录片 花絮\t\t\t00:05:00\t\n", StandardOpenOption.APPEND);
        Files.writeString(new File(data, "live.tsv").toPath(), "3\t地方频道\t\t\t\n", StandardOpenOption.APPEND);
        Host.setUp(data);
        // The second argument is the index of the appended row without a picture in each list.
        recycleToNoPicture(listWithRows(open(video_category_list.class, "栏目", 0), 4), 3);
        recycleToNoPicture(listWithRows(open(video_list.class, "纪录片", 3), 3), 2);
        recycleToNoPicture(listWithRows(open(video_tv_live_list.class, "电视直播", 2), 3), 2);
    }

    static void recycleToNoPicture(ListView list, int noPicture) {
        // A fresh row 0 first shows the fetched 32 px thumbnail.
        View row = list.getAdapter().getView(0, null, list);
        ImageView pic = row.findViewById(R.id.image_pic);
        // thumb.png is 32 px wide, logo_gray.png 48 px
        Host.waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 32, 50);
        // Rebinding that same view to a row without a picture must put back the 48 px placeholder
        // and clear the tag to "". A stale tag or image would show the old thumbnail.
        list.getAdapter().getView(noPicture, row, list);
        assertEquals(48, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        assertEquals("", pic.getTag());
    }

    /** A copy of the server's data (lists and thumbnail) to edit. */
    File copyData() throws Exception {
        File data = tmp.newFolder("data");
        // files is created first, because Files.copy does not create missing parent folders for
        // files/thumb.png.
        new File(data, "files").mkdir();
        for (String name : new String[] {"categories.tsv", "videos.tsv", "live.tsv", "version.txt", "files.tsv", "files/thumb.png"}) {
            Files.copy(new File(Host.defaultData(), name).toPath(), new File(data, name).toPath());
        }
        return data;
    }
}
