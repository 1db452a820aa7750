// The phone that runs the app: starts the API stand-in and the plugs of the run, runs the app under Robolectric from its launcher, prints the screen and takes a user's commands (main, or as a library for tests).
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedDrawable;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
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
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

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
    // How many of its animations each view has been told have ended.
    private final Map<View, Integer> ended = new WeakHashMap<>();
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
        // A frame (15 ms) comes as the phone's time passes, not at once when asked for: a drag
        // held at a list's edge then scrolls once a frame until the finger lifts.
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        Phone phone = new Phone();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Plug.load(phone.app);
        // standin.prefs "file/key=value;...": app data the phone kept from an earlier session
        // (true and false kept as booleans)
        for (String s : System.getProperty("standin.prefs", "").split(";")) {
            int slash = s.indexOf('/');
            int eq = s.indexOf('=');
            if (slash > 0 && eq > slash) {
                String key = s.substring(slash + 1, eq);
                String value = s.substring(eq + 1);
                SharedPreferences.Editor kept = phone.app.getSharedPreferences(s.substring(0, slash), Context.MODE_PRIVATE).edit();
                (value.matches("true|false") ? kept.putBoolean(key, Boolean.parseBoolean(value)) : kept.putString(key, value)).commit();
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

    /** A long press on the n-th view with that id; in a list row the list takes it as its item's long click. */
    public Phone press(String id, int n) {
        find(id, n).performLongClick();
        return waitMs(SETTLE_MS);
    }

    /**
     * A finger on the n-th view with that id: down at its centre, moved by (dx, dy) dp in ten steps
     * of 20 ms, and lifted. The top window hands the motion events on as it does a finger's.
     */
    public Phone drag(String id, int n, float dx, float dy) {
        View v = find(id, n);
        View root = topWindow();
        float dp = v.getResources().getDisplayMetrics().density;
        int[] a = new int[2];
        int[] b = new int[2];
        root.getLocationOnScreen(a);
        v.getLocationOnScreen(b);
        float x = b[0] - a[0] + v.getWidth() / 2f;
        float y = b[1] - a[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            waitMs(20);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * dp * i / 10, y + dy * dp * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx * dp, y + dy * dp, 0));
        return waitMs(SETTLE_MS);
    }

    /**
     * Writes the picture the n-th view with that id shows (an image view's image, else its
     * background) to file as PNG, as a photo of the screen would keep it.
     */
    public Phone save(String id, int n, File file) throws IOException {
        View v = find(id, n);
        Bitmap bitmap = picture(v instanceof ImageView ? ((ImageView) v).getDrawable() : null);
        if (bitmap == null && (bitmap = picture(v.getBackground())) == null) {
            throw new AssertionError(id + " shows no picture");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(image, "png", file);
        return this;
    }

    // The bitmap a drawable shows, or null: a plain one, or one a RoundedImageView rounds.
    private static Bitmap picture(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap()
                : d instanceof RoundedDrawable ? ((RoundedDrawable) d).getSourceBitmap() : null;
    }

    /** The phone's battery: the sticky ACTION_BATTERY_CHANGED broadcast, at level % with a BatteryManager status. */
    public static void battery(int level, int status) {
        // Only the level and status extras are put here, while a real phone's battery broadcast
        // also carries the scale, the plug type and the like, so an app reading those gets the
        // default it passes to getIntExtra.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** The phone's network: on, a connected Wi-Fi; off, no active network. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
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

    /**
     * Runs the main looper in step with real time for ms, managing activities as it goes: the
     * phone's clock catches up with the real time a pass took, so at least ms pass on it.
     */
    public Phone waitMs(long ms) {
        long start = System.currentTimeMillis();
        long clock = SystemClock.uptimeMillis();
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long behind = clock + System.currentTimeMillis() - start - SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(10, behind)));
            manage();
            if (!stack.isEmpty()) {
                frame(top().activity.getWindow().getDecorView());
            }
        } while (SystemClock.uptimeMillis() - clock < ms && !stack.isEmpty());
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

    // A drawn frame runs each view's computeScroll, so scrolls (a pager turning a page) finish, and
    // tells a view when its animation has ended (Robolectric runs view animations, but leaves that to
    // drawing): a pulled list's spinner then starts the refresh.
    private void frame(View v) {
        v.computeScroll();
        int run = Shadow.<ShadowView>extract(v).getAnimations().size();
        boolean running = v.getAnimation() != null && !v.getAnimation().hasEnded();
        Integer done = ended.get(v);
        if (done == null) {
            ended.put(v, running ? run - 1 : run);
        } else if (!running && run > done) {
            ended.put(v, run);
            ReflectionHelpers.callInstanceMethod(v, "onAnimationEnd");
        }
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
        // Every name asked for is granted, even one the manifest does not declare, whereas a real
        // phone shows its dialog and denies a permission the app has not declared.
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
            // On a real phone, starting an activity that nothing resolves throws
            // ActivityNotFoundException in the caller; here nothing is thrown, and a caller that
            // asked for a result gets RESULT_CANCELED instead.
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
            // The caller is always stopped once the new activity is visible, even if that activity
            // is translucent, while a real phone keeps an activity started (only paused) while it
            // still shows under a see-through one.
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
            // When a finishing activity is not the top one, its result reaches the caller at once,
            // even though the caller is not resumed, whereas a real phone holds the result and
            // hands it over just before the caller resumes.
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

    /** The interactive session: show, tap, press, type, drag, save, back, wait, quit (README). */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private static final String COMMANDS = "commands: show, tap <id> [n], press <id> [n], type <id> <text>, "
                + "drag <id> [n] <dx> <dy>, save <id> [n] <file>, back, wait <ms>, quit";

        @Test
        public void session() throws IOException {
            Phone phone = start(System.getProperty(LAUNCHER));
            at("standin.push", v -> phone.push("cn.jpush.android.intent.NOTIFICATION_" + v.toUpperCase()));
            at("standin.battery", v -> {
                String[] f = v.split("/");
                battery(Integer.parseInt(f[0]), f[1].equals("charging") ? BatteryManager.BATTERY_STATUS_CHARGING
                        : f[1].equals("full") ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_DISCHARGING);
            });
            at("standin.network", v -> network(v.equals("on")));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            System.out.print(phone.screen() + "> ");
            for (String line; phone.activity() != null && (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                // a view is "<id> [n]", then the command's own words: drag's dx dy, save's file
                int own = w[0].equals("drag") ? 2 : w[0].equals("save") ? 1 : 0;
                boolean counted = w[0].matches("tap|press|drag|save") && w.length == 3 + own && w[2].matches("\\d{1,9}");
                boolean view = w.length > 1 && (counted || w.length == 2 + own);
                int n = counted ? Integer.parseInt(w[2]) : 0;
                String[] after = Arrays.copyOfRange(w, Math.min(w.length, counted ? 3 : 2), w.length);
                try {
                    if (w[0].equals("quit")) {
                        return;
                    } else if (w[0].equals("tap") && view) {
                        phone.tap(w[1], n);
                    } else if (w[0].equals("press") && view) {
                        phone.press(w[1], n);
                    } else if (w[0].equals("type") && w.length > 1) {
                        String[] t = line.trim().split("\\s+", 3);
                        phone.type(t[1], t.length > 2 ? t[2] : "");
                    } else if (w[0].equals("drag") && view) {
                        phone.drag(w[1], n, Float.parseFloat(after[0]), Float.parseFloat(after[1]));
                    } else if (w[0].equals("save") && view) {
                        phone.save(w[1], n, new File(after[0]));
                        System.out.println("saved " + after[0]);
                    } else if (w[0].equals("back")) {
                        phone.back();
                    } else if (w[0].equals("wait") && w.length > 1 && w[1].matches("\\d+")) {
                        phone.waitMs(Long.parseLong(w[1]));
                    } else if (!w[0].equals("show")) {
                        System.out.println(COMMANDS);
                    }
                } catch (AssertionError | NumberFormatException | IOException e) {
                    System.out.println(e.getMessage());
                }
                System.out.print(phone.screen() + (phone.activity() != null ? "> " : ""));
            }
        }

        // A setting "value[@ms],...": each value handed to act that many ms of the phone's time
        // (its waits) into the run.
        private static void at(String setting, Consumer<String> act) {
            Handler main = new Handler(Looper.getMainLooper());
            for (String p : System.getProperty(setting, "").split(",")) {
                String[] k = p.trim().split("@");
                if (!k[0].isEmpty()) {
                    main.postDelayed(() -> act.accept(k[0]), k.length > 1 ? Long.parseLong(k[1]) : 0);
                }
            }
        }
    }
}
