package com.zalvora.fighter.entity;

/**
 * Paths below have no leading slash, since baseUrl already ends with one.
 */
public class ApiConfig {

    /** The system property fighter.baseUrl points the app at another server (e.g. the policy-server stand-in). */
    public static final String baseUrl = System.getProperty("fighter.baseUrl", "http://203.0.113.10/m/");

    public static final String queryConfigByKey = "api/queryConfigByKey";

    public static final String getPolicyInfo = "api/getPolicyInfo";

}
