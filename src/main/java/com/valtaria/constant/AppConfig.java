package com.valtaria.constant;

/**
 * Channel switches and the server address.
 */
public class AppConfig {
    /** Ads are on: the energy and red packet entries show and close account hides. */
    public static boolean isAd = true;
    /** The HYKB channel: its anti-addiction check runs at start. */
    public static boolean isYsdk = false;
    /** The game id that the HYKB channel issues. */
    public static String HYKB_GAME_ID = "";
    /** The app's server; the start and the tests point it at the port their server got. */
    public static String SERVER_URL = "http://127.0.0.1:8080";
}
