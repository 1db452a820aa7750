/*
 * Sets the main layout and, on first creation only, loads MainFragment as the root fragment into
 * fl_container through the Fragmentation library's SupportActivity.
 */
package com.telvovel.qutigerlink.activity;

import android.os.Bundle;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.fragment.MainFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 主界面: hosts MainFragment (the three tabs). Back and the permission results are handled by
 * SupportActivity.
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain fl_container before loadRootFragment runs, because the fragment
        // is placed into that view.
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores MainFragment itself.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
    }
}
