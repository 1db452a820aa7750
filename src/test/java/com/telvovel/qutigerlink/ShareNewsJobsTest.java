/*
 * Drives sharing, share management, notices with push, feedback and the MQTT test screen through
 * standin.Phone. setUp writes DATA to a temporary file named by standin.api.data and puts the
 * single plug in Bluetooth reach; each test then starts the phone and logs in through as. tearDown
 * closes the phone, clears both properties, removes any bitmap from Camera and deletes the file.
 * Share codes are read back from the drawn ImageView with zxing's QRCodeReader, and Camera.show
 * hands a bitmap to the app's scanner.
 */
package com.telvovel.qutigerlink;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvovel.qutigerlink.activity.MainActivity;
import com.telvovel.qutigerlink.activity.NewsActivity;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.utils.QRCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;
import standin.Camera;
import standin.Phone;
import standin.Plug;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sharing a plug, managing shares, notices and push, feedback and the MQTT test screen, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ShareNewsJobsTest {
    // Also the MQTT test screen's fixed target.
    private static final String PLUG = "30:AE:A4:05:30:FE";
    /**
     * The stored password of the three accounts that log in; login always types "secret1". The
     * fourth account has no email or password and appears only as the holder of the existing
     * share.
     */
    private static final String MD5_SECRET1 = "f503d61ce3b635062be99dab59ca5f63";
    /**
     * The plug belongs to the first account and is already shared with the fourth (share id 7). Of
     * the three notices, the first belongs to the first account and two to the third. One of the
     * third account's notices has a comma inside the device name, and the other has no comma at
     * all.
     */
    private static final String DATA = "{\"users\":["
            + "{\"user_id\":\"ann\",\"email\":\"ann@example.org\",\"password\":\"" + MD5_SECRET1 + "\",\"nick_name\":\"Ann\"},"
            + "{\"user_id\":\"bob\",\"email\":\"bob@example.org\",\"password\":\"" + MD5_SECRET1 + "\",\"nick_name\":\"Bob\"},"
            + "{\"user_id\":\"cy\",\"email\":\"cy@example.org\",\"password\":\"" + MD5_SECRET1 + "\",\"nick_name\":\"Cy\"},"
            + "{\"user_id\":\"dan\",\"nick_name\":\"Dan\"}],"
            + "\"devices\":[{\"device_id\":\"" + PLUG + "\",\"user_id\":\"ann\",\"name\":\"Desk plug\",\"type\":\"0111\",\"iot_server\":\"0000\"}],"
            + "\"shares\":[{\"id\":\"7\",\"device_id\":\"" + PLUG + "\",\"user_id\":\"dan\"}],"
            + "\"notices\":[{\"user_id\":\"ann\",\"loc_key\":\"timer\",\"loc_args\":\"Desk plug,on\",\"push_time\":\"2024-05-01 08:00:00\"},"
            + "{\"user_id\":\"cy\",\"loc_key\":\"timer\",\"loc_args\":\"Desk plug, Hall,off\",\"push_time\":\"2024-05-02 21:30:00\"},"
            + "{\"user_id\":\"cy\",\"loc_key\":\"timer\",\"loc_args\":\"restarted\",\"push_time\":\"2024-05-03 07:15:00\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private File data;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        // A new temporary file for each test, deleted in tearDown.
        data = File.createTempFile("share-news", ".json");
        Files.write(data.toPath(), DATA.getBytes(UTF_8));
        System.setProperty("standin.api.data", data.getPath());
        System.setProperty("standin.plugs", PLUG + "/0111/QutigerLink");
    }

    @After
    public void tearDown() {
        if (phone != null) {
            phone.close();
        }
        System.clearProperty("standin.api.data");
        System.clearProperty("standin.plugs");
        // Clears the camera's image, so a code shown in one test is never scanned in the next.
        Camera.show((Bitmap) null);
        data.delete();
    }

    // The phone with the account logged in.
    private Phone as(String email) throws Exception {
        phone = Phone.start(null).tap("tv_to_login");
        return login(phone, email);
    }

    private static Phone login(Phone phone, String email) {
        phone.type("et_login_phone_content", email).type("et_login_password_content", "secret1")
                .tap("tv_login_submit").waitMs(3000);
        return phone;
    }

    private static Phone logout(Phone phone) {
        // Logs out through the third bottom tab, the personal screen and its logout row.
        return phone.tap("bottom_bar_tab", 2).tap("tv_user_personal").tap("rl_personal_logout");
    }

    // The owner's share screen, from the home list through the device screen.
    private Phone shareScreen() throws Exception {
        as("ann@example.org");
        // The first card opens the device screen, and its share row opens the share code screen.
        return phone.tap("ll_device_goto_control", 0).tap("ll_device_status_share");
    }

    private static Bitmap drawnCode(Phone phone) {
        return ((BitmapDrawable) ((ImageView) phone.activity().findViewById(R.id.iv_share)).getDrawable()).getBitmap();
    }

    private static String[] read(Bitmap code) throws Exception {
        int w = code.getWidth();
        int h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // Splitting with limit -1 keeps trailing empty fields, so an empty last field still counts
        // toward the five checked below.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText().split(",", -1);
    }

    private static String time(long agoMs) {
        // Formats the moment agoMs before now in the share code's pattern. A negative agoMs gives
        // a moment in the future, and because the pattern is zero-padded and runs from year to
        // second, string order matches time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - agoMs));
    }

    @Test
    public void theOwnersCodeAddsThePlugToTheOtherAccountAsShared() throws Exception {
        shareScreen();
        // The owner's code is put in front of the camera before logging out. The second account
        // then scans it, and must get the plug as shared, with the owner's id stored under
        // "shareDeviceUserId" plus the address.
        Camera.show(drawnCode(phone));
        logout(phone.back().back().waitMs(1500));
        login(phone, "bob@example.org").tap("iv_add_device").tap("iv_device_add_scan").waitMs(3000);
        assertTrue(phone.toasts().contains("Shared device added"));
        assertTrue(phone.screen().contains("tv_device_name 0: Desk plug"));
        assertEquals("ann", MySharedPreferences.getInstance(app).getStringValue("shareDeviceUserId" + PLUG));

        // The shared account can switch the plug as well. A second scan of the same code must be
        // refused as already added.
        phone.tap("ll_device_switch", 0).waitMs(1000);
        assertEquals("1", Plug.get(PLUG).outlets);
        phone.tap("iv_add_device").tap("iv_device_add_scan").waitMs(1500);
        assertTrue(phone.toasts().contains("This device has already been added"));
    }

    @Test
    public void shareCodeHoldsTimeDeviceOwnerServerAndType() throws Exception {
        String[] fields = read(drawnCode(shareScreen()));
        assertEquals(5, fields.length);
        // The first field must lie between one minute ago and one second ahead; the rest must be
        // device, owner, server and type, in that order.
        assertTrue(fields[0].compareTo(time(60000)) > 0 && fields[0].compareTo(time(-1000)) < 0);
        assertEquals(Arrays.asList(PLUG, "ann", "0000", "0111"), Arrays.asList(fields).subList(1, 5));
    }

    @Test
    public void aCodeOlderThanTwentyMinutesIsRefused() throws Exception {
        // A code made 21 minutes ago must be refused as expired when scanned, and nothing may be
        // added.
        Camera.show(QRCodeUtil.createQRCode(time(21 * 60000) + "," + PLUG + ",ann,0000,0111", 400));
        as("bob@example.org");
        phone.tap("iv_add_device").tap("iv_device_add_scan").waitMs(1500);
        assertTrue(phone.toasts().contains("This share code has expired"));
        assertFalse(phone.toasts().contains("Shared device added"));
    }

    @Test
    public void theOwnerSeesWhoHasThePlugAndRemovesOneByLongPress() throws Exception {
        shareScreen().tap("rl_share_manage");
        assertTrue(phone.screen().contains("tv_share_manage_name 0: Dan"));
        // A long press on the only share holder, confirmed with the dialog's button1, must empty
        // the list and show the toast for a device shared with no one.
        phone.press("tv_share_manage_name", 0).tap("button1").waitMs(1000);
        assertFalse(phone.screen().contains("tv_share_manage_name"));
        assertTrue(phone.toasts().contains("This device is not shared with anyone"));
    }

    @Test
    public void noticesFromTheMeTabShowTextAndTimeAndClearTheBadge() throws Exception {
        as("ann@example.org");
        MySharedPreferences prefs = MySharedPreferences.getInstance(app);
        // The key is read with a trailing space, exactly as written, and every read and check
        // below uses the same key.
        int badge = prefs.getIntValue("badgeCount ");
        // Two received notifications must set hasNew and raise the badge by 2. Opening the notices
        // must clear both and show "Desk plug,on" as "Desk plug on timer completed" with its time.
        phone.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        phone.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        phone.waitMs(Phone.SETTLE_MS);
        assertTrue(prefs.getBooleanValue("hasNew"));
        assertEquals(badge + 2, (int) prefs.getIntValue("badgeCount "));

        String screen = phone.tap("bottom_bar_tab", 2).tap("tv_user_news").waitMs(1000).screen();
        assertTrue(screen.contains("tv_news_content 0: Desk plug on timer completed\ntv_news_time 0: 2024-05-01 08:00:00"));
        assertFalse(prefs.getBooleanValue("hasNew"));
        assertEquals(0, (int) prefs.getIntValue("badgeCount "));
        phone.back();
        assertTrue(phone.activity() instanceof MainActivity);
    }

    @Test
    public void aNoticeOpenedFromTheNotificationLeadsToTheNoticesAndBackToTheMainScreen() throws Exception {
        as("ann@example.org");
        // A notification that is opened must lead straight to NewsActivity, and back from there
        // must lead to MainActivity with the device list.
        phone.push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        phone.waitMs(1000);
        assertTrue(phone.activity() instanceof NewsActivity);
        assertTrue(phone.screen().contains("tv_news_content 0: Desk plug on timer completed"));
        phone.back();
        assertTrue(phone.activity() instanceof MainActivity);
        assertTrue(phone.screen().contains("tv_device_name 0: Desk plug"));
    }

    @Test
    public void noticeTextSplitsAtTheLastCommaWithTheLanguagesSuffix() throws Exception {
        as("cy@example.org");
        // Set after login and before the notices open, so they are shown with the Chinese suffix.
        // "Desk plug, Hall,off" splits at its last comma into the name "Desk plug, Hall" and the
        // action "off". The comma-less "restarted" leaves only blanks before the suffix.
        MySharedPreferences.getInstance(app).setBooleanValue("isChinese", true);
        String screen = phone.tap("bottom_bar_tab", 2).tap("tv_user_news").waitMs(1000).screen();
        String zh = app.getString(R.string.news_item_timer_compete_zh);
        assertTrue(screen.contains("tv_news_content 0: Desk plug, Hall off " + zh + "\ntv_news_time 0: 2024-05-02 21:30:00"));
        assertTrue(screen.contains("tv_news_content 1:   " + zh + "\ntv_news_time 1: 2024-05-03 07:15:00"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyMessageRefused() throws Exception {
        as("ann@example.org");
        // Submitting with no text must be refused with a toast; once content and contact are
        // filled in, a submit must thank the user and return to MainActivity.
        phone.tap("bottom_bar_tab", 2).tap("tv_user_feedback").tap("tv_feedback_submit");
        assertTrue(phone.toasts().contains("Please enter your feedback"));
        phone.type("et_feedback_content", "The timer fired late").type("et_feedback_phone", "ann@example.org")
                .tap("tv_feedback_submit").waitMs(1000);
        assertTrue(phone.toasts().contains("Thank you for your feedback"));
        assertTrue(phone.activity() instanceof MainActivity);
    }

    @Test
    public void eachButtonOfTheMqttTestScreenGetsThePlugsReply() throws Exception {
        as("ann@example.org"); // the account's cloud login stays in the app's data
        // Restarts the app straight on the MQTT test screen. standin.plugs is cleared first so
        // that no plug is in Bluetooth reach at start.
        phone.close();
        System.clearProperty("standin.plugs");
        phone = Phone.start("MQTT_TestActivity");
        Plug plug = Plug.inReach(PLUG, "0111", "QutigerLink"); // online, and out of Bluetooth reach
        plug.outOfReach();
        plug.wifi = "Home";
        // The chained assignment gives host, secret and productKey the same value, which is enough
        // for the plug to answer over the cloud.
        plug.host = plug.secret = plug.productKey = "set up";
        // Clearing the log leaves only this screen's replies under its tag.
        ShadowLog.clear();
        String[] buttons = {"info", "status", "power", "task_info", "task_set", "restart_info", "restart_set",
                "update", "firmware", "disconnect_setting", "set_disconnect"};
        for (String b : buttons) {
            phone.tap("btn_device_" + b);
        }
        List<String> replies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MQTT_TestActivity")) {
            replies.add(item.msg);
        }
        // A set disconnect is answered as the setting (80), the update with its progress (71).
        for (String which : new String[]{"10", "20", "30", "40", "41", "50", "70", "71", "80"}) {
            // Each listed reply type must be logged at least once. Every one of the eleven buttons
            // must toast "Sent", and the power button must leave the outlet on.
            assertTrue(which, replies.contains("which: " + which));
        }
        assertEquals(buttons.length, phone.toasts().stream().filter("Sent"::equals).count());
        assertEquals("1", Plug.get(PLUG).outlets);
    }
}
