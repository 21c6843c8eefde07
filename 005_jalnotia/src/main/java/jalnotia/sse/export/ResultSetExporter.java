/*
 * Exports a product catalogue subtree as CSV text, one header row of localized labels followed by
 * one 106-column row per product. exportProducts drives the whole run: it writes the header,
 * gathers products from the chosen groups through collectProducts, turns each into a row with
 * writeSingleProduct, and hands all rows to the CSVParser built by the constructor. Column order
 * is fixed by index, and writeIdentifications and writeSingleProduct must keep the same index for
 * the same field. Options, quantity price rules and group paths are packed into single cells with
 * their own separators and escapes.
 */
package jalnotia.sse.export;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.QuantityPricingRule;
import jalnotia.sse.Adminhouse;
import jalnotia.util.CSVParser;
import jalnotia.util.Utils;

/**
 * Holds only the CSV parser and the label language; each export call builds its own row list, so
 * the instance carries no state between exports.
 */
public class ResultSetExporter extends Adminhouse {
    /**
     * Shared class logger for every failure branch in the export.
     */
    private static Logger logger = Logger.getLogger(ResultSetExporter.class);
    /**
     * Set once by a constructor and used only at the end of exportProducts to render the finished
     * rows.
     */
    private CSVParser parser;
    /**
     * Language key passed to the inherited getLabel when the header row is built; product rows do
     * not use it.
     */
    private String lang;
    
    /**
     * Width of every row array, header and product alike; indices 0 to 105 are filled, so this
     * must stay one more than the highest column index used below.
     */
    public static int PRODUCT_FIELD_AMOUNT = 106;
    
    /**
     * The constructors differ only in which CSV settings (delimiter, quote, line end) they pass on
     * to CSVParser.
     */
    public ResultSetExporter(String lang){
	parser = new CSVParser();
	this.lang = lang;
    }
    
    public ResultSetExporter(char delim, String lang){
	parser = new CSVParser(delim);
	this.lang = lang;
    }
    
    public ResultSetExporter(char delim, char quote, String lang){
	parser = new CSVParser(delim, quote);
	this.lang = lang;
    }
    
    public ResultSetExporter(char delim, char quote, char eol, String lang){
	parser = new CSVParser(delim, quote, eol);
	this.lang = lang;
    }
    
    /**
     * Returns the full CSV text, an empty string when no product is found, or a fixed message
     * string when only the final CSV build fails.
     */
    public String exportProducts(ProductSession pSession, String root) throws Exception, ExportException, Exception{
		// A LinkedHashSet drops a product reached through several groups, so it is exported once,
		// in the order it was first seen.
		Set productSet = new LinkedHashSet();
		//the string vector vill be all the rows in the csv file
		Vector rowsVector = new Vector();
		ProductGroup rootGroup = null;
		java.util.Iterator it;
		List groups = null;
		// The header goes in first so it becomes row 0; a label lookup failure is turned into an
		// ExportException before any product is loaded.
		writeHeader(rowsVector);
	
		//Get all the products to be exported to csv
		try {
		    // The root argument "-1" selects every root group; any other value is parsed as a Long
		    // group id, and a non-numeric value throws inside the try and becomes an
		    // ExportException.
		    if(root.equals("-1")){
			groups = pSession.loadRootGroups();
		    } else {
			rootGroup = pSession.loadGroup(new Long(root));
			groups = new LinkedList();
			groups.add(rootGroup);
		    }
		    collectProducts(pSession, productSet, groups);
		    
		    // An empty selection returns "" rather than a header-only CSV, so the header row built
		    // above is thrown away.
		    if (productSet.isEmpty()) {  // no relevant products, exit
			return "";
		    }
		    
		} catch(Exception e){
		    logger.error("Product export failed!", e);
		    throw new ExportException("Products export failed! " + e);
		}
		
		
		//save the selection to send to csv
		try{
		    //write all the products to the vector
		    for (it = productSet.iterator(); it.hasNext(); ){
			// writeSingleProduct advances the iterator itself, so this loop must not call next, or
			// products would be skipped.
			writeSingleProduct(rowsVector, it);
		    }
		} catch(Exception e){
		    logger.error("Exporting products, failed to get info from product", e);
		    throw new ExportException("Failed to get product info from product with itemcode: " + e + ": " + e.getMessage());
		}
		
		try{
		    //make arrays out of the vector and send to CSVParser
		    String[][] records = (String[][])rowsVector.toArray(new String[rowsVector.size()][]);
		    return parser.buildAll(records);    
		} catch(Exception e) {
		    logger.error("Failure on product export!", e);
		    return "Product export failed! Contact support@vendor.example!";
		}
    }
    
    /**
     * Wraps writeIdentifications so any label failure reaches exportProducts as an
     * ExportException.
     */
    private void writeHeader(Vector rowsVector) throws ExportException {
	try{
	    rowsVector.addElement(writeIdentifications());
	} catch(Exception e){
	    logger.warn("Product export failed!", e);
	    throw new ExportException("Failed to get labels on writeIdentifiations: " + e + ": " + e.toString());
	}
    }
    
    /**
     * Consumes exactly one product from the iterator and appends its 106-cell row; the caller must
     * have checked hasNext first.
     */
    private void writeSingleProduct(Vector rowsVector, java.util.Iterator it) throws Exception {
	//product dependencies	    
	    String[] row = new String[PRODUCT_FIELD_AMOUNT];
	    Product product = (Product)it.next();
	    List options = product.getOptions(); 
	    java.util.Iterator optIt = options.iterator();
	    String optString = "";
	    // Each option becomes "name:" followed by one "choice,priceChange,itemCode[,amount]##"
	    // entry per choice and a closing "$$", e.g. option Size with choice S, price change 0,
	    // item code -S and no amount gives "Size:S,0,-S##$$".
	    while(optIt.hasNext()){
		ProductOption tempOption = (ProductOption) optIt.next();
		// Colons, commas and "##" in the name are replaced by fixed entity strings first, so they
		// cannot be confused with the separators added below.
		String name = tempOption.getName().replaceAll(":", "&#xF5;");
		name = name.replaceAll(",", "&#xB8;");
		name = name.replaceAll("##", "&#xC9;");
		optString += name + ":";
		List choiceList = tempOption.getChoices();
		for(java.util.Iterator iterator = choiceList.iterator(); iterator.hasNext();){
		    ProductOptionChoice tempChoice = (ProductOptionChoice)iterator.next();
		    // Choice values and item codes get the same three replacements, so every separator
		    // inside the cell comes from this method only.
		    String choice = tempChoice.getValue().replaceAll(",", "&#xB8;").replaceAll(":", "&#xF5;");
		    choice = choice.replaceAll("##", "&#xC9;");
		    String itemCode = tempChoice.getItemCodeChange().replaceAll(",", "&#xB8;").replaceAll(":", "&#xF5;");
		    itemCode = itemCode.replaceAll("##", "&#xC9;");
		    // The amount part, including its leading comma, appears only when an amount is set,
		    // and intValue drops any fraction.
		    String optionAmount = tempChoice.getOptionAmount() != null ? "," + tempChoice.getOptionAmount().intValue() : "";
		    optString += choice + "," + tempChoice.getPriceChange()	+ "," + itemCode + optionAmount + "##"; 
		}
		optString += "$$";
	    }
	    
	    //priceRules
	    List rules = product.getQuantityPricingRules();
	    java.util.Iterator iter2 = rules.iterator();
	    String priceString = "";
	    // Each rule adds "threshold:rule," and the trailing comma after the last rule is kept,
	    // e.g. thresholds 10 and 20 give "10:R,20:S,".
	    while(iter2.hasNext()){
		QuantityPricingRule qPriceRule = (QuantityPricingRule)iter2.next();
		priceString += qPriceRule.getThreshold() + ":" + qPriceRule.getPriceRule().getRule() + ",";
	    }
	    
	    //inventory
	    InventoryStatus inventory = product.getInventory();
	    
	    //product values
	    row[0] = productPath(product);
	    // Text fields that may be null are written as "" so no cell is null; numeric fields go
	    // through String.valueOf instead.
	    row[1] = product.getItemCode() == null ? "" : product.getItemCode();
	    row[2] = product.getName() == null ? "" : product.getName();
	    row[3] = String.valueOf(product.getPrice());
	    row[4] = String.valueOf(product.getVatCategory().getName());
	    row[5] = String.valueOf(product.getUnitPrice());
	    row[6] = product.getUnitType() == null ? "" : product.getUnitType(); 
	    row[7] = String.valueOf(product.getPacketSize());
	    row[8] = product.getPacketType() == null ? "" : product.getPacketType();
	    row[9] = String.valueOf(product.getDefaultAmount());
	    row[10] = String.valueOf(product.getMinAmount());
	    row[11] = String.valueOf(product.getMaxAmount());
	    row[12] = String.valueOf(product.getPurchasePrice());
	    // Visibility is exported as "1" or "0", not as true or false.
	    row[13] = product.isVisible()?"1":"0";
	    row[14] = product.getSupplierId()	== null ? "" : product.getSupplierId();
	    row[15] = product.getSupplierName()	== null ? "" : product.getSupplierName();
	    row[16] = product.getSupplierItemCode()	== null ? "" : product.getSupplierItemCode();
	    row[17] = product.getManufacturerId()	== null ? "" : product.getManufacturerId();
	    row[18] = product.getManufacturerName() == null ? "" : product.getManufacturerName();
	    row[19] = product.getManufacturerItemCode() == null ? "" : product.getManufacturerItemCode();
	    row[20] = product.getTitle1() == null ? "" : product.getTitle1();
	    row[21] = product.getTitle2() == null ? "" : product.getTitle2();
	    row[22] = product.getTitle3() == null ? "" : product.getTitle3();
	    row[23] = product.getTitle4() == null ? "" : product.getTitle4();
	    row[24] = product.getSlogan1() == null ? "" : product.getSlogan1();
	    row[25] = product.getSlogan2() == null ? "" : product.getSlogan2();
	    row[26] = product.getSlogan3() == null ? "" : product.getSlogan3();
	    row[27] = product.getSlogan4() == null ? "" : product.getSlogan4();
	    row[28] = product.getTextInfo1() == null ? "" : product.getTextInfo1();
	    row[29] = product.getTextInfo2() == null ? "" : product.getTextInfo2();
	    row[30] = product.getTextInfo3() == null ? "" : product.getTextInfo3();
	    row[31] = product.getTextInfo4() == null ? "" : product.getTextInfo4();
	    row[32] = product.getPicture1Upload() == null ? "" : product.getPicture1Upload();
	    row[33] = product.getPicture1ReferenceURL() == null ? "" : product.getPicture1ReferenceURL();
	    row[34] = product.getPicture1Alt() == null ? "" : product.getPicture1Alt();
	    row[35] = product.getPicture2Upload() == null ? "" : product.getPicture2Upload();
	    row[36] = product.getPicture2ReferenceURL() == null ? "" : product.getPicture2ReferenceURL();
	    row[37] = product.getPicture2Alt() == null ? "" : product.getPicture2Alt();
	    row[38] = product.getPicture3Upload() == null ? "" : product.getPicture3Upload();
	    row[39] = product.getPicture3ReferenceURL() == null ? "" : product.getPicture3ReferenceURL();
	    row[40] = product.getPicture3Alt() == null ? "" : product.getPicture3Alt();
	    row[41] = product.getPicture4Upload() == null ? "" : product.getPicture4Upload();
	    row[42] = product.getPicture4ReferenceURL() == null ? "" : product.getPicture4ReferenceURL();
	    row[43] = product.getPicture4Alt() == null ? "" : product.getPicture4Alt();
	    row[44] = product.getPicture5Upload() == null ? "" : product.getPicture5Upload();
	    row[45] = product.getPicture5ReferenceURL() == null ? "" : product.getPicture5ReferenceURL();
	    row[46] = product.getPicture5Alt() == null ? "" : product.getPicture5Alt();
	    row[47] = product.getFile1Upload() == null ? "" : product.getFile1Upload();
	    row[48] = product.getFile1ReferenceURL() == null ? "" : product.getFile1ReferenceURL();
	    row[49] = product.getFile1LinkText() == null ? "" : product.getFile1LinkText();
	    row[50] = product.getFile2Upload() == null ? "" : product.getFile2Upload();
	    row[51] = product.getFile2ReferenceURL() == null ? "" : product.getFile2ReferenceURL();
	    row[52] = product.getFile2LinkText() == null ? "" : product.getFile2LinkText();
	    row[53] = product.getFile3Upload() == null ? "" : product.getFile3Upload();
	    row[54] = product.getFile3ReferenceURL() == null ? "" : product.getFile3ReferenceURL();
	    row[55] = product.getFile3LinkText() == null ? "" : product.getFile3LinkText();
	    row[56] = product.getFile4Upload() == null ? "" : product.getFile4Upload();
	    row[57] = product.getFile4ReferenceURL() == null ? "" : product.getFile4ReferenceURL();
	    row[58] = product.getFile4LinkText() == null ? "" : product.getFile4LinkText();
	    row[59] = product.getFile5Upload() == null ? "" : product.getFile5Upload();
	    row[60] = product.getFile5ReferenceURL() == null ? "" : product.getFile5ReferenceURL();
	    row[61] = product.getFile5LinkText() == null ? "" : product.getFile5LinkText();
	    // A missing price group rule gives an empty cell; otherwise only the rule's string is
	    // written.
	    row[62] = product.getPriceGroupRule1() == null ? "" : product.getPriceGroupRule1().getRule();
	    row[63] = product.getPriceGroupRule2() == null ? "" : product.getPriceGroupRule2().getRule();
	    row[64] = product.getPriceGroupRule3() == null ? "" : product.getPriceGroupRule3().getRule();
	    row[65] = product.getPriceGroupRule4() == null ? "" : product.getPriceGroupRule4().getRule();
	    row[66] = product.getPriceGroupRule5() == null ? "" : product.getPriceGroupRule5().getRule();
	    row[67] = product.getPriceGroupRule6() == null ? "" : product.getPriceGroupRule6().getRule();
	    row[68] = product.getPriceGroupRule7() == null ? "" : product.getPriceGroupRule7().getRule();
	    row[69] = product.getPriceGroupRule8() == null ? "" : product.getPriceGroupRule8().getRule();
	    row[70] = product.getPriceGroupRule9() == null ? "" : product.getPriceGroupRule9().getRule();
	    row[71] = product.getPriceGroupRule10() == null ? "" : product.getPriceGroupRule10().getRule();
	    row[72] = product.getOpenField1() == null ? "" : product.getOpenField1();
	    row[73] = product.getOpenField2() == null ? "" : product.getOpenField2();
	    row[74] = product.getOpenField3() == null ? "" : product.getOpenField3();
	    row[75] = product.getOpenField4() == null ? "" : product.getOpenField4();
	    row[76] = product.getOpenField5() == null ? "" : product.getOpenField5();
	    row[77] = product.getOpenField6() == null ? "" : product.getOpenField6();
	    row[78] = product.getOpenField7() == null ? "" : product.getOpenField7();
	    row[79] = product.getOpenField8() == null ? "" : product.getOpenField8();
	    row[80] = product.getOpenField9() == null ? "" : product.getOpenField9();
	    row[81] = product.getOpenField10() == null ? "" : product.getOpenField10();
	    row[82] = product.getOpenField11() == null ? "" : product.getOpenField11();
	    row[83] = product.getOpenField12() == null ? "" : product.getOpenField12();
	    row[84] = product.getOpenField13() == null ? "" : product.getOpenField13();
	    row[85] = product.getOpenField14() == null ? "" : product.getOpenField14();
	    row[86] = product.getOpenField15() == null ? "" : product.getOpenField15();
	    row[87] = product.getOpenField16() == null ? "" : product.getOpenField16();
	    row[88] = product.getOpenField17() == null ? "" : product.getOpenField17();
	    row[89] = product.getOpenField18() == null ? "" : product.getOpenField18();
	    row[90] = product.getOpenField19() == null ? "" : product.getOpenField19();
	    row[91] = product.getOpenField20() == null ? "" : product.getOpenField20();
	    row[92] = optString == null ? "" : optString;
	    
	    //inventory
	    row[93] = inventory.getInventoryName() == null ? "" : inventory.getInventoryName();
	    row[94] = inventory.getSection() == null ? "" : inventory.getSection();
	    row[95] = inventory.getShelf() == null ? "" : inventory.getShelf();
	    // The amount may be null and is then left empty, while the alarm limit on the next line is
	    // always printed through String.valueOf.
	    row[96] = inventory.getAmount() == null ? "" : inventory.getAmount().toString();
	    row[97] = String.valueOf(inventory.getAlarmLimit());
	    row[98] = inventory.getAlarmText() == null ? "" : inventory.getAlarmText();
		    
	    row[99] = String.valueOf(product.getAmountFactor());
	    row[100] = priceString == null ? "" : priceString;
	    row[101] = String.valueOf(product.getWeight());
	    row[102] = String.valueOf(product.getHeight());
	    row[103] = String.valueOf(product.getWidth());
	    row[104] = String.valueOf(product.getDepth());
	    // The id string is parsed back with Integer.parseInt, so an id outside int range throws
	    // NumberFormatException, which exportProducts wraps.
	    row[105] = product.getId().toString();
	    //the exported id is encoded: id*100 plus a check value derived from the id
	    row[105] = ""+(Integer.parseInt(row[105])*0x64+(Integer.parseInt(row[105])%31^0x15));
		    
		    rowsVector.addElement(row);
    }
    
    /**
     * For each starting group, adds its own products and then those of every group the GroupTree
     * yields; a null tree means only the group's own products are taken.
     */
    private void collectProducts(ProductSession pSession, Set productSet, List<ProductGroup> groups) {
	for(ProductGroup productgroup : groups){
	    GroupTree gtree = pSession.getTree(productgroup);
		    List productList = productgroup.getProducts();
		    productSet.addAll(productList); //collect all the products
		    
		    if(gtree != null) {
			// The tree is walked with hasNext and next until it is exhausted, and duplicates
			// across groups are absorbed by the set.
			while (gtree.hasNext()) {
			    productList = gtree.next().getProducts();
			    productSet.addAll(productList); //collect all the products    
			}    
		    }
	}
    }
    
    /**
     * Builds one path per parent group by walking up to the top, joining names root-first with
     * '/', then joins all paths with '@', both joins through Utils.join with a backslash as the
     * escape character.
     */
    private String productPath(Product product) throws Exception {
		ArrayList pathList = new ArrayList();
		StringBuffer path = new StringBuffer();
		final char GROUP_SEPARATOR = '/';  
		final char GROUP_ESCAPE = '\\';
		final char PATH_SEPARATOR = '@';
		final char PATH_ESCAPE = '\\';
	
		Set groups = product.getParents(); 
		
		// A product with no parent group gets a fixed default path, so column 0 is never empty.
		if (groups.size() == 0) {
		    return "/Defaultproducts/defaultgroup";
		}
		Iterator iterator = groups.iterator(); 
		while (iterator.hasNext()) {
		    ProductGroup group = (ProductGroup)iterator.next();
		    ArrayList nameList = new ArrayList();
		    
		    // Inserting each name at index 0 while climbing puts the top group first, e.g. Shoes
		    // under Clothing yields "Clothing/Shoes".
		    while (group != null) {
			nameList.add(0, group.getName());
			group = group.getParent();
		    }
		    String[] groupNames = (String[])nameList.toArray(new String[nameList.size()]);
		    String groupPath = Utils.join(groupNames, GROUP_SEPARATOR, GROUP_ESCAPE);
		    path.append(groupPath);
		    // Paths are also inserted at index 0, so their final order is the reverse of the
		    // parent set's iteration order: parents A then B give "B-path@A-path".
		    pathList.add(0, groupPath);
		}
		String[] groupPathes = (String[])pathList.toArray(new String[pathList.size()]);
		String finalString = Utils.join(groupPathes, PATH_SEPARATOR, PATH_ESCAPE);
		return finalString;  
    }
    
    /**
     * Each label is fetched by key in the exporter's language and upper-cased; a null label fails
     * on toUpperCase, and writeHeader wraps that failure.
     */
    private String[] writeIdentifications() throws Exception {
	    String[] row = new String[PRODUCT_FIELD_AMOUNT];
	    
	    // Every index here must describe the same field as the same index in writeSingleProduct,
	    // since the CSV pairs header and data by position only.
	    row[0] = getLabel("import_field_Path", lang).toUpperCase();
	    row[1] = getLabel("import_field_ProductItemCode", lang).toUpperCase();
	    row[2] = getLabel("import_field_Name", lang).toUpperCase();
	    row[3] = getLabel("import_field_Price", lang).toUpperCase();
	    row[4] = getLabel("import_field_VatCategory", lang).toUpperCase();
	    row[5] = getLabel("import_field_UnitPrice", lang).toUpperCase();
	    row[6] = getLabel("import_field_UnitType", lang).toUpperCase();
	    row[7] = getLabel("import_field_PacketSize", lang).toUpperCase();
	    row[8] = getLabel("import_field_PacketType", lang).toUpperCase();
	    row[9] = getLabel("import_field_DefaultAmount", lang).toUpperCase();
	    row[10] = getLabel("import_field_MinAmount", lang).toUpperCase();
	    row[11] = getLabel("import_field_MaxAmount", lang).toUpperCase();
	    row[12] = getLabel("import_field_PurchasePrice", lang).toUpperCase();
	    row[13] = getLabel("import_field_Visible", lang).toUpperCase();
	    row[14] = getLabel("import_field_SupplierId", lang).toUpperCase();
	    row[15] = getLabel("import_field_SupplierName", lang).toUpperCase();
	    row[16] = getLabel("import_field_SupplierItemCode", lang).toUpperCase();
	    row[17] = getLabel("import_field_ManufacturerId", lang).toUpperCase();
	    row[18] = getLabel("import_field_ManufacturerName", lang).toUpperCase();
	    row[19] = getLabel("import_field_ManufacturerItemCode", lang).toUpperCase();
	    row[20] = getLabel("import_field_Title1", lang).toUpperCase();
	    row[21] = getLabel("import_field_Title2", lang).toUpperCase();
	    row[22] = getLabel("import_field_Title3", lang).toUpperCase();
	    row[23] = getLabel("import_field_Title4", lang).toUpperCase();
	    row[24] = getLabel("import_field_Slogan1", lang).toUpperCase();
	    row[25] = getLabel("import_field_Slogan2", lang).toUpperCase();
	    row[26] = getLabel("import_field_Slogan3", lang).toUpperCase();
	    row[27] = getLabel("import_field_Slogan4", lang).toUpperCase();
	    row[28] = getLabel("import_field_TextInfo1", lang).toUpperCase();
	    row[29] = getLabel("import_field_TextInfo2", lang).toUpperCase();
	    row[30] = getLabel("import_field_TextInfo3", lang).toUpperCase();
	    row[31] = getLabel("import_field_TextInfo4", lang).toUpperCase();
	    row[32] = getLabel("import_field_Picture1Upload", lang).toUpperCase();
	    row[33] = getLabel("import_field_Picture1ReferenceURL", lang).toUpperCase();
	    row[34] = getLabel("import_field_Picture1Alt", lang).toUpperCase();
	    row[35] = getLabel("import_field_Picture2Upload", lang).toUpperCase();
	    row[36] = getLabel("import_field_Picture2ReferenceURL", lang).toUpperCase();
	    row[37] = getLabel("import_field_Picture2Alt", lang).toUpperCase();
	    row[38] = getLabel("import_field_Picture3Upload", lang).toUpperCase();
	    row[39] = getLabel("import_field_Picture3ReferenceURL", lang).toUpperCase();
	    row[40] = getLabel("import_field_Picture3Alt", lang).toUpperCase();
	    row[41] = getLabel("import_field_Picture4Upload", lang).toUpperCase();
	    row[42] = getLabel("import_field_Picture4ReferenceURL", lang).toUpperCase();
	    row[43] = getLabel("import_field_Picture4Alt", lang).toUpperCase();
	    row[44] = getLabel("import_field_Picture5Upload", lang).toUpperCase();
	    row[45] = getLabel("import_field_Picture5ReferenceURL", lang).toUpperCase();
	    row[46] = getLabel("import_field_Picture5Alt", lang).toUpperCase();
	    row[47] = getLabel("import_field_File1Upload", lang).toUpperCase();
	    row[48] = getLabel("import_field_File1ReferenceURL", lang).toUpperCase();
	    row[49] = getLabel("import_field_File1LinkText", lang).toUpperCase();
	    row[50] = getLabel("import_field_File2Upload", lang).toUpperCase();
	    row[51] = getLabel("import_field_File2ReferenceURL", lang).toUpperCase();
	    row[52] = getLabel("import_field_File2LinkText", lang).toUpperCase();
	    row[53] = getLabel("import_field_File3Upload", lang).toUpperCase();
	    row[54] = getLabel("import_field_File3ReferenceURL", lang).toUpperCase();
	    row[55] = getLabel("import_field_File3LinkText", lang).toUpperCase();
	    row[56] = getLabel("import_field_File4Upload", lang).toUpperCase();
	    row[57] = getLabel("import_field_File4ReferenceURL", lang).toUpperCase();
	    row[58] = getLabel("import_field_File4LinkText", lang).toUpperCase();
	    row[59] = getLabel("import_field_File5Upload", lang).toUpperCase();
	    row[60] = getLabel("import_field_File5ReferenceURL", lang).toUpperCase();
	    row[61] = getLabel("import_field_File5LinkText", lang).toUpperCase();
	    row[62] = getLabel("import_field_PriceGroupRule1", lang).toUpperCase();
	    row[63] = getLabel("import_field_PriceGroupRule2", lang).toUpperCase();
	    row[64] = getLabel("import_field_PriceGroupRule3", lang).toUpperCase();
	    row[65] = getLabel("import_field_PriceGroupRule4", lang).toUpperCase();
	    row[66] = getLabel("import_field_PriceGroupRule5", lang).toUpperCase();
	    row[67] = getLabel("import_field_PriceGroupRule6", lang).toUpperCase();
	    row[68] = getLabel("import_field_PriceGroupRule7", lang).toUpperCase();
	    row[69] = getLabel("import_field_PriceGroupRule8", lang).toUpperCase();
	    row[70] = getLabel("import_field_PriceGroupRule9", lang).toUpperCase();
	    row[71] = getLabel("import_field_PriceGroupRule10", lang).toUpperCase();
	    row[72] = getLabel("import_field_OpenField1", lang).toUpperCase();
	    row[73] = getLabel("import_field_OpenField2", lang).toUpperCase();
	    row[74] = getLabel("import_field_OpenField3", lang).toUpperCase();
	    row[75] = getLabel("import_field_OpenField4", lang).toUpperCase();
	    row[76] = getLabel("import_field_OpenField5", lang).toUpperCase();
	    row[77] = getLabel("import_field_OpenField6", lang).toUpperCase();
	    row[78] = getLabel("import_field_OpenField7", lang).toUpperCase();
	    row[79] = getLabel("import_field_OpenField8", lang).toUpperCase();
	    row[80] = getLabel("import_field_OpenField9", lang).toUpperCase();
	    row[81] = getLabel("import_field_OpenField10", lang).toUpperCase();
	    row[82] = getLabel("import_field_OpenField11", lang).toUpperCase();
	    row[83] = getLabel("import_field_OpenField12", lang).toUpperCase();
	    row[84] = getLabel("import_field_OpenField13", lang).toUpperCase();
	    row[85] = getLabel("import_field_OpenField14", lang).toUpperCase();
	    row[86] = getLabel("import_field_OpenField15", lang).toUpperCase();
	    row[87] = getLabel("import_field_OpenField16", lang).toUpperCase();
	    row[88] = getLabel("import_field_OpenField17", lang).toUpperCase();
	    row[89] = getLabel("import_field_OpenField18", lang).toUpperCase();
	    row[90] = getLabel("import_field_OpenField19", lang).toUpperCase();
	    row[91] = getLabel("import_field_OpenField20", lang).toUpperCase();
	    // Column 92 carries the packed option string built from the option separators in
	    // writeSingleProduct.
	    row[92] = getLabel("import_field_Options", lang).toUpperCase();
	    row[93] = getLabel("import_field_InventoryName", lang).toUpperCase();
	    row[94] = getLabel("import_field_Section", lang).toUpperCase();
	    row[95] = getLabel("import_field_Shelf", lang).toUpperCase();
	    // Column 96 is labelled as stock on hand and holds the inventory amount.
	    row[96] = getLabel("import_field_InStock", lang).toUpperCase();
	    row[97] = getLabel("import_field_AlarmLimit", lang).toUpperCase();
	    row[98] = getLabel("import_field_AlarmText", lang).toUpperCase();
	    row[99] = getLabel("import_field_AmountFactor", lang).toUpperCase();
	    // Column 100 carries the comma-terminated "threshold:rule" list.
	    row[100] = getLabel("import_field_QuantityPriceRule", lang).toUpperCase();
	    row[101] = getLabel("import_field_Weight", lang).toUpperCase();
	    row[102] = getLabel("import_field_Height", lang).toUpperCase();
	    row[103] = getLabel("import_field_Width", lang).toUpperCase();
	    row[104] = getLabel("import_field_Depth", lang).toUpperCase();
	    // Column 105 is labelled as the ID but holds the encoded value from writeSingleProduct,
	    // not the raw product id.
	    row[105] = getLabel("import_field_ID", lang).toUpperCase();
	    
	    return row;
    }
}
