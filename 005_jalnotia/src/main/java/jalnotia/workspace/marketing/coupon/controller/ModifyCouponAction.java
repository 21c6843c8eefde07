/*
 * Applies request parameters to an existing coupon looked up by id, one field at a time. It
 * returns FAILURE when the id is missing or no coupon matches, and SUCCESS otherwise. Most absent
 * parameters leave their field unchanged, but name and givenTo are always overwritten. Values that
 * fail to parse are ignored, so the old value stays. Changes go straight onto the coupon object
 * returned by the manager.
 */
package jalnotia.workspace.marketing.coupon.controller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.products.domain.PriceRule;
import jalnotia.util.DoubleRange;
import jalnotia.util.Utils;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action implementation for saving modifications to coupon properties.
 */
public class ModifyCouponAction extends Action
{

	/**
	 * Request parameter names read by perform; the price range names use dotted form.
	 */
	private static final String PARAM_COUPON				= "couponId";
	private static final String PARAM_NAME					= "couponName";
	private static final String PARAM_ITEM_CODE				= "couponItemCode";
	private static final String PARAM_VALID_UNTIL			= "couponValidUntil";
	private static final String PARAM_GIVEN					= "couponGiven";
	private static final String PARAM_GIVEN_TO				= "couponGivenTo";
	private static final String PARAM_PRICE_RANGE_MAX		= "priceRange.max";
	private static final String PARAM_PRICE_RANGE_MIN		= "priceRange.min";
	private static final String PARAM_PRICE_RULE			= "couponPriceRule";
	private static final String PARAM_SUM_AFTER_ACTIVATE	= "couponSumAfterActivate";
	private static final String PARAM_PRODUCT_CODES			= "couponProducts";
	
	/**
	 * One shared dd.MM.yyyy parser; SimpleDateFormat is not thread-safe, hence the synchronized
	 * block around parse.
	 */
	private static final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

	@Override
	public ActionResult perform(Form form, HttpServletRequest request)
	{

		if ((request.getParameter(PARAM_COUPON) == null) || (request.getParameter(PARAM_COUPON).equals("")))
		{
			return ActionResult.FAILURE;
		}

		// get coupon
		Long couponId = Long.parseLong(request.getParameter(PARAM_COUPON));
		CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();
		// A null result means no coupon with that id exists.
		Coupon coupon = manager.getCoupon(couponId);
		if (coupon == null)
		{
			return ActionResult.FAILURE;
		}

		// set name
		coupon.setName(request.getParameter(PARAM_NAME));

		// set item code
		if (request.getParameter(PARAM_ITEM_CODE) != null)
		{
			coupon.setItemCode(request.getParameter(PARAM_ITEM_CODE));
		}

		// set valid until
		if (request.getParameter(PARAM_VALID_UNTIL) != null)
		{
			// A blank value clears the expiry date, while an unparseable one leaves the old date
			// in place.
			if (!request.getParameter(PARAM_VALID_UNTIL).trim().equals(""))
			{
				try
				{
					synchronized (df)
					{
						coupon.setValidUntil(df.parse(request.getParameter(PARAM_VALID_UNTIL)));
					}
				}
				catch (ParseException e) {}
			}
			else
			{
				coupon.setValidUntil(null);
			}
		}

		// set given
		boolean given = (request.getParameter(PARAM_GIVEN) != null);
		// Presence of the parameter alone means given. givenTo is cleared unless the coupon is
		// given and a recipient was sent.
		coupon.setGiven(given);
		if (given && request.getParameter(PARAM_GIVEN_TO) != null)
		{
			coupon.setGivenTo(request.getParameter(PARAM_GIVEN_TO));
		}
		else
		{
			coupon.setGivenTo(null);
		}

		// set price rule
		PriceRule pr = null;
		try
		{
			// If the PriceRule constructor throws ParseException, pr stays null and the existing
			// rule is kept.
			pr = new PriceRule(request.getParameter(PARAM_PRICE_RULE));
		}
		catch (ParseException e) {}
		if (pr != null)
		{
			coupon.setPriceRule(pr);
		}

		// set price range
		try
		{
			Double priceRangeMin = null;
			Double priceRangeMax = null;

			// A missing or empty bound stays null, leaving that side of the range open.
			if ((request.getParameter(PARAM_PRICE_RANGE_MAX) != null) && (!request.getParameter(PARAM_PRICE_RANGE_MAX).equals("")))
			{
				priceRangeMax = Utils.parseDouble(request.getParameter(PARAM_PRICE_RANGE_MAX));
			}
			if ((request.getParameter(PARAM_PRICE_RANGE_MIN) != null) && (!request.getParameter(PARAM_PRICE_RANGE_MIN).equals("")))
			{
				priceRangeMin = Utils.parseDouble(request.getParameter(PARAM_PRICE_RANGE_MIN));
			}

			// The range is stored unless both bounds are present and reversed; min 10 with max 5
			// leaves the old range. A NumberFormatException skips the whole range.
			if ((priceRangeMin == null) || (priceRangeMax == null) || (!(priceRangeMin > priceRangeMax)))
			{
				coupon.setPriceRange(new DoubleRange(priceRangeMin, priceRangeMax));
			}
		}
		catch (NumberFormatException e) {}

		// set sum after activation
		if (request.getParameter(PARAM_SUM_AFTER_ACTIVATE) != null)
		{
			Double sumAfterActivate = null;
			// An empty value or a parse failure leaves the stored sum unchanged.
			if (!request.getParameter(PARAM_SUM_AFTER_ACTIVATE).equals(""))
			{
				try
				{
					sumAfterActivate = Utils.parseDouble(request.getParameter(PARAM_SUM_AFTER_ACTIVATE));
					coupon.setSumAfterActivate(sumAfterActivate);
				}
				catch (NumberFormatException e) { }
			}
		}
		
		// set product codes
		if (request.getParameter(PARAM_PRODUCT_CODES) != null)
		{
			Set<String> productCodes = new HashSet<String>();
			// Input is run through Utils.crlf and then split on newline, taking one product entry
			// per line.
			for (String productCode : Utils.split(Utils.crlf(request.getParameter(PARAM_PRODUCT_CODES)), "\n"))
			{
				if (!productCode.trim().equals(""))
				{
					// An entry such as "ABC - Widget" keeps only "ABC". A " - " at position 0 is
					// not cut, because indexOf must be greater than 0.
					if (productCode.indexOf(" - ") > 0)
					{
						productCode = productCode.substring(0, productCode.indexOf(" - ")).trim();
					}
					productCodes.add(productCode);
				}
			}
			// Replaces the whole set; the HashSet drops duplicate codes.
			coupon.setProductCodes(productCodes);
		}

		return ActionResult.SUCCESS;

	}

}
