/*
 * Stateless static helpers used across the screens: units, keyboard, toasts, phone numbers, OTPs,
 * money and distance text, HTML text and dial intents. Many public methods are aliases that
 * forward to one implementation, so a change belongs there. Money text ends in
 * formatCurrencyAmount(String, double), rounded dp conversion in dpToPx(Context, float), and
 * distance units in getDistanceUnitLabel. The only state is the compiled OTP pattern;
 * getDefaultCountryCode also reads a saved override through Prefs.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.location.Location;
import android.os.Build;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mimevo.analytics.GAUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * Word boundaries stop a partial match inside a longer number: "code 482913" gives 482913, but
     * "1234567" gives nothing. The first run of four to six digits wins, even if it is not the
     * code.
     */
    private static final Pattern OTP_IN_SMS = Pattern.compile("\\b(\\d{4,6})\\b");

    public static void setStatusBarColor(int colorRes, Activity activity) {
        // Below API 21 nothing changes. setStatusBarColor takes effect only with this flag set,
        // and colorRes is a resource id resolved here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /**
     * True when the location comes from a mock provider; no location counts as real.
     */
    public static boolean isMockLocation(Location location) {
        // Below API 18 this is always false.
        return location != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && location.isFromMockProvider();
    }

    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 1.5 dp at density 2 gives 3 px, and 1.3 dp at density 2.75
        // gives 3.575, so 4.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still names this window, so the
        // keyboard is hidden anyway.
        hideSoftKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        // showSoftInput acts on the focused view, hence the focus request first. The system may
        // still decline an implicit request.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The dial code of the device's country ("+1", "+91"...), unless the app saved another.
     */
    public static String getDefaultCountryCode(Context context) {
        String country = Locale.getDefault().getCountry();
        // libphonenumber returns 0 for an unknown region, hence the +1 fallback: locale country IN
        // gives +91, and an empty country gives +1. A value saved under default_country_code
        // always wins over both.
        int code = PhoneNumberUtil.createInstance(context).getCountryCodeForRegion(country);
        return Prefs.with(context).getString("default_country_code", code > 0 ? "+" + code : "+1");
    }

    /**
     * The national number of a phone number: without separators, the dial code or a leading
     * zero, and at most its last ten digits.
     */
    public static String retrievePhoneNumberTenChars(String phoneNo, String countryCode) {
        // Trace "+91 (987) 654-3210" with "+91": removing separators gives +919876543210, and
        // cutting the prefix gives 9876543210. With "91" the prefix does not match, but the digit
        // filter and the last-ten cut give the same result. A leading zero goes only through that
        // cut, so a shorter 0987654 keeps it. phoneNo must not be null.
        String number = phoneNo.replaceAll("[\\s()-]", "");
        if (countryCode != null && !countryCode.isEmpty() && number.startsWith(countryCode)) {
            number = number.substring(countryCode.length());
        }
        number = number.replaceAll("[^0-9]", "");
        if (number.length() > 10) {
            number = number.substring(number.length() - 10);
        }
        return number;
    }

    public static boolean isValidPhoneNumber(String phoneNo) {
        // Digits only, 7 to 15 of them, so a plus sign or spaces fail; pass it the output of
        // retrievePhoneNumberTenChars. A null number throws.
        return phoneNo.matches("[0-9]{7,15}");
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * First name and the rest of a full name.
     */
    public static Pair<String, String> splitFullName(String fullName) {
        String name = fullName == null ? "" : fullName.trim();
        // Splits at the first space and trims the rest: " First  Middle Last " gives (First,
        // Middle Last). One word gives (word, ""), and null or blank gives two empty strings.
        int space = name.indexOf(' ');
        return space < 0 ? new Pair<>(name, "") : new Pair<>(name.substring(0, space), name.substring(space + 1).trim());
    }

    /**
     * The first code of four to six digits in a text message, or "".
     */
    public static String retrieveOTPFromSMS(String message) {
        if (message == null) {
            return "";
        }
        Matcher matcher = OTP_IN_SMS.matcher(message);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static boolean isValidOtp(String otp) {
        // Accepts exactly the digit runs retrieveOTPFromSMS can extract, and rejects null.
        return otp != null && otp.matches("[0-9]{4,6}");
    }

    public static boolean isDeviceRooted() {
        // True means one of these su or Superuser files exists, or the build carries test-keys.
        // False only means none of these signs was found.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static void trackEvent(String event) {
        GAUtils.event("J ", event, "");
    }

    public static int dpToPx(Context context, int dp) {
        // This method, convertDpToPx and dpToPixels(Context, int) all round through the float
        // version, so they give the same result for the same number.
        return dpToPx(context, (float) dp);
    }

    public static int convertDpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    /**
     * The same conversion without rounding: 1.3 dp at density 2.75 gives 3.575.
     */
    public static float convertDpToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The symbol of a currency code ("INR" gives "\u20b9"); an unknown code is shown as it is. */
    public static String getCurrencySymbol(String currency) {
        // Null or empty gives "", so formatCurrencyAmount then starts with a space. getInstance
        // throws IllegalArgumentException for a code that is not ISO 4217, and such a code comes
        // back as it came. The symbol follows the default locale, so one code can show differently
        // across devices.
        if (currency == null || currency.isEmpty()) {
            return "";
        }
        try {
            return Currency.getInstance(currency).getSymbol();
        } catch (IllegalArgumentException e) {
            return currency;
        }
    }

    /** Up to two decimals, none when the amount is whole: 12, 12.5, 12.75. */
    public static DecimalFormat getDecimalFormat() {
        // A new instance per call, since DecimalFormat is not thread-safe. It rounds half-even
        // with the locale's decimal separator: 0.125 gives 0.12, and 0.375 gives 0.38. The pattern
        // needs no integer digit, so 0.5 gives .5.
        return new DecimalFormat("#.##");
    }

    /** An amount with its currency's symbol: "\u20b9 120", "$ 12.5". */
    public static String formatCurrencyAmount(String currency, double amount) {
        // An empty code gives " 12.5"; ("USD", 120.0) gives the symbol, a space and 120.
        return getCurrencySymbol(currency) + " " + getDecimalFormat().format(amount);
    }

    public static int dpToPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** The amount with its currency's symbol; roundOff drops the decimals. */
    public static String formatCurrencyAmount(String currency, double amount, boolean roundOff) {
        // Math.round rounds half up toward positive infinity before formatting: 12.5 gives 13, and
        // -12.5 gives -12.
        return formatCurrencyAmount(currency, roundOff ? Math.round(amount) : amount);
    }

    public static String formatCurrencyValue(String currency, double amount) {
        return formatCurrencyAmount(currency, amount);
    }

    public static String formatCurrencyValue(String currency, double amount, boolean roundOff) {
        return formatCurrencyAmount(currency, amount, roundOff);
    }

    public static String formatCurrencyText(String currency, double amount) {
        return formatCurrencyAmount(currency, amount);
    }

    /** An amount the server sent as text; text that is no number is shown as it came. */
    public static String formatCurrencyText(String currency, String amount) {
        // Any failure, null included, returns the raw text without a symbol.
        // formatCurrencyAmount(String, String) handles the same failure but still adds the symbol.
        try {
            return formatCurrencyAmount(currency, Double.parseDouble(amount));
        } catch (Exception e) {
            return amount;
        }
    }

    public static String formatCurrency(String currency, double amount) {
        return formatCurrencyAmount(currency, amount);
    }

    public static String formatFare(String currency, double amount) {
        return formatCurrencyAmount(currency, amount);
    }

    /** A fare text as it is shown: the same text, trimmed. */
    public static String formatFareText(String fareText) {
        return fareText == null ? "" : fareText.trim();
    }

    public static String currencySymbol(String currency) {
        return getCurrencySymbol(currency);
    }

    /** Always two decimals: 12.50. */
    public static DecimalFormat getMoneyDecimalFormat() {
        // 12.5 gives 12.50, and 0.5 gives 0.50.
        return new DecimalFormat("0.00");
    }

    public static DecimalFormat getMoneyFormat() {
        return getDecimalFormat();
    }

    public static DecimalFormat getPercentageFormat() {
        return getDecimalFormat();
    }

    public static double roundOff(double amount) {
        // 2.5 gives 3.0, and -2.5 gives -2.0; the long from Math.round widens back to double.
        return Math.round(amount);
    }

    public static int compareDouble(double first, double second) {
        return com.mimevo.utils.Utils.compare(first, second);
    }

    /** The unit to show for a distance unit of the server ("km", "mile"): "km" or "mi". */
    public static String getDistanceUnitLabel(String distanceUnit) {
        // Anything containing "mile", in any case, gives mi; null and everything else give km.
        // Locale.ENGLISH stops "MILES" lowering to a dotless i under a Turkish default locale,
        // which would miss the match.
        return distanceUnit != null && distanceUnit.toLowerCase(Locale.ENGLISH).contains("mile") ? "mi" : "km";
    }

    public static String formatDistanceUnit(String distanceUnit) {
        return getDistanceUnitLabel(distanceUnit);
    }

    public static boolean isYoutubeUrl(String url) {
        // A plain substring test: m.youtube.com/ matches, but a host without the following slash
        // does not.
        return url != null && (url.contains("youtube.com/") || url.contains("youtu.be/"));
    }

    public static void openUrl(Context context, String url) {
        com.mimevo.utils.Utils.openUrl(context, url);
    }

    public static void openExternalUrl(Context context, String url) {
        openUrl(context, url);
    }

    public static void callNumber(Activity activity, String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            // ACTION_DIAL only fills in the dialer and needs no call permission. Unlike
            // openCallIntent, ActivityNotFoundException is not caught here and reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
        }
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    /** The dial code of the user's country. */
    public static String getCountryCode(Context context) {
        return getDefaultCountryCode(context);
    }

    /** A colour resource as "#AARRGGBB". */
    public static String getHexColor(int colorRes) {
        // %08X prints the ARGB int as unsigned hex with alpha first, so opaque red gives
        // #FFFF0000. The colour is read through the application instance, so no caller context is
        // needed.
        return String.format("#%08X", ContextCompat.getColor(product.clicklabs.jugnoo.MyApplication.getInstance(), colorRes));
    }

    /** The unit after a distance: " km" or " mi". */
    public static String getDistanceUnitText(String distanceUnit) {
        return " " + getDistanceUnitLabel(distanceUnit);
    }
    /** Opens the phone's dialer on the number; nothing happens without a number. */
    public static void openCallIntent(Activity activity, String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) return;
        try {
            // fromParts encodes the number, so a character such as # stays part of it rather than
            // starting a URI fragment.
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_DIAL,
                    android.net.Uri.fromParts("tel", phoneNumber, null)));
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** A toast lasting Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void showToast(Context context, String message, int duration) {
        showToastWithDuration(context, message, duration);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // From Android 11, a package hidden from this app by package visibility rules is also
            // reported as not found, so false can mean only that it is not visible.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A number as the money texts show it, without a currency: "100", "12.5". */
    public static String formatCurrency(Number amount) {
        // Groups thousands and keeps the leading zero: 1234567.891 gives 1,234,567.89, and 0.5
        // gives 0.5.
        return new java.text.DecimalFormat("#,##0.##").format(amount);
    }

    public static void setTextUnderline(android.widget.TextView textView, String text) {
        android.text.SpannableString underlined = new android.text.SpannableString(text);
        underlined.setSpan(new android.text.style.UnderlineSpan(), 0, underlined.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(underlined);
    }

    /** The 11-character id of a YouTube video link (watch, short or embed form); "" for none. */
    public static String extractYoutubeVideoId(String url) {
        if (url == null) {
            return "";
        }
        // The earliest marker in the URL wins, followed by exactly 11 id characters:
        // watch?v=abcdefghijk&t=5 gives abcdefghijk. Without a marker, a bare 11-character id
        // comes back as it is; anything else gives "".
        Matcher matcher = Pattern.compile("(?:v=|youtu\\.be/|embed/|shorts/)([A-Za-z0-9_-]{11})").matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return url.matches("[A-Za-z0-9_-]{11}") ? url : "";
    }

    public static CharSequence fromHtml(String html) {
        return android.text.Html.fromHtml(html == null ? "" : html, android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    /** Plain line breaks of a text kept as breaks when the text is read as HTML. */
    public static String formatText(String text) {
        // Html.fromHtml turns a plain newline into a space, so each \n becomes <br/> first; the \r
        // of a \r\n pair stays.
        return text == null ? "" : text.replace("\n", "<br/>");
    }

    /** Whether a text is HTML rather than plain text. */
    public static class DetectHtml {
        /**
         * Matches a tag starting with a letter, such as <b> or < br/>, or a named entity like
         * &amp;; a lone < as in "a < b" does not count. Numeric references such as &#8226; do not
         * match, so a one-line formatTerms result reads as plain text, while two or more lines
         * carry <br> and read as HTML.
         */
        private static final Pattern TAG = Pattern.compile("<\\s*[a-zA-Z][^>]*>|&[a-zA-Z]+;");

        public static boolean isHtml(String text) {
            return text != null && TAG.matcher(text).find();
        }
    }

    /** The amount as text ("120.5") with its currency: see formatCurrencyAmount(String, double). */
    public static String formatCurrencyAmount(String currency, String amount) {
        try {
            return formatCurrencyAmount(currency, Double.parseDouble(amount));
        } catch (Exception e) {
            return getCurrencySymbol(currency) + " " + amount;
        }
    }

    /** The unit a fare is counted in: see getDistanceUnitLabel. */
    public static String getDistanceUnit(String distanceUnit) {
        return getDistanceUnitLabel(distanceUnit);
    }

    /** A left-to-right gradient in the theme's colours across the text's width. */
    public static android.graphics.Shader getTextGradient(Context context, android.widget.TextView textView) {
        float width = textView.getPaint().measureText(textView.getText().toString());
        return new android.graphics.LinearGradient(0, 0, Math.max(width, 1f), textView.getTextSize(),
                new int[]{ContextCompat.getColor(context, product.customer.alfa.R.color.theme_color),
                        ContextCompat.getColor(context, product.customer.alfa.R.color.theme_color_pressed)},
                null, android.graphics.Shader.TileMode.CLAMP);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftKeyboard(activity);
    }

    /** Terms as the server sends them, one per line or separated by "\n"; each line becomes a bullet. */
    public static String formatTerms(String terms) {
        if (terms == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Splits on real newlines and on the two characters backslash and n. "Valid once" and "No
        // cash" then become two bullets joined by <br>, and blank lines are dropped.
        for (String line : terms.replace("\\n", "\n").split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append("<br>");
            }
            out.append("&#8226; ").append(line.trim());
        }
        return out.toString();
    }

    /** Text that may hold HTML, as a TextView shows it. */
    public static CharSequence toDisplayText(String text) {
        if (text == null) {
            return "";
        }
        return android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    /** The three buttons of an alert: what each one does. */
    public interface AlertCallBackWithButtonsInterface {
        void positiveClick(View view);

        /**
         * The neutral button does nothing by default, so two-button alerts implement only positive
         * and negative. With two abstract methods, the interface cannot be a lambda.
         */
        default void neutralClick(View view) {
        }

        void negativeClick(View view);
    }

    /** One decimal, always shown: 4.0, 4.5. */
    public static DecimalFormat getDecimalFormat1Decimal() {
        // Half-even rounding: 4 gives 4.0, and 4.25 gives 4.2.
        return new DecimalFormat("0.0");
    }

    /** The device's own IPv4 address on its network, or "" when it has none. */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface order, so with Wi-Fi and
            // mobile data both up, that order decides. Any exception, a null interface list
            // included, ends in "".
            for (java.net.NetworkInterface network : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static float dpToPixels(Context context, float dp) {
        // Unrounded, unlike dpToPixels(Context, int): at density 2.75, 3f gives 8.25, while the
        // int 3 gives 8.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Hides the keyboard that the view brought up. */
    public static void hideKeyboard(Activity activity, View view) {
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager or view is skipped, unlike hideSoftKeyboard(Activity, View), which
        // dereferences both.
        if (manager != null && view != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** An analytics event; the app logs it. */
    public static void logEvent(String event) {
        // Unlike trackEvent, this never reaches GAUtils; the text goes only to Log.i under the tag
        // "Event".
        Log.i("Event", event);
    }
}
