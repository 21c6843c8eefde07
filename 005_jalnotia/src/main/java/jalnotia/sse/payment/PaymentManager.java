package jalnotia.sse.payment;

import java.util.Collections;
import java.util.List;

import jalnotia.workspace.payment.data.PaymentDAO;
import jalnotia.workspace.product.data.VatCategoryDAO;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.system.domain.SystemManager;

public class PaymentManager {
    private static final String costIncludedInPaymentListOption = "show_payment_cost";

    private static final String costLabelOption = "payment_cost_label";

    private static final String vatIncludedInPaymentListOption = "show_payment_vat";

    private static final String vatLabelOption = "payment_vat_label";

    private PaymentDAO paymentDAO;

    private VatCategoryDAO categoryDAO;

    private SystemManager systemManager;

    public PaymentManager(PaymentDAO paymentDAO, VatCategoryDAO vatCategoryDAO, SystemManager systemManager) {
        setPaymentDAO(paymentDAO);
        setCategoryDAO(vatCategoryDAO);
        this.systemManager = systemManager;
    }

    private VatCategoryDAO getCategoryDAO() {
        return categoryDAO;
    }

    private void setCategoryDAO(VatCategoryDAO categoryDAO) {
        this.categoryDAO = categoryDAO;
    }

    private PaymentDAO getPaymentDAO() {
        return paymentDAO;
    }

    private void setPaymentDAO(PaymentDAO paymentDAO) {
        this.paymentDAO = paymentDAO;
    }


    public void delete(Payment payment) {
        getPaymentDAO().delete(payment);
    }

    /**
     * Saves the payment
     * @param payment
     */
    public void save(Payment payment) {
        getPaymentDAO().save(payment);
    }

    public String getCostLabel() {
        return systemManager.getOption(costLabelOption).getValue();
    }

    public void setCostLabel(String costLabel) {
        systemManager.getOption(costLabelOption).setValue(costLabel);
    }

    public String getVatLabel() {
        return systemManager.getOption(vatLabelOption).getValue();
    }

    public void setVatLabel(String vatLabel) {
        systemManager.getOption(vatLabelOption).setValue(vatLabel);
    }

    public boolean isCostIncludedInPaymentList() {
        return "y".equals(systemManager.getOption(costIncludedInPaymentListOption).getValue());
    }

    public void setCostIncludedInPaymentList(boolean costIncludedInPaymentList) {
        systemManager.getOption(costIncludedInPaymentListOption).setValue(costIncludedInPaymentList?"y":"n");
    }

    public boolean isVatIncludedInPaymentList() {
        return "y".equals(systemManager.getOption(vatIncludedInPaymentListOption).getValue());
    }

    public void setVatIncludedInPaymentList(boolean vatIncludedInPaymentList) {
        systemManager.getOption(vatIncludedInPaymentListOption).setValue(vatIncludedInPaymentList?"y":"n");
    }

    /**
     * @return all the payments
     */
    public List<Payment> getPayments(){
        return getPaymentDAO().load();
    }

    /**
     * Retrieves a payment with a payment handler id
     *
     * @param paymentId See Payment#getPaymentId
     * @return
     */
    public Payment getPayment(String paymentId) {
        return getPaymentDAO().loadByPaymentId(paymentId);
    }

    /**
     * Retrieves a payment with a db id
     *
     * @param id
     * @return
     */
    public Payment getPayment(Long id) {
        return getPaymentDAO().load(id);
    }

    /**
     * @return all payments which are currently active
     */
    public List<Payment> getActivePayments() {
        return getPaymentDAO().loadActive();
    }

    /**
     * @return all payments which are currently NOT active
     */
    public List<Payment> getInActivePayments() {
        return getPaymentDAO().loadInActive();
    }

    /**
     * @return all external payments
     */
    public List<Payment> getExternalPayments() {
        return getPaymentDAO().loadExternalPayments();
    }

    /**
     * @return all internal payments
     */
    public List<Payment> getInternalPayments() {
        return getPaymentDAO().loadInternalPayments();
    }

    public void movePayment(Payment payment, int offset) {
        List<Payment> payments = getPayments();


        int position = payments.indexOf(payment);

        // nothing to move
        if (payments.size() < 2 || offset == 0) {
            return;
        } else {
            int finalPosition = position + offset;
            if (finalPosition < 0) {
                finalPosition = 0;
            } else if (finalPosition > payments.size() - 1) {
                finalPosition = payments.size() - 1;
            }

            int nextPosition = position;
            int currPosition = position;
            while (currPosition != finalPosition) {
                // negative offset moves towards the start of the list
                if (offset < 0) {
                    nextPosition--;
                } else {
                    nextPosition++;
                }
                Collections.swap(payments, currPosition, nextPosition);
                currPosition = nextPosition;
            }
        }

        // payments are now back in order
        int index = 0;
        for (Payment aPayment : payments) {
            aPayment.setPosition(index++);
        }
    }

    /**
     * Payment for the paymentId is either activated or created.
     *
     * @param paymentId
     * @return true if the payment method for the specified paymentId is created or activated.
     *  false only in case where a custom payment method already exist under the
     *  given payment id.
     */
    public boolean createPayment(String paymentId) {
        return createPayment(paymentId, getRandomVatCategory());
    }

    public boolean createPayment(String paymentId, VatCategory vatCategory) {
        // Check whether the payment already exists
        Payment loaded = getPayment(paymentId);
        if(loaded != null) {
            if(!loaded.getType().equals(Payment.TYPE_CUSTOM)) {
                List<Payment> activePayments = getActivePayments();
                loaded.enable(activePayments.size() + 1);
                loaded.setStatus(false, false);
                return true;
            }
            return false;
        }

        // Payment not created
        List<Payment> activePayments = getActivePayments();
        CustomPayment custom = new CustomPayment(paymentId, vatCategory);
        custom.setPaymentCode(paymentId.toUpperCase());
        custom.enable(activePayments.size() + 1);
        save(custom);
        return true;
    }

    public VatCategory getRandomVatCategory(){
        //need some random vatcategory
        return getCategoryDAO().load().iterator().next();
    }


}
