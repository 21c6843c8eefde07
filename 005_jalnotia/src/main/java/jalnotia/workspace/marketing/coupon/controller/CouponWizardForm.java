/*
 * Holds the state of a multi-page coupon creation wizard and turns each request into field values.
 * populate first reads the current page and the requested next page. It then reads only the
 * parameters that belong to page 1 (count, code characters, code length, group, item code, name)
 * or to page 2 (coupon type, price range, price rule, products, minimum sum, validity). Values
 * from the other page are left as they were. reset sets starting defaults, validate(int) checks
 * the fields of one page, and validate() gathers the errors of every page. All setters are
 * private, so only populate and reset change the state.
 */
package jalnotia.workspace.marketing.coupon.controller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.PriceRule;
import jalnotia.util.DoubleRange;
import jalnotia.util.Utils;
import jalnotia.workspace.marketing.coupon.domain.CouponFactory;
import jalnotia.workspace.marketing.coupon.domain.CouponGroup;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CouponWizardForm extends Form {

    /*
     * CONSTANTS
     */

    public static int PAGES = 4;
    /* Parameters */
    private static final String PARAM_NEXT_PAGE = "nextPage";
    /**
     * Several parameter names differ from the fields they fill: count sets amount, codePattern the
     * character set, productExternalNumber the item code, products the product codes and minAfter
     * the minimum sum.
     */
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_AMOUNT = "count";
    private static final String PARAM_CODE_CHARACTER_SET = "codePattern";
    private static final String PARAM_CODE_LENGTH = "codeLength";
    private static final String PARAM_GROUP = "group";
    private static final String PARAM_GROUP_ID = "groupId";
    private static final String PARAM_ITEM_CODE = "productExternalNumber";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_CODE_TYPE = "type";
    private static final String PARAM_PRICE_RANGE_MAX = "priceRange.max";
    private static final String PARAM_PRICE_RANGE_MIN = "priceRange.min";
    private static final String PARAM_PRICERULE = "priceRule";
    private static final String PARAM_PRODUCT_CODES = "products";
    private static final String PARAM_SUM_AFTER_ACTIVATE = "minAfter";
    private static final String PARAM_VALID_UNTIL = "validUntil";

    /*
     * VARIABLES
     */

    public static final String DefaultCodeCharacterSet = "123456789ABCDEFGHJKLMNPQRSTUV";

    /**
     * nextPage is kept within 1..PAGES and page within 1..PAGES-1 by populate.
     */
    private int nextPage;
    private int page;

    private int amount;
    /**
     * After populate, this holds the submitted characters with whitespace and repeats removed, in
     * their first-seen order; null means nothing usable was sent.
     */
    private String codeCharacterSet;
    private int codeLength;

    /**
     * groupId is set only when an existing group was picked by id; typing a group name clears it.
     */
    private String groupName;
    private Long groupId;
    private String itemCode;
    private String couponName;

    private PriceRule priceRule;
    private CouponFactory couponFactory;
    private DoubleRange priceRange;
    /**
     * Built as a LinkedHashSet by populate, so codes keep their entry order, are trimmed, and
     * contain no blanks or duplicates.
     */
    private Set<String> productCodes;
    private Double sumAfterActivate;

    private Date validUntil;

    public CouponFactory getCouponFactory() {
        return couponFactory;
    }

    private void setCouponFactory(CouponFactory couponFactory) {
        this.couponFactory = couponFactory;
    }

    public PriceRule getPriceRule() {
        return priceRule;
    }

    private void setPriceRule(PriceRule priceRule) {
        this.priceRule = priceRule;
    }

    public DoubleRange getPriceRange() {
        return priceRange;
    }

    private void setPriceRange(DoubleRange priceRange) {
        this.priceRange = priceRange;
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getPage() {
        return page;
    }

    private void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    private void setPage(int page) {
        this.page = page;
    }

    public int getAmount() {
        return amount;
    }

    private void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCodeCharacterSet() {
        return codeCharacterSet;
    }

    private void setCodeCharacterSet(String codeCharacterSet) {
        this.codeCharacterSet = codeCharacterSet;
    }

    public int getCodeLength() {
        return codeLength;
    }

    private void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    public String getGroupName() {
        return groupName;
    }

    private void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getGroupId() {
        return groupId;
    }

    private void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getItemCode() {
        return itemCode;
    }

    private void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getCouponName() {
        return couponName;
    }

    private void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public Set<String> getProductCodes() {
        return productCodes;
    }

    private void setProductCodes(Set<String> productCodes) {
        this.productCodes = productCodes;
    }

    public Double getSumAfterActivate() {
        return sumAfterActivate;
    }

    private void setSumAfterActivate(Double sumAfterActivate) {
        this.sumAfterActivate = sumAfterActivate;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    private void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    /*
     * PUBLIC METHODS
     */

    public void populate(HttpServletRequest request) {

        // Set current page

        int page = 1;
        // A missing or non-numeric page falls back to page 1.
        if ( request.getParameter(PARAM_PAGE) != null ) {
            try {
                page = Integer.parseInt(request.getParameter(PARAM_PAGE));
            } catch (NumberFormatException e) {
                //skip
            }
        }
        // With PAGES at 4, only pages 1 to 3 are accepted. For example, page=4 or page=0 becomes
        // 1, so the page 1 fields are read from that request.
        if ( page < 1 || page > PAGES-1) {
            page = 1;
        }
        this.setPage(page);

        int nextPage = 1;
        if ( request.getParameter(PARAM_NEXT_PAGE) != null ) {
            try {
                nextPage = Integer.parseInt(request.getParameter(PARAM_NEXT_PAGE));
            } catch (NumberFormatException e) {
                //skip
            }
        }
        // nextPage may go up to PAGES; out-of-range values fall back to 1.
        if ( nextPage < 1 || nextPage > PAGES) {
            nextPage = 1;
        }
        setNextPage(nextPage);

        // Process current page

        if ( getPage() == 1 ) {

            // A blank count sets amount to 0, which page 1 validation rejects. A non-numeric count
            // leaves the previous amount unchanged.
            if ( request.getParameter(PARAM_AMOUNT) != null && !request.getParameter(PARAM_AMOUNT).equals("") ) {
                try {
                    setAmount(Integer.parseInt(request.getParameter(PARAM_AMOUNT)));
                } catch (NumberFormatException ingnored) {
                }
            } else {
                setAmount(0);
            }

            String codeCharacterSet = request.getParameter(PARAM_CODE_CHARACTER_SET);
            if ( codeCharacterSet == null) {
                codeCharacterSet = "";
            }
            // Whitespace is removed before the repeats are removed. For example, "A B A C" becomes
            // "ABAC" and then "ABC".
            codeCharacterSet = codeCharacterSet.replaceAll("\\s", "");
            if (!codeCharacterSet.equals("")) {
                String resultString = "";
                Set < Character > result = new HashSet();
                for (int i = 0; i < codeCharacterSet.length(); i++) {
                    // Set.add returns false for a character already seen, so only the first
                    // occurrence is appended and the order of the characters is kept.
                    if ( result.add(codeCharacterSet.charAt(i))) {
                        resultString += codeCharacterSet.charAt(i);
                    }
                }
                setCodeCharacterSet(resultString);
            } else {
                // An empty or all-whitespace entry clears the set, which page 1 validation then
                // rejects.
                setCodeCharacterSet(null);
            }

            // The length changes only when it parses, so a blank or invalid value keeps the
            // previous length (8 after reset).
            if ( request.getParameter(PARAM_CODE_LENGTH) != null && !request.getParameter(PARAM_CODE_LENGTH).equals("") ) {
                try {
                    setCodeLength(Integer.parseInt(request.getParameter(PARAM_CODE_LENGTH)));
                } catch(NumberFormatException e) { 
                    //skip
                }
            }
            
            // A typed group name wins over a groupId sent in the same request.
            if ( request.getParameter(PARAM_GROUP) != null && !request.getParameter(PARAM_GROUP).equals("") ) {
                    setGroupName(request.getParameter(PARAM_GROUP));
                    setGroupId(null);
            } else if (request.getParameter(PARAM_GROUP_ID) != null && !request.getParameter(PARAM_GROUP_ID).equals("")) {
                // This parse has no try block, so a non-numeric groupId raises
                // NumberFormatException out of populate.
                Long groupId = Long.parseLong(request.getParameter(PARAM_GROUP_ID));
                CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();
                CouponGroup group = manager.getGroup(groupId);
                // An id with no matching group leaves the previous name and id unchanged.
                if (group != null) {
                    setGroupName(group.getTitle());
                    setGroupId(groupId);
                }
            } else {
                setGroupName(null);
                setGroupId(null);
            }
            
            // The blank check trims, but the value is stored untrimmed; a blank value keeps the
            // previous item code instead of clearing it.
            if(request.getParameter(PARAM_ITEM_CODE) != null && !request.getParameter(PARAM_ITEM_CODE).trim().equals("")) {
                setItemCode(request.getParameter(PARAM_ITEM_CODE));
            }
            
            // As with the item code, a blank name leaves the earlier name in place.
            if(request.getParameter(PARAM_NAME) != null && !request.getParameter(PARAM_NAME).equals("")) {
                setCouponName(request.getParameter(PARAM_NAME));
            }
        }

        if ( getPage() == 2 ) {
            // A blank type becomes 0L and a non-numeric one stays null; both are passed to
            // CouponFactory.getFactory.
            Long codeTypeId = null;
            if ( request.getParameter(PARAM_CODE_TYPE) != null && !request.getParameter(PARAM_CODE_TYPE).equals("") ) {
                try{
                    codeTypeId = Long.parseLong(request.getParameter(PARAM_CODE_TYPE));
                } catch (NumberFormatException e){
                    //skip
                }
            } else {
                codeTypeId = 0L;
            }
            setCouponFactory(CouponFactory.getFactory(codeTypeId));

            DoubleRange priceRange = null;
            try {
                Double priceRangeMin = null;
                Double priceRangeMax = null;
                if (request.getParameter(PARAM_PRICE_RANGE_MAX) != null && !request.getParameter(PARAM_PRICE_RANGE_MAX).equals("")) {
                    priceRangeMax = Utils.parseDouble(request.getParameter(PARAM_PRICE_RANGE_MAX));
                }
                if (request.getParameter(PARAM_PRICE_RANGE_MIN) != null && !request.getParameter(PARAM_PRICE_RANGE_MIN).equals("")) {
                    priceRangeMin = Utils.parseDouble(request.getParameter(PARAM_PRICE_RANGE_MIN));
                }
                // Same range rule as the coupon filter: a range is built when a bound is missing
                // or min is not above max, and an inverted range or a parse failure leaves it
                // null.
                if (priceRangeMin == null || priceRangeMax == null || priceRangeMin <= priceRangeMax ) {
                    priceRange = new DoubleRange(priceRangeMin, priceRangeMax);
                }
            } catch(NumberFormatException e) {
                //skip
            }
            setPriceRange(priceRange);

            String priceRuleString = request.getParameter(PARAM_PRICERULE);
            PriceRule priceRule = null;
            if(priceRuleString != null && !priceRuleString.equals(""))  {
                try {
                    priceRule = new PriceRule(priceRuleString);
                } catch (ParseException e) {
                    //skip
                }
            }
            try {
                priceRule = new PriceRule(priceRuleString);
            } catch (ParseException e) {
                //skip
            }
            setPriceRule(priceRule);

            // The product list is replaced only when the parameter is present. The text is split
            // into lines, each line is trimmed, and blank lines are skipped. For example, "
            // A\nB\n\nA" becomes [A, B].
            if (request.getParameter(PARAM_PRODUCT_CODES) != null) {
                Set<String> productCodes = new LinkedHashSet();
                for (String productCode : Utils.split(Utils.crlf(request.getParameter(PARAM_PRODUCT_CODES)), "\n")) {
                    if(!productCode.trim().equals("")) {
                        productCodes.add(productCode.trim());
                    }
                }
                setProductCodes( productCodes );
            }

            // A blank or invalid minimum sum keeps the previous value.
            if ( request.getParameter(PARAM_SUM_AFTER_ACTIVATE) != null && !request.getParameter(PARAM_SUM_AFTER_ACTIVATE).equals("") ) {
                try {
                    setSumAfterActivate(Utils.parseDouble(request.getParameter(PARAM_SUM_AFTER_ACTIVATE)));
                } catch (NumberFormatException e) {
                    //skip
                }
            }

            if ( request.getParameter(PARAM_VALID_UNTIL) != null && !request.getParameter(PARAM_VALID_UNTIL).equals("")) {    
                // A new formatter per call with the same day.month.year pattern; an unparseable
                // date keeps the previous validUntil.
                DateFormat df  = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    setValidUntil(df.parse(request.getParameter(PARAM_VALID_UNTIL)));
                } catch (ParseException e2) {
                    //skip
                }
            }
        }
    }

    public void reset(HttpServletRequest request) {

        // The wizard starts on page 1 heading to page 2, with an 8-character length and the
        // default character set.
        setNextPage(2);
        setPage(1);
        setAmount(0);
        setCodeCharacterSet(DefaultCodeCharacterSet);
        setCodeLength(8);
        setGroupName(null);
        setGroupId(null);
        setItemCode(null);
        setCouponName(null);
        // The factory starts as whatever CouponFactory returns for a null type id.
        setCouponFactory(CouponFactory.getFactory(null));
        setPriceRange(null);
        setPriceRule(null);
        setProductCodes(null);
        setSumAfterActivate(null);
        setValidUntil(null);
    }

    /**
     * Form validation
     * @return Errors of all pages
     */
    public FormErrors validate() {
        FormErrors errors = new FormErrors();
        // Loops over all PAGES pages, though only pages 1 and 2 have checks, so pages 3 and 4 add
        // no errors.
        for ( int page = 1; page <= PAGES; page++ ) {
            errors.addAll(validate(page));
        }
        return errors;
    }

    public FormErrors validate(int page ) {
        FormErrors formErrors = new FormErrors();
        // One flag collects every failed check on the page, so all failures produce a single
        // generic message under "name" rather than one per field.
        Boolean errors = false;
        if ( page == 1 ) {
            // Check group
            if (getGroupName() == null || getGroupName().trim().length() == 0) {
                // A group name is required; choosing a group by id fills it from the group's
                // title.
                errors = true;
            }

                if (getAmount() <= 0) {
                    // Quantity is invalid.
                    errors = true;
                }
            
            if (getCouponName() == null || getCouponName().trim().length() == 0) {
                // Name is required.
                errors = true;
            }
            if (getCodeCharacterSet() == null || getCodeCharacterSet().trim().length() == 0) {
                errors = true;
            }
            
            if (getCodeLength() < 1) {
                errors = true;
            }
            // The message is added only once, whichever checks failed.
            if (errors)  {
                formErrors.rejectValue("name", new Message("label.coupon_wizard_invalid_values"));
            }
        }
        if ( page == 2 ) {
            // Check pricerule
            if (getPriceRule() ==  null || getPriceRule().getRule() == null || getPriceRule().getRule().trim().length() == 0) {
                // Page 2 needs a price rule with non-blank rule text and a non-null coupon
                // factory.
                errors = true;
            }
            // Check factory
            if(getCouponFactory() == null) {
                errors = true;
            }
            if (errors)  {
                formErrors.rejectValue("name", new Message("label.coupon_wizard_invalid_values"));
            }
        }
        return formErrors;
    }
}
