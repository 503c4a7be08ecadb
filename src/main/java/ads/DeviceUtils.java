/*
 * Stateless static helpers for device and process checks, networking, intents, dialogs, views and
 * JSON. They work independently, except that isOtherProcessRunning relies on isProcessRunning
 * throwing to choose its fallback, and deserialize reads the exact shape that serialize writes.
 * Many helpers catch every exception and return null, 0, false or an empty string, so callers must
 * treat those values as failure.
 */
package ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HardwareIds")
public final class DeviceUtils {

    public static int findFreePort(Integer port) {
        boolean looking = true;
        ServerSocket serverSocket = null;
        while (looking) {
            try {
                serverSocket = new ServerSocket();
                serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
                looking = false;
            } catch (Exception e) {
                looking = true;
                port = port + 1;
            }
            // Closes the probe socket on every pass, so the returned port is left unbound for the
            // caller.
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return port;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Shows a modal dialog for hardware IDs, one per line; listener.onSave receives the text only
     * after every line passes the check, Cancel calls onCancel, and touches outside do not close
     * it.
     */
    public static void showHwidDialog(final Activity activity, final HwidListener listener) {

        @SuppressLint("InflateParams")
        View hwidView = activity.getLayoutInflater().inflate(R.layout.dialog_lock_hwid, null);

        final TextInputLayout textInputLayout = hwidView.findViewById(R.id.hwid_input_layout);

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(activity.getString(R.string.lock_hwid));
        alertDialog.setView(hwidView);

        // An empty handler here only creates the button; its real click handling is set after
        // show.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.done), (dialog, which) -> {
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), (dialog, which) -> listener.onCancel());
        // Checked with find rather than matches, so a line passes when it contains 32 hex digits
        // anywhere, even with other text around them, while a line with only 31 fails.
        Pattern pattern = Pattern.compile("([a-fA-F\\d]{32})");


        alertDialog.show();
        final AlertDialog shownDialog = alertDialog;
        // The button exists only after show; replacing its click listener keeps the dialog open on
        // rejected input, since a listener set through setButton dismisses it on every click.
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        button.setOnClickListener(view -> {
            if (textInputLayout.getEditText().getText().toString().trim().equals("")) {
                textInputLayout.getEditText().setError(activity.getString(R.string.field_required));
                textInputLayout.requestFocus();
            } else {
                String hwid = textInputLayout.getEditText().getText().toString();
                // Lines are checked in order and the first bad one stops the save; the message
                // counts from 1, so a bad second line reports index 2.
                String[] strings = hwid.split("\n");
                for (int i = 0; i < strings.length; i++) {
                    String s = strings[i];
                    if (!pattern.matcher(s).find()) {
                        String error = String.format(Locale.ENGLISH, "Invalid Hardware ID format at index %d", i + 1);
                        util.ToastHelper.show(activity, error);
                        return;
                    }
                }

                // The listener gets the untrimmed text with its newlines.
                listener.onSave(hwid);
                shownDialog.dismiss();
            }
        });
    }


    /**
     * The JSON travels in the json extra; from Android O onward the service is started in the
     * foreground, which obliges it to call startForeground shortly after starting.
     */
    public static void startServiceWithJson(Service service, Class<?> clazz, String json) {

        final Intent intent = new Intent(service, clazz);
        intent.putExtra("json", json);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.startForegroundService(intent);
        } else {
            service.startService(intent);
        }
    }

    /**
     * Resolves the attribute to a resource id and loads that color; when the attribute is missing
     * or holds no color resource, getColor throws and 0 is returned.
     */
    public static int resolveThemeColor(Context context, int attr) {
        try {
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(attr, outValue, true);
            return ContextCompat.getColor(context, outValue.resourceId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the MD5 of the ANDROID_ID string as 32 uppercase hex digits, or null when the id is
     * absent or hashing fails.
     */
    public static String getAndroidIdHash(Context context) {
        try {
            @SuppressLint("HardwareIds") String buildSerial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (buildSerial != null) {
                final MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(buildSerial.getBytes());
                byte[] messageDigest = digest.digest();
                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest) {
                    // %02X keeps leading zeros and prints a Byte as unsigned, so every byte gives
                    // exactly two digits, such as 0A for ten.
                    hexString.append(String.format(Locale.ENGLISH, "%02X", aMessageDigest));
                }
                return hexString.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Builds one line of the form Running on brand model (device); Android: release (sdk)
     * incremental; ABIs: [...]; the SOC part is added only from API 31, where those Build fields
     * exist, and any failure gives an empty string.
     */
    public static String getDeviceInfo() {
        try {
            StringBuilder info = new StringBuilder("Running on ");
            info.append(Build.BRAND).append(" ").append(Build.MODEL).append(" (").append(Build.DEVICE).append("); ");
            if (Build.VERSION.SDK_INT >= 31) {
                info.append("SOC: ").append(Build.HARDWARE).append("-").append(Build.SOC_MANUFACTURER).append("-").append(Build.SOC_MODEL).append("; ");
            }
            info.append("Android: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(") ").append(Build.VERSION.INCREMENTAL).append("; ").append("ABIs: ").append(Arrays.toString(Build.SUPPORTED_ABIS));
            return info.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the first non-IPv6 address of the interface whose name matches exactly, or null when
     * no name matches, only IPv6 addresses exist, or enumeration fails.
     */
    public static String getInterfaceAddress(String name) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            int size = interfaces.size();
            for (int i = 0; i < size; i++) {
                NetworkInterface intf = interfaces.get(i);
                if (intf.getName().equals(name)) {
                    for (InterfaceAddress addr : intf.getInterfaceAddresses()) {
                        if (!(addr.getAddress() instanceof Inet6Address)) {
                            return addr.getAddress().getHostAddress();
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs later and never
     * inline.
     */
    public static void runOnMainThread(Runnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }


    public static String getProcessCmdline() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                // trim also strips the NUL separators at the ends of the line, since it removes
                // every leading and trailing char up to U+0020.
                String line = bufferedReader.readLine().trim();
                if (TextUtils.isEmpty(line)) {
                    line = null;
                }
                bufferedReader.close();
                return line;
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Either the leanback feature or a television UI mode is enough.
     */
    public static boolean isTelevision(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (packageManager.hasSystemFeature("android.software.leanback") || (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION));
    }


    /**
     * Compares at day granularity: today is formatted and reparsed to drop its time of day, so a
     * date equal to today is not expired and only an earlier one is. Null or unparsable input
     * counts as not expired.
     */
    public static boolean isExpiredDate(String expDateStr) {
        if (expDateStr == null) return false;
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            Date expDate = simpleDateFormat.parse(expDateStr);
            return (expDate != null && expDate.compareTo(currentDate) < 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null, empty and the exact lowercase string none all count as empty.
     */
    public static boolean isEmptyOrNone(String text) {
        return (TextUtils.isEmpty(text) || "none".equals(text));
    }


    /**
     * Looks for an opening tag: the lookaheads reject a less-than sign followed by ! or /, so <b>
     * and <br/> match while </b> or a comment alone do not.
     */
    public static boolean containsHtmlTag(final String value) {
        final Pattern htmlPattern = Pattern.compile("<(?!!)(?!/)\\s*([a-zA-Z0-9]+)(.*?)>");
        return htmlPattern.matcher(value).find();
    }

    /**
     * Tries the ps scan first; if it throws, including when ps lists no process of this package,
     * it falls back to ActivityManager and looks for a process name starting with the package name
     * under a different pid.
     */
    public static boolean isOtherProcessRunning(Context context) {
        int myPid = android.os.Process.myPid();
        final String processName = context.getPackageName();
        boolean found = false;
        try {
            return isProcessRunning(myPid, processName);
        } catch (Exception e) {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                    if (appProcess.processName != null && appProcess.processName.startsWith(processName) && appProcess.pid != myPid) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns true at the first row whose name starts with processName and whose pid differs from
     * myPid; for example, with myPid 123, rows 123 pkg and 456 pkg:remote return true at the
     * second. False means every matching row was this process, and an exception means no row
     * matched.
     */
    public static boolean isProcessRunning(int myPid, final String processName) throws Exception {
        boolean found = false;
        final Process process = Runtime.getRuntime().exec("ps -A -o PID,NAME");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Runs of whitespace collapse to one space so that split[0] is the pid and
                // split[1] the name.
                String[] split = line.trim().replaceAll("\\s+", " ").split(" ");
                if (split.length > 1) {
                    try {
                        if (split[1].startsWith(processName)) {
                            found = true;
                            try {
                                // A matching row whose pid is not a number still counts as found
                                // but cannot return true.
                                final int pid = Integer.parseInt(split[0]);
                                // Another process of this package is running
                                if (pid != myPid) {
                                    return true;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            // Read errors propagate, which makes isOtherProcessRunning use its fallback.
            throw new IOException(e);
        } finally {
            try {
                process.destroy();
            } catch (Exception ignored) {
            }
        }
        if (!found) {
            throw new Exception("Unable to find " + processName);
        }
        return false;
    }


    /**
     * Expects an object whose class key names a class loadable by Class.forName and whose object
     * key holds that class's Gson form; a missing key or bad JSON throws JSONException.
     */
    public static Object deserialize(String json) throws ClassNotFoundException, JSONException {
        final JSONObject jsonObject = new JSONObject(json);
        final String className = jsonObject.getString("class");
        final Class<?> clazz = Class.forName(className);
        final JSONObject jsonObjectData = jsonObject.getJSONObject("object");
        final Gson gson = new Gson();
        return gson.fromJson(jsonObjectData.toString(), clazz);
    }

    /**
     * Gson output that is not a JSON object, such as for a String or a number, makes new
     * JSONObject throw.
     */
    public static String serialize(Object object) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        final Class<?> clazz = object.getClass();
        jsonObject.put("class", clazz.getName());
        final Gson gson = new Gson();
        final String json = gson.toJson(object, clazz);
        jsonObject.put("object", new JSONObject(json));
        return jsonObject.toString();
    }


    /**
     * Only the last path segment of uri names the asset, looked up at the assets root, so
     * a/b/page.html opens the asset page.html. It is copied into the cache directory and opened
     * with a read grant; a uri with no segment does nothing, and a missing asset throws before any
     * intent is sent.
     */
    public static void openAssetHtml(Context context, String uri) throws IOException {

        final String lastPathSegment = Uri.parse(uri).getLastPathSegment();
        if (lastPathSegment == null) return;
        final File tempFile = new File(context.getCacheDir(), lastPathSegment);
        try (InputStream inputStream = context.getAssets().open(lastPathSegment);
             OutputStream outputStream = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        }
        // The authority must belong to a FileProvider declared for this package whose paths cover
        // the cache directory, or getUriForFile throws IllegalArgumentException.
        final Uri fileUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".file",
                tempFile);


        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(fileUri, "text/html");
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(viewIntent);

    }


    public static CharSequence fromHtmlTrimmed(String html) {
        //noinspection deprecation
        CharSequence text = Html.fromHtml(html);
        if (text == null) return "";
        int length = text.length();
        try {
            // Walks back to the last non-whitespace char; text that is all whitespace ends at -1
            // and becomes empty through subSequence(0, 0), while leading whitespace is kept.
            for (length--; length >= 0; length--) {
                if (!Character.isWhitespace(text.charAt(length))) {
                    break;
                }
            }
            text = text.subSequence(0, length + 1);
            return text;
        } catch (Exception e) {
            return text;
        }
    }


    /**
     * With \A as delimiter, next returns all remaining input as one token, so the loop normally
     * runs once; an empty resource gives an empty string.
     */
    public static String readRawResource(int res, Context context) throws IOException {
        try (InputStream inputStream = context.getResources().openRawResource(res); Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A")) {
            StringBuilder builder = new StringBuilder();
            while (scanner.hasNext()) {
                builder.append(scanner.next());
            }
            return builder.toString();
        }
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_EXPORTED keeps the receiver reachable by other apps, as the two-argument
            // call does on older versions.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }


    public static void setEllipsizeMarquee(TextView tv, TextUtils.TruncateAt ellipsize) {
        if (tv.getEllipsize() != ellipsize) {
            tv.setEllipsize(ellipsize);
        }
        // A marquee scrolls only while the view is selected, so selection is on for MARQUEE and
        // off for every other mode.
        tv.setSelected(ellipsize == TextUtils.TruncateAt.MARQUEE);
    }

    public static void openAppSettings(Context context) {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }


    /**
     * Shares plain text through the system chooser.
     */
    public static void shareText(Context context, String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        final Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a context that is not an activity needs a new task, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Routing hotspot clients through the VPN needs root, so this is true when an su binary is
     * on the device.
     */
    public static boolean isVpnTetheringAvailable(Context context) {
        // Only checks that an executable file named su exists in one of these directories; the
        // file is not run.
        for (String dir : new String[]{"/system/bin", "/system/xbin", "/system/sbin", "/sbin", "/su/bin", "/vendor/bin"}) {
            if (new File(dir, "su").canExecute()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Receives the results of showHwidDialog: onSave gets the checked text and onCancel fires from
     * the negative button.
     */
    public interface HwidListener {
        void onSave(String hwid);

        void onCancel();
    }
}
