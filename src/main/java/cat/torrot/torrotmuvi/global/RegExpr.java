/*
 * Checks form input by kind: check takes one of the CHECK_* constants and a value and returns
 * whether the value passes. E-mail and text use whole-string regular expressions, passwords only a
 * minimum length, and dates a dd/mm/yyyy pattern plus an age window and a day-of-month check. An
 * unknown kind returns false. A null kind, or a null value for any of the four known kinds, throws
 * NullPointerException.
 */
package cat.torrot.torrotmuvi.global;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpr {
    private final static String emailFormat = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * An uppercase ASCII letter followed by at least two word characters: "Abc" passes, "abc" and
     * "Ab" fail.
     */
    private final static String userFormat = "^[A-Z][\\w]{2,}$";
    /**
     * Day 01-31, month 01-12, year 1900-2099; no anchors are needed because check uses matches(),
     * which must cover the whole string.
     */
    private final static String dataFormat = "(0[1-9]|[12][0-9]|3[01])/(0[1-9]|1[012])/((19|20)\\d\\d)";

    public static final String CHECK_MAIL = "mail";
    public static final String CHECK_PASS = "passwd";
    public static final String CHECK_TEXT = "text";
    public static final String CHECK_DATE = "Date";

    public static final int EDAT_MAX = 80;
    public static final int EDAT_MIN = 18;
    public static final int PASSWD_MIN_LENGTH = 8;

    public static boolean check(String param, String valor) {
        Pattern p;
        switch (param) {
            case CHECK_MAIL:
                p = Pattern.compile(emailFormat);
                if (p.matcher(valor).matches()) {
                    return true;
                } else {
                    return false;
                }
            case CHECK_PASS:
                if (valor.length() >= PASSWD_MIN_LENGTH) {
                    return true;
                } else {
                    return false;
                }
            case CHECK_TEXT:
                p = Pattern.compile(userFormat);
                if (p.matcher(valor).matches()) {
                    return true;
                } else {
                    return false;
                }
            case CHECK_DATE:
                Matcher matcher = Pattern.compile(dataFormat).matcher(valor);
                int any = Calendar.getInstance().get(Calendar.YEAR);
                if (matcher.matches()) {
                    // Reset clears the state left by matches() so find() runs again from the start
                    // and the groups come from that match.
                    matcher.reset();

                    if (matcher.find()) {
                        String day = matcher.group(1);
                        String month = matcher.group(2);
                        int year = Integer.parseInt(matcher.group(3));
                        // Age is the difference in years only, ignoring month and day: with
                        // current year Y, year Y-18 passes, and Y-17 or Y-81 fails.
                        int edat = (any - year);
                        if (edat < EDAT_MIN || edat > EDAT_MAX) {
                            return false;
                        }
                        // The 31st is rejected only for April, June, September and November; all
                        // other months up to this point accept any day the pattern allows.
                        if (day.equals("31") && (month.equals("04") || month.equals("06") || month.equals("09") || month.equals("11"))) {
                            return false; // 30-day months
                        } else if (month.equals("02")) {
                            // Any year divisible by 4 accepts 29 February here; other years stop
                            // at the 28th.
                            if (year % 4 == 0) {
                                if (day.equals("30") || day.equals("31")) {
                                    return false;
                                } else {
                                    return true;
                                }
                            } else {
                                if (day.equals("29") || day.equals("30") || day.equals("31")) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            default:
                return false;
        }
    }
}
