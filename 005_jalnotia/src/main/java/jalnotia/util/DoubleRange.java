package jalnotia.util;

/**
 * A range of doubles, e.g. the order sums a coupon applies to. As a Hibernate component its
 * properties min and max need type="double" in the mapping (the getters are declared in Range).
 */
public class DoubleRange extends Range<Double> {

    public DoubleRange() {
    }

    public DoubleRange(Double min, Double max) {
        super(min, max);
    }
}
