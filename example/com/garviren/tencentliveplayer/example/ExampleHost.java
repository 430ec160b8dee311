// The start. The Weex host cannot be had, so this example does its part under Robolectric and no
// more: it makes an Activity, a WXSDKInstance and the real RYLivePlayer, shows the component's view,
// then reads JS calls from the file that -Dcalls names, one a line: a method name and its JSON
// argument, or "wait <ms>" to let the main thread run. It calls each @JSMethod as the host does (on
// the host's JS thread unless the method asks for the main thread) and prints every callback
// payload ("<"), beside the player stand-in's log lines.
// A line "RYLivePlayerUtils.<method> <path> <json>" calls the plug-in's auth helper instead.
package com.garviren.tencentliveplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentliveplayer.RYLivePlayer;
import com.garviren.tencentliveplayer.RYLivePlayerUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        HandlerThread jsThread = new HandlerThread("JSThread");
        jsThread.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RYLivePlayer player = new RYLivePlayer(new WXSDKInstance(activity), null, new BasicComponentData());
        player.createView();
        activity.setContentView(player.getHostView());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // At most two parts, so the JSON argument may hold spaces.
            String[] call = line.trim().split("\\s+", 2);
            // A blank line trims to an empty name; such lines and # lines are skipped without
            // being printed.
            if (call[0].isEmpty() || call[0].startsWith("#")) continue;
            String arg = call.length > 1 ? call[1] : "{}";
            System.out.println("> " + line);
            if (call[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                shadowOf(jsThread.getLooper()).idle();
            } else if (call[0].startsWith("RYLivePlayerUtils.")) {
                // The argument must be a path and then JSON; a line without both throws
                // ArrayIndexOutOfBoundsException.
                String[] pathAndJson = arg.split("\\s+", 2);
                Method method = RYLivePlayerUtils.class.getMethod(call[0].substring("RYLivePlayerUtils.".length()), String.class, JSONObject.class);
                System.out.println("< " + method.invoke(RYLivePlayerUtils.getInstance(), pathAndJson[0], JSON.parseObject(pathAndJson[1])));
            } else {
                // Only a public method taking exactly (JSONObject, JSCallback) is found; any other
                // name throws NoSuchMethodException.
                Method method = RYLivePlayer.class.getMethod(call[0], JSONObject.class, JSCallback.class);
                // Refused so that a script can reach only what JS could.
                if (method.getAnnotation(JSMethod.class) == null) throw new IllegalArgumentException(call[0] + " is no @JSMethod");
                FutureTask<Object> js = new FutureTask<>(() -> method.invoke(player, JSON.parseObject(arg), new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println("< " + call[0] + ": " + data);
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        // Kept-alive replies print the same way, so a listener prints each event
                        // it sends.
                        invoke(data);
                    }
                }));
                // The host runs a method on its JS thread unless its @JSMethod asks for the main thread.
                if (method.getAnnotation(JSMethod.class).uiThread()) {
                    // Under Robolectric the test runs on the main looper's thread, so running
                    // inline runs on the main thread.
                    js.run();
                } else {
                    new Handler(jsThread.getLooper()).post(js);
                }
                // Waits until the method has run; an exception it threw comes back wrapped in
                // ExecutionException.
                js.get();
                // Main first, then JS, so a reply the main thread passes on to the JS thread still
                // arrives before the next line is read.
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(jsThread.getLooper()).idle();
            }
        }
    }
}
