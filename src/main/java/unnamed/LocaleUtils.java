package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The saved app language. setLocale stores it in the app's preferences; applyLocale puts it into an
 * activity's resources before its texts are loaded. With nothing saved the system language is used.
 */
public abstract class LocaleUtils {
    public static final String LANG_SPANISH = "es";
    public static final String LANG_TURKISH = "tr";
    public static final String LANG_RUSSIAN = "ru";
    public static final String KEY_LANGUAGE = "UserDataLanguage";

    public static Locale getLocale(Context context) {
        String tag = (String) PrefsHelper.getValue(context, KEY_LANGUAGE, null);
        if (tag == null) {
            return Resources.getSystem().getConfiguration().locale;
        }
        return Locale.forLanguageTag(tag);
    }

    public static void setLocale(Context context, Locale locale) {
        PrefsHelper.putValue(context, KEY_LANGUAGE, locale.toLanguageTag());
    }

    public static void applyLocale(Activity activity) {
        Locale locale = getLocale(activity);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
