package com.garviren.tencentliveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class PlaybackTest extends HostTestBase {

    @Test
    public void viewInflatesWithItsContainer() {
        assertTrue(player.getHostView() instanceof RelativeLayout);
        assertEquals(R.id.container, player.getHostView().getId());
    }

    @Test
    public void initMakesDocPathAndAsksForPermissions() throws Exception {
        // A successful init replies with status only, creates the docPath folder and asks for
        // permissions, including CAMERA, with request code 100.
        assertEquals("{\"status\":true}", call("init", "{docPath:'" + docPath + "'}").last().toJSONString());
        assertTrue(new File(docPath).isDirectory());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));

        // Without docPath the reply is code 110 with a message.
        JSONObject noDocPath = call("init", "{}").last();
        assertEquals(110, noDocPath.getIntValue("code"));
        assertTrue(noDocPath.containsKey("msg"));
    }

    @Test
    public void initHandsEachKeyToTheConfig() throws Exception {
        // The mode preset is applied first (mode 1 gives auto on, with min and max both 1.0). The
        // cache object then overrides it in the order isAuto, time, max, min. Each remaining key
        // maps to one setter. Integers from the JSON reach the float setters and log as 1.0 and
        // 3.0.
        call("init", "{docPath:'" + docPath + "',mode:1,cache:{isAuto:false,time:3,max:6,min:2},threshold:800,connRetryCount:4,"
                + "connRetryInterval:5,isMsg:true,isAEC:true,isMetaData:true,flvSessionKey:'sid'}");
        assertEquals(Arrays.asList("setAutoAdjustCacheTime(true)", "setMinAutoAdjustCacheTime(1.0)", "setMaxAutoAdjustCacheTime(1.0)",
                "setAutoAdjustCacheTime(false)", "setCacheTime(3.0)", "setMaxAutoAdjustCacheTime(6.0)", "setMinAutoAdjustCacheTime(2.0)",
                "setVideoBlockThreshold(800)", "setConnectRetryCount(4)", "setConnectRetryInterval(5)", "setEnableMessage(true)",
                "enableAEC(true)", "setEnableMetaData(true)", "setFlvSessionKey(sid)"), logs("TXLivePlayConfig"));
        // Cleared so that the next expectation holds only the three inits below.
        ShadowLog.clear();
        call("init", "{docPath:'" + docPath + "',mode:0}");
        call("init", "{docPath:'" + docPath + "',mode:2}");
        call("init", "{docPath:'" + docPath + "',mode:7}");
        // Three inits give only two preset triples, so one of the modes 0, 2 and 7 is expected to
        // set no preset; keys that are absent log nothing.
        assertEquals(Arrays.asList("setAutoAdjustCacheTime(true)", "setMinAutoAdjustCacheTime(1.0)", "setMaxAutoAdjustCacheTime(5.0)",
                "setAutoAdjustCacheTime(false)", "setMinAutoAdjustCacheTime(5.0)", "setMaxAutoAdjustCacheTime(5.0)"), logs("TXLivePlayConfig"));
    }

    @Test
    public void streamPlaysPausesResumesStopsAndIsDestroyed() throws Exception {
        Replies events = initAndPlay();
        assertEquals("[{\"status\":true}, {\"eventType\":\"onConnectSuccessEvt\"}, {\"eventType\":\"onPlayBeginEvt\"}]", events.all.toString());
        assertEquals(true, call("isPlaying", "{}").last().get("status"));
        call("pause", "{}");
        assertEquals(false, call("isPlaying", "{}").last().get("status"));
        call("resume", "{}");
        assertEquals(true, call("isPlaying", "{}").last().get("status"));
        assertEquals(true, call("stop", "{}").last().get("status"));
        assertEquals(false, call("isPlaying", "{}").last().get("status"));
        call("start", "{rect:{x:0,y:0,w:10,h:10},rtmpUrl:'rtmp://h/s'}");
        // Taken before destroy, so the check afterwards reads the same SDK object the component
        // was playing on.
        TXLivePlayer sdk = (TXLivePlayer) field(player, "mLivePlayer");
        assertEquals(true, call("destroy", "{}").last().get("status"));
        assertEquals(false, sdk.isPlaying());
    }

    @Test
    public void startPicksThePlayTypeForEachUrl() throws Exception {
        call("init", "{docPath:'" + docPath + "'}");
        // The expected play types are 1 for an FLV URL, 0 for plain RTMP, 5 for RTMP with bizid
        // and 3 for HLS.
        for (String url : new String[]{"flvUrl:'http://h/s.flv'", "rtmpUrl:'rtmp://h/s'", "rtmpUrl:'rtmp://h/s?bizid=8'", "hlsUrl:'http://h/s.m3u8'"}) {
            assertEquals(true, call("start", "{rect:{x:0,y:0,w:10,h:10}," + url + "}").last().get("status"));
        }
        List<String> starts = logs("TXLivePlayer");
        starts.removeIf(line -> !line.startsWith("startPlay"));
        assertEquals(Arrays.asList("startPlay(http://h/s.flv, 1)", "startPlay(rtmp://h/s, 0)", "startPlay(rtmp://h/s?bizid=8, 5)",
                "startPlay(http://h/s.m3u8, 3)"), starts);
    }

    @Test
    public void startFailuresComeBackWithTheirMessages() throws Exception {
        call("init", "{docPath:'" + docPath + "'}");
        // A missing URL gives -1 and an http URL under rtmpUrl gives -2, both before the SDK is
        // called. A missing rect gives 911.
        assertEquals("{\"msg\":\"失败，playUrl 为空\",\"code\":-1}", call("start", "{rect:{x:0,y:0,w:10,h:10}}").last().toJSONString());
        assertEquals("{\"msg\":\"失败, playUrl非法\",\"code\":-2}", call("start", "{rect:{x:0,y:0,w:10,h:10},rtmpUrl:'http://h/s.flv'}").last().toJSONString());
        assertEquals(911, call("start", "{rtmpUrl:'rtmp://h/s'}").last().getIntValue("code"));
        Field sdk = RYLivePlayer.class.getDeclaredField("mLivePlayer");
        sdk.setAccessible(true);
        // Replaces the private SDK object so that startPlay returns -3; the component is expected
        // to report that code with its own message.
        sdk.set(player, new TXLivePlayer(activity) {
            @Override
            public int startPlay(String playUrl, int type) {
                return -3;
            }
        });
        assertEquals("{\"msg\":\"失败, 播放类型非法\",\"code\":-3}", call("start", "{rect:{x:0,y:0,w:10,h:10},rtmpUrl:'rtmp://h/s'}").last().toJSONString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void videoViewSitsAtTheRectScaledByPixToDip() throws Exception {
        call("init", "{docPath:'" + docPath + "'}");
        call("start", "{rect:{x:5,y:7,w:100,h:50},rtmpUrl:'rtmp://h/s'}");
        RelativeLayout container = (RelativeLayout) player.getHostView();
        assertEquals(1, container.getChildCount());
        TXCloudVideoView view = (TXCloudVideoView) container.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(200, 100, 10, 14), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));
    }

    @Test
    public void playerEventsBecomeEventTypesUntilRemoved() throws Exception {
        Replies events = initAndPlay();
        ITXLivePlayListener sdkListener = (ITXLivePlayListener) field(field(player, "mLivePlayer"), "playListener");
        events.all.clear();
        // Eleven codes go in and ten event types are expected, so one code is expected to send no
        // reply.
        int[] codes = {2001, 2002, 2003, 2004, 2006, 2007, 2008, 2015, 2103, -2301, 2005};
        for (int code : codes) sdkListener.onPlayEvent(code, new Bundle());
        assertEquals(Arrays.asList("onConnectSuccessEvt", "onRtmpStreamBeginEvt", "onRcvFirstIFrameEvt", "onPlayBeginEvt", "onPlayEndEvt",
                "onPlayLoadingEvt", "onStartVideoDecoderEvt", "onStreamSwitchSuccEvt", "onReconnectWarn", "onNetDisconnectErr"),
                events.values("eventType"));

        events.all.clear();
        Bundle message = new Bundle();
        // An event carrying a message is passed on with its bytes decoded as UTF-8, and an empty
        // array gives "". Width and height parameters come out as "1280x720".
        message.putByteArray("EVT_GET_MSG", "你好".getBytes(StandardCharsets.UTF_8));
        sdkListener.onPlayEvent(2012, message);
        message.putByteArray("EVT_GET_MSG", new byte[0]);
        sdkListener.onPlayEvent(2012, message);
        Bundle size = new Bundle();
        size.putInt("EVT_PARAM1", 1280);
        size.putInt("EVT_PARAM2", 720);
        sdkListener.onPlayEvent(2009, size);
        assertEquals(Arrays.asList("你好", "", "1280x720"), events.values("msg"));

        events.all.clear();
        // After removal, neither a stream switch nor a direct SDK event reaches the old Replies.
        call("removePlayerEventListener", "{}");
        call("switchStream", "{url:'rtmp://h/s2'}");
        sdkListener.onPlayEvent(2001, new Bundle());
        assertTrue(events.all.isEmpty());
    }

    @Test
    public void pictureAndSoundValuesGoThroughTheDataModel() throws Exception {
        initAndPlay();
        ShadowLog.clear();
        call("setRenderMode", "{mode:1}");
        // Rotations 0 to 3 are expected to reach the SDK as 0, 270, 180 and 90 degrees.
        for (int rotation = 0; rotation < 4; rotation++) call("setRenderRotation", "{rotation:" + rotation + "}");
        call("setHwAcc", "{isHwAcc:true}");
        call("setAudioRoute", "{mode:1}");
        call("setMute", "{isMute:true}");
        assertEquals(Arrays.asList("setRenderMode(1)", "setRenderRotation(0)", "setRenderRotation(270)", "setRenderRotation(180)",
                "setRenderRotation(90)", "enableHardwareDecode(true)", "setAudioRoute(1)", "setMute(true)"), logs("TXLivePlayer"));
        // The method name is the assertion message; each of these methods gets 110 when its JSON
        // is empty.
        for (String method : new String[]{"setRenderMode", "setRenderRotation", "setAudioRoute", "setVolume", "switchStream", "liveSeek"}) {
            assertEquals(method, 110, call(method, "{}").last().getIntValue("code"));
        }
    }

    @Test
    public void switchStreamReportsSuccessAndPassesFailuresThrough() throws Exception {
        Replies events = initAndPlay();
        assertEquals(true, call("switchStream", "{url:'rtmp://h/hd'}").last().get("status"));
        // A successful switch also shows up as an event on the player listener; an HLS URL is
        // refused with -2.
        assertEquals("onStreamSwitchSuccEvt", events.last().getString("eventType"));
        assertEquals("{\"msg\":\"清晰度切换失败\",\"code\":-2}", call("switchStream", "{url:'http://h/s.m3u8'}").last().toJSONString());
    }

    @Test
    public void liveSeekSetsTheAppIdThenSeeksAndResumes() throws Exception {
        call("init", "{docPath:'" + docPath + "'}");
        // An empty appId is refused with -2 before anything else. A real appId with no stream
        // playing gets -1.
        assertEquals("{\"msg\":\"appId未配置\",\"code\":-2}", call("prepareLiveSeek", "{appId:'',domain:'d',bizid:1}").last().toJSONString());
        assertEquals("{\"msg\":\"无直播地址\",\"code\":-1}", call("prepareLiveSeek", "{appId:'125',domain:'d',bizid:1}").last().toJSONString());
        assertEquals("{\"msg\":\"恢复直播失败\",\"code\":-1}", call("resumeLive", "{}").last().toJSONString());
        assertEquals("{\"msg\":\"停止失败\",\"code\":-1}", call("stop", "{}").last().toJSONString());
        assertEquals(110, call("prepareLiveSeek", "{appId:'126'}").last().getIntValue("code"));
        // setAppID(126) is expected as the third TXLiveBase line, so the app id is set even though
        // this call still returns 110.
        assertEquals("setAppID(126)", logs("TXLiveBase").get(2));

        call("start", "{rect:{x:0,y:0,w:10,h:10},rtmpUrl:'rtmp://h/s'}");
        // Cleared after start, so the list holds only the three time-shift calls.
        ShadowLog.clear();
        assertEquals(true, call("prepareLiveSeek", "{appId:'125',domain:'d',bizid:1}").last().get("status"));
        assertEquals(true, call("liveSeek", "{second:30}").last().get("status"));
        assertEquals(true, call("resumeLive", "{}").last().get("status"));
        assertEquals(Arrays.asList("prepareLiveSeek(d, 1)", "seek(30)", "resumeLive()"), logs("TXLivePlayer"));
    }

    @Test
    public void volumeEvaluationArrivesAtTheIntervalUntilRemoved() throws Exception {
        initAndPlay();
        Replies volumes = call("setVolumeEvaListener", "{}");
        // With a 100 ms interval, 250 ms gives reports at 100 and 200 carrying 40. Muting makes
        // the report at 300 carry 0. After removal, more idling and even a fresh enable add
        // nothing.
        call("setVolume", "{volume:40}");
        call("enableVolumeEvaluation", "{interval:100}");
        idle(250);
        call("setMute", "{isMute:true}");
        idle(100);
        call("removeVolumeEvaListener", "{}");
        idle(300);
        call("enableVolumeEvaluation", "{interval:100}");
        idle(300);
        assertEquals(Arrays.asList(null, 40, 40, 0), volumes.values("volume"));
    }
}
