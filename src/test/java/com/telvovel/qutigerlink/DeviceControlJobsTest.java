/*
 * Runs a device's own screens against the API at qutigerlink.baseUrl, whose data comes from a
 * temporary JSON file. Plugs are either in Bluetooth reach or reachable only through the cloud.
 * fresh() writes DATA and points standin.api.data at the file before any phone starts. home() logs
 * a user in, starts the phone and waits for each listed plug to connect. online() and cloudOnly()
 * give a plug Wi-Fi credentials so the home list's polls reach it. server() asks the same API
 * directly to check what the app saved, and done() clears every property so no test inherits
 * another's plugs, fobs or data.
 */
package com.telvovel.qutigerlink;

import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.alink.linksdk.channel.core.persistent.event.PersistentEventDispatcher;
import com.inuker.bluetooth.library.BluetoothClient;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.telvovel.qutigerlink.activity.DeviceMoreActivity;
import com.telvovel.qutigerlink.activity.DeviceStatusActivity;
import com.telvovel.qutigerlink.activity.DeviceWifiActivity;
import com.telvovel.qutigerlink.activity.MainActivity;
import com.telvovel.qutigerlink.activity.RemoteControlActivity;
import com.telvovel.qutigerlink.activity.SetDevicePlaceActivity;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.db.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.TimeZone;

import standin.Phone;
import standin.Plug;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device's own screens: status, More, remote control, auto power off; a plug and a strip, over BLE and the cloud. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlJobsTest {
    private static final String PLUG = "AA:BB:CC:00:00:01";
    private static final String STRIP = "AA:BB:CC:00:00:02";
    private static final String FOB = "AA:BB:CC:00:00:0F";
    /**
     * Ann owns both devices: the plug (type 0111, in Office) is home card 0 and the strip (type
     * 0515) is card 1. Share 7 gives Bob the strip.
     */
    private static final String DATA = "{\"users\":[{\"user_id\":\"ann\",\"nick_name\":\"Ann\"},{\"user_id\":\"bob\",\"nick_name\":\"Bob\"}],"
            + "\"devices\":[{\"device_id\":\"" + PLUG + "\",\"user_id\":\"ann\",\"name\":\"Desk plug\",\"type\":\"0111\",\"place\":\"1\"},"
            + "{\"device_id\":\"" + STRIP + "\",\"user_id\":\"ann\",\"name\":\"Strip\",\"type\":\"0515\"}],"
            + "\"places\":[{\"id\":\"1\",\"user_id\":\"ann\",\"place\":\"Office\",\"order_index\":1}],"
            + "\"shares\":[{\"id\":\"7\",\"device_id\":\"" + STRIP + "\",\"user_id\":\"bob\"}]}";

    private Phone phone;
    private File data;

    @Before
    public void fresh() throws IOException {
        // Each test gets its own file, so edits made by serverData or by the app never reach
        // another test.
        data = File.createTempFile("device-control", ".json");
        data.deleteOnExit();
        serverData(DATA);
        System.setProperty("standin.api.data", data.getPath());
    }

    @After
    public void done() {
        // phone is null when a test failed before home() ran.
        if (phone != null) {
            phone.close();
        }
        System.clearProperty("standin.api.data");
        System.clearProperty("standin.plugs");
        System.clearProperty("standin.fobs");
    }

    private void serverData(String json) throws IOException {
        Files.write(data.toPath(), json.getBytes(UTF_8));
    }

    /** The home list of a logged-in user, with the plugs in reach. */
    private Phone home(String user, String plugs) throws IOException {
        // Format: address/type/name entries joined by semicolons, as built by plugs().
        System.setProperty("standin.plugs", plugs);
        MySharedPreferences prefs = Phone.prefs();
        prefs.setBooleanValue("isLogin", true);
        prefs.setStringValue("loginUserId", user);
        // The per-user device name under the US keys is what cloud reports address as their
        // Target; see app-ann in the last test.
        prefs.setStringValue("loginDeviceNameUS", "app-" + user);
        prefs.setStringValue("loginDeviceSecretUS", "secret-" + user);
        phone = Phone.start(null).waitMs(1000);
        // The home list's scan connects the plugs in reach.
        BluetoothClient radio = new BluetoothClient(RuntimeEnvironment.getApplication());
        // An empty string is handled separately because split would yield one empty entry.
        for (String plug : plugs.isEmpty() ? new String[0] : plugs.split(";")) {
            // Polls at most 50 times, 200 ms apart (about 10 s per plug), until status 2. The loop
            // does not fail if that status never comes.
            for (int i = 0; i < 50 && radio.getConnectStatus(plug.split("/")[0]) != 2; i++) {
                phone.waitMs(200);
            }
        }
        return phone;
    }

    /** Puts the plug on Wi-Fi with the cloud's credentials; the home list's next polls reach it. */
    private Plug online(Plug plug) {
        plug.wifi = "Home";
        plug.host = "iot.example";
        plug.secret = "s";
        plug.productKey = "pk";
        // 3.5 s lets a home-list poll run and pick the plug up over the cloud.
        phone.waitMs(3500);
        return plug;
    }

    /** A plug out of Bluetooth reach, online through the cloud. */
    private Plug cloudOnly(String address, String type) {
        // The plug is created in reach and then moved out, so only the cloud path is left.
        Plug plug = Plug.inReach(address, type, "QutigerLink");
        plug.outOfReach();
        return online(plug);
    }

    /** The status screen from the home card. */
    private Phone status(int card) {
        phone.tap("ll_device_goto_control", card);
        assertTrue(phone.activity() instanceof DeviceStatusActivity);
        return phone.waitMs(1000);
    }

    private Phone more(int card) {
        // The title bar's right button opens the More screen.
        status(card).tap("iv_titlebar_right");
        assertTrue(phone.activity() instanceof DeviceMoreActivity);
        return phone.waitMs(1500);
    }

    /**
     * The i-th type goes with the i-th address. For example, plugs("0111", "0515") gives
     * PLUG/0111/… ;STRIP/0515/… . A third type would run past the two-address array.
     */
    private static String plugs(String... types) {
        StringBuilder s = new StringBuilder();
        String[] addresses = {PLUG, STRIP};
        for (int i = 0; i < types.length; i++) {
            s.append(i > 0 ? ";" : "").append(addresses[i]).append('/').append(types[i]).append("/QutigerLink");
        }
        return s.toString();
    }

    /** What the API server answers to a form (the way another phone would ask). */
    private static String server(String form) throws IOException {
        // POSTs the form to the same endpoint the app uses. The \A delimiter makes the scanner
        // return the whole body.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("qutigerlink.baseUrl")
                + "QutigerLinkWeb.ashx").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private String text(String id) {
        String screen = phone.screen();
        // Screen lines read as "id: value". The text after the colon is returned trimmed. An id
        // that is absent fails with the full screen in the message.
        for (String line : screen.split("\n")) {
            if (line.startsWith(id + ":")) {
                return line.substring(id.length() + 1).trim();
            }
        }
        throw new AssertionError("no " + id + " in\n" + screen);
    }

    private int image(int id) {
        // Returns the resource id the ImageView's drawable was created from, so on and off icons
        // can be compared.
        return shadowOf(((ImageView) phone.activity().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        View v = phone.activity().findViewById(id);
        // A missing view counts as not shown, instead of throwing.
        return v != null && v.isShown();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void singlePlugFromItsHomeCardSwitchesOverBleAndShowsItsOwnButton() throws IOException {
        home("ann", plugs("0111"));
        status(0);
        Plug plug = Plug.get(PLUG);
        assertTrue(shown(R.id.rl_device_status_middle_single));
        assertEquals(string(R.string.device_status_status_close), text("tv_device_status_status"));
        // In reach, the switch goes over Bluetooth and the plug's single outlet turns on.
        phone.tap("ll_device_status_switch");
        assertEquals("1", plug.outlets);
        assertEquals(string(R.string.device_status_status_open), text("tv_device_status_status"));
        // A press on the plug's own button is only seen after the 3.5 s wait, once the app reads
        // the plug's status again.
        plug.press(0);
        phone.waitMs(3500);
        assertEquals(string(R.string.device_status_status_close), text("tv_device_status_status"));
    }

    @Test
    public void stripOverTheCloudSwitchesEachOutletAndShowsItsOwnButton() throws IOException {
        home("ann", "");
        Plug strip = cloudOnly(STRIP, "0515");
        status(1);
        assertTrue(shown(R.id.sv_device_status_middle_strip));
        // A is the first of five positions and USB the last, so tapping both turns 00000 into
        // 10001.
        phone.tap("iv_device_status_switch_strip_A").tap("iv_device_status_switch_strip_USB").waitMs(500);
        assertEquals("10001", strip.outlets);
        strip.press(2);
        phone.waitMs(500);
        // C was pressed on at the plug and shows on, while D stays off.
        assertEquals(R.drawable.iv_device_status_switch_open_single, image(R.id.iv_device_status_switch_strip_C));
        assertEquals(R.drawable.iv_device_status_switch_close_single, image(R.id.iv_device_status_switch_strip_D));
        // The main switch turns every outlet off, including the two the app set.
        phone.tap("iv_device_status_switch_strip_main").waitMs(500);
        assertEquals("00000", strip.outlets);
    }

    @Test
    public void renameSavesTheNewNameOnTheServer() throws IOException {
        home("ann", plugs("0111"));
        status(0).tap("iv_device_status_rename").type("et_name", "Lamp").tap("tv_name_save").waitMs(1000);
        assertEquals("Lamp", text("tv_titlebar_title"));
        assertTrue(phone.toasts().contains(string(R.string.main_device_rename_success)));
        assertTrue(server("action=GetDevice&user_id=ann").contains("\"name\":\"Lamp\""));
    }

    @Test
    public void singlePlugOverTheCloudShowsItsOwnButtonAtOnce() throws IOException {
        home("ann", "");
        Plug plug = cloudOnly(PLUG, "0111");
        status(0).tap("ll_device_status_switch");
        assertEquals("1", plug.outlets);
        plug.press(0);
        // Through the cloud, the button press shows after only 100 ms.
        phone.waitMs(100);
        assertEquals(string(R.string.device_status_status_close), text("tv_device_status_status"));
    }

    @Test
    public void moreShowsWhatThePlugAndTheServerKeep() throws IOException {
        // The strip gets place 1 and auto power off 3. The row below shows outlet C, so value n
        // names the n-th outlet.
        serverData(DATA.replace("\"type\":\"0515\"", "\"type\":\"0515\",\"place\":\"1\",\"auto_power_off\":\"3\""));
        home("ann", plugs("0111", "0515"));
        Plug strip = Plug.get(STRIP);
        // Set before online() so the strip's reports carry these values. Disconnect Setting 2
        // reads as the close option.
        strip.timeZone = "+08:00";
        strip.remote = FOB;
        strip.firmware = "1.3";
        strip.settings.put("Disconnect Setting", "2");
        online(strip);
        more(1).waitMs(1000);
        assertEquals(string(R.string.device_more_current_place) + "Office", text("tv_device_more_current_place"));
        assertTrue(text("tv_device_more_current_internet").endsWith("Home"));
        assertEquals(string(R.string.device_current_time_zone) + "+08:00", text("device_time_zone"));
        assertEquals(FOB, text("tv_device_more_ble_remoter_name"));
        assertEquals(string(R.string.device_current_firmware_version) + "1.3", text("device_firmware_version"));
        assertEquals(string(R.string.device_more_cut_internet_current_status) + string(R.string.popwindow_cut_internet_close),
                text("tv_device_more_cut_internet_status"));
        assertEquals(string(R.string.device_more_outage_switch) + string(R.string.device_status_switch_C),
                text("tv_device_more_auto_power_off_content"));
    }

    @Test
    public void timeZoneUpdateSendsThePhonesOffsetOverBle() throws IOException {
        home("ann", plugs("0111"));
        more(0);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Kolkata's +05:30 shows a half-hour offset is sent intact. The finally block restores
            // the zone even if the tap fails.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            phone.tap("ll_device_update_time_zone").waitMs(500);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("+05:30", Plug.get(PLUG).timeZone);
        assertEquals(string(R.string.device_current_time_zone) + "+05:30", text("device_time_zone"));
    }

    @Test
    public void disconnectBehaviourIsSetAndReadBackThroughTheCloud() throws IOException {
        home("ann", "");
        Plug strip = cloudOnly(STRIP, "0515");
        more(1);
        // Index i of both arrays matches Disconnect Setting value i: 0 current, 1 reset, 2 close,
        // 3 open. Counting down means each choice differs from the one before it.
        String[] choices = {"tv_cut_internet_pop_current", "tv_cut_internet_pop_reset", "tv_cut_internet_pop_close", "tv_cut_internet_pop_open"};
        int[] names = {R.string.popwindow_cut_internet_current, R.string.popwindow_cut_internet_reset,
                R.string.popwindow_cut_internet_close, R.string.popwindow_cut_internet_open};
        for (int i = 3; i >= 0; i--) {
            phone.tap("ll_device_more_cut_internet").tap(choices[i]);
            assertEquals("" + i, strip.settings.get("Disconnect Setting"));
            assertEquals(string(R.string.device_more_cut_internet_current_status) + string(names[i]),
                    text("tv_device_more_cut_internet_status"));
        }
    }

    @Test
    public void firmwareUpdateRunsToTheEnd() throws IOException {
        home("ann", plugs("0111"));
        online(Plug.get(PLUG));
        // Set before opening More, so the update check offers version 2.0.
        Plug.newFirmware = "2.0";
        more(0).tap("ll_device_more_ota_update").waitMs(500);
        assertEquals(string(R.string.device_more_update_yesupdate), text("alertTitle"));
        phone.tap("button1").waitMs(500);
        assertEquals("2.0", Plug.get(PLUG).firmware);
        assertTrue(phone.toasts().contains(string(R.string.device_more_ota_finish)));
        assertEquals(string(R.string.device_current_firmware_version) + "2.0", text("device_firmware_version"));
    }

    @Test
    public void autoPowerOffSwitchTurnsASinglePlugOffOverBleWhenThePhoneIsFull() throws IOException {
        home("ann", plugs("0111"));
        // On a single plug the switch stores 1, both on the server and in the preference keyed by
        // the address.
        more(0).tap("switch_device_more_auto_power_off").waitMs(500);
        assertTrue(server("action=GetDevice&user_id=ann").contains("\"auto_power_off\":\"1\""));
        assertEquals("1", Phone.prefs().getStringValue("DeviceAutoPowerOff " + PLUG));
        Plug plug = Plug.get(PLUG);
        plug.outlets = "1";
        // A level of 100 counts as full even while charging, and 2.5 s lets the app react and
        // switch the outlet off.
        Phone.battery(100, BatteryManager.BATTERY_STATUS_CHARGING);
        phone.waitMs(2500);
        assertEquals("0", plug.outlets);
    }

    @Test
    public void autoPowerOffChooserTurnsAStripOutletOffOverTheCloudWhenThePhoneIsFull() throws IOException {
        home("ann", "");
        Plug strip = cloudOnly(STRIP, "0515");
        // Choosing B stores 2. With all outlets on, only the second position turns off: 11111
        // becomes 10111.
        more(1).tap("ll_device_more_auto_power_off").tap("tv_auto_power_off_pop_B").waitMs(500);
        assertEquals(string(R.string.device_more_outage_switch) + string(R.string.device_status_switch_B),
                text("tv_device_more_auto_power_off_content"));
        assertTrue(server("action=GetDevice&user_id=ann").contains("\"auto_power_off\":\"2\""));
        strip.outlets = "11111";
        Phone.battery(100, BatteryManager.BATTERY_STATUS_FULL);
        phone.waitMs(2500);
        assertEquals("10111", strip.outlets);
    }

    @Test
    public void autoPowerOffTheServerRefusesIsReported() throws IOException {
        home("ann", plugs("0111"));
        more(0);
        // The device is deleted behind the app's back, so saving the switch is refused and the
        // failure toast appears.
        server("action=DeleteDevice&device_id=" + PLUG);
        phone.tap("switch_device_more_auto_power_off").waitMs(500);
        assertTrue(phone.toasts().contains(string(R.string.device_more_outage_failure)));
    }

    @Test
    public void remoteKeyFobIsBoundAndUnbound() throws IOException {
        // Lists the key fobs the remote screen's scan will find.
        System.setProperty("standin.fobs", FOB);
        // Both plugs in reach, so no scan of the home list's cuts the remote scan short.
        home("ann", plugs("0111", "0515"));
        more(0).tap("ll_device_more_ble_remoter");
        assertTrue(phone.activity() instanceof RemoteControlActivity);
        // The first found fob is chosen and confirmed. Binding writes its address to the plug and
        // returns to More.
        phone.waitMs(3500).tap("tv_device_add_item_name").tap("button1").waitMs(3500);
        assertEquals(FOB, Plug.get(PLUG).remote);
        assertTrue(phone.toasts().contains(string(R.string.remoter_list_wifi_connect_success)));
        assertTrue(phone.activity() instanceof DeviceMoreActivity);
        phone.waitMs(1000);
        assertEquals(FOB, text("tv_device_more_ble_remoter_name"));
        // Unbinding writes the all-zeros address.
        phone.tap("ll_device_more_ble_remoter").tap("tv_remoter_current_control").tap("button1").waitMs(3500);
        assertEquals("00:00:00:00:00:00", Plug.get(PLUG).remote);
        assertTrue(phone.toasts().contains(string(R.string.remoter_list_wifi_disconnect_success)));
    }

    @Test
    public void theRemoteScreenOfAPlugOutOfReachEndsItsRefresh() throws IOException {
        home("ann", plugs("0111"));
        more(0);
        // The plug leaves reach before the remote screen opens, so its scan cannot reach the plug.
        Plug.get(PLUG).outOfReach();
        phone.tap("ll_device_more_ble_remoter");
        assertTrue(phone.activity() instanceof RemoteControlActivity);
        // No refresh is left running: a new one can start.
        assertTrue(((RefreshLayout) phone.activity().findViewById(R.id.refreshLayout_remoter)).autoRefresh());
    }

    @Test
    public void deletingAnOwnDeviceRemovesItFromTheServerAndTheHomeList() throws IOException {
        home("ann", plugs("0111"));
        // Ann owns the plug, so deleting it removes it from the server. The home list drops the
        // card on its next refresh.
        more(0).tap("ll_device_delete").tap("button1").waitMs(2500);
        assertTrue(phone.activity() instanceof MainActivity);
        assertFalse(server("action=GetDevice&user_id=ann").contains(PLUG));
        phone.waitMs(2000);
        assertFalse(phone.screen().contains("Desk plug"));
    }

    @Test
    public void removingASharedDeviceEndsTheShare() throws IOException {
        // Bob's only devices come through shares, so card 0 is the strip. Removing it ends share 7
        // and leaves the device itself alone.
        home("bob", plugs("0111", "0515"));
        more(0).tap("ll_device_delete").tap("button1").waitMs(2500);
        assertTrue(phone.activity() instanceof MainActivity);
        assertFalse(server("action=GetDeviceShare&user_id=bob").contains(STRIP));
    }

    @Test
    public void wifiAndRoomRowsOpenTheirScreens() throws IOException {
        home("ann", plugs("0111"));
        more(0).tap("ll_device_more_internet");
        assertTrue(phone.activity() instanceof DeviceWifiActivity);
        phone.back().tap("ll_device_more_set_place");
        assertTrue(phone.activity() instanceof SetDevicePlaceActivity);
    }

    @Test
    public void threeWayPlugHasItsOwnLayoutAndSwitchesOneOrAll() throws IOException {
        // Type 0213 is the three-way plug, with its own layout.
        serverData(DATA.replace("0111", "0213"));
        home("ann", plugs("0213"));
        status(0);
        assertTrue(shown(R.id.rl_device_status_middle_treble));
        // Tapping B alone turns 000 into 010.
        phone.tap("iv_device_status_switch_treble_B");
        assertEquals("010", Plug.get(PLUG).outlets);
        // The all switch turns everything off when any outlet is on (010 becomes 000) and
        // everything on when all are off (000 becomes 111).
        phone.tap("ll_device_status_switch_treble");
        assertEquals("000", Plug.get(PLUG).outlets);
        phone.tap("ll_device_status_switch_treble");
        assertEquals("111", Plug.get(PLUG).outlets);
    }

    @Test
    public void fullPhoneTurnsAnOldSinglePlugOffButLeavesAThreeWayPlugOn() throws IOException {
        // Both devices have auto power off 1. The old single plug (0101) is switched off on full
        // charge; the three-way plug (0213) is left on.
        serverData(DATA.replace("\"0111\"", "\"0101\",\"auto_power_off\":\"1\"")
                .replace("\"0515\"", "\"0213\",\"auto_power_off\":\"1\""));
        home("ann", "");
        Plug plug = cloudOnly(PLUG, "0101");
        Plug treble = cloudOnly(STRIP, "0213");
        plug.outlets = "1";
        treble.outlets = "111";
        Phone.battery(100, BatteryManager.BATTERY_STATUS_CHARGING);
        phone.waitMs(2500);
        assertEquals("0", plug.outlets);
        assertEquals("111", treble.outlets);
    }

    @Test
    public void statusScreenReadsEachReplyKind() throws IOException {
        home("ann", "");
        Plug.inReach(STRIP, "0515", "QutigerLink").outOfReach();
        phone.tap("ll_device_goto_control", 1);
        // The screen's handler is taken by reflection so raw Bluetooth replies can be fed in
        // directly.
        Handler handler = ReflectionHelpers.getField(phone.activity(), "mHandler");
        // Traced results: kind 3 with count 5 reads outlets 10101, the kind 5 reply reads x, and a
        // lone 1 reads 1.
        byte[][] replies = {{3, 0, 0, 5, 1, 0, 1, 0, 1}, {5, 0, 0, 1, 1}, {1}};
        String[] read = {"10101", "x", "1"};
        for (int i = 0; i < replies.length; i++) {
            // Built like a controller's reply: what 52, arg1 70 and the address under mac.
            Message m = handler.obtainMessage(52, 70, 0, replies[i]);
            m.getData().putString("mac", STRIP);
            m.sendToTarget();
            phone.waitMs(10);
            assertEquals(read[i], MyApplication.getDeviceEntity().getDeviceStatus());
        }
        String report = "{\"Service\":\"status report\",\"Source\":\"%s\",\"Target\":\"app-ann\","
                + "\"params\":[{\"Power Status\":\"%s\",\"Current Power\":\"0\",\"Acc Power\":\"0\"}]}";
        // A report from another device leaves the open strip's status as it was, still 1 from the
        // last reply.
        PersistentEventDispatcher.getInstance().dispatchPush("/get", String.format(report, PLUG, "11111"));
        assertEquals("1", MyApplication.getDeviceEntity().getDeviceStatus());
        // The strip's own report sets its status and redraws the icons: B on, C off.
        PersistentEventDispatcher.getInstance().dispatchPush("/get", String.format(report, STRIP, "11000"));
        assertEquals("11000", MyApplication.getDeviceEntity().getDeviceStatus());
        assertEquals(R.drawable.iv_device_status_switch_open_single, image(R.id.iv_device_status_switch_strip_B));
        assertEquals(R.drawable.iv_device_status_switch_close_single, image(R.id.iv_device_status_switch_strip_C));
    }
}
