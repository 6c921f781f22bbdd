/*
 * Converts in both directions between the device's current locale and the numeric language codes
 * "1" to "22", which are held as strings. getDeviceLanguageCode reads the active locale and maps
 * its language prefix to a code, falling back to "5". getLanguage turns a code back into a Locale
 * and falls back to the JVM default locale. Each value the first method can return matches a case
 * of the second, so a code read from the device maps back to a locale. The only shared state is
 * the constant log tag.
 */
package com.jieli.stream.dv.running2.util;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LangUtil {

    /**
     * Log tag passed to every Dbug call in this class.
     */
    private static String tag = "LangUtil";

    /**
     * Case labels for getLanguage; their values equal the set below that getDeviceLanguageCode
     * returns, which is what lets a device code map back to a locale.
     */
    private final static String ARGS_LANG_ZH_CN = "1";  // 中文（简体）
    private final static String ARGS_LANG_ZH_TW = "2";  // 中文（繁体）
    private final static String ARGS_LANG_JA_JP = "3";  // 日文
    private final static String ARGS_LANG_KO_KR = "4";  // 韩文
    private final static String ARGS_LANG_EN_US = "5";  // 英文（美国）
    private final static String ARGS_LANG_FR_LU = "6";  // 法文
    private final static String ARGS_LANG_DE_DE = "7";  // 德文
    private final static String ARGS_LANG_IT_IT = "8";  // 意大利文
    private final static String ARGS_LANG_NL_NL = "9";  // 荷兰文
    private final static String ARGS_LANG_PT_PT = "10"; // 葡萄牙文
    private final static String ARGS_LANG_ES_ES = "11"; // 西班牙文
    private final static String ARGS_LANG_SV_SE = "12"; // 瑞典文
    private final static String ARGS_LANG_CS_CZ = "13"; // 捷克文
    private final static String ARGS_LANG_DA_DK = "14"; // 丹麦文
    private final static String ARGS_LANG_PL_PL = "15"; // 波兰文
    private final static String ARGS_LANG_RU_RU = "16"; // 俄文
    private final static String ARGS_LANG_TR_TR = "17"; // 土耳其文
    private final static String ARGS_LANG_HE_IL = "18"; // 希伯来文
    private final static String ARGS_LANG_TH_TH = "19"; // 泰文
    private final static String ARGS_LANG_HU_HU = "20"; // 匈牙利文
    private final static String ARGS_LANG_RO_RO = "21"; // 罗马尼亚文
    private final static String ARGS_LANG_AR_AR = "22"; // 阿拉伯语

    /**
     * Values returned by getDeviceLanguageCode, one per supported language.
     */
    private final static String ZH_CN = "1";  // 中文（简体）
    private final static String ZH_TW = "2";  // 中文（繁体）
    private final static String JA_JP = "3";  // 日文
    private final static String KO_KR = "4";  // 韩文
    private final static String EN_US = "5";  // 英文（美国）
    private final static String FR_LU = "6";  // 法文
    private final static String DE_DE = "7";  // 德文
    private final static String IT_IT = "8";  // 意大利文
    private final static String NL_NL = "9";  // 荷兰文
    private final static String PT_PT = "10"; // 葡萄牙文
    private final static String ES_ES = "11"; // 西班牙文
    private final static String SV_SE = "12"; // 瑞典文
    private final static String CS_CZ = "13"; // 捷克文
    private final static String DA_DK = "14"; // 丹麦文
    private final static String PL_PL = "15"; // 波兰文
    private final static String RU_RU = "16"; // 俄文
    private final static String TR_TR = "17"; // 土耳其文
    private final static String HE_IL = "18"; // 希伯来文
    private final static String TH_TH = "19"; // 泰文
    private final static String HU_HU = "20"; // 匈牙利文
    private final static String RO_RO = "21"; // 罗马尼亚文
    private final static String AR = "22"; // 阿拉伯语

    /**
     * Matching is done on Locale.toString(), so the country part matters: "ja_JP" starts with
     * "ja_" and yields "3", but a bare "ja" with no country has no underscore, matches nothing and
     * yields "5".
     */
    public static String getDeviceLanguageCode() {
        Locale locale = null;
        // LocaleList exists only from Android N, where the first entry of the user's ordered list
        // is used; older versions read the single JVM default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.toString();
        // An empty locale string, such as the root locale, returns "5" at once and is not logged.
        if (TextUtils.isEmpty(language)) {
            return EN_US;
        }
        // Result for any locale that no branch below matches.
        String code = EN_US;
        // Chinese is tested before the prefix checks and by three routes: an exact tag, a
        // localized display-country name compared against a fixed string, or a script suffix. For
        // example "zh_CN_#Hans" is caught by the script test, and "zh_HK_#Hant" goes to the
        // Traditional branch. A plain "zh" with no country or script falls through to "5".
        if (language.equals("zh_CN") || locale.getDisplayCountry().equals("中国") || language.contains("#Hans")) { //中文（简体）
            code = ZH_CN;
        } else if (language.equals("zh_TW") || locale.getDisplayCountry().equals("中國") || language.contains("#Hant")) { //中文（繁体）
            code = ZH_TW;
        } else if (language.startsWith("ja_")) {
            code = JA_JP;
        } else if (language.startsWith("ko_")) {
            code = KO_KR;
        } else if (language.startsWith("fr_")) {
            code = FR_LU;
        } else if (language.startsWith("de_")) {
            code = DE_DE;
        } else if (language.startsWith("it_")) {
            code = IT_IT;
        } else if (language.startsWith("nl_")) {
            code = NL_NL;
        } else if (language.startsWith("pt_")) {
            code = PT_PT;
        } else if (language.startsWith("es_")) {
            return ES_ES;
        } else if (language.startsWith("sv_")) {
            code = SV_SE;
        } else if (language.startsWith("cs_")) {
            code = CS_CZ;
        } else if (language.startsWith("da_")) {
            code = DA_DK;
        } else if (language.startsWith("pl_")) {
            code = PL_PL;
        } else if (language.startsWith("ru_")) {
            code = RU_RU;
        } else if (language.startsWith("tr_")) {
            code = TR_TR;
        } else if (language.startsWith("he_") || language.startsWith("iw_")) { // iw: Hebrew's legacy code
            code = HE_IL;
        } else if (language.startsWith("th_")) {
            code = TH_TH;
        } else if (language.startsWith("hu_")) {
            code = HU_HU;
        } else if (language.startsWith("ro_")) {
            code = RO_RO;
        } else if (language.startsWith("ar_")) {
            code = AR;
        }

        Dbug.i(tag, "language=" + language + ", getCode " + code);
        return code;
    }

    /**
     * Maps a code to a Locale. A null code throws NullPointerException, since a switch on a String
     * dereferences it. For example "6" gives fr_LU and "22" gives ar_AR.
     */
    public static Locale getLanguage(String code) {
        Locale locale;
        // String switch compares with equals, so "05" or " 5" do not match "5" and reach the
        // default branch.
        switch (code) {
            case ARGS_LANG_ZH_CN: {    //中文（简体）
                locale = Locale.SIMPLIFIED_CHINESE;
            }
            break;
            case ARGS_LANG_ZH_TW: {    //中文（繁体）
                locale = Locale.TRADITIONAL_CHINESE;
            }
            break;
            case ARGS_LANG_JA_JP: {    //日文
                locale = Locale.JAPAN;
            }
            break;
            case ARGS_LANG_KO_KR: {    //韩文
                // Built explicitly rather than taken from a Locale constant; the result is ko_KR.
                locale =  new Locale("ko", "KR");
            }
            break;
            case ARGS_LANG_EN_US: {    //英文（美国）
                locale = Locale.US;
            }
            break;
            case ARGS_LANG_FR_LU: {    //法文
                locale = new Locale("fr", "LU");
            }
            break;
            case ARGS_LANG_DE_DE: {    //德文
                locale =  Locale.GERMANY;
            }
            break;
            case ARGS_LANG_IT_IT: {    //意大利文
                locale =  new Locale("it", "IT");
            }
            break;
            case ARGS_LANG_NL_NL: {    //荷兰文
                locale =   new Locale("nl", "NL");
            }
            break;
            case ARGS_LANG_PT_PT: {    //葡萄牙文
                locale =   new Locale("pt", "PT");
            }
            break;
            case ARGS_LANG_ES_ES: {    //西班牙文
                locale =   new Locale("es", "ES");
            }
            break;
            case ARGS_LANG_SV_SE: {    //瑞典文
                locale =   new Locale("sv", "SE");
            }
            break;
            case ARGS_LANG_CS_CZ: {    //捷克文
                locale =  new Locale("cs", "CZ");
            }
            break;
            case ARGS_LANG_DA_DK: {    //丹麦文
                locale =  new Locale("da", "DK");
            }
            break;
            case ARGS_LANG_PL_PL: {    //波兰文
                locale =  new Locale("pl", "PL");
            }
            break;
            case ARGS_LANG_RU_RU: {    //俄文
                locale =   new Locale("ru", "RU");
            }
            break;
            case ARGS_LANG_TR_TR: {    //土耳其文
                locale =   new Locale("tr", "TR");
            }
            break;
            case ARGS_LANG_HE_IL: {    //希伯来文
                locale =  new Locale("he", "IL");
            }
            break;
            case ARGS_LANG_TH_TH: {    //泰文
                locale =  new Locale("th", "TH");
            }
            break;
            case ARGS_LANG_HU_HU: {    //匈牙利文
                locale =  new Locale("hu", "HU");
            }
            break;
            case ARGS_LANG_RO_RO: {    //罗马尼亚文
                locale =   new Locale("ro", "RO");
            }
            break;
            // Uses the country part "AR" exactly as written here, so the returned locale is ar_AR.
            case ARGS_LANG_AR_AR: {    //阿拉伯语
                locale =  new Locale("ar", "AR");
            }
            break;
            // Any unlisted code, including the empty string, returns the JVM default locale and
            // logs an error instead of throwing.
            default: {
                locale = Locale.getDefault();
                Dbug.e(tag, "Unknown language code" + code);
            }
            break;
        }
        // Never null for a non-null code, because every branch, including the default, assigns
        // locale.
        return locale;
    }
}
