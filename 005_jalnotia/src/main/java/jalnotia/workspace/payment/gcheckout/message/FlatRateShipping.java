package jalnotia.workspace.payment.gcheckout.message;

/**
 * A shipping method offered to the buyer at a fixed price.
 */
public class FlatRateShipping {

    private String name;

    private Money price;

    public FlatRateShipping(String name, Money price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public Money getPrice() {
        return price;
    }
}
