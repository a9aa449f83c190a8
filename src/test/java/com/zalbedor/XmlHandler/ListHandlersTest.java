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
import java.util.List;

import static org.junit.Assert.*;

/** The list handlers on replies with empty or missing elements. */
@RunWith(RobolectricTestRunner.class)
public class ListHandlersTest {
    static InputStream xml(String tables) {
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
        assertEquals("纪录片", cats.get(1).listName);
        assertNull(cats.get(1).act);

        // a video without ID is dropped; no isPage attribute means no next page
        video_list_xmlHandle videos = new video_list_xmlHandle();
        List<video_list_main> media = (List<video_list_main>) videos.readXML(xml(
                "<Table><Subject>无编号</Subject><PicString>p</PicString></Table>"
                        + "<Table><ID>2</ID><Subject>s</Subject><PicString>p</PicString><DateString>d</DateString>"
                        + "<MediaTimeString>m</MediaTimeString><CID>1</CID></Table>"));
        assertEquals(1, media.size());
        assertEquals(2, media.get(0).id);
        assertEquals(0, videos.my_bundle_main.isPage);

        // an empty live picture and a missing act give null (the tap opens the player); an act is kept
        List<video_tv_live_main> live = (List<video_tv_live_main>) new video_tv_live_list_xmlHandle().readXML(xml(
                "<Table><id>1</id><ListName>综合频道</ListName><picString>p</picString><URL>u</URL>"
                        + "<Live_picString></Live_picString></Table>"
                        + "<Table><id>2</id><ListName>点播</ListName><picString>p</picString><URL>u</URL>"
                        + "<act>com.zalbedor.video.video_list</act></Table>"));
        assertEquals(2, live.size());
        assertNull(live.get(0).live_picString);
        assertNull(live.get(0).act);
        assertEquals("com.zalbedor.video.video_list", live.get(1).act);

        // an empty media URL gives none
        assertNull(((video_main) new video_xmlHandle().readXML(xml("<Table><URL></URL></Table>"))).media_url);
    }
}
