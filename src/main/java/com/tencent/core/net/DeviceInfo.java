/*
 * Collects app and device details and turns them into a compact JSON string for upload. getCgId
 * reads an underscore-joined id from the manifest meta-data. buildPostBody and fillDeviceInfo
 * split that id into a channel id and a game id, then add version info, the SIM operator, the
 * Android ID and three fingerprints of the app's signing certificate. The MD5 and SHA-1
 * fingerprints go through toColonHex and appendHexByte, and the Base64 one through getBase64Sha1.
 * Every method catches its own exceptions and falls back to an empty string, 0 or null, so callers
 * see no throws but must check for empty results.
 */
package com.tencent.core.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.core.AppContext;
import com.tencent.core.util.CryptoUtil;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {
    public static String cegId = "";

    /**
     * Returns the "cgId" string from the application's manifest meta-data. If the key is absent,
     * Bundle.getString gives null, which is why callers test for null. If the app has no meta-data
     * at all, metaData is null, the exception is caught and "" is returned.
     */
    public static String getCgId(Context context) {
        ApplicationInfo appInfo;
        String gId = "";
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            gId = appInfo.metaData.getString("cgId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gId;
    }
    /**
     * Builds the upload body only when the id contains a "_"; otherwise it returns "". For
     * example, "12_345" gives channel_id "12" and gameId "345", and in "12_345_6" the third part
     * is dropped. With "12_", split drops the empty tail, so index 1 throws, the catch runs and
     * the result stays "".
     */
    public static String buildPostBody(Context ctx, boolean isScreenLocked,
                                       String packageList) {
        JSONObject json = new JSONObject();
        String input = "";
        try {
            String c_gId = DeviceInfo.getCgId(ctx);
            if (c_gId != null && !c_gId.equals("") && c_gId.contains("_")) {
                String channelId = c_gId.split("_")[0];
                String gId = c_gId.split("_")[1];

                TelephonyManager telephonyManager =  (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // getSimOperator gives the MCC+MNC digits of the SIM, and the check below turns a
                // null into "" so that "mnc" is put as a string.
                String carrier = telephonyManager.getSimOperator();
                if(carrier == null || "".equals(carrier)){
                    carrier = "";
                }
                // The version fields are read for the package of AppContext's stored context, not
                // for ctx.
                json.put("version_code", getVersionCode(AppContext.getContext()));
                json.put("version_name", getVersionName(AppContext.getContext()));
                json.put("gameId", gId);
                json.put("channel_id", channelId);
                json.put("adversion", AppContext.adVersion);
                // A locked screen is sent as "0" and an unlocked one as "1".
                if (isScreenLocked) {
                    json.put("screen", "0");
                } else {
                    json.put("screen", "1");
                }
                json.put("package_list", packageList);
                json.put("packageName", ctx.getPackageName());
                json.put("mnc", carrier);
                json.put("android_id", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                String signMd5 = getSignatureMd5(ctx);
                String signSha1 = getSignatureSha1(ctx);
                String fbFormatHash = getBase64Sha1(ctx);
                json.put("md5", signMd5);
                json.put("sha1", signSha1);
                json.put("fbhash", fbFormatHash);
                json.put("unknowkey", "call" +  CryptoUtil.getKeyword() + "back");

                input = json.toString();
                // The regex removes every whitespace character in the serialized JSON, including
                // spaces inside values, so a version name "1.0 beta" is sent as "1.0beta". The
                // \\s* branch also matches empty strings, which replaceAll replaces with nothing,
                // leaving the text otherwise unchanged.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(input);
                input = m.replaceAll("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return input;
    }

    /**
     * Returns the Base64 SHA-1 digest of the first signature that yields a non-empty result.
     * Base64.NO_WRAP leaves out the trailing newline, which JSONObject would escape before the
     * whitespace strip in the callers could remove it.
     */
    private static String getBase64Sha1(Context context) {
        String packageName;
        String fbFormatHash = "";
        try {
            packageName = context.getApplicationContext().getPackageName();
            Signature[] sigs = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES).signatures;

            for (Signature signature : sigs) {
                // The "SHA" algorithm name resolves to SHA-1, which gives a 20-byte digest and a
                // 28-character Base64 string.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                fbFormatHash = new String(android.util.Base64.encode(
                        md.digest(), android.util.Base64.NO_WRAP));
                if (fbFormatHash != null && !"".equals(fbFormatHash)) {
                    return fbFormatHash;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when there are no signatures or when an attempt threw; the caller then sends an
        // empty "fbhash".
        return "";
    }

    /**
     * Fingerprints only the first signing certificate as colon-separated uppercase hex. An MD5
     * digest is 16 bytes, so the result is 47 characters long, for example "0A:FF:...". On any
     * failure it returns "".
     */
    public static String getSignatureMd5(Context context) {
        String signatureMd5 = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature sign = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sign.toByteArray());
            byte[] digest = md.digest();
            signatureMd5 = toColonHex(digest);
            if (signatureMd5 == null || "".equals(signatureMd5)) {
                signatureMd5 = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureMd5;
    }

    /**
     * Works like getSignatureMd5 but with SHA-1, so 20 bytes become 59 characters of
     * colon-separated hex. The inner catch covers digest failures and the outer one covers lookup
     * failures, and both end at the final return "".
     */
    public static String getSignatureSha1(Context context) {
        String signatureSha1 = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature sign = info.signatures[0];
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA1");
                md.update(sign.toByteArray());
                byte[] digest = md.digest();
                signatureSha1 = toColonHex(digest);
                if (signatureSha1 == null || "".equals(signatureSha1)) {
                    return "";
                }
                return signatureSha1;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes two hex digits per byte, with a colon between bytes but not after the last one.
     * {0x0A, 0xFF} becomes "0A:FF", and an empty array gives "".
     */
    public static String toColonHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            appendHexByte(bytes[i], sb);
            if (i < len - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    /**
     * The byte is widened to int with sign extension, so the masks are what keep each index in
     * 0..15. For b = -1 (0xFF), -1 & 0xf0 is 0xF0, which shifted right by 4 gives 15 and so 'F'.
     * -1 & 0x0f is also 15, so "FF" is appended.
     */
    public static void appendHexByte(byte b, StringBuffer sb) {
        final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        sb.append(digits[(b & 0xf0) >> 4]);
        sb.append(digits[b & 0x0f]);
    }

    /**
     * Works like buildPostBody but writes into the caller's JSONObject. It adds the Android
     * release and the device model, and leaves out the screen state, the package list and the
     * keyword field. The object is changed in place, so if a later step throws, the fields put so
     * far stay in it while the returned string is "".
     */
    public static String fillDeviceInfo(JSONObject json, Context ctx) {
        String input = "";
        try {
            String c_gId = DeviceInfo.getCgId(ctx);
            if (c_gId != null && !c_gId.equals("") && c_gId.contains("_")) {
                String channelId = c_gId.split("_")[0];
                String gId = c_gId.split("_")[1];
                TelephonyManager telephonyManager =  (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                String carrier = telephonyManager.getSimOperator();
                if(carrier == null || "".equals(carrier)){
                    carrier = "";
                }
                json.put("version_code", getVersionCode(AppContext.getContext()));
                json.put("version_name", getVersionName(AppContext.getContext()));
                json.put("gameId", gId);
                json.put("channel_id", channelId);
                json.put("packageName",ctx.getPackageName());
                json.put("adversion", AppContext.adVersion);
                json.put("android_version", Build.VERSION.RELEASE);
                json.put("device",Build.MODEL);
                json.put("mnc", carrier);
                json.put("android_id", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
                String signMd5 = getSignatureMd5(ctx);
                String signSha1 = getSignatureSha1(ctx);
                String fbFormatHash = getBase64Sha1(ctx);
                json.put("md5", signMd5);
                json.put("sha1", signSha1);
                json.put("fbhash", fbFormatHash);
                input = json.toString();
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(input);
                input = m.replaceAll("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Returns the manifest versionCode, or 0 if the package cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when the package cannot be found. org.json's put removes the key for a null
     * value, so "version_name" is then left out of the body.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = null;


        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


}
