/*
 * Tests recording, snapshots, touch gestures and brightness through the JS methods. Every test
 * except the brightness one starts playback first. They then check the replies, the files written
 * under docPath, and the listener events that keep arriving in the Replies object taken from the
 * listener call.
 */
package com.garviren.tencentliveplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ugc.TXRecordCommon;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class MediaTest extends HostTestBase {

    @Test
    public void recordingEndsWithItsFilesUnderDocPath() throws Exception {
        initAndPlay();
        Replies events = call("setRecordEventListener", "{}");
        // The listener's own reply is a status; the events it receives later are appended after
        // it.
        assertEquals(true, events.last().get("status"));
        // A startRecord without type gets 110, and a stopRecord with nothing recording gets -1.
        assertEquals(110, call("startRecord", "{}").last().getIntValue("code"));
        assertEquals("{\"msg\":\"停止录制失败\",\"code\":-1}", call("stopRecord", "{}").last().toJSONString());
        assertEquals(true, call("startRecord", "{type:1}").last().get("status"));
        // A second start while recording is refused with -1.
        assertEquals("{\"msg\":\"开始录制失败\",\"code\":-1}", call("startRecord", "{type:1}").last().toJSONString());
        // One simulated second passes, after which the single progress event is expected to carry
        // 1000.
        idle(1000);
        assertEquals(true, call("stopRecord", "{}").last().get("status"));

        // The leading null is the listener's status reply, which has no eventType.
        assertEquals(Arrays.asList(null, "onRecordProgress", "onComplete"), events.values("eventType"));
        assertEquals(1000L, events.all.get(1).getLongValue("progress"));
        JSONObject result = events.last().getJSONObject("result");
        assertEquals(0, result.getIntValue("retCode"));
        // Each returned path starts with "_doc/", which stands for docPath: stripping that prefix
        // and resolving the rest under docPath must find a real file.
        for (String key : new String[]{"videoPath", "coverImage"}) {
            String path = result.getString(key);
            assertTrue(path, path.startsWith("_doc/livePlayer/record/record_"));
            assertTrue(path, new File(docPath, path.substring("_doc/".length())).isFile());
        }

        TXRecordCommon.TXRecordResult noCover = new TXRecordCommon.TXRecordResult();
        noCover.videoPath = new File(tmp.newFolder(), "v.mp4").getPath();
        ((TXRecordCommon.ITXVideoRecordListener) field(field(player, "mLivePlayer"), "recordListener")).onRecordComplete(noCover);
        assertEquals("", events.last().getJSONObject("result").getString("coverImage"));

        // Once the listener is removed, a full record cycle adds nothing: the four events are
        // status, progress and the two completions.
        call("removeRecordEventListener", "{}");
        call("startRecord", "{type:1}");
        call("stopRecord", "{}");
        assertEquals(4, events.all.size());
    }

    @Test
    public void snapshotSavesPngOrJpegUnderDocPath() throws Exception {
        initAndPlay();
        // The reply path is "_doc/" plus the requested path, and the missing folders a/b are
        // created.
        assertEquals("{\"path\":\"_doc/a/b/shot.PNG\",\"status\":true}", call("snapshot", "{path:'a/b/shot.PNG'}").last().toJSONString());
        // The format follows the extension: the upper-case .PNG still gives a PNG header, and both
        // .jpeg and .jpg give a JPEG header.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(new File(docPath, "a/b/shot.PNG")));
        assertEquals("_doc/c/shot.jpeg", call("snapshot", "{path:'c/shot.jpeg'}").last().getString("path"));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0}, head(new File(docPath, "c/shot.jpeg")));
        assertEquals("_doc/c/shot.jpg", call("snapshot", "{path:'c/shot.jpg'}").last().getString("path"));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0}, head(new File(docPath, "c/shot.jpg")));
        // Without an extension the path still comes back; the test does not check the format.
        assertEquals("_doc/shot", call("snapshot", "{path:'shot'}").last().getString("path"));
        assertEquals(110, call("snapshot", "{}").last().getIntValue("code"));
    }

    private static byte[] head(File file) throws Exception {
        // copyOf pads with zeros, so a file shorter than four bytes fails the comparison rather
        // than throwing.
        return Arrays.copyOf(Files.readAllBytes(file.toPath()), 4);
    }

    @Test
    public void tapsAndLongPressArriveOnlyWhenEnabled() throws Exception {
        initAndPlay();
        // Only taps are on. A lone tap followed by 400 ms gives singleTap, and two taps 100 ms
        // apart give one doubleTap with no extra singleTap. A 700 ms hold gives nothing while long
        // press is off.
        Replies gestures = call("enableGesture", "{isTap:true}");
        stroke(0, 50, 50, 50, 50);
        idle(400);
        stroke(0, 50, 50, 50, 50);
        idle(100);
        stroke(0, 50, 50, 50, 50);
        idle(400);
        stroke(700, 50, 50, 50, 50);
        assertEquals(Arrays.asList(null, "singleTap", "doubleTap"), gestures.values("eventType"));

        // With only long press on, a quick tap gives nothing and the 700 ms hold gives longPress.
        gestures = call("enableGesture", "{isLongPress:true}");
        stroke(0, 50, 50, 50, 50);
        idle(400);
        stroke(700, 50, 50, 50, 50);
        assertEquals(Arrays.asList(null, "longPress"), gestures.values("eventType"));
    }

    @Test
    public void swipesGoByThresholdsHorizontalFirst() throws Exception {
        initAndPlay();
        Replies gestures = call("enableGesture", "{isSwipe:true}");
        // Each stroke runs from its first point to its last: a 150 pixel move gives left, right,
        // up (y falling) and down. The diagonal from (200,50) to (50,200) moves 150 on both axes
        // and is expected as left, since the horizontal check wins. The final 50 by 50 stroke is
        // expected to give nothing, which is why six strokes yield five directions.
        stroke(0, 200, 100, 120, 100, 50, 100);
        stroke(0, 50, 100, 120, 100, 200, 100);
        stroke(0, 100, 200, 100, 120, 100, 50);
        stroke(0, 100, 50, 100, 120, 100, 200);
        stroke(0, 200, 50, 120, 120, 50, 200);
        stroke(0, 100, 100, 120, 120, 150, 150);
        assertEquals(Arrays.asList(null, "left", "right", "up", "down", "left"), gestures.values("direction"));
    }

    @Test
    public void panLocksItsAxisThenReportsDistanceUntilRemoved() throws Exception {
        initAndPlay();
        Replies gestures = call("enableGesture", "{isPan:true}");
        // Stroke one's first move goes 30 across and 40 down, yet is expected horizontal; stroke
        // two ends 70 across and 40 up, yet is expected vertical. So the axis is fixed early and
        // not by the larger final span. Distance is expected as the span along that axis from the
        // down point (60, then 40, unsigned), and y as the down point's 100.
        stroke(0, 100, 100, 130, 140, 160, 60, 160, 60);
        stroke(0, 100, 100, 110, 130, 180, 60, 180, 60);
        assertEquals(Arrays.asList(null, "horizontal", "vertical"), gestures.values("direction"));
        assertEquals(Arrays.asList(null, 60f, 40f), gestures.values("distance"));
        assertEquals(Arrays.asList(null, 100f, 100f), gestures.values("y"));

        assertEquals(true, call("removeGestureListener", "{}").last().get("status"));
        stroke(0, 100, 100, 130, 140, 160, 60, 160, 60);
        // After removal the same stroke adds no reply.
        assertEquals(3, gestures.all.size());
    }

    /** One touch on the component's view, down at the first point and up at the last, held holdMs before it lifts. */
    private void stroke(long holdMs, float... xy) {
        // All events share one down time; each later point comes 10 ms after the one before, and
        // the last comes holdMs + 10 ms after it. For example, stroke(700, 50,50, 50,50) lifts 710
        // ms after touching, which is long enough for the long-press timer.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            boolean last = i == xy.length - 2;
            if (i > 0) idle(last ? holdMs + 10 : 10);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            player.getHostView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void brightnessIsTheWindowsOrTheSystemsWhenFollowing() throws Exception {
        // No playback is needed here, only the Activity's window.
        call("setBrightness", "{value:0.3}");
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.3f, call("getBrightness", "{}").last().getFloatValue("value"), 0.001f);
        // With -1 the value follows the system setting, which runs from 0 to 255: 51 / 255 = 0.2.
        call("setBrightness", "{value:-1}");
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(0.2f, call("getBrightness", "{}").last().getFloatValue("value"), 0.001f);
    }
}
