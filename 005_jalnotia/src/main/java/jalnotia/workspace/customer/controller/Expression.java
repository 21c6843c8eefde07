package jalnotia.workspace.customer.controller;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a search expression or an atomic part of a complex expression.
 * A simple expression has a comparison type (e.g. LESS) and a value to compare
 * with. Optionally, an expression can hold other expressions, which are "anded"
 * together.
 */
public class Expression {

    /**
     * The type of comparison
     */
    private SearchStringParser.ComparisonType comparisonType;

    /**
     * The double value with which the comparison will be made.
     * 
     * @see Expression#comparisonType
     */
    private Double compareWith;

    /**
     * In expressions built by SearchStringParser, a non-empty list here means comparisonType and
     * compareWith stay null; the listed parts must all hold.
     */
    private List<Expression> andExpressions = new LinkedList<Expression>();

    /**
     * Every field starts as null except the and-list, which starts empty so addAndExpression needs
     * no null check.
     */
    public Expression() {
        setComparisonType(null);
        setCompareWith(null);
        setAndExpressions(new LinkedList<Expression>());
    }

    /**
     * Neither null nor duplicates are rejected.
     */
    public void addAndExpression(Expression ex) {
        getAndExpressions().add(ex);
    }

    public SearchStringParser.ComparisonType getComparisonType() {
        return comparisonType;
    }

    public Double getCompareWith() {
        return compareWith;
    }

    public List<Expression> getAndExpressions() {
        return andExpressions;
    }

    public void setComparisonType(SearchStringParser.ComparisonType comparisonType) {
        this.comparisonType = comparisonType;
    }

    public void setCompareWith(Double compareWith) {
        this.compareWith = compareWith;
    }

    private void setAndExpressions(List<Expression> andExpressions) {
        this.andExpressions = andExpressions;
    }
}
