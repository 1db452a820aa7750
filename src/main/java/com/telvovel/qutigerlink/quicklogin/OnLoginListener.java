/*
 * Callback for a one-tap login that gets a phone number and extra parameters.
 */
package com.telvovel.qutigerlink.quicklogin;

import java.util.HashMap;

public interface OnLoginListener {
    /**
     * 一键登录接口，用户自由配置登录方式或流程
     */
    boolean onLogin(String phone , final HashMap<String,Object> extraParams);
}
