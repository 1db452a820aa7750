package me.yokeyword.fragmentation;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Replacement for the Fragmentation library's host activity (not served), written from the
 * app's needs. loadRootFragment puts the first fragment into a container. Back closes a fragment
 * opened with SupportFragment.start() before the activity leaves (FragmentActivity pops its
 * back stack first). Permission results of requests the fragments make through
 * ActivityCompat.requestPermissions(activity, ...) reach the activity only, so they are passed on
 * to every fragment.
 */
public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, SupportFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchPermissionsResult(getSupportFragmentManager(), requestCode, permissions, grantResults);
    }

    private static void dispatchPermissionsResult(FragmentManager fm, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : fm.getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            dispatchPermissionsResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
        }
    }
}
