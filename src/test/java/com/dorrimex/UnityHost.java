package com.dorrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Unity game's part for the bridge, with Robolectric as the Android host: sets the
 * current activity, hands MOM a printing MOMBridge, then calls MOM's methods by name from the
 * file named by -Dcalls, one JSON array a line: ["method", arg, ...]. Not part of the plain test
 * run; start it with: mvn -q test -Dtest=UnityHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        MOM mom = MOM.ins();
        mom.setCallback(new MOMBridge() {
            public void onCallback(int callback, String args) {
                System.out.println("onCallback " + callback + " " + args);
            }

            public void onEvent(String eventType, String args) {
                System.out.println("onEvent " + eventType + " " + args);
            }
        });

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONArray call = new JSONArray(line);
            Method method = find(call.getString(0), call.length() - 1);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(call, i + 1, types[i]);
            }
            Object result = method.invoke(mom, args);
            if (method.getReturnType() != void.class) {
                System.out.println(method.getName() + " returned " + result);
            }
            // The game's main loop runs what the call posted, delayed tasks included.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
    }

    private static Method find(String name, int argCount) {
        for (Method method : MOM.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        throw new IllegalArgumentException("MOM has no " + name + " taking " + argCount + " arguments");
    }

    private static Object convert(JSONArray call, int index, Class<?> type) throws Exception {
        if (type == int.class) {
            return call.getInt(index);
        } else if (type == long.class) {
            return call.getLong(index);
        } else if (type == boolean.class) {
            return call.getBoolean(index);
        } else if (type == String.class) {
            return call.getString(index);
        }
        return null;
    }
}
