/*
 * Drives the app's launch and main shell through Phone under Robolectric, checking which activity
 * or view is up after each tap. A launch without login prefs stays on the guide, whose two links
 * open registration and password login. A launch after loggedIn writes the login prefs lands on
 * MainActivity. The tab tests tap bottom_bar_tab by index and check what is visible, and the
 * offline test sets Phone.network back to true before it ends.
 */
package com.telvovel.qutigerlink;

import android.view.View;

import com.telvovel.qutigerlink.activity.FeedbackActivity;
import com.telvovel.qutigerlink.activity.LoginWithPasswordActivity;
import com.telvovel.qutigerlink.activity.MainActivity;
import com.telvovel.qutigerlink.activity.NewsActivity;
import com.telvovel.qutigerlink.activity.PersonalActivity;
import com.telvovel.qutigerlink.activity.RegisterActivity;
import com.telvovel.qutigerlink.db.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import standin.Phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start and the main shell: the guide screen, the three tabs, the offline cover, the me tab. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * The prefs are written before Phone.start so the launch already sees a logged-in user, which
     * guideGoesStraightToTheMainScreenWhenLoggedIn depends on.
     */
    private Phone loggedIn() throws IOException {
        MySharedPreferences prefs = Phone.prefs();
        prefs.setBooleanValue("isLogin", true);
        prefs.setStringValue("loginUserId", "u1");
        return Phone.start(null);
    }

    /**
     * A view counts only if the current activity has it and isShown is true, which is false while
     * the view or any ancestor is hidden. A missing id gives false instead of throwing.
     */
    private boolean shown(Phone phone, int id) {
        View v = phone.activity().findViewById(id);
        return v != null && v.isShown();
    }

    @Test
    public void guideOpensRegistrationAndLoginWhenLoggedOut() throws IOException {
        Phone phone = Phone.start(null);
        assertTrue(shown(phone, R.id.ll_guider_content));
        assertTrue(phone.tap("tv_create_new_user").activity() instanceof RegisterActivity);
        // back() returns to the guide, so the login link is tapped on the same guide screen.
        assertTrue(phone.back().tap("tv_to_login").activity() instanceof LoginWithPasswordActivity);
    }

    @Test
    public void guideGoesStraightToTheMainScreenWhenLoggedIn() throws IOException {
        assertTrue(loggedIn().activity() instanceof MainActivity);
    }

    @Test
    public void tabsSwitchAndReselect() throws IOException {
        Phone phone = loggedIn();
        assertTrue(shown(phone, R.id.tab));
        // Tab 1 shows the scene page and hides the home tab; the second tap on 1 checks that
        // reselecting keeps the scene page up.
        phone.tap("bottom_bar_tab", 1);
        assertTrue(shown(phone, R.id.fl_scene_main) && !shown(phone, R.id.tab));
        assertTrue(shown(phone.tap("bottom_bar_tab", 1), R.id.fl_scene_main));
        phone.tap("bottom_bar_tab", 2);
        assertTrue(shown(phone, R.id.tv_user_personal) && !shown(phone, R.id.fl_scene_main));
    }

    @Test
    public void offlineCoverStaysUntilTheNetworkIsBack() throws IOException {
        Phone.network(false);
        Phone phone = loggedIn().tap("bottom_bar_tab", 1);
        assertTrue(phone.screen().contains("tv_reload"));
        // While offline, a reload tap leaves the cover in place; only after the network is back
        // does the next tap remove it.
        assertTrue(phone.tap("tv_reload").screen().contains("tv_reload"));
        Phone.network(true);
        assertFalse(phone.tap("tv_reload").screen().contains("tv_reload"));
    }

    @Test
    public void meTabOpensPersonalNewsAndFeedback() throws IOException {
        Phone phone = loggedIn().tap("bottom_bar_tab", 2);
        assertTrue(phone.tap("tv_user_personal").activity() instanceof PersonalActivity);
        assertTrue(phone.back().tap("tv_user_news").activity() instanceof NewsActivity);
        assertTrue(phone.back().tap("tv_user_feedback").activity() instanceof FeedbackActivity);
    }
}
