/*
 * Drives a coupon generation wizard whose pages are mapped to navigation results in a shared
 * table. On each request it validates the pages behind the requested one and sends the user back
 * to the first page that fails; otherwise it forwards to the requested page. When the requested
 * page is 4, it copies the form into a session-held CouponGenerator and reserves every existing
 * coupon code. It then makes sure the named group exists, adds the generated coupons to that
 * group, and removes the generator, the group name and the wizard form from the session. The
 * static session helpers let other code reach the same generator and group name during the wizard.
 */
package jalnotia.workspace.marketing.coupon.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponGenerator;
import jalnotia.workspace.marketing.coupon.domain.CouponGroup;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class GenerateCouponsAction extends Action<CouponWizardForm>
{
	
	/**
	 * Maps a wizard page number to the result that shows that page; page 4 leads to the final
	 * report.
	 */
	private Map<Integer,ActionResult> redirects = new HashMap<Integer,ActionResult>();

	/**
	 * Counts existing coupons plus newly generated ones during one generation run; reset to zero
	 * at the start of each run.
	 */
	private int couponCount;
	
	{
		redirects.put(1, new ActionResult("gotoGeneratorGeneralProperties"));
		redirects.put(2, new ActionResult("gotoGeneratorDiscountProperties"));
		redirects.put(3, new ActionResult("gotoGeneratorConfirmation"));
		redirects.put(4, new ActionResult("gotoFinalReport"));
	}
	
	/**
	 * Session key for the generator; it must stay constant across requests so each wizard step
	 * finds the same instance.
	 */
	private static final String ATTR_COUPON_GENERATOR = "jalnotia.workspace.marketing.controller.CreateCouponAction.generator";

	private static final String ATTR_COUPON_GROUP_NAME = "jalnotia.workspace.marketing.controller.GenerateCouponAction.groupName";
	
	private static final Logger logger = Logger.getLogger(GenerateCouponsAction.class);
	
	/**
	 * Success result carrying a message label and the number of coupons created.
	 */
	private static final class CouponsSuccessfullyGenerated extends ActionResult
	{
		
		public CouponsSuccessfullyGenerated(String label, String count)
		{
			super(new Message(label, count));
		}

		@Override
		public boolean isError()
		{
			return false;
		}
		
	}
	
	/**
	 * Creates the generator on first use and stores it in the session, so later steps in the same
	 * session share one instance.
	 */
	public static CouponGenerator getGenerator(HttpServletRequest request)
	{
		CouponGenerator generator = (CouponGenerator) request.getSession().getAttribute(ATTR_COUPON_GENERATOR);
		if (generator == null)
		{
			generator = new CouponGenerator();
			request.getSession().setAttribute(ATTR_COUPON_GENERATOR, generator);
		}
		return generator;
	}
	
	/**
	 * Returns null until setGroupName has stored a name in this session.
	 */
	public static String getGroupName(HttpServletRequest request)
	{
		return (String) request.getSession().getAttribute(ATTR_COUPON_GROUP_NAME);
	}
	
	@Override
	public ActionResult perform(CouponWizardForm form, HttpServletRequest request)
	{
		
		FormErrors errors = new FormErrors();
		this.getController().setErrors(request, "couponWizardForm", errors);
		
		// When the user moves backwards, only the current page is checked, and errors keep the
		// user on it.
		if (form.getPage() > form.getNextPage()) { errors.addAll(form.validate(form.getPage())); }
		if (!errors.isEmpty()) return (redirects.get(form.getPage()));
		
		// Moving forward validates every earlier page in order, for example pages 1 and 2 for next
		// page 3, and returns to the first invalid one.
		for (int page = 1; page < form.getNextPage(); page++)
		{
			errors.addAll(form.validate(page));
			if (!errors.isEmpty()) return (redirects.get(page));
		}
		if (form.getNextPage() < CouponWizardForm.PAGES) return redirects.get(form.getNextPage());
		if (form.getNextPage() == 4)
		{

			couponCount = 0;

			CouponGenerator generator = getGenerator(request);
			
			generator.setCodeAmount(form.getAmount());
			generator.setCodeCharacterSet(form.getCodeCharacterSet());
			generator.setCodeLength(form.getCodeLength());
			this.setGroupName(request, form.getGroupName());
			generator.setItemCode(form.getItemCode());
			generator.setName(form.getCouponName());
			generator.setFactory(form.getCouponFactory());
			generator.setPriceRange(form.getPriceRange());
			generator.setPriceRule(form.getPriceRule());
			generator.setProductCodes(form.getProductCodes());
			generator.setSumAfterActivate(form.getSumAfterActivate());
			generator.setValidUntil(form.getValidUntil());

			CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();
			
			// Passes each existing code to the generator as reserved, and leaves couponCount equal
			// to the number of coupons already stored.
			for (CouponGroup aGroup : manager.getGroups())
			{
				for (Coupon aCoupon : aGroup)
				{
					couponCount++;
					generator.addReservedCode(aCoupon.getCode());
				}
			}
			
			if (!generator.isConfigured())
			{
				final String msg = "The CouponGenerator is not configured";
				logger.error(msg);
				return ActionResult.FAILURE;
			}
			
			// Reads back the name stored a few lines earlier, so it is null only when the form had
			// no group name.
			String groupName = getGroupName(request);
			
			if (groupName == null)
			{
				final String msg = "The CouponGroup is not configured";
				logger.error(msg);
				return ActionResult.FAILURE;
			}
			
			CouponGroup group = manager.getGroup(groupName);
			if (group == null)
			{
				group = new CouponGroup(groupName);
				manager.save(group);
			}
			
			// Restricted builds cap the total at 1000: with 950 existing coupons and an amount of
			// 100, the sum of 1050 lowers the amount to 50.
			if ((form.getAmount() + couponCount >= 1000) && BuildConstants.isRestrictedProduct()) { generator.setCodeAmount(1000 - couponCount); }
			
			List<Coupon> coupons = generator.createCoupons();
			
			for (Coupon coupon : coupons)
			{
				couponCount++;
				group.addCoupon(coupon);
			}
			
			// Session state is cleared only after the coupons are in the group, so the next wizard
			// run starts from a fresh generator.
			removeGenerator(request);
			removeGroupName(request);
			
			getController().removeForm(request, "couponWizardForm");
			
			String label = null;
			// couponCount now includes the new coupons, so the restricted label appears once the
			// cap has been reached.
			if (BuildConstants.isRestrictedProduct() && couponCount >= 1000) { label = "label.coupon_create_success_restricted"; }
			else { label = "label.coupon_create_success"; }
			
			// Reports only the number created in this run, not the total.
			return new CouponsSuccessfullyGenerated(label, Integer.toString(coupons.size()));
		
		}
			
		return redirects.get(form.getNextPage());
		
	}
	
	private static void removeGenerator(HttpServletRequest request)
	{
		request.getSession().removeAttribute(ATTR_COUPON_GENERATOR);
	}
	
	private static void removeGroupName(HttpServletRequest request)
	{
		request.getSession().removeAttribute(ATTR_COUPON_GROUP_NAME);
	}
	
	public static void setGroupName(HttpServletRequest request, String groupName)
	{
		request.getSession().setAttribute(ATTR_COUPON_GROUP_NAME, groupName);
	}

}
