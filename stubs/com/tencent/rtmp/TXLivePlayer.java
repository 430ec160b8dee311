// Stand-in for the LiteAV SDK's TXLivePlayer. The real one is a native media engine that needs a
// device; this one keeps what it is told, logs each call with its arguments, answers as the SDK's
// callers expect, and raises its events on the main thread.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Keeps the URL, play type, pause, mute, volume and record state it is given, and posts its
 * events, volume ticks, snapshots and record results to the main looper without decoding any
 * stream; it counts as playing while a URL is set and not paused.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    private static final String TAG = "TXLivePlayer";

    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener playListener;
    private ITXAudioVolumeEvaluationListener volumeListener;
    private TXRecordCommon.ITXVideoRecordListener recordListener;
    private TXCloudVideoView view;
    private String url;
    private int playType;
    private boolean paused;
    private boolean mute;
    private int volume = 100;
    private int volumeInterval;
    private long recordStart = -1;

    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            if (playing() && volumeListener != null) {
                volumeListener.onAudioVolumeEvaluationNotify(mute ? 0 : volume);
            }
            main.postDelayed(this, volumeInterval);
        }
    };

    static void log(String tag, String method, Object... args) {
        Log.i(tag, Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ", method + "(", ")")));
    }

    public TXLivePlayer(Context context) {
        log(TAG, "TXLivePlayer", context);
        this.context = context;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        log(TAG, "setPlayListener", listener);
        playListener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        log(TAG, "setPlayerView", view);
        this.view = view;
    }

    /**
     * The config is only logged, while the SDK player applies it to its playback.
     */
    public void setConfig(TXLivePlayConfig config) {
        log(TAG, "setConfig", config);
    }

    public int startPlay(String playUrl, int type) {
        log(TAG, "startPlay", playUrl, type);
        int result = check(playUrl, type);
        if (result == 0) {
            url = playUrl;
            playType = type;
            paused = false;
            raise(2001);
            raise(2004);
        }
        return result;
    }

    // 0 when the URL suits the play type; -1 for an empty URL, -2 for one that does not suit, -3
    // for an unknown type.
    private static int check(String playUrl, int type) {
        if (playUrl == null || playUrl.isEmpty()) return -1;
        String scheme = "http";
        String part;
        switch (type) {
            case PLAY_TYPE_LIVE_RTMP:
            case PLAY_TYPE_LIVE_RTMP_ACC:
                scheme = "rtmp://";
                part = "";
                break;
            case PLAY_TYPE_LIVE_FLV:
                part = ".flv";
                break;
            case PLAY_TYPE_VOD_HLS:
                part = ".m3u8";
                break;
            default:
                return -3;
        }
        return playUrl.startsWith(scheme) && playUrl.contains(part) ? 0 : -2;
    }

    private void raise(int event) {
        main.post(() -> {
            if (playListener != null) playListener.onPlayEvent(event, new Bundle());
        });
    }

    private boolean playing() {
        return url != null && !paused;
    }

    public boolean isPlaying() {
        log(TAG, "isPlaying");
        return playing();
    }

    public void pause() {
        log(TAG, "pause");
        paused = true;
    }

    public void resume() {
        log(TAG, "resume");
        paused = false;
    }

    public int stopPlay(boolean clearLastFrame) {
        log(TAG, "stopPlay", clearLastFrame);
        if (url == null) return -1;
        url = null;
        return 0;
    }

    /**
     * Render mode is only logged here; the SDK applies it to the video.
     */
    public void setRenderMode(int mode) {
        log(TAG, "setRenderMode", mode);
    }

    /**
     * Rotation is only logged here; the SDK turns the video by it.
     */
    public void setRenderRotation(int rotation) {
        log(TAG, "setRenderRotation", rotation);
    }

    /**
     * Always reports true in this stub, while the SDK returns false when hardware decoding cannot
     * be turned on.
     */
    public boolean enableHardwareDecode(boolean enable) {
        log(TAG, "enableHardwareDecode", enable);
        return true;
    }

    public int switchStream(String playUrl) {
        log(TAG, "switchStream", playUrl);
        if (url == null) return -1;
        int result = check(playUrl, playType);
        if (result == 0) {
            url = playUrl;
            raise(2015);
        }
        return result;
    }

    public void setMute(boolean mute) {
        log(TAG, "setMute", mute);
        this.mute = mute;
    }

    public void setVolume(int volume) {
        log(TAG, "setVolume", volume);
        this.volume = volume;
    }

    public void setAudioRoute(int route) {
        log(TAG, "setAudioRoute", route);
    }

    public void setAudioVolumeEvaluationListener(ITXAudioVolumeEvaluationListener listener) {
        log(TAG, "setAudioVolumeEvaluationListener", listener);
        volumeListener = listener;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        log(TAG, "enableAudioVolumeEvaluation", intervalMs);
        volumeInterval = intervalMs;
        main.removeCallbacks(volumeTick);
        if (intervalMs > 0) main.postDelayed(volumeTick, intervalMs);
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void snapshot(ITXSnapshotListener listener) {
        log(TAG, "snapshot", listener);
        if (view == null) return;
        // The bitmap is the view drawn onto a canvas, not a decoded video frame as the SDK gives.
        Bitmap bitmap = frame();
        main.post(() -> listener.onSnapshot(bitmap));
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        log(TAG, "setVideoRecordListener", listener);
        recordListener = listener;
    }

    public int startRecord(int recordType) {
        log(TAG, "startRecord", recordType);
        if (url == null || recordStart >= 0) return -1;
        recordStart = SystemClock.elapsedRealtime();
        return 0;
    }

    // Writes a cover image and a video file (the stream and the recorded time, as text) under the
    // app's cache dir, then reports progress and the result.
    public int stopRecord() {
        log(TAG, "stopRecord");
        if (recordStart < 0) return -1;
        long duration = SystemClock.elapsedRealtime() - recordStart;
        recordStart = -1;
        String name = "record_" + System.currentTimeMillis();
        File video = new File(context.getCacheDir(), name + ".mp4");
        File cover = new File(context.getCacheDir(), name + ".jpg");
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        try (FileOutputStream videoOut = new FileOutputStream(video); FileOutputStream coverOut = new FileOutputStream(cover)) {
            videoOut.write((url + " " + duration + " ms").getBytes(StandardCharsets.UTF_8));
            frame().compress(Bitmap.CompressFormat.JPEG, 90, coverOut);
            result.videoPath = video.getPath();
            result.coverPath = cover.getPath();
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = e.getMessage();
            result.coverPath = "";
        }
        main.post(() -> {
            if (recordListener == null) return;
            recordListener.onRecordProgress(duration);
            recordListener.onRecordComplete(result);
        });
        return 0;
    }

    public int prepareLiveSeek(String domain, int bizid) {
        log(TAG, "prepareLiveSeek", domain, bizid);
        if (TXLiveBase.appId == null || TXLiveBase.appId.isEmpty()) return -2;
        return url == null ? -1 : 0;
    }

    public int seek(int time) {
        log(TAG, "seek", time);
        return 0;
    }

    public int resumeLive() {
        log(TAG, "resumeLive");
        return url == null ? -1 : 0;
    }
}
