/*
 * Renders the check page of a product import: the rows of one chosen group (rows to add, rows to
 * update, or failed rows) are listed thirty per page, with page-number links around the current
 * page. fillTemplate reads the "productImport" form and sets a column header for each field that
 * row 1 carries. It then sorts every row into one of the three groups, using a product lookup by
 * item code and the form's failed-record table. It picks the group from the form's link value "1",
 * "2" or "3" and works out the current page from the "link" and "nav" request parameters.
 * printVariables copies one row's values and validation errors into the "entries" block and writes
 * it, while printPageNumbers emits page links through fillPageNumberBlock. Every data lookup
 * depends on one key scheme: the field name followed directly by the row number.
 */
package jalnotia.workspace.product.view;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.ProductSession;
import jalnotia.tools.template.Template;
import jalnotia.workspace.product.controller.ProductImportForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Lists the entries of a product import page by page, for the selected group
 * of records (to be added, to be updated or failed).
 */
public class ProductImportCheckEntriesView extends TemplateView {
	/**
	 * Rows shown per page. The listing loop's range, the page counts, lastPage and the page-link
	 * window in printPageNumbers all divide by this value, so changing it changes all of them
	 * together.
	 */
	private static final int PRODUCT_COUNT_PER_PAGE = 30;
	
	/**
	 * The view keeps no state between calls. Everything it shows is read again from the form and
	 * the request each time the page is drawn. Steps run in a fixed order: headers first, then row
	 * grouping and paging, then the rows of the current page, and last the page numbers with the
	 * currentPage and lastPage variables.
	 */
	@Override
	protected void fillTemplate(HttpServletRequest request, Template template) {
		// Every later step reads from this form straight away, starting with the header checks
		// below, so the form must exist and already hold the parsed import when the page is drawn.
		ProductImportForm form = (ProductImportForm) getController().getForm(request, "productImport");
		// The product session is used only to look up each row's item code. Whether a product with
		// that code is found decides if the row goes to the update group or the add group.
		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
		// The label source resolves the header label keys here. It is also passed to
		// printVariables, where it fills validation messages into each row.
		LabelValueSource lvs = LabelValueSource.create(request);
			
		// Each header is set only when row 1 carries that field, so the columns shown follow the
		// first data row. A field missing from row 1 gets no header even when later rows have it,
		// although printVariables still sets its value for those rows. The key is the field name
		// plus the row number: "PATH" plus 1 gives "PATH1".
		if ((form.getObjectData("PATH1")) != null) {
			template.setVariable("pathHeader", lvs.getValue("label.import_field_Path"));
		}
		
		if ((form.getObjectData("PRODUCT_NAME1")) != null) {
			template.setVariable("nameHeader", lvs.getValue("label.import_field_Name"));
		}
		
		if ((form.getObjectData("PRODUCT_ITEMCODE1")) != null) {
			template.setVariable("itemcodeHeader", lvs.getValue("label.import_field_ProductItemCode"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICE1")) != null) {
			template.setVariable("priceHeader", lvs.getValue("label.import_field_Price"));
		}
		
		if ((form.getObjectData("PRODUCT_VAT_CATEGORY1")) != null) {
			template.setVariable("vatCategoryHeader", lvs.getValue("label.import_field_VatCategory"));
		}
				
		if ((form.getObjectData("PRODUCT_UNIT_PRICE1")) != null) {
			template.setVariable("unitPriceHeader", lvs.getValue("label.import_field_UnitPrice"));
		}
		
		if ((form.getObjectData("PRODUCT_UNIT_TYPE1")) != null) {
			template.setVariable("unitTypeHeader", lvs.getValue("label.import_field_UnitType"));
		}
		
		if ((form.getObjectData("PRODUCT_PACKET_SIZE1")) != null) {
			template.setVariable("packetSizeHeader", lvs.getValue("label.import_field_PacketSize"));
		}
		
		if ((form.getObjectData("PRODUCT_PACKET_TYPE1")) != null) {
			template.setVariable("packetTypeHeader", lvs.getValue("label.import_field_PacketType"));
		}
		
		if ((form.getObjectData("PRODUCT_DEFAULT_AMOUNT1")) != null) {
			template.setVariable("defaultAmountHeader", lvs.getValue("label.import_field_DefaultAmount"));
		}
		
		if ((form.getObjectData("PRODUCT_MINIMUM_AMOUNT1")) != null) {
			template.setVariable("minAmountHeader", lvs.getValue("label.import_field_MinAmount"));
		}
		
		if ((form.getObjectData("PRODUCT_MAXIMUM_AMOUNT1")) != null) {
			template.setVariable("maxAmountHeader", lvs.getValue("label.import_field_MaxAmount"));
		}
		
		if ((form.getObjectData("PRODUCT_PURCHASE_PRICE1")) != null) {
			template.setVariable("purchasePriceHeader", lvs.getValue("label.import_field_PurchasePrice"));
		}
		
		if ((form.getObjectData("PRODUCT_VISIBLE1")) != null) {
			template.setVariable("visibleHeader", lvs.getValue("label.import_field_Visible"));
		}
		
		if ((form.getObjectData("PRODUCT_SUPPLIER_ID1")) != null) {
			template.setVariable("supplierIdHeader", lvs.getValue("label.import_field_SupplierId"));
		}
		
		if ((form.getObjectData("PRODUCT_SUPPLIER_NAME1")) != null) {
			template.setVariable("supplierNameHeader", lvs.getValue("label.import_field_SupplierName"));
		}
		
		if ((form.getObjectData("PRODUCT_SUPPLIER_ITEMCODE1")) != null) {
			template.setVariable("supplierItemCodeHeader", lvs.getValue("label.import_field_SupplierItemCode"));
		}
	
		if ((form.getObjectData("PRODUCT_MANUFACTURER_ID1")) != null) {
			template.setVariable("manufacturerIdHeader", lvs.getValue("label.import_field_ManufacturerId"));
		}
		
		if ((form.getObjectData("PRODUCT_MANUFACTURER_NAME1")) != null) {
			template.setVariable("manufacturerNameHeader", lvs.getValue("label.import_field_ManufacturerName"));
		}
		
		if ((form.getObjectData("PRODUCT_MANUFACTURER_ITEMCODE1")) != null) {
			template.setVariable("manufacturerItemCodeHeader", lvs.getValue("label.import_field_ManufacturerItemCode"));
		}
		
		// For numbered fields, the row number follows the field's own number with nothing between
		// them. The first title of row 1 is "PRODUCT_TITLE1" followed by "1", which gives
		// "PRODUCT_TITLE11". The slogan, info, picture and file headers below use the same scheme.
		if ((form.getObjectData("PRODUCT_TITLE11")) != null) {
			template.setVariable("title1Header", lvs.getValue("label.import_field_Title1"));
		}

		if ((form.getObjectData("PRODUCT_TITLE21")) != null) {
			template.setVariable("title2Header", lvs.getValue("label.import_field_Title2"));
		}
		
		if ((form.getObjectData("PRODUCT_TITLE31")) != null) {
			template.setVariable("title3Header", lvs.getValue("label.import_field_Title3"));
		}

		if ((form.getObjectData("PRODUCT_TITLE41")) != null) {
			template.setVariable("title4Header", lvs.getValue("label.import_field_Title4"));
		}

		if ((form.getObjectData("PRODUCT_SLOGAN11")) != null) {
			template.setVariable("slogan1Header", lvs.getValue("label.import_field_Slogan1"));
		}

		if ((form.getObjectData("PRODUCT_SLOGAN21")) != null) {
			template.setVariable("slogan2Header", lvs.getValue("label.import_field_Slogan2"));
		}

		if ((form.getObjectData("PRODUCT_SLOGAN31")) != null) {
			template.setVariable("slogan3Header", lvs.getValue("label.import_field_Slogan3"));
		}
		
		if ((form.getObjectData("PRODUCT_SLOGAN41")) != null) {
			template.setVariable("slogan4Header", lvs.getValue("label.import_field_Slogan4"));
		}

		if ((form.getObjectData("PRODUCT_INFO11")) != null) {
			template.setVariable("textInfo1Header", lvs.getValue("label.import_field_TextInfo1"));
		}

		if ((form.getObjectData("PRODUCT_INFO21")) != null) {
			template.setVariable("textInfo2Header", lvs.getValue("label.import_field_TextInfo2"));
		}

		if ((form.getObjectData("PRODUCT_INFO31")) != null) {
			template.setVariable("textInfo3Header", lvs.getValue("label.import_field_TextInfo3"));
		}

		if ((form.getObjectData("PRODUCT_INFO41")) != null) {
			template.setVariable("textInfo4Header", lvs.getValue("label.import_field_TextInfo4"));
		}
		
		if ((form.getObjectData("PRODUCT_PICTURE11")) != null) {
			template.setVariable("picture1UploadHeader", lvs.getValue("label.import_field_Picture1Upload"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE1_URL1")) != null) {
			template.setVariable("picture1ReferenceURLHeader", lvs.getValue("label.import_field_Picture1ReferenceURL"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE1_ALT_TEXT1")) != null) {
			template.setVariable("picture1AltHeader", lvs.getValue("label.import_field_Picture1Alt"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE21")) != null) {
			template.setVariable("picture2UploadHeader", lvs.getValue("label.import_field_Picture2Upload"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE2_URL1")) != null) {
			template.setVariable("picture2ReferenceURLHeader", lvs.getValue("label.import_field_Picture2ReferenceURL"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE2_ALT_TEXT1")) != null) {
			template.setVariable("picture2AltHeader", lvs.getValue("label.import_field_Picture2Alt"));
		}
		
		if ((form.getObjectData("PRODUCT_PICTURE31")) != null) {
			template.setVariable("picture3UploadHeader", lvs.getValue("label.import_field_Picture3Upload"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE3_URL1")) != null) {
			template.setVariable("picture3ReferenceURLHeader", lvs.getValue("label.import_field_Picture3ReferenceURL"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE3_ALT_TEXT1")) != null) {
			template.setVariable("picture3AltHeader", lvs.getValue("label.import_field_Picture3Alt"));
		}
		
		if ((form.getObjectData("PRODUCT_PICTURE41")) != null) {
			template.setVariable("picture4UploadHeader", lvs.getValue("label.import_field_Picture4Upload"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE4_URL1")) != null) {
			template.setVariable("picture4ReferenceURLHeader", lvs.getValue("label.import_field_Picture4ReferenceURL"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE4_ALT_TEXT1")) != null) {
			template.setVariable("picture4AltHeader", lvs.getValue("label.import_field_Picture4Alt"));
		}
		
		if ((form.getObjectData("PRODUCT_PICTURE51")) != null) {
			template.setVariable("picture5UploadHeader", lvs.getValue("label.import_field_Picture5Upload"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE5_URL1")) != null) {
			template.setVariable("picture5ReferenceURLHeader", lvs.getValue("label.import_field_Picture5ReferenceURL"));
		}

		if ((form.getObjectData("PRODUCT_PICTURE5_ALT_TEXT1")) != null) {
			template.setVariable("picture5AltHeader", lvs.getValue("label.import_field_Picture5Alt"));
		}

		if ((form.getObjectData("PRODUCT_FILE11")) != null) {
			template.setVariable("file1UploadHeader", lvs.getValue("label.import_field_File1Upload"));
		}

		if ((form.getObjectData("PRODUCT_FILE1_URL1")) != null) {
			template.setVariable("file1ReferenceURLHeader", lvs.getValue("label.import_field_File1ReferenceURL"));
		}

		if ((form.getObjectData("PRODUCT_FILE1_LINK_TEXT1")) != null) {
			template.setVariable("file1LinkTextHeader", lvs.getValue("label.import_field_File1LinkText"));
		}

		if ((form.getObjectData("PRODUCT_FILE21")) != null) {
			template.setVariable("file2UploadHeader", lvs.getValue("label.import_field_File2Upload"));
		}

		if ((form.getObjectData("PRODUCT_FILE2_URL1")) != null) {
			template.setVariable("file2ReferenceURLHeader", lvs.getValue("label.import_field_File2ReferenceURL"));
		}

		if ((form.getObjectData("PRODUCT_FILE2_LINK_TEXT1")) != null) {
			template.setVariable("file2LinkTextHeader", lvs.getValue("label.import_field_File2LinkText"));
		}
		
		if ((form.getObjectData("PRODUCT_FILE31")) != null) {
			template.setVariable("file3UploadHeader", lvs.getValue("label.import_field_File3Upload"));
		}

		if ((form.getObjectData("PRODUCT_FILE3_URL1")) != null) {
			template.setVariable("file3ReferenceURLHeader", lvs.getValue("label.import_field_File3ReferenceURL"));
		}

		if ((form.getObjectData("PRODUCT_FILE3_LINK_TEXT1")) != null) {
			template.setVariable("file3LinkTextHeader", lvs.getValue("label.import_field_File3LinkText"));
		}
		
		if ((form.getObjectData("PRODUCT_FILE41")) != null) {
			template.setVariable("file4UploadHeader", lvs.getValue("label.import_field_File4Upload"));
		}

		if ((form.getObjectData("PRODUCT_FILE4_URL1")) != null) {
			template.setVariable("file4ReferenceURLHeader", lvs.getValue("label.import_field_File4ReferenceURL"));
		}
		
		if ((form.getObjectData("PRODUCT_FILE4_LINK_TEXT1")) != null) {
			template.setVariable("file4LinkTextHeader", lvs.getValue("label.import_field_File4LinkText"));
		}
		
		if ((form.getObjectData("PRODUCT_FILE51")) != null) {
			template.setVariable("file5UploadHeader", lvs.getValue("label.import_field_File5Upload"));
		}
		if ((form.getObjectData("PRODUCT_FILE5_URL1")) != null) {
			template.setVariable("file5ReferenceURLHeader", lvs.getValue("label.import_field_File5ReferenceURL"));
		}
		if ((form.getObjectData("PRODUCT_FILE5_LINK_TEXT1")) != null) {
			template.setVariable("file5LinkTextHeader", lvs.getValue("label.import_field_File5LinkText"));
		}
		
		// The same scheme holds for two-digit field numbers: price rule 10 of row 1 is
		// "PRODUCT_PRICERULE_FOR_PRICEGROUP10" followed by "1", which gives
		// "PRODUCT_PRICERULE_FOR_PRICEGROUP101".
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP11")) != null) {
			template.setVariable("priceGroupRule1Header", lvs.getValue("label.import_field_PriceGroupRule1"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP21")) != null) {
			template.setVariable("priceGroupRule2Header", lvs.getValue("label.import_field_PriceGroupRule2"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP31")) != null) {
			template.setVariable("priceGroupRule3Header", lvs.getValue("label.import_field_PriceGroupRule3"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP41")) != null) {
			template.setVariable("priceGroupRule4Header", lvs.getValue("label.import_field_PriceGroupRule4"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP51")) != null) {
			template.setVariable("priceGroupRule5Header", lvs.getValue("label.import_field_PriceGroupRule5"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP61")) != null) {
			template.setVariable("priceGroupRule6Header", lvs.getValue("label.import_field_PriceGroupRule6"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP71")) != null) {
			template.setVariable("priceGroupRule7Header", lvs.getValue("label.import_field_PriceGroupRule7"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP81")) != null) {
			template.setVariable("priceGroupRule8Header", lvs.getValue("label.import_field_PriceGroupRule8"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP91")) != null) {
			template.setVariable("priceGroupRule9Header", lvs.getValue("label.import_field_PriceGroupRule9"));
		}
		
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP101")) != null) {
			template.setVariable("priceGroupRule10Header", lvs.getValue("label.import_field_PriceGroupRule10"));
		}
		
		// Open field headers follow the same concatenation: open field 10 of row 1 is looked up as
		// "PRODUCT_OPENFIELD101", and open field 20 as "PRODUCT_OPENFIELD201".
		if ((form.getObjectData("PRODUCT_OPENFIELD11")) != null) {
			template.setVariable("openField1Header", lvs.getValue("label.import_field_OpenField1"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD21")) != null) {
			template.setVariable("openField2Header", lvs.getValue("label.import_field_OpenField2"));
		}

		if ((form.getObjectData("PRODUCT_OPENFIELD31")) != null) {
			template.setVariable("openField3Header", lvs.getValue("label.import_field_OpenField3"));
		}

		if ((form.getObjectData("PRODUCT_OPENFIELD41")) != null) {
			template.setVariable("openField4Header", lvs.getValue("label.import_field_OpenField4"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD51")) != null) {
			template.setVariable("openField5Header", lvs.getValue("label.import_field_OpenField5"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD61")) != null) {
			template.setVariable("openField6Header", lvs.getValue("label.import_field_OpenField6"));
		}

		if ((form.getObjectData("PRODUCT_OPENFIELD71")) != null) {
			template.setVariable("openField7Header", lvs.getValue("label.import_field_OpenField7"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD81")) != null) {
			template.setVariable("openField8Header", lvs.getValue("label.import_field_OpenField8"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD91")) != null) {
			template.setVariable("openField9Header", lvs.getValue("label.import_field_OpenField9"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD101")) != null) {
			template.setVariable("openField10Header", lvs.getValue("label.import_field_OpenField10"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD111")) != null) {
			template.setVariable("openField11Header", lvs.getValue("label.import_field_OpenField11"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD121")) != null) {
			template.setVariable("openField12Header", lvs.getValue("label.import_field_OpenField12"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD131")) != null) {
			template.setVariable("openField13Header", lvs.getValue("label.import_field_OpenField13"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD141")) != null) {
			template.setVariable("openField14Header", lvs.getValue("label.import_field_OpenField14"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD151")) != null) {
			template.setVariable("openField15Header", lvs.getValue("label.import_field_OpenField15"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD161")) != null) {
			template.setVariable("openField16Header", lvs.getValue("label.import_field_OpenField16"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD171")) != null) {
			template.setVariable("openField17Header", lvs.getValue("label.import_field_OpenField17"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD181")) != null) {
			template.setVariable("openField18Header", lvs.getValue("label.import_field_OpenField18"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD191")) != null) {
			template.setVariable("openField19Header", lvs.getValue("label.import_field_OpenField19"));
		}
		
		if ((form.getObjectData("PRODUCT_OPENFIELD201")) != null) {
			template.setVariable("openField20Header", lvs.getValue("label.import_field_OpenField20"));
		}
		
		if ((form.getObjectData("PRODUCT_OPTIONS1")) != null) {
			template.setVariable("optionsHeader", lvs.getValue("label.import_field_Options"));
		}
		
		if ((form.getObjectData("PRODUCT_INVENTORY_NAME1")) != null) {
			template.setVariable("inventoryNameHeader", lvs.getValue("label.import_field_InventoryName"));
		}
		
		if ((form.getObjectData("PRODUCT_SECTION1")) != null) {
			template.setVariable("sectionHeader", lvs.getValue("label.import_field_Section"));
		}
		
		if ((form.getObjectData("PRODUCT_SHELF1")) != null) {
			template.setVariable("shelfHeader", lvs.getValue("label.import_field_Shelf"));
		}
		
		if ((form.getObjectData("PRODUCT_INSTOCK1")) != null) {
			template.setVariable("inStockHeader", lvs.getValue("label.import_field_InStock"));
		}
		
		if ((form.getObjectData("PRODUCT_ALARM_LIMIT1")) != null) {
			template.setVariable("alarmLimitHeader", lvs.getValue("label.import_field_AlarmLimit"));
		}
		
		if ((form.getObjectData("PRODUCT_ALARM_TEXT1")) != null) {
			template.setVariable("alarmTextHeader", lvs.getValue("label.import_field_AlarmText"));
		}
		
		if ((form.getObjectData("PRODUCT_AMOUNT_FACTORIAL1")) != null) {
			template.setVariable("amountFactorHeader", lvs.getValue("label.import_field_AmountFactor"));
		}
		
		if ((form.getObjectData("PRODUCT_QUANTITY_PRICING_RULE1")) != null) {
			template.setVariable("quantityPriceRuleHeader", lvs.getValue("label.import_field_QuantityPriceRule"));
		}
		
		if ((form.getObjectData("PRODUCT_WEIGHT1")) != null) {
			template.setVariable("weightHeader", lvs.getValue("label.import_field_Weight"));
		}
		
		if ((form.getObjectData("PRODUCT_HEIGHT1")) != null) {
			template.setVariable("heightHeader", lvs.getValue("label.import_field_Height"));
		}

		if ((form.getObjectData("PRODUCT_WIDTH1")) != null) {
			template.setVariable("widthHeader", lvs.getValue("label.import_field_Width"));
		}

		if ((form.getObjectData("PRODUCT_DEPTH1")) != null) {
			template.setVariable("depthHeader", lvs.getValue("label.import_field_Depth"));
		}
		
		if ((form.getObjectData("PRODUCT_TYPE_CODE1")) != null) {
			template.setVariable("typeCodeHeader", lvs.getValue("label.import_field_Type"));
		}
		
		// Set this value to 0, if there are no records
		int n = 0;
		// n counts all records of the import, not only the chosen group. It is not used for
		// paging.
		if (form.getRecords() != null) {
			n = form.getRecords().length;
		}
		
		// The form's link value selects the group: "1" for rows to add, "2" for rows to update,
		// "3" for failed rows. The same three-way test appears three times below: for the page
		// count, for the choice of list, and for the page numbers. A new group would have to be
		// added at all three places.
		String checkViewLink = form.getLink();
		int count = 0;
		// A null link value also leaves count at 0. With count 0, any requested page of 1 or more
		// falls back to page 1 below.
		if (checkViewLink != null) {
			if(checkViewLink.equals("1")) {
				// count is the number of pages in the chosen group, a partial last page included:
				// 75 entries give 3. It bounds the "next" step below. A link value other than "1",
				// "2" or "3" leaves count at 0.
				count = (form.getAddCount() + PRODUCT_COUNT_PER_PAGE - 1) / PRODUCT_COUNT_PER_PAGE;
			} else if(checkViewLink.equals("2")) {
				// The update group rounds up the same way, over the update count. For example, 60
				// entries give (60 + 29) / 30 = 2 pages.
				count = (form.getUpdateCount() + PRODUCT_COUNT_PER_PAGE - 1) / PRODUCT_COUNT_PER_PAGE;
			} else if(checkViewLink.equals("3")) {
				count = (form.getFailedCount() + PRODUCT_COUNT_PER_PAGE - 1) / PRODUCT_COUNT_PER_PAGE;
			}
		}
	
		// "entries" is the per-row block. Each printVariables call fills it and writes it once, so
		// one write gives one table row. The nested "check", "color" and "able" blocks are taken
		// from it further down.
		Template entryBlock = template.getBlock("entries");
		// Page 1 is the default. When the request has no "link" parameter, the page stays 1 and
		// the "nav" parameter is ignored entirely.
		int currentPage = 1;
		// The request parameter "link" carries a page number. It is a different value from the
		// form's link read above, which selects the group.
		String link = request.getParameter("link");
		String productPageLink = request.getParameter("nav");
		
		if (link != null) {  
			/* 'link' is page number. Parse page number */
			try {
				// A non-numeric value throws before the assignment, so currentPage stays 1 and the
				// checks below run against page 1.
				currentPage = Integer.parseInt(link);
			} catch (NumberFormatException ignore) { /* Recheck later */ }

			// "prev" moves back only from page 2 or later. "next" moves forward only while the
			// page is below count: with count 3, page 2 steps to 3. Any other page above count
			// falls back to 1.
			if ((productPageLink != null) && (productPageLink.equals("prev")) && (currentPage > 1)) {
				currentPage--;
			} else if ((productPageLink != null) && (productPageLink.equals("next")) && (currentPage < count)) {
				currentPage++;
			} else if (currentPage > count) {
				currentPage = 1;
			} else {
				// A page not above count that gets no applicable nav step is kept unchanged. For
				// example, page 2 of 3 with no nav stays 2.
				currentPage += 0;
			}
		} 
		
		/* Get failed records */
		Hashtable failedRecs = form.getFailedRecords();		
		
		// This is the 1-based position of the first row on the page. Page 2 gives 60 - 29 = 31,
		// and the listing loop subtracts 1 again to reach 0-based list index 30.
		int writtenRecords = (currentPage * PRODUCT_COUNT_PER_PAGE) - (PRODUCT_COUNT_PER_PAGE - 1);
		
		/* Get records to be updated, added and records that were not added or updated, to update the table */
		List<Integer> recordsToUpdate = new LinkedList<Integer>();
		List<Integer> recordsToAdd = new LinkedList<Integer>();
		List<Integer> recordsThatFailed = new LinkedList<Integer>();


		// Grouping covers every record each time the page is drawn, not only the rows of the
		// current page. Each page is a slice taken by position out of the whole group list, so the
		// full list has to exist first.
		if (failedRecs != null) {
			// Rows are numbered from 1 so that the numbers match the data key suffixes. Index 0 of
			// getRecords() is never put into any group.
			for (int i = 1; i < form.getRecords().length; i++) {

				// A row in the failed table always lands in the failed list, whether or not its
				// item code exists. Otherwise, a product found by the row's item code makes it an
				// update, and none found makes it an add. For example, row 5 with a known item
				// code and no failure goes to recordsToUpdate. The lookup runs up to twice per
				// row, once for each of the first two tests.
				if (pSession.loadProductByItemCode(form.getObjectData("PRODUCT_ITEMCODE" + i)) != null && !failedRecs.containsKey(i)) {
					recordsToUpdate.add(i);
				} else if (pSession.loadProductByItemCode(form.getObjectData("PRODUCT_ITEMCODE" + i)) == null && !failedRecs.containsKey(i)) { 
					recordsToAdd.add(i);
				} else if (failedRecs.containsKey(i)) {
					recordsThatFailed.add(i);
				}

			} 
		}
		
		// The empty default means a link value other than "1", "2" or "3" lists no rows. The loop
		// below still runs, but the size test skips every position.
		List<Integer> currentList = new LinkedList<Integer>();
		
		// These nested blocks stay null unless their group is shown. The null tests in the row
		// loop rely on this, so that the add view writes none of them.
		Template check = null;
		Template color = null;
		Template able = null;
		if (checkViewLink != null) {
			if (checkViewLink.equals("2")) {
				currentList = recordsToUpdate;
				// Only the update view fetches the "check" block. Whether it is written is decided
				// per row in the loop below.
				check = entryBlock.getBlock("check");
			} else if (checkViewLink.equals("3")) {
				currentList = recordsThatFailed;
				// The failed view fetches both "color" and "able". Both are written for every
				// listed row, with no per-row condition.
				color  = entryBlock.getBlock("color");
				able = entryBlock.getBlock("able");
			} else if (checkViewLink.equals("1")) {
				currentList = recordsToAdd;
			} 
			
			// i is the 0-based position in the chosen list: page 1 covers positions 0 to 29, and
			// page 2 covers 30 to 59. Positions past the end of the list fail the size test and
			// are skipped, so the last page may hold fewer than 30 rows.
			for (int i = (writtenRecords - 1); i < (currentPage * PRODUCT_COUNT_PER_PAGE); i++) {
				if (i < currentList.size()) {
					// List entries are row numbers in the form, not positions. The 31st row to add
					// might be record 47, and that row number is what printVariables uses in every
					// data key and error lookup.
					int rowNumber = currentList.get(i);

					// A row in the update view is marked when its item code is among the form's
					// checked codes. Nested blocks must be written before printVariables, whose
					// final entryBlock.write() emits the row, so that they land in this row.
					if (check != null && form.getChecked().contains(form.getObjectData("PRODUCT_ITEMCODE" + rowNumber))) {
						check.write();
					}
					
					// The two blocks are set together only in the failed branch, so this test is
					// true only in the failed view.
					if (able != null && color != null) {
						able.write();
						color.write();
					}
					// printVariables sets the row's values and writes entryBlock, so it must stay
					// last in the loop body.
					printVariables(entryBlock, form, rowNumber, lvs);
				}
			}
			
		}
		
		// entriesCount feeds lastPage. It stays 0 for an unknown or null link, and then lastPage
		// becomes 0 / 30 + 1 = 1.
		int entriesCount = 0;
		if (checkViewLink != null) {
			if(checkViewLink.equals("1")) {
				// The page numbers and entriesCount both use the form's stored count for the
				// group, not the size of the list built above.
				printPageNumbers(template, form.getAddCount(), currentPage);
				entriesCount = form.getAddCount();
			} else if(checkViewLink.equals("2")) {
				printPageNumbers(template, form.getUpdateCount(), currentPage);
				entriesCount = form.getUpdateCount();
			} else if(checkViewLink.equals("3")) {
				printPageNumbers(template, form.getFailedCount(), currentPage);
				entriesCount = form.getFailedCount();
				// Besides its per-row blocks, the failed view also writes the top-level "error"
				// block once.
				Template error = template.getBlock("error");
				error.write();
			}
		}
			
		// The page is written after any nav step and any fallback, so the template shows the page
		// whose rows were actually listed.
		template.setVariable("currentPage", (new Integer(currentPage).toString())); 
		
		// lastPage is the number of full pages plus one for a partial page: 75 entries give 75 /
		// 30 + 1 = 3. The exact-multiple test and the value both use entriesCount of the chosen
		// group.
		if ((entriesCount % PRODUCT_COUNT_PER_PAGE == 0) && (entriesCount / PRODUCT_COUNT_PER_PAGE) > 1) {
			// The exact-multiple case gives 60 entries: 60 % 30 is 0 and 60 / 30 = 2 is above 1,
			// so lastPage is 2.
			template.setVariable("lastPage", new Integer(entriesCount / PRODUCT_COUNT_PER_PAGE).toString());
		} else {
			template.setVariable("lastPage", new Integer(entriesCount / PRODUCT_COUNT_PER_PAGE  + 1).toString());
		}
	}
	
	/**
	 * Insert values to template variables
	 *  
	 * @param entryBlock Template to be used
	 * @param form Form to be used
	 * @param i Number of the current row
	 * @param lvs Language settings
	 */
	public void printVariables(Template entryBlock, ProductImportForm form, int i, LabelValueSource lvs) {
		List<Message> addition = new LinkedList<Message>();
		int rowLength = form.getRecords()[i].length;
		
		// Paths longer than 50 characters are cut. A 70-character path shows its first 50
		// characters followed by "..", and a path of 50 or fewer characters passes unchanged.
		String path = form.getObjectData("PATH" + i);
		if (path != null && path.length() > 50) {
			path = form.getObjectData("PATH" + i).substring(0, 50) + "..";
		}
		
		// The test reads the raw value, so a null path sets nothing. A non-null path sets the
		// possibly shortened copy made above.
		if (form.getObjectData("PATH" + i) != null) {
			entryBlock.setVariable("path", path);
		}
		
		// Each field below is set only when the row has it. A missing field skips setVariable, so
		// nothing in this method resets a value set on the same block for an earlier row.
		if ((form.getObjectData("PRODUCT_NAME" + i)) != null) {
			entryBlock.setVariable("name", form.getObjectData("PRODUCT_NAME" + i)); 
		} 
		if ((form.getObjectData("PRODUCT_ITEMCODE" + i)) != null) {
			entryBlock.setVariable("itemCode", form.getObjectData("PRODUCT_ITEMCODE" + i));
		} 
		if ((form.getObjectData("PRODUCT_PRICE" + i)) != null) {
			entryBlock.setVariable("price", form.getObjectData("PRODUCT_PRICE" + i));
		}
		if ((form.getObjectData("PRODUCT_VAT_CATEGORY" + i)) != null) {
			entryBlock.setVariable("vatCategory", form.getObjectData("PRODUCT_VAT_CATEGORY" + i));
		}
		if ((form.getObjectData("PRODUCT_UNIT_PRICE" + i)) != null) {
			entryBlock.setVariable("unitPrice", form.getObjectData("PRODUCT_UNIT_PRICE" + i));
		}
		if ((form.getObjectData("PRODUCT_UNIT_TYPE" + i)) != null) {
			entryBlock.setVariable("unitType", form.getObjectData("PRODUCT_UNIT_TYPE" + i));
		}
		if ((form.getObjectData("PRODUCT_PACKET_SIZE" + i)) != null) {
			entryBlock.setVariable("packetSize", form.getObjectData("PRODUCT_PACKET_SIZE" + i));
		}
		if ((form.getObjectData("PRODUCT_PACKET_TYPE" + i)) != null) {
			entryBlock.setVariable("packetType", form.getObjectData("PRODUCT_PACKET_TYPE" + i));
		}
		if ((form.getObjectData("PRODUCT_DEFAULT_AMOUNT" + i)) != null) {
			entryBlock.setVariable("defaultAmount", form.getObjectData("PRODUCT_DEFAULT_AMOUNT" + i));
		}
		if ((form.getObjectData("PRODUCT_MINIMUM_AMOUNT" + i)) != null) {
			entryBlock.setVariable("minimumAmount", form.getObjectData("PRODUCT_MINIMUM_AMOUNT" + i));
		}
		if ((form.getObjectData("PRODUCT_MAXIMUM_AMOUNT" + i)) != null) {
			entryBlock.setVariable("maximumAmount", form.getObjectData("PRODUCT_MAXIMUM_AMOUNT" + i));
		}
		if ((form.getObjectData("PRODUCT_PURCHASE_PRICE" + i)) != null) {
			entryBlock.setVariable("purchasePrice", form.getObjectData("PRODUCT_PURCHASE_PRICE" + i));
		}
		if ((form.getObjectData("PRODUCT_VISIBLE" + i)) != null) {
			entryBlock.setVariable("visible", form.getObjectData("PRODUCT_VISIBLE" + i));
		}
		if ((form.getObjectData("PRODUCT_SUPPLIER_ID" + i)) != null) {
			entryBlock.setVariable("supplierId", form.getObjectData("PRODUCT_SUPPLIER_ID" + i));
		}
		if ((form.getObjectData("PRODUCT_SUPPLIER_NAME" + i)) != null) {
			entryBlock.setVariable("supplierName", form.getObjectData("PRODUCT_SUPPLIER_NAME" + i));
		}
		if ((form.getObjectData("PRODUCT_SUPPLIER_ITEMCODE" + i)) != null) {
			entryBlock.setVariable("supplierItemCode", form.getObjectData("PRODUCT_SUPPLIER_ITEMCODE" + i));
		}
		if ((form.getObjectData("PRODUCT_MANUFACTURER_ID" + i)) != null) {
			entryBlock.setVariable("manufacturerId", form.getObjectData("PRODUCT_MANUFACTURER_ID" + i));
		}
		if ((form.getObjectData("PRODUCT_MANUFACTURER_NAME" + i)) != null) {
			entryBlock.setVariable("manufacturerName", form.getObjectData("PRODUCT_MANUFACTURER_NAME" + i));
		}
		if ((form.getObjectData("PRODUCT_MANUFACTURER_ITEMCODE" + i)) != null) {
			entryBlock.setVariable("manufacturerItemCode", form.getObjectData("PRODUCT_MANUFACTURER_ITEMCODE" + i));
		}
		// Numbered fields put the row number straight after the field number. For example, title 1
		// of row 12 is read from "PRODUCT_TITLE1" followed by "12", which gives
		// "PRODUCT_TITLE112".
		if ((form.getObjectData("PRODUCT_TITLE1" + i)) != null) {
			entryBlock.setVariable("title1", form.getObjectData("PRODUCT_TITLE1" + i));
		}
		if ((form.getObjectData("PRODUCT_TITLE2" + i)) != null) {
			entryBlock.setVariable("title2", form.getObjectData("PRODUCT_TITLE2" + i));
		}
		if ((form.getObjectData("PRODUCT_TITLE3" + i)) != null) {
			entryBlock.setVariable("title3", form.getObjectData("PRODUCT_TITLE3" + i));
		}
		if ((form.getObjectData("PRODUCT_TITLE4" + i)) != null) {
			entryBlock.setVariable("title4", form.getObjectData("PRODUCT_TITLE4" + i));
		}
		if ((form.getObjectData("PRODUCT_SLOGAN1" + i)) != null) {
			entryBlock.setVariable("slogan1", form.getObjectData("PRODUCT_SLOGAN1" + i));
		}
		if ((form.getObjectData("PRODUCT_SLOGAN2" + i)) != null) {
			entryBlock.setVariable("slogan2", form.getObjectData("PRODUCT_SLOGAN2" + i));
		}
		if ((form.getObjectData("PRODUCT_SLOGAN3" + i)) != null) {
			entryBlock.setVariable("slogan3", form.getObjectData("PRODUCT_SLOGAN3" + i));
		}
		if ((form.getObjectData("PRODUCT_SLOGAN4" + i)) != null) {
			entryBlock.setVariable("slogan4", form.getObjectData("PRODUCT_SLOGAN4" + i));
		}
		if ((form.getObjectData("PRODUCT_INFO1" + i)) != null) {
			entryBlock.setVariable("info1", form.getObjectData("PRODUCT_INFO1" + i));
		}
		if ((form.getObjectData("PRODUCT_INFO2" + i)) != null) {
			entryBlock.setVariable("info2", form.getObjectData("PRODUCT_INFO2" + i));
		}
		if ((form.getObjectData("PRODUCT_INFO3" + i)) != null) {
			entryBlock.setVariable("info3", form.getObjectData("PRODUCT_INFO3" + i));
		}
		if ((form.getObjectData("PRODUCT_INFO4" + i)) != null) {
			entryBlock.setVariable("info4", form.getObjectData("PRODUCT_INFO4" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE1" + i)) != null) {
			entryBlock.setVariable("picture1", form.getObjectData("PRODUCT_PICTURE1" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE1_URL" + i)) != null) {
			entryBlock.setVariable("pictureUrl1", form.getObjectData("PRODUCT_PICTURE1_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE1_ALT_TEXT" + i)) != null) {
			entryBlock.setVariable("pictureAltText1", form.getObjectData("PRODUCT_PICTURE1_ALT_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE2" + i)) != null) {
			entryBlock.setVariable("picture2", form.getObjectData("PRODUCT_PICTURE2" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE2_URL" + i)) != null) {
			entryBlock.setVariable("pictureUrl2", form.getObjectData("PRODUCT_PICTURE2_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE2_ALT_TEXT" + i)) != null) {
			entryBlock.setVariable("pictureAltText2", form.getObjectData("PRODUCT_PICTURE2_ALT_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE3" + i)) != null) {
			entryBlock.setVariable("picture3", form.getObjectData("PRODUCT_PICTURE3" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE3_URL" + i)) != null) {
			entryBlock.setVariable("pictureUrl3", form.getObjectData("PRODUCT_PICTURE3_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE3_ALT_TEXT" + i)) != null) {
			entryBlock.setVariable("pictureAltText3", form.getObjectData("PRODUCT_PICTURE3_ALT_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE4" + i)) != null) {
			entryBlock.setVariable("picture4", form.getObjectData("PRODUCT_PICTURE4" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE4_URL" + i)) != null) {
			entryBlock.setVariable("pictureUrl4", form.getObjectData("PRODUCT_PICTURE4_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE4_ALT_TEXT" + i)) != null) {
			entryBlock.setVariable("pictureAltText4", form.getObjectData("PRODUCT_PICTURE4_ALT_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE5" + i)) != null) {
			entryBlock.setVariable("picture5", form.getObjectData("PRODUCT_PICTURE5" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE5_URL" + i)) != null) {
			entryBlock.setVariable("pictureUrl5", form.getObjectData("PRODUCT_PICTURE5_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_PICTURE5_ALT_TEXT" + i)) != null) {
			entryBlock.setVariable("pictureAltText5", form.getObjectData("PRODUCT_PICTURE5_ALT_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE1" + i)) != null) {
			entryBlock.setVariable("file1", form.getObjectData("PRODUCT_FILE1" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE1_URL" + i)) != null) {
			entryBlock.setVariable("fileUrl1", form.getObjectData("PRODUCT_FILE1_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE1_LINK_TEXT" + i)) != null) {
			// A file's link text is written into the template variable fileAltText1, and the other
			// files follow the same pattern. Template authors must use these names, not linkText.
			entryBlock.setVariable("fileAltText1", form.getObjectData("PRODUCT_FILE1_LINK_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE2" + i)) != null) {
			entryBlock.setVariable("file2", form.getObjectData("PRODUCT_FILE2" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE2_URL" + i)) != null) {
			entryBlock.setVariable("fileUrl2", form.getObjectData("PRODUCT_FILE2_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE2_LINK_TEXT" + i)) != null) {
			entryBlock.setVariable("fileAltText2", form.getObjectData("PRODUCT_FILE2_LINK_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE3" + i)) != null) {
			entryBlock.setVariable("file3", form.getObjectData("PRODUCT_FILE3" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE3_URL" + i)) != null) {
			entryBlock.setVariable("fileUrl3", form.getObjectData("PRODUCT_FILE3_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE3_LINK_TEXT" + i)) != null) {
			entryBlock.setVariable("fileAltText3", form.getObjectData("PRODUCT_FILE3_LINK_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE4" + i)) != null) {
			entryBlock.setVariable("file4", form.getObjectData("PRODUCT_FILE4" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE4_URL" + i)) != null) {
			entryBlock.setVariable("fileUrl4", form.getObjectData("PRODUCT_FILE4_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE4_LINK_TEXT" + i)) != null) {
			entryBlock.setVariable("fileAltText4", form.getObjectData("PRODUCT_FILE4_LINK_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE5" + i)) != null) {
			entryBlock.setVariable("file5", form.getObjectData("PRODUCT_FILE5" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE5_URL" + i)) != null) {
			entryBlock.setVariable("fileUrl5", form.getObjectData("PRODUCT_FILE5_URL" + i));
		}
		if ((form.getObjectData("PRODUCT_FILE5_LINK_TEXT" + i)) != null) {
			entryBlock.setVariable("fileAltText5", form.getObjectData("PRODUCT_FILE5_LINK_TEXT" + i));
		}
		// Price rules use the same concatenation. Price rule 10 of row 3 is read from
		// "PRODUCT_PRICERULE_FOR_PRICEGROUP10" followed by "3".
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP1" + i)) != null) {
			entryBlock.setVariable("pricerule1", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP1" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP2" + i)) != null) {
			entryBlock.setVariable("pricerule2", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP2" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP3" + i)) != null) {
			entryBlock.setVariable("pricerule3", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP3" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP4" + i)) != null) {
			entryBlock.setVariable("pricerule4", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP4" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP5" + i)) != null) {
			entryBlock.setVariable("pricerule5",form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP5" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP6" + i)) != null) {
			entryBlock.setVariable("pricerule6", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP6" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP7" + i)) != null) {
			entryBlock.setVariable("pricerule7", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP7" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP8" + i)) != null) {
			entryBlock.setVariable("pricerule8", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP8" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP9" + i)) != null) {
			entryBlock.setVariable("pricerule9", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP9" + i));
		}
		if ((form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP10" + i)) != null) {
			entryBlock.setVariable("pricerule10", form.getObjectData("PRODUCT_PRICERULE_FOR_PRICEGROUP10" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD1" + i)) != null) {
			entryBlock.setVariable("openField1", form.getObjectData("PRODUCT_OPENFIELD1" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD2" + i)) != null) {
			entryBlock.setVariable("openField2", form.getObjectData("PRODUCT_OPENFIELD2" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD3" + i)) != null) {
			entryBlock.setVariable("openField3", form.getObjectData("PRODUCT_OPENFIELD3" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD4" + i)) != null) {
			entryBlock.setVariable("openField4", form.getObjectData("PRODUCT_OPENFIELD4" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD5" + i)) != null) {
			entryBlock.setVariable("openField5", form.getObjectData("PRODUCT_OPENFIELD5" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD6" + i)) != null) {
			entryBlock.setVariable("openField6", form.getObjectData("PRODUCT_OPENFIELD6" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD7" + i)) != null) {
			entryBlock.setVariable("openField7", form.getObjectData("PRODUCT_OPENFIELD7" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD8" + i)) != null) {
			entryBlock.setVariable("openField8", form.getObjectData("PRODUCT_OPENFIELD8" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD9" + i)) != null) {
			entryBlock.setVariable("openField9", form.getObjectData("PRODUCT_OPENFIELD9" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD10" + i)) != null) {
			entryBlock.setVariable("openField10", form.getObjectData("PRODUCT_OPENFIELD10" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD11" + i)) != null) {
			entryBlock.setVariable("openField11", form.getObjectData("PRODUCT_OPENFIELD11" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD12" + i)) != null) {
			entryBlock.setVariable("openField12", form.getObjectData("PRODUCT_OPENFIELD12" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD13" + i)) != null) {
			entryBlock.setVariable("openField13", form.getObjectData("PRODUCT_OPENFIELD13" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD14" + i)) != null) {
			entryBlock.setVariable("openField14", form.getObjectData("PRODUCT_OPENFIELD14" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD15" + i)) != null) {
			entryBlock.setVariable("openField15", form.getObjectData("PRODUCT_OPENFIELD15" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD16" + i)) != null) {
			entryBlock.setVariable("openField16", form.getObjectData("PRODUCT_OPENFIELD16" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD17" + i)) != null) {
			entryBlock.setVariable("openField17", form.getObjectData("PRODUCT_OPENFIELD17" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD18" + i)) != null) {
			entryBlock.setVariable("openField18", form.getObjectData("PRODUCT_OPENFIELD18" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD19" + i)) != null) {
			entryBlock.setVariable("openField19", form.getObjectData("PRODUCT_OPENFIELD19" + i));
		}
		if ((form.getObjectData("PRODUCT_OPENFIELD20" + i)) != null) {
			entryBlock.setVariable("openField20", form.getObjectData("PRODUCT_OPENFIELD20" + i));
		}
		if ((form.getObjectData("PRODUCT_OPTIONS" + i)) != null) {
			entryBlock.setVariable("options", form.getObjectData("PRODUCT_OPTIONS" + i));
		}
		if ((form.getObjectData("PRODUCT_INVENTORY_NAME" + i)) != null) {
			entryBlock.setVariable("inventoryName", form.getObjectData("PRODUCT_INVENTORY_NAME" + i));
		}
		if ((form.getObjectData("PRODUCT_SECTION" + i)) != null) {
			entryBlock.setVariable("section", form.getObjectData("PRODUCT_SECTION" + i));
		}
		if ((form.getObjectData("PRODUCT_SHELF" + i)) != null) {
			entryBlock.setVariable("shelf", form.getObjectData("PRODUCT_SHELF" + i));
		}
		if ((form.getObjectData("PRODUCT_INSTOCK" + i)) != null) {
			entryBlock.setVariable("instock", form.getObjectData("PRODUCT_INSTOCK" + i));
		}
		if ((form.getObjectData("PRODUCT_ALARM_LIMIT" + i)) != null) {
			entryBlock.setVariable("alarmLimit", form.getObjectData("PRODUCT_ALARM_LIMIT" + i));
		}
		if ((form.getObjectData("PRODUCT_ALARM_TEXT" + i)) != null) {
			entryBlock.setVariable("alarmText", form.getObjectData("PRODUCT_ALARM_TEXT" + i));
		}
		if ((form.getObjectData("PRODUCT_AMOUNT_FACTORIAL" + i)) != null) {
			entryBlock.setVariable("amountFactor", form.getObjectData("PRODUCT_AMOUNT_FACTORIAL" + i));
		}
		if ((form.getObjectData("PRODUCT_QUANTITY_PRICING_RULE" + i)) != null) {
			// The quantity pricing rule is exposed to the template as "quantity".
			entryBlock.setVariable("quantity", form.getObjectData("PRODUCT_QUANTITY_PRICING_RULE" + i));
		}
		if ((form.getObjectData("PRODUCT_WEIGHT" + i)) != null) {
			entryBlock.setVariable("weight", form.getObjectData("PRODUCT_WEIGHT" + i));
		}
		if ((form.getObjectData("PRODUCT_HEIGHT" + i)) != null) {
			entryBlock.setVariable("height", form.getObjectData("PRODUCT_HEIGHT" + i));
		}
		if ((form.getObjectData("PRODUCT_WIDTH" + i)) != null){
			entryBlock.setVariable("width", form.getObjectData("PRODUCT_WIDTH" + i));
		}
		if ((form.getObjectData("PRODUCT_DEPTH" + i)) != null) {
			entryBlock.setVariable("depth", form.getObjectData("PRODUCT_DEPTH" + i));
		}
		if ((form.getObjectData("PRODUCT_TYPE_CODE" + i)) != null) {
			entryBlock.setVariable("typeCode", form.getObjectData("PRODUCT_TYPE_CODE" + i));
		}
		
		// The whole form is validated again for each printed row. Only the errors filed under this
		// row's number, as a string, are shown: row 12 reads getErrors("12").
		FormErrors testErrors = form.validate(4);
		for (Message error : testErrors.getErrors(Integer.toString(i))) {
			// errorBlock is nested in entryBlock. Each message is filled in and written before
			// entryBlock.write(), so all of a row's messages appear inside that row.
			Template errorBlock = entryBlock.getBlock("errorBlock");
			new MessageValueSource(error, lvs).fillTemplate(errorBlock);
			errorBlock.write();
		}
		// This final write emits the row with every value set above. fillTemplate relies on this
		// call and does not write entryBlock itself.
		entryBlock.write();
	}
	
	/**
	 * Writes one "numbers" block for each page link, for a group of n entries, around currentPage.
	 * Neither branch ever writes page 1: the upper branch starts at page 2 or higher, and the
	 * lower branch skips it.
	 */
	public void printPageNumbers(Template template, int n, int currentPage) {
		Template numberBlock = template.getBlock("numbers");
		int count = n / PRODUCT_COUNT_PER_PAGE; /* Without floats, anything between 30 to 59 products gives 1 */

		// From page 15 on, the window is the 13 pages below the current page, the current page and
		// the next one. Page 20 gives candidates 7 to 21, trimmed at the last page.
		if (currentPage > 14) {
			// An exact multiple of 30 caps the window at count, and otherwise at count + 1 to
			// include the partial page. With n = 600, count is 20 and page 20 writes 7 to 20. With
			// n = 500, count is 16, the cap is 17, and page 16 writes 3 to 17.
			if (((n % PRODUCT_COUNT_PER_PAGE == 0) && (n / PRODUCT_COUNT_PER_PAGE) > 1)) {
				for (int x = (currentPage - 13); x <= (currentPage + 1); x++) {
					if (x <= count) {
						fillPageNumberBlock(numberBlock, x);
					}
				} 
			} else {		
				for (int x = (currentPage - 13); x <= (currentPage + 1); x++) {
					if (x <= count + 1) {
						fillPageNumberBlock(numberBlock, x);
					}	
				}			
			}
		} else {
			// Below page 15, the candidate numbers are 2 to 14, and none above the last page,
			// partial or full, is written.
			for (int x = 1; x <= 14; x++) {
				// For example, n = 75 gives (75 + 29) / 30 = 3, so pages 2 and 3 are written.
				if (x <= (n + PRODUCT_COUNT_PER_PAGE - 1) / PRODUCT_COUNT_PER_PAGE && x > 1) {
					fillPageNumberBlock(numberBlock, x);
				}	
			} 
		}
	}
	
	/**
	 * Writes one page link. The number shown and the link target are the same page number, and
	 * each write appends one repetition of the block.
	 */
	public void fillPageNumberBlock(Template numberBlock, int x) {
		numberBlock.setVariable("number", (new Integer(x).toString()));
		numberBlock.setVariable("link", (new Integer(x).toString()));
		numberBlock.write();
	}
}
