/*
 * Imports product rows from a CSV file, one row per call, either creating new products or changing
 * existing ones. A caller validates a row with check and then imports it with commit, which groups
 * the cells by header in buildHashOfArrays and sends them to addNewRecords and executeInsert or to
 * updateExistingRecords and executeUpdate. Both paths normalize each cell through quoteProperly,
 * strip its quotes, copy it onto a Product, place the product in the groups named by the Path
 * column and append it to a caller-supplied list. Accepted headers, their types and flags come
 * from the static accept table, filled from a resource bundle when the class initializes, and
 * localized message text comes from getLabel. In update mode check and commit both relabel one
 * column of the caller's fields array as ID, and check writes "0" into an empty last cell of
 * record, so a commit run after check on the same arrays no longer sees that cell as empty.
 */
package jalnotia.sse.export;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.ecs.html.B;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.NonUniqueItemCodeException;
import jalnotia.products.domain.PriceRule;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.QuantityPricingRule;
import jalnotia.sse.SmileException;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * commit is the only public instance method that imports anything; validation (check, checkID,
 * idExists) and value conversion are static and share the accept table.
 */
public class RecordImporter {
    /**
     * Shared by every instance; written only when an option-choice amount fails to parse and when
     * a label lookup fails.
     */
    private static Logger logger = Logger.getLogger(RecordImporter.class);
    private boolean isID;
    private String rootGroup;
    /**
     * Root name used by toProperPath when a path has no usable component at all.
     */
    public static final String DEFAULT_ROOT = "Defaultproducts";
    /**
     * Group name appended by toProperPath when a path names only a root, so "Shop" becomes
     * /Shop/defaultgroup.
     */
    public static final String DEFAULT_GROUP = "defaultgroup";
    /**
     * Evaluates to "/Defaultproducts/defaultgroup"; new rows without a Path column, Path cells
     * that split into nothing, and blank paths all end up in this group.
     */
    public final static String DEFAULT_PATH = '/'+DEFAULT_ROOT + '/' + DEFAULT_GROUP;

    
    public void setIsID(boolean aIsID) {
        this.isID = aIsID;
    }
    
    public void setRootGroup(String aRootGroup) {
        this.rootGroup = aRootGroup;
    }
    
    public boolean getIsID() {
        return isID;
    }
    
    public String getRootGroup() {
        return rootGroup;
    }
    
    /**
     * Builds a one-row, right-aligned cell listing the numbers 1 to locations separated by " | ",
     * with the number equal to location in bold; location 2 of 3 reads 1 | <b>2</b> | 3. The cell
     * is added to the table directly, after an empty right-aligned TR. A location outside
     * 1..locations bolds nothing, and locations of zero or less leaves the cell empty.
     */
    public Table addLocation(int location, int locations) {
        Table table = new Table().setWidth("100%")
        .addElement(new TR().setAlign("right"));
        TD row = new TD().setAlign("right");
        for (int i = 1; i < (locations+1); i++) {
            if (i == location) {
                row.addElement(new B().addElement(""+i));
                // No separator follows the last number, so the list never ends in " | ".
                if (i != locations) row.addElement(" | ");
            } else {
                row.addElement(""+i);
                if (i != locations) row.addElement(" | ");
            }
        }
        table.addElement(row);
        return table;
    }
    
    /**
     * Imports one row and returns true when the insert or update finished. csvpolitics picks the
     * mode: "newrec" inserts rows that have no ID column; "update" updates the product named by
     * the row's last cell, or inserts when that cell is empty. A "newrec" row that does carry an
     * ID column, or any other mode string, does nothing and returns false. fields is modified in
     * place.
     */
    public boolean commit(String[] record, String[] fields,
            ProductSession pSession, String lang, String csvpolitics,
            String user, List list) throws Exception {        
        Hashtable data = null;
        boolean good = false;        
        boolean newRecsInUpdate = false;
        
        if (csvpolitics.equals("update")) {
            
            // The column at PRODUCT_FIELD_AMOUNT-1 is relabelled "ID" whatever its header was, so
            // buildHashOfArrays files its cell under that key.
            fields[ResultSetExporter.PRODUCT_FIELD_AMOUNT-1] = "ID";
            // An empty last cell marks a row to be created; clearing the label turns that column
            // into an unnamed one, which buildHashOfArrays and addNewRecords both skip.
            if (record[record.length - 1].equals("")) {
                newRecsInUpdate = true;
                fields[ResultSetExporter.PRODUCT_FIELD_AMOUNT-1] = "";
            }
        }
        data = buildHashOfArrays(record,fields);
        
        // newrec rows are inserted only when no ID column was found; update rows flagged above are
        // inserted too.
        if ((data.get("ID") == null && csvpolitics.equals("newrec")) || newRecsInUpdate) {
            good = addNewRecords(record,fields,pSession,user,list);
        } else if (csvpolitics.equals("update") && !newRecsInUpdate) {
            good = updateExistingRecords(record,fields,pSession,lang,user,list,data);            
        }
        
        return good;
    }
    
    
    
    /**
     * Turns the row into a field-to-value map for executeUpdate. Each column other than ID, Path
     * and blank ones contributes its quoteProperly result with the quotes stripped; the Path
     * column becomes the target group set, which stays null when there is no such column so
     * executeUpdate leaves membership alone. Every failure is rethrown as ImportException.
     */
    private boolean updateExistingRecords(String[] record, String[] fields,
            ProductSession pSession, String lang, String user,
            List list, Hashtable data) throws ImportException {
        
        String[] sets = null;                
        Hashtable<String,String> setshash = new Hashtable<String,String>();
        boolean good = false;
        int notused;
        Set groups;
        int i;
        int skip;
        try {
            // One slot per non-ID column: a 10-cell row with one ID column gives 9 slots. A row
            // without an ID entry makes the length read throw, which the catch turns into
            // ImportException.
            sets = new String[record.length-((String[])data.get("ID")).length];                
            notused = 0;
            groups = null;
            i = 0;
            skip = 0;
                        
        } catch (Exception e) {            
            throw new ImportException(e.toString());
        }
        
        
        
        try {
            for (; i<sets.length;i++) {
                // Moves skip past ID columns so i+skip visits the remaining columns in order; with
                // fields {Name, ID, Price}, i=0 reads Name and i=1 reads Price at index 2.
                for (;fields[i+skip].equals("ID");skip++);
                if (fields[i+skip].equals("Path")) {
                    // With more than one Path column only the last one read is kept.
                    groups = getProductGroups(record[i+skip],pSession);
                    sets[i] = null;
                    notused++;
                } else if (!fields[i+skip].equals("")) {
                    sets[i] = fields[i+skip] + " = " + quoteProperly(record[i+skip],fields[i+skip]);
                    String q = quoteProperly(record[i+skip],fields[i+skip]);
                    try {
                        // Keys are trimmed headers; values are cut down to the text between the
                        // first character and the last quote, so 'It's' keeps its inner quote as
                        // It's. A value with no quotes, as quoteProperly returns for float fields,
                        // makes substring throw and the empty catch leaves that field out of the
                        // map.
                        setshash.put(fields[i+skip].trim(),
                                q.substring(1,q.lastIndexOf("'")));
                    } catch (Exception e) {            
                    }
                } else {
                    // Blank headers get a null slot and are counted like Path so the dense copy
                    // below can be sized.
                    sets[i] = null;
                    notused++;
                }                
            }
        } catch (Exception e) {            
            throw new ImportException(e.toString());            
        }
        
        // notused counts the null slots, so this array holds exactly the "field = value" strings
        // built above.
        String[] Sets = new String[sets.length-notused];
        
        try {
            // n advances only on non-null slots, packing the entries to the front in column order.
            for (int n=0, j=0; j<sets.length; j++) {
                if (sets[j] != null) {
                    Sets[n] = sets[j];
                    n++;
                }
            }
        } catch (Exception e) {
            throw new ImportException(e.toString());
        }
        
        try {
            // Any exception is wrapped again with the error_updating label, so a failure already
            // labelled inside executeUpdate carries the prefix twice.
            executeUpdate(setshash,pSession,data,lang,user,list,groups);
            good = true;
        } catch (Exception e) {        
            throw new ImportException(getLabel("error_updating",lang) + 
                    " ["+e.toString()+"]");
        }        
        
        return good;
        
    }
    
    
    /**
     * Builds the field-to-value map for a new product and passes it to executeInsert with its
     * target groups. Blank headers are ignored, the Path column becomes the group set, and every
     * other column goes through quoteProperly and then loses its quotes. Without a Path column the
     * product goes into DEFAULT_PATH. Returns true once executeInsert finishes; its failures come
     * back as ImportException.
     */
    private boolean addNewRecords(String[] record, String[] fields,
            ProductSession pSession, String lang, List list) throws Exception {        
        
        boolean good = false;
        Vector<String> quotedVector = new Vector<String>();
        Vector<String> Fields = new Vector<String>();
        String[] quoted = new String[record.length];
        Set<String> groups=null;
        
        
        // quoted is sized to the whole row but filled only for kept columns; the two vectors keep
        // the kept values and their headers in column order.
        for (int i = 0; i < quoted.length; i++) {
            if (!fields[i].equals("")) {
                if (fields[i].equals("Path")) {
                    groups = getProductGroups(record[i], pSession);                                        
                } else {
                    try {
                        quoted[i] = quoteProperly(record[i],fields[i]);
                        quotedVector.addElement(quoted[i]);
                        Fields.addElement(fields[i]);                    
                    } catch (Exception s) {                    
                        throw new ImportException(s.toString());
                    }
                }
            }
        }
        
        
        // groups is null only when the row had no Path column; an empty Path cell already yields
        // DEFAULT_PATH in getProductGroups.
        if (groups == null) {
            groups = new HashSet<String>();
            groups.add(DEFAULT_PATH);            
        }        
        // The kept columns are rebuilt into parallel arrays and then into the values map keyed by
        // header.
        quoted = new String[quotedVector.size()];
        fields = new String[quotedVector.size()];
        Hashtable values = new Hashtable();
        for (int i = 0; i < quotedVector.size(); i++) {
            quoted[i] = quotedVector.get(i);
            fields[i] = Fields.get(i);
            // Strips the quotes up to the last one; an unquoted value, as quoteProperly returns
            // for float fields, makes substring throw before executeInsert is reached.
            quoted[i] = quoted[i].substring(1,quoted[i].lastIndexOf("'"));
            // A header repeated in the row keeps only its last value in the map.
            values.put(fields[i],quoted[i]);
        }
        
        try {
            // Any failure, including an ImportException from executeInsert, is wrapped with only
            // its text in brackets.
            executeInsert(values, pSession,lang,list,groups);
            good = true;
        } catch (Exception e) {
            throw new ImportException(" ["+e+"]");
        }
        
        return good;
    }
    
    /**
     * Splits a Path cell at '@' into several group paths, normalizes each with toProperPath and
     * collects them in a set, so repeated paths collapse. If nothing comes out of the split, the
     * result is DEFAULT_PATH alone. Example: "/Shop/Tools@Garden" gives /Shop/Tools and
     * /Garden/defaultgroup.
     */
    private Set<String> getProductGroups(String allPathes, ProductSession pSession)
    throws Exception {
        String[] pathes = Utils.split(allPathes,'@','\\');
        Set<String> groups = new HashSet<String>();
        for (int i=0; i<pathes.length; i++) {            
            String path = pathes[i];            
            groups.add(toProperPath(path));
        }
        
        // Guards against a cell that splits into no paths at all.
        if (groups.size() == 0) {          
            groups.add(DEFAULT_PATH);          
        }
        
        return groups;
    }
    
    /**
     * Counts the non-empty components up to the first gap and remembers the first one as the root.
     * "/Shop/Tools" is returned unchanged, "Shop" becomes /Shop/defaultgroup, and a blank path
     * becomes DEFAULT_PATH. A path with two or more counted components is returned exactly as
     * passed, untrimmed.
     */
    private String toProperPath(String possiblyInproperPath) {
        StringBuffer properPath = new StringBuffer();
        properPath.append(possiblyInproperPath);
        String[] components = Utils.split(possiblyInproperPath,'/','\\');
        int goodComponents = 0;
        String root = DEFAULT_ROOT;
        for (int i = 0 ; i < components.length ; i++) {
            String comp = components[i].trim();
            if (comp.length() == 0) {
                // An empty first component is what a leading '/' leaves, so it is skipped; an
                // empty component later ends the count, and anything after it is not counted.
                if (i == 0) continue;
                else break;
            }
            // Components are trimmed, so " Shop " yields root Shop in a rebuilt path.
            if (goodComponents == 0) root = comp;
            goodComponents++;            
        }            
        // Only a path with at least two counted components is kept as given. A one-component
        // path gets the default group under its root, and an empty path becomes DEFAULT_PATH.
        if (goodComponents== 0) {
            properPath = new StringBuffer();
            properPath.append('/').append(DEFAULT_ROOT);
            // Raising the count lets the next branch rebuild the path with root still
            // DEFAULT_ROOT, giving /Defaultproducts/defaultgroup.
            ++goodComponents;            
        }
        // Here root holds the single counted component, or DEFAULT_ROOT when there was none.
        if (goodComponents == 1) {
            properPath = new StringBuffer();
            
            properPath.append('/')                
            .append(root).append('/').append(DEFAULT_GROUP);
            ++goodComponents;            
        }             
        return properPath.toString();        
    }
    
    
    /**
     * Reads the part of the cell before the first '|' and makes the product visible for "1" and
     * hidden for "0"; "1|anything" therefore counts as visible. Any other text, including an empty
     * cell, leaves visibility as it was.
     */
    private static void addVisibility(String value, Product product) {
        
        String visible = value;
        // An empty cell has no token, so visible stays the empty string and neither branch
        // applies.
        StringTokenizer st = new StringTokenizer(value,"|");
        if (st.hasMoreElements()) visible = st.nextToken();
        if (visible.equals("1")) {
            product.setVisible(true);
        } else if (visible.equals("0")) {
            product.setVisible(false);
        }
    }
    
    
    /**
     * Parses a comma-separated list of threshold:rule pairs, such as "10:<rule>,50:<rule>", into
     * QuantityPricingRule entries appended to the product's current list, creating a LinkedList
     * when the product has none. Empty entries are skipped. A non-integer threshold or a rule
     * PriceRule rejects throws out of this method.
     */
    private static void addQuantityPriceRule(String ruleString, Product product)
            throws ParseException, NumberFormatException {
        List rules = product.getQuantityPricingRules();
        QuantityPricingRule quantityRule = null;
        PriceRule rule = null;
        
        
        String[] rulesTable = Utils.split(ruleString,",");
        for (int j = 0; j < rulesTable.length; j++) {              
            if (!rulesTable[j].equals("")) {
                rule = new PriceRule();
                quantityRule = new QuantityPricingRule();
                // The part before ':' is the threshold and the part after it the rule text; an
                // entry without ':' fails when tmp[1] is read.
                String[] tmp = Utils.split(rulesTable[j],":");
                rule.setRule(tmp[1]);
                quantityRule.setThreshold(Integer.parseInt(tmp[0]));
                quantityRule.setPriceRule(rule);
                if (rules == null) {
                    rules = new LinkedList();
                }
                rules.add(quantityRule);
                // The list is set back after each entry, which is what attaches a newly created
                // list to the product.
                product.setQuantityPricingRules(rules);
            }
        }
        
    }
    
    /**
     * Parses the Options cell: options are separated by "$$", each written "name:choices"; choices
     * are separated by "##", each written "value,priceChange,itemCodeChange" with an optional
     * fourth part for the amount. "Size:S,<rule>,-S##M,<rule>,-M" yields one option Size with
     * choices S and M. Returns false without touching the product for a null or empty cell, true
     * after adding the options.
     */
    private static boolean addOptions(String optionString, Product product) {
        
        Vector<ProductOption> vector = new Vector<ProductOption>();
        if ((optionString == null) || (optionString.equals(""))) {
            return false;
        }
        
        try {        
            ProductOption productOption = null;
            ProductOptionChoice productOptionChoice = null;        
            
            // Empty pieces between separators are skipped both here and for choices.
            String[] optionsTable = Utils.split(optionString,"$$");
            
            for (int j = 0; j < optionsTable.length; j++) {
                if (!optionsTable[j].equals("")) {
                    productOption = new ProductOption();
                    String[] optionValues = Utils.split(optionsTable[j],":");
                    // The three character references are turned back into ':', ',' and "##", which
                    // lets those separator characters appear inside names; values and item-code
                    // changes get the same treatment below.
                    productOption.setName(optionValues[0].replaceAll("&#xF5;",":").replaceAll("&#xB8;",",").replaceAll("&#xC9;","##"));                
                    String[] optionChoices = Utils.split(optionValues[1],"##");
                    
                    for (int u = 0; u < optionChoices.length; u++) {
                        if (!optionChoices[u].equals("")) {
                            // Any index or parse failure in a choice rejects the whole cell
                            // through the catch below, wrapped as IllegalArgumentException.
                            String[] choiceValues = Utils.split(optionChoices[u],",");
                            
                            productOptionChoice = new ProductOptionChoice();              
                            
                            productOptionChoice.setValue(choiceValues[0].replaceAll("&#xB8;",",").replaceAll("&#xF5;",":").replaceAll("&#xC9;","##"));                        
                            // The price change must be text PriceRule's constructor accepts.
                            productOptionChoice.setPriceChange(new PriceRule(choiceValues[1]));
                            productOptionChoice.setItemCodeChange(choiceValues[2].replaceAll("&#xB8;",",").replaceAll("&#xF5;",":").replaceAll("&#xC9;","##"));                        
                            // A fourth part, when present, becomes the choice's amount.
                            setOptionChoiceAmount(choiceValues, productOptionChoice);
                            
                            productOption.addChoice(productOptionChoice);
                        }
                    }
                    // Options are collected first and attached only after the whole cell has
                    // parsed. Any failure throws and attaches none of them.
                    vector.addElement(productOption);
                }
            }
            
        } catch (Exception e) {
            // FIXME: catch real exception
            throw new IllegalArgumentException(e.toString(), e);
        }
        
        // Options are attached in parse order, always taking the first element left.
        while (!vector.isEmpty()) {
            Object object = vector.firstElement();
            product.addOption((ProductOption) object);
            vector.remove(object);
        }
        
        return true;    
    }
    
    /**
     * Sets the choice amount only when the choice has exactly four parts; three, five or more
     * parts leave it untouched. A fourth part that is not an integer, such as "2x", is logged and
     * ignored, so the rest of the row still imports.
     */
    private static void setOptionChoiceAmount(String[] choiceValues, ProductOptionChoice productOptionChoice) {
        if (choiceValues.length == 4) {
            try {
                int amount = Integer.valueOf(choiceValues[3]);
                productOptionChoice.setOptionAmount(amount);
            } catch (NumberFormatException nfe) {
                logger.error("ProductOptionChoice amount found in csv-file is not correct integer value.",nfe);                
            }
        }
    }
    
    
    /**
     * Creates a new Product from the field map and attaches it to the given groups. VatCategory
     * must be present and non-blank and is resolved first because the Product constructor needs
     * it. Each other key that is present is parsed and copied: integer fields through
     * Integer.parseInt, decimal ones through Utils.parseDouble, price rules through PriceRule,
     * texts as given. Any failure inside the try becomes an ImportException carrying the cause's
     * text.
     */
    private void executeInsert(Hashtable values, //key-value hash
            ProductSession pSession,
            String user,
            List<Product> list,
            Set groupPaths) throws Exception {
    	
        // This check sits outside the try, so its ImportException reaches the caller with its own
        // message.
        String vatCategoryName=(String)values.get("VatCategory");
        if((vatCategoryName==null)||(vatCategoryName.trim().equals(""))){
        	throw new ImportException("Required property VatCategory is missing");
        }
        
        
        Product product = new Product(getVatCategory(vatCategoryName), pSession);
        // The inventory object is filled in along with the product and set back on it near the
        // end.
        InventoryStatus inventory=product.getInventory();
        
        try {
        	
            // Tiered prices and options are added to whatever the new product starts with.
            if (values.get("QuantityPriceRule") != null) {
                addQuantityPriceRule((String)values.get("QuantityPriceRule"), product);
            }        
            
            
            
            
            if (values.get("Options") != null) {          
                addOptions((String)values.get("Options"), product);
            }
            
            
            
            
            if (values.get("ID") != null) {
                //nothing at the moment
            }
            
            // A given item code is trimmed and checked for uniqueness, and a clash throws and
            // stops the insert; a blank one is replaced by a code the session generates. Without a
            // ProductItemCode column the item code is not set here.
            if (values.get("ProductItemCode")!=null) {
                String itemCode = ((String)values.get("ProductItemCode")).trim();
                if(itemCode.length()>0)
                	pSession.checkItemCodeUniqueness(itemCode);
                else
                	itemCode = pSession.generateUniqueItemCode();
                product.setItemCode(itemCode);
            }
            if (values.get("Name")!=null)
                product.setName((String)values.get("Name"));
            if (values.get("Price")!=null)
                product.setPrice(Utils.parseDouble((String)values.get("Price")));
            if (values.get("UnitPrice")!=null)
                product.setUnitPrice(Utils.parseDouble((String)values.get("UnitPrice")));
            if (values.get("UnitType")!=null)
                product.setUnitType((String)values.get("UnitType"));
            // Integer fields throw NumberFormatException on blank or non-numeric text, which the
            // catch below turns into ImportException.
            if (values.get("PacketSize")!=null)
                product.setPacketSize(Integer.parseInt((String)values.get("PacketSize")));
            if (values.get("PacketType")!=null)
                product.setPacketType((String)values.get("PacketType"));
            if (values.get("DefaultAmount")!=null)
                product.setDefaultAmount(Integer.parseInt((String)values.get("DefaultAmount")));
            if (values.get("MinAmount")!=null)
                product.setMinAmount(Integer.parseInt((String)values.get("MinAmount")));
            if (values.get("MaxAmount")!=null)
                product.setMaxAmount(Integer.parseInt((String)values.get("MaxAmount")));
            if (values.get("PurchasePrice")!=null)
                product.setPurchasePrice(Utils.parseDouble((String)values.get("PurchasePrice")));
            // See addVisibility for the accepted "1"/"0" forms.
            if (values.get("Visible")!=null) {
            	
            	String value=(String)values.get("Visible");
            	addVisibility(value,product);
            }
            if (values.get("SupplierId")!=null){                
                product.setSupplierId((String)values.get("SupplierId"));
            }
            if (values.get("SupplierName")!=null)
                product.setSupplierName((String)values.get("SupplierName"));
            if (values.get("SupplierItemCode")!=null)
                product.setSupplierItemCode((String)values.get("SupplierItemCode"));
            if (values.get("ManufacturerId")!=null)
                product.setManufacturerId((String)values.get("ManufacturerId"));
            if (values.get("ManufacturerName")!=null)
                product.setManufacturerName((String)values.get("ManufacturerName"));
            if (values.get("ManufacturerItemCode")!=null)
                product.setManufacturerItemCode((String)values.get("ManufacturerItemCode"));
            if (values.get("Title1")!=null)
                product.setTitle1((String)values.get("Title1"));            
            if (values.get("Title2")!=null)
                product.setTitle2((String)values.get("Title2"));
            if (values.get("Title3")!=null)
                product.setTitle3((String)values.get("Title3"));            
            if (values.get("Title4")!=null)
                product.setTitle4((String)values.get("Title4"));
            if (values.get("Slogan1")!=null)
                product.setSlogan1((String)values.get("Slogan1"));
            if (values.get("Slogan2")!=null)
                product.setSlogan2((String)values.get("Slogan2"));
            if (values.get("Slogan3")!=null)
                product.setSlogan3((String)values.get("Slogan3"));
            if (values.get("Slogan4")!=null)
                product.setSlogan4((String)values.get("Slogan4"));
            if (values.get("TextInfo1")!=null)
                product.setTextInfo1((String)values.get("TextInfo1"));
            if (values.get("TextInfo2")!=null)
                product.setTextInfo2((String)values.get("TextInfo2"));
            if (values.get("TextInfo3")!=null)
                product.setTextInfo3((String)values.get("TextInfo3"));
            if (values.get("TextInfo4")!=null)
                product.setTextInfo4((String)values.get("TextInfo4"));
            if (values.get("Picture1Upload")!=null)
                product.setPicture1Upload((String)values.get("Picture1Upload"));
            if (values.get("Picture1ReferenceURL")!=null)
                product.setPicture1ReferenceURL((String)values.get("Picture1ReferenceURL"));
            if (values.get("Picture1Alt")!=null)
                product.setPicture1Alt((String)values.get("Picture1Alt"));
            if (values.get("Picture2Upload")!=null)
                product.setPicture2Upload((String)values.get("Picture2Upload"));
            if (values.get("Picture2ReferenceURL")!=null)
                product.setPicture2ReferenceURL((String)values.get("Picture2ReferenceURL"));
            if (values.get("Picture2Alt")!=null)
                product.setPicture2Alt((String)values.get("Picture2Alt"));
            if (values.get("Picture3Upload")!=null)
                product.setPicture3Upload((String)values.get("Picture3Upload"));
            if (values.get("Picture3ReferenceURL")!=null)
                product.setPicture3ReferenceURL((String)values.get("Picture3ReferenceURL"));
            if (values.get("Picture3Alt")!=null)
                product.setPicture3Alt((String)values.get("Picture3Alt"));
            if (values.get("Picture4Upload")!=null)
                product.setPicture4Upload((String)values.get("Picture4Upload"));
            if (values.get("Picture4ReferenceURL")!=null)
                product.setPicture4ReferenceURL((String)values.get("Picture4ReferenceURL"));
            if (values.get("Picture4Alt")!=null)
                product.setPicture4Alt((String)values.get("Picture4Alt"));
            if (values.get("Picture5Upload")!=null)
                product.setPicture5Upload((String)values.get("Picture5Upload"));
            if (values.get("Picture5ReferenceURL")!=null)
                product.setPicture5ReferenceURL((String)values.get("Picture5ReferenceURL"));
            if (values.get("Picture5Alt")!=null)
                product.setPicture5Alt((String)values.get("Picture5Alt"));
            if (values.get("File1Upload")!=null)
                product.setFile1Upload((String)values.get("File1Upload"));
            if (values.get("File1ReferenceURL")!=null)
                product.setFile1ReferenceURL((String)values.get("File1ReferenceURL"));
            if (values.get("File1LinkText")!=null)
                product.setFile1LinkText((String)values.get("File1LinkText"));
            if (values.get("File2Upload")!=null)
                product.setFile2Upload((String)values.get("File2Upload"));
            if (values.get("File2ReferenceURL")!=null)
                product.setFile2ReferenceURL((String)values.get("File2ReferenceURL"));
            if (values.get("File2LinkText")!=null)
                product.setFile2LinkText((String)values.get("File2LinkText"));
            if (values.get("File3Upload")!=null)
                product.setFile3Upload((String)values.get("File3Upload"));
            if (values.get("File3ReferenceURL")!=null)
                product.setFile3ReferenceURL((String)values.get("File3ReferenceURL"));
            if (values.get("File3LinkText")!=null)
                product.setFile3LinkText((String)values.get("File3LinkText"));
            if (values.get("File4Upload")!=null)
                product.setFile4Upload((String)values.get("File4Upload"));
            if (values.get("File4ReferenceURL")!=null)
                product.setFile4ReferenceURL((String)values.get("File4ReferenceURL"));
            if (values.get("File4LinkText")!=null)
                product.setFile4LinkText((String)values.get("File4LinkText"));
            if (values.get("File5Upload")!=null)
                product.setFile5Upload((String)values.get("File5Upload"));
            if (values.get("File5ReferenceURL")!=null)
                product.setFile5ReferenceURL((String)values.get("File5ReferenceURL"));
            if (values.get("File5LinkText")!=null)
                product.setFile5LinkText((String)values.get("File5LinkText"));
            // Each price group rule is parsed by PriceRule's constructor, so malformed rule text
            // fails the row.
            if (values.get("PriceGroupRule1")!=null)
                product.setPriceGroupRule1(new PriceRule((String)values.get("PriceGroupRule1")));
            
            if (values.get("PriceGroupRule2") !=null)
                product.setPriceGroupRule2(new PriceRule((String)values.get("PriceGroupRule2")));
            if (values.get("PriceGroupRule3") !=null)
                product.setPriceGroupRule3(new PriceRule((String)values.get("PriceGroupRule3")));
            if (values.get("PriceGroupRule4") !=null)
                product.setPriceGroupRule4(new PriceRule((String)values.get("PriceGroupRule4")));
            if (values.get("PriceGroupRule5") !=null)
                product.setPriceGroupRule5(new PriceRule((String)values.get("PriceGroupRule5")));
            if (values.get("PriceGroupRule6") !=null)
                product.setPriceGroupRule6(new PriceRule((String)values.get("PriceGroupRule6")));
            if (values.get("PriceGroupRule7") !=null)
                product.setPriceGroupRule7(new PriceRule((String)values.get("PriceGroupRule7")));
            if (values.get("PriceGroupRule8") !=null)
                product.setPriceGroupRule8(new PriceRule((String)values.get("PriceGroupRule8")));
            if (values.get("PriceGroupRule9") !=null)
                product.setPriceGroupRule9(new PriceRule((String)values.get("PriceGroupRule9")));
            if (values.get("PriceGroupRule10") !=null)
                product.setPriceGroupRule10(new PriceRule((String)values.get("PriceGroupRule10")));
            
            
            if (values.get("OpenField1") !=null)
                product.setOpenField1((String)values.get("OpenField1"));
            if (values.get("OpenField2") !=null)
                product.setOpenField2((String)values.get("OpenField2"));
            if (values.get("OpenField3") !=null)
                product.setOpenField3((String)values.get("OpenField3"));
            if (values.get("OpenField4") !=null)
                product.setOpenField4((String)values.get("OpenField4"));
            if (values.get("OpenField5") !=null)
                product.setOpenField5((String)values.get("OpenField5"));
            if (values.get("OpenField6") !=null)
                product.setOpenField6((String)values.get("OpenField6"));
            if (values.get("OpenField7") !=null)
                product.setOpenField7((String)values.get("OpenField7"));
            if (values.get("OpenField8") !=null)
                product.setOpenField8((String)values.get("OpenField8"));
            if (values.get("OpenField9") !=null)
                product.setOpenField9((String)values.get("OpenField9"));
            if (values.get("OpenField10") !=null)
                product.setOpenField10((String)values.get("OpenField10"));
            if (values.get("OpenField11") !=null)
                product.setOpenField11((String)values.get("OpenField11"));
            if (values.get("OpenField12") !=null)
                product.setOpenField12((String)values.get("OpenField12"));
            if (values.get("OpenField13") !=null)
                product.setOpenField13((String)values.get("OpenField13"));
            if (values.get("OpenField14") !=null)
                product.setOpenField14((String)values.get("OpenField14"));
            if (values.get("OpenField15") !=null)
                product.setOpenField15((String)values.get("OpenField15"));
            if (values.get("OpenField16") !=null)
                product.setOpenField16((String)values.get("OpenField16"));
            if (values.get("OpenField17") !=null)
                product.setOpenField17((String)values.get("OpenField17"));
            if (values.get("OpenField18") !=null)
                product.setOpenField18((String)values.get("OpenField18"));
            if (values.get("OpenField19") !=null)
                product.setOpenField19((String)values.get("OpenField19"));
            if (values.get("OpenField20") !=null)
                product.setOpenField20((String)values.get("OpenField20"));
         
            // Location and stock fields go onto the InventoryStatus, not onto the product itself.
            if (values.get("InventoryName") != null) {
                inventory.setInventoryName((String)values.get("InventoryName"));
            }
            if (values.get("Section") != null) {
                inventory.setSection((String)values.get("Section"));
            }
            if (values.get("Shelf") != null) {
                inventory.setShelf((String)values.get("Shelf"));
            }
            if (values.get("InStock")!=null) {
                String inStockStr = ((String)values.get("InStock"));
                // An empty InStock cell clears the amount to null instead of failing to parse;
                // "12" stores 12.
                inventory.setAmount(inStockStr.length() == 0 ? null:new Integer(inStockStr));
            }
            if (values.get("AlarmLimit") != null)
                inventory.setAlarmLimit(Integer.parseInt((String)values.get("AlarmLimit")));
            if (values.get("AlarmText") != null)
                inventory.setAlarmText((String)values.get("AlarmText"));
            if (values.get("AmountFactor")!=null)
                product.setAmountFactor(Integer.parseInt((String)values.get("AmountFactor")));
            if (values.get("Weight")!=null)
                product.setWeight(Utils.parseDouble((String)values.get("Weight")));
            if (values.get("Height")!=null)
                product.setHeight(Utils.parseDouble((String)values.get("Height")));
            if (values.get("Width")!=null)
                product.setWidth(Utils.parseDouble((String)values.get("Width")));
            if (values.get("Depth")!=null)
                product.setDepth(Utils.parseDouble((String)values.get("Depth")));
            // Set back explicitly after the inventory fields above were changed.
            product.setInventory(inventory);		
            // Stamps the import time and the given user as the last modification.
            product.setLastModified(new Date());
            product.setModifier(user);
            
            // Each path is resolved to a group through the session and the product added to it;
            // paths /A/x and /B/y put the product in both groups.
            Iterator iterator = groupPaths.iterator();
            while (iterator.hasNext()) {
                String path = (String) iterator.next();
                ProductGroup group = pSession.createGroupByPath(path);
                group.addProduct(product);                
            }            
            // Only reached when every field and group step above succeeded.
            list.add(product);
            
        } catch(Exception e) {
            throw new ImportException(e.toString());
        }
        
    }

    /**
     * Returns the VAT category with this name from the shared product manager, creating and saving
     * one when the lookup returns null, so a name seen for the first time in the file adds a
     * category. The name is passed on untrimmed.
     */
    private VatCategory getVatCategory(String vatCategoryName) {
        ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
        VatCategory vatCategory = manager.getVatCategory(vatCategoryName);
        if(vatCategory==null){
        	vatCategory = manager.createVatCategory(vatCategoryName);
        	manager.save(vatCategory);
        }
		return vatCategory;
	}

	/**
	 * Loads the product whose ID is in data and applies every field present in values, leaving
	 * absent fields unchanged. QuantityPriceRule and Options replace the existing lists instead of
	 * adding to them, and group membership is reconciled with groupPaths when it is not null. The
	 * product is appended to updateProductsList only when all steps succeed; any failure is
	 * rethrown with the error_updating label and the item code, or the raw ID cell when loading
	 * failed.
	 */
	private void executeUpdate(Hashtable values,
            ProductSession pSession,
            Hashtable data,
            String lang,
            String user,
            List<Product> updateProductsList,
            Set groupPaths) throws Exception{
        
        Product product = null;
        try {
            
            try {
                // The ID cell goes through quoteProperly's ID test: 1225 becomes 12 and loads
                // product 12, while an ID failing the test is looked up as -1.
                product = pSession.loadProduct(new Long(quoteProperly(((String[])data.get("ID"))[0],"ID")));
            } catch (Exception e) {
                throw new ImportException(e.toString());
            }
            if (product == null) {
                throw new ImportException("Product not found");
            }
            
            
            // Existing tiered prices are cleared first, so the cell replaces them; a cell with no
            // entries leaves none.
            if (values.get("QuantityPriceRule") != null) {
                product.getQuantityPricingRules().clear();
                addQuantityPriceRule((String)values.get("QuantityPriceRule"), product);
            }
            
            
            
            
            if (values.get("Options") != null) {          
                // Snapshot of the current options, taken before addOptions appends the new ones,
                // so that only the old ones are deleted below.
                Vector<ProductOption> vector = new Vector<ProductOption>();
                List options = product.getOptions();
                Iterator iter = options.iterator();
                while(iter.hasNext()) {        			
                    ProductOption productOpt = (ProductOption)iter.next();
                    vector.addElement(productOpt);            		
                }
                
                // The new options are parsed and added before the old ones are deleted. A
                // malformed cell throws first and leaves the old options in place.
                addOptions((String)values.get("Options"), product);
                while(!vector.isEmpty()) {
                    ProductOption productOpt = vector.firstElement();
                    vector.remove(0);
                    vector.trimToSize();
                    productOpt.delete();
                }
                
            }
            
            InventoryStatus inventory=product.getInventory();
            
            // Unlike the insert path the code is neither trimmed nor generated; uniqueness is
            // checked with the product being updated passed along, and a clash aborts the update.
            if (values.get("ProductItemCode")!=null) {
                String itemCode = ((String)values.get("ProductItemCode"));
                pSession.checkItemCodeUniqueness(itemCode,product);
                product.setItemCode(itemCode);
            }
            
            
            
            if (values.get("Name")!=null)
                product.setName((String)values.get("Name"));
            if (values.get("Price")!=null)
                product.setPrice(Utils.parseDouble((String)values.get("Price")));
            if (values.get("UnitPrice")!=null)
                product.setUnitPrice(Utils.parseDouble((String)values.get("UnitPrice")));
            // VatCategory is optional here: an absent or blank cell keeps the current category,
            // and a new name is looked up or created.
            String vatCategoryName = (String)values.get("VatCategory");
            if(vatCategoryName!=null && vatCategoryName.trim().length()>0)
				product.setVatCategory(getVatCategory(vatCategoryName));
            if (values.get("UnitType")!=null)
                product.setUnitType((String)values.get("UnitType"));
            if (values.get("PacketSize")!=null)
                product.setPacketSize(Integer.parseInt((String)values.get("PacketSize")));
            if (values.get("PacketType")!=null)
                product.setPacketType((String)values.get("PacketType"));
            if (values.get("DefaultAmount")!=null)
                product.setDefaultAmount(Integer.parseInt((String)values.get("DefaultAmount")));
            if (values.get("MinAmount")!=null)
                product.setMinAmount(Integer.parseInt((String)values.get("MinAmount")));
            if (values.get("MaxAmount")!=null)
                product.setMaxAmount(Integer.parseInt((String)values.get("MaxAmount")));
            if (values.get("PurchasePrice")!=null)
                product.setPurchasePrice(Utils.parseDouble((String)values.get("PurchasePrice")));
            
            // Same "1"/"0" handling as on insert.
            if (values.get("Visible")!=null) {
            	String value = (String)values.get("Visible");
            	addVisibility(value,product);
            }
            
            if (values.get("SupplierId")!=null)
                product.setSupplierId((String)values.get("SupplierId"));
            if (values.get("SupplierName")!=null)
                product.setSupplierName((String)values.get("SupplierName"));
            if (values.get("SupplierItemCode")!=null)
                product.setSupplierItemCode((String)values.get("SupplierItemCode"));
            if (values.get("ManufacturerId")!=null)
                product.setManufacturerId((String)values.get("ManufacturerId"));
            if (values.get("ManufacturerName")!=null)
                product.setManufacturerName((String)values.get("ManufacturerName"));
            if (values.get("ManufacturerItemCode")!=null)
                product.setManufacturerItemCode((String)values.get("ManufacturerItemCode"));
            if (values.get("Title1")!=null)
                product.setTitle1((String)values.get("Title1"));            
            if (values.get("Title2")!=null)
                product.setTitle2((String)values.get("Title2"));
            if (values.get("Title3")!=null)
                product.setTitle3((String)values.get("Title3"));            
            if (values.get("Title4")!=null)
                product.setTitle4((String)values.get("Title4"));
            if (values.get("Slogan1")!=null)
                product.setSlogan1((String)values.get("Slogan1"));
            if (values.get("Slogan2")!=null)
                product.setSlogan2((String)values.get("Slogan2"));
            if (values.get("Slogan3")!=null)
                product.setSlogan3((String)values.get("Slogan3"));
            if (values.get("Slogan4")!=null)
                product.setSlogan4((String)values.get("Slogan4"));
            if (values.get("TextInfo1")!=null)
                product.setTextInfo1((String)values.get("TextInfo1"));
            if (values.get("TextInfo2")!=null)
                product.setTextInfo2((String)values.get("TextInfo2"));
            if (values.get("TextInfo3")!=null)
                product.setTextInfo3((String)values.get("TextInfo3"));
            if (values.get("TextInfo4")!=null)
                product.setTextInfo4((String)values.get("TextInfo4"));
            if (values.get("Picture1Upload")!=null)
                product.setPicture1Upload((String)values.get("Picture1Upload"));
            if (values.get("Picture1ReferenceURL")!=null)
                product.setPicture1ReferenceURL((String)values.get("Picture1ReferenceURL"));
            if (values.get("Picture1Alt")!=null)
                product.setPicture1Alt((String)values.get("Picture1Alt"));
            if (values.get("Picture2Upload")!=null)
                product.setPicture2Upload((String)values.get("Picture2Upload"));
            if (values.get("Picture2ReferenceURL")!=null)
                product.setPicture2ReferenceURL((String)values.get("Picture2ReferenceURL"));
            if (values.get("Picture2Alt")!=null)
                product.setPicture2Alt((String)values.get("Picture2Alt"));
            if (values.get("Picture3Upload")!=null)
                product.setPicture3Upload((String)values.get("Picture3Upload"));
            if (values.get("Picture3ReferenceURL")!=null)
                product.setPicture3ReferenceURL((String)values.get("Picture3ReferenceURL"));
            if (values.get("Picture3Alt")!=null)
                product.setPicture3Alt((String)values.get("Picture3Alt"));
            if (values.get("Picture4Upload")!=null)
                product.setPicture4Upload((String)values.get("Picture4Upload"));
            if (values.get("Picture4ReferenceURL")!=null)
                product.setPicture4ReferenceURL((String)values.get("Picture4ReferenceURL"));
            if (values.get("Picture4Alt")!=null)
                product.setPicture4Alt((String)values.get("Picture4Alt"));
            if (values.get("Picture5Upload")!=null)
                product.setPicture5Upload((String)values.get("Picture5Upload"));
            if (values.get("Picture5ReferenceURL")!=null)
                product.setPicture5ReferenceURL((String)values.get("Picture5ReferenceURL"));
            if (values.get("Picture5Alt")!=null)
                product.setPicture5Alt((String)values.get("Picture5Alt"));
            if (values.get("File1Upload")!=null)
                product.setFile1Upload((String)values.get("File1Upload"));
            if (values.get("File1ReferenceURL")!=null)
                product.setFile1ReferenceURL((String)values.get("File1ReferenceURL"));
            if (values.get("File1LinkText")!=null)
                product.setFile1LinkText((String)values.get("File1LinkText"));
            if (values.get("File2Upload")!=null)
                product.setFile2Upload((String)values.get("File2Upload"));
            if (values.get("File2ReferenceURL")!=null)
                product.setFile2ReferenceURL((String)values.get("File2ReferenceURL"));
            if (values.get("File2LinkText")!=null)
                product.setFile2LinkText((String)values.get("File2LinkText"));
            if (values.get("File3Upload")!=null)
                product.setFile3Upload((String)values.get("File3Upload"));
            if (values.get("File3ReferenceURL")!=null)
                product.setFile3ReferenceURL((String)values.get("File3ReferenceURL"));
            if (values.get("File3LinkText")!=null)
                product.setFile3LinkText((String)values.get("File3LinkText"));
            if (values.get("File4Upload")!=null)
                product.setFile4Upload((String)values.get("File4Upload"));
            if (values.get("File4ReferenceURL")!=null)
                product.setFile4ReferenceURL((String)values.get("File4ReferenceURL"));
            if (values.get("File4LinkText")!=null)
                product.setFile4LinkText((String)values.get("File4LinkText"));
            if (values.get("File5Upload")!=null)
                product.setFile5Upload((String)values.get("File5Upload"));
            if (values.get("File5ReferenceURL")!=null)
                product.setFile5ReferenceURL((String)values.get("File5ReferenceURL"));
            if (values.get("File5LinkText")!=null)
                product.setFile5LinkText((String)values.get("File5LinkText"));
            // Price group rules are re-parsed from text, replacing each rule whose column is
            // present.
            if (values.get("PriceGroupRule1")!=null)
                product.setPriceGroupRule1(new PriceRule((String)values.get("PriceGroupRule1")));
            
            if (values.get("PriceGroupRule2") !=null)
                product.setPriceGroupRule2(new PriceRule((String)values.get("PriceGroupRule2")));
            if (values.get("PriceGroupRule3") !=null)
                product.setPriceGroupRule3(new PriceRule((String)values.get("PriceGroupRule3")));
            if (values.get("PriceGroupRule4") !=null)
                product.setPriceGroupRule4(new PriceRule((String)values.get("PriceGroupRule4")));
            if (values.get("PriceGroupRule5") !=null)
                product.setPriceGroupRule5(new PriceRule((String)values.get("PriceGroupRule5")));
            if (values.get("PriceGroupRule6") !=null)
                product.setPriceGroupRule6(new PriceRule((String)values.get("PriceGroupRule6")));
            if (values.get("PriceGroupRule7") !=null)
                product.setPriceGroupRule7(new PriceRule((String)values.get("PriceGroupRule7")));
            if (values.get("PriceGroupRule8") !=null)
                product.setPriceGroupRule8(new PriceRule((String)values.get("PriceGroupRule8")));
            if (values.get("PriceGroupRule9") !=null)
                product.setPriceGroupRule9(new PriceRule((String)values.get("PriceGroupRule9")));
            if (values.get("PriceGroupRule10") !=null)
                product.setPriceGroupRule10(new PriceRule((String)values.get("PriceGroupRule10")));
            
            
            if (values.get("OpenField1") !=null)
                product.setOpenField1((String)values.get("OpenField1"));
            if (values.get("OpenField2") !=null)
                product.setOpenField2((String)values.get("OpenField2"));
            if (values.get("OpenField3") !=null)
                product.setOpenField3((String)values.get("OpenField3"));
            if (values.get("OpenField4") !=null)
                product.setOpenField4((String)values.get("OpenField4"));
            if (values.get("OpenField5") !=null)
                product.setOpenField5((String)values.get("OpenField5"));
            if (values.get("OpenField6") !=null)
                product.setOpenField6((String)values.get("OpenField6"));
            if (values.get("OpenField7") !=null)
                product.setOpenField7((String)values.get("OpenField7"));
            if (values.get("OpenField8") !=null)
                product.setOpenField8((String)values.get("OpenField8"));
            if (values.get("OpenField9") !=null)
                product.setOpenField9((String)values.get("OpenField9"));
            if (values.get("OpenField10") !=null)
                product.setOpenField10((String)values.get("OpenField10"));
            if (values.get("OpenField11") !=null)
                product.setOpenField11((String)values.get("OpenField11"));
            if (values.get("OpenField12") !=null)
                product.setOpenField12((String)values.get("OpenField12"));
            if (values.get("OpenField13") !=null)
                product.setOpenField13((String)values.get("OpenField13"));
            if (values.get("OpenField14") !=null)
                product.setOpenField14((String)values.get("OpenField14"));
            if (values.get("OpenField15") !=null)
                product.setOpenField15((String)values.get("OpenField15"));
            if (values.get("OpenField16") !=null)
                product.setOpenField16((String)values.get("OpenField16"));
            if (values.get("OpenField17") !=null)
                product.setOpenField17((String)values.get("OpenField17"));
            if (values.get("OpenField18") !=null)
                product.setOpenField18((String)values.get("OpenField18"));
            if (values.get("OpenField19") !=null)
                product.setOpenField19((String)values.get("OpenField19"));
            if (values.get("OpenField20") !=null)
                product.setOpenField20((String)values.get("OpenField20"));
            
            
            
            
            if (values.get("InventoryName") != null)
                inventory.setInventoryName((String)values.get("InventoryName"));
            if (values.get("Section") != null)
                inventory.setSection((String)values.get("Section"));
            if (values.get("Shelf") != null)
                inventory.setShelf((String)values.get("Shelf"));
            // As on insert, an empty InStock cell clears the amount to null.
            if (values.get("InStock") != null) {
                String inStockStr = ((String)values.get("InStock"));
                inventory.setAmount(inStockStr.length() == 0 ? null:new Integer(inStockStr));
            }
            if (values.get("AlarmLimit") != null)
                inventory.setAlarmLimit(Integer.parseInt((String)values.get("AlarmLimit")));
            if (values.get("AlarmText") != null)
                inventory.setAlarmText((String)values.get("AlarmText"));
            if (values.get("AmountFactor")!=null)
                product.setAmountFactor(Integer.parseInt((String)values.get("AmountFactor")));
            if (values.get("Weight")!=null)
                product.setWeight(Utils.parseDouble((String)values.get("Weight")));
            if (values.get("Height")!=null)
                product.setHeight(Utils.parseDouble((String)values.get("Height")));
            if (values.get("Width")!=null)
                product.setWidth(Utils.parseDouble((String)values.get("Width")));
            if (values.get("Depth")!=null)
                product.setDepth(Utils.parseDouble((String)values.get("Depth")));
            
            // groupPaths is null when the row had no Path column; membership is then left
            // untouched.
            if (groupPaths != null) {
                // Each listed group the product already belongs to is removed from oldParents and
                // kept, the others are joined; whatever remains in oldParents afterwards is left.
                // Old {A, B} with paths {B, C} keeps B, adds C and removes A.
                Set oldParents = product.getParents();
                Iterator iterator = groupPaths.iterator();
                while (iterator.hasNext()) {
                	String path = (String)iterator.next();                    
                    ProductGroup group = pSession.createGroupByPath(path);
                    if (!oldParents.remove(group)) group.addProduct(product);              
                }
                
                Iterator iterator1 = oldParents.iterator();
                while(iterator1.hasNext()) {
                    ProductGroup oldGroup = (ProductGroup)iterator1.next();
                    oldGroup.removeProduct(product);            
                }
            }
            // Inventory, modifier and time stamp are written after all field changes.
            product.setInventory(inventory);
            product.setModifier(user);
            product.setLastModified(new Date());              
            updateProductsList.add(product);       
        } catch(Exception e) {
            // product is null only when loading failed, so the raw ID cell is shown instead of an
            // item code.
            throw new ImportException(getLabel("error_updating",lang) + 
                    ": "+(product != null ? product.getItemCode() : ((String[])data.get("ID"))[0]) +" - "+e);
        }
    }
    
    /**
     * Applies the same ID test as quoteProperly: the last two digits must equal 21 XOR ((id / 100)
     * mod 31); if so the result is id / 100, otherwise "-1". For 1225: 1225 / 100 = 12, 21 XOR 12
     * = 25 and 1225 mod 100 = 25, so "12"; for 1234 the digits 34 differ and the result is "-1".
     * Non-numeric input throws NumberFormatException.
     */
    public static String quoteID(String id) {        
        int iD = Integer.parseInt(id);        
        return ""+(( iD % 100 == ( 21 ^ ((iD / 100) % 31) ) ) ? (iD / 100) : -1);        
    }
    
    
    
    /**
     * Converts a raw cell into the text the import stores, by the field's type in accept. ID cells
     * pass the test described at quoteID and come back unquoted. Integer values are parsed and
     * re-quoted, so "007" becomes '7'; float values come back parsed and unquoted, "2.50" as 2.5;
     * pricerule values must be accepted by PriceRule and are quoted unchanged, as is every other
     * type. A parse failure throws, and a field missing from accept makes def null and fails for
     * any field but ID.
     */
    private static String quoteProperly(String value, String field) throws Exception {
        FieldDefinition def = (FieldDefinition)accept.get(field);
        // The ID branch returns before def is used, so it works even without an ID entry in
        // accept.
        if (field.equals("ID")) {
            int id = Integer.parseInt(value);
            return ""+(( id % 100 == ( 21 ^ ((id / 100) % 31) ) ) ? (id / 100) : -1);
        }
        // Integer.parseInt also rejects surrounding spaces, so " 5" fails here.
        if (def.getType().equals("integer")) {
            return "'"+Integer.parseInt(value)+"'";
        }
        if (def.getType().equals("float")) {
            return ""+Float.parseFloat(value);
        }
        
        if (def.getType().equals("pricerule")) {
            PriceRule rule = new PriceRule(value); // will raise exception if value is incorrect
            return "'"+value+"'";
        }
        // Types other than the three above, including "double", are quoted without any parsing.
        return "'"+value+"'";
    }
    
    
    /**
     * Validates one row before import and returns false only when the row has an ID column, its
     * last cell is not "0", and no product loads for that ID; every other problem throws
     * ImportException with a localized message. It rejects, in this order, headers unknown to
     * accept, missing mandatory fields, repeated single-value fields, item codes the session
     * rejects as not unique, a blank VatCategory and values that do not parse for their type.
     */
    public static boolean check(String[] record, String[] fields,
            ProductSession pSession, String lang, String csvpolitics)
            throws ImportException {
        boolean good = true;
        
        // set the ID filed if updating..
        if (csvpolitics.equals("update")) {
            fields[ResultSetExporter.PRODUCT_FIELD_AMOUNT-1] = "ID";
            // An empty ID cell is written as "0" into the caller's record, which marks the row as
            // new for the existence test at the end; quoteProperly would map 0 to -1, since 0 mod
            // 100 is not 21.
            if (record[record.length - 1].equals("")) record[record.length - 1] = "0";
        }
        
        Hashtable data = buildHashOfArrays(record,fields);
        
        // test for unknown field..
        for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            if (accept.get(key) == null) {
                throw new ImportException(getLabel("error_unknown_field",lang)
                        +" '" + key.toString() + "'");
            }
        }
        
        // Walks every accepted field, not only those in the row, so missing mandatory fields are
        // found. Hashtable enumeration order is unspecified, so when a row has several problems
        // which one is reported can vary.
        for (Enumeration e2 = accept.keys(); e2.hasMoreElements(); ) {
            Object key = e2.nextElement();
            FieldDefinition def = (FieldDefinition)accept.get(key);
            String[] values = (String[])data.get(key);
            
            // test for mandotory field.
            if (values == null) {
                // An absent optional field skips all further tests for that key.
                if (def.isMandatory()) {
                    throw new ImportException(getLabel("error_field_missing",lang)
                            +"'"+getLabel("import_field_"+key.toString(),lang)+"'!");
                } else {
                    continue;
                }
            }
            
            // test multi values
            if ((values.length > 1) && !def.isMultivalue()) {
                throw new ImportException(getLabel("import_field_"+key.toString(),lang)+" "
                        + getLabel("error_only_once",lang));
            }
            
            // In update mode uniqueness is checked against the product being updated, and skipped
            // when that product cannot be loaded; other rows are checked without a product. Only
            // the first value is tested.
            if (key.equals("ProductItemCode") && values.length>0) {
            	String itemCode=values[0];
            	try {
            		if (csvpolitics.equals("update")) {
            			Product product = null;
            			try {
            				String quoted = quoteProperly(((String[])data.get("ID"))[0],"ID");
            				
            				product = pSession.loadProduct(new Long(quoted));
            			} catch (Exception e) {
            				product = null;
            			}
            			if (product != null) {
            				pSession.checkItemCodeUniqueness(itemCode, product);
            			}
            		} else {            		
            			pSession.checkItemCodeUniqueness(itemCode);
            		}            		
            	} catch (NonUniqueItemCodeException nuice) {
            		throw new ImportException(getLabel("itemcode_not_unique",lang)+":"+itemCode);            	
            	}
            }
            
            // A present but blank VatCategory is rejected here; executeInsert separately requires
            // the column for new products.
            if(key.equals("VatCategory")&&values.length>0 && values[0].trim().length()==0){
            	throw new ImportException(getLabel("product_category_name_is_empty",lang));
            }
            
            // test proper type
            for (int i = 0; i < values.length; i++) {
                // Only integer, double, float and pricerule types are tested; any other type
                // accepts any text.
                if (def.getType().equals("integer")) {
                    try {
                        Integer tmpInt = Integer.valueOf(values[i]);
                    } catch(NumberFormatException nfex) {
                        throw new ImportException(getLabel("error_value",lang)
                        +" '"+values[i]+"' "+getLabel("error_not_real_number",lang)+"(" + key + ")");
                    }
                } else if (def.getType().equals("double")) {
                    try {
                        // Double values are normalized through Utils.parseDouble; the rewritten
                        // text lands in this method's own map only, so the caller's record keeps
                        // the original spelling.
                        values[i] = Utils.parseDouble(values[i]).toString();
                        Double tmpDouble = Double.valueOf(values[i]);
                    } catch(NumberFormatException nfex) {
                        throw new ImportException(getLabel("error_value",lang)
                        +" '"+values[i]+"' "+ " " + getLabel("error_not_double",lang));
                    }
                } else if (def.getType().equals("float")) {
                    try {
                        Float tmpFloat = Float.valueOf(values[i]);
                    } catch(NumberFormatException nfex) {
                        throw new ImportException(getLabel("error_value",lang)
                        +" '"+values[i]+"' "+getLabel("error_not_float",lang));
                    }
                } else if (def.getType().equals("pricerule")) {
                    try {
                        PriceRule rule = new PriceRule(values[i]);
                    } catch(ParseException pex) {
                        throw new ImportException(getLabel("error_value",lang)
                        +" '"+values[i]+"' "+pex.getMessage());
                    }
                }
            }
        }
        
        // The existence test runs only for rows carrying an ID whose last cell is not "0", which
        // are the rows meant to update.
        if ((data.get("ID") != null) && !record[record.length-1].equals("0")) {
            good = checkUpdate(data,pSession);
        } else {
            good = true;
        }
        
        return good;
    }
    
    
    
    /**
     * Returns true only when the row has an ID column and a product loads for it. Unlike check it
     * relabels nothing, so the ID header must already be in fields.
     */
    public static boolean checkID(String[] record, String[] fields,
            ProductSession pSession) {
        Hashtable data = null;
        boolean good = true;
        data = buildHashOfArrays(record,fields);        
        good = ((data.get("ID") != null)
                &&
                checkUpdate(data,pSession))
                && (good);
        return good;
    }

    
    
    /**
     * Same existence test without requiring the ID column first; a row without one yields false
     * because checkUpdate catches that failure. Only errors while grouping the row, such as fields
     * shorter than record, become ImportException.
     */
    public static boolean idExists(String[] record, String[] fields,
            ProductSession pSession) throws ImportException {        
        boolean good = true;
        try {
            Hashtable data = buildHashOfArrays(record,fields);        
            good = checkUpdate(data,pSession);
        } catch (Exception e) {            
            throw new ImportException("Record check failed! "+e);
        }        
        return good;        
    }

    
    
    
    /**
     * Returns true when the row's first ID value, after the quoteProperly ID test, loads a
     * non-null product. A missing ID entry, a non-numeric ID or any exception from loading all
     * give false.
     */
    private static boolean checkUpdate(Hashtable data, ProductSession pSession) {
        Product product = null;
        try {
            String quoted = quoteProperly(((String[])data.get("ID"))[0],"ID");
            
            product = pSession.loadProduct(new Long(quoted));
            
        } catch (Exception e) {
            return false;
        }
        if (product == null) {
            return false;
        }
        return true;
    }
    
    
    
    /**
     * Groups a row by header: each named column's cell is appended under its header in column
     * order, and blank headers are skipped. fields {"Name", "", "Path", "Path"} with record
     * {"Lamp", "x", "/A/b", "/C/d"} gives Name → ["Lamp"] and Path → ["/A/b", "/C/d"]. fields must
     * be at least as long as record; extra headers are ignored.
     */
    private static Hashtable buildHashOfArrays(String[] record, String[] fields) {
        Hashtable data = new Hashtable();
        for (int i = 0; i < record.length; i++) {
            if (fields[i].equals("")) continue;
            Vector vec = (Vector)data.get(fields[i]);
            if (vec == null) {
                vec = new Vector();
                data.put(fields[i],vec);
            }
            vec.addElement(record[i]);
        }
        // The second pass replaces each Vector with a String array of the same elements, the form
        // every caller casts to.
        for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Vector vec = (Vector)data.get(key);
            String[] values = (String[]) vec.toArray(new String[vec.size()]);
            data.put(key,values);
        }
        return data;
    }    
    
    /**
     * Maps each importable header name to its FieldDefinition; filled once by the static block
     * below and read by check and, for every field except ID, by quoteProperly.
     */
    public static Hashtable accept = new Hashtable();
    static {
        // Reads "fields" as a count N and then keys 1_field to N_field, each a comma list of
        // header name, type and two boolean flags passed to FieldDefinition. Boolean parsing makes
        // anything but "true" in any case read as false. A failure inside the try, such as a
        // missing key or a short entry, is raised as SmileException and class initialization
        // fails; a missing bundle fails at getBundle, before the try.
        ResourceBundle resource = ResourceBundle.getBundle("jalnotia.sse.export.import");
        try {
            String fieldnum = resource.getString("fields");
            // The count is trimmed; a count of 0 leaves accept empty, which makes check reject
            // every header.
            int intfieldnum = new Integer(fieldnum.trim()).intValue();
            for (int i = 1; i < intfieldnum+1; i++) {
                String[] fields = Utils.split(resource.getString(i + "_field"), ",");
                accept.put(fields[0],new FieldDefinition(
                        fields[1],
                        new Boolean(fields[2].trim()).booleanValue(),
                        new Boolean(fields[3].trim()).booleanValue()));
            }
        } catch (Exception e) {
            throw new SmileException("Cannot find import.properties: "
            	+ e.getMessage());
        }
    }
    
    
    /**
     * Looks up "label."+key in the labels bundle for a locale built from lang twice, so "fi" means
     * language fi with country FI. A missing key, a missing bundle or a null lang are logged and
     * give null, which then appears as the text "null" inside messages built from it.
     */
    public static final String getLabel(String key, String lang) {
        String label = null;
        try {
            Locale locale = new Locale (lang.toLowerCase(), lang.toUpperCase());
            ResourceBundle resource = ResourceBundle.getBundle(
                    "jalnotia.sse.labels", locale);
            
            label = resource.getString("label."+key);            
        } catch (MissingResourceException mre) {
            logger.error("Can't find resource for key label "+key,mre);            
        } catch (Exception e) {
            logger.error("Cannot find jalnotia.sse.labels.properties", e);
        }
        return label;
    }
}
