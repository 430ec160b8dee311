/*
 * Wraps a TXLivePlayer as a Weex component, so script code can configure, play, seek, record and
 * snapshot a live stream inside a positioned video view. Every result goes back through a
 * JSCallback. init must run first. It creates the player, the play config and the data model, and
 * stores docPath; the other methods reach these through mLivePlayer, dataModel or saveBitmap.
 * Listener methods store a callback in a field and register an SDK listener that reads that field
 * when events arrive, using invokeAndKeepAlive so one callback can fire many times. The remove
 * methods detach the listener and null the field. One-shot calls answer through shared helpers,
 * either as a status object or as a code-and-message object.
 */
package com.garviren.tencentliveplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播播放器
 */
public class RYLivePlayer extends WXComponent {

    //基础
    private RelativeLayout mContainer;
    /**
     * Root view inflated from live_player and returned to Weex as the host view; the gesture
     * methods attach their touch listeners to it.
     */
    private View mLivePlayerLayout;
    /**
     * Current video surface, null until the first start; each start replaces it with a new view.
     */
    private TXCloudVideoView mLivePlayerView;
    /**
     * Created by init and set to null by destroy; methods other than destroy use it without a null
     * check, so init must come before them.
     */
    private TXLivePlayer mLivePlayer;
    /**
     * Built by init and handed to the player only in start, so config chosen in init takes effect
     * at the next start.
     */
    private TXLivePlayConfig mLivePlayConfig;
    /**
     * Translates script-side values (render mode, rotation, audio route, record result) into SDK
     * values and back, and holds the docPath given to init.
     */
    private RYLivePlayerDataModel dataModel;
    /**
     * Base directory for snapshot files; assigned only when init receives a docPath key.
     */
    private String docPath;


    //事件监听
    JSCallback playerEventListenCallback;
    /**
     * Shared by setGestureListener and enableGesture; whichever of them ran last owns gesture
     * events.
     */
    JSCallback gestureListenCallback;
    /**
     * Read by the volume listener each time the SDK reports a level.
     */
    JSCallback audioVolumeEvaluationListenCallback;
    /**
     * Read by the record listener; the event and progress callbacks skip delivery when it is null.
     */
    JSCallback recordListenCallback;

    //手势识别
    private GestureDetector mGestureDetector;
    /**
     * Pan axis for the current gesture: "none" after each onDown, then locked to "horizontal" or
     * "vertical" by the first scroll.
     */
    private String direction = "none";
    private int minSwipeDistance = 100;
    /**
     * Minimum absolute fling speed, on the axis being tested, for a swipe to count.
     */
    private int minVelocity = 10;
    /**
     * Sideways travel in pixels that the first scroll must exceed to lock a horizontal pan; for
     * example 25 gives horizontal and 15 gives vertical, whatever the vertical travel.
     */
    private int offsetX = 20;

    /**
     * Only passes its arguments to WXComponent; no player exists until init runs.
     */
    public RYLivePlayer(WXSDKInstance instance, WXVContainer container, BasicComponentData basicComponentData) {
        super(instance, container, basicComponentData);
    }

    /**
     * Inflates the layout and keeps the container RelativeLayout, into which start adds video
     * views at absolute margins.
     */
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        mLivePlayerLayout = View.inflate(getContext(), R.layout.live_player, null);
        mContainer = mLivePlayerLayout.findViewById(R.id.container);
        return mLivePlayerLayout;
    }


    /*****************************************功能调用******************************************/

    /**
     * 初始化功能
     * <p>
     * 播放器实例生成，播放配置初始化
     *
     * @param params
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void init(JSONObject params, JSCallback callback) {
        // The boolean result is not used, so init continues while any permission request is still
        // pending.
        checkPermission();
        // Each call builds a new player, config and data model, replacing any made by an earlier
        // call.
        mLivePlayer = new TXLivePlayer(getContext());
        dataModel = new RYLivePlayerDataModel();
        mLivePlayConfig = new TXLivePlayConfig();
        // Presets: mode 0 auto-adjusts the cache between 1 and 5; mode 1 auto-adjusts with min and
        // max both 1; mode 2 turns auto-adjust off with min and max both 5. Any other value keeps
        // the SDK defaults.
        if (params.containsKey("mode")) { //播放模式
            int playMode = params.getIntValue("mode");
            switch (playMode) {
                case 0:
                    mLivePlayConfig.setAutoAdjustCacheTime(true);
                    mLivePlayConfig.setMinAutoAdjustCacheTime(1);
                    mLivePlayConfig.setMaxAutoAdjustCacheTime(5);
                    break;
                case 1:
                    mLivePlayConfig.setAutoAdjustCacheTime(true);
                    mLivePlayConfig.setMinAutoAdjustCacheTime(1);
                    mLivePlayConfig.setMaxAutoAdjustCacheTime(1);
                    break;
                case 2:
                    mLivePlayConfig.setAutoAdjustCacheTime(false);
                    mLivePlayConfig.setMinAutoAdjustCacheTime(5);
                    mLivePlayConfig.setMaxAutoAdjustCacheTime(5);
                    break;
                default:
                    break;
            }
        }
        //缓存策略
        if (params.containsKey("cache")) {
            JSONObject cache = params.getJSONObject("cache");
            if (cache != null) {
                if (cache.containsKey("isAuto")) {
                    boolean isAuto = cache.getBooleanValue("isAuto");
                    mLivePlayConfig.setAutoAdjustCacheTime(isAuto);
                }
                if (cache.containsKey("time")) {
                    int time = cache.getIntValue("time");
                    mLivePlayConfig.setCacheTime(time);
                }
                if (cache.containsKey("max")) {
                    int max = cache.getIntValue("max");
                    mLivePlayConfig.setMaxAutoAdjustCacheTime(max);
                }
                if (cache.containsKey("min")) {
                    int min = cache.getIntValue("min");
                    mLivePlayConfig.setMinAutoAdjustCacheTime(min);
                }
            }
        }
        //视频画面首帧等待渲染阈值时间
        if (params.containsKey("threshold")) {
            // fastjson's getIntValue yields 0 when the key maps to null, so a null value sets a
            // threshold of 0.
            int threshold = params.getIntValue("threshold");
            mLivePlayConfig.setVideoBlockThreshold(threshold);
        }
        //重连次数，表示播放器在遇到网络异常断流后尝试重连的次数
        if (params.containsKey("connRetryCount")) {
            int connectRetryCount = params.getIntValue("connRetryCount");
            mLivePlayConfig.setConnectRetryCount(connectRetryCount);
        }

        //重连间隔，表示播放器在遇到网络异常断流后每次重连的间隔
        if (params.containsKey("connRetryInterval")) {
            int connRetryInterval = params.getIntValue("connRetryInterval");
            mLivePlayConfig.setConnectRetryInterval(connRetryInterval);
        }

        //是否开启LiteAVSDK内部的消息通道
        if (params.containsKey("isMsg")) {
            boolean enableMessage = params.getBooleanValue("isMsg");
            mLivePlayConfig.setEnableMessage(enableMessage);
        }

        //是否开启回声消除
        if (params.containsKey("isAEC")) {
            boolean enable = params.getBooleanValue("isAEC");
            mLivePlayConfig.enableAEC(enable);
        }

        //是否接收直播推流端通过setMetaData设置的音视频元数据
        if (params.containsKey("isMetaData")) {
            boolean isMetaData = params.getBooleanValue("isMetaData");
            mLivePlayConfig.setEnableMetaData(isMetaData);
        }

        //设置flv session key
        if (params.containsKey("flvSessionKey")) {
            String flvSessionKey = params.getString("flvSessionKey");
            mLivePlayConfig.setFlvSessionKey(flvSessionKey);
        }

        // docPath is required, but the player and config above are already built when it is
        // missing; the caller then gets code 110 and saveBitmap has no base directory.
        if (params.containsKey("docPath")) {
            docPath = params.getString("docPath");
            dataModel.setPath(docPath);
            File dir = new File(docPath);
            if (!dir.exists()) {
                // The result of mkdirs is not checked; success is reported either way.
                dir.mkdirs();
            }
            callbackSucc(callback);
        } else {
            callbackParam(callback, "docPath参数为必填参数, 值必须为plus.io.convertLocalFileSystemURL('_doc')");
        }
    }

    /**
     * 设置播放事件监听
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void setPlayerEventListener(JSONObject jsonObject, JSCallback callback) {
        // The status reply uses invokeAndKeepAlive, so the same callback stays valid to receive
        // the play events that follow.
        playerEventListenCallback = callback;
        mLivePlayer.setPlayListener(getLivePlayListener());
        JSONObject json = new JSONObject();
        json.put("status", true);
        playerEventListenCallback.invokeAndKeepAlive(json);
    }

    //通知处理
    private ITXLivePlayListener getLivePlayListener() {

        // Maps each listed SDK event code to an eventType string. Any other code, and every
        // onNetStatus report, is dropped. The null checks drop events that arrive after
        // removePlayerEventListener cleared the field.
        return new ITXLivePlayListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPlayEvent(int event, Bundle param) {
                JSONObject json = new JSONObject();
                switch (event) {
                    case 2001://已经连接服务器
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onConnectSuccessEvt");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2002://连接流媒体服务器成功
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onRtmpStreamBeginEvt");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2003: // 网络接收到首个可渲染的视频数据包
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onRcvFirstIFrameEvt");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2004: // 视频播放开始
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onPlayBeginEvt");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2006: // 视频播放结束
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onPlayEndEvt");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2007: // 视频播放loading
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onPlayLoadingEvt");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2008: // 启动视频解码器
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onStartVideoDecoderEvt");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2015: //清晰度切换成功
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onStreamSwitchSuccEvt");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2012: //收到消息
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onGetMessageEvt");
                        // Message bytes are decoded as UTF-8; a missing or empty array gives an
                        // empty msg string.
                        byte[] byteData = param.getByteArray("EVT_GET_MSG");
                        String msg = "";
                        if (byteData != null && byteData.length > 0) {
                            msg = new String(byteData, StandardCharsets.UTF_8);
                        }
                        json.put("msg", msg);
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2009: //视频分辨率改变
                        if (playerEventListenCallback == null) return;
                        // Missing width or height falls back to 0; for example a 1280 by 720
                        // change gives "1280x720", and none at all gives "0x0".
                        int width = param.getInt("EVT_PARAM1", 0);
                        int height = param.getInt("EVT_PARAM2", 0);
                        String resolution = width + "x" + height;
                        json.put("eventType", "onChangeResolutionEvt");
                        json.put("msg", resolution);
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case 2103: //网络断连,已启动自动重连
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onReconnectWarn");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    case -2301: // 网络连接断开
                        if (playerEventListenCallback == null) return;
                        json.put("eventType", "onNetDisconnectErr");
                        playerEventListenCallback.invokeAndKeepAlive(json);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle status) {

            }
        };
    }

    /**
     * 去除播放事件监听
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void removePlayerEventListener(JSONObject jsonObject, JSCallback callback) {
        // The SDK listener is detached before the field is cleared; any event that still slips
        // through meets the null check and is dropped.
        mLivePlayer.setPlayListener(null);
        if (playerEventListenCallback != null) {
            playerEventListenCallback = null;
        }

        callbackSucc(callback);
    }

    /**
     * 销毁播放器
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void destroy(JSONObject jsonObject, JSCallback callback) {
        // A second destroy finds the field null, skips the stop, and still reports success.
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
            mLivePlayer = null;
        }
        callbackSucc(callback);
    }

    /**
     * 开始播放视频(直播)
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void start(JSONObject jsonObject, JSCallback callback) {
        // The missing-rect reply goes through callbackFail, so it carries code 911, not the 110 of
        // other parameter errors.
        if (!jsonObject.containsKey("rect")) {
            callbackFail(callback, "rect参数为必填");
            return;
        }
        JSONObject rectJSONObj = jsonObject.getJSONObject("rect");
        // Each rect value is scaled by densityDpi/160 through pixToDip; on a 480 dpi screen, x =
        // 100 becomes 300.
        int x = pixToDip(rectJSONObj.getIntValue("x"));
        int y = pixToDip(rectJSONObj.getIntValue("y"));
        int w = pixToDip(rectJSONObj.getIntValue("w"));
        int h = pixToDip(rectJSONObj.getIntValue("h"));
        // Width and height become the layout size, and x and y become left and top margins, which
        // place the video at that offset inside the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x, y, 0, 0);

        // The previous video view is removed, and a new one is created and added on every call;
        // the player is pointed at the newest one.
        mContainer.removeView(mLivePlayerView);
        mLivePlayerView = new TXCloudVideoView(getContext());
        mContainer.addView(mLivePlayerView, params);
        // The player must be bound to the new view before startPlay, or frames would go to the
        // removed view.
        mLivePlayer.setPlayerView(mLivePlayerView);
        //设置配置
        mLivePlayer.setConfig(mLivePlayConfig);
        // Stays -1 when no URL key is present, which reports "playUrl empty". Each URL key present
        // triggers its own startPlay, and the one checked last decides the result, so hlsUrl wins
        // over rtmpUrl and rtmpUrl wins over flvUrl.
        int startPlayRes = -1;
        if (jsonObject.containsKey("flvUrl")) { // flv直播
            String flvUrl = jsonObject.getString("flvUrl");
            startPlayRes = mLivePlayer.startPlay(flvUrl, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
        }
        if (jsonObject.containsKey("rtmpUrl")) {// rtmp直播
            String rtmpUrl = jsonObject.getString("rtmpUrl");
            // Any URL containing the substring "bizid" is played with the accelerated RTMP type;
            // all others use plain RTMP.
            if (rtmpUrl.contains("bizid")) { // 包含bizid 则是低延时直播
                startPlayRes = mLivePlayer.startPlay(rtmpUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
            } else {
                startPlayRes = mLivePlayer.startPlay(rtmpUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
            }
        }
        if (jsonObject.containsKey("hlsUrl")) { // HLS(m3u8)直播
            String hlsUrl = jsonObject.getString("hlsUrl");
            // HLS is started with the SDK's VOD_HLS play type.
            startPlayRes = mLivePlayer.startPlay(hlsUrl, TXLivePlayer.PLAY_TYPE_VOD_HLS);
        }
        //判断是否播放成功
        if (startPlayRes == 0) {
            callbackSucc(callback);
        } else {
            String message = "";
            // Only -1, -2 and -3 get a message; any other nonzero code is sent with an empty
            // message.
            if (startPlayRes == -1) {
                message = "失败，playUrl 为空";
            } else if (startPlayRes == -2) {
                message = "失败, playUrl非法";
            } else if (startPlayRes == -3) {
                message = "失败, 播放类型非法";
            }
            callbackFail(callback, startPlayRes, message);
        }

    }

    /**
     * 判断是否播放中
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void isPlaying(JSONObject jsonObject, JSCallback callback) {
        // Here the status field carries the playing state itself, so false means not playing
        // rather than a failed call.
        callbackSucc(callback, mLivePlayer.isPlaying());
    }

    /**
     * 暂停播放视频(直播)
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void pause(JSONObject jsonObject, JSCallback callback) {
        // Success is reported without checking whether anything was playing.
        mLivePlayer.pause();
        callbackSucc(callback);
    }

    /**
     * 从暂停中恢复播放视频（直播）
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void resume(JSONObject jsonObject, JSCallback callback) {
        mLivePlayer.resume();
        callbackSucc(callback);
    }

    /**
     * 停止播放视频(直播)
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void stop(JSONObject jsonObject, JSCallback callback) {
        // stopPlay's return code decides the reply; 0 means success, and any other code is
        // forwarded with a failure message.
        int res = mLivePlayer.stopPlay(true);
        if (res == 0) {
            callbackSucc(callback);
        } else {
            callbackFail(callback, res, "停止失败");
        }

    }

    /**
     * 设置图像的填充模式
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void setRenderMode(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("mode")) {
            callbackParam(callback, "mode参数为必填");
            return;
        }
        // The script-side mode is translated through the data model before the SDK sees it.
        int mode = jsonObject.getIntValue("mode");
        int txRenderMode = dataModel.hyRenderMode(mode);
        mLivePlayer.setRenderMode(txRenderMode);
        callbackSucc(callback);
    }

    /**
     * 设置图像的旋转方向
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void setRenderRotation(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("rotation")) {
            callbackParam(callback, "rotation参数为必填");
            return;
        }
        int rotation = jsonObject.getIntValue("rotation");
        // Rotation goes through the same data-model translation as render mode.
        int txRenderRotation = dataModel.hyRenderRotation(rotation);
        mLivePlayer.setRenderRotation(txRenderRotation);
        callbackSucc(callback);
    }

    /**
     * 设置硬解
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void setHwAcc(JSONObject jsonObject, JSCallback callback) {
        // No key check here; a missing isHwAcc reads as false and turns hardware decoding off.
        boolean isHwAcc = jsonObject.getBooleanValue("isHwAcc");
        mLivePlayer.enableHardwareDecode(isHwAcc);
        callbackSucc(callback);
    }

    /**
     * 切换视频流(直播)
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void switchStream(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("url")) {
            callbackParam(callback, "url参数为必填");
            return;
        }
        String url = jsonObject.getString("url");
        // 0 means the switch request was accepted; the switch outcome itself arrives later as a
        // play event.
        int switchRes = mLivePlayer.switchStream(url);
        if (switchRes == 0) {
            callbackSucc(callback);
        } else {
            callbackFail(callback, switchRes, "清晰度切换失败");
        }
    }


    /**
     * 监听手势事件
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void setGestureListener(JSONObject jsonObject, JSCallback callback) {
        // Only stores and acknowledges the callback; gestures are not detected until enableGesture
        // attaches a touch listener.
        gestureListenCallback = callback;
        JSONObject json = new JSONObject();
        json.put("status", true);
        gestureListenCallback.invokeAndKeepAlive(json);
    }

    /**
     * 启用手势
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void enableGesture(final JSONObject jsonObject, JSCallback callback) {
        // The params object is captured by the detector below, so the isTap, isLongPress, isSwipe
        // and isPan flags are read on every event; a missing flag reads as false and turns that
        // gesture off.
        gestureListenCallback = callback;

        // mGestureDetector is read when a touch arrives, not now, so assigning it just after this
        // call is enough. Returning true consumes every touch on the layout.
        mLivePlayerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector receive the rest of the gesture,
                // and resetting direction makes each new touch choose its pan axis again.
                direction = "none";
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean isTap = jsonObject.getBooleanValue("isTap");
                if (!isTap) return false;
                JSONObject json = new JSONObject();
                json.put("eventType", "doubleTap");
                gestureListenCallback.invokeAndKeepAlive(json);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap window has passed, so a double tap sends
                // doubleTap and no singleTap.
                boolean isTap = jsonObject.getBooleanValue("isTap");
                if (!isTap) return false;
                JSONObject json = new JSONObject();
                json.put("eventType", "singleTap");
                gestureListenCallback.invokeAndKeepAlive(json);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // The super call runs first; the event is sent only when isLongPress is true.
                boolean isLongPress = jsonObject.getBooleanValue("isLongPress");
                if (!isLongPress) return;
                JSONObject json = new JSONObject();
                json.put("eventType", "longPress");
                gestureListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean isSwipe = jsonObject.getBooleanValue("isSwipe");
                if (!isSwipe) return false;

                JSONObject json = new JSONObject();
                // A fling counts as a swipe only if it travels more than minSwipeDistance (100)
                // pixels along one axis and that axis' speed exceeds minVelocity (10). Horizontal
                // checks come first, so a diagonal fling that passes both tests reports left or
                // right. For example, a start at x=300 and an end at x=150 with velocityX -800
                // reports "left".
                if ((e1.getX() - e2.getX()) > minSwipeDistance && Math.abs(velocityX) > minVelocity) {
                    json.put("eventType", "swipe");
                    json.put("direction", "left");
                    gestureListenCallback.invokeAndKeepAlive(json);

                } else if ((e2.getX() - e1.getX()) > minSwipeDistance && Math.abs(velocityX) > minVelocity) {
                    json.put("eventType", "swipe");
                    json.put("direction", "right");
                    gestureListenCallback.invokeAndKeepAlive(json);
                } else if ((e1.getY() - e2.getY()) > minSwipeDistance && Math.abs(velocityY) > minVelocity) {
                    json.put("eventType", "swipe");
                    json.put("direction", "up");
                    gestureListenCallback.invokeAndKeepAlive(json);
                } else if ((e2.getY() - e1.getY()) > minSwipeDistance && Math.abs(velocityY) > minVelocity) {
                    json.put("eventType", "swipe");
                    json.put("direction", "down");
                    gestureListenCallback.invokeAndKeepAlive(json);
                }
                // Returns true even when no direction passed both tests, in which case nothing is
                // sent.
                return true;


            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean isPan = jsonObject.getBooleanValue("isPan");
                if (!isPan) return false;
                // The detector can pass a null start event, so both events are checked before use.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float oldY = e1.getY();
                float oldX = e1.getX();
                float distance = 0;
                JSONObject json = new JSONObject();
                // The first scroll of a gesture only locks the axis and sends nothing. Later
                // scrolls report distance from the gesture's start point, positive upward for
                // vertical and rightward for horizontal; for example, a start at y=500 and a
                // current y of 400 give a vertical distance of 100.
                switch (direction) {
                    case "none":
                        float x = Math.abs(e1.getX() - e2.getX());
                        if ((x) > offsetX) {
                            direction = "horizontal";
                        } else {
                            direction = "vertical";
                        }

                        break;
                    case "vertical":
                        distance = e1.getY() - e2.getY();
                        json.put("eventType", "pan");
                        json.put("direction", "vertical");
                        // x and y are the start point of the gesture, not the current finger
                        // position.
                        json.put("x", oldX);
                        json.put("y", oldY);
                        json.put("distance", distance);
                        gestureListenCallback.invokeAndKeepAlive(json);
                        break;
                    case "horizontal":
                        distance = e2.getX() - e1.getX();
                        json.put("eventType", "pan");
                        json.put("direction", "horizontal");
                        json.put("x", oldX);
                        json.put("y", oldY);
                        json.put("distance", distance);
                        gestureListenCallback.invokeAndKeepAlive(json);
                        break;
                }
                return true;
            }

        });
        JSONObject json = new JSONObject();
        json.put("status", true);
        gestureListenCallback.invokeAndKeepAlive(json);
    }

    /**
     * 移除手势监听
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void removeGestureListener(JSONObject jsonObject, JSCallback callback) {
        // The replacement touch listener still consumes touches but has no detector, so gestures
        // stop being recognised.
        if (gestureListenCallback != null) {
            gestureListenCallback = null;
        }
        mLivePlayerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        callbackSucc(callback);
    }

    /**
     * 获取当前屏幕亮度
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void getBrightness(JSONObject jsonObject, JSCallback callback) {
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (jsonObject.containsKey("value")) {
            callbackParam(callback, "value参数为必填");
            return;
        }

        // A negative window brightness means the window follows the system setting. In that case
        // the system value (0 to 255, default 255) is read and scaled to 0 to 1; for example, 128
        // gives about 0.502.
        float value = lp.screenBrightness;
        if (value < 0) {
            value = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            value = value / 255;
        }

        JSONObject json = new JSONObject();
        json.put("value", value);
        // The reply carries only the value key, with no status.
        callback.invoke(json);
    }

    /**
     * 设置当前屏幕亮度
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void setBrightness(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("value")) {
            callbackParam(callback, "value参数为必填");
            return;
        }

        // The value is written unchanged to the window's screenBrightness, where 0 to 1 sets the
        // level and a negative value returns the window to the system brightness.
        float value = (float) jsonObject.getDoubleValue("value");
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value;
        window.setAttributes(lp);
        callbackSucc(callback);
    }

    /**
     * 设置静音
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void setMute(JSONObject jsonObject, JSCallback callback) {
        // A missing isMute reads as false, which unmutes.
        boolean isMute = jsonObject.getBooleanValue("isMute");
        mLivePlayer.setMute(isMute);
        callbackSucc(callback);
    }

    /**
     * 设置播放器音量
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void setVolume(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("volume")) {
            callbackParam(callback, "volume参数为必填");
            return;
        }
        int volume = jsonObject.getIntValue("volume");
        mLivePlayer.setVolume(volume);
        callbackSucc(callback);
    }

    /**
     * 设置音频路由
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void setAudioRoute(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("mode")) {
            callbackParam(callback, "mode参数为必填");
            return;
        }
        // The mode is translated through the data model. Success sends no callback reply.
        int mode = jsonObject.getIntValue("mode");
        int route = dataModel.hyAudioRoute(mode);
        mLivePlayer.setAudioRoute(route);
    }

    /**
     * 监听音量大小
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void setVolumeEvaListener(JSONObject jsonObject, JSCallback callback) {
        // The interval of these notifications is set by enableVolumeEvaluation.
        audioVolumeEvaluationListenCallback = callback;
        // Like the play listener, this reads the field at notify time. removeVolumeEvaListener
        // detaches this listener before it clears the field.
        mLivePlayer.setAudioVolumeEvaluationListener(new TXLivePlayer.ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                JSONObject json = new JSONObject();
                json.put("volume", volume);
                audioVolumeEvaluationListenCallback.invokeAndKeepAlive(json);
            }
        });
        JSONObject json = new JSONObject();
        json.put("status", true);
        audioVolumeEvaluationListenCallback.invokeAndKeepAlive(json);
    }

    /**
     * 开启音量大小评估
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void enableVolumeEvaluation(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("interval")) {
            callbackParam(callback, "interval参数为必填");
            return;
        }
        // The interval is passed straight to the SDK; removeVolumeEvaListener passes 0 to stop
        // evaluation.
        int interval = jsonObject.getIntValue("interval");
        mLivePlayer.enableAudioVolumeEvaluation(interval);
        callbackSucc(callback);
    }

    /**
     * 去除音量监听
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void removeVolumeEvaListener(JSONObject jsonObject, JSCallback callback) {
        // An interval of 0 stops the evaluation, and the listener is detached before the field is
        // cleared.
        mLivePlayer.enableAudioVolumeEvaluation(0);
        mLivePlayer.setAudioVolumeEvaluationListener(null);
        if (audioVolumeEvaluationListenCallback != null) {
            audioVolumeEvaluationListenCallback = null;
        }
        callbackSucc(callback);
    }

    /**
     * 监听播放录制
     */
    @JSMethod(uiThread = false)
    public void setRecordEventListener(JSONObject jsonObject, JSCallback callback) {
        // As with the play listener, the status reply keeps this callback alive for the record
        // events that follow.
        recordListenCallback = callback;
        mLivePlayer.setVideoRecordListener(getPlayerVideoRecordListener());
        JSONObject json = new JSONObject();
        json.put("status", true);
        recordListenCallback.invokeAndKeepAlive(json);
    }

    /**
     * Event and progress callbacks check the field for null. onRecordComplete reads the field and
     * the data model directly.
     */
    private TXRecordCommon.ITXVideoRecordListener getPlayerVideoRecordListener() {
        return new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int evt, Bundle bundle) {
                if (recordListenCallback == null) return;
                JSONObject json = new JSONObject();
                json.put("eventType", "onRecordEvent");
                // The SDK event code is forwarded as is, without translation.
                json.put("evt", evt);
                recordListenCallback.invokeAndKeepAlive(json);
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                if(recordListenCallback != null) {
                    JSONObject json = new JSONObject();
                    json.put("eventType", "onRecordProgress");
                    json.put("progress", milliSecond);
                    recordListenCallback.invokeAndKeepAlive(json);
                }
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
                JSONObject json = new JSONObject();
                // The SDK result object is converted to JSON by the data model before it is sent.
                JSONObject resultJson = dataModel.jsRecordResult(result);
                json.put("eventType", "onComplete");
                json.put("result", resultJson);
                recordListenCallback.invokeAndKeepAlive(json);
            }
        };
    }

    /**
     * 去除监听播放录制
     */
    @JSMethod(uiThread = false)
    public void removeRecordEventListener(JSONObject jsonObject, JSCallback callback) {
        // Detaches the SDK listener before clearing the field.
        mLivePlayer.setVideoRecordListener(null);
        if (recordListenCallback != null) {
            recordListenCallback = null;
        }
        callbackSucc(callback);
    }

    /**
     * 开始录制
     */
    @JSMethod(uiThread = false)
    public void startRecord(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("type")) {
            callbackParam(callback, "type参数为必填");
            return;
        }
        int type = jsonObject.getIntValue("type");
        int startRecord = mLivePlayer.startRecord(1);
        // 0 means recording started; any other code is forwarded with the failure message.
        if (startRecord == 0) {
            callbackSucc(callback);
        } else {
            callbackFail(callback, startRecord, "开始录制失败");
        }

    }

    /**
     * 停止录制
     */
    @JSMethod(uiThread = false)
    public void stopRecord(JSONObject jsonObject, JSCallback callback) {
        // Same reply rule as startRecord: 0 is success, and any other code is forwarded.
        int stopRecord = mLivePlayer.stopRecord();
        if (stopRecord == 0) {
            callbackSucc(callback);
        } else {
            callbackFail(callback, stopRecord, "停止录制失败");
        }
    }

    /**
     * 截取视频
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void snapshot(final JSONObject jsonObject, JSCallback callback) {
        // No reply is sent from this method on success; saveBitmap answers the callback once the
        // SDK delivers the frame to onSnapshot.
        if (!jsonObject.containsKey("path")) {
            callbackParam(callback, "path参数为必填");
            return;
        }
        mLivePlayer.snapshot(new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                String path = jsonObject.getString("path");
                saveBitmap(callback, bitmap, path);
            }
        });
    }

    /**
     * 准备seek功能
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void prepareLiveSeek(JSONObject jsonObject, JSCallback callback) {
        // The appId is set globally on TXLiveBase before domain and bizid are checked, so it stays
        // set even when that later check rejects the call.
        if (!jsonObject.containsKey("appId")) {
            callbackParam(callback, "appId参数为必填");
            return;
        }

        String appId = jsonObject.getString("appId");
        TXLiveBase.setAppID(appId);

        if (!jsonObject.containsKey("domain") || !jsonObject.containsKey("bizid")) {
            callbackParam(callback, "domain和bizid参数为必填");
            return;
        }


        String domain = jsonObject.getString("domain");
        int bizid = jsonObject.getIntValue("bizid");

        // -2 and -1 get specific messages; any other nonzero code is forwarded with an empty
        // message.
        int prepare = mLivePlayer.prepareLiveSeek(domain, bizid);

        if (prepare == 0) {
            callbackSucc(callback);
        } else {
            String message = "";
            if (prepare == -2) {
                message = "appId未配置";
            } else if (prepare == -1) {
                message = "无直播地址";
            }

            callbackFail(callback, prepare, message);
        }

    }

    /**
     * seek功能
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void liveSeek(JSONObject jsonObject, JSCallback callback) {
        if (!jsonObject.containsKey("second")) {
            callbackParam(callback, "second参数为必填");
            return;
        }
        // A missing or null second reads as 0 before it reaches seek.
        int second = jsonObject.getIntValue("second");
        mLivePlayer.seek(second);
        callbackSucc(callback);
    }

    /**
     * 恢复播放
     *
     * @param jsonObject
     * @param callback
     */
    @JSMethod(uiThread = false)
    public void resumeLive(JSONObject jsonObject, JSCallback callback) {
        // 0 means the player returned to live; any other code is forwarded with the failure
        // message.
        int resumeLive = mLivePlayer.resumeLive();
        if (resumeLive == 0) {
            callbackSucc(callback);
        } else {
            callbackFail(callback, resumeLive, "恢复直播失败");
        }
    }

    /******************************************private method*********************************************/

    /**
     * 权限申请
     */
    private boolean checkPermission() {
        // On Android 6.0 (API 23) and later, this collects every missing permission and requests
        // them all at once with request code 100, returning false when a request was made. On
        // older versions, or when all are granted, it returns true. The context must be an
        // Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions((Activity) getContext(), permissions.toArray(new String[0]), 100);
                return false;
            }
        }
        return true;
    }




    /**
     * Writes the bitmap under docPath and replies with a path rooted at "_doc/". For example, path
     * "shots/a.jpg" with docPath "/base" writes "/base/shots/a.jpg" as JPEG and replies
     * "_doc/shots/a.jpg". Any earlier file at that path is deleted first.
     */
    private void saveBitmap(JSCallback callback, Bitmap bitmap, String path) {
        String savePath = docPath + "/" + path;

        File f = new File(savePath);
        File fp = f.getParentFile();
        if (!fp.exists()) {
            fp.mkdirs();
        }

        if (f.exists()) {
            f.delete();
        }

        JSONObject json = new JSONObject();
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // The extension is whatever follows the last dot, compared case-insensitively; for
            // example, "a/shot.PNG" gives "PNG". "jpeg" and "jpg" give JPEG; any other, or none,
            // gives PNG.
            int typeIndex = path.lastIndexOf(".");
            String type = path.substring(typeIndex + 1);

            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            if(type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("jpg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if (type.equalsIgnoreCase("png")) {
                format = Bitmap.CompressFormat.PNG;
            }
            // Quality 100 is passed for both formats.
            bitmap.compress(format, 100, fos);
            fos.flush();
            fos.close();
            savePath = "_doc/"+path;
            json.put("status", true);
            json.put("path", savePath);
            callback.invoke(json);
        } catch (IOException e) {
            e.printStackTrace();
            callbackFail(callback, "截图保存失败");
        }
    }

    // px转 dip
    public int pixToDip(int pix) {
        // Multiplies by densityDpi/160 and truncates toward zero; at 320 dpi the factor is 2, so
        // 50 becomes 100, and at 240 dpi 5 becomes 7.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return (int) (pix * ((float) dm.densityDpi / 160));
    }


    //回调参数错误
    private void callbackParam(JSCallback callback, int code, String msg) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        callback.invoke(json);
    }

    /**
     * Code 110 marks a missing or invalid parameter.
     */
    private void callbackParam(JSCallback callback, String msg) {
        callbackParam(callback,110, msg);
    }

    //回调成功
    private void callbackSucc(JSCallback callback, Boolean status) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        callback.invoke(json);
    }

    private void callbackSucc(JSCallback callback) {
        callbackSucc(callback,true);
    }

    //回调失败
    private void callbackFail(JSCallback callback, int code, String msg) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        callback.invoke(json);
    }

    /**
     * Code 911 is the default for failures that have no SDK return code to forward.
     */
    private void callbackFail(JSCallback callback, String msg) {
        callbackFail(callback,911, msg);
    }


}
