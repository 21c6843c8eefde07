/*
 * Streams the product catalogue to the browser as a CSV file download. display reads the
 * "productExport" form for the character encoding, the delimiter and an optional group id, writes
 * the BASE_COLUMNS header, and then writes one row per product, taken either from all products or
 * from the unique products under the chosen group. productCSVExport builds each row by position,
 * so its assignments must stay in the same order as BASE_COLUMNS. A product's parent groups,
 * options and quantity-pricing rules are each flattened into a single cell using their own
 * separators.
 */
package jalnotia.workspace.product.view;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.View;
import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.QuantityPricingRule;
import jalnotia.util.csv.CSVWriter;
import jalnotia.workspace.product.controller.ProductExportForm;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * A view that writes its CSV straight to the servlet response instead of rendering a template.
 */
public class ProductCSVExporterView extends View {
  /**
   * Length of each data row, and equal to the 106 names in BASE_COLUMNS; productCSVExport fills
   * exactly this many slots.
   */
  private static final int COLUMN_COUNT = 106;

  /**
   * The header row, written once before any data. Cell i of every row from productCSVExport
   * belongs to name i, so adding, removing or reordering a name requires the same change there and
   * in COLUMN_COUNT.
   */
  private static final String[] BASE_COLUMNS = { 
    "PATH",
    "PRODUCT_ITEMCODE",
    "PRODUCT_NAME", 
    "PRODUCT_PRICE", 
    "PRODUCT_VAT_CATEGORY", //tuotteen alvkategoria (nimi)

      "PRODUCT_UNIT_PRICE", 
      "PRODUCT_UNIT_TYPE",  
      "PRODUCT_PACKET_SIZE", 
      "PRODUCT_PACKET_TYPE", 
      "PRODUCT_DEFAULT_AMOUNT", 
      "PRODUCT_MINIMUM_AMOUNT",
      "PRODUCT_MAXIMUM_AMOUNT",
      "PRODUCT_PURCHASE_PRICE",
      "PRODUCT_VISIBLE",

    "PRODUCT_SUPPLIER_ID",
    "PRODUCT_SUPPLIER_NAME",
    "PRODUCT_SUPPLIER_ITEMCODE",
    "PRODUCT_MANUFACTURER_ID",
    "PRODUCT_MANUFACTURER_NAME",
    "PRODUCT_MANUFACTURER_ITEMCODE",

    "PRODUCT_TITLE1", 
    "PRODUCT_TITLE2", 
    "PRODUCT_TITLE3", 
    "PRODUCT_TITLE4", 
    "PRODUCT_SLOGAN1", 
    "PRODUCT_SLOGAN2", 
    "PRODUCT_SLOGAN3", 
    "PRODUCT_SLOGAN4", 
    "PRODUCT_INFO1",    
    "PRODUCT_INFO2", 
    "PRODUCT_INFO3", 
    "PRODUCT_INFO4",    
    "PRODUCT_PICTURE1",
    "PRODUCT_PICTURE1_URL", 
    "PRODUCT_PICTURE1_ALT_TEXT",
      
    "PRODUCT_PICTURE2",
    "PRODUCT_PICTURE2_URL",
    "PRODUCT_PICTURE2_ALT_TEXT", 
      
    "PRODUCT_PICTURE3",
    "PRODUCT_PICTURE3_URL",
    "PRODUCT_PICTURE3_ALT_TEXT",

    "PRODUCT_PICTURE4",
    "PRODUCT_PICTURE4_URL",    
    "PRODUCT_PICTURE4_ALT_TEXT", 
      
    "PRODUCT_PICTURE5",
    "PRODUCT_PICTURE5_URL", 
    "PRODUCT_PICTURE5_ALT_TEXT", 

    "PRODUCT_FILE1",
    "PRODUCT_FILE1_URL", 
    "PRODUCT_FILE1_LINK_TEXT",
      
    "PRODUCT_FILE2",
    "PRODUCT_FILE2_URL", 
    "PRODUCT_FILE2_LINK_TEXT",
      
    "PRODUCT_FILE3",
    "PRODUCT_FILE3_URL", 
    "PRODUCT_FILE3_LINK_TEXT", 
      
    "PRODUCT_FILE4",
    "PRODUCT_FILE4_URL", 
    "PRODUCT_FILE4_LINK_TEXT", 
      
    "PRODUCT_FILE5",
    "PRODUCT_FILE5_URL", 
    "PRODUCT_FILE5_LINK_TEXT", 

    "PRODUCT_PRICERULE_FOR_PRICEGROUP1",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP2",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP3",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP4",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP5",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP6",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP7",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP8",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP9",
    "PRODUCT_PRICERULE_FOR_PRICEGROUP10",
      
    "PRODUCT_OPENFIELD1", 
    "PRODUCT_OPENFIELD2", 
    "PRODUCT_OPENFIELD3", 
    "PRODUCT_OPENFIELD4", 
    "PRODUCT_OPENFIELD5", 
    "PRODUCT_OPENFIELD6", 
    "PRODUCT_OPENFIELD7", 
    "PRODUCT_OPENFIELD8", 
    "PRODUCT_OPENFIELD9", 
    "PRODUCT_OPENFIELD10",
    "PRODUCT_OPENFIELD11",
    "PRODUCT_OPENFIELD12",
    "PRODUCT_OPENFIELD13",
    "PRODUCT_OPENFIELD14",
    "PRODUCT_OPENFIELD15",
    "PRODUCT_OPENFIELD16",
    "PRODUCT_OPENFIELD17",
    "PRODUCT_OPENFIELD18",
    "PRODUCT_OPENFIELD19",
    "PRODUCT_OPENFIELD20",
    "PRODUCT_OPTIONS",

    "PRODUCT_INVENTORY_NAME", 
    "PRODUCT_SECTION", 
    "PRODUCT_SHELF", 
    "PRODUCT_INSTOCK", 

    "PRODUCT_ALARM_LIMIT", 
    "PRODUCT_ALARM_TEXT",
    "PRODUCT_AMOUNT_FACTORIAL",
    "PRODUCT_QUANTITY_PRICING_RULE",

    "PRODUCT_WEIGHT",
      "PRODUCT_HEIGHT",
      "PRODUCT_WIDTH",
      "PRODUCT_DEPTH",
    "PRODUCT_TYPE_CODE"
  };


  /**
   * Sets download headers, picks the product set from the form's group, and writes the header
   * followed by one row per product through a single CSVWriter that is closed even if a row fails.
   */
  @Override
  public void display(HttpServletRequest request, HttpServletResponse response) throws IOException {
      ProductExportForm form = (ProductExportForm) getController().getForm(request, "productExport");  
      String enc = form.getEncoding();
      // The form's encoding becomes the charset parameter, e.g. "application/vnd.ms-excel;
      // charset=UTF-8" when the form gives UTF-8.
      response.setContentType(getContentType().concat("; charset="+enc));
      response.setHeader("Content-Disposition", "attachment; filename=products.csv");
      response.setHeader("Pragma", "");
      // The form stores a tab as the letter 't', so it is mapped to a real tab character here; any
      // other character is used as the delimiter unchanged.
      char delim = form.getDelim();
      if(delim=='t'){
          delim='\t';
      }

      // Fields are quoted with a double quote, and each record ends with a bare "\n".
      CSVWriter csvOut = new CSVWriter(response.getWriter(), delim, '"', "\n");
      
      // A null group means every product is exported; otherwise only the products under that group
      // are.
      Long id=form.getGroup();
      
      try {
						// The header goes first, so the columns appear even when no products are
						// found.
						csvOut.write(BASE_COLUMNS);
							ProductManager manager=
								ManagerFactoryLocator.getManagerFactory().getProductManager();
							ProductSession pSession = 
								ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
            if (id == null) {
                for (Product product : manager.getAllProducts()) {
                    String row[] = productCSVExport(product);
                    csvOut.write(row);                    
                }    
            }
            else {
                // The group's tree yields a set of product ids, which keeps a product linked to
                // several subgroups from appearing twice; each id is loaded on its own before its
                // row is built.
                ProductGroup selectedGroup = pSession.loadGroup(id);
                GroupTree gtree = pSession.getTree(selectedGroup);
                Set<Long> products = pSession.getUniqueProducts(selectedGroup, gtree); 
                Iterator iter = products.iterator();
                while(iter.hasNext()){
                    String row[]=productCSVExport(pSession.loadProduct((Long) iter.next()));
                    csvOut.write(row);
                }  
            } 
            
    	    // Flushes inside the try, so buffered rows reach the response before close runs in the
    	    // finally block.
    	    csvOut.flush();
    	    
        } finally {
            csvOut.close();
        }
    }

  /**
   * display appends the charset to this type, so it must return a bare MIME type with no
   * parameters.
   */
  @Override
  public String getContentType() {
    return "application/vnd.ms-excel";
  }

  /**
   * Returns null because display has already produced the whole response body.
   */
  @Override
  public String renderResponse(HttpServletRequest request) {
    return null;
  }

  /**
   * Builds a single CSV row of COLUMN_COUNT strings whose order matches BASE_COLUMNS. Null text
   * fields become empty strings, and numbers use Java's default toString. The product must have an
   * inventory status and a VAT category, since both are dereferenced without a null check.
   */
  public String[] productCSVExport(Product product) {
      String row[] = new String[COLUMN_COUNT];
      InventoryStatus inventory = product.getInventory();
      //voi olla useampi tuotepolku..
      Set path = product.getParents(); 
      Iterator i = path.iterator();
      String str = "";
      while(i.hasNext()){
          ProductGroup pGroup = (ProductGroup) i.next();
          str += pGroup.getPath().substring(1) + "@";
      }

      // Elikkas, optionit puretaan
      List options = product.getOptions();
      
      // Each option is encoded as name:choice##choice##...$$. The name and choice values have ":",
      // "," and "##" replaced with fixed entity strings, so those separators stay unambiguous
      // within a name or choice.
      Iterator optIt = options.iterator();
      String optString = "";
      while(optIt.hasNext()){
          ProductOption tempOption = (ProductOption) optIt.next();
          // Tarkistetaan erikoismerkit
          String name = tempOption.getName() != null ? (tempOption.getName().replaceAll(":", "&#xF5;")) : "";
          // replaceAll takes a regex, but ":", "," and "##" contain no metacharacters, so they
          // match literally, and the replacement strings contain no "$" or backslash.
          name = name.replaceAll(",", "&#xB8;");
          name = name.replaceAll("##", "&#xC9;");
          optString += name + ":";
          List choiceList = tempOption.getChoices();
          Iterator iterator = choiceList.iterator(); 
          while(iterator.hasNext()){
              ProductOptionChoice tempChoice = (ProductOptionChoice) iterator.next();
              // A choice's value and item-code change are escaped the same way as the option name.
              // A null value or item code becomes an empty string.
              String choice = tempChoice.getValue() != null ? tempChoice.getValue().replaceAll(",", "&#xB8;").replaceAll(":", "&#xF5;") : "";
              choice = choice.replaceAll("##", "&#xC9;");
              String itemCode = tempChoice.getItemCodeChange() != null ? tempChoice.getItemCodeChange().replaceAll(",", "&#xB8;").replaceAll(":", "&#xF5;") : "";
              itemCode = itemCode.replaceAll("##", "&#xC9;");
              // The amount field, with its leading comma, appears only when the option amount is
              // set, so choices carry either three or four comma-separated fields.
              String optionAmount = tempChoice.getOptionAmount() != null ? "," + tempChoice.getOptionAmount().intValue() : "";
              // Example: option "Size" with choice "L", price change P, item code "X1" and amount
              // 3 gives "Size:L,P,X1,3##$$", where P is the price change's string form.
              optString += choice
                  + ","
                  + tempChoice.getPriceChange()
                  + ","
                  + itemCode
                  + optionAmount
                  + "##";
          }
          optString += "$$";
      }

      // Pakkahinnat koodataan merkkijonoksi
      List rules = product.getQuantityPricingRules();
      // Each quantity-pricing rule becomes threshold:rule followed by "!", so thresholds 10 and 50
      // with rules "A" and "B" produce "10:A!50:B!".
      Iterator iter = rules.iterator();
      String priceString = "";
      while(iter.hasNext()){
          QuantityPricingRule qPriceRule = (QuantityPricingRule) iter.next();
          priceString +=  qPriceRule.getThreshold() + ":" + qPriceRule.getPriceRule().getRule() + "!";
      }


      
      // The index advances after every assignment, so each line below fills the next BASE_COLUMNS
      // slot; skipping or reordering a line moves every later column.
      int column = 0;
      // An empty path string means the product had no parent groups; otherwise the trailing "@"
      // added in the loop above is removed.
      row[column++]=str.length()==0?"":str.substring(0,str.length()-1);
      row[column++]=product.getItemCode()==null?"":product.getItemCode();
      row[column++]=product.getName()==null?"":product.getName();
      // Double formatting writes 12.5 as "12.5" and 10 as "10.0"; every decimal column below uses
      // this formatting.
      row[column++]=new Double(product.getPrice()).toString();
      row[column++]=product.getVatCategory().getName();
      row[column++]=new Double(product.getUnitPrice()).toString();
      row[column++]=product.getUnitType()==null?"":product.getUnitType();
      row[column++]=(new Integer(product.getPacketSize())).toString();
      row[column++]=product.getPacketType()==null?"":product.getPacketType();
      row[column++]=(new Integer(product.getDefaultAmount())).toString();
      row[column++]=(new Integer(product.getMinAmount())).toString();
      row[column++]=(new Integer(product.getMaxAmount())).toString();
      row[column++]=new Double(product.getPurchasePrice()).toString();
      // The visibility flag is written as "1" or "0" instead of true or false.
      row[column++]=product.getVisible()?"1":"0";
      row[column++]=product.getSupplierId()==null?"":product.getSupplierId();
      row[column++]=product.getSupplierName()==null?"":product.getSupplierName();      
      row[column++]=product.getSupplierItemCode()==null?"":product.getSupplierItemCode();
      row[column++]=product.getManufacturerId()==null?"":product.getManufacturerId();
      row[column++]=product.getManufacturerName()==null?"":product.getManufacturerName();
      row[column++]=product.getManufacturerItemCode()==null?"":product.getManufacturerItemCode();
      row[column++]=product.getTitle1()==null?"":product.getTitle1();
      row[column++]=product.getTitle2()==null?"":product.getTitle2();
      row[column++]=product.getTitle3()==null?"":product.getTitle3();
      row[column++]=product.getTitle4()==null?"":product.getTitle4();
      row[column++]=product.getSlogan1()==null?"":product.getSlogan1();
      row[column++]=product.getSlogan2()==null?"":product.getSlogan2();
      row[column++]=product.getSlogan3()==null?"":product.getSlogan3();
      row[column++]=product.getSlogan4()==null?"":product.getSlogan4();
      row[column++]=product.getTextInfo1()==null?"":product.getTextInfo1();
      row[column++]=product.getTextInfo2()==null?"":product.getTextInfo2();
      row[column++]=product.getTextInfo3()==null?"":product.getTextInfo3();
      row[column++]=product.getTextInfo4()==null?"":product.getTextInfo4();

      // Every picture and every file uses three columns: the uploaded name, the reference URL and
      // the alt or link text.
      row[column++]=product.getPicture1Upload()==null?"":product.getPicture1Upload();
      row[column++]=product.getPicture1ReferenceURL()==null?"":product.getPicture1ReferenceURL();
      row[column++]=product.getPicture1Alt()==null?"":product.getPicture1Alt();

      row[column++]=product.getPicture2Upload()==null?"":product.getPicture2Upload();
      row[column++]=product.getPicture2ReferenceURL()==null?"":product.getPicture2ReferenceURL();
      row[column++]=product.getPicture2Alt()==null?"":product.getPicture2Alt();

      row[column++]=product.getPicture3Upload()==null?"":product.getPicture3Upload();
      row[column++]=product.getPicture3ReferenceURL()==null?"":product.getPicture3ReferenceURL();
      row[column++]=product.getPicture3Alt()==null?"":product.getPicture3Alt();

      row[column++]=product.getPicture4Upload()==null?"":product.getPicture4Upload();
      row[column++]=product.getPicture4ReferenceURL()==null?"":product.getPicture4ReferenceURL();
      row[column++]=product.getPicture4Alt()==null?"":product.getPicture4Alt();

      row[column++]=product.getPicture5Upload()==null?"":product.getPicture5Upload();
      row[column++]=product.getPicture5ReferenceURL()==null?"":product.getPicture5ReferenceURL();
      row[column++]=product.getPicture5Alt()==null?"":product.getPicture5Alt();

      row[column++]=product.getFile1Upload()==null?"":product.getFile1Upload();
      row[column++]=product.getFile1ReferenceURL()==null?"":product.getFile1ReferenceURL();
      row[column++]=product.getFile1LinkText()==null?"":product.getFile1LinkText();

      row[column++]=product.getFile2Upload()==null?"":product.getFile2Upload();
      row[column++]=product.getFile2ReferenceURL()==null?"":product.getFile2ReferenceURL();
      row[column++]=product.getFile2LinkText()==null?"":product.getFile2LinkText();

      row[column++]=product.getFile3Upload()==null?"":product.getFile3Upload();
      row[column++]=product.getFile3ReferenceURL()==null?"":product.getFile3ReferenceURL();
      row[column++]=product.getFile3LinkText()==null?"":product.getFile3LinkText();

      row[column++]=product.getFile4Upload()==null?"":product.getFile4Upload();
      row[column++]=product.getFile4ReferenceURL()==null?"":product.getFile4ReferenceURL();
      row[column++]=product.getFile4LinkText()==null?"":product.getFile4LinkText();

      row[column++]=product.getFile5Upload()==null?"":product.getFile5Upload();
      row[column++]=product.getFile5ReferenceURL()==null?"":product.getFile5ReferenceURL();
      row[column++]=product.getFile5LinkText()==null?"":product.getFile5LinkText();

      // The ten price-group columns hold each rule's getRule string, or an empty string when that
      // group has no rule.
      row[column++]=product.getPriceGroupRule1()==null?"":product.getPriceGroupRule1().getRule();
      row[column++]=product.getPriceGroupRule2()==null?"":product.getPriceGroupRule2().getRule();
      row[column++]=product.getPriceGroupRule3()==null?"":product.getPriceGroupRule3().getRule();
      row[column++]=product.getPriceGroupRule4()==null?"":product.getPriceGroupRule4().getRule();
      row[column++]=product.getPriceGroupRule5()==null?"":product.getPriceGroupRule5().getRule();
      row[column++]=product.getPriceGroupRule6()==null?"":product.getPriceGroupRule6().getRule();
      row[column++]=product.getPriceGroupRule7()==null?"":product.getPriceGroupRule7().getRule();
      row[column++]=product.getPriceGroupRule8()==null?"":product.getPriceGroupRule8().getRule();
      row[column++]=product.getPriceGroupRule9()==null?"":product.getPriceGroupRule9().getRule();
      row[column++]=product.getPriceGroupRule10()==null?"":product.getPriceGroupRule10().getRule();

      row[column++]=product.getOpenField1()==null?"":product.getOpenField1();
      row[column++]=product.getOpenField2()==null?"":product.getOpenField2();
      row[column++]=product.getOpenField3()==null?"":product.getOpenField3();
      row[column++]=product.getOpenField4()==null?"":product.getOpenField4();
      row[column++]=product.getOpenField5()==null?"":product.getOpenField5();
      row[column++]=product.getOpenField6()==null?"":product.getOpenField6();
      row[column++]=product.getOpenField7()==null?"":product.getOpenField7();
      row[column++]=product.getOpenField8()==null?"":product.getOpenField8();
      row[column++]=product.getOpenField9()==null?"":product.getOpenField9();
      row[column++]=product.getOpenField10()==null?"":product.getOpenField10();
      row[column++]=product.getOpenField11()==null?"":product.getOpenField11();
      row[column++]=product.getOpenField12()==null?"":product.getOpenField12();
      row[column++]=product.getOpenField13()==null?"":product.getOpenField13();
      row[column++]=product.getOpenField14()==null?"":product.getOpenField14();
      row[column++]=product.getOpenField15()==null?"":product.getOpenField15();
      row[column++]=product.getOpenField16()==null?"":product.getOpenField16();
      row[column++]=product.getOpenField17()==null?"":product.getOpenField17();
      row[column++]=product.getOpenField18()==null?"":product.getOpenField18();
      row[column++]=product.getOpenField19()==null?"":product.getOpenField19();
      row[column++]=product.getOpenField20()==null?"":product.getOpenField20();
      // The encoded option string built above; it is empty when the product has no options.
      row[column++]=optString==null?"":optString;

      row[column++]=inventory.getInventoryName()==null?"":inventory.getInventoryName();
      row[column++]=inventory.getSection()==null?"":inventory.getSection();      
      row[column++]=inventory.getShelf()==null?"":inventory.getShelf();
      // The stock amount is an object and may be null, which exports as an empty cell; the alarm
      // limit on the next line is a primitive and is always written as a number.
      row[column++]=inventory.getAmount()==null?"":inventory.getAmount().toString();
      row[column++]=(new Integer(inventory.getAlarmLimit())).toString();
      row[column++]=inventory.getAlarmText()==null?"":inventory.getAlarmText();
      row[column++]=(new Integer(product.getAmountFactor())).toString();
      row[column++]=priceString==null?"":priceString;
      row[column++]=new Double(product.getWeight()).toString();
      row[column++]=new Double(product.getHeight()).toString();
      row[column++]=new Double(product.getWidth()).toString();
      row[column++]=new Double(product.getDepth()).toString();
      // The type code comes last; a product without a type gets an empty cell.
      row[column++]=product.getProductType()==null?"":product.getProductType().getCode();
      
      // The returned array is written directly as one CSV record by display.
      return row;
  }
}
