package com.telvovel.qutigerlink.api;

public class Paths {
    // The system property qutigerlink.baseUrl points the app at another server (tests, the start).
    public static final String baseUrl = System.getProperty("qutigerlink.baseUrl", "http://api.example:97/");

    /**
     * Every API action posts to this one handler under baseUrl.
     */
    public static final String appUrl = baseUrl + "QutigerLinkWeb.ashx";
    public static final String privacyUrlCN = baseUrl + "PrivacyPolicy.html";
    public static final String privacyUrlEN = baseUrl + "PrivacyPolicyEn.html";

}
