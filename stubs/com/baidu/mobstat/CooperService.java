// Stand-in for the MTJ analytics SDK (not served): device ids, each a stable hash of the device's ANDROID_ID (or of an id kept in SharedPreferences when there is none).
package com.baidu.mobstat;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class CooperService {

    /** 32 upper-case hex digits. */
    public String getCUID(Context context, boolean encrypted) {
        return hex(digest(context, "cuid")).toUpperCase();
    }

    /** A locally administered MAC address, e.g. 02:1a:2b:3c:4d:5e. */
    public String getMacID(Context context) {
        byte[] hash = digest(context, "mac");
        StringBuilder mac = new StringBuilder("02");
        for (int i = 0; i < 5; i++) {
            mac.append(String.format(":%02x", hash[i] & 0xff));
        }
        return mac.toString();
    }

    /** 16 hex digits. */
    public String getDeviceId(TelephonyManager telephonyManager, Context context) {
        // The telephonyManager argument is never read here, unlike the SDK, which takes the id
        // from the telephony service. The 16 digits are the first half of the MD5 hex of the base
        // id plus "/device".
        return hex(digest(context, "device")).substring(0, 16);
    }

    private static byte[] digest(Context context, String purpose) {
        try {
            return MessageDigest.getInstance("MD5").digest((baseId(context) + "/" + purpose).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String baseId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("cooper_service", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
