/*
 * Judges a password strong when at least two of three kinds of character appear: an uppercase
 * letter, an ASCII digit, or one of a fixed set of punctuation marks; length is not considered.
 */
package biz.bradavel.air4home.and.helper;

public class PasswordChecker {
    /**
     * Uses Character.isUpperCase, so uppercase letters outside ASCII count too.
     */
    protected static boolean hasUppercase(String pw) {
        for (int i = 0; i < pw.length(); i++) {
            if (Character.isUpperCase(pw.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    public static boolean isStrongPassword(String password) {
        boolean hasSpecial = hasSpecialChar(password);
        boolean hasUppercase = hasUppercase(password);
        boolean hasDigit = hasDigit(password);

        int conditionScore = 0;

        if (hasSpecial) {
            conditionScore++;
        }

        if (hasUppercase) {
            conditionScore++;
        }

        if (hasDigit) {
            conditionScore++;
        }

        // For example, "abc1!" scores 2 and passes, while "Abcdef" scores 1 and fails; a null
        // password throws from the helpers.
        return conditionScore >= 2;
    }

    protected static boolean hasDigit(String pw) {
        String pattern = "0123456789";

        for (int i = 0; i < pattern.length(); i++) {
            int res = pw.indexOf(pattern.charAt(i));
            if (res != -1) return true;
        }

        return false;
    }

    protected static boolean hasSpecialChar(String pw) {
        // Characters outside this set, such as a space, a quote or a backslash, do not count as
        // special.
        String pattern = "!#$%&()*+,-./:;<=>?@[]^_{|}~";
        for (int i = 0; i < pattern.length(); i++) {
            int res = pw.indexOf(pattern.charAt(i));
            if (res != -1) return true;
        }

        return false;
    }
}
