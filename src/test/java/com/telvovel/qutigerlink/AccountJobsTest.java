/*
 * Drives the account screens end to end under Robolectric. Each test starts the app on the guide
 * screen through Phone, taps and types by view id, and checks the current activity, the toasts,
 * the screen text and the saved preferences. Verification codes are not read from the app but
 * matched out of the console, which setUp copies into a buffer. Account data comes from a JSON
 * file whose path is passed in a system property before the app starts, so every test begins with
 * the same two users.
 */
package com.telvovel.qutigerlink;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telvovel.qutigerlink.activity.GuiderActivity;
import com.telvovel.qutigerlink.activity.LoginWithPasswordActivity;
import com.telvovel.qutigerlink.activity.MainActivity;
import com.telvovel.qutigerlink.activity.PersonalActivity;
import com.telvovel.qutigerlink.activity.RegisterActivity;
import com.telvovel.qutigerlink.api.Paths;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.utils.Base64Convert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Album;
import standin.Camera;
import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The account jobs from the guide screen, through the API, SMS and sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    // ann (e-mail) and cai (phone), both with password "secret1".
    private static final String PW = "f57eccad5ce27240395810931f525e66";
    /**
     * Users keyed by user_id. ann signs in by e-mail; cai signs in by an SMS number in
     * "country-number" form and carries the device fields that a login must copy into the prefs.
     */
    private static final String DATA = "{\"users\":["
            + "{\"user_id\":\"ann\",\"email\":\"ann@example.com\",\"password\":\"" + PW + "\",\"nick_name\":\"Ann\"},"
            + "{\"user_id\":\"cai\",\"sms\":\"86-13900000002\",\"password\":\"" + PW + "\",\"device_name\":\"dn-cai\","
            + "\"device_secret\":\"ds-cai\",\"device_name_us\":\"dnus-cai\",\"device_secret_us\":\"dsus-cai\"}]}";

    /**
     * Holds everything printed during one test, so that code can search it for sent verification
     * codes.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream stdout;
    private MySharedPreferences prefs;
    private Phone phone;

    @Before
    public void setUp() throws IOException {
        File data = File.createTempFile("accounts", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), DATA.getBytes("UTF-8"));
        // Set before Phone.start, so the app's API calls read this file.
        System.setProperty("standin.api.data", data.getPath());
        stdout = System.out;
        // Each write goes both to the buffer and to the original output, so the logs stay visible
        // while being captured.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                stdout.write(b, off, len);
            }
        });
        prefs = Phone.prefs();
        // Starts the app and gives its first screen a second to settle.
        phone = Phone.start(null).waitMs(1000);
    }

    @After
    public void tearDown() {
        // Restores stdout and drops the data path, so later test classes do not pick up this file.
        System.setOut(stdout);
        System.clearProperty("standin.api.data");
    }

    // The last code the SMS or e-mail stand-in "sent" (printed on the console).
    private String code(String sentence) {
        // A code is the run of digits after the given sentence. The loop keeps the last match, so
        // a newer code for the same sentence replaces an older one, and null comes back when none
        // was printed.
        Matcher m = Pattern.compile(sentence + " (\\d+)").matcher(console.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    private String toast() {
        // Returns the newest toast; with no toast yet, the get fails with an index error.
        return phone.toasts().get(phone.toasts().size() - 1);
    }

    private String text(int id) {
        return phone.activity().getString(id);
    }

    // Logs in on the password screen (opened from the guide if there).
    private void login(String account, String password) {
        // A fresh start lands on the guide, which needs a moment before its login link works.
        // Later calls already start from the password screen.
        if (phone.activity() instanceof GuiderActivity) {
            phone.waitMs(1000).tap("tv_to_login");
        }
        phone.type("et_login_phone_content", account).type("et_login_password_content", password)
                .tap("tv_login_submit").waitMs(1000);
    }

    // On the main screen with the prefs the other screens read.
    private String assertLoggedIn() {
        // Beyond reaching the main screen, checks the login flag, a non-empty user id, both device
        // name and secret pairs and a bind entity. Returns the user id so tests can compare
        // accounts.
        assertTrue(phone.activity() instanceof MainActivity);
        assertTrue(prefs.getBooleanValue("isLogin"));
        for (String key : new String[]{"loginUserId", "loginDeviceName", "loginDeviceSecret",
                "loginDeviceNameUS", "loginDeviceSecretUS"}) {
            assertFalse(key, prefs.getStringValue(key).isEmpty());
        }
        assertNotNull(prefs.getLoginBindEntity("loginBindEntity"));
        return prefs.getStringValue("loginUserId");
    }

    private void openPersonalPage() {
        // The tab at index 2 holds the entry to the personal page.
        phone.tap("bottom_bar_tab", 2).tap("tv_user_personal");
    }

    // The code button shows the seconds left before a code may be asked again.
    private void assertCountingDown(String id) {
        // The screen text has one "id: text" line per view, so digits as the button's text mean
        // the countdown is running. (?s) lets .* cross line breaks.
        assertTrue(phone.screen(), phone.screen().matches("(?s).*\n" + id + ": \\d+\n.*"));
    }

    // Fills the registration form and asks for a code.
    private void register(String account) {
        // Waits half a second after asking, so the code is printed before the password is typed.
        phone.type("et_register_phone_content", account).tap("tv_register_validatecode_get").waitMs(500)
                .type("et_register_password_content", "secret2");
    }

    @Test
    public void registerWithPhone() {
        phone.tap("tv_create_new_user");
        register("13800000001");
        assertCountingDown("tv_register_validatecode_get");
        phone.type("et_register_validatecode_content", code("verification code")).tap("tv_register_submit")
                .waitMs(1000);
        assertLoggedIn();
        // Phone numbers use the default country +86, so the account is saved as "86-" plus the
        // number.
        assertEquals("86-13800000001", prefs.getStringValue("loginSms"));
    }

    @Test
    public void registerWithEmail() {
        phone.tap("tv_create_new_user");
        register("bob@example.com");
        phone.type("et_register_validatecode_content", code("e-mail code for bob@example.com is"))
                .tap("tv_register_submit").waitMs(1000);
        assertLoggedIn();
    }

    @Test
    public void registrationRefusesWrongCodesAndTakenAccounts() {
        // Reuses one form throughout. A wrong code is refused, and cai's number and ann's e-mail
        // are already taken; the e-mail answer comes as soon as a code is asked for. A wrong code
        // for a free e-mail then fails without leaving the screen.
        phone.tap("tv_create_new_user");
        register("13800000001");
        phone.type("et_register_validatecode_content", "x").tap("tv_register_submit");
        assertEquals("Wrong verification code", toast());
        register("13900000002");
        phone.type("et_register_validatecode_content", code("verification code")).tap("tv_register_submit");
        assertEquals(text(R.string.phone_is_exist), toast());
        register("ann@example.com");
        assertEquals(text(R.string.email_is_exist), toast());
        register("bob@example.com");
        phone.type("et_register_validatecode_content", "1").tap("tv_register_submit");
        assertEquals(text(R.string.registe_failure), toast());
        assertTrue(phone.activity() instanceof RegisterActivity);
    }

    @Test
    public void loginWithPhoneAndPassword() {
        login("13900000002", "secret1");
        assertEquals("cai", assertLoggedIn());
        // The saved device pairs come from cai's record in DATA.
        assertEquals("dn-cai", prefs.getStringValue("loginDeviceName"));
        assertEquals("dsus-cai", prefs.getStringValue("loginDeviceSecretUS"));
    }

    @Test
    public void passwordLoginRefusesWrongPasswordAndUnknownAccount() {
        // A wrong password gives one message for both kinds of account, while an unknown account
        // gets a message per kind. None of these attempts logs in.
        login("13900000002", "wrong");
        assertEquals(text(R.string.password_wrong), toast());
        login("ann@example.com", "wrong");
        assertEquals(text(R.string.password_wrong), toast());
        login("13900000009", "secret1");
        assertEquals(text(R.string.phone_not_exist), toast());
        login("nobody@example.com", "secret1");
        assertEquals(text(R.string.email_not_exist), toast());
        assertFalse(prefs.getBooleanValue("isLogin"));
    }

    @Test
    public void loginWithSmsCode() {
        // The switch turns the password form into a code form that reuses the same phone field.
        phone.tap("tv_to_login").tap("tv_switch_login_style").type("et_login_phone_content", "13900000002")
                .tap("tv_login_validatecode_get");
        assertCountingDown("tv_login_validatecode_get");
        phone.type("et_login_validatecode_content", code("verification code")).tap("tv_login_submit").waitMs(1000);
        assertEquals("cai", assertLoggedIn());
    }

    @Test
    public void thirdPartyLoginMakesTheAccountOnce() {
        // The first QQ sign-in creates an account with the platform's nickname and picture. After
        // logging out, the second sign-in must land on the same user id, not a new one.
        phone.tap("tv_to_login").tap("iv_login_qq").waitMs(1000);
        String user = assertLoggedIn();
        assertEquals("QQ-user", prefs.getStringValue("loginQq"));
        assertFalse("the platform's picture", prefs.getStringValue("loginIcon").isEmpty());
        openPersonalPage();
        phone.tap("rl_personal_logout").tap("iv_login_qq").waitMs(1000);
        assertEquals(user, assertLoggedIn());
    }

    @Test
    public void resetPasswordByPhoneAndByEmail() {
        // The phone reset succeeds and returns to the password screen, where the forget link is
        // tapped again for the e-mail case. There the wrong code "1" fails, the printed code
        // works, and logging in with newpass2 proves the change.
        phone.tap("tv_to_login").tap("tv_forget_password").type("et_password_phone_content", "13900000002")
                .tap("tv_password_validatecode_get").type("et_password_password_content", "newpass1");
        assertCountingDown("tv_password_validatecode_get");
        phone.type("et_password_validatecode_content", code("verification code")).tap("tv_password_submit")
                .waitMs(500);
        assertEquals(text(R.string.reset_password_success), toast());
        phone.tap("tv_forget_password").type("et_password_phone_content", "ann@example.com")
                .tap("tv_password_validatecode_get").type("et_password_password_content", "newpass2");
        phone.type("et_password_validatecode_content", "1").tap("tv_password_submit");
        assertEquals(text(R.string.reset_password_failure), toast());
        phone.type("et_password_validatecode_content", code("e-mail code for ann@example.com is"))
                .tap("tv_password_submit");
        assertTrue(phone.activity() instanceof LoginWithPasswordActivity);
        login("ann@example.com", "newpass2");
        assertEquals("ann", assertLoggedIn());
    }

    @Test
    public void aPhoneCodeAskedAfterAnEmailCodeResetsByPhone() {
        // After an e-mail code is asked for, changing the field to a phone number and asking again
        // must target the phone, so the SMS code resets the password.
        phone.tap("tv_to_login").tap("tv_forget_password").type("et_password_phone_content", "ann@example.com")
                .tap("tv_password_validatecode_get").type("et_password_phone_content", "13900000002")
                .tap("tv_password_validatecode_get").type("et_password_password_content", "newpass1");
        phone.type("et_password_validatecode_content", code("verification code")).tap("tv_password_submit")
                .waitMs(500);
        assertEquals(text(R.string.reset_password_success), toast());
    }

    @Test
    public void chooseCountryWithSearch() {
        // Searching "germ" lists Germany at index 1. Choosing it updates the login screen, while
        // the reset screen opened afterwards starts from the default and shows China +86.
        phone.tap("tv_to_login").tap("rl_login_country").type("et_put_identify", "germ");
        assertTrue(phone.screen().contains("text1 1: Germany +49"));
        phone.tap("text1", 1);
        assertTrue(phone.screen().contains("tv_login_country_title: Germany\ntv_login_country_content: +49\n"));
        phone.tap("tv_forget_password"); // a screen that starts from the default code shows its country
        assertTrue(phone.screen().contains("tv_password_country_title: China\ntv_password_country_content: +86\n"));
    }

    @Test
    public void privacyPolicyByLocale() throws IOException {
        // The English locale gives the English page, which is fetched to check its content. After
        // switching to zh-rCN, going back and reopening gives the Chinese page.
        phone.tap("tv_to_login").tap("tv_login_privacy");
        String url = Paths.baseUrl + "PrivacyPolicyEn.html";
        assertTrue(phone.screen().contains("wv_privacy: " + url + "\n"));
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Privacy Policy"));
        }
        RuntimeEnvironment.setQualifiers("+zh-rCN");
        phone.back().tap("tv_login_privacy");
        assertTrue(phone.screen().contains("wv_privacy: " + Paths.baseUrl + "PrivacyPolicy.html"));
    }

    // The saved avatar: the 600 x 600 crop of a picture of that colour (JPEG, so nearly).
    /** Waits up to five seconds for the stored avatar to take the colour: the upload runs in the background. */
    private void assertAvatar(int color) {
        for (int tries = 0; tries < 50 && !avatarIs(color); tries++) {
            phone.waitMs(100);
        }
        assertTrue(avatarIs(color));
    }

    private boolean avatarIs(int color) {
        Bitmap avatar = Base64Convert.base64ToBitmap(prefs.getStringValue("loginIcon"));
        // An empty icon, or one that is not yet the 600-px crop, counts as no match, so
        // assertAvatar keeps waiting.
        if (avatar == null || avatar.getWidth() != 600) {
            return false;
        }
        int pixel = avatar.getPixel(300, 300);
        for (int shift = 0; shift < 24; shift += 8) {
            // Compares the blue, green and red bytes (shifts 0, 8 and 16) and allows a difference
            // below 8 per channel, ignoring alpha. Example: expected 0xFFFF0000 against pixel
            // 0xFFFA0203 differs by 5, 2 and 3, so it matches.
            if (Math.abs((pixel >> shift & 0xff) - (color >> shift & 0xff)) >= 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void personalPageChangesAvatarNicknamePhoneAndName() {
        login("ann@example.com", "secret1");
        openPersonalPage();
        // Camera.show gives the camera a red 100 x 100 picture to return, and the album supplies
        // Album.COLOR. Each choice must end up as the saved avatar. The nickname, phone and
        // real-name edits must then show on the personal page.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Camera.show(photo);
        phone.tap("rl_personal_head").tap("popwindowCameraTV").waitMs(500);
        assertAvatar(Color.RED);
        phone.tap("rl_personal_head").tap("popwindowAlbumTV").waitMs(500);
        assertAvatar(Album.COLOR);
        assertEquals(text(R.string.personal_change_icon_success), toast());
        phone.tap("rl_personal_nickname").type("et_nickname_content", "Annie").tap("tv_nickname_save");
        phone.tap("rl_personal_phonenum").type("et_phone_content", "555-0101").tap("tv_phone_save");
        phone.tap("rl_personal_realname").type("et_name_content", "Ann Lee").tap("tv_name_save");
        assertTrue(phone.activity() instanceof PersonalActivity);
        assertTrue(phone.screen().contains("tv_personal_nickname_content: Annie\n"));
        assertTrue(phone.screen().contains("tv_personal_realname_content: Ann Lee\n"));
        assertTrue(phone.screen().contains("tv_personal_phonenum_content: 555-0101\n"));
    }

    @Test
    public void logoutThenCancelAccount() {
        // Logging out returns to the password screen and leaves the next launch on the guide.
        // Cancelling the account through the dialog's positive button (button1) removes it, so
        // logging in again reports the phone as unknown.
        login("13900000002", "secret1");
        openPersonalPage();
        phone.tap("rl_personal_logout");
        assertTrue(phone.activity() instanceof LoginWithPasswordActivity);
        // The next start stays on the guide.
        assertFalse(Robolectric.buildActivity(GuiderActivity.class).create().get().isFinishing());
        login("13900000002", "secret1");
        openPersonalPage();
        phone.tap("rl_personal_unsubscribe").tap("button1").waitMs(500);
        assertEquals(text(R.string.personal_unsubscribe_success), toast());
        assertTrue(phone.activity() instanceof GuiderActivity);
        login("13900000002", "secret1");
        assertEquals(text(R.string.phone_not_exist), toast());
    }
}
