package com.sysania.bearcarwash.util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class CheckUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits, 1 then 3 to 9.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
