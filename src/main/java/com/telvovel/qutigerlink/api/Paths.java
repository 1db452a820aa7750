package com.telvovel.qutigerlink.api;

public class Paths {
    public static final String baseUrl = "http://api.example:97/";

    /**
     * Every API action posts to this one handler under baseUrl.
     */
    public static final String appUrl = baseUrl + "QutigerLinkWeb.ashx";
    public static final String privacyUrlCN = baseUrl + "PrivacyPolicy.html";
    public static final String privacyUrlEN = baseUrl + "PrivacyPolicyEn.html";

}
