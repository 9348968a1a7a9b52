/*
 * Three static checks, each through String.matches, which must match the whole input; a null
 * argument throws.
 */
package tools;

/**
 * The account form rules.
 */
public class InputValidator {

    /** 3 to 20 letters, digits or underscores. */
    public static boolean isValidUsername(String username) {
        return username.matches("[A-Za-z0-9_]{3,20}");
    }

    /** 6 to 20 characters without spaces. */
    public static boolean isValidPassword(String password) {
        // \S rejects any whitespace, tabs and line breaks included.
        return password.matches("\\S{6,20}");
    }

    /** An 11-digit mobile number starting with 1. */
    public static boolean isValidPhone(String phone) {
        return phone.matches("1\\d{10}");
    }
}
