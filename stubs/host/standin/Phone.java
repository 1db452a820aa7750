// The phone that runs the app: starts the API stand-in and the plugs of the run, runs the app under Robolectric from its launcher, prints the screen and takes a user's commands (main, or as a library for tests).
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Dispatcher;
import com.suke.widget.SwitchButton;
import com.telvovel.qutigerlink.Manifest;
import com.telvovel.qutigerlink.application.MyApplication;
import com.telvovel.qutigerlink.bean.MQTTCommunication;
import com.telvovel.qutigerlink.db.MySharedPreferences;
import com.telvovel.qutigerlink.okhttp.OkHttpUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The activity manager of a phone with one app: a stack of activities started from the intents
 * the app fires (results go back to the caller when the started one finishes; singleTask clears
 * the activities above its instance), Back as a key press to the top window, permission requests
 * answered "allow". Intents for activities the app does not own go to {@link #OTHER_APPS} (the
 * camera, the album); unanswered, a request gets RESULT_CANCELED. The top window is the last
 * showing dialog or popup of the top activity, else the activity. After each command the main looper runs in
 * step with real time for {@link #SETTLE_MS}, so background work (okhttp, scans) lands.
 */
public class Phone {
    /** Apps of the phone that answer intents the app does not own; the first that answers wins. */
    public interface OtherApp {
        boolean answer(Activity caller, Intent request);
    }

    public static final List<OtherApp> OTHER_APPS =
            new ArrayList<>(Arrays.<OtherApp>asList(Phone::allow, Camera::answer, Album::answer));
    public static final long SETTLE_MS = 500;
    private static final long FIND_MS = 5000;
    private static final String BASE_URL = "qutigerlink.baseUrl";
    private static final String LAUNCHER = "standin.launcher";

    private static final class Record {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Record caller;
        final Intent request;
        final int requestCode;
        boolean started;
        boolean resumed;
        boolean stopped;

        Record(ActivityController<? extends Activity> controller, Record caller, Intent request, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Record> stack = new ArrayList<>();
    // Every activity window, left in place by Robolectric after its activity is gone.
    private final List<View> decors = new ArrayList<>();
    private final List<String> toasts = new ArrayList<>();
    private int toastsPrinted;
    private int toastsSeen;

    /**
     * Mounts the phone's storage (with its DCIM folder), starts the API stand-in (store from
     * standin.api.data), the plugs of the run (Plug.load), the app data kept from before
     * (standin.prefs) and the camera's image (standin.camera, a file), then, on a 411 x 891 dp
     * screen, the launcher activity: the manifest's first, or the one named (simple or full name).
     */
    public static Phone start(String launcher) throws IOException {
        // A start is a new process, but Robolectric keeps the app's statics from one test to the
        // next: those a process begins with are set back.
        prefs();
        ReflectionHelpers.setStaticField(MyApplication.class, "isScanning", false);
        ReflectionHelpers.setStaticField(MQTTCommunication.class, "mqttCommunication", null);
        ReflectionHelpers.setStaticField(MQTTCommunication.class, "isConnect", false);
        ReflectionHelpers.setStaticField(MQTTCommunication.class, "isConnectting", false);
        String url = System.getProperty(BASE_URL);
        int port = ApiServer.start(url == null ? 0 : URI.create(url).getPort());
        System.setProperty(BASE_URL, "http://127.0.0.1:" + port + "/");
        RuntimeEnvironment.setQualifiers("+w411dp-h891dp");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        Phone phone = new Phone();
        Plug.load(phone.app);
        // standin.prefs "file/key=value;...": app data the phone kept from an earlier session
        for (String s : System.getProperty("standin.prefs", "").split(";")) {
            int slash = s.indexOf('/');
            int eq = s.indexOf('=');
            if (slash > 0 && eq > slash) {
                phone.app.getSharedPreferences(s.substring(0, slash), Context.MODE_PRIVATE).edit()
                        .putString(s.substring(slash + 1, eq), s.substring(eq + 1)).commit();
            }
        }
        if (System.getProperty("standin.camera") != null) {
            Camera.show(System.getProperty("standin.camera"));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(phone.app.getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : phone.app.getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        String name = null;
        for (String n : names) {
            if (name == null && (launcher == null || n.equals(launcher) || n.endsWith("." + launcher))) {
                name = n;
            }
        }
        if (name == null) {
            throw new IllegalArgumentException("not a launcher activity: " + launcher + "; launchers: " + names);
        }
        phone.launch(null, main.setClassName(phone.app, name), -1);
        phone.waitMs(2 * SETTLE_MS);
        return phone;
    }

    /**
     * The app's prefs on this phone. Robolectric keeps the app's statics from one test to the
     * next, so this binds the app's process-wide prefs holder to this run's application.
     */
    public static MySharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        new MySharedPreferences(app);
        return MySharedPreferences.getInstance(app);
    }

    /**
     * Ends the app as the system would, top activity first, so its polls and links stop. The
     * answers to its requests still under way are taken in here: the prefs are process-wide, and
     * a next start would otherwise get this run's answers.
     */
    public void close() {
        for (Activity a; (a = activity()) != null; waitMs(10)) {
            a.finish();
        }
        Dispatcher calls = OkHttpUtil.getClient().getDispatcher();
        for (long end = System.currentTimeMillis() + FIND_MS; calls.getRunningCallCount() + calls.getQueuedCallCount() > 0
                && System.currentTimeMillis() < end; ) {
            waitMs(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity on top, or null once the app has closed. */
    public Activity activity() {
        return stack.isEmpty() ? null : top().activity;
    }

    /** Every toast shown so far, oldest first. */
    public List<String> toasts() {
        return toasts;
    }

    /** Taps the n-th (from 0) view with that id: its click, or the list item it is part of. */
    public Phone tap(String id, int n) {
        View v = find(id, n);
        if (!v.isEnabled()) {
            throw new AssertionError(id + " is disabled");
        }
        if (v instanceof SwitchButton) {
            // The switch toggles on touches only, not on a click: a finger's down and up on it.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            }
            return waitMs(SETTLE_MS);
        }
        View t = v;
        while (!t.isClickable() && t.getParent() instanceof View) {
            View parent = (View) t.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(t);
                list.performItemClick(t, position, list.getItemIdAtPosition(position));
                return waitMs(SETTLE_MS);
            }
            t = parent;
        }
        (t.isClickable() ? t : v).performClick();
        return waitMs(SETTLE_MS);
    }

    public Phone tap(String id) {
        return tap(id, 0);
    }

    /** Replaces the text of a text field with text; id "-" finds a field without an id. */
    public Phone type(String id, String text) {
        View v = find(id, 0);
        if (!(v instanceof EditText)) {
            throw new AssertionError(id + " is not a text field");
        }
        v.requestFocus();
        ((EditText) v).setText(text);
        return waitMs(SETTLE_MS);
    }

    /** A broadcast of the push service (JPushInterface's actions), as it sends them to the app. */
    public void push(String action) {
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()), Manifest.permission.JPUSH_MESSAGE);
    }

    /** Presses Back: the top window (dialog, popup or activity) gets the key. */
    public Phone back() {
        View root = topWindow();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return waitMs(SETTLE_MS);
    }

    /** Runs the main looper in step with real time for ms, managing activities as it goes. */
    public Phone waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            manage();
            if (!stack.isEmpty()) {
                frame(top().activity.getWindow().getDecorView());
            }
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
        return this;
    }

    /** The top window's views (id, n-th of that id in lists, text) and the toasts since the last call. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        if (stack.isEmpty()) {
            s.append("--- (the app has closed) ---\n");
        } else {
            View root = topWindow();
            String window = root == top().activity.getWindow().getDecorView() ? ""
                    : root.getClass().getName().contains("Popup") ? " / popup" : " / dialog";
            s.append("--- ").append(top().activity.getClass().getSimpleName()).append(window).append(" ---\n");
            List<View> views = views();
            List<String> names = new ArrayList<>();
            for (View v : views) {
                names.add(name(v));
            }
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                String name = names.get(i);
                boolean indexed = name != null && (Collections.frequency(names, name) > 1 || inList(v));
                s.append(name == null ? "-" : name)
                        .append(indexed ? " " + Collections.frequency(names.subList(0, i), name) : "").append(':');
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    CharSequence text = tv.getTransformationMethod() == null ? tv.getText()
                            : tv.getTransformationMethod().getTransformation(tv.getText(), tv);
                    s.append(' ').append(text.toString().replace('\n', '|'));
                    if (v instanceof EditText && text.length() == 0 && tv.getHint() != null) {
                        s.append("(hint: ").append(tv.getHint()).append(')');
                    }
                }
                if (v instanceof Checkable) {
                    s.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
                }
                if (v instanceof WebView) {
                    s.append(' ').append(shadowOf((WebView) v).getLastLoadedUrl());
                }
                s.append(v.isEnabled() ? "" : " (disabled)").append('\n');
            }
        }
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            s.append("toast: ").append(toasts.get(toastsPrinted)).append('\n');
        }
        return s.toString();
    }

    // Collects toasts, starts the activities the app asked for and sweeps out finished ones.
    private void manage() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            toasts.add(ReflectionHelpers.<String>getField(Shadow.extract(shown.get(toastsSeen)), "text"));
        }
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(top().activity).getNextStartedActivityForResult();
            if (next != null) {
                launch(top(), next.intent, next.requestCode);
                changed = true;
                continue;
            }
            for (Record r : new ArrayList<>(stack)) {
                if (r.activity.isFinishing()) {
                    finish(r);
                    changed = true;
                }
            }
        }
    }

    // A drawn frame runs each view's computeScroll, so scrolls (a pager turning a page) finish.
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                frame(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    // The phone's permission dialog: the user allows.
    private static boolean allow(Activity caller, Intent request) {
        if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) {
            return false;
        }
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] granted = new int[names.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        return true;
    }

    private void launch(Record caller, Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            for (OtherApp other : OTHER_APPS) {
                if (other.answer(caller.activity, intent)) {
                    return;
                }
            }
            System.out.println("(no app on this phone answers " + intent + ")");
            if (requestCode >= 0) {
                shadowOf(caller.activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        String name = info.activityInfo.name;
        if (info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity.getClass().getName().equals(name)) {
                    for (Record above : stack.subList(i + 1, stack.size())) {
                        above.activity.finish();
                    }
                    stack.get(i).controller.newIntent(intent);
                    return;
                }
            }
        }
        if (caller != null && caller.resumed) {
            caller.controller.pause();
            caller.resumed = false;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Record r = new Record(Robolectric.buildActivity(cls, intent), caller, intent, requestCode);
        stack.add(r);
        r.controller.create();
        decors.add(r.activity.getWindow().getDecorView());
        if (!r.activity.isFinishing()) {
            r.controller.start().postCreate(null).resume().visible();
            r.started = true;
            r.resumed = true;
            if (caller != null && caller.started && !caller.stopped) {
                caller.controller.stop();
                caller.stopped = true;
            }
        }
    }

    // Takes a finishing activity off the stack; the one below comes back with the result.
    private void finish(Record r) {
        boolean wasTop = r == top();
        stack.remove(r);
        if (r.resumed) {
            r.controller.pause();
            r.resumed = false;
        }
        Record below = stack.isEmpty() ? null : top();
        if (wasTop && below != null && !below.resumed) {
            if (below.stopped) {
                below.controller.restart();
                below.stopped = false;
            }
            result(r);
            below.controller.resume();
            below.resumed = true;
        } else {
            result(r);
        }
        if (r.started && !r.stopped) {
            r.controller.stop();
        }
        r.controller.destroy();
    }

    private void result(Record r) {
        if (r.requestCode >= 0 && stack.contains(r.caller)) {
            ShadowActivity s = shadowOf(r.activity);
            shadowOf(r.caller.activity).receiveResult(r.request, s.getResultCode(), s.getResultIntent());
        }
    }

    private Record top() {
        return stack.get(stack.size() - 1);
    }

    // The last showing window of the top activity (or of no activity: a system alert), else its own.
    private View topWindow() {
        Activity a = top().activity;
        View topmost = a.getWindow().getDecorView();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = root.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (!decors.contains(root) && (c == a || !(c instanceof Activity))
                    && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                topmost = root;
            }
        }
        return topmost;
    }

    // The views shown in the top window, in drawing order: those with an id or text.
    private List<View> views() {
        View root = topWindow();
        View content = root.findViewById(android.R.id.content);
        List<View> out = new ArrayList<>();
        collect(content != null ? content : root, out);
        return out;
    }

    private void collect(View v, List<View> out) {
        // Robolectric lays a WebView out as 0 x 0.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect()) && !(v instanceof WebView)) {
            return;
        }
        boolean text = v instanceof TextView && (v instanceof EditText || ((TextView) v).length() > 0);
        if ((name(v) != null || text) && (!(v instanceof ViewGroup) || v.isClickable() || v instanceof WebView)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private String name(View v) {
        if (v.getId() == View.NO_ID && v.getParent() != null && v.getParent().getParent() instanceof TabLayout) {
            return name((View) v.getParent().getParent()); // a tab: the n-th of its TabLayout's id
        }
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean inList(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AdapterView || p instanceof RecyclerView) {
                return true;
            }
        }
        return false;
    }

    /** The n-th view with that id on the screen, waiting up to FIND_MS while it is not there yet. */
    private View find(String id, int n) {
        long end = System.currentTimeMillis() + FIND_MS;
        do {
            int i = 0;
            for (View v : views()) {
                if (id.equals(name(v) == null ? "-" : name(v)) && i++ == n) {
                    return v;
                }
            }
            waitMs(100);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
        throw new AssertionError("no view " + id + (n > 0 ? " " + n : "") + " on the screen");
    }

    /** The start: runs the session under Robolectric; args: [launcher activity]. */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty(LAUNCHER, args[0]);
        }
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println("Stopped: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The interactive session: show, tap <id> [n], type <id> <text>, back, wait <ms>, quit. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void session() throws IOException {
            Phone phone = start(System.getProperty(LAUNCHER));
            // standin.push "kind[@ms],...": the push service's broadcasts (received, opened), each
            // sent that many ms of the phone's time (its waits) into the run
            Handler main = new Handler(Looper.getMainLooper());
            for (String p : System.getProperty("standin.push", "").split(",")) {
                String[] k = p.trim().split("@");
                if (!k[0].isEmpty()) {
                    String action = "cn.jpush.android.intent.NOTIFICATION_" + k[0].toUpperCase();
                    main.postDelayed(() -> phone.push(action), k.length > 1 ? Long.parseLong(k[1]) : 0);
                }
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            System.out.print(phone.screen() + "> ");
            for (String line; phone.activity() != null && (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+", 3);
                try {
                    if (w[0].equals("quit")) {
                        return;
                    } else if (w[0].equals("tap") && w.length > 1 && (w.length == 2 || w[2].matches("\\d+"))) {
                        phone.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                    } else if (w[0].equals("type") && w.length > 1) {
                        phone.type(w[1], w.length > 2 ? w[2] : "");
                    } else if (w[0].equals("back")) {
                        phone.back();
                    } else if (w[0].equals("wait") && w.length > 1 && w[1].matches("\\d+")) {
                        phone.waitMs(Long.parseLong(w[1]));
                    } else if (!w[0].equals("show")) {
                        System.out.println("commands: show, tap <id> [n], type <id> <text>, back, wait <ms>, quit");
                    }
                } catch (AssertionError e) {
                    System.out.println(e.getMessage());
                }
                System.out.print(phone.screen() + (phone.activity() != null ? "> " : ""));
            }
        }
    }
}
