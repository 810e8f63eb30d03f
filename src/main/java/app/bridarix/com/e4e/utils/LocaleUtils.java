/*
 * Reads the stored language, applies a language to an activity's resources, switches layout
 * direction, and rewrites digits for Arabic display. Every locale setter funnels into setLocale,
 * which changes both the process default locale and the activity's resource configuration. The
 * setters named after a language ignore the stored preference.
 */
package app.bridarix.com.e4e.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import java.util.Locale;

import app.bridarix.com.e4e.helper.App;

/**
 * The app language is the "lang" preference (file AppConstants.preferenceName, default
 * App.language), the same value the settings screen writes.
 */
public class LocaleUtils {

    private static final String ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩";

    public static String getLanguage(Context context) {
        // App.language applies when no "lang" value has been stored.
        return AppUtils.getAppPreferences(context).getString("lang", App.language);
    }

    public static String getAppLanguage(Context context) {
        return getLanguage(context);
    }

    public static void applyLocale(Activity activity) {
        setLocale(activity, getLanguage(activity));
    }

    public static void applySavedLocale(Activity activity) {
        applyLocale(activity);
    }

    public static void setArabicLocale(Activity activity) {
        setLocale(activity, "ar");
    }

    public static void setEnglishLocale(Activity activity) {
        setLocale(activity, "en");
    }

    public static void setGermanLocale(Activity activity) {
        setLocale(activity, "de");
    }

    public static void setFrenchLocale(Activity activity) {
        setLocale(activity, "fr");
    }

    public static void setAlternateLocale(Activity activity) {
        // Maps to French.
        setFrenchLocale(activity);
    }

    private static void setLocale(Activity activity, String language) {
        Locale locale = new Locale(language);
        // Changes the JVM-wide default, so later Locale.getDefault calls, such as the date
        // patterns in DateFormatter, follow it.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Only strings looked up after this call use the new locale, and views already inflated
        // keep their text, so this belongs before the layout is inflated.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setRtlLayout(Activity activity) {
        // Set on the decor view, so child views that inherit their direction follow it.
        activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public static void setLtrLayout(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Western digits become Arabic-Indic digits; everything else is kept.
     */
    public static String convertText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // c - '0' indexes the digit string, so '7' picks its eighth character. A null text
            // throws NullPointerException at text.length().
            sb.append(c >= '0' && c <= '9' ? ARABIC_DIGITS.charAt(c - '0') : c);
        }
        return sb.toString();
    }

    public static String toArabicDate(String date) {
        // Only digits change; month names stay in whatever language produced the text.
        return convertText(date);
    }

    /**
     * Starts the text with a right-to-left mark so mixed text reads right to left.
     */
    public static String formatText(String text) {
        return "\u200F" + text;
    }
}
