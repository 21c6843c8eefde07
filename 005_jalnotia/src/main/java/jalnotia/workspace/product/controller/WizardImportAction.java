/*
 * Runs the final step of a multi-page product import wizard. It first re-validates the earlier
 * pages and sends the user back to a page that fails or is unfinished; otherwise it creates or
 * updates one product per imported record, matched by item code. perform picks insert or update
 * for each record; productInsert and productUpdate both call productCSVImport to copy the plain
 * fields, then rebuild options, quantity pricing rules and group membership from delimited
 * strings. Every value is read from the form by a column key with the record index appended. Any
 * failure while writing a record is rethrown as a RuntimeException, so cleanup and the success
 * message happen only after every record has been processed.
 */
package jalnotia.workspace.product.controller;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.DuplicateGroupAssociationException;
import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.PriceRule;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.QuantityPricingRule;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Wizard action bound to ProductImportForm; perform is its single entry point, and the other
 * public methods are the per-record steps it calls.
 */
public class WizardImportAction extends Action<ProductImportForm> {

	private static final Logger logger = Logger
			.getLogger(WizardImportAction.class);

	/**
	 * Maps a wizard page number to the view result for that page. perform looks up either the
	 * first page that fails validation or the next unfinished page here, so a page number outside
	 * 1..4 would give a null result.
	 */
	private Map<Integer, ActionResult> redirects = new HashMap<Integer, ActionResult>();

	/**
	 * Fills the page-to-view map once per action instance, so perform can redirect by number
	 * without building results each time.
	 */
	public WizardImportAction() {
		super();
		this.redirects.put(1, new ActionResult("firstImportPage"));
		this.redirects.put(2, new ActionResult("secondImportPage"));
		this.redirects.put(3, new ActionResult("thirdImportPage"));
		this.redirects.put(4, new ActionResult("fourthImportPage"));
	}

	/**
	 * Result that carries the import summary message, with the number of imported records as its
	 * message argument.
	 */
	private static final class ProductsSuccessfullyInserted extends
			ActionResult {
		public ProductsSuccessfullyInserted(final String count) {
			super(new Message("label.import_done_prompt", count));
		}

		/**
		 * Reports this message-carrying result as a success rather than an error.
		 */
		@Override
		public boolean isError() {
			return false;
		}
	}

	/**
	 * Control flow: validate the pages already passed, stop at the first one with errors, show the
	 * next page while the wizard is unfinished, and only after the last page write the records.
	 * The returned count covers only records that were actually inserted or updated.
	 */
	@Override
	public ActionResult perform(final ProductImportForm importForm,
			final HttpServletRequest request) {
		final ProductSession pSession = ManagerFactoryLocator
				.getManagerFactory().getPersister().getProductSession();

		// The error collection is registered under "productImport" before validation runs, so the
		// page the user is sent back to is given this same collection that the loop below fills.
		final FormErrors errors = new FormErrors();
		getController().setErrors(request, "productImport", errors);

		int insertedValues = 0;
		// Validates pages 1 to nextPage - 1 in order and stops at the first page with errors. For
		// example, with nextPage 3 pages 1 and 2 are checked; if page 2 fails, secondImportPage is
		// returned and page 1's check has already passed with no errors.
		for (int page = 1; page < importForm.getNextPage(); page++) {
			errors.addAll(importForm.validate(page));
			if (!errors.isEmpty()) {
				return this.redirects.get(page);
			}
		}
		// While the wizard has pages left, shows the next one; records are written only once
		// nextPage is past ProductImportForm.PAGES.
		if (importForm.getNextPage() <= ProductImportForm.PAGES) {
			return this.redirects.get(importForm.getNextPage());
		}

		// Record index 0 is never imported, since the loop starts at 1. Indexes listed in
		// failedRecords are skipped, and i is the suffix of every column key read for that record.
		for (int i = 1; i < importForm.getRecords().length; i++) {
			if (!importForm.getFailedRecords().containsKey(i)) {
				// An existing product is found by the record's item code; a null result means the
				// record is treated as new.
				Product product = pSession.loadProductByItemCode(importForm
						.getObjectData("PRODUCT_ITEMCODE" + i));

				// On page 3 every record is upserted: inserted when no product has its item code,
				// updated otherwise. On page 4 the link choice filters the records: "1" only
				// inserts new products and "2" only updates existing ones. Any other combination
				// skips the record, and a skipped record is not counted.
				if (importForm.getPage() == 3) {
					if (product == null) {
						productInsert(importForm, pSession, i);
						insertedValues++;
					} else if (product != null) {
						productUpdate(importForm, pSession, product, i);
						insertedValues++;
					}
				} else if (importForm.getPage() == 4
						&& importForm.getLink().equals("1") && product == null) {
					productInsert(importForm, pSession, i);
					insertedValues++;
				} else if (importForm.getPage() == 4
						&& importForm.getLink().equals("2") && product != null) {
					productUpdate(importForm, pSession, product, i);
					insertedValues++;
				}
			}
		}

		// The temp upload directory and the stored form are removed only here, after the loop ends
		// without an exception. If any record throws, both stay in place.
		MultiPartRequestFactory.delTmpDir(request);
		getController().removeForm(request, "productImport");

		return new ProductsSuccessfullyInserted(Integer
				.toString(insertedValues));
	}// end perform

	/**
	 * Returns the VAT category with the given name. If there is none, it creates the category and
	 * saves it at once, so later records in the same import reuse it instead of creating it again.
	 */
	private VatCategory getVatCategory(final String vatCategoryName) {
		final ProductManager manager = ManagerFactoryLocator
				.getManagerFactory().getProductManager();

		VatCategory vatCategory = manager.getVatCategory(vatCategoryName);

		// A missing category is created rather than rejected, so an unknown name in the CSV adds a
		// new category.
		if (vatCategory == null) {
			vatCategory = manager.createVatCategory(vatCategoryName);
			manager.save(vatCategory);
		}

		return vatCategory;
	}

	/**
	 * Updates an existing product. The plain fields are copied first; then VAT category, product
	 * type, options, quantity pricing rules and group membership are each replaced only when their
	 * column is present. The product is persisted with update at the end.
	 */
	public void productUpdate(final ProductImportForm importForm,
			final ProductSession pSession, Product product, final int i) {
		productCSVImport(product, importForm, pSession, i);

		// A blank or missing VAT column keeps the product's current category; only a non-blank
		// name changes it.
		final String vatCategoryName = importForm.getObjectData("PRODUCT_VAT_CATEGORY"
				+ i);
		if (vatCategoryName != null && vatCategoryName.trim().length() > 0) {
			product.setVatCategory(getVatCategory(vatCategoryName));
		}

		// Unlike VAT, a blank or missing type code clears the product type to null, whereas insert
		// leaves the type unset in that case.
		final String productTypeCode = importForm.getObjectData("PRODUCT_TYPE_CODE"
				+ i);
		if (productTypeCode != null && productTypeCode.trim().length() > 0) {
			product.setProductType(importForm.getProductType(productTypeCode));
		} else {
			product.setProductType(null);
		}

		// Any exception from the option, rule, group or update steps is logged and rethrown
		// unchecked, which aborts the whole import in perform.
		try {
			// The check is for null, not for blank. An empty options column still deletes every
			// existing option, and addOptions then returns false for the empty string, so the
			// product ends with no options.
			if (importForm.getObjectData("PRODUCT_OPTIONS" + i) != null) {

				// The current options are copied into a separate vector, and deletion works from
				// that copy, so the delete loop never walks the product's own option list.
				final Vector<ProductOption> vector = new Vector<ProductOption>();
				List<ProductOption> options = product.getOptions();
				Iterator<ProductOption> iter = options.iterator();
				while (iter.hasNext()) {
					ProductOption productOpt = iter.next();
					vector.addElement(productOpt);
				}
				while (!vector.isEmpty()) {
					ProductOption productOpt = vector.firstElement();
					vector.remove(0);
					vector.trimToSize();
					productOpt.delete();
				}
				addOptions(importForm.getObjectData("PRODUCT_OPTIONS" + i),
						product);

			}
			// Existing quantity rules are cleared before parsing, so the column replaces the rules
			// instead of adding to them.
			if (importForm.getObjectData("PRODUCT_QUANTITY_PRICING_RULE" + i) != null) {
				product.getQuantityPricingRules().clear();
				addQuantityPriceRule(importForm
						.getObjectData("PRODUCT_QUANTITY_PRICING_RULE" + i),
						product);

			}

			// The PATH column holds one or more group paths separated by '@'. Each path names a
			// group that the product should belong to, and createGroupByPath returns that group.
			if (importForm.getObjectData("PATH" + i) != null) {

				final String[] pathes = Utils.split(importForm.getObjectData("PATH"
						+ i), '@', '\\');
				// When a root group is chosen, its name is put in front of each path. For example,
				// root "Shop" and path "Tools/Saws" give "Shop/Tools/Saws".
				if (importForm.getRootGroup() != null
						&& importForm.getObjectData("PATH" + i) != null) {
					// Syncs membership. Each listed group is removed from oldParents; a group that
					// was not already a parent gets the product added. Whatever remains in
					// oldParents afterwards was not listed, so the product is removed from it.
					// Example: parents {A, B} and paths A and C keep A, add C and remove B.
					Set<ProductGroup> oldParents = product.getParents();
					for (int y = 0; y < pathes.length; y++) {
						String path = pSession.loadGroup(
								importForm.getRootGroup()).getName() + "/"
								+ pathes[y];
						ProductGroup group = pSession
								.createGroupByPath(path);
						// A group is added to only when it was not a previous parent and does not
						// already list the product. A duplicate association is logged at debug
						// level and ignored rather than failing the record.
						if (!oldParents.remove(group)
								&& !group.getProducts().contains(product)) {
							try {
								group.addProduct(product);
							} catch (DuplicateGroupAssociationException dgae) {
								logger.debug(dgae.getMessage());
							}
						}
					}
					// Groups still left here were not named in PATH, so the product leaves them.
					Iterator<ProductGroup> iterator = oldParents.iterator();
					while (iterator.hasNext()) {
						ProductGroup oldGroup = iterator.next();
						oldGroup.removeProduct(product);
					}
				} else if (importForm.getRootGroup() == null
						&& importForm.getObjectData("PATH" + i) != null) {
					// Same sync as above, but the paths are used as given. This branch does not
					// check group.getProducts() first and relies only on oldParents and the caught
					// duplicate exception.
					Set<ProductGroup> oldParents = product.getParents();
					for (int y = 0; y < pathes.length; y++) {
						String path = pathes[y];
						ProductGroup group = pSession
								.createGroupByPath(path);
						if (!oldParents.remove(group)) {
							try {
								group.addProduct(product);
							} catch (DuplicateGroupAssociationException dgae) {
								logger.debug(dgae.getMessage());
							}
						}
					}
					Iterator<ProductGroup> iterator = oldParents.iterator();
					while (iterator.hasNext()) {
						ProductGroup oldGroup = iterator.next();
						oldGroup.removeProduct(product);
					}
				}
			}
			// Persists all changes made above in one update call, after options, rules and groups
			// have been rebuilt.
			pSession.update(product);
		} catch (Exception e) {
			// The original exception is logged and kept as the cause of the RuntimeException, so
			// the stack trace points at the failing step.
			String msg = "Error: ";
			logger.error(msg, e);
			throw new RuntimeException(msg, e);

		}
	}

	/**
	 * Creates a new product. It is built with its VAT category and the session, given a type if a
	 * code is present, filled with the plain fields and saved; only after the save are options,
	 * quantity rules and group links added to it.
	 */
	public void productInsert(final ProductImportForm importForm,
			final ProductSession pSession, final int i) {

		final String vatCategoryName = importForm.getObjectData("PRODUCT_VAT_CATEGORY"
				+ i);
		final String productTypeCode = importForm.getObjectData("PRODUCT_TYPE_CODE"
				+ i);

		// getVatCategory is called with whatever the VAT column holds, so the name is looked up or
		// created even before any check on it.
		final Product newProduct = new Product(getVatCategory(vatCategoryName),
				pSession);

		if (productTypeCode != null && !productTypeCode.equals("")) {
			newProduct.setProductType(importForm.getProductType(productTypeCode));
		}

		productCSVImport(newProduct, importForm, pSession, i);
		// Saved before options, rules and groups are attached. If one of those later steps fails,
		// this saved product stays in place while the exception ends the import.
		pSession.save(newProduct);
		try {

			if (importForm.getObjectData("PRODUCT_OPTIONS" + i) != null) {
				addOptions(importForm.getObjectData("PRODUCT_OPTIONS" + i),
						newProduct);
			}
			if (importForm.getObjectData("PRODUCT_QUANTITY_PRICING_RULE" + i) != null) {

				addQuantityPriceRule(importForm
						.getObjectData("PRODUCT_QUANTITY_PRICING_RULE" + i),
						newProduct);

			}

			if (importForm.getObjectData("PATH" + i) != null) {

				final String[] pathes = Utils.split(importForm.getObjectData("PATH"
						+ i), '@', '\\');
				// Without a root group each path is used as given; with one, the root group's name
				// and "/" are put in front.
				if (importForm.getRootGroup() == null
						&& importForm.getObjectData("PATH" + i) != null) {
					for (int x = 0; x < pathes.length; x++) {
						String path = pathes[x];
						ProductGroup group = pSession
								.createGroupByPath(path);
						// No per-group exception handling here, unlike productUpdate. Any
						// exception from addProduct reaches the outer catch and ends the whole
						// import.
						group.addProduct(newProduct);
					}

				} else if (importForm.getRootGroup() != null
						&& importForm.getObjectData("PATH" + i) != null) {
					for (int x = 0; x < pathes.length; x++) {

						String path = pSession.loadGroup(
								importForm.getRootGroup()).getName()
								+ "/" + pathes[x];
						ProductGroup group = pSession
								.createGroupByPath(path);
						group.addProduct(newProduct);
					}
				}
			}
		} catch (Exception e) {
			String msg = "Error: ";
			logger.error(msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Copies the scalar columns of record i onto the product. Each field is set only when its key
	 * exists; a missing key (null) leaves the current value. Number columns that fail to parse are
	 * ignored silently, so the old value stays. Inventory fields are changed on the product's
	 * inventory object, which is set back at the end together with a new modification time.
	 */
	public void productCSVImport(final Product product,
			final ProductImportForm importForm, final ProductSession pSession,
			final int i) {
		// Fetched once and then changed field by field; setInventory near the end stores it back
		// on the product.
		InventoryStatus inventory = product.getInventory();
		try {
			// An empty item code is not applied, so the current code stays.
			if (importForm.getObjectData("PRODUCT_ITEMCODE" + i) != null
					&& !importForm.getObjectData("PRODUCT_ITEMCODE" + i).equals("")) {

				final String itemCode = importForm
						.getObjectData("PRODUCT_ITEMCODE" + i);
				// Checks that no other product already uses this code, with the product passed in
				// so its own code is allowed. If the check throws, the outer catch turns it into a
				// RuntimeException.
				pSession.checkItemCodeUniqueness(itemCode, product);

				product.setItemCode(itemCode);
			}

			if (importForm.getObjectData("PRODUCT_NAME" + i) != null) {
				product.setName(importForm.getObjectData("PRODUCT_NAME" + i));
			}

			// A price that does not parse, such as "abc", is ignored, and the product keeps its
			// previous price.
			if (importForm.getObjectData("PRODUCT_PRICE" + i) != null) {
				try {
					product.setPrice(Utils.parseDouble(importForm
							.getObjectData("PRODUCT_PRICE" + i)));
				} catch (NumberFormatException ex) {
				}
			}

			if (importForm.getObjectData("PRODUCT_UNIT_PRICE" + i) != null) {
				try {
					product.setUnitPrice(Utils.parseDouble(importForm
							.getObjectData("PRODUCT_UNIT_PRICE" + i)));
				} catch (NumberFormatException ex) {
				}
			}

			if (importForm.getObjectData("PRODUCT_UNIT_TYPE" + i) != null) {
				product.setUnitType(importForm
						.getObjectData("PRODUCT_UNIT_TYPE" + i));
			}

			// Integer.parseInt does not accept grouping commas, so "1,000" here throws and is
			// ignored. Only the in-stock column below strips commas.
			if (importForm.getObjectData("PRODUCT_PACKET_SIZE" + i) != null) {
				try {
					product.setPacketSize(Integer.parseInt(importForm
							.getObjectData("PRODUCT_PACKET_SIZE" + i)));
				} catch (NumberFormatException ex) {
				}
			}
			if (importForm.getObjectData("PRODUCT_PACKET_TYPE" + i) != null) {
				product.setPacketType(importForm
						.getObjectData("PRODUCT_PACKET_TYPE" + i));
			}

			if (importForm.getObjectData("PRODUCT_DEFAULT_AMOUNT" + i) != null) {
				try {
					product.setDefaultAmount(Integer.parseInt(importForm
							.getObjectData("PRODUCT_DEFAULT_AMOUNT" + i)));
				} catch (NumberFormatException ex) {
				}

			}

			if (importForm.getObjectData("PRODUCT_MINIMUM_AMOUNT" + i) != null) {
				try {
					product.setMinAmount(Integer.parseInt(importForm
							.getObjectData("PRODUCT_MINIMUM_AMOUNT" + i)));
				} catch (NumberFormatException ex) {
				}

			}

			if (importForm.getObjectData("PRODUCT_MAXIMUM_AMOUNT" + i) != null) {
				try {
					product.setMaxAmount(Integer.parseInt(importForm
							.getObjectData("PRODUCT_MAXIMUM_AMOUNT" + i)));
				} catch (NumberFormatException ex) {
				}

			}

			if (importForm.getObjectData("PRODUCT_PURCHASE_PRICE" + i) != null) {
				try {
					product.setPurchasePrice(Utils.parseDouble(importForm
							.getObjectData("PRODUCT_PURCHASE_PRICE" + i)));
				} catch (NumberFormatException ex) {
				}

			}

			// Only "1" and "0" change visibility; any other value, including an empty one, keeps
			// the current setting.
			if (importForm.getObjectData("PRODUCT_VISIBLE" + i) != null) {

				final String visible = importForm
						.getObjectData("PRODUCT_VISIBLE" + i);

				if (visible.equals("1")) {
					product.setVisible(true);
				} else if (visible.equals("0")) {
					product.setVisible(false);
				}

			}

			if (importForm.getObjectData("PRODUCT_SUPPLIER_ID" + i) != null) {
				product.setSupplierId(importForm
						.getObjectData("PRODUCT_SUPPLIER_ID" + i));
			}

			if (importForm.getObjectData("PRODUCT_SUPPLIER_NAME" + i) != null) {
				product.setSupplierName(importForm
						.getObjectData("PRODUCT_SUPPLIER_NAME" + i));
			}

			if (importForm.getObjectData("PRODUCT_SUPPLIER_ITEMCODE" + i) != null) {
				product.setSupplierItemCode(importForm
						.getObjectData("PRODUCT_SUPPLIER_ITEMCODE" + i));
			}

			if (importForm.getObjectData("PRODUCT_MANUFACTURER_ID" + i) != null) {
				product.setManufacturerId(importForm
						.getObjectData("PRODUCT_MANUFACTURER_ID" + i));
			}

			if (importForm.getObjectData("PRODUCT_MANUFACTURER_NAME" + i) != null) {
				product.setManufacturerName(importForm
						.getObjectData("PRODUCT_MANUFACTURER_NAME" + i));
			}

			if (importForm.getObjectData("PRODUCT_MANUFACTURER_ITEMCODE" + i) != null) {
				product.setManufacturerItemCode(importForm
						.getObjectData("PRODUCT_MANUFACTURER_ITEMCODE" + i));
			}

			if (importForm.getObjectData("PRODUCT_TITLE1" + i) != null) {
				product.setTitle1(importForm.getObjectData("PRODUCT_TITLE1" + i));
			}

			if (importForm.getObjectData("PRODUCT_TITLE2" + i) != null) {
				product.setTitle2(importForm.getObjectData("PRODUCT_TITLE2" + i));
			}

			if (importForm.getObjectData("PRODUCT_TITLE3" + i) != null) {
				product.setTitle3(importForm.getObjectData("PRODUCT_TITLE3" + i));
			}

			if (importForm.getObjectData("PRODUCT_TITLE4" + i) != null) {
				product.setTitle4(importForm.getObjectData("PRODUCT_TITLE4" + i));
			}

			if (importForm.getObjectData("PRODUCT_SLOGAN1" + i) != null) {
				product.setSlogan1(importForm
						.getObjectData("PRODUCT_SLOGAN1" + i));
			}

			if (importForm.getObjectData("PRODUCT_SLOGAN2" + i) != null) {
				product.setSlogan2(importForm
						.getObjectData("PRODUCT_SLOGAN2" + i));
			}

			if (importForm.getObjectData("PRODUCT_SLOGAN3" + i) != null) {
				product.setSlogan3(importForm
						.getObjectData("PRODUCT_SLOGAN3" + i));
			}

			if (importForm.getObjectData("PRODUCT_SLOGAN4" + i) != null) {
				product.setSlogan4(importForm
						.getObjectData("PRODUCT_SLOGAN4" + i));
			}

			if (importForm.getObjectData("PRODUCT_INFO1" + i) != null) {
				product.setTextInfo1(importForm
						.getObjectData("PRODUCT_INFO1" + i));
			}

			if (importForm.getObjectData("PRODUCT_INFO2" + i) != null) {
				product.setTextInfo2(importForm
						.getObjectData("PRODUCT_INFO2" + i));
			}

			if (importForm.getObjectData("PRODUCT_INFO3" + i) != null) {
				product.setTextInfo3(importForm
						.getObjectData("PRODUCT_INFO3" + i));
			}

			if (importForm.getObjectData("PRODUCT_INFO4" + i) != null) {
				product.setTextInfo4(importForm
						.getObjectData("PRODUCT_INFO4" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE1" + i) != null) {
				product.setPicture1Upload(importForm
						.getObjectData("PRODUCT_PICTURE1" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE1_URL" + i) != null) {
				product.setPicture1ReferenceURL(importForm
						.getObjectData("PRODUCT_PICTURE1_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE1_ALT_TEXT" + i) != null) {
				product.setPicture1Alt(importForm
						.getObjectData("PRODUCT_PICTURE1_ALT_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE2" + i) != null) {
				product.setPicture2Upload(importForm
						.getObjectData("PRODUCT_PICTURE2" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE2_URL" + i) != null) {
				product.setPicture2ReferenceURL(importForm
						.getObjectData("PRODUCT_PICTURE2_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE2_ALT_TEXT" + i) != null) {
				product.setPicture2Alt(importForm
						.getObjectData("PRODUCT_PICTURE2_ALT_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE3" + i) != null) {
				product.setPicture3Upload(importForm
						.getObjectData("PRODUCT_PICTURE3" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE3_URL" + i) != null) {
				product.setPicture3ReferenceURL(importForm
						.getObjectData("PRODUCT_PICTURE3_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE3_ALT_TEXT" + i) != null) {
				product.setPicture3Alt(importForm
						.getObjectData("PRODUCT_PICTURE3_ALT_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE4" + i) != null) {
				product.setPicture4Upload(importForm
						.getObjectData("PRODUCT_PICTURE4" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE4_URL" + i) != null) {
				product.setPicture4ReferenceURL(importForm
						.getObjectData("PRODUCT_PICTURE4_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE4_ALT_TEXT" + i) != null) {
				product.setPicture4Alt(importForm
						.getObjectData("PRODUCT_PICTURE4_ALT_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE5" + i) != null) {
				product.setPicture5Upload(importForm
						.getObjectData("PRODUCT_PICTURE5" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE5_URL" + i) != null) {
				product.setPicture5ReferenceURL(importForm
						.getObjectData("PRODUCT_PICTURE5_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_PICTURE5_ALT_TEXT" + i) != null) {
				product.setPicture5Alt(importForm
						.getObjectData("PRODUCT_PICTURE5_ALT_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE1" + i) != null) {
				product.setFile1Upload(importForm
						.getObjectData("PRODUCT_FILE1" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE1_URL" + i) != null) {
				product.setFile1ReferenceURL(importForm
						.getObjectData("PRODUCT_FILE1_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE1_LINK_TEXT" + i) != null) {
				product.setFile1LinkText(importForm
						.getObjectData("PRODUCT_FILE1_LINK_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE2" + i) != null) {
				product.setFile2Upload(importForm
						.getObjectData("PRODUCT_FILE2" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE2_URL" + i) != null) {
				product.setFile2ReferenceURL(importForm
						.getObjectData("PRODUCT_FILE2_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE2_LINK_TEXT" + i) != null) {
				product.setFile2LinkText(importForm
						.getObjectData("PRODUCT_FILE2_LINK_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE3" + i) != null) {
				product.setFile3Upload(importForm
						.getObjectData("PRODUCT_FILE3" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE3_URL" + i) != null) {
				product.setFile3ReferenceURL(importForm
						.getObjectData("PRODUCT_FILE3_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE3_LINK_TEXT" + i) != null) {
				product.setFile3LinkText(importForm
						.getObjectData("PRODUCT_FILE3_LINK_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE4" + i) != null) {
				product.setFile4Upload(importForm
						.getObjectData("PRODUCT_FILE4" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE4_URL" + i) != null) {
				product.setFile4ReferenceURL(importForm
						.getObjectData("PRODUCT_FILE4_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE4_LINK_TEXT" + i) != null) {
				product.setFile4LinkText(importForm
						.getObjectData("PRODUCT_FILE4_LINK_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE5" + i) != null) {
				product.setFile5Upload(importForm
						.getObjectData("PRODUCT_FILE5" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE5_URL" + i) != null) {
				product.setFile5ReferenceURL(importForm
						.getObjectData("PRODUCT_FILE5_URL" + i));
			}

			if (importForm.getObjectData("PRODUCT_FILE5_LINK_TEXT" + i) != null) {
				product.setFile5LinkText(importForm
						.getObjectData("PRODUCT_FILE5_LINK_TEXT" + i));
			}

			// The raw column text goes straight to the PriceRule constructor. An exception from it
			// is not caught here and aborts the import through the outer catch.
			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP1"
					+ i) != null) {
				product
						.setPriceGroupRule1(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP1"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP2"
					+ i) != null) {
				product
						.setPriceGroupRule2(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP2"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP3"
					+ i) != null) {
				product
						.setPriceGroupRule3(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP3"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP4"
					+ i) != null) {
				product
						.setPriceGroupRule4(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP4"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP5"
					+ i) != null) {
				product
						.setPriceGroupRule5(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP5"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP6"
					+ i) != null) {
				product
						.setPriceGroupRule6(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP6"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP7"
					+ i) != null) {
				product
						.setPriceGroupRule7(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP7"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP8"
					+ i) != null) {
				product
						.setPriceGroupRule8(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP8"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP9"
					+ i) != null) {
				product
						.setPriceGroupRule9(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP9"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP10"
					+ i) != null) {
				product
						.setPriceGroupRule10(new PriceRule(
								importForm
										.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP10"
												+ i)));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD1" + i) != null) {
				product.setOpenField1(importForm
						.getObjectData("PRODUCT_OPENFIELD1" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD2" + i) != null) {
				product.setOpenField2(importForm
						.getObjectData("PRODUCT_OPENFIELD2" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD3" + i) != null) {
				product.setOpenField3(importForm
						.getObjectData("PRODUCT_OPENFIELD3" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD4" + i) != null) {
				product.setOpenField4(importForm
						.getObjectData("PRODUCT_OPENFIELD4" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD5" + i) != null) {
				product.setOpenField5(importForm
						.getObjectData("PRODUCT_OPENFIELD5" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD6" + i) != null) {
				product.setOpenField6(importForm
						.getObjectData("PRODUCT_OPENFIELD6" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD7" + i) != null) {
				product.setOpenField7(importForm
						.getObjectData("PRODUCT_OPENFIELD7" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD8" + i) != null) {
				product.setOpenField8(importForm
						.getObjectData("PRODUCT_OPENFIELD8" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD9" + i) != null) {
				product.setOpenField9(importForm
						.getObjectData("PRODUCT_OPENFIELD9" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD10" + i) != null) {
				product.setOpenField10(importForm
						.getObjectData("PRODUCT_OPENFIELD10" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD11" + i) != null) {
				product.setOpenField11(importForm
						.getObjectData("PRODUCT_OPENFIELD11" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD12" + i) != null) {
				product.setOpenField12(importForm
						.getObjectData("PRODUCT_OPENFIELD12" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD13" + i) != null) {
				product.setOpenField13(importForm
						.getObjectData("PRODUCT_OPENFIELD13" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD14" + i) != null) {
				product.setOpenField14(importForm
						.getObjectData("PRODUCT_OPENFIELD14" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD15" + i) != null) {
				product.setOpenField15(importForm
						.getObjectData("PRODUCT_OPENFIELD15" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD16" + i) != null) {
				product.setOpenField16(importForm
						.getObjectData("PRODUCT_OPENFIELD16" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD17" + i) != null) {
				product.setOpenField17(importForm
						.getObjectData("PRODUCT_OPENFIELD17" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD18" + i) != null) {
				product.setOpenField18(importForm
						.getObjectData("PRODUCT_OPENFIELD18" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD19" + i) != null) {

				product.setOpenField19(importForm
						.getObjectData("PRODUCT_OPENFIELD19" + i));
			}

			if (importForm.getObjectData("PRODUCT_OPENFIELD20" + i) != null) {
				product.setOpenField20(importForm
						.getObjectData("PRODUCT_OPENFIELD20" + i));
			}

			if (importForm.getObjectData("PRODUCT_INVENTORY_NAME" + i) != null) {
				inventory.setInventoryName(importForm
						.getObjectData("PRODUCT_INVENTORY_NAME" + i));
			}

			if (importForm.getObjectData("PRODUCT_SECTION" + i) != null) {
				inventory.setSection(importForm
						.getObjectData("PRODUCT_SECTION" + i));
			}

			if (importForm.getObjectData("PRODUCT_SHELF" + i) != null) {
				inventory.setShelf(importForm.getObjectData("PRODUCT_SHELF"
						+ i));
			}

			// In-stock is the only integer column where an empty value clears the field: "" sets
			// the amount to null.
			if (importForm.getObjectData("PRODUCT_INSTOCK" + i) != null) {
				final String inStockStr = importForm
						.getObjectData("PRODUCT_INSTOCK" + i);
				try {
					// Commas are removed before parsing, so "1,250" becomes 1250. Text that still
					// is not a number is ignored.
					inventory.setAmount(inStockStr.length() == 0 ? null
							: new Integer(inStockStr.replaceAll(",", "")));
				} catch (NumberFormatException ex) {
				}
			}

			if (importForm.getObjectData("PRODUCT_ALARM_LIMIT" + i) != null) {
				try {
					inventory.setAlarmLimit(Integer.parseInt(importForm
							.getObjectData("PRODUCT_ALARM_LIMIT" + i)));
				} catch (NumberFormatException ex) {

				}
			}

			if (importForm.getObjectData("PRODUCT_ALARM_TEXT" + i) != null) {
				inventory.setAlarmText(importForm
						.getObjectData("PRODUCT_ALARM_TEXT" + i));
			}

			if (importForm.getObjectData("PRODUCT_AMOUNT_FACTORIAL" + i) != null) {
				try {
					product.setAmountFactor(Integer.parseInt((importForm
							.getObjectData("PRODUCT_AMOUNT_FACTORIAL" + i))));
				} catch (NumberFormatException ex) {
				}
			}

			if (importForm.getObjectData("PRODUCT_WEIGHT" + i) != null) {
				try {
					product.setWeight(Utils.parseDouble(importForm
							.getObjectData("PRODUCT_WEIGHT" + i)));
				} catch (NumberFormatException ex) {
				}
			}

			if (importForm.getObjectData("PRODUCT_HEIGHT" + i) != null) {
				try {
					product.setHeight(Utils.parseDouble(importForm
							.getObjectData("PRODUCT_HEIGHT" + i)));
				} catch (NumberFormatException ex) {
				}
			}

			if (importForm.getObjectData("PRODUCT_WIDTH" + i) != null) {
				try {
					product.setWidth(Utils.parseDouble(importForm
							.getObjectData("PRODUCT_WIDTH" + i)));
				} catch (NumberFormatException ex) {
				}
			}

			if (importForm.getObjectData("PRODUCT_DEPTH" + i) != null) {
				try {
					product.setDepth(Utils.parseDouble(importForm
							.getObjectData("PRODUCT_DEPTH" + i)));
				} catch (NumberFormatException ex) {
				}
			}

			// The modification time is stamped on every call, even when the record carried none of
			// these columns.
			product.setInventory(inventory);
			product.setLastModified(new Date());
		} catch (Exception e) {
			String msg = "Error: ";
			logger.error(msg, e);
			throw new RuntimeException(msg, e);

		}

	}

	/**
	 * Parses threshold:rule pairs into QuantityPricingRule objects and appends them to the
	 * product's list, creating the list if it is null. Pairs are separated by '!' when the string
	 * contains one, and by ',' otherwise.
	 */
	private void addQuantityPriceRule(final String ruleString,
			final Product product) throws ParseException, NumberFormatException {
		List<QuantityPricingRule> rules = product.getQuantityPricingRules();
		String[] rulesTable = null;
		// A '!' anywhere switches the separator, so commas inside a rule are then kept as they
		// are.
		if (ruleString.contains("!")) {
			rulesTable = Utils.split(ruleString, "!");
		} else {
			rulesTable = Utils.split(ruleString, ",");
		}
		for (int j = 0; j < rulesTable.length; j++) {
			if (!rulesTable[j].equals("")) {
				// Join following parts without a threshold separator back into this rule
				int next = j + 1;
				// With ',' as separator, a rule that itself holds commas gets split apart.
				// Following pieces with no ':' are joined back with ",", and each joined slot is
				// blanked so the outer loop skips it. Example: "10:5,5,20:4" splits into ["10:5",
				// "5", "20:4"]; "5" is joined to give "10:5,5" and threshold 10 with rule "5,5",
				// then "20:4" gives threshold 20 with rule "4".
				while ((next < rulesTable.length)
						&& !rulesTable[next].contains(":")) {
					// An empty last piece, left by a trailing separator, stops the joining instead
					// of adding a stray "," to the rule.
					if (next != rulesTable.length - 1
							|| !rulesTable[next].equals("")) {
						rulesTable[j] = rulesTable[j] + "," + rulesTable[next];
						rulesTable[next] = "";
						next++;
					} else {
						break;
					}
				}
				// A piece with no ':' does not produce a rule and is dropped silently. A threshold
				// that is not an integer throws NumberFormatException, which goes up to the
				// caller's catch.
				String[] ruleParts = Utils.split(rulesTable[j], ":");
				if (ruleParts.length > 1) {
					PriceRule rule = new PriceRule();
					QuantityPricingRule quantityRule = new QuantityPricingRule();
					rule.setRule(ruleParts[1]);
					quantityRule.setThreshold(Integer.parseInt(ruleParts[0]));
					quantityRule.setPriceRule(rule);
					if (rules == null) {
						rules = new LinkedList<QuantityPricingRule>();
					}
					rules.add(quantityRule);

				}
			}
		}
		// The list is stored back because a new one may have been created above when the product
		// had none.
		product.setQuantityPricingRules(rules);
	}

	/**
	 * Parses an options string and adds the options to the product. Options are separated by "$$",
	 * an option's name and its choices by ':', choices by "##", and a choice's fields by ','.
	 * Example: "Size:S,0,x##M,2,y" gives option Size with choices S and M. Returns false only for
	 * null or empty input.
	 */
	private boolean addOptions(final String optionString, final Product product) {
		final Vector<ProductOption> vector = new Vector<ProductOption>();

		// Empty input adds nothing, so after productUpdate has deleted the old options the product
		// is left with none.
		if (optionString == null || optionString.equals("")) {
			return false;
		}

		try {

			ProductOption productOption = null;
			ProductOptionChoice productOptionChoice = null;
			// Every option is parsed into the vector before any is added to the product, so a
			// malformed string adds nothing.
			String[] optionsTable = Utils.split(optionString, "$$");
			for (int j = 0; j < optionsTable.length; j++) {
				if (!optionsTable[j].equals("")) {
					productOption = new ProductOption();
					String[] optionValues = Utils.split(optionsTable[j], ":");
					// Placeholder sequences in names and values are replaced back by ':', ',' and
					// "##", since those characters are used as separators in this format.
					productOption.setName(optionValues[0].replaceAll("&#xF5;",
							":").replaceAll("&#xB8;", ",").replaceAll("&#xC9;",
							"##"));
					// optionValues[1] must exist. An option with no ':' throws an index exception
					// here, which is wrapped below.
					final String[] optionChoices = Utils.split(optionValues[1],
							"##");
					for (int u = 0; u < optionChoices.length; u++) {
						if (!optionChoices[u].equals("")) {
							String[] choiceValues = Utils.split(
									optionChoices[u], ",");
							productOptionChoice = new ProductOptionChoice();
							productOptionChoice.setValue(choiceValues[0]
									.replaceAll("&#xB8;", ",").replaceAll(
											"&#xF5;", ":").replaceAll("&#xC9;",
											"##"));
							// A choice needs at least three comma-separated fields: value, price
							// change and item code change. Fewer fields throw an index exception
							// and fail the whole options string.
							productOptionChoice.setPriceChange(new PriceRule(
									choiceValues[1]));
							productOptionChoice.setItemCodeChange(choiceValues[2]
									.replaceAll("&#xB8;", ",").replaceAll(
											"&#xF5;", ":").replaceAll(
											"&#xC9;", "##"));
							// An optional fourth field sets the choice amount; see
							// setOptionChoiceAmount.
							setOptionChoiceAmount(choiceValues,
									productOptionChoice);
							productOption.addChoice(productOptionChoice);

						}
					}
					vector.addElement(productOption);
				}
			}
		} catch (Exception e) {
			// The message includes the whole option string so the bad column can be found from the
			// log or error.
			throw new RuntimeException("Invalid product options: " + optionString, e);
		}
		// Options are added in the order they appear in the string.
		while (!vector.isEmpty()) {
			Object object = vector.firstElement();
			product.addOption((ProductOption) object);
			vector.remove(object);
		}
		return true;
	}

	/**
	 * Sets the choice amount only when exactly four fields are present; three or five fields leave
	 * it unset.
	 */
	private void setOptionChoiceAmount(String[] choiceValues,
			ProductOptionChoice productOptionChoice) {
		if (choiceValues.length != 4) {
			return;
		}
		try {
			int amount = Integer.valueOf(choiceValues[3]);
			productOptionChoice.setOptionAmount(amount);
		} catch (NumberFormatException nfe) {
			// A fourth field that is not an integer only logs a warning, and the choice is still
			// added without an amount.
			logger
					.warn("ProductOptionChoice amount found in csv-file is not correct integer value.");
		}
	}

}// end class
