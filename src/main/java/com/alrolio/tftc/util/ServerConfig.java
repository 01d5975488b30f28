package com.alrolio.tftc.util;

// Server addresses: the API, the web pages and the downloads all share one origin, taken from
// the system property tftc.server.
public class ServerConfig {
    private static final String BASE_URL = System.getProperty("tftc.server", "http://localhost:8080");

    public static String webUrl = BASE_URL;
    public static String altWebUrl = BASE_URL + "/about.html";
    public static String downloadUrl = BASE_URL + "/download/tftc.apk";
    public static String icoInfoUrl1 = BASE_URL + "/ico/comment.html";
    public static String icoInfoUrl2 = BASE_URL + "/ico/team.html";
    public static String icoInfoUrl3 = BASE_URL + "/ico/rules.html";

    private static ServerConfig instance;

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public static String getApiUrl(String path) {
        return BASE_URL + path;
    }

    public static String getServerUrl(String path) {
        return BASE_URL + path;
    }

    public String getApiHost() {
        return BASE_URL;
    }

    // 0 = mainland build (default area code +86)
    public int getState() {
        return 0;
    }
}
