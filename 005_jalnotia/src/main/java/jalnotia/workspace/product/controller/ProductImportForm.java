/*
 * Runs a multi-page CSV product import, keeping its state on the form object between requests.
 * populate reads page and nextPage, then does that page's work. Page 1 stores the uploaded file
 * (button 1), or reads it in the chosen encoding and guesses its delimiter (button 2). Page 2
 * parses the text into records, flattens the cells into objectData and counts the rows to add,
 * update or fail. Page 3 builds the default list of checked item codes, and page 4 toggles a
 * single code. validate(int) reports page 1 file errors and page 4 row errors, using failedRecords
 * from page 2.
 */
package jalnotia.workspace.product.controller;

import http.utils.multipartrequest.MultipartRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.NonUniqueItemCodeException;
import jalnotia.products.domain.PriceRule;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductType;
import jalnotia.sse.util.CSVGuess;
import jalnotia.util.CSVParser;
import jalnotia.util.HttpServletRequestProxy;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Products batch management
 */
public class ProductImportForm extends Form {

	/**
	 * Number of wizard pages; page must lie in 1..PAGES and nextPage in 1..PAGES+1.
	 */
	public static int PAGES = 4;

	/**
	 * Bounds on the cell count of a data row, shared by checkData, the page 3 default selection
	 * and the page 4 validation.
	 */
	public final static int PRODUCT_PROPERTIES_MAXCOUNT = 106;
	public final static int PRODUCT_PROPERTIES_MINCOUNT = 3;

	public final static String PARAM_ENCODING = "encoding";

	public final static String PARAM_NEXT_PAGE = "nextPage";

	public final static String PARAM_PAGE = "page";
	public final static String PARAM_GROUP = "rootGroup";
	/**
	 * Multipart field name under which the CSV upload arrives.
	 */
	public final static String PARAM_FAIL = "csvfile";

	public final static String BUTTON = "button";

	public final static String LINK = "link";

	public final static String ITEMCODE = "itemCode";

	private String encoding;

	private Long rootGroup;

	private int page;
	private int nextPage;
	private File csvfile;
	private char delim;
	/**
	 * Whole file text set on page 1 (button 2) and consumed and cleared by page 2.
	 */
	private String data;
	private int button;
	private String filename;
	/**
	 * Parsed CSV; row 0 is the header and rows 1.. are products.
	 */
	private String[][] records;
	private String link;
	private List<String> checked;
	private int addCount;
	private int updateCount;
	private int failedCount;
	/**
	 * Cell values keyed by header name plus row index, e.g. "PRODUCT_PRICE3" for the price of row
	 * 3.
	 */
	private Map<String, String> objectData = new HashMap<String, String>();
	private Map<String, ProductType> availableTypes = new HashMap<String, ProductType>();
	private boolean invalidCVSFile;
	/**
	 * Row index to message key for rows rejected on page 2; an empty key marks a failure with no
	 * specific message.
	 */
	private Hashtable<Integer, String> failedRecords;

	public String getEncoding() {
		return encoding;
	}

	public Long getRootGroup() {
		return rootGroup;
	}

	public int getPage() {
		return page;
	}

	public int getNextPage() {
		return nextPage;
	}

	public File getCsvfile() {
		return csvfile;
	}

	public char getDelim() {
		return delim;
	}

	public String getData() {
		return data;
	}

	public int getButton() {
		return button;
	}

	public String getFilename() {
		return filename;
	}

	public String[][] getRecords() {
		return records;
	}

	public String getLink() {
		return link;
	}

	public List<String> getChecked() {
		return checked;
	}

	public int getAddCount() {
		return addCount;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public String getObjectData(String key) {
		return objectData.get(key);
	}

	public ProductType getProductType(final String productTypeCode) {
		return availableTypes.get(productTypeCode);
	}

	public boolean getInvalidCVSFile() {
		return invalidCVSFile;
	}

	@Override
	public void populate(HttpServletRequest request) {
		// A missing, non-numeric or out-of-range page falls back to 1.
		int page = 1;

		if (request.getParameter(PARAM_PAGE) != null) {
			try {
				page = Integer.parseInt(request.getParameter(PARAM_PAGE));
			} catch (NumberFormatException nfe) {
				page = 1;
			}
		}
		if (page < 1 || page > PAGES) {
			page = 1;
		}
		setPage(page);

		int nextPage = 1;

		if (request.getParameter(PARAM_NEXT_PAGE) != null) {
			try {
				nextPage = Integer.parseInt(request.getParameter(PARAM_NEXT_PAGE));
			} catch (NumberFormatException nfe) {
				nextPage = 1;
			}
		}

		// nextPage may go one past the last page, so 5 is accepted while PAGES is 4.
		if (nextPage < 1 || nextPage > PAGES + 1) {
			nextPage = 1;
		}
		setNextPage(nextPage);

		String file = "";

		if (page == 1) {

			// Candidate delimiters for the guess are comma, semicolon, colon, space, tab and pipe;
			// only the double quote is a quote.
			char[] delims = ",;: \t|".toCharArray();
			char[] quotes = "\"".toCharArray();

			// A missing or non-numeric button leaves the previous value, since Integer.parseInt
			// throws NumberFormatException on null too.
			try {
				setButton(Integer.parseInt(request.getParameter(BUTTON)));
			} catch (NumberFormatException nfe) {
			}

			if (getButton() == 1) {

				try {
					MultipartRequest multi = HttpServletRequestProxy.tryGetMultipart(request);
					setCsvfile(multi.getFile(PARAM_FAIL));
					setFilename(multi.getBaseFilename(PARAM_FAIL));
				} catch (Exception e) {
					throw new RuntimeException("Some problem reading uploaded file", e);
				}

			} else if (getButton() == 2) {
				// Clears cells from an earlier import before a new file is read.
				objectData.clear();
				setEncoding(request.getParameter(PARAM_ENCODING));

				try {
					BufferedReader br = null;
					// Reads the stored upload one char at a time in the chosen encoding; any
					// failure is only printed, leaving data and delim as they were.
					try {
						br = new BufferedReader(new InputStreamReader(
								new FileInputStream(getCsvfile()), getEncoding()));
						int c;
						StringWriter stringwriter = new StringWriter();
						while ((c = br.read()) != -1) {
							stringwriter.write(c);
						}

						file = stringwriter.toString();
						// data keeps the Utils.crlf form of the text, while the delimiter guess
						// runs on the raw text.
						setData(Utils.crlf(file));
						CSVGuess guess = new CSVGuess(delims, quotes, file);
						// When no delimiter is guessed, delim keeps its previous value, which is
						// '\0' on a new form.
						if (guess.size() > 0) {
							String delim = "" + guess.delim(0);
							setDelim(delim.charAt(0));
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (br != null) {
							br.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (page == 2) {
			ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();

			// A missing or non-numeric group leaves rootGroup unchanged.
			try {
				setRootGroup(Long.parseLong(request.getParameter(PARAM_GROUP)));
			} catch (NumberFormatException nfe) {
			}

			CSVParser parser = new CSVParser(getDelim(), '"');

			// No data means page 1 was not completed or page 2 was already processed, so the
			// wizard returns to the start.
			if (getData() == null) {
				setPage(0);
				setNextPage(1);
				return;
			}

			setRecords(parser.parseAll(getData()));

			// Clearing data makes a repeated page 2 request take the branch above instead of
			// parsing twice.
			setData(null);

			if (getRecords() == null) {
				setInvalidCVSFile(true);
				setPage(0);
				setNextPage(1);
				return;
			}

			// Cells beyond the header width are dropped; header [PRODUCT_ITEMCODE, PRODUCT_PRICE]
			// and row 2 [A1, 9.5] give PRODUCT_ITEMCODE2=A1 and PRODUCT_PRICE2=9.5.
			for (int k = 1; k < getRecords().length; k++) {
				for (int n = 0; n < getRecords()[k].length; n++) {
					if (n < getRecords()[0].length) {
						setObjectData(getRecords()[0][n] + k, getRecords()[k][n]);
					}
				}

			}

			int add = 0;
			int update = 0;
			int failed = 0;

			failedRecords = new Hashtable<Integer, String>();
			List<String> item = new LinkedList<String>();

			// Each data row must pass checkData; a later row repeating an item code already
			// accepted fails as a duplicate.
			for (int i = 1; i < getRecords().length; i++) {

				if (!checkData(getObjectData("PRODUCT_ITEMCODE" + i), getObjectData("PRODUCT_PRICE" + i),
						getObjectData("PRODUCT_VAT_CATEGORY" + i), getObjectData("PRODUCT_OPTIONS" + i),
						getRecords()[i].length, i)) {
					failedRecords.put(i, "");
					failed++;
				} else if (item.contains(getObjectData("PRODUCT_ITEMCODE" + i))) {
					failedRecords.put(i, "label.product_duplicated_itemcode");
					failed++;
				} else {
					item.add(getObjectData("PRODUCT_ITEMCODE" + i));
				}

			}

			// The manager's result for the accepted item codes becomes the update count.
			if (item.size() != 0) {
				update = manager.getProductItemCodes(item);
			}

			item = null;

			// Rows that neither fail nor update count as adds; 11 records (header plus 10 rows)
			// with 2 failed and 3 updates give 11 - (2 + 3 + 1) = 5.
			add = (getRecords().length - (failed + update + 1));

			setAddCount(add);
			setUpdateCount(update);
			setFailedCount(failed);
		}

		if (page == 3) {

			// Without parsed records the wizard goes back to page 1 with page 2 next.
			if (getRecords() == null) {
				setPage(1);
				setNextPage(2);
				return;
			}

			ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();

			for (ProductType pt : pSession.loadProductTypes()) {
				setProductType(pt.getCode(), pt);
			}

			setLink(request.getParameter(LINK));

			// Built only once, so later page 3 visits keep the user's selection; by default it
			// holds every row whose width is within the bounds.
			if (getChecked() == null) {
				List<String> allChecked = new LinkedList<String>();
				for (int i = 1; i < getRecords().length; i++) {
					if (getRecords()[i].length <= PRODUCT_PROPERTIES_MAXCOUNT
							&& getRecords()[i].length >= PRODUCT_PROPERTIES_MINCOUNT) {
						allChecked.add(getObjectData("PRODUCT_ITEMCODE" + i));
					}
				}
				setChecked(allChecked);
			}

		}

		if (page == 4) {

			// Page 4 toggles one item code: if a parameter named after the code is present it is
			// checked, otherwise it is unchecked.
			String itemCode = request.getParameter("updatedItemCode");

			if (itemCode != null) {

				String checkboxValue = request.getParameter(itemCode);

				if (getChecked() == null) {
					setPage(1);
					setNextPage(2);
					return;
				}

				if (checkboxValue == null) {

					// List.remove drops only the first occurrence of the code.
					getChecked().remove(itemCode);
				} else {
					if (!getChecked().contains(itemCode)) {
						getChecked().add(itemCode);
					}

				}
			}
		}
	}

	/**
	 * Returns false on the first rule a row breaks: cell count within bounds, non-empty item code,
	 * price and VAT category, a price that Utils.parseDouble accepts, well-formed options with
	 * unique choice item codes, and parsable price rules. length is the row index, used to build
	 * the price rule keys.
	 */
	public boolean checkData(String itemCode, String price, String vatCategory, String optionString,
			int productProperties, int length) {

		if (productProperties > PRODUCT_PROPERTIES_MAXCOUNT || productProperties < PRODUCT_PROPERTIES_MINCOUNT) {
			return false;
		}

		if (itemCode == null || itemCode.equals("")) {
			return false;
		}

		if (price == null || price.equals("")) {
			return false;
		}

		if (vatCategory == null || vatCategory.equals("")) {
			return false;
		}

		if (price != null || !price.equals("")) {
			try {
				Utils.parseDouble(price);
			} catch (NumberFormatException ex) {
				return false;
			}
		}

		// Options are split on "$$" into name:choices, choices on "##", and each choice needs at
		// least three comma fields, the first the value and the third an item code, e.g.
		// "Size:S,x,SKU-S##M,x,SKU-M".
		if (itemCode != null && !itemCode.equals("") && optionString != null && !optionString.equals("")) {
			try {
				Product product = null;
				ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();

				// A failed lookup is treated as a new product, which skips both uniqueness checks
				// on existing data.
				try {
					product = pSession.loadProductByItemCode(itemCode);
				} catch (Exception e) {

				}

				if (product != null) {
					pSession.checkItemCodeUniqueness(itemCode, product);
				}

				ProductOptionChoice productOptionChoice = null;

				String[] optionsTable = Utils.split(optionString, "$$");

				for (int j = 0; j < optionsTable.length; j++) {
					if (optionsTable[j].equals("")) {
						continue;
					}

					String[] optionValues = Utils.split(optionsTable[j], ":");
					if (optionValues.length < 2) {
						return false;
					}

					String[] optionChoices = Utils.split(optionValues[1], "##");

					for (int u = 0; u < optionChoices.length; u++) {

						if (optionChoices[u].equals("")) {
							continue;
						}

						String[] choiceValues = Utils.split(optionChoices[u], ",");
						if (choiceValues.length < 3) {
							return false;
						}
						productOptionChoice = new ProductOptionChoice();

						// Escaped forms inside a field are mapped back to the ",", ":" and "##"
						// separators they stand for.
						String choiceValue = choiceValues[0].replaceAll("&#xB8;", ",").replaceAll("&#xF5;", ":")
								.replaceAll("&#xC9;", "##");
						String itemCodeChange = choiceValues[2].replaceAll("&#xB8;", ",").replaceAll("&#xF5;", ":")
								.replaceAll("&#xC9;", "##");

						productOptionChoice.setValue(choiceValue);
						List<ProductOption> productOptions = new ArrayList<ProductOption>();

						if (product != null) {

							productOptions = product.getOptions();

						}

						// A choice with no item code needs no uniqueness check.
						if (itemCodeChange == null || itemCodeChange.length() <= 0) {

							continue;

						} else {
							try {
								// Checks the new code against the matching choice in each option
								// of the existing product; a new product has no options, so
								// nothing is checked.
								for (ProductOption options : productOptions) {

									productOptionChoice = options.getChoice(choiceValue);
									pSession.checkItemCodeUniqueness(itemCodeChange, productOptionChoice);

								}

							} catch (NonUniqueItemCodeException ex) {
								return false;

							}

						}

					}

				}
			} catch (NonUniqueItemCodeException nuice) {
				return false;
			}
		}

		// Price group rules 1 to 10 for this row, e.g. group 3 of row 7 is read from key
		// "PRODUCT_PRICERULE_FOR_PRICEGROUP37".
		for (int i = 1; i <= 10; i++) {
			try {
				if (getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP" + i + length) != null) {
					new PriceRule(getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP" + i + length));
				}

			} catch (ParseException ex) {
				return false;

			}
		}

		return true;

	}

	@Override
	public void reset(HttpServletRequest request) {
		// Starts the wizard on page 1 with page 2 next and UTF-8 as the default encoding.
		setPage(1);
		setNextPage(2);
		setEncoding("UTF-8");
		setCsvfile(null);
		setRootGroup(null);
	}

	private void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	private void setRootGroup(Long rootGroup) {
		this.rootGroup = rootGroup;
	}

	private void setPage(int page) {
		this.page = page;
	}

	private void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	private void setCsvfile(File csvfile) {
		this.csvfile = csvfile;
	}

	private void setDelim(char delim) {
		this.delim = delim;
	}

	private void setData(String data) {
		this.data = data;
	}

	private void setButton(int button) {
		this.button = button;
	}

	private void setFilename(String filename) {
		this.filename = filename;
	}

	private void setRecords(String[][] records) {
		this.records = records;
	}

	private void setLink(String link) {
		this.link = link;
	}

	private void setChecked(List<String> checked) {
		this.checked = checked;
	}

	private void setAddCount(int addCount) {
		this.addCount = addCount;
	}

	private void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	private void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}

	private void setObjectData(String key, String data) {
		this.objectData.put(key, data);
	}

	private void setProductType(String code, ProductType pt) {
		this.availableTypes.put(code, pt);
	}

	public void setInvalidCVSFile(boolean invalidCVSFile) {
		this.invalidCVSFile = invalidCVSFile;
	}

	@Override
	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		for (int page = 1; page <= PAGES; ++page) {
			errors.addAll(validate(page));
		}
		return errors;
	}

	public FormErrors validate(int page) {
		FormErrors errors = new FormErrors();
		switch (page) {
			case 1:
				if (getCsvfile() == null) {
					errors.reject(new Message("label.choose_csv_file_first"));
				}

				// The suffix test is case-sensitive, so a name ending in ".CSV" is rejected.
				if (getCsvfile() != null && !getFilename().endsWith(".csv")) {
					errors.reject(new Message("label.not_csv_file"));
				}
				break;

			case 4:
				// Row errors are reported only when the request came from link 3, and each row
				// reports at most its first problem.
				if (getLink() != null && getLink().equals("3")) {
					for (int i = 1; i < getRecords().length; i++) {

						if (getRecords()[i].length > PRODUCT_PROPERTIES_MAXCOUNT) {
							errors.rejectValue(Integer.toString(i), new Message("label.product_rownumber"));
						} else if (getObjectData("PRODUCT_ITEMCODE" + i) == null || "".equals(getRecords()[i][1])) {

							errors.rejectValue(Integer.toString(i), new Message("label.product_itemCode_empty"));
						} else if (getObjectData("PRODUCT_VAT_CATEGORY" + i) == null
								|| "".equals(getObjectData("PRODUCT_VAT_CATEGORY" + i))) {

							errors.rejectValue(Integer.toString(i), new Message("label.product_vatCategory_empty"));
						} else {

							// Rows stored with the empty literal on page 2 add no message here,
							// since that literal is the same interned string.
							if (failedRecords.containsKey(i)) {
								String errorMessage = failedRecords.get(i);

								if (errorMessage != "") {
									errors.rejectValue(Integer.toString(i), new Message(errorMessage));
								}

							}

						}
					}
				}
				break;
		}
		return errors;
	}

	/**
	 * Null until page 2 has been processed.
	 */
	public Hashtable<Integer, String> getFailedRecords() {
		return failedRecords;
	}
}
