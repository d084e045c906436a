package com.gartanex.kinko.example;

import com.gartanex.kinko.MainActivity;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The JS side's part for the start: under Robolectric, Android builds MainApplication from the
 * manifest and MainActivity is started; then each line of standard input,
 * `functionName [JSON array of arguments]`, is one call, answered by one JSON line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KinkoStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(KinkoStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's main thread would keep Maven waiting
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println(new JSONObject().put("event", "running"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int space = line.indexOf(' ');
            String function = space < 0 ? line : line.substring(0, space);
            try {
                System.out.println(call(function, new JSONArray(space < 0 ? "[]" : line.substring(space + 1))));
            } catch (JSONException e) {
                System.out.println(error("ERR_UNKNOWN", e.getMessage()));
            }
        }
    }

    /** Calls one module function as JS would; gives the JSON line to print. */
    static String call(String function, JSONArray args) throws JSONException {
        return error("ERR_UNKNOWN", "no function " + function).toString();
    }

    static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }
}
