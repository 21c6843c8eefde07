package jalnotia.sse.payment.transaction;

/**
 * One row of a payment transaction: a product, or the payment or delivery cost, with its unit
 * price including VAT.
 */
public class OrderItem {

    private Long id;
    private PaymentTransaction parent;
    private String code;
    private String name;
    private double price;
    private int quantity;
    private double weight;

    public OrderItem() {
    }

    public OrderItem(String code, String name, double price, int quantity, double weight) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.weight = weight;
    }

    protected Long getId() {
        return id;
    }

    protected void setId(Long id) {
        this.id = id;
    }

    public PaymentTransaction getParent() {
        return parent;
    }

    protected void setParent(PaymentTransaction parent) {
        this.parent = parent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Sets a price given as value times 10^exp10, as the payment gateway sends it: 1234 with
     * exponent -2 gives 12.34.
     */
    public void setPrice(int value, int exp10) {
        // dividing keeps 1234 / 100 exactly the double nearest to 12.34
        this.price = exp10 < 0 ? value / Math.pow(10, -exp10) : value * Math.pow(10, exp10);
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /** Price times quantity. */
    public double getTotal() {
        return price * quantity;
    }
}
