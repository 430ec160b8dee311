/*
 * Base for Robolectric tests that play the Weex host for RYLivePlayer. Before each test it starts
 * a JS HandlerThread, builds an Activity, makes the component on a WXSDKInstance over it, shows
 * its host view and picks a docPath inside a fresh temp folder. Tests then drive the component
 * only through call(), which runs a @JSMethod on the thread its annotation names, waits for it,
 * drains both loopers and returns the replies. A Replies object can keep filling after call()
 * returns, which is how listener events are watched. ShadowLog lines and private fields are read
 * back through the static helpers.
 */
package com.garviren.tencentliveplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

/** Joins the component as the host does: an Activity, a WXSDKInstance, the view shown, JS calls by name. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Each test gets a new root folder, so files written under docPath by one test are never seen
     * by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Activity activity;
    RYLivePlayer player;
    String docPath;
    /**
     * JUnit makes a new instance for each test, so each test gets its own JS thread, started in
     * host().
     */
    HandlerThread jsThread = new HandlerThread("JSThread");

    @Before
    public void host() {
        jsThread.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new RYLivePlayer(new WXSDKInstance(activity), null, new BasicComponentData());
        player.createView();
        activity.setContentView(player.getHostView());
        docPath = new File(tmp.getRoot(), "doc").getPath();
    }

    /**
     * Collects payloads in arrival order; a listener method may keep the callback, so its later
     * events land in this same object after call() has returned.
     */
    static class Replies implements JSCallback {
        final List<JSONObject> all = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            // Each payload must be a JSONObject; anything else throws ClassCastException on the
            // thread that replies.
            all.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        /**
         * Gives one entry per reply, with null where the key is absent; a listener's first reply
         * has no eventType, which is why expected lists start with null.
         */
        List<Object> values(String key) {
            return all.stream().map(json -> json.get(key)).collect(Collectors.toList());
        }

        JSONObject last() {
            // Throws IndexOutOfBoundsException when nothing has replied.
            return all.get(all.size() - 1);
        }
    }

    /** Calls a JS method by name on the thread its @JSMethod asks for, as the host does, lets the main thread run, and gives back every reply. */
    Replies call(String method, String json) throws Exception {
        Replies replies = new Replies();
        // Needs a public method taking exactly (JSONObject, JSCallback); a method without
        // @JSMethod makes the uiThread check below throw NullPointerException.
        Method target = RYLivePlayer.class.getMethod(method, JSONObject.class, JSCallback.class);
        FutureTask<Object> js = new FutureTask<>(() -> target.invoke(player, JSON.parseObject(json), replies));
        if (target.getAnnotation(JSMethod.class).uiThread()) {
            js.run();
        } else {
            new Handler(jsThread.getLooper()).post(js);
        }
        // Blocks until the task has run on its thread; an exception from the method comes back as
        // an ExecutionException.
        js.get();
        // Runs what is due now on both loopers, so replies the method posted arrive before the
        // caller reads them.
        idle(0);
        return replies;
    }

    Replies initAndPlay() throws Exception {
        // The event listener is set before start, so the events that start causes reach the
        // returned Replies.
        call("init", "{docPath:'" + docPath + "'}");
        Replies events = call("setPlayerEventListener", "{}");
        call("start", "{rect:{x:0,y:0,w:160,h:90},rtmpUrl:'rtmp://live.example/app/s'}");
        return events;
    }

    void idle(long ms) {
        // Advances Robolectric's clock by ms and runs everything due in that span; every timing in
        // these tests is measured on this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(jsThread.getLooper()).idle();
    }

    static List<String> logs(String tag) {
        // Lines gather for the whole test until ShadowLog.clear(), so callers clear first when
        // they want only later lines.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks only at the runtime class's own fields, not at those of its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
