/*
 * Exercises device timers and scenes end to end. Each test seeds prefs and, optionally, API data,
 * launches the app through Phone and drives its screens by view id. It then checks the result on
 * the Plug objects, read back over the timer characteristic, and on the HTTP API. start must run
 * first in every test, since it binds the prefs, the API data file and the MQTT link. sceneTab
 * adds the three plugs and waits for the home list before opening the scene tab. text() parses the
 * screen dump, whose lines take the form "id n: text".
 */
package com.telvovel.qutigerlink;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.activity.TimerActivity;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bluetoothkit.BleUuids;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.SceneActionEntity;
import com.telvovel.qutigerlink.fragment.home.AllFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import standin.ApiServer;
import standin.Phone;
import standin.Plug;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device timers and scenes through the app's own screens on the phone driver, over Bluetooth and
 * through the cloud, with the plug, cloud and API stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerSceneJobsTest {
    /**
     * sceneTab puts STRIP in Bluetooth reach, LAMP on the cloud only and FAR on neither.
     */
    private static final String STRIP = "30:AE:A4:09:00:01";
    private static final String LAMP = "30:AE:A4:09:00:02";
    private static final String FAR = "30:AE:A4:09:00:03";

    /**
     * This is the stored start_time of scene sc1. editsAScene expects it back on the lamp as
     * Weekday 10000100 at 08:15 with Operation 1, so only the leading character differs from what
     * is stored here.
     */
    private static final String SCHEDULE = "{\"Hour\":\"08\",\"Minute\":\"15\",\"Second\":\"00\",\"Operation\":\"1\","
            + "\"Index\":\"sc1\",\"Repeat\":\"1\",\"Weekday\":\"A0000100\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private MySharedPreferences prefs;

    // The app's screens closed, so none left in memory hears the next test's cloud.
    @After
    public void tearDown() {
        System.clearProperty("standin.api.data");
        if (phone != null) {
            phone.close();
        }
    }

    /** The phone from its launcher, logged in or not, with the app's prefs bound to this run. */
    private void start(boolean loggedIn, String data) throws Exception {
        prefs = Phone.prefs();
        // Both the unsuffixed and the US-suffixed credential keys get the same device name and
        // secret, so either lookup finds them.
        for (String region : new String[]{"", "US"}) {
            prefs.setStringValue("loginDeviceName" + region, "phone1");
            prefs.setStringValue("loginDeviceSecret" + region, "phone1secret");
        }
        prefs.setStringValue("loginUserId", "ann");
        prefs.setBooleanValue("isLogin", loggedIn);
        // The scene action list on MyApplication is replaced by a fresh empty list before each
        // launch.
        MyApplication.setSceneActionEntityLists(new ArrayList<SceneActionEntity>());
        // With null data no file is written and the property stays unset. Otherwise the JSON goes
        // into a temp file removed at JVM exit, and its path is published through
        // standin.api.data, which tearDown clears.
        if (data != null) {
            File file = File.createTempFile("api", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.getBytes(UTF_8));
            System.setProperty("standin.api.data", file.getPath());
        }
        phone = Phone.start(null);
        // The home list would have brought the MQTT link up by now: log it in to this run's cloud.
        MQTTCommunication.getInstance(app);
        // The 100 ms pause lets the MQTT connection come up before the test goes on.
        phone.waitMs(100);
    }

    /**
     * Builds a JSONObject from alternating key and value arguments; the true flag keeps insertion
     * order. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static JSONObject row(String... fields) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < fields.length; i += 2) {
            row.put(fields[i], fields[i + 1]);
        }
        return row;
    }

    // The API's starting data: Ann with her strip, lamp and far plug, and scene sc1 with these
    // actions (device, state, ...) when any are given.
    private static String data(String... actions) {
        JSONObject data = new JSONObject();
        data.put("users", Collections.singletonList(row("user_id", "ann", "email", "ann@example.com")));
        data.put("devices", Arrays.asList(
                row("device_id", STRIP, "user_id", "ann", "name", "Desk strip", "type", "0213", "device_secret", "s1"),
                row("device_id", LAMP, "user_id", "ann", "name", "Lamp", "type", "0111", "device_secret", "s2"),
                row("device_id", FAR, "user_id", "ann", "name", "Far plug", "type", "0111", "device_secret", "s3")));
        // Without actions the data has no scenes key at all, which makesASceneWithASchedule needs.
        // Action ids step by two, so data(STRIP, "111", LAMP, "1") yields rows a0 and a2, both
        // under sc1.
        if (actions.length > 0) {
            data.put("scenes", Collections.singletonList(row("scene_id", "sc1", "user_id", "ann", "name", "Morning",
                    "start_time", SCHEDULE, "image", "bj_cjsz_03", "icon", "ic_cj_02")));
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < actions.length; i += 2) {
                rows.add(row("id", "a" + i, "scene_id", "sc1", "device_id", actions[i], "state", actions[i + 1]));
            }
            data.put("actions", rows);
        }
        return data.toJSONString();
    }

    // Logged in with the strip in reach, the lamp on the cloud and the far plug on neither; the
    // scene tab once the home list has connected the strip and heard the lamp through the cloud.
    private void sceneTab(String data) throws Exception {
        start(true, data);
        Plug.inReach(STRIP, "0213", "QutigerLink");
        cloudOnly(Plug.inReach(LAMP, "0111", "QutigerLink"));
        Plug.inReach(FAR, "0111", "QutigerLink").outOfReach();
        // Polls up to 100 times at 100 ms, about ten seconds, until the lamp's channel pref reads
        // 0 and the strip's connect status reads 2. On timeout it goes on anyway, and the later
        // asserts fail instead.
        for (int i = 0; i < 100 && (prefs.getIntValue(LAMP) != 0 || new BluetoothClient(app).getConnectStatus(STRIP) != 2); i++) {
            phone.waitMs(100);
        }
        // The home list's poll is let finish first: stopped in the middle, it starts itself again
        // and polls on unseen, into later tests.
        for (int i = 0; i < 100 && homeListPolling(); i++) {
            phone.waitMs(20);
        }
        // Tab 1 is the scene page; the 500 ms wait lets its list load.
        phone.tap("bottom_bar_tab", 1).waitMs(500);
    }

    /**
     * Scans every live thread's stack for a frame whose class name starts with AllFragment's. This
     * also matches inner and anonymous classes such as AllFragment$1. Any match counts as the home
     * list still polling.
     */
    private static boolean homeListPolling() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AllFragment.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** On Wi-Fi with the cloud credentials and out of Bluetooth reach. */
    private static Plug cloudOnly(Plug plug) {
        plug.wifi = "Home";
        plug.host = "iot.example";
        plug.secret = "s";
        plug.productKey = "pk";
        plug.outOfReach();
        return plug;
    }

    // The timer screen as the status screen opens it, with the prefs the home list leaves:
    // the device type and its channel (1 = Bluetooth, 0 = the cloud answered).
    private void openTimers(String address, String type, int channel) {
        // These prefs and the DeviceEntity are set before the activity starts, as the status
        // screen would leave them. The 1500 ms wait lets the first timer list arrive.
        prefs.setStringValue(address + "deviceType", type);
        prefs.setIntValue(address, channel);
        MyApplication.setDeviceEntity(new DeviceEntity(address, "s", "Desk", "Off", "0", "0000", "ann", "", "0"));
        phone.activity().startActivity(new Intent(phone.activity(), TimerActivity.class));
        phone.waitMs(1500);
    }

    // One request on the plug's timer characteristic; its answer.
    private static JSONObject ff02(Plug plug, String request) {
        // The reply is read in chunks until the plug returns an empty array, then joined and
        // parsed as one JSON object.
        plug.write(BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID, request.getBytes(UTF_8));
        StringBuilder s = new StringBuilder();
        for (byte[] b; (b = plug.read(BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID)).length > 0; ) {
            s.append(new String(b, UTF_8));
        }
        return JSON.parseObject(s.toString());
    }

    private static JSONArray timers(Plug plug) {
        // A query sends the value "?" and reads params[0]["Scheduled Task"], the plug's whole
        // list, to check what the app wrote.
        return ff02(plug, "{\"params\":[{\"Scheduled Task\":\"?\"}]}").getJSONArray("params")
                .getJSONObject(0).getJSONArray("Scheduled Task");
    }

    private static void addTimer(Plug plug, String weekday, String hour, String minute, String operation, String index) {
        // The request is built by string concatenation with Second fixed at 00 and Repeat at 1.
        // Sending an Index the plug already holds acts on that task, which
        // theListShowsTimersRemovedElsewhere relies on.
        ff02(plug, "{\"params\":[{\"Scheduled Task\":[{\"Weekday\":\"" + weekday + "\",\"Hour\":\"" + hour
                + "\",\"Minute\":\"" + minute + "\",\"Second\":\"00\",\"Repeat\":\"1\",\"Operation\":\""
                + operation + "\",\"Index\":\"" + index + "\"}]}]}");
    }

    // A form post to the API stand-in, as the DAOs send it.
    private static JSONObject api(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Keys go in raw and only values are URL-encoded, with "&" before every pair after the
            // first.
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // The endpoint comes from the qutigerlink.baseUrl system property; if the property is
        // missing, the URL starts with "null".
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("qutigerlink.baseUrl") + "QutigerLinkWeb.ashx").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once; an empty body throws
            // NoSuchElementException.
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    // The text of the n-th view with that id on the screen (n < 0: the only one).
    private String text(String id, int n) {
        for (String line : phone.screen().split("\n")) {
            // With n = 1 the prefix is "id 1:", so the line for row 10 ("id 10:") does not match;
            // with n < 0 only "id:" matches. The first match wins, and null means no such view.
            if (line.startsWith(id + (n < 0 ? "" : " " + n) + ":")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return null;
    }

    // A scene's actions on the API, "device state" each, sorted.
    private static String actions(String sceneId) throws Exception {
        List<String> list = new ArrayList<>();
        // Sorting makes the comparison independent of the order the server returns actions in.
        for (Object a : api("action", "GetSceneAction", "scene_id", sceneId).getJSONArray("result")) {
            list.add(((JSONObject) a).getString("device_id") + " " + ((JSONObject) a).getString("state"));
        }
        Collections.sort(list);
        return list.toString();
    }

    private boolean lastToast(String text) {
        // Only the latest toast is compared, so an earlier matching toast does not count.
        return phone.toasts().size() > 0 && phone.toasts().get(phone.toasts().size() - 1).equals(text);
    }

    // Job 1: the timer list, here through the cloud; first char of Weekday is on/off, then Mon..Sun.
    @Test
    public void listsAPlugsTimersThroughTheCloud() throws Exception {
        start(false, null);
        Plug plug = cloudOnly(Plug.inReach(STRIP, "0213", "QutigerLink"));
        // A0000011 is expected as "Sat，Sun" with the switch on, and 00100000 as "Tue" with it off.
        // Operation 1X0 shows as "A:On C:Off", so B is left out.
        addTimer(plug, "A0000011", "21", "05", "1X0", "t1");
        addTimer(plug, "00100000", "07", "30", "111", "t2");
        openTimers(STRIP, "0213", 0);
        String screen = phone.screen();
        // Rows come by time, not by insertion: t2 at 07:30 is row 0 although it was added second.
        assertTrue(screen, screen.contains("tv_timer_item_time 0: 07:30\ntv_timer_item_week 0: Tue\n"
                + "tv_timer_item_status 0: A:On B:On C:On\ntb_timer_item_switch 0: [ ]\n"));
        assertTrue(screen, screen.contains("tv_timer_item_time 1: 21:05\ntv_timer_item_week 1: Sat，Sun\n"
                + "tv_timer_item_status 1: A:On C:Off\ntb_timer_item_switch 1: [x]\n"));
    }

    // Job 2 (add): the wheels, the week days and the outlets, over Bluetooth.
    @Test
    public void addsATimerOverBluetooth() throws Exception {
        start(false, null);
        Plug plug = Plug.inReach(STRIP, "0213", "QutigerLink");
        openTimers(STRIP, "0213", 1);
        // Item 0 of the add menu opens the add screen. Its preset time is captured before any tap
        // so the saved Hour:Minute can be compared with it.
        phone.tap("iv_timer_add_timer").tap("tv_timer_add_item", 0);
        String time = text("tv_timer_add_time", -1);
        // Wednesday is tapped twice and toggles back off, leaving Monday and Sunday: Weekday
        // 11000001. Tapping B's switch turns B off and tapping C's icon leaves C out, so Operation
        // becomes 10X.
        phone.tap("ll_timer_add_monday").tap("ll_timer_add_sunday").tap("ll_timer_add_wednesday")
                .tap("ll_timer_add_wednesday").tap("sb_timer_switch_treble_B").tap("iv_timer_add_treble_C")
                .tap("rl_timer_add_save").waitMs(1000);

        JSONObject task = timers(plug).getJSONObject(0);
        assertEquals("11000001", task.getString("Weekday"));
        assertEquals(time + " 10X", task.getString("Hour") + ":" + task.getString("Minute") + " " + task.getString("Operation"));
        assertEquals("TimerActivity", phone.activity().getClass().getSimpleName());
        assertEquals(time, text("tv_timer_item_time", 0));
        assertEquals("Mon，Sun", text("tv_timer_item_week", 0));
    }

    // Job 2 (edit): a row opens the timer with its values; saved under its index, through the cloud.
    @Test
    public void editsATimerThroughTheCloud() throws Exception {
        start(false, null);
        Plug plug = cloudOnly(Plug.inReach(LAMP, "0111", "QutigerLink"));
        addTimer(plug, "A1000000", "06", "45", "1", "t1");
        openTimers(LAMP, "0111", 0);
        // Tapping row 0 opens the edit screen with t1's values. Adding Tuesday gives 11100000 and
        // tapping the single switch sets Operation 0. Everything is sent under index t1, so the
        // plug still holds one task.
        phone.tap("tv_timer_item_time", 0).tap("ll_timer_add_tuesday").tap("sb_timer_switch_single")
                .tap("rl_timer_add_save").waitMs(1000);

        assertTrue(phone.toasts().contains("Timer set"));
        JSONArray tasks = timers(plug);
        assertEquals(1, tasks.size());
        assertEquals("t1 11100000 06:45 0", tasks.getJSONObject(0).getString("Index") + " "
                + tasks.getJSONObject(0).getString("Weekday") + " " + tasks.getJSONObject(0).getString("Hour")
                + ":" + tasks.getJSONObject(0).getString("Minute") + " " + tasks.getJSONObject(0).getString("Operation"));
        assertEquals("Mon，Tue", text("tv_timer_item_week", 0));
        assertEquals("Off", text("tv_timer_item_status", 0));
    }

    // Back on the list, it shows what the plug holds now, through the cloud: two of three timers
    // removed elsewhere, then the last.
    @Test
    public void theListShowsTimersRemovedElsewhere() throws Exception {
        start(false, null);
        Plug plug = cloudOnly(Plug.inReach(STRIP, "0213", "QutigerLink"));
        addTimer(plug, "A0000000", "08", "00", "111", "t1");
        addTimer(plug, "A0000000", "09", "00", "111", "t2");
        addTimer(plug, "A0000000", "10", "00", "111", "t3");
        openTimers(STRIP, "0213", 0);
        // t1 and t2 are resent with a leading D while the list is open. The list learns of it only
        // after the add screen is opened and closed again.
        addTimer(plug, "D0000000", "08", "00", "111", "t1");
        addTimer(plug, "D0000000", "09", "00", "111", "t2");
        phone.tap("iv_timer_add_timer").back().waitMs(1500);
        assertEquals(phone.screen(), "10:00", text("tv_timer_item_time", 0));
        assertEquals(null, text("tv_timer_item_time", 1));
        addTimer(plug, "D0000000", "10", "00", "111", "t3");
        phone.tap("iv_timer_add_timer").back().waitMs(1500);
        assertEquals(null, text("tv_timer_item_time", 0));
        // After the last timer goes, the timerList pref is emptied as well as the screen.
        assertEquals(0, prefs.getTimerlist("timerList").size());
    }

    // Job 3: the row's switch turns the timer off and on again on the plug, over Bluetooth.
    @Test
    public void switchesATimerOffAndOnOverBluetooth() throws Exception {
        start(false, null);
        Plug plug = Plug.inReach(STRIP, "0213", "QutigerLink");
        addTimer(plug, "A0010000", "08", "00", "111", "t1");
        openTimers(STRIP, "0213", 1);
        // Each tap flips only the leading character: A0010000 becomes 00010000, then 10010000, and
        // the row's switch shows [x] again.
        phone.tap("tb_timer_item_switch", 0).waitMs(500);
        assertEquals("00010000", timers(plug).getJSONObject(0).getString("Weekday"));
        phone.tap("tb_timer_item_switch", 0).waitMs(500);
        assertEquals("10010000", timers(plug).getJSONObject(0).getString("Weekday"));
        assertEquals("[x]", text("tb_timer_item_switch", 0));
    }

    // Job 3: a long press asks, then deletes the timer on the plug, through the cloud.
    @Test
    public void deletesATimerByLongPressThroughTheCloud() throws Exception {
        start(false, null);
        Plug plug = cloudOnly(Plug.inReach(STRIP, "0213", "QutigerLink"));
        addTimer(plug, "A0000000", "08", "00", "111", "t1");
        addTimer(plug, "A0000000", "09", "00", "000", "t2");
        openTimers(STRIP, "0213", 0);
        // A long press opens a confirm dialog, and button1 is its positive button. With t1 gone,
        // t2 moves up to row 0 and row 1 is empty.
        phone.press("tv_timer_item_time", 0).tap("button1").waitMs(1000);

        JSONArray tasks = timers(plug);
        assertEquals(1, tasks.size());
        assertEquals("t2", tasks.getJSONObject(0).getString("Index"));
        assertEquals("09:00", text("tv_timer_item_time", 0));
        assertEquals(null, text("tv_timer_item_time", 1));
    }

    // The limit: with ten timers listed, adding is refused.
    @Test
    public void refusesAnEleventhTimer() throws Exception {
        start(false, null);
        Plug plug = Plug.inReach(STRIP, "0213", "QutigerLink");
        // Ten timers at hours 10 through 19, indices t0 to t9, fill the list. The add tap then
        // stays on TimerActivity and toasts instead of opening the add screen.
        for (int i = 0; i < 10; i++) {
            addTimer(plug, "A0000000", "1" + i, "00", "111", "t" + i);
        }
        openTimers(STRIP, "0213", 1);
        phone.tap("iv_timer_add_timer");
        assertEquals("TimerActivity", phone.activity().getClass().getSimpleName());
        assertTrue(lastToast("You can add at most 10 timers"));
    }

    // The duplicate check: the same time, days and outlets as another timer is refused, nothing sent.
    @Test
    public void refusesADuplicateTimer() throws Exception {
        start(false, null);
        Plug plug = Plug.inReach(STRIP, "0213", "QutigerLink");
        addTimer(plug, "A1000000", "07", "30", "111", "t1");
        addTimer(plug, "A0100000", "07", "30", "111", "t2");
        openTimers(STRIP, "0213", 1);
        // Toggling Tuesday and Monday on row 1 swaps its day, so it matches the other timer's
        // time, days and outlets. The save is refused, and the plug's second task still reads
        // 10100000 (Tuesday), so nothing was written.
        phone.tap("tv_timer_item_time", 1).tap("ll_timer_add_tuesday").tap("ll_timer_add_monday")
                .tap("rl_timer_add_save");
        assertTrue(lastToast("A timer with the same settings already exists"));
        assertEquals("10100000", timers(plug).getJSONObject(1).getString("Weekday"));
    }

    // Job 4: the scene tab lists the user's scenes, each with its name, cover and logo.
    @Test
    public void listsScenesWithTheirCovers() throws Exception {
        sceneTab(data(STRIP, "111"));
        assertEquals("Morning", text("tv_scene_name", 0));
        View card = ((RecyclerView) phone.activity().findViewById(R.id.recycler_scene)).getChildAt(0);
        // The stored image bj_cjsz_03 must appear as the card background bj_cj_03 and the icon
        // ic_cj_02 as the logo, compared through the drawables' resource ids.
        assertEquals(R.drawable.bj_cj_03, shadowOf(card.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_cj_02, shadowOf(((ImageView) card.findViewById(R.id.iv_scene_logo))
                .getDrawable()).getCreatedFromResId());
    }

    // Job 4 while the server is slow: two loads under way at once list each scene once.
    @Test
    public void overlappingLoadsListEachSceneOnce() throws Exception {
        sceneTab(data(STRIP, "111"));
        // Both tab round trips start a scene load that stays pending while the lock is held. When
        // both answers arrive together, Morning must still be listed exactly once.
        synchronized (ApiServer.class) { // the server answers once the block ends
            phone.tap("bottom_bar_tab", 2).tap("bottom_bar_tab", 1).waitMs(1200);
            phone.tap("bottom_bar_tab", 2).tap("bottom_bar_tab", 1).waitMs(1200);
        }
        phone.waitMs(1500);
        assertEquals("Morning", text("tv_scene_name", 0));
        assertEquals(null, text("tv_scene_name", 1));
    }

    // Job 6 while the list reloads: the card tapped is the scene shown.
    @Test
    public void runsASceneTappedWhileTheListReloads() throws Exception {
        sceneTab(data(STRIP, "101"));
        synchronized (ApiServer.class) { // the server answers once the block ends
            phone.tap("bottom_bar_tab", 2).tap("bottom_bar_tab", 1).waitMs(1200);
            // The card is tapped while the reload is still pending, and the confirmation popup
            // must still appear for it.
            phone.tap("ll_scene_execute", 0);
        }
        phone.waitMs(1500);
        assertTrue(phone.screen().contains("/ popup ---"));
    }

    // Job 5: a new scene with name, cover, two devices and their states, and a schedule that
    // becomes a timer on each device (the strip over Bluetooth, the lamp through the cloud).
    @Test
    public void makesASceneWithASchedule() throws Exception {
        sceneTab(data());
        phone.tap("iv_scene_add_scene").tap("iv_add_scene_rename").type("et_name", "Evening").tap("tv_name_save")
                .tap("iv_add_scene_cover");
        // The new scene's cover is the first, marked as chosen.
        assertEquals(R.drawable.ic_cj_fm01_s, shadowOf(((ImageView) phone.activity().findViewById(R.id.iv_scene_cover_01))
                .getDrawable()).getCreatedFromResId());
        phone.tap("rl_scene_cover_02").tap("rl_scene_icon_04").tap("rl_scene_cover_back")
                .tap("iv_add_scene_action").tap("cb_item_action_check", 0).tap("cb_item_action_check", 1)
                .tap("tb_item_action_switch", 0).back();
        // The strip's row is found by its label rather than assumed at row 0. Its detail screen
        // turns outlet B off, so the strip's action is saved as 101, while the lamp ends at 0.
        phone.tap("rl_action_list_item", "Turn on: Desk strip".equals(text("tv_item_device_name", 0)) ? 0 : 1)
                .tap("sb_action_switch_treble_B").back()
                .tap("iv_add_scene_timer").tap("rl_add_scene_timer_week").tap("rl_week_monday").tap("rl_week_sunday")
                .back().back();
        assertEquals("Mon，Sun", text("tv_scene_timer_week", -1));
        phone.tap("tv_save_scene").waitMs(1500);

        // The save creates the scene on the API and puts a timer on each device. Each timer is
        // indexed by the new scene id with Weekday 11000001 from Monday and Sunday, and the
        // strip's Operation 101 matches its action.
        JSONObject scene = api("action", "GetScene", "user_id", "ann").getJSONArray("result").getJSONObject(0);
        String id = scene.getString("scene_id");
        assertEquals("Evening bj_cjsz_02 ic_cj_04", scene.getString("name") + " " + scene.getString("image")
                + " " + scene.getString("icon"));
        JSONObject schedule = JSON.parseObject(scene.getString("start_time"));
        assertEquals("A1000001 1", schedule.getString("Weekday") + " " + schedule.getString("Operation"));
        assertEquals("[" + STRIP + " 101, " + LAMP + " 0]", actions(id));
        for (Plug plug : new Plug[]{Plug.get(STRIP), Plug.get(LAMP)}) {
            JSONObject timer = timers(plug).getJSONObject(0);
            assertEquals(id + " 11000001", timer.getString("Index") + " " + timer.getString("Weekday"));
        }
        assertEquals("101", timers(Plug.get(STRIP)).getJSONObject(0).getString("Operation"));
    }

    // Job 5 offline: a device out of Bluetooth reach cannot be ticked into the scene.
    @Test
    public void offlineADeviceOutOfReachIsNotTicked() throws Exception {
        sceneTab(data());
        Phone.network(false);
        phone.tap("iv_scene_add_scene").tap("iv_add_scene_action");
        // The far plug's row is located among rows 2, 1 and 0 by name. With the network off and
        // the plug out of reach, the tap must leave its box unticked.
        int far = "Far plug".equals(text("tv_item_device_name", 2)) ? 2 : "Far plug".equals(text("tv_item_device_name", 1)) ? 1 : 0;
        phone.tap("cb_item_action_check", far);
        assertTrue(text("cb_item_action_check", far).endsWith("[ ]"));
    }

    // Job 5 (edit): the lamp added, the strip's action deleted; UpdateScene and the new actions,
    // and the schedule put on the lamp through the cloud.
    @Test
    public void editsAScene() throws Exception {
        sceneTab(data(STRIP, "111"));
        // Row 1 of the selection list is ticked and its switch turned on, which adds the lamp. The
        // strip's action is then deleted from its detail screen through a confirm dialog.
        phone.tap("rl_scene_edit", 0).waitMs(500).tap("iv_add_scene_action").tap("cb_item_action_check", 1)
                .tap("tb_item_action_switch", 1).back();
        phone.tap("rl_action_list_item", "Turn on: Desk strip".equals(text("tv_item_device_name", 0)) ? 0 : 1)
                .tap("tv_delete_scene_action").tap("button1");
        assertEquals("Turn on: Lamp", text("tv_item_device_name", 0));
        phone.tap("tv_save_scene").waitMs(1500);

        assertTrue(phone.toasts().contains("Scene updated"));
        assertEquals("[" + LAMP + " 1]", actions("sc1"));
        // The lamp's timer takes sc1 as its index and the schedule from SCHEDULE: 08:15, Operation
        // 1, and a Weekday starting with 1.
        JSONObject timer = timers(Plug.get(LAMP)).getJSONObject(0);
        assertEquals("sc1 10000100 08:15 1", timer.getString("Index") + " " + timer.getString("Weekday") + " "
                + timer.getString("Hour") + ":" + timer.getString("Minute") + " " + timer.getString("Operation"));
    }

    // Job 5 (delete): DeleteScene, and the scene's timer deleted on each device.
    @Test
    public void deletesASceneAndItsTimers() throws Exception {
        sceneTab(data(STRIP, "111", LAMP, "1"));
        // Timers indexed sc1 are put on both plugs first so the delete has one to remove on each
        // device; both lists must end empty.
        addTimer(Plug.get(STRIP), "A0000100", "08", "15", "111", "sc1");
        addTimer(Plug.get(LAMP), "A0000100", "08", "15", "1", "sc1");
        phone.tap("rl_scene_edit", 0).waitMs(500).tap("tv_delete_scene").tap("button1").waitMs(1000);

        assertTrue(phone.toasts().contains("Scene deleted"));
        assertEquals(0, api("action", "GetScene", "user_id", "ann").getJSONArray("result").size());
        assertEquals(0, timers(Plug.get(STRIP)).size());
        assertEquals(0, timers(Plug.get(LAMP)).size());
    }

    // A scene with no schedule ("null" on the server) is deleted too.
    @Test
    public void deletesASceneWithNoSchedule() throws Exception {
        JSONObject data = JSON.parseObject(data(STRIP, "111"));
        // start_time is overwritten with the string "null", the server's form for a scene with no
        // schedule.
        data.getJSONArray("scenes").getJSONObject(0).put("start_time", "null");
        sceneTab(data.toJSONString());
        phone.tap("rl_scene_edit", 0).waitMs(500).tap("tv_delete_scene").tap("button1").waitMs(1000);

        assertTrue(phone.toasts().contains("Scene deleted"));
        assertEquals(0, api("action", "GetScene", "user_id", "ann").getJSONArray("result").size());
    }

    // An action stored as "power on" is shown on and kept on when the actions are saved again.
    @Test
    public void keepsAnActionStoredAsPowerOn() throws Exception {
        sceneTab(data(LAMP, "power on"));
        phone.tap("rl_scene_edit", 0).waitMs(500).tap("iv_add_scene_action");
        int row = 0;
        while (!"Lamp".equals(text("tv_item_device_name", row))) {
            row++;
        }
        // An action stored as "power on" must show its switch on and be saved back as state 1.
        assertEquals("[x]", text("tb_item_action_switch", row));
        phone.back().tap("tv_save_scene").waitMs(1500);
        assertEquals("[" + LAMP + " 1]", actions("sc1"));
    }

    // Job 6 and the channel rule: after the confirmation each device is switched on its own
    // channel (the strip over Bluetooth, the lamp through the cloud, the far plug on neither: a
    // toast); once "don't ask again" is ticked the scene runs at a tap.
    @Test
    public void runsASceneOnEachDevicesChannel() throws Exception {
        sceneTab(data(STRIP, "101", LAMP, "1", FAR, "1"));
        // The first run opens the confirmation popup listing each device with its state. Ticking
        // cb_is_show_next_time before confirming suppresses the popup on later runs.
        phone.tap("ll_scene_execute", 0).waitMs(500);
        String popup = phone.screen();
        assertTrue(popup, popup.contains("/ popup ---"));
        assertTrue(popup, popup.contains("tv_item_device_name 1: Lamp\ntv_item_device_state 1: 开启\n"));
        phone.tap("cb_is_show_next_time").tap("iv_action_confirm").waitMs(500);

        // Each reachable plug ends in its action's state: strip 101 over Bluetooth, lamp 1 through
        // the cloud. The far plug stays at 0, and the app toasts "No internet connection".
        assertEquals("101 1 0", Plug.get(STRIP).outlets + " " + Plug.get(LAMP).outlets + " " + Plug.get(FAR).outlets);
        assertTrue(phone.toasts().contains("No internet connection"));
        // After the plugs' buttons are pressed, the second tap must run with no popup and leave
        // the strip at 101 and the lamp at 1.
        Plug.get(STRIP).press(1);
        Plug.get(LAMP).press(0);
        phone.tap("ll_scene_execute", 0).waitMs(500);
        assertFalse(phone.screen().contains("/ popup ---"));
        assertEquals("101 1", Plug.get(STRIP).outlets + " " + Plug.get(LAMP).outlets);
    }
}
