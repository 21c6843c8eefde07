package jalnotia.util;

/**
 * A Finnish payment reference number: a base of digits and a check digit counted with the
 * weights 7, 3, 1 from the right (the check digit makes the weighted sum a multiple of ten).
 */
public class RefNumber {

    private static final int[] WEIGHTS = { 7, 3, 1 };

    private String number;

    /**
     * @param number the digits; spaces are dropped
     * @param hasCheckDigit true if the last digit is already the check digit, false if the
     *        check digit is to be counted and added
     */
    public RefNumber(String number, boolean hasCheckDigit) {
        number = number.replaceAll("\\s", "");
        this.number = hasCheckDigit ? number : number + checkDigit(number);
    }

    /** The check digit for the given base. */
    static int checkDigit(String base) {
        int sum = 0;
        for (int i = base.length() - 1, w = 0; i >= 0; i--, w++) {
            sum += Character.digit(base.charAt(i), 10) * WEIGHTS[w % 3];
        }
        return (10 - sum % 10) % 10;
    }

    /** The number in groups of five digits from the right, e.g. "12 34561". */
    public String toString() {
        StringBuilder s = new StringBuilder(number);
        for (int i = number.length() - 5; i > 0; i -= 5) {
            s.insert(i, ' ');
        }
        return s.toString();
    }

    public String toStringWithNoSpaces() {
        return number;
    }
}
