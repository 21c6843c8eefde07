/*
 * Pairs the outcome of checking a payment with the amount actually charged. The outcome is one of
 * a fixed set of codes, and the amount only carries meaning, and only appears in toString, when
 * the code is OK.
 */
package jalnotia.sse.payment;

/**
 * Represents a code that is returned from checking the payment and if
 * being ok also the amount which was charged.
 */
public class PaymentCheckResult {

    /**
     * With a private constructor, the five constants are the only instances, so codes can be
     * compared by identity.
     */
    public static class Code {
        private int intCode;
        private String description;

        public final static Code PAYMENT_NOT_FOUND = new Code(0, "Payment not found");

        public final static Code OK = new Code(1, "Payment OK");

        public final static Code BANK_ERROR = new Code(2, "Error in bank");

        public final static Code FAILED_RETURN_MAC = new Code(3, "Failed return MAC");

        public final static Code FAILED = new Code(5, "Check failed");


        private Code(int intCode, String description) {
            this.intCode = intCode;
            this.description = description;
        }

        public int getIntCode() { return intCode; }
        public String getDescription() { return description; }

        public String toString() { return "Payment check result code "+intCode+": "+description;  }
    }

    // CODE
    private Code resultCode;
    // the real amount charged by the bank after processing
    private double chargedAmount;

    public PaymentCheckResult(Code resultCode, double chargedAmount) {
        this.resultCode = resultCode;
        this.chargedAmount = chargedAmount;
    }

    /**
     * For results with no charge, such as PAYMENT_NOT_FOUND or FAILED, chargedAmount stays 0.
     */
    public PaymentCheckResult(Code resultCode) {
        this.resultCode = resultCode;
        this.chargedAmount = 0;
    }

    public double getChargedAmount() {
        return chargedAmount;
    }

    public void setChargedAmount(double chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    public Code getResultCode() {
        return resultCode;
    }

    public void setResultCode(Code resultCode) {
        this.resultCode = resultCode;
    }

    public String toString() {
        // The == check works because every Code is one of the shared constants. Any other code
        // prints only its number and description.
        if(resultCode == Code.OK)
            return resultCode.toString()+", charged amount: "+chargedAmount;
        else
            return resultCode.toString();
    }
}
