/*
 * Builds the user tab from fragment_user and makes this fragment the click listener of its three
 * rows; onClick then starts the matching activity from the host activity. The fragment keeps no
 * state, so newInstance just creates one with no arguments.
 */
package com.telvovel.qutigerlink.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvovel.qutigerlink.R;
import com.telvovel.qutigerlink.activity.FeedbackActivity;
import com.telvovel.qutigerlink.activity.NewsActivity;
import com.telvovel.qutigerlink.activity.PersonalActivity;
import com.telvovel.qutigerlink.fragment.BaseMainFragment;

/**
 * 我的: the third tab; its rows open the personal page, the messages and the feedback screen.
 */
public class UserFragment extends BaseMainFragment implements View.OnClickListener {

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // All three rows share one listener, so onClick has to map each view id to its screen.
        view.findViewById(R.id.tv_user_personal).setOnClickListener(this);
        view.findViewById(R.id.tv_user_news).setOnClickListener(this);
        view.findViewById(R.id.tv_user_feedback).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_user_personal:
                // _mActivity is the host activity held by SupportFragment and serves as the
                // Intent's context.
                startActivity(new Intent(_mActivity, PersonalActivity.class));
                break;
            case R.id.tv_user_news:
                startActivity(new Intent(_mActivity, NewsActivity.class));
                break;
            case R.id.tv_user_feedback:
                startActivity(new Intent(_mActivity, FeedbackActivity.class));
                break;
        }
    }
}
