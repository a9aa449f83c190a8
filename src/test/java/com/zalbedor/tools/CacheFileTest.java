package com.zalbedor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.XmlHandler.video_category_xmlHandle;
import com.zalbedor.model.cahceFile_obj_main;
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
import java.util.List;

import stubs.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** CacheFile: the ver rule of the cached replies and the offline replies (arg1, arg2) the lists act on. */
@RunWith(RobolectricTestRunner.class)
public class CacheFileTest {
    static final String URL = "http://media.example/Get_Video_Category_List.aspx";
    static final String NAME = "Video_Category_List";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Context context;
    CacheFile cache;
    Message got;
    final Handler ui = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("data");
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
        got = null;
        cache.Get_File(NAME, URL, 500, save, isUI, ui, handler);
        Host.waitFor(() -> got != null, 50);
        return got;
    }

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
}
