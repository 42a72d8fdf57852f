/*
 * Builds the server endpoint strings from one host prefix and holds shared timing values in
 * milliseconds. The endpoints are constants. The timing fields are public, static and not final,
 * so any code can change them for every later reader.
 */
package app.util;

import com.melvibex.football.base.application.FootballActivity;

/**
 * Endpoint strings are fixed when the class loads, using FootballActivity.posthost at that
 * moment. A later change to posthost does not reach them.
 */
public abstract class ApiUrls {
    /**
     * Only this endpoint and the three useradmin endpoints below are public; the other endpoints
     * are visible within app.util only.
     */
    public static final String registerUrl = FootballActivity.posthost + "/footapi/registration/register";
    static final String subscribeMatchUrl = FootballActivity.posthost + "/footapi/registration/subscribematch";
    static final String unsubscribeMatchUrl = FootballActivity.posthost + "/footapi/registration/unsubscribematch";
    static final String subscribeTeamUrl = FootballActivity.posthost + "/footapi/registration/subscribeteam";
    static final String unsubscribeTeamUrl = FootballActivity.posthost + "/footapi/registration/unsubscribeteam";
    static final String subscribeLeagueUrl = FootballActivity.posthost + "/footapi/registration/subscribeleague";
    static final String unsubscribeLeagueUrl = FootballActivity.posthost + "/footapi/registration/unsubscribeleague";
    static final String unsubscribeAllUrl = FootballActivity.posthost + "/footapi/registration/unsubscribeall";
    static final String registerUserUrl = FootballActivity.posthost + "/footapi/registration/registeruser";
    static final String trackUrl = FootballActivity.posthost + "/footapi/track";
    static final String testNotificationUrl = FootballActivity.posthost + "/footapi/notifications/test";
    static final String authenticatedUserInfoUrl = FootballActivity.posthost + "/footapi/registration/getAuthenticatedUserInfo";
    static final String requestAdminStatusUrl = FootballActivity.posthost + "/footapi/registration/request_admin_status";

    public static final String banUserUrl = FootballActivity.posthost + "/footapi/useradmin/ban_user";
    public static final String removeMessageUrl = FootballActivity.posthost + "/footapi/useradmin/remove_message";
    public static final String bannedUsersUrl = FootballActivity.posthost + "/footapi/useradmin/get_banned_users";
    /**
     * Connect and read limits are 10 s each.
     */
    public static int connectTimeoutMs = 10000;
    public static int readTimeoutMs = 10000;
    /**
     * 60000 ms is one minute, the same as pollDelayMs.
     */
    public static int refreshIntervalMs = 60000;
    /**
     * 3600000 ms is one hour, as are cacheMaxAgeMs and sessionTimeoutMs.
     */
    public static int syncIntervalMs = 3600000;
    /**
     * 25 s, longer than the 10 s read limit.
     */
    public static int uploadTimeoutMs = 25000;
    public static int cacheMaxAgeMs = 3600000;
    /**
     * 900000 ms is fifteen minutes.
     */
    public static int retryDelayMs = 900000;
    public static int sessionTimeoutMs = 3600000;
    public static int pollDelayMs = 60000;

}
