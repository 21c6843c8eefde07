/*
 * Holds the settings of a two-page product export form: character encoding, an optional product
 * group id and a field delimiter, plus the current and next page. reset fills in defaults, and
 * populate reads the request but takes encoding, group and delimiter only on page 1. validate
 * checks page 1 and puts rejected values back to their defaults.
 */
package jalnotia.workspace.product.controller;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.ProductSession;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductExportForm extends Form {

	/**
	 * Number of pages; populate keeps page within 1..PAGES and nextPage within 1..PAGES+1.
	 */
	public static int PAGES = 2;
	public static final String PARAM_ENCODING = "encoding";
	public static final String PARAM_NEXT_PAGE = "nextPage";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_GROUP = "groupName";
	public static final String PARAM_DELIM = "delim";
	private String encoding;
	private Long group;
	private Character delim;
	private int nextPage;
	private int page;

	public String getEncoding() {
		return encoding;
	}

	public Long getGroup() {
		return group;
	}

	public Character getDelim() {
		return delim;
	}

	public int getNextPage() {
		return nextPage;
	}

	public int getPage() {
		return page;
	}

	// ### General methods ###

	@Override
	public void populate(HttpServletRequest request) {

		int page = 1;
		if (request.getParameter(PARAM_PAGE) != null) {
			try {
				page = Integer.parseInt(request.getParameter(PARAM_PAGE));
			} catch (NumberFormatException e) {
			}
		}
		// Out-of-range pages fall back to 1; for example, page=5 or page=0 becomes 1.
		if (page < 1 || page > PAGES) {
			page = 1;
		}
		setPage(page);

		int nextPage = 2;
		if (request.getParameter(PARAM_NEXT_PAGE) != null) {
			try {
				nextPage = Integer.parseInt(request.getParameter(PARAM_NEXT_PAGE));
			} catch (NumberFormatException e) {
			}
		}
		// nextPage may be one past the last page: with PAGES at 2, nextPage=3 is kept and 4
		// becomes 2.
		if (nextPage < 1 || nextPage > PAGES + 1) {
			nextPage = 2;
		}
		setNextPage(nextPage);

		if (getPage() == 1) { // general form elements & tab
			setEncoding(request.getParameter(PARAM_ENCODING));

			// A missing or non-numeric groupName makes parseLong throw, so the group becomes null
			// and validate skips the group check.
			try {
				setGroup(Long.parseLong(request.getParameter(PARAM_GROUP)));
			} catch (NumberFormatException e) {
				setGroup(null);
			}

			// Only the first character is kept, so ";;" gives ';'. An empty or missing value
			// stores null, which validate rejects.
			if (request.getParameter(PARAM_DELIM) != null && !request.getParameter(PARAM_DELIM).equals("")) {
				setDelim(request.getParameter(PARAM_DELIM).charAt(0));

			} else {
				setDelim(null);
			}
		}
	}

	@Override
	public void reset(HttpServletRequest request) {
		setGroup(null);
		setNextPage(2);
		setPage(1);
		setEncoding("UTF-8");
		setDelim(';');
	}

	private void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	private void setGroup(Long group) {
		this.group = group;
	}

	private void setDelim(Character delim) {
		this.delim = delim;
	}

	private void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	private void setPage(int page) {
		this.page = page;
	}

	// ### Validate ###

	/**
	 * @return validated errors, if any, for the whole form.
	 */
	@Override
	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		// Runs each page's checks in turn; only page 1 has any, so later pages add no errors.
		for (int page = 1; page <= PAGES; page++) {
			errors.addAll(validate(page));
		}
		return errors;
	}

	/**
	 * Validate specific page errors, if any.
	 * 
	 * @return validated errors, if any.
	 */
	public FormErrors validate(int page) {
		FormErrors errors = new FormErrors();
		// Besides collecting errors, this method resets invalid values: a blank encoding becomes
		// UTF-8, a delimiter outside the six listed characters becomes ';', and an unknown group
		// becomes null.
		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
		List<Character> delimiter = new ArrayList<Character>();
		delimiter.add(Character.valueOf(';'));
		delimiter.add(Character.valueOf(' '));
		delimiter.add(Character.valueOf('t'));
		delimiter.add(Character.valueOf(':'));
		delimiter.add(Character.valueOf(','));
		delimiter.add(Character.valueOf('|'));

		switch (page) {
			case 1: {

				// encoding
				if (getEncoding() == null || getEncoding().equals("")) {
					errors.reject(new Message("label.check_encoding"));
					setEncoding("UTF-8");
				}
				// delimiter
				if (getDelim() == null || !(delimiter.contains(getDelim())) || getDelim().equals("")) {
					errors.reject(new Message("label.check_delimiter"));
					setDelim(';');
				}
				// groups
				if (getGroup() != null && pSession.loadGroup(getGroup()) == null) {
					errors.reject(new Message("label.requested_group_not_found"));
					setGroup(null);
				}
				break;
			}
			default:
				break;
		}
		return errors;
	}

}
