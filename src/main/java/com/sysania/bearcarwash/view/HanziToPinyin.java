package com.sysania.bearcarwash.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Chinese character becomes its toneless lower-case pinyin, a run of
 * ASCII letters and digits stays as it is, and anything else is passed through as unknown.
 */
public class HanziToPinyin {
    private static HanziToPinyin sInstance;

    private final HanyuPinyinOutputFormat format;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The original text of this token. */
        public String source;
        /** Pinyin for a Chinese character, otherwise the source itself. */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (isAsciiLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            addLatin(tokens, latin);
            String s = String.valueOf(c);
            String pinyin = toPinyin(c);
            if (pinyin != null) {
                tokens.add(new Token(Token.PINYIN, s, pinyin));
            } else {
                tokens.add(new Token(Token.UNKNOWN, s, s));
            }
        }
        addLatin(tokens, latin);
        return tokens;
    }

    private static boolean isAsciiLetterOrDigit(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            String s = latin.toString();
            tokens.add(new Token(Token.LATIN, s, s));
            latin.setLength(0);
        }
    }

    /** First reading of a Chinese character, or null when the character has none. */
    private String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0 && readings[0] != null
                    && readings[0].length() > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // Not reachable with the format above.
        }
        return null;
    }
}
