/*
 * Robolectric tests of how CacheFile's Get_File answers a list's load, and of the image helpers'
 * replies. setUp copies the served data into a temporary folder, points Host at the copy and
 * builds one CacheFile over the "/CacheFile/" directory. Each load goes through get(), which
 * clears got, calls Get_File and waits until the main-looper handler ui has stored a copy of the
 * reply. The tests then read arg1, arg2 and obj from that reply, and check the cached
 * cahceFile_obj_main through read_Data and write_Data under the same NAME key.
 */
package com.zalbedor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.XmlHandler.video_category_xmlHandle;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zalbedor.model.cache_main;
import com.zalbedor.model.cahceFile_obj_main;
import com.zalbedor.model.pic_cache_main;
import com.zalbedor.model.version_main;
import com.zalbedor.model.video_category_list_main;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** CacheFile: the ver rule of the cached replies and the offline replies (arg1, arg2) the lists act on; the image loaders' replies. */
@RunWith(RobolectricTestRunner.class)
public class CacheFileTest {
    /**
     * The category list address and NAME, the key that both Get_File and read_Data/write_Data use,
     * so a test can seed or inspect what a load will find.
     */
    static final String URL = "http://media.example/Get_Video_Category_List.aspx";
    static final String NAME = "Video_Category_List";
    static final String IMAGE = "i1.media.example/files/thumb.png";
    /**
     * Each test gets its own copy of the data, so appending to categories.tsv changes ver only for
     * that test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Context context;
    CacheFile cache;
    /**
     * Written by ui on the main looper and polled by the test. It is reset to null before every
     * load so that an earlier reply can't satisfy the wait.
     */
    Message got;
    final Handler ui = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so the fields are copied
            // into a new Message before arg1, arg2 and obj are read later.
            got = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
        // Only plain files are copied. Subfolders of the default data are skipped.
        for (File f : Host.defaultData().listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        Host.setUp(data);
        context = RuntimeEnvironment.getApplication();
        // as lztv_global leaves it once the version info is loaded
        version_xmlHandle._version_main = new version_main();
        cache = new CacheFile("/CacheFile/", context);
    }

    Message get(int save, int isUI, video_category_xmlHandle handler) {
        return get(URL, save, isUI, handler);
    }

    /**
     * The 500 is passed through unchanged. save and isUI are the two flags whose combinations
     * yield the different arg1/arg2 replies asserted below.
     */
    Message get(String url, int save, int isUI, video_category_xmlHandle handler) {
        got = null;
        cache.Get_File(NAME, url, 500, save, isUI, ui, handler);
        Host.waitFor(() -> got != null, 50);
        return got;
    }

    /**
     * Builds list entries with only listName set, so a reply can be told apart from the server's
     * rows by name.
     */
    static List<video_category_list_main> rows(String... names) {
        List<video_category_list_main> list = new ArrayList<>();
        for (String n : names) {
            video_category_list_main m = new video_category_list_main();
            m.listName = n;
            list.add(m);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static List<video_category_list_main> list(Object obj) {
        return (List<video_category_list_main>) obj;
    }

    @Test
    public void sameVerKeepsTheCacheNewVerReplacesIt() throws Exception {
        // The first online load with save 1 and isUI 1 replies arg2 1 with the three served rows,
        // and leaves a cache entry whose ver is positive.
        Message first = get(1, 1, new video_category_xmlHandle());
        assertEquals(1, first.arg2);
        assertEquals(3, list(first.obj).size());
        cahceFile_obj_main saved = (cahceFile_obj_main) cache.read_Data(NAME);
        int ver = saved.ver;
        assertTrue(ver > 0);

        // the server answers the same ver: the cached object is what the list gets
        saved.obj = rows("cached");
        cache.write_Data(saved, NAME);
        video_category_xmlHandle handler = new video_category_xmlHandle();
        Message same = get(1, 1, handler);
        assertEquals("cached", list(same.obj).get(0).listName);
        assertEquals(ver, handler.Get_ver());

        // the data changes, so does ver: the new reply replaces the cache
        Files.writeString(new File(tmp.getRoot(), "data/categories.tsv").toPath(), "4\t新栏目\tpic\t\n", StandardOpenOption.APPEND);
        Message changed = get(1, 1, new video_category_xmlHandle());
        assertEquals(4, list(changed.obj).size());
        cahceFile_obj_main replaced = (cahceFile_obj_main) cache.read_Data(NAME);
        assertNotEquals(ver, replaced.ver);
        assertEquals("新栏目", list(replaced.obj).get(3).listName);
    }

    @Test
    public void offlineRepliesWithAndWithoutCache() {
        // With no active network info, CacheFile treats the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // no cache, first page: arg2 -1 makes the list reload(0), arg1 -1 keeps the wait panel
        Message none = get(1, 1, new video_category_xmlHandle());
        assertEquals(-1, none.arg1);
        assertEquals(-1, none.arg2);
        assertNull(none.obj);
        // a later page (not cached): arg2 0 shows the network tip
        Message page = get(0, 0, new video_category_xmlHandle());
        assertEquals(-1, page.arg1);
        assertEquals(0, page.arg2);

        // A cache seeded by hand with ver 7 is what the offline reply returns. The reply has arg1
        // 1 and arg2 0, and the handler is given ver 7.
        cahceFile_obj_main saved = new cahceFile_obj_main();
        saved.ver = 7;
        saved.obj = rows("a", "b");
        cache.write_Data(saved, NAME);
        video_category_xmlHandle handler = new video_category_xmlHandle();
        Message cached = get(1, 1, handler);
        assertEquals(1, cached.arg1);
        assertEquals(0, cached.arg2);
        assertEquals(2, list(cached.obj).size());
        assertEquals(7, handler.Get_ver());
    }

    @Test
    public void concurrentLoadsKeepTheirReplies() {
        // eight loads at once on one CacheFile: each reads and closes only its own connection
        List<Message> all = new ArrayList<>();
        // all is touched only from handleMessage on the main looper, so it needs no lock.
        Handler many = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                all.add(Message.obtain(msg));
            }
        };
        // Distinct keys NAME+i give every load its own cache entry, so one reply can't come from
        // another load's cache.
        for (int i = 0; i < 8; i++) cache.Get_File(NAME + i, URL, 500, 1, 1, many, new video_category_xmlHandle());
        Host.waitFor(() -> all.size() == 8, 50);
        for (Message m : all) {
            assertNotNull(m.obj);
            assertEquals(3, list(m.obj).size());
        }
    }

    @Test
    public void serverDownRepliesAsOffline() {
        // a network is reported but nothing answers: after the retries the same replies as offline
        String down = "http://127.0.0.1:1/Get_Video_Category_List.aspx";
        Message none = get(down, 1, 1, new video_category_xmlHandle());
        assertEquals(-1, none.arg1);
        assertEquals(-1, none.arg2);
        assertNull(none.obj);
        Message page = get(down, 0, 0, new video_category_xmlHandle());
        assertEquals(-1, page.arg1);
        assertEquals(0, page.arg2);
        got = null;
        // The eight-argument Get_File, with an extra 0, also replies arg1 -1 when the server is
        // down.
        cache.Get_File(NAME, down, 500, 1, 1, 0, ui, new video_category_xmlHandle());
        Host.waitFor(() -> got != null, 50);
        assertEquals(-1, got.arg1);
        // a reply with no ver (not found) and no cache: no data either
        Message missing = get("http://media.example/none.aspx", 1, 1, new video_category_xmlHandle());
        assertEquals(-1, missing.arg1);
        assertEquals(-1, missing.arg2);
        assertNull(missing.obj);

        // A cached entry whose ver was never set is still returned, with arg1 1, when the server
        // can't be reached.
        cahceFile_obj_main saved = new cahceFile_obj_main();
        saved.obj = rows("a", "b");
        cache.write_Data(saved, NAME);
        Message cached = get(down, 1, 1, new video_category_xmlHandle());
        assertEquals(1, cached.arg1);
        assertEquals(2, list(cached.obj).size());
    }

    @Test
    public void httpsImageFromTheFileCache() {
        CacheImage images = new CacheImage("/cache_image/s/", context);
        String https = "https://" + IMAGE;
        // The bitmap is saved under the name Get_Cache_FileName gives the https URL, so LoadBitmap
        // and Get_PicString find it in the file cache.
        images.saveFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), images.Get_Cache_FileName(https), 1);
        assertNotNull(images.LoadBitmap(https));
        got = null;
        images.Get_PicString(https, 200, ui);
        Host.waitFor(() -> got != null, 50);
        // Get_PicString replies with a cache_main whose bitmap is the cached image.
        assertNotNull(((cache_main) got.obj).bitmap);
    }

    @Test
    public void frescoFetchesReportProgressOnOneThreadPerHelper() throws Exception {
        Host.serve(Host.defaultData()); // with the image files
        // Fresco is initialized before either helper starts a fetch.
        Fresco.initialize(context);
        List<pic_cache_main> replies = new ArrayList<>();
        Set<Thread> threads = new HashSet<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Helper threads add while the test thread polls, so both sides lock replies.
                synchronized (replies) {
                    replies.add((pic_cache_main) msg.obj);
                    threads.add(Thread.currentThread());
                }
                return true;
            }
        };
        // The query suffixes make four distinct URLs, so each call is its own fetch.
        String[] urls = {"http://" + IMAGE, "http://" + IMAGE + "?2", "http://" + IMAGE + "?3", "http://" + IMAGE + "?4"};
        new Fresco_Helper(context).Get_PicString(urls[0], -1, -1, null, 7, h);
        new Fresco_Helper(context).Get_PicString(urls[1], -1, -1, null, 7, h);
        new CacheMedia(context).Get_PicString(urls[2], -1, -1, null, 7, h);
        new CacheMedia(context).Get_PicString(urls[3], -1, -1, null, 7, h);
        Host.waitFor(() -> {
            synchronized (replies) {
                // Progress replies carry no bitmap, so only replies with a bitmap count toward the
                // four finished images.
                return replies.stream().filter(p -> p.bitmap != null).count() == 4;
            }
        }, 50);
        // Fresco_Helper sends a progress reply (no bitmap yet) besides the image
        assertTrue(replies.stream().anyMatch(p -> urls[0].equals(p.url) && p.bitmap == null));
        // one callback thread for each helper, not one left per fetch
        assertEquals(2, threads.size());
    }
}
