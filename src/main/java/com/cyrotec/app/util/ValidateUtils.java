package com.cyrotec.app.util;

import java.util.regex.Pattern;

/**
 * Checks on user input.
 */
public class ValidateUtils {
    /**
     * Most digits before the decimal point of a price.
     */
    public static final int PRICE_MAX_INTEGER_DIGITS = 6;

    private static final Pattern PRICE_IN_EDIT = Pattern.compile("^\\d{1," + PRICE_MAX_INTEGER_DIGITS + "}(\\.\\d*)?$");

    /**
     * Whether a price being typed is well formed so far: digits, at most one point, and no more
     * than PRICE_MAX_INTEGER_DIGITS digits before it ("12." passes). The number of decimals is
     * left to the caller.
     */
    public static boolean isPriceValidateInEdit(String price) {
        return price != null && PRICE_IN_EDIT.matcher(price).matches();
    }
}
