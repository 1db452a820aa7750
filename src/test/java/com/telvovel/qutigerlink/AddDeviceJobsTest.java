/*
 * Drives the add-device and Wi-Fi set-up screens end to end under Robolectric, with one plug in
 * Bluetooth reach and two known networks. Phone taps, types, goes back and collects toasts. Plug
 * records what the app wrote to it: host, secret, product key, Wi-Fi and time zone. Camera hands
 * the QR scanner a bitmap. The main looper's clock only moves when idled, so later() must follow
 * any step that starts delays, polls or timeouts. The default time zone and the camera image are
 * global, so setUp sets them and tearDown restores them around every test.
 */
package com.telvovel.qutigerlink;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvovel.qutigerlink.activity.DeviceWifiActivity;
import com.telvovel.qutigerlink.activity.MainActivity;
import com.telvovel.qutigerlink.db.MySharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import standin.Camera;
import standin.Phone;
import standin.Plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a plug (by scan or QR code) and putting it on Wi-Fi, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    /**
     * Lists show the plug's advertised name followed by this address's last two bytes, 30FE.
     */
    private static final String MAC = "30:AE:A4:05:30:FE";
    /**
     * Captured when the test object is built, before setUp changes the default, so tearDown can
     * put the original zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Phone phone;
    private Plug plug;

    /**
     * Order matters: the login preferences are written before Phone.start so the app opens
     * straight onto the logged-in home list.
     */
    @Before
    public void setUp() throws IOException {
        // A zone outside China: the app picks the us-west host and device_secret_us.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        MySharedPreferences prefs = Phone.prefs();
        prefs.setBooleanValue("isLogin", true);
        prefs.setStringValue("loginUserId", "ann");
        phone = Phone.start(null);
        // Each network maps to the password the plug accepts. Home is the phone's own network;
        // Office comes second in the plug's scan, at list index 1.
        Plug.NETWORKS.put("Home", "pass1234");
        Plug.NETWORKS.put("Office", "office99");
        Plug.phoneWifi(RuntimeEnvironment.getApplication(), "Home");
        // The plug is created in reach with type code 0213, ready to be found by the add screen's
        // search.
        plug = Plug.inReach(MAC, "0213", "QutigerLink");
    }

    @After
    public void tearDown() {
        // The phone is closed first, while the test's time zone is still in force; the zone is
        // restored after that.
        phone.close();
        TimeZone.setDefault(zone);
        // Clears the scanner's image so the next test's scan does not read this test's QR code.
        Camera.show((Bitmap) null);
    }

    /** Lets the app's clock run on (delays, polls, timeouts), then the phone settle. */
    private void later(int seconds) {
        // idleFor runs every delayed message due within the span. waitMs then lets work those
        // messages started finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        phone.waitMs(300);
    }

    private String lastToast() {
        List<String> toasts = phone.toasts();
        // Returns null when no toast was shown, so the assertEquals calls report a mismatch
        // instead of throwing an index error.
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void search() {
        phone.tap("tv_home_add_device").tap("tv_device_add_search");
        // Four seconds of clock let the Bluetooth search finish and fill the result list.
        later(4);
    }

    /** Chooses the first plug found and confirms: it is registered and Wi-Fi set-up opens. */
    private void addByScanning() {
        search();
        // button1 is the dialog's positive button. The 1.5 s wait covers the Bluetooth connect,
        // the registration and the opening of the Wi-Fi screen.
        phone.tap("tv_device_add_item_name", 0).tap("button1").waitMs(1500);
    }

    /**
     * Renders the QR matrix into a 240×240 bitmap the scanner can read.
     */
    private static Bitmap qr(String text) throws WriterException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are laid out in rows: x = i % 240 and y = i / 240. For example, i = 241 is x
            // 1, y 1, which is the row-major order createBitmap expects.
            pixels[i] = m.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void addsAPlugFoundByScanning() {
        search();
        assertTrue(phone.screen().contains("tv_device_add_item_name 0: QutigerLink30FE"));
        phone.tap("tv_device_add_item_name", 0).tap("button1").waitMs(1500);

        assertTrue(phone.activity() instanceof DeviceWifiActivity);
        // The us-west host follows from the New York zone set in setUp.
        assertEquals("iot-as-mqtt.us-west-1.aliyuncs.com", plug.host);
        assertEquals(32, plug.secret.length());
        assertEquals("YOUR_PRODUCT_KEY", plug.productKey);
        // The first back leaves the Wi-Fi screen and the second reaches the home list, where the
        // new plug is card 0.
        phone.back().back().waitMs(1500);
        assertTrue(phone.screen().contains("tv_device_name 0: QutigerLink30FE"));
    }

    @Test
    public void addsAPlugFromItsQrCode() throws WriterException {
        // The code holds the plug's address first and its type last, comma-separated, so the app
        // can register it without a search.
        Camera.show(qr(MAC + ",0000,0213"));
        phone.tap("tv_home_add_device").tap("iv_device_add_scan").waitMs(1500);

        assertTrue(phone.activity() instanceof DeviceWifiActivity);
        assertEquals(32, plug.secret.length());
        phone.back().back().waitMs(1500);
        assertTrue(phone.screen().contains("tv_device_name 0: QutigerLink30FE"));
    }

    @Test
    public void anUnreadableCodeIsRefused() {
        // A blank bitmap holds no code. The app must toast the code error, stay on the home screen
        // and write no secret to the plug.
        Camera.show(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
        phone.tap("tv_home_add_device").tap("iv_device_add_scan").waitMs(500);

        assertEquals(text(R.string.main_add_device_code_error), lastToast());
        assertTrue(phone.activity() instanceof MainActivity);
        assertEquals("", plug.secret);
    }

    @Test
    public void putsThePlugOnThePhonesWifi() {
        addByScanning();
        // The password matches the NETWORKS entry for Home, the network the phone is on.
        phone.type("et_device_wifi_password", "pass1234").tap("tv_confirm");
        later(6);

        assertEquals(text(R.string.internet_list_wifi_connect_success), lastToast());
        assertTrue(phone.activity() instanceof MainActivity);
        assertEquals("Home", plug.wifi);
        // The plug receives the phone's zone as a signed hh:mm offset.
        assertEquals("-05:00", plug.timeZone);
        // Set-up wrote the secret again: it must still be the one the server gave (the home list keeps it).
        phone.back().waitMs(1500);
        // The preference key is the address followed by the us suffix chosen for this zone. It
        // must match what the plug now holds.
        String secret = Phone.prefs().getStringValue(MAC + "device_secret_us");
        assertEquals(32, secret.length());
        assertEquals(secret, plug.secret);
    }

    @Test
    public void aWrongWifiPasswordEndsInFailure() {
        addByScanning();
        phone.type("et_device_wifi_password", "wrong").tap("tv_confirm");
        // The failure toast comes only after the app's polling gives up, so the clock runs 27
        // seconds instead of 6.
        later(27);

        assertEquals(text(R.string.internet_list_wifi_connect_failed), lastToast());
        assertTrue(phone.activity() instanceof DeviceWifiActivity);
        assertEquals("", plug.wifi);
    }

    @Test
    public void aSecondAttemptAfterAFailureSendsTheCloudKeysAgain() {
        addByScanning();
        phone.type("et_device_wifi_password", "wrong").tap("tv_confirm");
        later(27);
        // Clearing both values means a success with a 32-character secret and the product key can
        // only come from the second attempt sending them again.
        plug.secret = plug.productKey = ""; // the plug lost what the first attempt wrote
        phone.type("et_device_wifi_password", "pass1234").tap("tv_confirm");
        later(6);

        assertEquals(text(R.string.internet_list_wifi_connect_success), lastToast());
        assertEquals(32, plug.secret.length());
        assertEquals("YOUR_PRODUCT_KEY", plug.productKey);
    }

    @Test
    public void theWifiScreenShowsThePhonesNetworkAfterItChanged() {
        addByScanning();
        // Switches the phone's network after the Wi-Fi screen has opened. On returning to that
        // screen, the app must read the network again instead of showing Home.
        Plug.phoneWifi(RuntimeEnvironment.getApplication(), "Office");
        phone.tap("tv_change_wifi");
        // 26 seconds let the plug's network scan finish and fill the list.
        later(26);
        phone.back();
        assertTrue(phone.screen().contains("tv_device_wifi_name: Office"));
        phone.type("et_device_wifi_password", "office99").tap("tv_confirm");
        later(6);

        assertEquals(text(R.string.internet_list_wifi_connect_success), lastToast());
        assertEquals("Office", plug.wifi);
    }

    @Test
    public void aSecondTryFromThePlugsListSendsTheCloudKeysAgain() {
        addByScanning();
        phone.tap("tv_change_wifi");
        later(26);
        // Row 1 is Office. The wrong password makes this first join fail after the long timeout.
        phone.tap("tv_internet_item_name", 1).type("-", "wrong").tap("button1");
        later(27);
        assertEquals(text(R.string.internet_list_wifi_connect_failed), lastToast());
        plug.secret = "";
        phone.tap("tv_internet_item_name", 1).type("-", "office99").tap("button1");
        // The successful retry is given 12 seconds, twice the usual 6.
        later(12);

        assertEquals(text(R.string.internet_list_wifi_connect_success), lastToast());
        assertEquals("Office", plug.wifi);
        assertEquals(32, plug.secret.length());
    }

    @Test
    public void choosesAnotherNetworkFromThePlugsScan() {
        addByScanning();
        phone.tap("tv_change_wifi");
        later(26);
        // The plug's scan lists Home at row 0 and Office at row 1.
        assertTrue(phone.screen().contains("tv_internet_item_name 1: Office"));
        phone.tap("tv_internet_item_name", 1).type("-", "office99").tap("button1");
        later(6);

        assertEquals(text(R.string.internet_list_wifi_connect_success), lastToast());
        assertTrue(phone.screen().contains("tv_internet_list_current: Office"));
        assertEquals("Office", plug.wifi);
    }

    @Test
    public void aPlugOutOfReachIsNotAdded() {
        search();
        // The plug leaves reach after the search listed it, so tapping it must fail to connect. A
        // new search must then find nothing.
        plug.outOfReach();
        phone.tap("tv_device_add_item_name", 0).tap("button1").waitMs(1000);

        assertEquals(text(R.string.device_connect_failed), lastToast());
        assertTrue(phone.activity() instanceof MainActivity);
        phone.tap("tv_device_add_search");
        later(4);
        assertEquals(text(R.string.device_add_search_nodevice), lastToast());
    }

    @Test
    public void wifiSetUpNeedsThePlugInReach() {
        addByScanning();
        // The plug leaves reach after set-up opened, so confirming fails at once with the
        // not-connected toast, without any clock run.
        plug.outOfReach();
        phone.type("et_device_wifi_password", "pass1234").tap("tv_confirm");

        assertEquals(text(R.string.bluetooth_not_connect), lastToast());
        assertEquals("", plug.wifi);
    }
}
