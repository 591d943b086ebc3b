/*
 * Parses numbers from text and returns 0 or a given default instead of throwing on null or
 * malformed input; it also formats floats and money strings with DecimalFormat.
 */
package com.lc.baselib.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {

    public static int parseInt(String text) {
        try {
            // Null makes trim throw and gives 0, and so do decimals: " 42 " gives 42 and "4.2"
            // gives 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseIntOrDefault(String text, int defaultVal) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static long parseLong(String text) {
        try {
            // There is no trim here, so " 42" gives 0.
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatFloat(float value, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        String result = df.format(value);
        // Falls back to the plain float text if the pattern yields an empty string.
        return TextUtils.isEmpty(result) ? String.valueOf(value) : result;
    }

    public static String formatMoney(String money) {
        String str = "0.00";
        if (TextUtils.isEmpty(money)) {
            str = "0.00";
        } else {
            // Text that BigDecimal cannot parse leaves "--", while null or empty text gave "0.00"
            // above.
            str = "--";
            try {
                // "1234.5" gives "1,234.50", "0.5" gives "0.50" and "-0.5" gives "-0.50". Rounding is
                // DecimalFormat's default half-even.
                str = formatBigDecimal(",###,###,##0.00", money);
            } catch (Exception e) {
            }
        }
        return str;

    }


    public static String formatBigDecimal(String pattern, String money) {
        // BigDecimal keeps the decimal text exact, so no float rounding happens before formatting;
        // bad text throws NumberFormatException here.
        BigDecimal big = new BigDecimal(money);
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(big);
    }
}
