/*
 * Keeps the coupon list's search criteria in a CouponFilter stored in the HTTP session, so later
 * requests such as DeleteFilteredCouponsAction act on the same criteria. getFilter fetches that
 * filter or creates and stores an empty one on first use. perform then rebuilds the filter from
 * the request parameters: a missing, blank or unparseable value sets its criterion to null. The
 * sort order is the exception and keeps its previous value when no order is sent. Dates are read
 * as day.month.four-digit year, and perform returns SUCCESS whatever the input held.
 */
package jalnotia.workspace.marketing.coupon.controller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.products.domain.PriceRule;
import jalnotia.util.DoubleRange;
import jalnotia.util.Utils;
import jalnotia.workspace.marketing.coupon.data.CouponFilter;
import jalnotia.workspace.marketing.coupon.domain.CouponFactory;

public class ConfigureCouponFilterAction extends Action {

    /*
     * CONSTANTS
     */

    /* Parameters */
    private static final String PARAM_CODE = "code";
    /**
     * Request parameter names read by perform; the two price range bounds are sent as the dotted
     * names priceRange.min and priceRange.max.
     */
    private static final String PARAM_GENERATED = "generated";
    private static final String PARAM_GIVEN = "given";
    private static final String PARAM_GIVEN_TO = "givenTo";
    private static final String PARAM_GROUP = "group";
    private static final String PARAM_ITEM_CODE = "itemCode";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_ORDER = "order";
    private static final String PARAM_PRICE_RANGE_MAX = "priceRange.max";
    private static final String PARAM_PRICE_RANGE_MIN = "priceRange.min";
    private static final String PARAM_PRICE_RULE = "priceRule";
    private static final String PARAM_PRODUCT_CODES = "productCodes";
    private static final String PARAM_SUM_AFTER_ACTIVATE = "sumAfterActivate";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_USED = "used";
    private static final String PARAM_VALID_UNTIL = "validUntil";

    /* Attributes */
    private static final String ATTR_COUPON_FILTER = "jalnotia.workspace.marketing.controller.ConfigureCouponFilterAction.filter";

    /*
     * VARIABLES
     */
    private DateFormat df;

    /*
     * CONSTRUCTOR
     */
    public ConfigureCouponFilterAction() {
        // Shared by both date parameters. SimpleDateFormat is lenient by default, so a day or
        // month outside its range rolls over into the next month or year rather than failing.
        // parse(String) also accepts trailing text after a valid date.
        df = new SimpleDateFormat("dd.MM.yyyy");
    }

    /*
     * PUBLIC METHODS
     */

    /**
     * Returns coupon filter. Coupon filter is stored in HttpSession.
     * If there is a coupon filter for current session, returns it.
     * Else returns new empty CouponFilter
     * @param request HttpServletRequest
     * @return User filter
     */
    public static CouponFilter getFilter( HttpServletRequest request) {
        // getSession() with no argument creates a session if none exists, so the filter lives as
        // long as the user's session.
        CouponFilter filter = (CouponFilter)request.getSession().getAttribute(ATTR_COUPON_FILTER);
        if ( filter == null) {
            filter = new CouponFilter();
            // Storing the new instance means the changes perform makes to it are seen by every
            // later request in the same session.
            request.getSession().setAttribute(ATTR_COUPON_FILTER, filter);
        }
        return filter;
    }

    /**
     * Perform coupon filter.
     * @param form Form
     * @param request HTTP request
     * @return SUCCESS
     */
    public ActionResult perform(Form form, HttpServletRequest request) {

        // The filter is changed in place, so each assignment below takes effect for the session at
        // once.
        CouponFilter filter = getFilter(request);

        // Set ordering
        if ( request.getParameter(PARAM_ORDER) != null && !request.getParameter(PARAM_ORDER).equals("") ) {
            // Only a non-blank order replaces the stored one; an absent order keeps the previous
            // sort, unlike every other criterion here.
            filter.setOrderProperty( request.getParameter(PARAM_ORDER));
        }

        //Set code
        if(request.getParameter(PARAM_CODE) != null && !request.getParameter(PARAM_CODE).equals("")) {
            filter.setCode(request.getParameter(PARAM_CODE));
        } else {
            // Clearing on a blank value lets the user remove a criterion by emptying its field.
            filter.setCode(null);
        }

        // Set generated
        Date generated = null;
        if (request.getParameter(PARAM_GENERATED) != null && !request.getParameter(PARAM_GENERATED).equals("")) {
            try {
                // A date that cannot be parsed leaves generated null, so that criterion is dropped
                // silently rather than reported.
                generated = df.parse(request.getParameter(PARAM_GENERATED));
            } catch (ParseException e) {
                //skip
            }
        }
        filter.setGenerated(generated);
        
        // Set given
        Boolean given = null;
        if(request.getParameter(PARAM_GIVEN) != null && !request.getParameter(PARAM_GIVEN).equals("")) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other non-empty
            // text, such as "yes", gives false rather than null.
            given = Boolean.valueOf(request.getParameter(PARAM_GIVEN));
        }
        filter.setGiven(given);

        // Set given To
        if(request.getParameter(PARAM_GIVEN_TO) != null && !request.getParameter(PARAM_GIVEN_TO).equals("")) {
            filter.setGivenTo(request.getParameter(PARAM_GIVEN_TO));
        } else {
            filter.setGivenTo(null);
        }

        //Set group 
        if(request.getParameter(PARAM_GROUP) != null && !request.getParameter(PARAM_GROUP).equals("")) {
            filter.setGroup(request.getParameter(PARAM_GROUP));
        } else {
            filter.setGroup(null);
        }
        
        //Set item code
        if(request.getParameter(PARAM_ITEM_CODE) != null && !request.getParameter(PARAM_ITEM_CODE).equals("")) {
            filter.setItemCode(request.getParameter(PARAM_ITEM_CODE));
        } else {
            filter.setItemCode(null);
        }
        
        // Set name
        if(request.getParameter(PARAM_NAME) != null && !request.getParameter(PARAM_NAME).equals("")) {
            filter.setName(request.getParameter(PARAM_NAME));
        } else {
            filter.setName(null);
        }
        
        // Set price range
        DoubleRange priceRange = null;
        // One NumberFormatException from either bound skips the assignment below, so priceRange
        // stays null and the whole range is dropped.
        try {
            Double priceRangeMin = null;
            Double priceRangeMax = null;
            if (request.getParameter(PARAM_PRICE_RANGE_MAX) != null && !request.getParameter(PARAM_PRICE_RANGE_MAX).equals("")) {
                priceRangeMax = Utils.parseDouble(request.getParameter(PARAM_PRICE_RANGE_MAX));
            }
            if (request.getParameter(PARAM_PRICE_RANGE_MIN) != null && !request.getParameter(PARAM_PRICE_RANGE_MIN).equals("")) {
                priceRangeMin = Utils.parseDouble(request.getParameter(PARAM_PRICE_RANGE_MIN));
            }
            // A range is built when either bound is missing or when min does not exceed max. For
            // example, min 5 with no max gives DoubleRange(5, null), while min 10 with max 5 gives
            // no range.
            if (priceRangeMin == null || priceRangeMax == null || priceRangeMin <= priceRangeMax ) {
                priceRange = new DoubleRange(priceRangeMin, priceRangeMax);
            }
        } catch(NumberFormatException e) {
            //skip
        }
        filter.setPriceRange(priceRange);
        
        // Set price rule
        PriceRule priceRule = null;
        if(request.getParameter(PARAM_PRICE_RULE) != null && !request.getParameter(PARAM_PRICE_RULE).equals("")) {
            try {
                // A rule text that the PriceRule constructor rejects with ParseException leaves
                // the rule null.
                priceRule = new PriceRule(request.getParameter(PARAM_PRICE_RULE));
            } catch (ParseException e){
                //skip
            }
        }
        filter.setPriceRule(priceRule);
        
        // Set product codes
        if (request.getParameter(PARAM_PRODUCT_CODES) != null && !request.getParameter(PARAM_PRODUCT_CODES).equals("")) {
            // The raw multi-value text is handed to the filter unchanged; any splitting is left to
            // CouponFilter.
            filter.setProductCodesString(request.getParameter(PARAM_PRODUCT_CODES));
        } else{
            filter.setProductCodesString(null);
        }

        // Set min sum after activation of coupon
        Double sumAfterActivate = null;
        if (request.getParameter(PARAM_SUM_AFTER_ACTIVATE) != null && !request.getParameter(PARAM_SUM_AFTER_ACTIVATE).equals("")) {
            try {
               sumAfterActivate = Utils.parseDouble(request.getParameter(PARAM_SUM_AFTER_ACTIVATE));
            } catch (NumberFormatException e) {
                //skip
            }
        }
        filter.setSumAfterActivate(sumAfterActivate);

        //Set factory type of the coupon
        CouponFactory factory = null;
        if(request.getParameter(PARAM_TYPE) != null && !request.getParameter(PARAM_TYPE).equals("")) {
            try {
                // A non-numeric type leaves factory null; a numeric one is resolved through
                // CouponFactory.getFactory.
                Long typeId =Long.parseLong(request.getParameter(PARAM_TYPE));
                factory = CouponFactory.getFactory(typeId);
            } catch (NumberFormatException e) {
                //skip
            }
        }
        filter.setFactory(factory);

        //Set used
        Boolean used = null;
        if(request.getParameter(PARAM_USED) != null && !request.getParameter(PARAM_USED).equals("")) {
            // Same conversion as given: only "true" in any letter case gives true.
            used = Boolean.valueOf(request.getParameter(PARAM_USED));
        }
        filter.setUsed(used);

        // Set validUntil
        Date validUntil = null;
        if (request.getParameter(PARAM_VALID_UNTIL) != null && !request.getParameter(PARAM_VALID_UNTIL).equals("")) {
            try {
                validUntil = df.parse(request.getParameter(PARAM_VALID_UNTIL));
            } catch (ParseException e2) {
                //skip
            }
        }
        filter.setValidUntil(validUntil);

        // SUCCESS is returned even when some values were dropped as unparseable.
        return ActionResult.SUCCESS;
    }
}
