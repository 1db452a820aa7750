/*
 * Drives the app through standin.Phone from login to the home screen, and checks device cards,
 * switching over Bluetooth or the cloud, room tabs and room edits, and the background Bluetooth
 * link. Each test writes its own server tables as JSON and calls login. login saves them to a
 * temporary file named by the standin.api.data property, lists the plugs in reach in
 * standin.plugs, starts the phone, routes PersistentNet through an MqttCloud that records every
 * published payload, and waits for MainActivity. The helpers read results back from the visible
 * view tree (cards, lit, tabs), from the recorded payloads (powerSent) and from form posts to the
 * API URL (api, serverRooms). closeApp must run after each test, or the phone and both properties
 * carry over into the next one.
 */
package com.telvovel.qutigerlink;

import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttInitParams;
import com.inuker.bluetooth.library.BluetoothClient;
import com.telvovel.qutigerlink.activity.DeviceStatusActivity;
import com.telvovel.qutigerlink.activity.MainActivity;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.application.MyApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.MqttCloud;
import standin.Phone;
import standin.Plug;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home jobs from the start (standin.Phone): the device list, switching plugs from their
 * cards, opening a device, rooms, a device's room and MyApplication's background link. Each test
 * uses plug addresses of its own: the app keeps some state per address in statics.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The users table that every test's data starts with. The first account holds the login email,
     * the stored password and two device name and secret pairs. The second has only an id and
     * appears only as the owner of devices shared with the first.
     */
    private static final String USERS = "\"users\":[{\"user_id\":\"ann\",\"email\":\"ann@example.com\","
            + "\"password\":\"f503d61ce3b635062be99dab59ca5f63\",\"device_name\":\"phone1\",\"device_secret\":\"s1\","
            + "\"device_name_us\":\"phone1us\",\"device_secret_us\":\"s1us\"},{\"user_id\":\"bob\"}]";
    /**
     * Three rooms of the logged-in account, with ids 1 to 3 and order indexes 1 to 3. A device's
     * place holds a room id, so in the tests below place "1" is Office, "2" is Kitchen and "0"
     * puts the device in no room.
     */
    private static final String ROOMS = "\"places\":[{\"id\":\"1\",\"user_id\":\"ann\",\"place\":\"Office\",\"order_index\":\"1\"},"
            + "{\"id\":\"2\",\"user_id\":\"ann\",\"place\":\"Kitchen\",\"order_index\":\"2\"},"
            + "{\"id\":\"3\",\"user_id\":\"ann\",\"place\":\"Hall\",\"order_index\":\"3\"}]";

    /**
     * TemporaryFolder.newFile throws if the file already exists, so login can run only once per
     * test, and each test gets a fresh data.json.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A copy-on-write list, so powerSent can iterate over it while the cloud's publish callback
     * keeps appending, without a ConcurrentModificationException.
     */
    private final List<JSONObject> published = new CopyOnWriteArrayList<>();
    /**
     * Stays null until login runs, which is why closeApp checks it.
     */
    private Phone phone;

    @After
    public void closeApp() {
        if (phone != null) {
            phone.close();
        }
        // Without these two clears, a later test would start on this test's data file and plugs in
        // reach.
        System.clearProperty("standin.api.data");
        System.clearProperty("standin.plugs");
    }

    // ---- the jobs ----

    @Test
    public void seesOwnAndSharedDevicesOnAllAndEachRoomOnlyItsOwn() throws IOException {
        // Fan belongs to the second account and reaches this account only through the share row.
        // "All" lists all three cards in data order. Office (tab 1) lists only the own device with
        // place "1". Kitchen (tab 2) lists nothing, even though Fan's place is "2", and shows the
        // room's add-device prompt instead.
        login("\"devices\":[" + device("30:AE:A4:07:01:01", "ann", "Desk plug", "0111", "1") + ","
                + device("30:AE:A4:07:01:02", "ann", "Lamp", "0111", "0") + ","
                + device("30:AE:A4:07:01:03", "bob", "Fan", "0111", "2") + "],"
                + "\"shares\":[{\"device_id\":\"30:AE:A4:07:01:03\",\"user_id\":\"ann\"}]," + ROOMS, "");

        assertEquals(Arrays.asList("Desk plug", "Lamp", "Fan"), cards(phone));
        phone.tap("tab", 1).waitMs(1000);
        assertEquals(Arrays.asList("Desk plug"), cards(phone));
        phone.tap("tab", 2).waitMs(1000);
        assertEquals(Arrays.asList(), cards(phone));
        assertTrue(phone.screen().contains("tv_room_add_device"));
    }

    @Test
    public void switchesAPlugOverBluetoothAndTheCardFollowsThePlug() throws IOException {
        // The second argument gives each plug in reach as "address/type/name"; several entries are
        // separated by semicolons, as the background-link test builds them.
        login("\"devices\":[" + device("30:AE:A4:07:02:01", "ann", "Desk plug", "0111", "0") + "]",
                "30:AE:A4:07:02:01/0111/QutigerLink");
        // online gives the plug Wi-Fi credentials too, so it could answer either way; the
        // assertions below require the Bluetooth path.
        Plug plug = online(Plug.get("30:AE:A4:07:02:01"));
        until(phone, () -> phone.screen().contains("Bluetooth"));

        // The tap turns the single outlet from "0" to "1". An empty powerSent proves that no "set
        // power" went through the cloud.
        phone.tap("ll_device_switch", 0);
        assertEquals("1", plug.outlets);
        assertTrue(lit(phone, 0));
        assertTrue("a plug in reach is switched over Bluetooth", powerSent().isEmpty());

        // Pressing the plug's own button turns the outlet back off, and the card has to follow
        // that change without a tap.
        plug.press(0);
        until(phone, () -> !lit(phone, 0));
        assertEquals("0", plug.outlets);
    }

    @Test
    public void aStripWithSomeOutletsOnIsSwitchedAllOffOverBluetooth() throws IOException {
        // Type 0213 carries a three-character outlet string. "100" means only one outlet is on,
        // yet the card is already drawn lit, and a tap must turn every outlet off ("000") rather
        // than on.
        login("\"devices\":[" + device("30:AE:A4:07:02:11", "ann", "Strip", "0213", "0") + "]",
                "30:AE:A4:07:02:11/0213/QutigerLink");
        Plug plug = Plug.get("30:AE:A4:07:02:11");
        plug.outlets = "100";
        until(phone, () -> lit(phone, 0));

        phone.tap("ll_device_switch", 0);
        assertEquals("000", plug.outlets);
        assertTrue(!lit(phone, 0));
    }

    @Test
    public void opensADeviceFromTheLowerHalfOfItsCard() throws IOException {
        // On "All" the Lamp card is index 1. The Desk plug has place "2", so it is index 0 on the
        // Kitchen tab (tab 2). Each tap on the lower half must open DeviceStatusActivity titled
        // with that card's name.
        login("\"devices\":[" + device("30:AE:A4:07:03:01", "ann", "Desk plug", "0111", "2") + ","
                + device("30:AE:A4:07:03:02", "ann", "Lamp", "0111", "0") + "]," + ROOMS, "");

        phone.tap("ll_device_goto_control", 1);
        assertTrue(phone.activity() instanceof DeviceStatusActivity);
        assertTrue(phone.screen().contains("tv_titlebar_title: Lamp"));
        phone.back().tap("tab", 2).tap("ll_device_goto_control", 0);
        assertTrue(phone.screen().contains("tv_titlebar_title: Desk plug"));
    }

    @Test
    public void addsRenamesReordersAndDeletesRooms() throws IOException {
        login(ROOMS, "");
        // Adds the preset Balcony room from the room list; a new room must become the last tab.
        phone.tap("iv_room_list_button").waitMs(600).tap("rl_add_room");
        phone.tap("tv_balcony").tap("tv_add_place").waitMs(1000);
        assertEquals(Arrays.asList("All", "Office", "Kitchen", "Hall", "Balcony"), tabs(phone));

        // Renames the first row (Office) to Study. With the drag and swipe below, the list goes
        // Study, Kitchen, Hall, Balcony, then Kitchen, Study, Hall, Balcony, and ends as Kitchen,
        // Study, Balcony.
        phone.tap("iv_room_list_button").waitMs(600).tap("cl_list_item", 0);
        phone.type("et_name_place", "Study").tap("tv_name_save_place");
        // a room is 48 dp high: the second goes up by its handle to the top, the third is swiped away
        phone.drag("item_list_menu_imageView", 1, 0, -62).waitMs(300).drag("cl_list_item", 2, 330, 0).waitMs(300);
        // Closing the room list is what saves the order. serverRooms then shows the order indexes
        // renumbered 1 to 3 with no gaps.
        phone.tap("iv_room_list_button").waitMs(1500);

        assertEquals(Arrays.asList("All", "Kitchen", "Study", "Balcony"), tabs(phone));
        assertEquals("[Kitchen 1, Study 2, Balcony 3]", serverRooms());
    }

    @Test
    public void aRoomMovedByItsHandleIsTheOneRenamedWhenTapped() throws IOException {
        login(ROOMS, "");
        phone.tap("iv_room_list_button").waitMs(600);
        // After this drag, row 0 is Kitchen. The rename has to follow the moved row and not the
        // row's original position, so Kitchen becomes Study while Office keeps its name.
        phone.drag("item_list_menu_imageView", 1, 0, -62).waitMs(300);
        phone.tap("cl_list_item", 0).type("et_name_place", "Study").tap("tv_name_save_place").waitMs(1000);

        assertEquals("[Study 1, Office 2, Hall 3]", serverRooms());
    }

    @Test
    public void onlyTheDevicesRoomIsHighlightedInALongRoomList() throws IOException {
        // Forty rooms, with ids and order indexes 1 to 40, and the device sits in room 1. After
        // scrolling the place list by 400 px, no visible room text may be in the theme's blue.
        // This catches a highlight left behind on a reused row.
        StringBuilder rooms = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            rooms.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"user_id\":\"ann\",\"place\":\"Room ")
                    .append(i).append("\",\"order_index\":\"").append(i).append("\"}");
        }
        login("\"devices\":[" + device("30:AE:A4:07:05:11", "ann", "Lamp", "0111", "1") + "],\"places\":[" + rooms + "]", "");

        // From the first card to the device screen, then through the title bar's right button to
        // the more screen, and on to its place picker.
        phone.tap("ll_device_goto_control", 0).tap("rl_titlebar_right").tap("ll_device_more_set_place");
        phone.drag("cl_list_item_main", 8, 0, -400).waitMs(1000);
        int blue = ContextCompat.getColor(phone.activity(), R.color.colorBlueTheme);
        for (View v : shown(phone, R.id.tv_tem_list_content)) {
            assertTrue(((TextView) v).getText() + " is highlighted", ((TextView) v).getCurrentTextColor() != blue);
        }
    }

    @Test
    public void putsADeviceInARoomFromItsMoreScreen() throws IOException {
        login("\"devices\":[" + device("30:AE:A4:07:05:01", "ann", "Lamp", "0111", "0") + "]," + ROOMS, "");

        phone.tap("ll_device_goto_control", 0).tap("rl_titlebar_right").tap("ll_device_more_set_place");
        // Row 1 of the picker is Kitchen. The device screen must show the new room, the Kitchen
        // tab must list the Lamp, and the server's device row must hold Kitchen's id "2" as its
        // place.
        phone.tap("cl_list_item_main", 1).waitMs(1000);
        assertTrue(phone.screen().contains("Room: Kitchen"));
        phone.back().back().tap("tab", 2).waitMs(1500);
        assertEquals(Arrays.asList("Lamp"), cards(phone));
        assertTrue(api("action=GetDevice&user_id=ann").contains("\"place\":\"2\""));
    }

    @Test
    public void theBackgroundLinkHoldsAtMostSixPlugsAndReconnectsOneThatDrops() throws IOException {
        // Seven plugs, all in reach. The background link must connect exactly six, and the extra
        // 3500 ms shows that it stays at six rather than picking up the seventh.
        StringBuilder devices = new StringBuilder();
        StringBuilder plugs = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            devices.append(i > 0 ? "," : "").append(device("30:AE:A4:07:06:0" + i, "ann", "Plug " + i, "0111", "0"));
            plugs.append("30:AE:A4:07:06:0").append(i).append("/0111/QutigerLink;");
        }
        login("\"devices\":[" + devices + "]", plugs.toString());
        // This client is used only to read each address's connect status; connected counts status
        // 2 as up.
        BluetoothClient radio = new BluetoothClient(phone.activity());
        until(phone, () -> connected(radio).size() == 6);
        phone.waitMs(3500);
        assertEquals(6, connected(radio).size());

        // One connected plug drops out of reach and comes straight back. Its status reads 0 at
        // once and 2 after 300 ms, so the link must reconnect it without any tap.
        Plug dropped = Plug.get(connected(radio).get(0));
        dropped.outOfReach();
        Plug.inReach(dropped.address, dropped.type, dropped.name);
        assertEquals(0, radio.getConnectStatus(dropped.address));
        phone.waitMs(300);
        assertEquals(2, radio.getConnectStatus(dropped.address));
    }

    // ---- the rules they rest on ----

    @Test
    public void outOfReachASwitchGoesThroughTheCloudInEachTypesPattern() throws IOException {
        // One plug of each type, all online and then taken out of Bluetooth reach, so each tap
        // must go through the cloud. The expected payloads are "111" for 0213, "11111" for 0515,
        // "1" for 0111 and the word "On" for 0101.
        String[] types = {"0213", "0515", "0111", "0101"};
        StringBuilder devices = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            devices.append(i > 0 ? "," : "").append(device("30:AE:A4:07:07:0" + i, "ann", "Plug " + i, types[i], "0"));
        }
        login("\"devices\":[" + devices + "]", "");
        for (int i = 0; i < types.length; i++) {
            // The plugs are put in reach after login because standin.plugs is empty here. Going
            // online before going out of reach gives each plug cloud credentials but no Bluetooth
            // link.
            online(Plug.inReach("30:AE:A4:07:07:0" + i, types[i], "QutigerLink")).outOfReach();
        }
        // Waits until no card reads Offline, that is, until the cloud has reported every plug.
        until(phone, () -> !phone.screen().contains("Offline"));

        for (int i = 0; i < types.length; i++) {
            phone.tap("ll_device_switch", i);
        }
        assertEquals(Arrays.asList("111", "11111", "1", "On"), powerSent());
        // The cloud delivery changes the plugs themselves too; the 0101 plug, sent "On", ends with
        // outlet "1".
        assertEquals("11111", Plug.get("30:AE:A4:07:07:01").outlets);
        assertEquals("1", Plug.get("30:AE:A4:07:07:03").outlets);
        for (int i = 0; i < types.length; i++) {
            assertTrue(lit(phone, i));
        }
    }

    @Test
    public void withNeitherLinkASwitchSaysTheDeviceIsDisconnected() throws IOException {
        // This plug has no cloud credentials. Once it is out of reach, a tap finds neither link:
        // it must show device_ble_disconnected, leave the outlet at "0" and publish nothing.
        login("\"devices\":[" + device("30:AE:A4:07:08:01", "ann", "Desk plug", "0111", "0") + "]",
                "30:AE:A4:07:08:01/0111/QutigerLink");
        until(phone, () -> phone.screen().contains("Bluetooth connected"));

        Plug.get("30:AE:A4:07:08:01").outOfReach();
        phone.tap("ll_device_switch", 0);
        assertEquals(phone.activity().getString(R.string.device_ble_disconnected), last(phone.toasts()));
        assertEquals("0", Plug.get("30:AE:A4:07:08:01").outlets);
        assertTrue(powerSent().isEmpty());
    }

    @Test
    public void offlineTheCachedListShows() throws IOException {
        login("\"devices\":[" + device("30:AE:A4:07:09:01", "ann", "Lamp", "0111", "0") + "]", "");
        // With the network off, switching to another bottom tab and back must show the no_internet
        // toast and still list the Lamp from the cached list.
        Phone.network(false);

        phone.tap("bottom_bar_tab", 1).tap("bottom_bar_tab", 0);
        assertEquals(phone.activity().getString(R.string.no_internet), last(phone.toasts()));
        assertEquals(Arrays.asList("Lamp"), cards(phone));
    }

    @Test
    public void aRefreshThatFailsOnTheNetworkKeepsTheCachedList() throws IOException {
        login("\"devices\":[" + device("30:AE:A4:07:09:11", "ann", "Lamp", "0111", "0") + "]", "");
        synchronized (ApiServer.class) { // the server answers nothing until the app's read times out
            // The 11 s wait has to outlast the app's read timeout; a shorter wait would check the
            // cards before the failed refresh has come back.
            phone.tap("bottom_bar_tab", 1).tap("bottom_bar_tab", 0).waitMs(11000);
            assertEquals(Arrays.asList("Lamp"), cards(phone));
        }
    }

    @Test
    public void withNoDevicesTheEmptyViewLeadsToTheAddFlow() throws IOException {
        // With no devices, the empty view's add button must open the add flow's search screen.
        login(ROOMS, "");
        assertEquals(Arrays.asList(), cards(phone));
        phone.tap("tv_home_add_device");
        assertTrue(phone.screen().contains("tv_device_add_search"));
    }

    @Test
    public void roomTabsFollowTheOrderIndexAndANewRoomGoesLast() throws IOException {
        // The order indexes run opposite to the ids, so the tabs must sort by order index (Kitchen
        // first). A typed new room must get the next index, 3.
        login("\"places\":[{\"id\":\"1\",\"user_id\":\"ann\",\"place\":\"Office\",\"order_index\":\"2\"},"
                + "{\"id\":\"2\",\"user_id\":\"ann\",\"place\":\"Kitchen\",\"order_index\":\"1\"}]", "");
        assertEquals(Arrays.asList("All", "Kitchen", "Office"), tabs(phone));
        phone.tap("iv_room_list_button").waitMs(600).tap("rl_add_room");
        phone.type("et_place_content", "Attic").tap("tv_add_place").waitMs(1000);
        assertEquals(Arrays.asList("All", "Kitchen", "Office", "Attic"), tabs(phone));
        assertEquals("[Kitchen 1, Office 2, Attic 3]", serverRooms());
    }

    @Test
    public void aPlugAdvertisingANewTypeIsReportedToTheServer() throws IOException {
        // The server lists the device as 0111 but the plug advertises 0213. The app must write the
        // new type to the server, and until polls GetDevice until it does.
        login("\"devices\":[" + device("30:AE:A4:07:12:01", "ann", "Desk plug", "0111", "0") + "]",
                "30:AE:A4:07:12:01/0213/QutigerLink");
        until(phone, () -> api("action=GetDevice&user_id=ann").contains("\"type\":\"0213\""));
    }

    // ---- helpers ----

    private static String device(String id, String owner, String name, String type, String place) {
        // Builds one device row. place holds a room id as a string ("0" for none), and iot_server
        // is always "0000" here.
        return "{\"device_id\":\"" + id + "\",\"user_id\":\"" + owner + "\",\"name\":\"" + name + "\",\"type\":\""
                + type + "\",\"place\":\"" + place + "\",\"iot_server\":\"0000\"}";
    }

    /** Starts the phone on that data and those plugs in reach, logs ann in and waits for the home list. */
    private void login(String tables, String plugs) throws IOException {
        File data = folder.newFile("data.json");
        // The tables are appended after USERS with a comma; empty tables leave a file with the
        // users alone.
        Files.write(data.toPath(), ("{" + USERS + (tables.isEmpty() ? "" : "," + tables) + "}").getBytes(UTF_8));
        System.setProperty("standin.api.data", data.getPath());
        System.setProperty("standin.plugs", plugs);
        phone = Phone.start(null);
        MqttCloud cloud = new MqttCloud();
        // Installed before the login taps, so the app reaches the cloud through it once logged in.
        // Every payload is parsed and recorded first, then passed on to the MqttCloud.
        PersistentNet.setCloud(new PersistentNet.Cloud() {
            @Override
            public boolean connect(MqttInitParams params, PersistentNet.Downlink downlink) {
                return cloud.connect(params, downlink);
            }

            @Override
            public void publish(String topic, String payload) {
                published.add(JSON.parseObject(payload));
                cloud.publish(topic, payload);
            }
        });
        phone.tap("tv_to_login").type("et_login_phone_content", "ann@example.com")
                .type("et_login_password_content", "secret1").tap("tv_login_submit");
        // After MainActivity appears, the 2500 ms wait lets the home list and room tabs load
        // before the test reads them.
        until(phone, () -> phone.activity() instanceof MainActivity);
        phone.waitMs(2500);
    }

    /** On Wi-Fi with the cloud credentials: it answers over the cloud. */
    private static Plug online(Plug plug) {
        // Changes and returns the same plug, so calls can chain, as in
        // online(Plug.inReach(...)).outOfReach().
        plug.wifi = "Home";
        plug.host = "iot";
        plug.secret = "plugsecret";
        plug.productKey = "pk";
        return plug;
    }

    /** The "Power Status" of each "set power" the app published. */
    private List<String> powerSent() {
        List<String> sent = new ArrayList<>();
        // Keeps publish order and reads only the first params entry of each "set power"; a strip's
        // tap from the cloud test, for example, yields "111".
        for (JSONObject p : published) {
            if ("set power".equals(p.getString("Service"))) {
                sent.add(p.getJSONArray("params").getJSONObject(0).getString("Power Status"));
            }
        }
        return sent;
    }

    private static void until(Phone phone, BooleanSupplier done) {
        // Polls at most 100 times, 200 ms apart, which is 20 s of phone time. The final assertTrue
        // turns a timeout into a failure at the caller.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            phone.waitMs(200);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String last(List<String> list) {
        // Returns null for an empty list, so assertEquals fails with a readable message instead of
        // an index exception.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The views shown with that id, in drawing order. */
    private static List<View> shown(Phone phone, int id) {
        List<View> out = new ArrayList<>();
        collect(phone.activity().getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        // A view that is not VISIBLE, or that has no on-screen rectangle, is skipped along with
        // its whole subtree. So cards scrolled away, or on tab pages not shown, are never
        // collected, and the rest come in depth-first order.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** The names on the cards of the page shown. */
    private static List<String> cards(Phone phone) {
        List<String> names = new ArrayList<>();
        for (View v : shown(phone, R.id.tv_device_name)) {
            names.add(((TextView) v).getText().toString());
        }
        return names;
    }

    /** A card drawn "on": its name dark on a light card. */
    private static boolean lit(Phone phone, int n) {
        // The n-th visible name; this throws IndexOutOfBoundsException when fewer cards are shown.
        // A card counts as lit only when its name has exactly the Color_Black_80 color.
        TextView name = (TextView) shown(phone, R.id.tv_device_name).get(n);
        return name.getCurrentTextColor() == ContextCompat.getColor(phone.activity(), R.color.Color_Black_80);
    }

    private static List<String> tabs(Phone phone) {
        TabLayout tabs = phone.activity().findViewById(R.id.tab);
        List<String> titles = new ArrayList<>();
        // Reads the TabLayout titles in order, including the leading "All" tab.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static List<String> connected(BluetoothClient radio) {
        List<String> up = new ArrayList<>();
        // Checks only the seven addresses of the background-link test, in index order, so
        // connected(radio).get(0) is the lowest address that is up.
        for (int i = 0; i < 7; i++) {
            if (radio.getConnectStatus("30:AE:A4:07:06:0" + i) == 2) {
                up.add("30:AE:A4:07:06:0" + i);
            }
        }
        return up;
    }

    /** The rooms the server keeps for ann, by order index: "name index". */
    private static String serverRooms() {
        // GetPlace's result array for the logged-in account, sorted by order_index as a number and
        // formatted as "name index", for example "[Kitchen 1, Study 2, Balcony 3]".
        List<JSONObject> rooms = JSON.parseObject(api("action=GetPlace&user_id=ann")).getJSONArray("result")
                .toJavaList(JSONObject.class);
        rooms.sort((r, s) -> r.getIntValue("order_index") - s.getIntValue("order_index"));
        List<String> out = new ArrayList<>();
        for (JSONObject r : rooms) {
            out.add(r.getString("place") + " " + r.getString("order_index"));
        }
        return out.toString();
    }

    /** A form post to the API stand-in, as the app's DAOs post. */
    private static String api(String form) {
        try {
            // setDoOutput makes HttpURLConnection send a POST, and the form string is the body.
            HttpURLConnection c = (HttpURLConnection) new URL(Paths.appUrl).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter reads the whole response as a single token; an empty body makes
                // next() throw NoSuchElementException.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            // Any I/O failure is rethrown as an AssertionError, so the calling test fails instead
            // of having to declare the exception.
            throw new AssertionError(e);
        }
    }
}
