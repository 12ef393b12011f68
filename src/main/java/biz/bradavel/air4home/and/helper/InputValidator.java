package biz.bradavel.air4home.and.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to perform some simple String validation
 *
 */

public class InputValidator {
    /**
     * Input must not have any special char or whitespace
     * @param text user's input
     * @return true if input is valid
     */
    public static boolean isValid(String text) {

        // An empty string passes both checks and is valid. A null argument throws
        // NullPointerException.
        if(containsSpecialChar(text))
        {
            return false;
        }
        if(containsWhitespace(text))
        {
            return false;
        }
        return true;
    }

    /**
     * This method checks if the input contains special chars
     * @param text
     * @return true if it contains special chars
     */
    protected static boolean containsSpecialChar(String text)
    {
        // Only these ASCII punctuation marks are rejected. Any character outside this list, such
        // as a quote, backslash or backtick, is accepted.
        String specialChar = "!#$%&()*+,-./:;<=>?@[]^_{|}~";
        for(int i = 0; i < specialChar.length(); i++)
        {
            char c = specialChar.charAt(i);
            if(text.indexOf(c) != -1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * This method checks if the input contains whitespace
     * @param text
     * @return true if it contains whitespace
     */
    protected static boolean containsWhitespace(String text)
    {
        // \s matches only ASCII whitespace here: space, tab, newline, vertical tab, form feed and
        // carriage return.
        final String regex = "\\s";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }
}
