/*
 * Keeps the login flag, user id, session and push registration id in one instance that getInstance
 * returns, each starting as false or an empty string and changed only through its setter. getDebug
 * and getAPIKey return fixed values. Both URL getters read knz.server again on every call, so a
 * property set after startup still changes the next address built.
 */
package de.drabero.knz;

/**
 * The app's one shared state. The API addresses are built on the system property knz.server,
 * so that a run can point the app at another server.
 */
public class Globals {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same four fields.
     */
    private static final Globals instance = new Globals();

    private boolean isLoggedIn = false;
    private String userID = "";
    private String session = "";
    private String registerID = "";

    public static Globals getInstance() {
        return instance;
    }

    public boolean getDebug() {
        return false;
    }

    public String getAPIKey() {
        return "YOUR_API_KEY";
    }

    private String getServer() {
        return System.getProperty("knz.server", "https://www.musterverein.example");
    }

    public String getAPIURL() {
        return getServer() + "/api/";
    }

    public String getAPIAnalyticsURL() {
        return getServer() + "/analytics/";
    }

    public boolean getIsLoggedIn() {
        return isLoggedIn;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getRegisterID() {
        return registerID;
    }

    public void setRegisterID(String registerID) {
        this.registerID = registerID;
    }
}
