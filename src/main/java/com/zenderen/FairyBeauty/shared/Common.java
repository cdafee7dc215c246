/*
 * Groups the app's shared helpers: constants for storage paths and request codes, plus three
 * nested classes. Helpers converts units, hides the keyboard and switches locale. It also formats
 * dates in the language that AppPreferences has stored, builds navigation chooser intents from a
 * Place, wraps HTML for web views and draws QR bitmaps. Camera finds the image folders, and
 * AppPreferences reads and writes one private SharedPreferences file. It does so through a static
 * preferences object and editor, which each new instance replaces and which every setter commits
 * at once.
 */
package com.zenderen.FairyBeauty.shared;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.model.Place;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.http.cookie.Cookie;

public class Common {

    public static final String MODEL = Build.MODEL;
    public static final String MAKER = Build.MANUFACTURER;
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String PLATFORM = "android";
    public static final String APP_DIR = "/FairyBeauty/";
    /**
     * Both paths start and end with '/', so they can be appended straight to a storage root,
     * giving "/FairyBeauty/FairyBeauty Images/" under it.
     */
    public static final String APP_IMAGE_DIR = APP_DIR + "FairyBeauty Images/";

    public static final String INTENT_CHECK_GPS = "intent.checkGPS";
    public final static String INTENT_LOGIN = "intent.login";
    /**
     * The RC_ values are all distinct, so any two of them can be told apart when compared.
     */
    public static final int RC_SIGN_UP = 2;
    public static final int RC_LOGIN_EMAIL = 1;
    public static final int RC_IMAGE_CAPTURE = 20;
    public static final int RC_IMAGE_SELECT = 21;
    public static final int RC_GPS = 200;
    public static final int RC_LOGIN = 101;
    public static final int RC_PLACE_DETAILS = 300;
    public static final int RC_GOOGLE_PLAY_SERVICE = 401;
    public static final int RC_PICK_PROFILE_IMG = 104;
    public static final int RC_ANIMATE_SLIDE = 106;
    public static final int RC_GooglePlayServices = 888;

    public static final class Helpers {
        private static Context mContext;
        /**
         * Prefixes for geo: URIs; the address form centres on 0,0 and leaves the lookup to the
         * query text.
         */
        private static final String PERFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES = "geo:";
        private static final String PERFIX_DEFAULT_NAVIGATE_LINK_BY_ADDRESS = "geo:0,0?q=";

        /**
         * Returns an open stream; it is null when the content resolver cannot open the uri, and
         * the caller owns closing it.
         */
        public static InputStream getInputStream(Uri uri, Activity activity)
        {
            InputStream inputStream = null;
            try {
                inputStream = activity.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return inputStream;
        }

        /**
         * Converts a dp count to pixels, truncating the fraction, e.g. 10 at density 1.5 gives 15.
         */
        public static int getDp(Context context, int dp) {
            Resources r = context.getResources();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        }

        /**
         * Scales by densityDpi over the 160 dpi baseline without truncating, e.g. 4 dp at 480 dpi
         * gives 4 * 3 = 12.0.
         */
        public static float getPx(Context context, float dp) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            return (dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        }
        public static void hideSoftKeyboard(Activity activity) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Without a focused view there is no window token to pass, so the call is skipped and
            // the keyboard is left as it is.
            if(activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            }
        }

        /**
         * Parses both inputs as "yyyy-MM-dd HH:mm:ss" and returns the start as weekday, date and
         * 12-hour time in upper case, with a Chinese date pattern when the stored language is
         * zh_CN or zh_TW. A non-null end adds only its time, e.g. an end of 18:30 appends " -
         * 6:30PM". A start that fails to parse leaves "", and an end that fails leaves the start
         * text alone.
         */
        public static String getLongDateString(Context context, String date_time_start, String date_time_end) {
            AppPreferences _appPreferences = new AppPreferences(context);
            String strDate = "";
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date_start = originalFormat.parse(date_time_start);

                if(_appPreferences.getLanguageCode().equals("zh_CN") || _appPreferences.getLanguageCode().equals("zh_TW")) {
                    SimpleDateFormat myFormat = new SimpleDateFormat("EEEE, yyyy年M月d日 h:mma");
                    strDate = myFormat.format(date_start).toUpperCase();
                } else {
                    SimpleDateFormat myFormat = new SimpleDateFormat("EEEE, d MMM yyyy h:mma");
                    strDate = myFormat.format(date_start).toUpperCase();
                }

                if(date_time_end != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date_end = format.parse(date_time_end);
                    strDate += " - " + DateFormat.format("h:mma", date_end).toString().toUpperCase();
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return strDate;
        }

        /**
         * Same input format as getLongDateString, but only the date is kept and no case change is
         * made; on a parse failure the result is "".
         */
        public static String getShortDateString(Context context, String date_time) {
            AppPreferences _appPreferences = new AppPreferences(context);
            String strDate = "";
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = originalFormat.parse(date_time);
                if(_appPreferences.getLanguageCode().equals("zh_CN") || _appPreferences.getLanguageCode().equals("zh_TW")) {
                    String timeFormat = "yyyy年M月d日";
                    strDate = DateFormat.format(timeFormat, date).toString();
                } else {
                    String timeFormat = "d MMM yyyy";
                    strDate = DateFormat.format(timeFormat, date).toString();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return strDate;
        }

        /**
         * Splits on '_' into language and country, e.g. "zh_TW" gives language zh and country TW,
         * while "en" gives a language only. It then sets the JVM default and pushes a new
         * configuration into the base context's resources, so resources loaded afterwards use that
         * locale.
         */
        public static void changeLocale(Activity activity, String localeString) {
            Locale locale = null;
            String [] lang = localeString.split("_");
            if(lang.length > 1) {
                locale = new Locale(lang[0], lang[1]);
            } else {
                locale = new Locale(lang[0]);
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
        }

        /**
         * Finds every activity that can handle navigateIntent and gives each one its own
         * ACTION_VIEW intent, pinned to its package and carrying a geo: URI built for that app by
         * getNavigateIntent.
         */
        public static Intent getChooserNavigateIntent(Context context, Intent navigateIntent, Place place, boolean isCoordinates) {
            PackageManager pm = context.getPackageManager();
            List<Intent> _intentsList = new ArrayList<>();

            List<ResolveInfo> appInfoList = pm.queryIntentActivities(navigateIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo appInfo : appInfoList) {
                String packageName = appInfo.activityInfo.packageName;
                Intent targetedOpenIntent = new Intent(Intent.ACTION_VIEW).setPackage(packageName);
                targetedOpenIntent = getNavigateIntent(appInfo, targetedOpenIntent, isCoordinates, place);
                _intentsList.add(targetedOpenIntent);
            }

            // The first match becomes the chooser's main intent and the rest initial intents; if
            // no app resolves, the chooser gets navigateIntent itself and tells that none can.
            Intent chooserIntent = Intent.createChooser(_intentsList.isEmpty() ? navigateIntent : _intentsList.remove(0), "Navigation")
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, _intentsList.toArray(new Parcelable[]{}));

            return chooserIntent;
        }

        /**
         * Builds the geo: link from the place and writes it into the given intent, which is
         * returned. For the maps app at "com.google.android.apps.maps", with place 1.3,103.8,
         * coordinates give "geo:1.3,103.8?q=1.3,103.8" and an address gives
         * "geo:1.3,103.8?q=<address>". Any other app gets "geo:1.3,103.8" or
         * "geo:0,0?q=<address>".
         */
        private static Intent getNavigateIntent(ResolveInfo appInfo, Intent navigateIntent, boolean isCoordinates, Place place) {
            String address = place.getAddress();
            String coordinates = place.getLat() + "," + place.getLng();

            boolean isGoogleMapsApp = "com.google.android.apps.maps".equals(appInfo.activityInfo.packageName);
            // Google Maps centres on the coordinates and searches for the query
            String navigateLinkPrefix = PERFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES + coordinates + "?q=";
            StringBuilder navigationLink = new StringBuilder();
            if (isCoordinates) {
                if (!isGoogleMapsApp) {
                    navigateLinkPrefix = PERFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES;
                }
            } else {
                if (!isGoogleMapsApp) {
                    navigateLinkPrefix = PERFIX_DEFAULT_NAVIGATE_LINK_BY_ADDRESS;
                }
            }
            navigationLink.append(navigateLinkPrefix);
            // The address is encoded, so characters such as spaces or '#' stay part of the query.
            navigationLink.append(isCoordinates? coordinates : Uri.encode(address));

            Log.d("getNavigateIntent", "Link = " + navigationLink);

            navigateIntent.setData(Uri.parse(navigationLink.toString()));
            return navigateIntent;
        }

        /**
         * The overloads fill in padding: none for this one, and the same value on all sides for
         * the next.
         */
        public static String styleWebView(Context context, String content) {
            return styleWebView(context, content, 0);
        }

        public static String styleWebView(Context context, String content, int padding) {
            return styleWebView(context, content, padding, padding);
        }

        /**
         * Returns "" for a null context and treats null content as an empty body. The text colour
         * comes from R.color.text with "#ff" replaced by "#", so an opaque ARGB string such as
         * "#ff333333" becomes the CSS "#333333". Padding values are written as px margins.
         */
        public static String styleWebView(Context context, String content, int paddingTB, int paddingLR) {
            if(context == null)
                return "";
            return "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />" +
                    "</head><body>" +
                    (content == null ? "" : content) +
                    "</body></html>" +
                    "<style type=\"text/css\"> @font-face {font-family: 'OpenSans';src: url('file:///android_asset/fonts/OpenSans-Regular.TTF'); }" +
                    "html, body  { font-family:\"OpenSans\"; margin-left:"+paddingLR+"px; margin-right:"+paddingLR+"px; margin-top:"+paddingTB+"px; margin-bottom:"+paddingTB+"px; padding:0; color:"+context.getResources().getString(R.color.text).replace("#ff", "#")+"; }"+
                    "</style>";
        }

        /**
         * Renders str as a QR code whose requested side is two thirds of the display's smaller
         * side, e.g. 1080x1920 gives 1080 * 2 / 3 = 720. Returns null for null input or when the
         * writer rejects the arguments; a WriterException goes to the caller.
         */
        public static Bitmap encodeAsBitmap(Context context, String str) throws WriterException {
            Bitmap bitmap = null;

            if (str == null) {
                return null;
            }

            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();

            int width = display.getWidth();
            int height = display.getHeight();
            int smallerDimension = width < height ? width : height;
            smallerDimension = smallerDimension * 2 / 3;

            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 2);
            // ISO-8859-1 is the character set the encoder is told to use for str.
            hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            BitMatrix bitMatrix = null;
            try {
                bitMatrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, smallerDimension, smallerDimension, hints);
            } catch (IllegalArgumentException iae) {
                return null;
            }
            int matrixWidth = bitMatrix.getWidth();
            int matrixHeight = bitMatrix.getHeight();
            // Dark modules are painted in R.color.text and light ones in opaque white, one pixel
            // per matrix cell, so the bitmap has the matrix's size, not the requested one.
            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.RGB_565);
            for (int x = 0; x < matrixWidth; x++) {
                for (int y = 0; y < matrixHeight; y++) {

                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? context.getResources().getColor(R.color.text) : 0xffffffff);
                }
            }
            Log.i("Bitmap", matrixWidth + " : " + matrixHeight + " Dimension:" + smallerDimension);
            return bitmap;
        }

        /**
         * Logs, for each signing certificate of the package named here, the Base64 of its SHA
         * digest; every failure is caught and logged, so nothing is thrown to the caller.
         */
        public static void logKeyHash(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        "com.zenderen.FairyBeauty",
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // Base64.DEFAULT appends a line break to the output.
                    String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                    Log.e("hash key", keyHash);
                }
            } catch (PackageManager.NameNotFoundException e1) {
                Log.e("name not found", e1.toString());

            } catch (NoSuchAlgorithmException e) {
                Log.e("no such an algorithm", e.toString());
            } catch (Exception e) {
                Log.e("exception", e.toString());
            }
        }

        /**
         * Tints both the status bar and the navigation bar with R.color.actionbar.
         */
        public static void setupStatusBar(Activity activity) {
            // create our manager instance after the content view is set
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // enable navigation bar tint
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintResource(R.color.actionbar);
        }
    }

    public static final class Camera {
        /**
         * Returns the image folder on external storage, creating it if needed, or null when
         * storage is not mounted read/write or the folder can neither be made nor found.
         */
        public static File getAlbumStorageDir() {
            File file = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                file = new File(Environment.getExternalStorageDirectory() + APP_IMAGE_DIR);
                // mkdirs returns false when the folder already exists, so exists() is checked
                // before the folder counts as failed.
                if(!file.mkdirs() && !file.exists()) {
                    Log.d("CameraDir", "failed to create directory");
                    file = null;
                }
            } else {
                Log.v("CameraDir", "External storage is not mounted READ/WRITE.");
            }
            return file;
        }

        /**
         * Uses the app-private folder named from APP_DIR with its slashes removed, i.e.
         * "FairyBeauty"; getDir creates it when absent, so the mkdirs and exists check mostly
         * confirms it is there.
         */
        public static File createInternalDir(Context context) {
            File file = null;
            ContextWrapper cw = new ContextWrapper(context);
            file = cw.getDir(APP_DIR.replace("/", ""), Context.MODE_PRIVATE);
            if(!file.mkdirs() && !file.exists()) {
                Log.d("CameraDir", "failed to create directory");
                file = null;
            }
            return file;
        }
    }

    public static class AppPreferences {
        /**
         * The file name is the simple class name, "AppPreferences".
         */
        private static final String APP_SHARED_PREFS = AppPreferences.class.getSimpleName(); //  Name of the file -.xml
        /**
         * Static, so the preferences and editor set by the latest constructor call serve every
         * instance.
         */
        private static SharedPreferences _sharedPrefs;
        private static SharedPreferences.Editor _prefsEditor;

        public final static String PREF_KEY_LASTUSER = "key.last_user";
        public final static String PREF_KEY_UUID = "key.uuid";
        public final static String PREF_KEY_LANG_CODE = "key.lang.code";
        public final static String PREF_KEY_LANG_NAME = "key.lang.name";
        public final static String PREF_KEY_USER_ID = "chopink.user.id";
        public final static String PREF_KEY_USER_EMAIL = "chopink.user.email";
        public final static String PREF_KEY_USER_FNAME = "chopink.user.fname";
        public final static String PREF_KEY_USER_LNAME = "chopink.user.lname";
        public final static String PREF_KEY_USER_MOBILE = "chopink.user.mobile";
        public final static String PREF_KEY_USER_ADDRESS = "chopink.user.address";
        public final static String PREF_KEY_USER_CITY = "chopink.user.city";
        public final static String PREF_KEY_USER_POSTCODE = "chopink.user.postcode";
        public final static String PREF_KEY_USER_COUNTRY = "chopink.user.country";
        public final static String PREF_KEY_USER_COUNTRY_ID = "chopink.user.country.id";
        public final static String PREF_KEY_USER_STATE = "chopink.user.state";
        public final static String PREF_KEY_USER_STATE_ID = "chopink.user.state.id";
        public final static String PREF_KEY_USER_BIRTHDAY = "chopink.user.birthday";
        public final static String PREF_KEY_USER_GENDER = "chopink.user.gender";
        public final static String PREF_KEY_USER_PIC = "chopink.user.pic";
        public final static String PREF_KEY_REGID = "key.reg_id";
        public final static String PREF_KEY_EVENT_LIST = "key.list.list";
        public final static String PREF_KEY_REWARD = "key.list.reward";
        public final static String PREF_KEY_NEWS_LIST = "key.list.news";
        public final static String PREF_KEY_EVENT_COUNT = "key.event.count";
        public final static String PREF_KEY_NEWS_COUNT = "key.news.count";
        public final static String PREF_KEY_REWARD_COUNT = "key.reward.count";
        public final static String PREF_KEY_NOTIFICATION = "key.notification";
        public final static String PREF_KEY_SHAKE_END_DATE = "key.shake.date";

        public final static String PREF_KEY_SESSION_COOKIES = "session_cookies";

        public AppPreferences(Context context) {
            _sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
            _prefsEditor = _sharedPrefs.edit();
        }

        /**
         * Returns null until a last user has been saved.
         */
        public String getLastUesrAcc() {
            return _sharedPrefs.getString(PREF_KEY_LASTUSER, null);
        }
        public void saveLastUserAcc(String acc) {
            _prefsEditor.putString(PREF_KEY_LASTUSER, acc);
            _prefsEditor.commit();
        }

        public String getSessionCookie() {
            return _sharedPrefs.getString(PREF_KEY_SESSION_COOKIES, null);
        }

        /**
         * Keeps only the value of the cookie named "PHPSESSID", committing at each match, so of
         * several such cookies the last one wins. An empty list, or one without that cookie,
         * leaves the stored value as it was.
         */
        public void setSessionCookie(List<Cookie> cookies){
            String PHPSESSID = "";
            for (int i = 0; i < cookies.size(); i++)
            {
                 if(cookies.get(i).getName().contentEquals("PHPSESSID")){
                     PHPSESSID = cookies.get(i).getValue();
                     _prefsEditor.putString(PREF_KEY_SESSION_COOKIES, PHPSESSID);
                     _prefsEditor.commit();
                 }
            }
        }

        /**
         * Returns 0 when no user id has been saved.
         */
        public int getUserId() {
            return  _sharedPrefs.getInt(PREF_KEY_USER_ID, 0);
        }
        public void saveUserId(int value) {
            _prefsEditor.putInt(PREF_KEY_USER_ID, value);
            _prefsEditor.commit();
        }

        public String getUserEmail() {
            return _sharedPrefs.getString(PREF_KEY_USER_EMAIL, "");
        }
        public void saveUserEmail(String value) {
            _prefsEditor.putString(PREF_KEY_USER_EMAIL, value);
            _prefsEditor.commit();
        }
        public String getUserFname() {
            return _sharedPrefs.getString(PREF_KEY_USER_FNAME, "");
        }
        public void saveUserFname(String value) {
            _prefsEditor.putString(PREF_KEY_USER_FNAME, value);
            _prefsEditor.commit();
        }

        public String getUserLname() {
            return _sharedPrefs.getString(PREF_KEY_USER_LNAME, "");
        }
        public void saveUserLname(String value) {
            _prefsEditor.putString(PREF_KEY_USER_LNAME, value);
            _prefsEditor.commit();
        }

        public String getUserMobile() {
            return _sharedPrefs.getString(PREF_KEY_USER_MOBILE, "");
        }
        public void saveUserMobile(String value) {
            _prefsEditor.putString(PREF_KEY_USER_MOBILE, value);
            _prefsEditor.commit();
        }

        public String getUserBirthday() {
            return _sharedPrefs.getString(PREF_KEY_USER_BIRTHDAY, "");
        }
        public void saveUserBirthday(String value) {
            _prefsEditor.putString(PREF_KEY_USER_BIRTHDAY, value);
            _prefsEditor.commit();
        }

        public String getUserGender() {
            return _sharedPrefs.getString(PREF_KEY_USER_GENDER, "");
        }
        public void saveUserGender(String value) {
            _prefsEditor.putString(PREF_KEY_USER_GENDER, value);
            _prefsEditor.commit();
        }

        public String getUserAddress() {
            return _sharedPrefs.getString(PREF_KEY_USER_ADDRESS, "");
        }
        public void saveUserAddress(String value) {
            _prefsEditor.putString(PREF_KEY_USER_ADDRESS, value);
            _prefsEditor.commit();
        }

        public String getUserCity() {
            return _sharedPrefs.getString(PREF_KEY_USER_CITY, "");
        }
        public void saveUserCity(String value) {
            _prefsEditor.putString(PREF_KEY_USER_CITY, value);
            _prefsEditor.commit();
        }

        /**
         * Unlike the other profile strings, the postcode defaults to null, not "".
         */
        public String getUserPostcode() {
            return _sharedPrefs.getString(PREF_KEY_USER_POSTCODE, null);
        }
        public void saveUserPostcode(String value) {
            _prefsEditor.putString(PREF_KEY_USER_POSTCODE, value);
            _prefsEditor.commit();
        }

        public String getUserCountry() {
            return _sharedPrefs.getString(PREF_KEY_USER_COUNTRY, "");
        }
        public void saveUserCountry(String value) {
            _prefsEditor.putString(PREF_KEY_USER_COUNTRY, value);
            _prefsEditor.commit();
        }

        public String getUserState() {
            return _sharedPrefs.getString(PREF_KEY_USER_STATE, "");
        }
        public void saveUserState(String value) {
            _prefsEditor.putString(PREF_KEY_USER_STATE, value);
            _prefsEditor.commit();
        }

        public int getUserCountryID() {
            return  _sharedPrefs.getInt(PREF_KEY_USER_COUNTRY_ID, 0);
        }
        public void saveUserCountryID(int value) {
            _prefsEditor.putInt(PREF_KEY_USER_COUNTRY_ID, value);
            _prefsEditor.commit();
        }

        public int getUserStateID() {
            return  _sharedPrefs.getInt(PREF_KEY_USER_STATE_ID, 0);
        }
        public void saveUserStateID(int value) {
            _prefsEditor.putInt(PREF_KEY_USER_STATE_ID, value);
            _prefsEditor.commit();
        }

        public String getUserPic() {
            return _sharedPrefs.getString(PREF_KEY_USER_PIC, "");
        }
        public void saveUserPic(String value) {
            _prefsEditor.putString(PREF_KEY_USER_PIC, value);
            _prefsEditor.commit();
        }

        public String getUUID() {
            return _sharedPrefs.getString(PREF_KEY_UUID, null);
        }
        /**
         * Writes a random UUID only when none is stored, so the id stays the same across calls and
         * launches until the preferences are cleared.
         */
        public void generateUUID() {
            if(getUUID() == null){
                String uuid = UUID.randomUUID().toString();
                _prefsEditor.putString(PREF_KEY_UUID, uuid);
                _prefsEditor.commit();
            }
        }

        public String getRegID() {
            return _sharedPrefs.getString(PREF_KEY_REGID, "");
        }
        public void saveRegID(String regid) {
            _prefsEditor.putString(PREF_KEY_REGID, regid);
            _prefsEditor.commit();
        }

        /**
         * Defaults to "en_US"; the date helpers compare this value with "zh_CN" and "zh_TW" to
         * pick their pattern.
         */
        public String getLanguageCode() {
            return _sharedPrefs.getString(PREF_KEY_LANG_CODE, "en_US");
        }
        public void saveLanguageCode(String lang) {
            _prefsEditor.putString(PREF_KEY_LANG_CODE, lang);
            _prefsEditor.commit();
        }
        public String getLanguageName() {
            return _sharedPrefs.getString(PREF_KEY_LANG_NAME, "English");
        }
        public void saveLanguageName(String lang) {
            _prefsEditor.putString(PREF_KEY_LANG_NAME, lang);
            _prefsEditor.commit();
        }

        /**
         * Defaults to true when nothing has been saved.
         */
        public boolean getNotification() {
            return _sharedPrefs.getBoolean(PREF_KEY_NOTIFICATION, true);
        }
        public void saveNotification(boolean count) {
            _prefsEditor.putBoolean(PREF_KEY_NOTIFICATION, count);
            _prefsEditor.commit();
        }

        public int getEventCount() {
            return _sharedPrefs.getInt(PREF_KEY_EVENT_COUNT, 0);
        }
        public void saveEventCount(int count) {
            _prefsEditor.putInt(PREF_KEY_EVENT_COUNT, count);
            _prefsEditor.commit();
        }

        public int getNewsCount() {
            return _sharedPrefs.getInt(PREF_KEY_NEWS_COUNT, 0);
        }
        public void saveNewsCount(int count) {
            _prefsEditor.putInt(PREF_KEY_NEWS_COUNT, count);
            _prefsEditor.commit();
        }

        public int getRewardCount() {
            return _sharedPrefs.getInt(PREF_KEY_REWARD_COUNT, 0);
        }
        public void saveRewardCount(int count) {
            _prefsEditor.putInt(PREF_KEY_REWARD_COUNT, count);
            _prefsEditor.commit();
        }

        public String getShakeDate() {
            return _sharedPrefs.getString(PREF_KEY_SHAKE_END_DATE, "");
        }
        public void saveShakeDate(String date) {
            _prefsEditor.putString(PREF_KEY_SHAKE_END_DATE, date);
            _prefsEditor.commit();
        }

        public String getNewsList() {
            return _sharedPrefs.getString(PREF_KEY_NEWS_LIST, "");
        }
        public void saveNewsList(String list) {
            _prefsEditor.putString(PREF_KEY_NEWS_LIST, list);
            _prefsEditor.commit();
        }
    }
}
