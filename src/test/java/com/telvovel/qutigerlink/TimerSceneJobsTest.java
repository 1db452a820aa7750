package com.telvovel.qutigerlink;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telvovel.qutigerlink.activity.TimerActivity;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.bluetoothkit.BleUuids;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.entity.DeviceEntity;
import com.telvovel.qutigerlink.entity.SceneActionEntity;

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
import java.util.Scanner;
import java.util.UUID;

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
    private static final String STRIP = "30:AE:A4:05:30:FE";
    private static final String LAMP = "30:AE:A4:05:30:AA";
    private static final String FAR = "30:AE:A4:05:30:BB";
    private static final String DEVICES = "\"devices\":["
            + "{\"device_id\":\"" + STRIP + "\",\"user_id\":\"ann\",\"name\":\"Desk strip\",\"type\":\"0213\",\"device_secret\":\"s1\"},"
            + "{\"device_id\":\"" + LAMP + "\",\"user_id\":\"ann\",\"name\":\"Lamp\",\"type\":\"0111\",\"device_secret\":\"s2\"}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private MySharedPreferences prefs;

    @After
    public void tearDown() {
        System.clearProperty("standin.api.data");
    }

    /** The phone from its launcher, logged in or not, with the app's prefs bound to this run. */
    private void start(boolean loggedIn, String data) throws Exception {
        new MySharedPreferences(app);
        prefs = MySharedPreferences.getInstance(app);
        for (String region : new String[]{"", "US"}) {
            prefs.setStringValue("loginDeviceName" + region, "phone1");
            prefs.setStringValue("loginDeviceSecret" + region, "phone1secret");
        }
        prefs.setStringValue("loginUserId", "ann");
        prefs.setBooleanValue("isLogin", loggedIn);
        MyApplication.setSceneActionEntityLists(new ArrayList<SceneActionEntity>());
        if (data != null) {
            File file = File.createTempFile("api", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.getBytes(UTF_8));
            System.setProperty("standin.api.data", file.getPath());
        }
        phone = Phone.start(null);
        // Robolectric keeps the app's MQTT link from the last test: log it in to this run's cloud.
        new MQTTCommunication(app);
        phone.waitMs(100);
        MQTTCommunication.getInstance(app);
        phone.waitMs(100);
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
        prefs.setStringValue(address + "deviceType", type);
        prefs.setIntValue(address, channel);
        MyApplication.setDeviceEntity(new DeviceEntity(address, "s", "Desk", "Off", "0", "0000", "ann", "", "0"));
        phone.activity().startActivity(new Intent(phone.activity(), TimerActivity.class));
        phone.waitMs(1500);
    }

    // One request on the plug's timer characteristic; its answer.
    private static JSONObject ff02(Plug plug, String request) {
        plug.write(BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID, request.getBytes(UTF_8));
        StringBuilder s = new StringBuilder();
        for (byte[] b; (b = plug.read(BleUuids.BLE_SERVICE_UUID, BleUuids.BLE_TIMER_CHARACTERISTIC_WRITE_READ_UUID)).length > 0; ) {
            s.append(new String(b, UTF_8));
        }
        return JSON.parseObject(s.toString());
    }

    private static JSONArray timers(Plug plug) {
        return ff02(plug, "{\"params\":[{\"Scheduled Task\":\"?\"}]}").getJSONArray("params")
                .getJSONObject(0).getJSONArray("Scheduled Task");
    }

    private static void addTimer(Plug plug, String weekday, String hour, String minute, String operation, String index) {
        ff02(plug, "{\"params\":[{\"Scheduled Task\":[{\"Weekday\":\"" + weekday + "\",\"Hour\":\"" + hour
                + "\",\"Minute\":\"" + minute + "\",\"Second\":\"00\",\"Repeat\":\"1\",\"Operation\":\""
                + operation + "\",\"Index\":\"" + index + "\"}]}]}");
    }

    // A form post to the API stand-in, as the DAOs send it.
    private static JSONObject api(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("qutigerlink.baseUrl") + "QutigerLinkWeb.ashx").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    private String text(String id, int n) {
        for (String line : phone.screen().split("\n")) {
            if (line.startsWith(id + " " + n + ":")) {
                return line.substring(line.indexOf(':') + 1).trim();
            }
        }
        return null;
    }

    private boolean lastToast(String text) {
        return phone.toasts().size() > 0 && phone.toasts().get(phone.toasts().size() - 1).equals(text);
    }

    // Job 1: the timer list, here through the cloud; first char of Weekday is on/off, then Mon..Sun.
    @Test
    public void listsAPlugsTimersThroughTheCloud() throws Exception {
        start(false, null);
        Plug plug = cloudOnly(Plug.inReach(STRIP, "0213", "QutigerLink"));
        addTimer(plug, "A0000011", "21", "05", "1X0", "t1");
        addTimer(plug, "00100000", "07", "30", "111", "t2");
        openTimers(STRIP, "0213", 0);
        String screen = phone.screen();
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
        phone.tap("iv_timer_add_timer").tap("tv_timer_add_item", 2).tap("tv_timer_add_item", 3);
        String hour = text("tv_timer_add_item", 1);
        String minute = text("tv_timer_add_item", 4);
        phone.tap("ll_timer_add_monday").tap("ll_timer_add_sunday").tap("ll_timer_add_wednesday")
                .tap("ll_timer_add_wednesday").tap("sb_timer_switch_treble_B").tap("iv_timer_add_treble_C")
                .tap("rl_timer_add_save").waitMs(1000);

        JSONObject task = timers(plug).getJSONObject(0);
        assertEquals("11000001", task.getString("Weekday"));
        assertEquals(hour + ":" + minute + " 10X", task.getString("Hour") + ":" + task.getString("Minute")
                + " " + task.getString("Operation"));
        assertEquals("TimerActivity", phone.activity().getClass().getSimpleName());
        assertEquals(hour + ":" + minute, text("tv_timer_item_time", 0));
        assertEquals("Mon，Sun", text("tv_timer_item_week", 0));
    }

    // Job 2 (edit): a row opens the timer with its values; saved under its index, through the cloud.
    @Test
    public void editsATimerThroughTheCloud() throws Exception {
        start(false, null);
        Plug plug = cloudOnly(Plug.inReach(LAMP, "0111", "QutigerLink"));
        addTimer(plug, "A1000000", "06", "45", "1", "t1");
        openTimers(LAMP, "0111", 0);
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

    // Job 3: the row's switch turns the timer off and on again on the plug, over Bluetooth.
    @Test
    public void switchesATimerOffAndOnOverBluetooth() throws Exception {
        start(false, null);
        Plug plug = Plug.inReach(STRIP, "0213", "QutigerLink");
        addTimer(plug, "A0010000", "08", "00", "111", "t1");
        openTimers(STRIP, "0213", 1);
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
        ListView list = phone.activity().findViewById(R.id.lv_timer);
        list.getChildAt(0).performLongClick();
        phone.waitMs(500).tap("button1").waitMs(1000);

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
        phone.tap("tv_timer_item_time", 1).tap("ll_timer_add_tuesday").tap("ll_timer_add_monday")
                .tap("rl_timer_add_save");
        assertTrue(lastToast("A timer with the same settings already exists"));
        assertEquals("10100000", timers(plug).getJSONObject(1).getString("Weekday"));
    }
}
