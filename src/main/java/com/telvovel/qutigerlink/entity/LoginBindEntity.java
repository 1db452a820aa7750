/*
 * Holds the login accounts a user has bound (phone, weixin, qq, twitter, facebook) along with
 * bindNum, the number of those values that are non-empty. The constructor counts them once. Each
 * setter then adjusts the count through countBinding before storing the new value, so getBindNum
 * can be read without checking all five fields.
 */
package com.telvovel.qutigerlink.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 登录绑定
 */

public class LoginBindEntity implements Serializable {

    private String phone;

    private String weixin;

    private String qq;

    private String twitter;

    private String facebook;

    /**
     * 绑定了多少中方式
     */
    private int bindNum;

    /**
     * Counts every argument that is neither null nor "". For example, phone "a", qq "b" and the
     * rest null or "" gives bindNum 2.
     */
    public LoginBindEntity(String phone, String weixin, String qq, String twitter, String facebook) {
        this.phone = phone;
        this.weixin = weixin;
        this.qq = qq;
        this.twitter = twitter;
        this.facebook = facebook;
        bindNum = 0;
        if (!TextUtils.isEmpty(phone)) {
            bindNum = bindNum + 1;
        }
        if (!TextUtils.isEmpty(weixin)) {
            bindNum = bindNum + 1;
        }
        if (!TextUtils.isEmpty(qq)) {
            bindNum = bindNum + 1;
        }
        if (!TextUtils.isEmpty(twitter)) {
            bindNum = bindNum + 1;
        }
        if (!TextUtils.isEmpty(facebook)) {
            bindNum = bindNum + 1;
        }
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Each setter moves bindNum by one when the account's bound state changes: up for a non-empty
     * value where there was none, down for null or "" where there was one.
     */
    public void setPhone(String phone) {
        countBinding(this.phone, phone);
        this.phone = phone;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        countBinding(this.weixin, weixin);
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        countBinding(this.qq, qq);
        this.qq = qq;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        countBinding(this.twitter, twitter);
        this.twitter = twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        countBinding(this.facebook, facebook);
        this.facebook = facebook;
    }

    /**
     * Compares the old and new value of one account. Empty to non-empty adds one, and non-empty to
     * empty subtracts one. Non-empty to a different non-empty value, or empty to empty, leaves the
     * count alone. Callers must run this before overwriting the field, because the old value is
     * what decides the change.
     */
    private void countBinding(String oldValue, String newValue) {
        boolean wasBound = !TextUtils.isEmpty(oldValue);
        if (!TextUtils.isEmpty(newValue) && !wasBound) {
            bindNum = bindNum + 1;
        } else if (TextUtils.isEmpty(newValue) && wasBound) {
            bindNum = bindNum - 1;
        }
    }

    public int getBindNum() {
        return bindNum;
    }

    /**
     * Replaces the count outright. Later setters add to or subtract from whatever this leaves,
     * without recounting the fields.
     */
    public void setBindNum(int bindNum) {
        this.bindNum = bindNum;
    }
}
