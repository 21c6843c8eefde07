/*
 * Renders the paged coupon list: it reads the current filter and a page number from the request,
 * fetches one page of coupons from the coupon manager, and fills the template with pagination
 * data, column headers, the filter form's current values and one row per coupon. Column headers
 * come from the static field-to-label map, and the filter decides which columns can be ordered and
 * which one carries the sort direction marker. The option lists for group, coupon name, type, used
 * and given mark the entry matching the filter as selected. An empty-valued "all" entry is
 * selected when that criterion is unset.
 */
package jalnotia.workspace.marketing.coupon.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.data.Page;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.marketing.coupon.controller.ConfigureCouponFilterAction;
import jalnotia.workspace.marketing.coupon.data.CouponFilter;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponFactory;
import jalnotia.workspace.marketing.coupon.domain.CouponGroup;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.Pagination;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CouponListView
		extends TemplateView {

	/**
	 * Page size passed to getCoupons; the page number from the request selects which block of this
	 * size is shown.
	 */
	private static final int PAGE_SIZE = 20;

	private static final String PARAM_PAGE = "page";

	/**
	 * Single instance shared by all requests; fillTemplate passes it the current page and label
	 * source to get the navigation links.
	 */
	private static final Pagination navigation = new Pagination();

	/**
	 * Shared pattern holder for day.month.year dates; fillTemplate clones it per request because
	 * SimpleDateFormat keeps mutable state and is not safe to use from concurrent requests.
	 */
	private static final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Maps each listed property to the label key of its column header. LinkedHashMap keeps
	 * insertion order, so the columns appear in the order of the puts below. The keys are also the
	 * names handed to the filter's ordering checks, e.g. "g.title" for the group title.
	 */
	private static final Map<String, String> fieldLabels = new LinkedHashMap<String, String>();

	static {
		fieldLabels.put("id", "label.coupon_id");
		fieldLabels.put("g.title", "label.coupon_group_title");
		fieldLabels.put("name", "label.coupon_name");
		fieldLabels.put("code", "label.coupon_code");
		fieldLabels.put("type", "label.coupon_type");
		fieldLabels.put("generated", "label.coupon_generated");
		fieldLabels.put("validUntil", "label.coupon_valid_until");
		fieldLabels.put("used", "label.coupon_used");
		fieldLabels.put("given", "label.coupon_is_given");
		fieldLabels.put("givenTo", "label.coupon_given_to");
		fieldLabels.put("priceRule", "label.coupon_price_rule");
		fieldLabels.put("itemCode", "label.coupon_item_code");
		fieldLabels.put("priceRange.min", "label.coupon_price_range_min");
		fieldLabels.put("priceRange.max", "label.coupon_price_range_max");
		fieldLabels.put("sumAfterActivate", "label.coupon_sum_after_activate");
		fieldLabels.put("productCodesString", "label.coupon_product_codes");
	}
 
	/**
	 * @see jalnotia.workspace.view.TemplateView#fillTemplate(javax.servlet.http.HttpServletRequest, jalnotia.tools.template.Template)
	 */
	@Override
	public void fillTemplate(HttpServletRequest request, Template template) {
		LabelValueSource lvs = LabelValueSource.create(request);
		// Per-request copy of the shared formatter, used for both the filter dates and the coupon
		// dates below.
		DateFormat df = (DateFormat) CouponListView.df.clone();
		CouponFilter filter = ConfigureCouponFilterAction.getFilter(request);
		// The page defaults to 0 when the parameter is absent or empty; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		int page = 0;
		if (request.getParameter(PARAM_PAGE) != null && ! request.getParameter(PARAM_PAGE).equals("")) {
			page = Integer.parseInt(request.getParameter(PARAM_PAGE));
		}

		CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();
		// Asks the manager for this page number of the filtered coupons with PAGE_SIZE as the page
		// size; the returned Page also carries the total count and the first and last indexes used
		// next.
		Page<Coupon> coupons = manager.getCoupons(filter, PAGE_SIZE, page);

		template.setVariable("page", Integer.toString(coupons.getPage()));
		template.setVariable("navigation", navigation.getPaginationLinks(coupons, lvs));
		template.setVariable("wholeSize", Integer.toString(coupons.getWholeSize()));
		// One is added to each index for display, so a first index of 0 shows as 1, and a page
		// with indexes 20 to 39 reads 21 to 40.
		template.setVariable("firstIndex", Integer.toString(coupons.getFirstIndex() + 1));
		template.setVariable("lastIndex", Integer.toString(coupons.getLastIndex() + 1));

		for (String field : fieldLabels.keySet()) {
			// A fresh header block is taken for each field. Its inner orderable or nonOrderable
			// block is written before the header block itself.
			Template searchHeader = template.getBlock("searchHeaderBlock");
			Template columnHeader;
			// Columns the filter cannot order by get the plain header block, which receives no
			// field name.
			if (filter.isOrderingPossible(field)) {
				columnHeader = searchHeader.getBlock("orderable");
				columnHeader.setVariable("field", field);
				// Only the column currently used for ordering gets a direction block, ascending or
				// descending per the filter, and that block is given html_root.
				if (filter.getOrderProperty().equals(field)) {
					Template orderBlock;
					if (filter.isOrderAscending()) {
						orderBlock = columnHeader.getBlock("orderAscBlock");
					} else {
						orderBlock = columnHeader.getBlock("orderDescBlock");
					}
					orderBlock.setVariable("html_root", BuildConstants.getHTMLRoot());
					orderBlock.write();
				}
			} else {
				columnHeader = searchHeader.getBlock("nonOrderable");
			}
			columnHeader.setVariable("label", lvs.getValue(fieldLabels.get(field)));
			columnHeader.write();
			searchHeader.write();
		}

		// Fill in filter criteria
		template.setVariable("group", Utils.htmlentities(filter.getGroup()));
		Template groupOptionBlock = template.getBlock("groupOptionBlock");
		// The first option is the "all groups" entry with an empty id; it is selected when the
		// filter has no group.
		groupOptionBlock.setVariable("couponGroupId", "");
		groupOptionBlock.setVariable("couponGroupName", lvs.getValue("label.coupon_group_all"));

		if (filter.getGroup() == null) {
			groupOptionBlock.setVariable("selected", "selected");
		}
		groupOptionBlock.write();

		// Each group's title serves as both option value and text, so the filter is matched by
		// title rather than id. BeanValueSource also fills the block with the group's values under
		// the name couponGroup.
		for (CouponGroup group : manager.getGroups()) {
			groupOptionBlock.setVariable("couponGroupId", Utils.htmlentities(group.getTitle()));
			groupOptionBlock.setVariable("couponGroupName", Utils.htmlentities(group.getTitle()));
			new BeanValueSource("couponGroup", group).fillTemplate(groupOptionBlock);
			if (filter.getGroup() != null && filter.getGroup().equals(group.getTitle())) {
				groupOptionBlock.setVariable("selected", "selected");
			}
			groupOptionBlock.write();
		}

		template.setVariable("name", Utils.htmlentities(filter.getName()));
		Template couponNameOptionBlock = template.getBlock("couponNameOptionBlock");
		couponNameOptionBlock.setVariable("couponNameId", "");
		couponNameOptionBlock.setVariable("couponName", lvs.getValue("label.coupon_name_all"));

		if (filter.getName() == null) {
			couponNameOptionBlock.setVariable("selected", "selected");
		}
		couponNameOptionBlock.write();

		// Coupon names come from the manager; the name equal to the filter's name is marked
		// selected.
		for (String couponName : manager.getCouponNames()) {
			couponNameOptionBlock.setVariable("couponNameId", Utils.htmlentities(couponName));
			couponNameOptionBlock.setVariable("couponName", Utils.htmlentities(couponName));
			if (filter.getName() != null && filter.getName().equals(couponName)) {
				couponNameOptionBlock.setVariable("selected", "selected");
			}
			couponNameOptionBlock.write();
		}

		if (filter.getCode() != null) {
			template.setVariable("code", Utils.htmlentities(filter.getCode()));
		}

		// Type options are the "all" entry plus one per coupon factory constant, matched against
		// the filter's factory by reference; each option takes a fresh block from getBlock.
		Template typeOptionBlock = template.getBlock("typeOptionBlock");
		typeOptionBlock.setVariable("typeId", "");
		typeOptionBlock.setVariable("typeName", lvs.getValue("label.coupon_type_all"));
		if (filter.getFactory() == null) {
			typeOptionBlock.setVariable("selected", "selected");
		}
		typeOptionBlock.write();
		typeOptionBlock = template.getBlock("typeOptionBlock");
		typeOptionBlock.setVariable("typeId", CouponFactory.ONE_TIME_COUPON_FACTORY.getTypeId().toString());
		typeOptionBlock.setVariable("typeName", lvs.getValue("label.coupon_type_single"));
		if (filter.getFactory() == CouponFactory.ONE_TIME_COUPON_FACTORY) {
			typeOptionBlock.setVariable("selected", "selected");
		}
		typeOptionBlock.write();
		typeOptionBlock = template.getBlock("typeOptionBlock");
		typeOptionBlock.setVariable("typeId", CouponFactory.REUSABLE_COUPON_FACTORY.getTypeId().toString());
		typeOptionBlock.setVariable("typeName", lvs.getValue("label.coupon_type_multi"));
		if (filter.getFactory() == CouponFactory.REUSABLE_COUPON_FACTORY) {
			typeOptionBlock.setVariable("selected", "selected");
		}
		typeOptionBlock.write();

		if (filter.getGenerated() != null) {
			template.setVariable("generated", df.format(filter.getGenerated()));
		}
		if (filter.getValidUntil() != null) {
			template.setVariable("validUntil", df.format(filter.getValidUntil()));
		}
		Template usedOptionBlock = template.getBlock("usedOptionBlock");
		usedOptionBlock.setVariable("used", "");
		usedOptionBlock.setVariable("usedName", lvs.getValue("label.coupon_is_used_all"));
		// isUsed yields a Boolean with three states: null selects "all", and false or true selects
		// the matching option. The null checks before unboxing keep a null value from throwing
		// NullPointerException.
		if (filter.isUsed() == null) {
			usedOptionBlock.setVariable("selected", "selected");
		}
		usedOptionBlock.write();
		usedOptionBlock.setVariable("used", "false");
		usedOptionBlock.setVariable("usedName", lvs.getValue("label.coupon_is_used_false"));
		if (filter.isUsed() != null && ! filter.isUsed()) {
			usedOptionBlock.setVariable("selected", "selected");
		}
		usedOptionBlock.write();
		usedOptionBlock.setVariable("used", "true");
		usedOptionBlock.setVariable("usedName", lvs.getValue("label.coupon_is_used_true"));
		if (filter.isUsed() != null && filter.isUsed()) {
			usedOptionBlock.setVariable("selected", "selected");
		}
		usedOptionBlock.write();

		// Same three-state pattern as the used options, applied to isGiven.
		Template givenOptionBlock = template.getBlock("givenOptionBlock");
		givenOptionBlock.setVariable("given", "");
		givenOptionBlock.setVariable("givenName", lvs.getValue("label.coupon_is_given_all"));
		if (filter.isGiven() == null) {
			givenOptionBlock.setVariable("selected", "selected");
		}
		givenOptionBlock.write();
		givenOptionBlock.setVariable("given", "false");
		givenOptionBlock.setVariable("givenName", lvs.getValue("label.coupon_is_given_false"));
		if (filter.isGiven() != null && ! filter.isGiven()) {
			givenOptionBlock.setVariable("selected", "selected");
		}
		givenOptionBlock.write();
		givenOptionBlock.setVariable("given", "true");
		givenOptionBlock.setVariable("givenName", lvs.getValue("label.coupon_is_given_true"));
		if (filter.isGiven() != null && filter.isGiven()) {
			givenOptionBlock.setVariable("selected", "selected");
		}
		givenOptionBlock.write();

		if (filter.getGivenTo() != null) {
			template.setVariable("givenTo", Utils.htmlentities(filter.getGivenTo()));
		}
		// The bounds are written separately, so a range with only a minimum fills priceRange.min
		// and leaves priceRange.max unset.
		if (filter.getPriceRange() != null) {
			if (filter.getPriceRange().getMin() != null) {
				template.setVariable("priceRange.min", filter.getPriceRange().getMin().toString());
			}
			if (filter.getPriceRange().getMax() != null) {
				template.setVariable("priceRange.max", filter.getPriceRange().getMax().toString());
			}
		}
		if (filter.getPriceRule() != null) {
			template.setVariable("priceRule", filter.getPriceRule().getRule());
		}
		if (filter.getItemCode() != null) {
			template.setVariable("itemCode", Utils.htmlentities(filter.getItemCode()));
		}
		if (filter.getSumAfterActivate() != null) {
			template.setVariable("sumAfterActivate", filter.getSumAfterActivate().toString());
		}
		if (filter.getProductCodesString() != null) {
			template.setVariable("productCodes", Utils.htmlentities(filter.getProductCodesString()));
		}

		// Starting at -1 and incrementing before the test gives the first row index 0, so rows
		// alternate #EEEEEE, #FFFFFF, #EEEEEE and so on.
		int row = -1;
		for (Coupon coupon : coupons) {
			Template couponBlock = template.getBlock("couponBlock");
			row++;
			if (row % 2 == 0) {
				couponBlock.setVariable("rowColor", "#EEEEEE");
			} else {
				couponBlock.setVariable("rowColor", "#FFFFFF");
			}
			couponBlock.setVariable("id", coupon.getId().toString());
			couponBlock.setVariable("group", Utils.htmlentities(coupon.getGroup().getTitle()));
			couponBlock.setVariable("name", Utils.htmlentities(coupon.getName()));
			couponBlock.setVariable("code", coupon.getCode());
			// Any type id other than the one-time factory's is shown with the
			// label.coupon_type_multi text.
			if (coupon.getTypeId().equals(CouponFactory.ONE_TIME_COUPON_FACTORY.getTypeId())) {
				couponBlock.setVariable("typeName", lvs.getValue("label.coupon_type_single"));
			} else {
				couponBlock.setVariable("typeName", lvs.getValue("label.coupon_type_multi"));
			}
			couponBlock.setVariable("generated", df.format(coupon.getGenerated()));
			// validUntil and used are filled only when present; a null leaves that cell's variable
			// unset.
			if (coupon.getValidUntil() != null) {
				couponBlock.setVariable("validUntil", df.format(coupon.getValidUntil()));
			}
			if (coupon.getUsed() != null) {
				// used holds a date here, so this column shows when the coupon was used rather
				// than a yes or no.
				couponBlock.setVariable("used", df.format(coupon.getUsed()));
			}
			if (coupon.isGiven()) {
				couponBlock.setVariable("given", lvs.getValue("label.coupon_is_given_true"));
			} else {
				couponBlock.setVariable("given", lvs.getValue("label.coupon_is_given_false"));
			}
			if (coupon.getGivenTo() != null) {
				couponBlock.setVariable("givenTo", Utils.htmlentities(coupon.getGivenTo()));
			}
			couponBlock.setVariable("priceRule", coupon.getPriceRule().getRule());
			couponBlock.setVariable("itemCode", Utils.htmlentities(coupon.getItemCode()));
			if (coupon.getPriceRange() != null) {
				if (coupon.getPriceRange().getMin() != null) {
					couponBlock.setVariable("priceRange.min", coupon.getPriceRange().getMin().toString());
				}
				if (coupon.getPriceRange().getMax() != null) {
					couponBlock.setVariable("priceRange.max", coupon.getPriceRange().getMax().toString());
				}
			}
			if (coupon.getSumAfterActivate() != null) {
				couponBlock.setVariable("sumAfterActivate", coupon.getSumAfterActivate().toString());
			}
			// Only the first three product codes are shown, joined by ", ". For example, codes A,
			// B, C, D give "A, B, C", and a coupon with no codes gets an empty string.
			StringBuilder productCodesString = new StringBuilder();
			Iterator<String> iter = coupon.getProductCodes().iterator();
			for (int i = 0; i < 3 && iter.hasNext(); i++) {
				if (i > 0) {
					productCodesString.append(", ");
				}
				productCodesString.append(iter.next());
			}
			couponBlock.setVariable("productCodes", Utils.htmlentities(productCodesString.toString()));
			couponBlock.setVariable("html_root", BuildConstants.getHTMLRoot());
			couponBlock.write();
		}

		// Page-level variables are set after all blocks; the charset comes from the workspace
		// defaults.
		template.setVariable("system.charset", WorkspaceDefaults.getCharsetWWW());
		// Constant for StatusIndicator
		template.setVariable("statusIndicatorJS", "statusIndicator_setStatus");
	}

}
