/*
 * Tests the message poll end to end under Robolectric. lztv_msg sets the alarm, and firing it
 * reaches NotificationReciver, which fetches the next message off the main thread and posts it
 * under a fixed notification id. Tapping the notification opens NotificationMsg, which lists every
 * message from Host's data. Tests share the lztv preferences: msg_id records the last message
 * shown, and msg_ring and msg_eq choose sound and vibration. A ProxySelector wrapper records
 * whether any request was made on the main thread.
 */
package com.zalbedor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.app.lztv_msg;
import com.zalbedor.XmlHandler.msg_xmlHandle;
import com.zalbedor.model.msg_index;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    SharedPreferences sp;
    ShadowAlarmManager alarms;
    NotificationManager nm;
    ShadowNotificationManager notes;
    /**
     * Kept so that the wrapper can delegate to it and tearDown can restore it.
     */
    final ProxySelector system = ProxySelector.getDefault();
    /**
     * Becomes true once any request picks its proxy on the main thread, and is never reset within
     * a test.
     */
    boolean requestOnMainThread;

    @Before
    public void setUp() throws Exception {
        Host.setUp(Host.defaultData());
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("lztv", 0);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notes = shadowOf(nm);
        // the proxy setting is asked on the thread that makes the request
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // |= keeps the flag true once it has been set.
                requestOnMainThread |= Thread.currentThread() == Looper.getMainLooper().getThread();
                return system.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                system.connectFailed(uri, sa, e);
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(system);
    }

    /** The host's part: fire the poll alarm that lztv_msg.startMsg set; returns the notification posted. */
    Notification poll() throws Exception {
        // Clearing first means a missing notification afterwards shows that this poll posted
        // nothing.
        nm.cancelAll();
        lztv_msg.startMsg(app);
        // Fires the alarm that startMsg has just scheduled, so each poll uses its own fresh alarm.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver fetches on its own thread (goAsync): wait until it has finished
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver.PendingResult result = shadowOf(w.broadcastReceiver).getOriginalPendingResult();
            // Receivers without a pending result are skipped; the others are awaited for up to ten
            // seconds.
            if (result != null) shadowOf(result).getFuture().get(10, TimeUnit.SECONDS);
        }
        // Returns null when nothing was posted under the fixed id.
        return notes.getNotification(20120129);
    }

    @Test
    public void pollPostsNextMessageThatOpensMessagesScreen() throws Exception {
        Notification n = poll();
        // msg_id moves to the id of the message just shown, so the next poll gets message 2.
        assertEquals(1, sp.getInt("msg_id", 0));
        assertEquals("欢迎使用", shadowOf(n).getContentTitle().toString());
        assertEquals("欢迎使用本应用，新节目每天更新。", shadowOf(n).getContentText().toString());
        // Sending the content intent acts as a tap on the notification.
        n.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationMsg.class.getName(), open.getComponent().getClassName());
        assertEquals("欢迎使用", open.getStringExtra("subject"));
        assertEquals("欢迎使用本应用，新节目每天更新。", open.getStringExtra("message"));

        n = poll();
        assertEquals(2, sp.getInt("msg_id", 0));
        assertEquals("节目预告", shadowOf(n).getContentTitle().toString());
        // Both fetches ran off the main thread.
        assertFalse(requestOnMainThread);
    }

    @Test
    public void messagesScreenListsOpensUrlsAndRunsThePoll() throws Exception {
        poll().contentIntent.send();
        // Cancelling the poll's alarm means the alarm checked later must come from the screen
        // itself.
        lztv_msg.stopMsg();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<NotificationMsg> c = Robolectric.buildActivity(NotificationMsg.class, open).setup();
        NotificationMsg a = c.get();

        // Opening the screen removes the notification.
        assertNull(notes.getNotification(20120129));
        assertEquals("短消息", ((TextView) a.findViewById(R.id.categoryString)).getText().toString());
        ListView list = a.findViewById(R.id.msg_list);
        // The adapter appears only after the fetch, which also runs off the main thread.
        Host.waitFor(() -> list.getAdapter() != null);
        assertFalse(requestOnMainThread);
        // Each row reads title, text, 来源 plus source, and time, in the order of the message data.
        assertEquals(Arrays.asList(
                "欢迎使用 | 欢迎使用本应用，新节目每天更新。 | 来源：编辑部 | 2019-03-20 10:00",
                "节目预告 | 今晚八点播出纪录片下集。 | 来源：节目组 | 2019-03-21 18:00"), Host.rows(list));
        // onResume set the poll alarm
        assertEquals(NotificationReciver.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        // Row 0 has a URL and opens it in a viewer; row 1 has none, so no activity starts.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.news-portal.example/news/1.html", view.getDataString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Saving instance state leaves no alarm scheduled.
        c.saveInstanceState(new Bundle());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // back finishes this screen; a fresh screen then checks that home also finishes.
        a.findViewById(R.id.list_back).performClick();
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(NotificationMsg.class, open).setup().get();
        a.findViewById(R.id.list_home).performClick();
        assertTrue(a.isFinishing());
    }

    /** The reply id#title#text: a blank title stores the id silently, an empty text still posts, -1 changes nothing; no network, no request. */
    @Test
    public void replyParsing() throws Exception {
        // Copies the default data files into a new folder, then replaces messages.tsv with two
        // tab-separated rows.
        File data = tmp.newFolder();
        for (File f : Host.defaultData().listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        // Row 3 has a title of only a space; row 4 has an empty text field.
        Files.write(new File(data, "messages.tsv").toPath(),
                "3\t \t正文\tx\t2019-03-22 08:00\t\n4\t无正文\t\tx\t2019-03-23 08:00\t\n".getBytes(StandardCharsets.UTF_8));
        Host.setUp(data);

        // Blank title: nothing is posted, but msg_id still moves to 3.
        assertNull(poll());
        assertEquals(3, sp.getInt("msg_id", 0));
        Notification n = poll();
        assertEquals(4, sp.getInt("msg_id", 0));
        assertEquals("无正文", shadowOf(n).getContentTitle().toString());
        // With no further message, nothing is posted and msg_id stays at 4.
        assertNull(poll());
        assertEquals(4, sp.getInt("msg_id", 0));

        // Resetting msg_id to 0 would make message 3 due again, if a request were made.
        sp.edit().putInt("msg_id", 0).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network disconnected; the poll then posts nothing and msg_id stays at 0.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertNull(poll());
        assertEquals(0, sp.getInt("msg_id", 0));
    }

    /** msg_ring gives the sound, msg_eq the vibration, both give both, neither set gives no defaults. */
    @Test
    public void ringAndVibrateSettings() throws Exception {
        // With neither key set, defaults is 0.
        assertEquals(0, poll().defaults);
        // msg_id is reset before each poll so that message 1 is posted again.
        sp.edit().putInt("msg_id", 0).putInt("msg_ring", 1).commit();
        assertEquals(Notification.DEFAULT_SOUND, poll().defaults);
        sp.edit().putInt("msg_id", 0).putInt("msg_ring", 0).putInt("msg_eq", 1).commit();
        assertEquals(Notification.DEFAULT_VIBRATE, poll().defaults);
        sp.edit().putInt("msg_id", 0).putInt("msg_ring", 1).commit();
        // msg_eq is still 1 from the previous step, so both bits are set.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, poll().defaults);
    }

    @Test
    public void messageItemWithoutUrl() {
        msg_xmlHandle h = new msg_xmlHandle();
        // No From or URL elements: getText returns "" for both, not null.
        h.readXML(new ByteArrayInputStream(
                "<root ver=\"1\"><Table><ID>7</ID><Title>t</Title><Msg>m</Msg></Table></root>".getBytes(StandardCharsets.UTF_8)));
        msg_index m = h.msg.get(0);
        assertEquals(Arrays.asList("7", "t", "m", "", ""), Arrays.asList("" + m.id, m.title, m.msg, m.from, m.url));
    }
}
