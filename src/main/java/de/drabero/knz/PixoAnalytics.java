/*
 * Gathers device, OS, app and network facts as strings through one shared instance. Most getters
 * read Android APIs directly at the moment of the call. getDeviceId also stores the application
 * context that getAppVersion, getAppBuild and getAppVersionBuild rely on, so those three must come
 * after it. getWanIp is the only method that opens a connection, asking the analytics server at
 * the address Globals builds, and getFirstInstallVersion writes to the default preferences on its
 * first call.
 */
package de.drabero.knz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/**
 * The device and app fields that LoadingActivity sends to the analytics API.
 */
public class PixoAnalytics {

    private static final PixoAnalytics instance = new PixoAnalytics();

    /**
     * Used only by getWanIp, for the analytics address and the API key.
     */
    private Globals g = Globals.getInstance();

    // kept by getDeviceId, the first call, for the getters that take no context
    private Context context;

    public static PixoAnalytics getInstance() {
        return instance;
    }

    public String getDeviceId(Context context) {
        // The application context outlives any activity passed in, so keeping it does not hold on
        // to a screen.
        this.context = context.getApplicationContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public String getAppVersion() throws Exception {
        // context is null until getDeviceId has run, and getPackageInfo would then throw a
        // NullPointerException.
        return getPackageInfo(context).versionName;
    }

    public String getAppBuild() throws Exception {
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    public String getAppVersionBuild() throws Exception {
        // A versionName of 1.0.15 and a versionCode of 42 give "1.0.15 (42)".
        return getAppVersion() + " (" + getAppBuild() + ")";
    }

    public String getOs() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getOsBuild() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getOsVersionBuild() {
        // On Android 13 this gives "13 (33)", the release string followed by the API level.
        return getOsVersion() + " (" + getOsBuild() + ")";
    }

    // the first IPv4 address of the device's own network interfaces
    public String getLanIp(Context context) throws Exception {
        // Interfaces and addresses are taken in the order the system lists them, and the first
        // match wins.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        // Reached when no interface has a non-loopback IPv4 address, for example with no network
        // up.
        return "";
    }

    // the address the analytics server sees
    public String getWanIp() throws Exception {
        URL url = new URL(g.getAPIAnalyticsURL() + "?type=get_ip&api_key=" + g.getAPIKey());
        // try-with-resources closes the scanner and the stream under it; connection or HTTP errors
        // are thrown to the caller.
        try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token, and trim drops a trailing newline;
            // an empty body gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next().trim() : "";
        }
    }

    public String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which is reported as "none".
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "none";
        }
        // Any active network other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getDeviceOEM() {
        return Build.MANUFACTURER;
    }

    public String getDevicePlatform() {
        return Build.MODEL;
    }

    public String getDeviceType(Context context) {
        // The mask keeps only the size class: LARGE and XLARGE count as tablet, while SMALL,
        // NORMAL and UNDEFINED (0) count as phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The metrics follow the current orientation, so a phone can give "1080x2340" upright and
        // "2340x1080" turned.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getFirstInstallDate(Context context) throws Exception {
        // firstInstallTime is in milliseconds since the epoch and is formatted in the default time
        // zone; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(getPackageInfo(context).firstInstallTime));
    }

    // the app version at the first call, kept in the preferences
    public String getFirstInstallVersion(Context context) throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Written only once, so later updates leave the stored value unchanged.
        if (!preferences.contains("FirstInstallVersion")) {
            // apply() writes to disk later, but the in-memory value is updated at once, so the
            // getString below already sees it.
            preferences.edit().putString("FirstInstallVersion", getPackageInfo(context).versionName).apply();
        }
        return preferences.getString("FirstInstallVersion", "");
    }
}
