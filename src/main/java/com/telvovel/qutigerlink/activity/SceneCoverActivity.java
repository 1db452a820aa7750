/*
 * Lets the user pick one of five scene covers and one of five scene icons, each shown as a row of
 * five image views where only the chosen view gets its highlighted drawable. The starting choice
 * arrives as "image" and "icon" strings in a Bundle extra named "bundle". Those two fields are the
 * only state: every tile tap overwrites one of them and calls setBg, which repaints both rows from
 * them. The back row and onPause both return the two strings in the same Bundle shape with result
 * code 1001 and finish.
 */
package com.telvovel.qutigerlink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.application.MyApplication;

public class SceneCoverActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = SceneCoverActivity.class.getSimpleName();
    private RelativeLayout rl_scene_cover_back;
    private RelativeLayout rl_scene_cover_01, rl_scene_cover_02, rl_scene_cover_03, rl_scene_cover_04, rl_scene_cover_05;
    private RelativeLayout rl_scene_icon_01, rl_scene_icon_02, rl_scene_icon_03, rl_scene_icon_04, rl_scene_icon_05;

    private ImageView iv_scene_cover_01, iv_scene_cover_02, iv_scene_cover_03, iv_scene_cover_04, iv_scene_cover_05;
    private ImageView iv_scene_icon_01, iv_scene_icon_02, iv_scene_icon_03, iv_scene_icon_04, iv_scene_icon_05;
    /**
     * Current cover key, one of "bj_cjsz_01" to "bj_cjsz_05" once a cover tile is tapped; it
     * starts as whatever the caller passed and is returned unchanged if no cover is tapped.
     */
    private String image;
    /**
     * Current icon key, "ic_cj_01" to "ic_cj_05" after an icon tap; like image, it is sent back to
     * the caller in the result Bundle.
     */
    private String icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_cover);
        MyApplication.setStatusBar(this);

        Intent intent = getIntent();

        // The caller must supply this Bundle with both strings: a missing Bundle makes getString
        // fail, and a null string later reaches the switch statements in setBg, which throw
        // NullPointerException on a null String.
        Bundle bundle = intent.getBundleExtra("bundle");
        image = bundle.getString("image");
        icon = bundle.getString("icon");
        // initView must run first because setBg, reached through initData, writes into the image
        // views that initView looks up.
        initView();
        initData();

    }

    private void initView() {
        rl_scene_cover_back = (RelativeLayout) findViewById(R.id.rl_scene_cover_back);
        rl_scene_cover_01 = (RelativeLayout) findViewById(R.id.rl_scene_cover_01);
        rl_scene_cover_02 = (RelativeLayout) findViewById(R.id.rl_scene_cover_02);
        rl_scene_cover_03 = (RelativeLayout) findViewById(R.id.rl_scene_cover_03);
        rl_scene_cover_04 = (RelativeLayout) findViewById(R.id.rl_scene_cover_04);
        rl_scene_cover_05 = (RelativeLayout) findViewById(R.id.rl_scene_cover_05);
        rl_scene_icon_01 = (RelativeLayout) findViewById(R.id.rl_scene_icon_01);
        rl_scene_icon_02 = (RelativeLayout) findViewById(R.id.rl_scene_icon_02);
        rl_scene_icon_03 = (RelativeLayout) findViewById(R.id.rl_scene_icon_03);
        rl_scene_icon_04 = (RelativeLayout) findViewById(R.id.rl_scene_icon_04);
        rl_scene_icon_05 = (RelativeLayout) findViewById(R.id.rl_scene_icon_05);
        iv_scene_cover_01 = (ImageView) findViewById(R.id.iv_scene_cover_01);
        iv_scene_cover_02 = (ImageView) findViewById(R.id.iv_scene_cover_02);
        iv_scene_cover_03 = (ImageView) findViewById(R.id.iv_scene_cover_03);
        iv_scene_cover_04 = (ImageView) findViewById(R.id.iv_scene_cover_04);
        iv_scene_cover_05 = (ImageView) findViewById(R.id.iv_scene_cover_05);
        iv_scene_icon_01 = (ImageView) findViewById(R.id.iv_scene_icon_01);
        iv_scene_icon_02 = (ImageView) findViewById(R.id.iv_scene_icon_02);
        iv_scene_icon_03 = (ImageView) findViewById(R.id.iv_scene_icon_03);
        iv_scene_icon_04 = (ImageView) findViewById(R.id.iv_scene_icon_04);
        iv_scene_icon_05 = (ImageView) findViewById(R.id.iv_scene_icon_05);

        // The activity itself handles all eleven tiles; onClick tells them apart by view id.
        rl_scene_cover_back.setOnClickListener(this);
        rl_scene_cover_01.setOnClickListener(this);
        rl_scene_cover_02.setOnClickListener(this);
        rl_scene_cover_03.setOnClickListener(this);
        rl_scene_cover_04.setOnClickListener(this);
        rl_scene_cover_05.setOnClickListener(this);

        rl_scene_icon_01.setOnClickListener(this);
        rl_scene_icon_02.setOnClickListener(this);
        rl_scene_icon_03.setOnClickListener(this);
        rl_scene_icon_04.setOnClickListener(this);
        rl_scene_icon_05.setOnClickListener(this);


    }

    private void initData() {
       // Paints the starting state from the keys the caller passed.
       setBg(image,icon);
    }

    /**
     * Repaints both rows from the two keys; the cover row and the icon row are handled
     * independently, so one unknown key does not stop the other row from updating.
     */
    private void setBg(String imgStr ,String iconStr) {
        // Each case gives the matching position the "_s" drawable and the other four the plain
        // one, so exactly one cover looks selected; a key outside the five cases has no default
        // branch and leaves the cover images as they were.
        switch (imgStr) {
            case "bj_cjsz_01":
                iv_scene_cover_01.setImageResource(R.drawable.ic_cj_fm01_s);
                iv_scene_cover_02.setImageResource(R.drawable.ic_cj_fm02);
                iv_scene_cover_03.setImageResource(R.drawable.ic_cj_fm03);
                iv_scene_cover_04.setImageResource(R.drawable.ic_cj_fm04);
                iv_scene_cover_05.setImageResource(R.drawable.ic_cj_fm05);
                break;
            case "bj_cjsz_02":
                iv_scene_cover_01.setImageResource(R.drawable.ic_cj_fm01);
                iv_scene_cover_02.setImageResource(R.drawable.ic_cj_fm02_s);
                iv_scene_cover_03.setImageResource(R.drawable.ic_cj_fm03);
                iv_scene_cover_04.setImageResource(R.drawable.ic_cj_fm04);
                iv_scene_cover_05.setImageResource(R.drawable.ic_cj_fm05);
                break;
            case "bj_cjsz_03":
                iv_scene_cover_01.setImageResource(R.drawable.ic_cj_fm01);
                iv_scene_cover_02.setImageResource(R.drawable.ic_cj_fm02);
                iv_scene_cover_03.setImageResource(R.drawable.ic_cj_fm03_s);
                iv_scene_cover_04.setImageResource(R.drawable.ic_cj_fm04);
                iv_scene_cover_05.setImageResource(R.drawable.ic_cj_fm05);
                break;
            case "bj_cjsz_04":
                iv_scene_cover_01.setImageResource(R.drawable.ic_cj_fm01);
                iv_scene_cover_02.setImageResource(R.drawable.ic_cj_fm02);
                iv_scene_cover_03.setImageResource(R.drawable.ic_cj_fm03);
                iv_scene_cover_04.setImageResource(R.drawable.ic_cj_fm04_s);
                iv_scene_cover_05.setImageResource(R.drawable.ic_cj_fm05);
                break;
            case "bj_cjsz_05":
                iv_scene_cover_01.setImageResource(R.drawable.ic_cj_fm01);
                iv_scene_cover_02.setImageResource(R.drawable.ic_cj_fm02);
                iv_scene_cover_03.setImageResource(R.drawable.ic_cj_fm03);
                iv_scene_cover_04.setImageResource(R.drawable.ic_cj_fm04);
                iv_scene_cover_05.setImageResource(R.drawable.ic_cj_fm05_s);
                break;

        }
        // unknown icon names leave the icon images untouched
        int iconInt = -1;
        // The icon key is first turned into a zero-based position, e.g. "ic_cj_03" becomes 2;
        // unmatched keys keep -1.
        switch (iconStr) {
            case "ic_cj_01":
                iconInt = 0;
                break;
            case "ic_cj_02":
                iconInt = 1;
                break;
            case "ic_cj_03":
                iconInt = 2;
                break;
            case "ic_cj_04":
                iconInt = 3;
                break;
            case "ic_cj_05":
                iconInt = 4;
                break;
        }
        // The position picks which view gets its "s" drawable while the rest get "n"; for position
        // 2 only the third icon view shows ic_fm_03s. The -1 left by an unmatched key matches no
        // case.
        switch (iconInt) {
            case 0:
                iv_scene_icon_01.setImageResource(R.drawable.ic_fm_01s);
                iv_scene_icon_02.setImageResource(R.drawable.ic_fm_02n);
                iv_scene_icon_03.setImageResource(R.drawable.ic_fm_03n);
                iv_scene_icon_04.setImageResource(R.drawable.ic_fm_04n);
                iv_scene_icon_05.setImageResource(R.drawable.ic_fm_05n);
                break;
            case 1:
                iv_scene_icon_01.setImageResource(R.drawable.ic_fm_01n);
                iv_scene_icon_02.setImageResource(R.drawable.ic_fm_02s);
                iv_scene_icon_03.setImageResource(R.drawable.ic_fm_03n);
                iv_scene_icon_04.setImageResource(R.drawable.ic_fm_04n);
                iv_scene_icon_05.setImageResource(R.drawable.ic_fm_05n);
                break;
            case 2:
                iv_scene_icon_01.setImageResource(R.drawable.ic_fm_01n);
                iv_scene_icon_02.setImageResource(R.drawable.ic_fm_02n);
                iv_scene_icon_03.setImageResource(R.drawable.ic_fm_03s);
                iv_scene_icon_04.setImageResource(R.drawable.ic_fm_04n);
                iv_scene_icon_05.setImageResource(R.drawable.ic_fm_05n);
                break;
            case 3:
                iv_scene_icon_01.setImageResource(R.drawable.ic_fm_01n);
                iv_scene_icon_02.setImageResource(R.drawable.ic_fm_02n);
                iv_scene_icon_03.setImageResource(R.drawable.ic_fm_03n);
                iv_scene_icon_04.setImageResource(R.drawable.ic_fm_04s);
                iv_scene_icon_05.setImageResource(R.drawable.ic_fm_05n);
                break;
            case 4:
                iv_scene_icon_01.setImageResource(R.drawable.ic_fm_01n);
                iv_scene_icon_02.setImageResource(R.drawable.ic_fm_02n);
                iv_scene_icon_03.setImageResource(R.drawable.ic_fm_03n);
                iv_scene_icon_04.setImageResource(R.drawable.ic_fm_04n);
                iv_scene_icon_05.setImageResource(R.drawable.ic_fm_05s);
                break;
        }
    }




    @Override
    public void onClick(View view) {
        // Cover and icon taps each set one field and repaint through setBg with both current
        // values, so tapping the already selected tile just redraws the same state.
        switch (view.getId()) {
            case R.id.rl_scene_cover_01:
                image = "bj_cjsz_01";
                setBg(image, icon);
                break;
            case R.id.rl_scene_cover_02:
                image = "bj_cjsz_02";
                setBg(image, icon);
                break;
            case R.id.rl_scene_cover_03:
                image = "bj_cjsz_03";
                setBg(image, icon);
                break;
            case R.id.rl_scene_cover_04:
                image = "bj_cjsz_04";
                setBg(image, icon);
                break;
            case R.id.rl_scene_cover_05:
                image = "bj_cjsz_05";
                setBg(image, icon);
                break;
            // Returns the current pair under the same Bundle name and keys the activity was
            // started with, so the caller can read it back the way it wrote it.
            case R.id.rl_scene_cover_back:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("image", image);
                bundle.putString("icon", icon);
                intent.putExtra("bundle", bundle);
                // The result is set before finish so it is in place when the activity closes.
                setResult(1001, intent);
                finish();
                break;
            case R.id.rl_scene_icon_01:
                icon = "ic_cj_01";
                setBg(image, icon);
                break;
            case R.id.rl_scene_icon_02:
                icon = "ic_cj_02";
                setBg(image, icon);
                break;
            case R.id.rl_scene_icon_03:
                icon = "ic_cj_03";
                setBg(image, icon);
                break;
            case R.id.rl_scene_icon_04:
                icon = "ic_cj_04";
                setBg(image, icon);
                break;
            case R.id.rl_scene_icon_05:
                icon = "ic_cj_05";
                setBg(image, icon);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Pausing for any reason, not only a tap on the back row, ends this screen: the current
        // pair is stored as the result with code 1001, the same as the back row, and the activity
        // finishes.
        super.onPause();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("image", image);
        bundle.putString("icon", icon);
        intent.putExtra("bundle", bundle);
        setResult(1001, intent);
        finish();
    }
}
