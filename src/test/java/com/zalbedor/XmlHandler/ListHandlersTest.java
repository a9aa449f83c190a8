/*
 * Checks how the list XML handlers treat empty and missing elements, and how one reads root
 * attributes. xml() wraps the given Table elements in a UTF-8 document with a ver 5 root. Each
 * test casts readXML's Object result to the list or object that handler returns. The expected
 * values fix the rules: an empty or missing name, act or live picture gives null, empty text gives
 * "", an empty number keeps 0, and a video without an ID is dropped.
 */
package com.zalbedor.XmlHandler;

import com.zalbedor.model.video_category_list_main;
import com.zalbedor.model.video_list_main;
import com.zalbedor.model.video_main;
import com.zalbedor.model.video_tv_live_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The list handlers on replies with empty or missing elements. */
@RunWith(RobolectricTestRunner.class)
public class ListHandlersTest {
    static InputStream xml(String tables) {
        // The bytes are UTF-8, matching the declared encoding, so the Chinese names parse intact.
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?><root ver=\"5\">"
                + tables + "</root>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyOrMissingElements() {
        // an empty name and act, and a missing act, give null (a null act opens video_list)
        List<video_category_list_main> cats = (List<video_category_list_main>) new video_category_xmlHandle().readXML(xml(
                "<Table><CID>4</CID><ListName></ListName><picString>p</picString><act></act></Table>"
                        + "<Table><CID>5</CID><ListName> 纪录片 </ListName><picString>p</picString></Table>"));
        assertEquals(2, cats.size());
        assertNull(cats.get(0).listName);
        assertNull(cats.get(0).act);
        // Surrounding spaces in a name are trimmed.
        assertEquals("纪录片", cats.get(1).listName);
        assertNull(cats.get(1).act);

        // a video without ID is dropped; no isPage attribute means no next page
        video_list_xmlHandle videos = new video_list_xmlHandle();
        List<video_list_main> media = (List<video_list_main>) videos.readXML(xml(
                "<Table><Subject>无编号</Subject><PicString>p</PicString></Table>"
                        + "<Table><ID>2</ID><Subject>s</Subject><PicString>p</PicString><DateString>d</DateString>"
                        + "<MediaTimeString>m</MediaTimeString><CID>1</CID></Table>"));
        // Only the Table with an ID survives, and its ID is parsed as a number.
        assertEquals(1, media.size());
        assertEquals(2, media.get(0).id);
        assertEquals(0, videos.my_bundle_main.isPage);

        // an empty live picture and a missing act give null (the tap opens the player); an act is kept
        List<video_tv_live_main> live = (List<video_tv_live_main>) new video_tv_live_list_xmlHandle().readXML(xml(
                "<Table><id>1</id><ListName>综合频道</ListName><picString>p</picString><URL>u</URL>"
                        + "<Live_picString></Live_picString></Table>"
                        + "<Table><id>2</id><ListName>点播</ListName><picString>p</picString><URL>u</URL>"
                        + "<act>com.zalbedor.video.video_list</act></Table>"));
        // Both channels are kept; only the empty picture and the missing act become null.
        assertEquals(2, live.size());
        assertNull(live.get(0).live_picString);
        assertNull(live.get(0).act);
        assertEquals("com.zalbedor.video.video_list", live.get(1).act);

        // an empty media URL gives none
        assertNull(((video_main) new video_xmlHandle().readXML(xml("<Table><URL></URL></Table>"))).media_url);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyTextAndNumberElements() {
        // an empty text element gives "" (an empty picture shows the grey logo), an empty number keeps 0
        List<video_category_list_main> cats = (List<video_category_list_main>) new video_category_xmlHandle().readXML(xml(
                "<Table><CID></CID><ListName>新闻</ListName><picString></picString></Table>"));
        // An empty CID is not parsed, so the field keeps its default.
        assertEquals(0, cats.get(0).CID);
        assertEquals("", cats.get(0).picString);

        List<video_list_main> media = (List<video_list_main>) new video_list_xmlHandle().readXML(xml(
                "<Table><ID>2</ID><Subject></Subject><PicString></PicString><DateString></DateString>"
                        + "<MediaTimeString></MediaTimeString><CID></CID></Table><Table><ID></ID></Table>"));
        // The second Table, whose ID is empty, is dropped just like one with no ID.
        assertEquals(1, media.size());
        // Every empty text field of the kept video becomes "", not null.
        assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(media.get(0).subject,
                media.get(0).picString, media.get(0).dateAndTime, media.get(0).mediatime));

        List<video_tv_live_main> live = (List<video_tv_live_main>) new video_tv_live_list_xmlHandle().readXML(xml(
                "<Table><id></id><ListName>综合频道</ListName><picString></picString><URL></URL></Table>"));
        // An empty live id keeps nID at 0 and the row is kept, unlike the video list, where an
        // empty ID drops the row.
        assertEquals(0, live.get(0).nID);
        assertEquals("", live.get(0).picString);
        assertEquals("", live.get(0).url);
    }

    /** The root's picture and URL attributes go to their own fields, next to the string. */
    @Test
    public void rootAttributes() {
        video_list_xmlHandle videos = new video_list_xmlHandle();
        // A root with no Table elements still fills my_bundle_main from its attributes.
        videos.readXML(new ByteArrayInputStream("<root ver=\"5\" act=\"a\" nString=\"s\" nPic=\"p\" nURL=\"u\"/>"
                .getBytes(StandardCharsets.UTF_8)));
        assertEquals(Arrays.asList("s", "p", "u"), Arrays.asList(videos.my_bundle_main.nString,
                videos.my_bundle_main.nPic, videos.my_bundle_main.nURL));
    }
}
