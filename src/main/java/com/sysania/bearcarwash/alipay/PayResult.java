/*
 * Splits the raw payment result into its fields with one regex. Only resultStatus and result are
 * kept, and either stays null when it is absent.
 */
package com.sysania.bearcarwash.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Alipay SDK's answer, "resultStatus={9000};memo={...};result={...}", read into its parts.
 */
public class PayResult {

    /**
     * A value ends at the first "}" that is followed by ";key={" or the end, so braces inside a
     * value survive: "resultStatus={9000};result={a}b}" gives "9000" and "a}b". DOTALL lets values
     * span lines.
     */
    private static final Pattern FIELD = Pattern.compile(
            "(resultStatus|result|memo)=\\{(.*?)\\}(?=;(?:resultStatus|result|memo)=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null input leaves both fields null.
        if (rawResult == null) {
            return;
        }
        Matcher matcher = FIELD.matcher(rawResult);
        // When a key appears twice, its last value is kept.
        while (matcher.find()) {
            if (matcher.group(1).equals("resultStatus")) {
                resultStatus = matcher.group(2);
            } else if (matcher.group(1).equals("result")) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
