package com.gartanex.kinko.example;

import android.content.Intent;
import com.facebook.react.bridge.ReactApplicationContext;
import com.gartanex.kinko.MainActivity;
import expo.modules.kinkosigner.BunkerService;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.exception.CodedException;
import expo.modules.kotlin.modules.ModuleDefinitionBuilder;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;
import unnamed.KinkoSignerModule;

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
        // filesDir/kinko is a lasting folder, so that the next start reloads it as a restart would.
        File data = new File(System.getProperty("kinko.data", "target/kinko-data")).getAbsoluteFile();
        data.mkdirs();
        Files.createSymbolicLink(new File(RuntimeEnvironment.getApplication().getFilesDir(), "kinko").toPath(), data.toPath());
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
            runServices();
        }
    }

    static Map<String, Function1<List<?>, Object>> functions;

    static ServiceController<BunkerService> bunker;
    static int startId;

    /**
     * Does what a call asked Android for, as Android would: the first start creates BunkerService,
     * each start goes to that one's onStartCommand, and a stop destroys it.
     */
    static void runServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (BunkerService.class.getName().equals(intent.getComponent().getClassName())) {
                if (bunker == null) bunker = Robolectric.buildService(BunkerService.class, intent).create();
                bunker.withIntent(intent).startCommand(0, ++startId);
            }
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            if (bunker != null && BunkerService.class.getName().equals(intent.getComponent().getClassName())) {
                bunker.destroy();
                bunker = null;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Calls one module function as JS would; gives the JSON line to print. */
    static String call(String function, JSONArray args) throws JSONException {
        if (functions == null) functions = createModule();
        Function1<List<?>, Object> body = functions.get(function);
        if (body == null) return error("ERR_UNKNOWN", "no function " + function).toString();
        try {
            Object result = JSONObject.wrap(body.invoke((List<?>) js(args)));
            return new JSONObject().put("result", result == null ? JSONObject.NULL : result).toString();
        } catch (CodedException e) {
            return error(e.getCode(), e.getMessage()).toString();
        } catch (Exception e) {
            return error("ERR_UNEXPECTED", e.toString()).toString();
        }
    }

    /** Creates KinkoSignerModule as Expo does: its context (events print as they come), its definition, OnCreate. */
    static Map<String, Function1<List<?>, Object>> createModule() {
        KinkoSignerModule module = new KinkoSignerModule();
        module.setAppContext(new AppContext(new ReactApplicationContext(RuntimeEnvironment.getApplication()), (name, body) -> {
            System.out.println(new JSONObject(Map.of("event", name, "body", body)));
            return Unit.INSTANCE;
        }));
        ModuleDefinitionBuilder definition = module.definition();
        definition.getOnCreate().invoke();
        return definition.getFunctions();
    }

    /** A JSON value as JS hands it over: numbers as Double, arrays as List, objects as Map. */
    static Object js(Object value) throws JSONException {
        if (value instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(js(array.get(i)));
            return list;
        }
        if (value instanceof JSONObject object) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, js(object.get(key)));
            }
            return map;
        }
        if (value instanceof Number number) return number.doubleValue();
        return value == JSONObject.NULL ? null : value;
    }

    static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }
}
