package me.yokeyword.fragmentation;

import android.support.v7.app.AppCompatActivity;

/**
 * Replacement for the Fragmentation library's host activity (not served), written from the
 * app's needs. loadRootFragment puts the first fragment into a container. Back closes a fragment
 * opened with SupportFragment.start() before the activity leaves (FragmentActivity pops its
 * back stack first). As in any FragmentActivity, the result of a permission request made through
 * ActivityCompat.requestPermissions(activity, ...) reaches the activity only; a fragment hears
 * the results of its own requestPermissions.
 */
public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, SupportFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commit();
    }
}
