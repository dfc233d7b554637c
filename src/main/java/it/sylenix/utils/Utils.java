/*
 * Static helpers shared across the app: a stored application Context (set through setContext)
 * backs every method here that takes no Context, so setContext must run before getString, share,
 * contactUs, the purchase launchers, the promo checks and the backup calls. Other groups cover
 * network checks, loading JSON and bitmaps from assets or a URL with power-of-two downsampling,
 * dp/pixel conversion, duration formatting, and filling or saving the main screen's display texts.
 * Feature access is decided by isOwnedFunction, which combines Constants.ownedSkus with promotion
 * windows read from downloaded text files. Use counts for those promotions are kept in
 * SharedPreferences, and every change is followed by a BackupManager notification.
 */
package it.sylenix.utils;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.licensing.util.Inventory;
import com.google.android.vending.licensing.util.SkuDetails;

import it.sylenix.activities.Constants;
import it.sylenix.activities.DisplayText;
import it.sylenix.activities.InAppPurchaseActivity;
import it.sylenix.photographerlibrary.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Appended on its own line after the share text in share(); it is a mutable static, so a
     * change here alters every later share.
     */
    public static String SHARE_LINK = "http://sharelink.example";

    public static String SHOW_HELP_ON_SETTINGS_PARAM = "SHOW_HELP_ON_SETTINGS_PARAM";

    /*
     * Provides application context to singleton objects.
     */
    private static Context context=null;

    /**
     * Stores the context used by all methods here that take no Context; those methods depend on
     * this having been called first.
     */
    public static void setContext(Context _context) {
        context = _context;
    }

    /**
     * The check is a case-sensitive substring test on the package name, so only an uppercase
     * "DEMO" marks the free build.
     */
    public static boolean isFreeApplication(Context context) {
        return context.getPackageName().contains("DEMO");
    }

    /**
     * Gives the full app URL by default and switches to the free app URL only when
     * isFreeApplication is true.
     */
    public static String getPlusOneButtonUrl(Context context) {
        String ret = Constants.URL_APP_FULL;
        if(isFreeApplication(context)) {
            ret = Constants.URL_APP_FREE;
        }
        return ret;
    }

    /**
     * Negative ids skip the lookup and yield null. Any exception during the lookup, including a
     * missing resource or no context set yet, is swallowed and also yields null.
     */
    public static String getString(int resourceStringId) {
        String ret = null;
        if(resourceStringId >= 0) {
            try {
                ret = context.getString(resourceStringId);
            }
            catch(Exception err) {
            }
        }
        return ret;
    }

    /**
     * Reads the static int field named variableName from class c by reflection and returns -1 when
     * no such field exists or it can't be read as an int. Passing the Field as the instance
     * argument has no effect for a static field. A -1 result makes getString return null without a
     * lookup.
     */
    public static int getResourceId(String variableName, Context context,
                                    Class<?> c) {
        int ret = -1;
        try {
            Field idField = c.getDeclaredField(variableName);
            ret = idField.getInt(idField);
        } catch (Exception e) {
        }
        return ret;
    }

    /*
     * Returns a un-referenced copy of str.
     * If str is NULL, returns an empty String.
     */
    public static final String blankifNULL(String str) {
        return (str != null ? new String(str) : "");
    }


    /*
     * Returns TRUE if str is NULL or an empty String.
     */
    public static final boolean isEmpty(String str) {
        // Whitespace-only strings also count as empty, because the value is trimmed before the
        // comparison: "  " gives true.
        return (str == null || "".equals(str.trim()));
    }

    /*
     * Returns TRUE if num is zero.
     */
    public static final boolean isEmpty(float num) {
        // Exact comparison, so -0.0f counts as empty but 0.0001f does not.
        return (num == 0);
    }

    public static void createToastAlert(Context context, String toastMessage, int duration) {
        // new String(toastMessage) throws NullPointerException for a null message before any toast
        // is built.
        CharSequence text = new String(toastMessage);
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Tries Wi-Fi, then WiMAX, then mobile, and stops at the first network that qualifies. A
     * network qualifies only if it is connected, available, not roaming and not a failover. A
     * roaming mobile-only connection therefore returns false, as does a missing
     * ConnectivityManager.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean ret = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo info = null;

            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null)
            {
                ret = (info.isConnected() && info.isAvailable() && !info.isRoaming() && !info.isFailover());
            }

            if ( !ret )
            {
                info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                if (info != null)
                {
                    ret = (info.isConnected() && info.isAvailable() && !info.isRoaming() && !info.isFailover());
                }
            }

            if ( !ret )
            {
                info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null)
                {
                    ret = (info.isConnected() && info.isAvailable() && !info.isRoaming() && !info.isFailover());
                }
            }
        }
        return ret;
    }

    /**
     * Reads dump/data.json from the assets one line at a time and joins the lines with no
     * separator, so newlines are dropped. On an IOException the empty string is returned.
     */
    public static String getJsonDataStringFromAsset(Context context){
        String ret = "";
        InputStream is = null;
        try {
            is = context.getAssets().open("dump/data.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer jsonsb = new StringBuffer();
            String buffer = null;
            while((buffer = reader.readLine()) != null){
                jsonsb.append(buffer);
            }
            // Uri.decode turns percent-escaped sequences in the joined text back into characters
            // before the JSON is returned.
            ret = Uri.decode(jsonsb.toString());
        } catch (IOException e) {
            Log.e("getJsonDataStringFromAsset", e.getMessage());
            e.printStackTrace();
        } finally {
            if(is!=null) try { is.close(); } catch (IOException e) { }
        }
        return ret;
    }

    /**
     * With inSampleSize 2, each dimension is halved, giving a quarter of the pixels; full screen
     * keeps 1. Any failure, including a missing asset, returns null.
     */
    @Deprecated
    public static Bitmap getBitmapFromAsset(Context context, String imageName, boolean fullScreen){
        Bitmap ret = null;
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = fullScreen ? 1 : 2;
            is = context.getAssets().open("images/" + imageName);
            ret = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            Log.e("getJsonDataStringFromAsset", e.getMessage());
            e.printStackTrace();
        } finally {
            if(is!=null) try { is.close(); } catch (IOException e) { }
        }
        return ret;
    }

    /**
     * Downloads the URL into file f and then decodes that file through decodeFile, scaled against
     * screenWidth. Connect and read each time out after 30 seconds, and redirects are followed.
     * Any exception returns null, and the connection and streams are released in finally.
     */
    public static Bitmap getBitmapFromUrl(Context context, String strurl, File f, int screenWidth, boolean fullScreen){
        Bitmap ret = null;
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            URL imageUrl = new URL(strurl);
            conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();
            os = new FileOutputStream(f);
            it.sylenix.images.Utils.CopyStream(is, os);
            // Closing here makes sure the whole download is written to f before decodeFile reopens
            // it. The second close in finally does nothing for a stream that is already closed.
            os.close();
            ret = decodeFile(f, screenWidth);
        } catch (Exception e) {
            Log.e("getJsonDataStringFromAsset", e.getMessage());
            e.printStackTrace();
        } finally {
            if(is!=null) try { is.close(); } catch (IOException e) { }
            if(os!=null) try { os.close(); } catch (IOException e) { }
            if(conn!=null) conn.disconnect();
        }
        return ret;
    }

    //decodes image and scales it to reduce memory consumption
    public static Bitmap decodeFile(File f, int screenWidth){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1=new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,o);
            stream1.close();

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE=screenWidth;
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            while(true){
                // Halving continues only while both halved sides stay at or above screenWidth, so
                // the shorter side governs. Example: a 4000x3000 image with width 720 goes to
                // 2000x1500 (scale 2), then 1000x750 (scale 4), then stops because 500 < 720, so
                // it decodes near 1000x750.
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            FileInputStream stream2=new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a text/plain ACTION_SEND chooser carrying the app name, description, share text and
     * SHARE_LINK. FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an
     * Activity. If no activity can handle the chooser, the error is shown as a long toast.
     */
    public static void share(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_description));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n" + SHARE_LINK);
        try {
            context.startActivity(Intent.createChooser(sendIntent, getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
            createToastAlert(context, "error: " + ex.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens a chooser for apps that handle the mailto address set as the intent data, with a fixed
     * subject and an empty body; failures are reported by toast.
     */
    public static void contactUs() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SENDTO);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Photographer");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
        sendIntent.setData(Uri.parse("mailto:support@vendor.example"));
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(sendIntent, getString(R.string.contact_us)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
            createToastAlert(context, "error: " + ex.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Routes through buySku using the stored context and Constants.mainActivity as the activity to
     * bring back.
     */
    public static void showBuyOnMarketMessage(String sku_to_buy) {
        buySku(sku_to_buy, context, Constants.mainActivity);
    }

    /**
     * Starts InAppPurchaseActivity in a new task, passing the SKU under its SKU_TO_BUY_PARAM
     * extra.
     */
    public static void launchInAppPurchases(String sku_to_buy) {
        Intent i = new Intent(context, InAppPurchaseActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(InAppPurchaseActivity.SKU_TO_BUY_PARAM, sku_to_buy);
        context.startActivity(i);
    }

    /**
     * Does not purchase anything itself. It relaunches the main activity's class with CLEAR_TOP,
     * which finishes activities stacked above an existing instance. The extras carry the buy flag,
     * the SKU and a device payload, and the receiving activity starts the purchase. mainActivity
     * is used only for its class.
     */
    public static void buySku(String sku_to_buy, Context context, Activity mainActivity) {
        Log.d("Photographer", "Buy " + sku_to_buy + " button clicked.");
        String payload = getPayload(context);
        // Bring the main activity back to front and let it start the purchase
        Intent intent = new Intent(context, mainActivity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constants.BUY_SOMETHING_PARAMETER, true);
        intent.putExtra(Constants.BUY_SKU_PARAMETER, sku_to_buy);
        intent.putExtra(Constants.BUY_PAYLOAD_PARAMETER, payload);
        context.startActivity(intent);
    }

    /**
     * The payload is the device's Settings.Secure.ANDROID_ID, which ties a purchase request to
     * this device.
     */
    public static String getPayload(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static float getPixelFromDp(float dp, Context context){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // 160 dpi is the baseline where 1 dp equals 1 px; at 480 dpi the factor is 3, so 10 dp
        // gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float getDpFromPixel(float px, Context context){
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Inverse of getPixelFromDp: 30 px at 480 dpi gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Everything counts as owned when full_app is owned, when the build is not free, or when
     * checkThings is true and a promotion is active. Otherwise only the functionId entry in
     * ownedSkus decides, with a missing entry meaning false. isPromoTime runs only for free builds
     * with checkThings true, and then it always decrements the promotion counters, so each such
     * check uses up one promotion use.
     */
    public static boolean isOwnedFunction(String functionId, boolean checkThings) {
        Boolean bIsFull = Constants.ownedSkus.get("full_app");
        bIsFull = (bIsFull == null ? false : bIsFull);
        boolean bFull = (Constants.bFreeApplication && (!checkThings || !isPromoTime(checkThings))) ? false : true;
        // If App is full than pretend to own any functions.
        bFull = (bFull || bIsFull);
        return bFull ? true
                //if App is not full, only the owned functions are available.
                : (Constants.ownedSkus.get(functionId) == null) ? false
                : Constants.ownedSkus.get(functionId);
    }

    /**
     * Clears allSkus first so SKUs from an earlier inventory can't linger. It then copies details
     * only for the six fixed SKU ids, skipping any the inventory lacks and ignoring all others.
     */
    public static void LoadAllSkus(Inventory inventory){
        SkuDetails temp;
        Constants.allSkus.clear();
        temp = inventory.getSkuDetails("full_app");
        if(temp != null){
            Constants.allSkus.put("full_app", temp);
        }
        temp = inventory.getSkuDetails("main_upgrade");
        if(temp != null){
            Constants.allSkus.put("main_upgrade", temp);
        }
        temp = inventory.getSkuDetails("ad_banner_remover");
        if(temp != null){
            Constants.allSkus.put("ad_banner_remover", temp);
        }
        temp = inventory.getSkuDetails("dof_calculator");
        if(temp != null){
            Constants.allSkus.put("dof_calculator", temp);
        }
        temp = inventory.getSkuDetails("exp_calculator");
        if(temp != null){
            Constants.allSkus.put("exp_calculator", temp);
        }
        temp = inventory.getSkuDetails("timelapse_calculator");
        if(temp != null){
            Constants.allSkus.put("timelapse_calculator", temp);
        }
    }

    /**
     * Checks the first promotion, then the free-time one. Free time counts only while the first
     * promotion is not used up, but its file and counter are still refreshed and decremented in
     * either case, so both counters advance together. The result is true if either promotion is
     * valid.
     */
    public static boolean isPromoTime(boolean decreaseTimes) {
        boolean isValidPromo = false;
        boolean isConsumedPromo = false;
        boolean isValidFreeTime = false;

        //Read promo times remaining, decreasing them if requested
        Bundle promo = stillValidPromo(Constants.URL_PROMO_CHRISTMAS_2014, Constants.PREF_PROMO_CHRISTMAS_2014, decreaseTimes);
        isValidPromo = promo.getBoolean("isValid", false);
        isConsumedPromo = promo.getBoolean("isConsumed", false);
        if (!isConsumedPromo) {
            Bundle freeTime = stillValidPromo(Constants.URL_FREE_TIME, Constants.PREF_FREE_TIME, decreaseTimes);
            isValidFreeTime = freeTime.getBoolean("isValid", false);
        } else {
            //consumed promo times: free time is updated but stays disabled
            stillValidPromo(Constants.URL_FREE_TIME, Constants.PREF_FREE_TIME, decreaseTimes);
        }
        return (isValidPromo || isValidFreeTime);
    }

    /**
     * Caches the promo text for promoUrl in a temp file and deletes it when it is more than 3
     * whole days old. Integer division means 3 days 23 hours still counts as 3, so the file is
     * kept. After a fresh download it asks BackupManager for a restore so counters saved in a
     * backup can return. The result Bundle always holds both isValid and isConsumed, which stay
     * false when no readable file exists.
     */
    private static Bundle stillValidPromo(String promoUrl, String promoPref, boolean decreaseTimes) {
        Bundle ret = new Bundle();
        boolean isValid = false;
        boolean isConsumed = false;
        File f = FileUtils.getTempFile(context, promoUrl);
        if(f != null) {
            if (f.exists()) {
                Date lastModDate = new Date(f.lastModified());
                Date now = new Date();
                long diff = now.getTime() - lastModDate.getTime();
                long diffDays = diff / 1000 / 60 / 60 / 24;
                if (diffDays > 3) {
                    f.delete();
                }
            }
            if (!f.exists()) {
                FileUtils.downloadTextFile(context, promoUrl);
                requestRestore();
            }
        }
        if(f!=null && f.exists()) {
            // Read text from file
            InputStream is = null;
            try {
                is = context.openFileInput(f.getName());
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                // The text must be an 8-digit start, one separator, an 8-digit end, one separator,
                // then the use count, as in AAAAAAAA-BBBBBBBB-N. A shorter or non-numeric text
                // throws, and the catch below then deletes the file.
                int validFromFile = Integer.valueOf(total.toString().substring(0, 8));
                int validToFile = Integer.valueOf(total.toString().substring(9, 17));
                int timesFile = Integer.valueOf(total.toString().substring(18));

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // On first use the stored entry defaults to the file's own values. Once stored,
                // the start and end dates are only ever rewritten from the stored entry, so a
                // later file with new dates does not change them.
                String prefFound = preferences.getString(promoPref, validFromFile + "-" + validToFile + "-" + timesFile);
                int validFromPrefs = Integer.valueOf(prefFound.toString().substring(0, 8));
                int validToPrefs = Integer.valueOf(prefFound.toString().substring(9, 17));
                int timesPrefs = Integer.valueOf(prefFound.toString().substring(18));
                if (decreaseTimes) {
                    // A stored end date or count above the file's marks the promotion invalid by
                    // setting the count to -1. Otherwise one use is spent. Example: file count 3
                    // gives stored counts 2, 1, 0, then -1 over four calls.
                    if (validToPrefs > validToFile || timesPrefs > timesFile) {
                        // stored values exceed the file's ones: invalidate the promo.
                        timesPrefs = -1;
                    } else {
                        timesPrefs--;
                    }
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString(promoPref, validFromPrefs + "-" + validToPrefs + "-" + timesPrefs);
                    editor.commit();
                    requestBackup();
                }
                String format = "yyyyMMdd";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                // Formatting today as a yyyyMMdd integer lets plain integer comparison order the
                // dates.
                int today = Integer.valueOf(sdf.format(new Date()));
                // With count 0 the promotion is still valid but already consumed; at -1 it is
                // neither valid nor still available.
                isValid = (validFromPrefs <= today && validToPrefs >= today && timesPrefs >= 0);
                isConsumed = timesPrefs <= 0;
            } catch (Exception e) {
                // Any read or parse failure, including a malformed stored entry, discards the file
                // so the next call downloads it again; the result stays false/false.
                if (f != null && f.exists()) {
                    //error reading promo file, must discard it!!
                    f.delete();
                }
            } finally {
                if (is != null) try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        ret.putBoolean("isValid", isValid);
        ret.putBoolean("isConsumed", isConsumed);
        return ret;
    }

    /**
     * Shows hours and minutes only, dropping seconds, and hours do not wrap at 24. Example:
     * 3,725,000 ms is 3725 s, which gives 5 s, then 62 min, which gives 2 min and 1 h, so "01:02".
     * A null duration gives "".
     */
    public static String formatHM(Number duration) {
        String res = "";
        if(duration != null) {
            long ms = duration.longValue() / ONE_MILLISECOND;
            int milliseconds = (int)(ms % MILLISECONDS_IN_A_SECOND);
            ms = ms / MILLISECONDS_IN_A_SECOND;
            int seconds = (int)(ms % SECONDS_IN_A_MINUTE);
            ms = ms / SECONDS_IN_A_MINUTE;
            int minutes = (int)(ms % MINUTES_IN_AN_HOUR);
            int hours = (int)(ms / MINUTES_IN_AN_HOUR);
            res = String.format("%02d:%02d", hours, minutes);
        }
        return res;
    }

    /**
     * Prints total whole seconds with no minute split, padded to two digits: 7,000 ms gives "07"
     * and 125,400 ms gives "125".
     */
    public static String formatS(Number duration) {
        String res = "";
        if(duration != null) {
            long ms = duration.longValue() / ONE_MILLISECOND;
            int milliseconds = (int)(ms % MILLISECONDS_IN_A_SECOND);
            ms = ms / MILLISECONDS_IN_A_SECOND;
            int seconds = (int)(ms);
            res = String.format("%02d", seconds, milliseconds);
        }
        return res;
    }

    /**
     * Minutes do not wrap at 60: 3,725,000 ms gives 62 minutes 5 seconds, so "62:05".
     */
    public static String formatMS(Number duration) {
        String res = "";
        if(duration != null) {
            long ms = duration.longValue() / ONE_MILLISECOND;
            int milliseconds = (int)(ms % MILLISECONDS_IN_A_SECOND);
            ms = ms / MILLISECONDS_IN_A_SECOND;
            int seconds = (int)(ms % SECONDS_IN_A_MINUTE);
            int minutes = (int)(ms / SECONDS_IN_A_MINUTE);
            res = String.format("%02d:%02d", minutes, seconds);
        }
        return res;
    }

    /**
     * 3,725,000 ms gives "01:02:05". Java's % keeps the sign, so negative durations give negative
     * fields.
     */
    public static String formatHMS(Number duration) {
        String res = "";
        if(duration != null) {
            long ms = duration.longValue() / ONE_MILLISECOND;
            int milliseconds = (int)(ms % MILLISECONDS_IN_A_SECOND);
            ms = ms / MILLISECONDS_IN_A_SECOND;
            int seconds = (int)(ms % SECONDS_IN_A_MINUTE);
            ms = ms / SECONDS_IN_A_MINUTE;
            int minutes = (int)(ms % MINUTES_IN_AN_HOUR);
            int hours = (int)(ms / MINUTES_IN_AN_HOUR);
            res = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return res;
    }

    /**
     * ONE_MILLISECOND is the divisor in the format methods, so their durations are read as
     * milliseconds; ONE_DAY works out to 86,400,000.
     */
    public static final long ONE_MILLISECOND = 1;
    public static final long ONE_SECOND = 1000 * ONE_MILLISECOND;
    public static final long ONE_MINUTE = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long MILLISECONDS_IN_A_SECOND = 1000L;
    public static final long SECONDS_IN_A_MINUTE = 60L;
    public static final long MINUTES_IN_AN_HOUR = 60L;
    public static final long HOURS_IN_A_DAY = 24L;
    public static final long DAYS_IN_A_WEEK = 7L;
    /**
     * A month is taken as a flat 30 days and a year as 365 days.
     */
    public static final long DAYS_IN_A_MONTH = 30L;
    public static final long DAYS_IN_A_YEAR = 365L;

    // Save in Shared preference entries each display text in main screen.
    public static void saveDisplayTexts(DisplayText displayText, Context baseContext) {
        // All thirteen strings go under their DisplayText keys in a single synchronous commit,
        // after which BackupManager is told the data changed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(baseContext).edit();
        editor.putString(DisplayText.DISPLAY_TEXT_MAIN,displayText.getDisplayTextMain());
        editor.putString(DisplayText.DISPLAY_LABEL_1,displayText.getDisplayLabel1());
        editor.putString(DisplayText.DISPLAY_TEXT_1,displayText.getDisplayText1());
        editor.putString(DisplayText.DISPLAY_LABEL_2,displayText.getDisplayLabel2());
        editor.putString(DisplayText.DISPLAY_TEXT_2,displayText.getDisplayText2());
        editor.putString(DisplayText.DISPLAY_LABEL_3,displayText.getDisplayLabel3());
        editor.putString(DisplayText.DISPLAY_TEXT_3,displayText.getDisplayText3());
        editor.putString(DisplayText.DISPLAY_LABEL_4,displayText.getDisplayLabel4());
        editor.putString(DisplayText.DISPLAY_TEXT_4,displayText.getDisplayText4());
        editor.putString(DisplayText.DISPLAY_LABEL_5,displayText.getDisplayLabel5());
        editor.putString(DisplayText.DISPLAY_TEXT_5,displayText.getDisplayText5());
        editor.putString(DisplayText.DISPLAY_LABEL_6,displayText.getDisplayLabel6());
        editor.putString(DisplayText.DISPLAY_TEXT_6,displayText.getDisplayText6());
        editor.commit();
        Utils.requestBackup();
    }

    public static void setDisplayTexts(String sDisplayTextMain, boolean bOnTop, Typeface digitalFont, Activity activity){
        // Shows only the main text and blanks the twelve label and text views, so values left from
        // an earlier screen are cleared.
        setDisplayTexts(sDisplayTextMain, "", "", "", "", "", "", "", "", "", "", "", "", bOnTop, digitalFont, activity);
    }

    /**
     * Requires the activity's layout to contain all thirteen view ids, because each findViewById
     * result is used without a null check. Every view gets the same typeface.
     */
    public static void setDisplayTexts(String sDisplayTextMain, String sDisplayLabel1, String sDisplayText1, String sDisplayLabel2, String sDisplayText2, String sDisplayLabel3, String sDisplayText3, String sDisplayLabel4, String sDisplayText4, String sDisplayLabel5, String sDisplayText5, String sDisplayLabel6, String sDisplayText6, boolean bOnTop, Typeface digitalFont, Activity activity) {
        TextView displayTextMain = (TextView) activity.findViewById(R.id.displayTextMain);
        displayTextMain.setTypeface(digitalFont);
        // The main text is stretched 1.5 times horizontally when bOnTop is true and reset to 1
        // otherwise, so an earlier stretch does not carry over.
        if(bOnTop) {
            displayTextMain.setTextScaleX(1.5f);
        }
        else{
            displayTextMain.setTextScaleX(1);
        }
        displayTextMain.setText(sDisplayTextMain);
        TextView displayLabel1 = (TextView) activity.findViewById(R.id.displayLabel1);
        displayLabel1.setTypeface(digitalFont);
        displayLabel1.setText(sDisplayLabel1);
        TextView displayText1 = (TextView) activity.findViewById(R.id.displayText1);
        displayText1.setTypeface(digitalFont);
        displayText1.setText(sDisplayText1);
        TextView displayLabel2 = (TextView) activity.findViewById(R.id.displayLabel2);
        displayLabel2.setTypeface(digitalFont);
        displayLabel2.setText(sDisplayLabel2);
        TextView displayText2 = (TextView) activity.findViewById(R.id.displayText2);
        displayText2.setTypeface(digitalFont);
        displayText2.setText(sDisplayText2);
        TextView displayLabel3 = (TextView) activity.findViewById(R.id.displayLabel3);
        displayLabel3.setTypeface(digitalFont);
        displayLabel3.setText(sDisplayLabel3);
        TextView displayText3 = (TextView) activity.findViewById(R.id.displayText3);
        displayText3.setTypeface(digitalFont);
        displayText3.setText(sDisplayText3);
        TextView displayLabel4 = (TextView) activity.findViewById(R.id.displayLabel4);
        displayLabel4.setTypeface(digitalFont);
        displayLabel4.setText(sDisplayLabel4);
        TextView displayText4 = (TextView) activity.findViewById(R.id.displayText4);
        displayText4.setTypeface(digitalFont);
        displayText4.setText(sDisplayText4);
        TextView displayLabel5 = (TextView) activity.findViewById(R.id.displayLabel5);
        displayLabel5.setTypeface(digitalFont);
        displayLabel5.setText(sDisplayLabel5);
        TextView displayText5 = (TextView) activity.findViewById(R.id.displayText5);
        displayText5.setTypeface(digitalFont);
        displayText5.setText(sDisplayText5);
        TextView displayLabel6 = (TextView) activity.findViewById(R.id.displayLabel6);
        displayLabel6.setTypeface(digitalFont);
        displayLabel6.setText(sDisplayLabel6);
        TextView displayText6 = (TextView) activity.findViewById(R.id.displayText6);
        displayText6.setTypeface(digitalFont);
        displayText6.setText(sDisplayText6);
    }

    /**
     * dataChanged only schedules a backup pass; any exception, such as one from a null stored
     * context, is ignored.
     */
    public static void requestBackup() {
        try {
            BackupManager bm = new BackupManager(context);
            bm.dataChanged();
        }catch(Exception ignore){}
    }

    /**
     * Asks for this app's backed-up data to be restored, and the observer ignores the outcome.
     * stillValidPromo calls this after downloading a promo file again.
     */
    public static void requestRestore() {
        try {
            BackupManager bm = new BackupManager(context);
            bm.requestRestore(new RestoreObserver() {
                @Override
                public void restoreFinished(int error) {
                    //Ignore!!!
                }
            });
        } catch (Exception ignore) {
        }
    }
}
