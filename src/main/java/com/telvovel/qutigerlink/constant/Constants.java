/*
 * Holds the app's shared vocabulary as compile-time constants. It has action-name strings, integer
 * result codes for the success or failure of each kind of request, string keys for login, device
 * and setting values, and numeric and AT-style command codes used to talk to a device. Other
 * classes read these fields directly; nothing here holds state or runs logic. Every field is a
 * static final primitive or string set from a literal, so the Java compiler copies each value into
 * the classes that use it, and changing a value means rebuilding those classes as well.
 */
package com.telvovel.qutigerlink.constant;

/**
 * Only static members are declared, so fields are read through the class name and an instance
 * would carry nothing.
 */
public class Constants {
    /**
     * Small result codes are reused across groups: the email, feedback and get-device pairs all
     * use 1 for success and 2 for failure, so a code identifies an outcome only together with the
     * request that produced it.
     */
    public static final int EMAIL_VALIDATE_REQUEST_SUCCESS = 1;
    public static final int EMAIL_VALIDATE_REQUEST_FAILURE = 2;

    public static final int FEEDBACK_REQUEST_SUCCESS = 1;
    public static final int FEEDBACK_REQUEST_FAILURE = 2;

    /**
     * Each device request pairs an action string with its own codes; from register device through
     * get push message the pairs climb in steps of two from 3, so success is odd and failure is
     * the next even number, e.g. 3/4, then 5/6.
     */
    public static final String REGIST_DEVICE_ACTION = "RegistDevice";
    public static final int REGIST_DEVICE_REQUEST_SUCCESS = 3;
    public static final int REGIST_DEVICE_REQUEST_FAILURE = 4;

    public static final String MODIFY_DEVICE_ACTION = "UpdateDevice";
    public static final int MODIFY_DEVICE_REQUEST_SUCCESS = 5;
    public static final int MODIFY_DEVICE_REQUEST_FAILURE = 6;

    public static final String DELETE_DEVICE_ACTION = "DeleteDevice";
    public static final int DELETE_DEVICE_REQUEST_SUCCESS = 7;
    public static final int DELETE_DEVICE_REQUEST_FAILURE = 8;

    public static final String REGIST_DEVICE_SHARE_ACTION = "RegistDeviceShare";
    public static final int REGIST_DEVICE_SHARE_REQUEST_SUCCESS = 9;
    public static final int REGIST_DEVICE_SHARE_REQUEST_FAILURE = 10;

    public static final String GET_DEVICE_SHARE_ACTION = "GetDeviceShare";
    public static final int GET_DEVICE_SHARE_REQUEST_SUCCESS = 11;
    public static final int GET_DEVICE_SHARE_REQUEST_FAILURE = 12;

    public static final String DELETE_DEVICE_SHARE_ACTION = "DeleteDeviceShare";
    public static final int DELETE_DEVICE_SHARE_REQUEST_SUCCESS = 13;
    public static final int DELETE_DEVICE_SHARE_REQUEST_FAILURE = 14;

    public static final String GET_PUSH_MESSAGE_ACTION = "GetPushMessage";
    public static final int GET_PUSH_MESSAGE_REQUEST_SUCCESS = 15;
    public static final int GET_PUSH_MESSAGE_REQUEST_FAILURE = 16;
    /**
     * Unlike the pairs above, this code stands alone and takes the next free value, 17, so it
     * cannot be confused with either push result, 15 or 16.
     */
    public static final int GET_PUSH_MESSAGE_REQUEST = 17;

    /**
     * Get-device drops back to 1 and 2 instead of continuing after 17, the same values as the
     * email and feedback results.
     */
    public static final String GET_DEVICE_ACTION = "GetDevice";
    public static final int GET_DEVICE_REQUEST_SUCCESS = 1;
    public static final int GET_DEVICE_REQUEST_FAILURE = 2;

    /**
     * Personal-update results sit at 21 and 22, clear of the device codes 1 to 17.
     */
    public static final int PERSONAL_REQUEST_SUCCESS = 21;
    public static final int PERSONAL_REQUEST_FAILURE = 22;

    /**
     * The device-modification codes run from 200 to 204, one step apart, above all the request
     * result codes in this class.
     */
    public static final int MODIFY_DEVICE_NAME = 200;

    public static final int MODIFY_DEVICE_TYPE = 201;

    public static final int MODIFY_DEVICE_AUTO_POWER_OFF = 202;

    public static final int MODIFY_DEVICE_AUTO_RESTART = 203;

    public static final int MODIFY_DEVICE_PLACE = 204;

    /**
     * The two list-type values only need to differ from each other.
     */
    public static final int SLIDELISTVIEW_TYPE_MAIN = 1;
    public static final int SLIDELISTVIEW_TYPE_SHARE_MANAGE = 2;

    public static final String LOGIN_USER_ID = "loginUserId";
    public static final String INTERNET_DEVICE_ADDRESS = "deviceAddress";

    public static final String LOGIN_ID = "loginId";
    public static final String LOGIN_NAME = "loginName";
    public static final String LOGIN_ICON = "loginIcon";
    public static final String LOGIN_TYPE = "loginType";
    public static final String LOGIN_BIRTHDAY = "loginBirthday";
    public static final String LOGIN_GENDER = "loginGender";
    public static final String LOGIN_QQ = "loginQq";
    public static final String LOGIN_WEIXIN = "loginWeixin";
    public static final String LOGIN_WEIBO = "loginWeibo";
    public static final String LOGIN_PHONE = "loginPhone";
    public static final String LOGIN_SMS = "loginSms";
    public static final String LOGIN_EMAIL = "loginEmail";
    public static final String LOGIN_FACEBOOK = "loginFacebook";
    public static final String LOGIN_TWITTER = "loginTwitter";
    /**
     * The LOGIN_TYPE_* values are lowercase single words, while the LOGIN_* key strings above are
     * camel case with a login prefix, so no type value equals a key.
     */
    public static final String LOGIN_TYPE_SMS = "sms";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_WEIXIN = "weixin";
    public static final String LOGIN_TYPE_WEIBO = "weibo";
    public static final String LOGIN_TYPE_TMALL = "tmall";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_TWITTER = "twitter";

    public static final String LOGIN_USER_TIME = "loginUserTime";
    public static final String LOGIN_BIND_ENTITY = "loginBindEntity";
    public static final String LOGIN_DEVICE_SECRET = "loginDeviceSecret";
    public static final String LOGIN_DEVICE_NAME = "loginDeviceName";
    /**
     * The _US keys have their own strings, so values under them stay separate from those under the
     * plain device secret and name keys.
     */
    public static final String LOGIN_DEVICE_SECRET_US = "loginDeviceSecretUS";
    public static final String LOGIN_DEVICE_NAME_US = "loginDeviceNameUS";



    public static final String LOGIN_NICK_NAME = "loginNickName";

    /**
     * GETEMAILCODE and EMAIL_VALIDATE_ACTION hold the same string, so either name yields the same
     * action wherever the string is compared.
     */
    public static final String GETEMAILCODE = "GetEmailCode";
    public static final String EMAIL_VALIDATE_ACTION = "GetEmailCode";

    /**
     * The place and scene actions follow the same Add, Update, Delete, Get order. The scene-action
     * names add Action to the scene names, so all twelve strings are distinct.
     */
    public static final String ADD_PLACE = "AddPlace";
    public static final String UPDATE_PLACE = "UpdatePlace";
    public static final String DELETE_PLACE = "DeletePlace";
    public static final String GET_PLACE = "GetPlace";
    /**
     * PLACE_LIST is a key string, not an action, in the same camel-case style as the device list
     * keys further down.
     */
    public static final String PLACE_LIST = "placeList";

    public static final String ADD_SCENE = "AddScene";
    public static final String UPDATE_SCENE = "UpdateScene";
    public static final String DELETE_SCENE = "DeleteScene";
    public static final String GET_SCENE = "GetScene";

    public static final String ADD_SCENE_ACTION = "AddSceneAction";
    public static final String UPDATE_SCENE_ACTION = "UpdateSceneAction";
    public static final String DELETE_SCENE_ACTION = "DeleteSceneAction";
    public static final String GET_SCENE_ACTION = "GetSceneAction";

    /**
     * Place and scene results run in consecutive success/failure pairs from 123 to 148, with
     * success always odd. They continue straight on from the login-related codes ending at 122.
     * Place update has two separate pairs, one for index and one for name.
     */
    public static final int PLACE_ADD_SUCCESS = 123;
    public static final int PLACE_ADD_FAILURE = 124;

    public static final int PLACE_GET_SUCCESS = 125;
    public static final int PLACE_GET_FAILURE = 126;

    public static final int PLACE_UPDATE_INDEX_SUCCESS = 127;
    public static final int PLACE_UPDATE_INDEX_FAILURE = 128;

    public static final int PLACE_UPDATE_NAME_SUCCESS = 129;
    public static final int PLACE_UPDATE_NAME_FAILURE = 130;

    public static final int PLACE_DELETE_SUCCESS = 131;
    public static final int PLACE_DELETE_FAILURE = 132;

    public static final int SCENE_ADD_SUCCESS = 133;
    public static final int SCENE_ADD_FAILURE = 134;

    public static final int SCENE_GET_SUCCESS = 135;
    public static final int SCENE_GET_FAILURE = 136;

    public static final int SCENE_DELETE_SUCCESS = 137;
    public static final int SCENE_DELETE_FAILURE = 138;

    public static final int SCENE_UPDATE_SUCCESS = 139;
    public static final int SCENE_UPDATE_FAILURE = 140;

    public static final int SCENE_ACTION_ADD_SUCCESS = 141;
    public static final int SCENE_ACTION_ADD_FAILURE = 142;

    public static final int SCENE_ACTION_GET_SUCCESS = 143;
    public static final int SCENE_ACTION_GET_FAILURE = 144;

    public static final int SCENE_ACTION_DELETE_SUCCESS = 145;
    public static final int SCENE_ACTION_DELETE_FAILURE = 146;

    public static final int SCENE_ACTION_UPDATE_SUCCESS = 147;
    public static final int SCENE_ACTION_UPDATE_FAILURE = 148;

    /**
     * The device list keys are camel-case strings. The value of DEVICE_WIFI_STATUS_LIST is
     * deviceWifiList, shorter than its field name, so search for the value when tracing where it
     * is used.
     */
    public static final String DEVICE_ID_LIST = "deviceIdList";
    public static final String DEVICE_USER_ID_LIST = "deviceUserIdList";
    public static final String DEVICE_SECRET_LIST = "deviceSecretList";
    public static final String DEVICE_NAME_LIST = "deviceNameList";
    public static final String DEVICE_TIME_LIST = "deviceTimeList";
    public static final String DEVICE_STATUS_LIST = "deviceStatusList";
    public static final String DEVICE_BLE_STATUS_LIST = "deviceBleStatusList";
    public static final String DEVICE_ENTITY_LIST = "deviceEntityList";
    public static final String DEVICE_ENTITY = "deviceEntity";
    public static final String DEVICE_WIFI_STATUS_LIST = "deviceWifiList";
    public static final String DEVICE_AUTO_POWER_OFF_LIST = "deviceAutoPowerOffList";
    public static final String DEVICE_AUTO_RESTART_LIST = "deviceAutoRestartList";
    public static final String DEVICE_IOT_SERVER_LIST = "deviceIotServerList";

    /**
     * MQTT outcomes use 1 to 3, values that other groups here also take, so they mean something
     * only where MQTT results are expected.
     */
    public static final int MQTT_NOT_CONNECT = 1;
    public static final int MQTT_SEND_MESSAGE_FAILURE = 2;
    public static final int MQTT_SEND_MESSAGE_SUCCESS = 3;

    public static final String COOKIE="cookie";

    public static final String PERSONAL_ACTION = "UpdateUser";
    public static final String PERSONAL_NICKNAME_KEY = "nick_name";
    public static final String PERSONAL_HEAD_KEY = "icon";
    public static final String PERSONAL_NAME_KEY = "name";
    public static final String PERSONAL_PHONE_KEY = "phone";
    public static final String PERSONAL_HEAD_DEFAULT_VALUE = "";
    public static final String PERSONAL_NICKNAME_DEFAULT_VALUE = "默认昵称";
    public static final String PERSONAL_NAME_DEFAULT_VALUE = "默认名字";
    public static final String PERSONAL_PHONE_DEFAULT_VALUE = "12345678901";
    public static final String IS_FIRST = "isFirst";

    public static final String LOGIN_ACTION = "LoginUser";

    public static final String LOGINTHIRDPARTY = "LoginThirdParty";
    public static final String CANCELACCOUNT = "CancelAccount";

    public static final String REGISTRITION_ID = "registrationID";

    public static final String PUSH_HASNEW = "hasNew";

    public static final String PUSH_ISPUSH = "isPush";

    /**
     * Several keys, from this one on down (PREVIOUS_IOT_SERVER, DEVICE_AUTO_POWER_OFF,
     * IS_APP_RESTART, DEVICE_TYPE and others), end in a space that is part of the key. A lookup
     * written with the bare word would address a different entry.
     */
    public static final String IOT_SERVER = "IOTServer ";
    public static final String PREVIOUS_IOT_SERVER = "previousIOTServer ";

    public static final String IOT_SERVER_DEFAULT = "Aliyun";

    public static final String PRODUCT_KEY_VALUE_CN = "YOUR_PRODUCT_KEY_CN";
    public static final String PRODUCT_KEY_VALUE_US = "YOUR_PRODUCT_KEY_US";

    public static final String SECRET_VALUE = "YOUR_SECRET_VALUE";
    /**
     * Send-action codes mostly sit in 60 to 69, with 76, 78, 80, 81 and 83 interleaved among the
     * read codes and three more at 600 to 602. None of them coincides with a read code, the 50 to
     * 53 outcome codes, 79, or the 93 to 99 connection codes, so one switch can branch on all of
     * them without a clash.
     */
    public static final int SEND_DATA_ACTION_QUERY = 62;
    public static final int SEND_DATA_ACTION_PRODUCTKEY = 61;
    public static final int SEND_DATA_ACTION_ALISECRET = 60;
    public static final int SEND_DATA_ACTION_WIFI_SCN = 63;
    public static final int SEND_DATA_ACTION_WIFI_STATUS = 64;
    public static final int SEND_DATA_ACTION_CONNECT_WIFI = 65;
    public static final int SEND_DATA_ACTION_SET_DEVICE_STATUS = 66;
    public static final int SEND_DATA_ACTION_AUTO_RESTART = 67;
    public static final int SEND_DATA_ACTION_AUTO_POWER_OFF = 68;
    public static final int SEND_DATA_ACTION_TIMER_SET = 69;
    public static final int SEND_DATA_ACTION_BLE_REMOTER = 81;
    public static final int SEND_DATA_ACTION_BLE_REMOTER_SET = 83;
    public static final int SEND_DATA_ACTION_TIME_ZONE = 76;
    public static final int SEND_DATA_ACTION_TIME_ZONE_SET = 78;
    public static final int SEND_DATA_ACTION_TIMER_GET = 600;
    public static final int SEND_DATA_ACTION_CUT_INTERNET = 602;
    public static final int SEND_DATA_ACTION_OTA_UPDATE = 601;
    public static final int SEND_DATA_ACTION_IOTSERVER = 80;

    /**
     * The send outcomes, 50 and 51, and the read outcomes, 52 and 53, lie below every send and
     * read action code, which keeps outcomes apart from requests.
     */
    public static final int SEND_DATA_SUCCESS = 50;
    public static final int SEND_DATA_FAILED = 51;

    /**
     * Read codes mostly run from 70 to 75. The time-zone codes take three consecutive numbers: 76
     * to send, 77 to read and 78 to set. The BLE remoter codes do the same with 81, 82 and 83.
     */
    public static final int READ_DATA_ACTION_QUERY = 70;
    public static final int READ_DATA_ACTION_WIFI_SCN = 71;
    public static final int READ_DATA_ACTION_WIFI_STATUS = 72;
    public static final int READ_DATA_ACTION_CONNECT_WIFI = 73;
    public static final int READ_DATA_ACTION_TIMER_SET = 74;
    public static final int READ_DATA_ACTION_TIMER_GET = 75;
    public static final int READ_DATA_ACTION_BLE_REMOTER_GET = 82;
    public static final int READ_DATA_ACTION_TIME_ZONE_GET = 77;

    public static final int READ_DATA_SUCCESS = 52;
    public static final int READ_DATA_FAILED = 53;

    /**
     * Timer outcomes reuse 1 to 4, so they are distinct only among themselves.
     */
    public static final int TIMER_GET_LIST = 1;
    public static final int TIMER_SET_FAILED = 2;
    public static final int TIMER_NO_LIST = 3;
    public static final int TIMER_SWITCH_FAILED = 4;

    public static final String TIMER_ISADD = "timerIsADD";
    public static final String TIMER_LIST = "timerList";

    /**
     * The three switch commands share the AT#Switch= prefix and differ only in the argument: 1, 0
     * or ?. The trailing newline is part of each constant, and the other AT# commands below end
     * with one too.
     */
    public static final String DEVICE_STATUS_OPEN = "AT#Switch=1\n";
    public static final String DEVICE_STATUS_CLOSE = "AT#Switch=0\n";
    public static final String DEVICE_STATUS_QUERY = "AT#Switch=?\n";

    public static final String DEVICE_AUTO_RESTART_OPEN = "";
    public static final String DEVICE_AUTO_RESTART_CLOSE = "";

    /**
     * The WiFi status query AT#Conn has no = or ? argument, unlike the other AT# queries here.
     */
    public static final String DEVICE_WIFI_STATUS_QUERY = "AT#Conn\n";
    public static final String DEVICE_AUTO_POWER_OFF = "DeviceAutoPowerOff ";
    public static final String DISCONNECT_SETTING = "DisconnectSetting ";

    public static final String DEVICE_TIME_ZONE_QUERY = "AT#timezone=?\n";

    /**
     * DEVICE_WIFI_SCN is a bare three-letter token, without the AT# prefix or trailing newline
     * that the other device commands carry.
     */
    public static final String DEVICE_WIFI_SCN = "SCN";

    public static final String IS_ADD_NEW_DEVICE = "isAddNewDevice ";
    public static final String IS_APP_RESTART = "isAPPRestart ";

    /**
     * IS_CHINESE is a key string, while LANGUAGE_CHINESE and LANGUAGE_ENGLISH are lowercase
     * values.
     */
    public static final String IS_CHINESE = "isChinese";
    public static final String LANGUAGE_CHINESE = "chinese";
    public static final String LANGUAGE_ENGLISH= "english";

    public static final String DEVICE_FIRMWARE_VERSION = "deviceFirmwareVersion ";

    public static final String IS_APP_FIRST_START = "isAppFirstStart";

    public static final String Badge_Count = "badgeCount ";

    public static final String SHARE_DEVICE_USERID = "shareDeviceUserId";

    /**
     * Together with 94 to 99 below, this code makes a run of seven consecutive values, 93 to 99,
     * separate from the send, read and outcome codes.
     */
    public static final int MQTT_GET_NOTICE_DEVICE_STATUS = 93;

    public static final int BLE_OR_INTERNET_DISCONNECTED = 94;
    public static final int DEVICE_BLE_CONNECT_ALERDY = 95;
    public static final int DEVICE_BLE_CONNECT_FAILED = 96;
    public static final int DEVICE_BLE_CONNECT_SUCCESS = 97;
    public static final int INTERNET_DISCONNECTED = 98;
    public static final int DEVICE_BLE_DISCONNECTED = 99;

    /**
     * This code takes 79, which lies between the time-zone set code 78 and the send code 80.
     */
    public static final int AUTO_POWER_OFF_IS_SETTED = 79;

    public static final String DEVICE_TYPE = "DeviceType ";

    /**
     * The remoter query has the same AT#name=?\n shape as the switch and time-zone queries.
     */
    public static final String DEVICE_BLE_REMOTER_QUERY = "AT#scanbtaddress=?\n";

    public static final String ExistEMAIL = "ExistEmail";
    public static final String ExistSMS = "ExistSMS";

    public static final String SECRET_KEY = "Secret";

    public static final String RESETEMAILPASSWORD = "ResetEmailPassword";
    public static final String RESETSMSPASSWORD = "ResetSMSPassword";

    public static final String REGISTEMAIL= "RegistEmail";

    /**
     * The login-related result codes fill 101 to 122 with no gaps or repeats, and the place and
     * scene codes carry on to 148, so a new code added here has to avoid 101 to 148.
     */
    public static final int CHECK_PHONE_EXIST_SUCCESS = 103;
    public static final int CHECK_PHONE_EXIST_FAILURE = 104;
    public static final int CHECK_EMAIL_EXIST_SUCCESS = 113;
    public static final int CHECK_EMAIL_EXIST_FAILURE = 114;

    public static final String COUNTRY_ID = "countryId";
    public static final String COUNTRY_NAME = "countryName";

    public static final int GET_EMAIL_EXIST_SUCCESS = 115;
    public static final int GET_EMAIL_EXIST_FAILURE = 116;

    public static final int REGISTER_EMAIL_SUCCESS = 117;
    public static final int REGISTER_EMAIL_FAILURE = 118;

    /**
     * These are declared out of numeric order, with 105 to 110 ahead of 101 and 102. The order of
     * declaration has no effect on the values.
     */
    public static final int LOGIN_WITH_PSW_REQUEST_SUCCESS = 105;
    public static final int LOGIN_WITH_PSW_REQUEST_FAILURE = 106;
    public static final int REGISTER_REQUEST_SUCCESS = 107;
    public static final int REGISTER_REQUEST_FAILURE = 108;
    public static final int RESET_PSW_SUCCESS = 109;
    public static final int RESET_PSW_FAILURE = 110;

    public static final int LOGIN_REQUEST_SUCCESS = 101;
    public static final int LOGIN_REQUEST_FAILURE = 102;

    public static final String DONT_SHOW_ACTION_POPWINDOW = "DontShowActionPopwinsow";

    public static final int UNSUBSCRIBE_SUCCESS = 111;
    public static final int UNSUBSCRIBE_FAILURE = 112;

    /**
     * LOGIN_ISLOGIN, LOGIN_ISFIRSTSTART and IS_FIRST hold different strings (isLogin,
     * isFirstStart, isFirst), so each addresses its own entry.
     */
    public static final String LOGIN_ISLOGIN = "isLogin";
    public static final String LOGIN_ISFIRSTSTART = "isFirstStart";
    public final static String LOGIN_VALUE = "loginValue";

    /**
     * LOGIN_WITH_PASSWORD holds LoginSMS, so the action string that goes out follows this value,
     * not the field name.
     */
    public static final String LOGIN_WITH_PASSWORD = "LoginSMS";
    public static final String LOGIN_WITH_EMAIL = "LoginEmail";

    public static final int LOGIN_WITH_EMAIL_REQUEST_SUCCESS = 119;
    public static final int LOGIN_WITH_EMAIL_REQUEST_FAILURE = 120;
    public static final int RESET_PSW_WITH_EMAIL_SUCCESS = 121;
    public static final int RESET_PSW_WITH_EMAIL_FAILURE = 122;

    /**
     * FEEDBACK_ACTION goes with the feedback codes 1 and 2 near the top of the class.
     */
    public static final String FEEDBACK_ACTION = "Feedback";

}
