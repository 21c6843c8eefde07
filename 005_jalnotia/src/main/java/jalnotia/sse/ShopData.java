package jalnotia.sse;

import org.apache.log4j.Logger;

/**
 * This class is for accessing data related to shop information. An instance of
 * this class can be used to get or set the saved shop information.
 */

public class ShopData {
    
    /**
     * Every read and write goes through get and set below. Read failures are only logged to this
     * logger; write failures are logged and then rethrown unchecked.
     */
    private static Logger logger = Logger.getLogger(ShopData.class);

    /** Name of the shop data table */
    static final String SHOPDATA_TABLE = "Shopdata";

    /** SQL model needed to access the database */
    private DBModel model;

    /**
     * Get a value from the database.
     *
     * @param column string from which we need a value
     * @return Value of the: column
     */
    private String get(String column) {
        // Never throws and never returns null. A null column value and any exception both come
        // back as "", so callers cannot tell an empty field from a failed read.
        try {
            // The result is cast to String, so a column holding another type fails the cast and
            // also ends in the catch below with "".
            String value = (String)model.sql.selectValue(SHOPDATA_TABLE, column,
                                                         null);
            if(value == null) return "";
            return value;
        } catch(Exception e) {
            logger.error("Getting value", e);
            return "";
        }
    }

    /**
     * Set a value in the database.
     *
     * @param column string which needs the value
     * @param value value to set for the column
     */    
    private void set(String column, String value) {
        // A null value writes nothing, so setX(null) leaves the stored value unchanged; pass "" to
        // clear a field.
        try {
            if(value != null) {
                model.sql.updateTable(SHOPDATA_TABLE, column, value, null);
            }
        } catch(Exception e) {
            // Write failures are logged and rethrown unchecked, so callers learn the value was
            // not saved.
            logger.error("Setting value", e);
            throw new RuntimeException("Setting value failed for column " + column, e);
        }
    }

    /**
     * Constructor for the shopdata object.
     *
     * @param model for accessing the database
     */ 
    public ShopData(DBModel model) {
        // Kept by reference; every get and set goes through model.sql, so model must not be null.
        this.model = model;
    }

    /**
     * Get the name of the shop.
     *
     * @return The name of the shop.
     */
    public String getName() {
        return get("Name");
    }

    /**
     * Set the name of the shop.
     *
     * @param value New name for the shop.
     */
    public void setName(String value) {
        set("Name", value);
    }
    
    /**
     * Get the address of the shop.
     *
     * @return The address of the shop.
     */
    public String getAddress() {
        return get("Address");
    }

    /**
     * Set the address of the shop.
     *
     * @param value New address for the shop.
     */
    public void setAddress(String value) {
        set("Address", value);
    }

    /**
     * Get the postal code of the shop.
     *
     * @return The postal code of the shop.
     */
    public String getPostalCode() {
        return get("PostalCode");
    }

    /**
     * Set the postal code of the shop.
     *
     * @param value New postal code for the shop.
     */
    public void setPostalCode(String value) {
        set("PostalCode", value);
    }

    /**
     * Get the post office of the shop.
     *
     * @return The post office of the shop.
     */
    public String getPostOffice() {
        return get("PostOffice");
    }

    /**
     * Set the post office of the shop.
     *
     * @param value New post office for the shop.
     */
    public void setPostOffice(String value) {
        set("PostOffice", value);
    }

    /**
     * Get the first phone number of the shop.
     *
     * @return The first phone number of the shop.
     */
    public String getPhoneNumber1() {
        // Phone numbers live in columns "Puh1" and "Puh2", which differ from the method names;
        // getter and setter must keep using the same column.
        return get("Puh1");
    }

    /**
     * Set the first phone number of the shop.
     *
     * @param value New first phone number for the shop.
     */
    public void setPhoneNumber1(String value) {
        set("Puh1", value);
    }

    /**
     * Get the second phone number of the shop.
     *
     * @return The second phone number of the shop.
     */
    public String getPhoneNumber2() {
        return get("Puh2");
    }

    /**
     * Set the second phone number of the shop.
     *
     * @param value New second phone number for the shop.
     */
    public void setPhoneNumber2(String value) {
        set("Puh2", value);
    }

    /**
     * Get the first fax number of the shop.
     *
     * @return The first fax number of the shop.
     */
    public String getFax1() {
        return get("Fax1");
    }

    /**
     * Set the first fax number of the shop.
     *
     * @param value New first fax number for the shop.
     */
    public void setFax1(String value) {
        set("Fax1", value);
    }
    
    /**
     * Get the second fax number of the shop.
     *
     * @return The second fax number of the shop.
     */
    public String getFax2() {
        return get("Fax2");
    }

    /**
     * Set the second fax number of the shop.
     *
     * @param value New second fax number for the shop.
     */
    public void setFax2(String value) {
        set("Fax2", value);
    }

    /**
     * Get the first email of the shop.
     *
     * @return The first email of the shop.
     */
    public String getEmail1() {
        return get("Email1");
    }

    /**
     * Set the first email of the shop.
     *
     * @param value New first email for the shop.
     */
    public void setEmail1(String value) {
        set("Email1", value);
    }
    
    /**
     * Get the second email of the shop.
     *
     * @return The second email of the shop.
     */
    public String getEmail2() {
        return get("Email2");
    }

    /**
     * Set the second email of the shop.
     *
     * @param value New second email for the shop.
     */
    public void setEmail2(String value) {
        set("Email2", value);
    }

    /**
     * Get the third email of the shop.
     *
     * @return The third email of the shop.
     */
    public String getEmail3() {
        // The third e-mail is stored in column "Email4", not "Email3"; getEmail3 and setEmail3
        // must keep reading and writing the same column.
        return get("Email4");
    }

    /**
     * Set the third email of the shop.
     *
     * @param value New third email for the shop.
     */
    public void setEmail3(String value) {
        set("Email4", value);
    }

    /**
     * Get the www address of the shop.
     *
     * @return The www address of the shop.
     */
    public String getWWWAddress() {
        return get("WWW");
    }

    /**
     * Set the www address of the shop.
     *
     * @param value New www address for the shop.
     */
    public void setWWWAddress(String value) {
        set("WWW", value);
    }

    /**
     * Get the ly code of the shop.
     *
     * @return The ly code of the shop.
     */
    public String getLYCode() {
        return get("LYCode");
    }

    /**
     * Set the ly code of the shop.
     *
     * @param value New ly code for the shop.
     */
    public void setLYCode(String value) {
        set("LYCode", value);
    }

    /**
     * Get the first account number of the shop.
     *
     * @return The first account number of the shop.
     */
    public String getAccountNumber1() {
        return get("Account1");
    }

    /**
     * Set the first account number of the shop.
     *
     * @param value New first account number for the shop.
     */
    public void setAccountNumber1(String value) {
        set("Account1", value);
    }

    /**
     * Get the second account number of the shop.
     *
     * @return The second account number of the shop.
     */
    public String getAccountNumber2() {
        return get("Account2");
    }

    /**
     * Set the second account number of the shop.
     *
     * @param value New second account number for the shop.
     */
    public void setAccountNumber2(String value) {
        set("Account2", value);
    }

    /**
     * Get the country of the shop.
     *
     * @return The country of the shop.
     */
    public String getCountry() {
        return get("Country");
    }

    /**
     * Set the country of the shop.
     *
     * @param value New country for the shop.
     */
    public void setCountry(String value) {
        set("Country", value);
    }

    /**
     * Basic tests functions getX and setX of ShopData. Note that
     * asserts must be turned on to run this method!
     *
     * @param s command line parameters (not used).
     */
    public static void main(String[] s) {
        // Run with assertions enabled (java -ea). Without them every assert is skipped, and the
        // run finishes without checking anything.
        logger.debug("Very basic test for ShopData");
        logger.debug("Using database smile.");
        logger.debug("Asserts must be turned on to run this test. Check you " +
                "java command parameters for how to turn asserts on.");
        
        // CMD: java -ea jalnotia.sse.ShopData
        DBModel model = DBModel.getInstance("smile");
        // Works on the live "smile" database: each field is overwritten with "foo" and then
        // written back to its old value.
        ShopData shop = new ShopData(model);
        String n = "foo";
        String old = null;
       
        // old is never null because get returns "" for a null column, so old.equals below cannot
        // throw; a field that was NULL is written back as "".
        old = shop.getName();
        shop.setName(n);
        // A failed assert stops the method here, leaving "foo" in that column and all later fields
        // unchecked.
        assert n.equals(shop.getName());
        shop.setName(old);
        assert old.equals(shop.getName());

        old = shop.getAddress();
        shop.setAddress(n);
        assert n.equals(shop.getAddress());
        shop.setAddress(old);
        assert old.equals(shop.getAddress());
        
        old = shop.getPostalCode();
        shop.setPostalCode(n);
        assert n.equals(shop.getPostalCode());
        shop.setPostalCode(old);
        assert old.equals(shop.getPostalCode());

        old = shop.getPostOffice();
        shop.setPostOffice(n);
        assert n.equals(shop.getPostOffice());
        shop.setPostOffice(old);
        assert old.equals(shop.getPostOffice());

        old = shop.getPhoneNumber1();
        shop.setPhoneNumber1(n);
        assert n.equals(shop.getPhoneNumber1());
        shop.setPhoneNumber1(old);
        assert old.equals(shop.getPhoneNumber1());

        old = shop.getPhoneNumber2();
        shop.setPhoneNumber2(n);
        assert n.equals(shop.getPhoneNumber2());
        shop.setPhoneNumber2(old);
        assert old.equals(shop.getPhoneNumber2());

        old = shop.getFax1();
        shop.setFax1(n);
        assert n.equals(shop.getFax1());
        shop.setFax1(old);
        assert old.equals(shop.getFax1());
        
        old = shop.getFax2();
        shop.setFax2(n);
        assert n.equals(shop.getFax2());
        shop.setFax2(old);
        assert old.equals(shop.getFax2());

        old = shop.getEmail1();
        shop.setEmail1(n);
        assert n.equals(shop.getEmail1());
        shop.setEmail1(old);
        assert old.equals(shop.getEmail1());
        
        old = shop.getEmail2();
        shop.setEmail2(n);
        assert n.equals(shop.getEmail2());
        shop.setEmail2(old);
        assert old.equals(shop.getEmail2());

        old = shop.getEmail3();
        shop.setEmail3(n);
        assert n.equals(shop.getEmail3());
        shop.setEmail3(old);
        assert old.equals(shop.getEmail3());

        old = shop.getWWWAddress();
        shop.setWWWAddress(n);
        assert n.equals(shop.getWWWAddress());
        shop.setWWWAddress(old);
        assert old.equals(shop.getWWWAddress());
        
        old = shop.getLYCode();
        shop.setLYCode(n);
        assert n.equals(shop.getLYCode());
        shop.setLYCode(old);
        assert old.equals(shop.getLYCode());
        
        old = shop.getAccountNumber1();
        shop.setAccountNumber1(n);
        assert n.equals(shop.getAccountNumber1());
        shop.setAccountNumber1(old);
        assert old.equals(shop.getAccountNumber1());
        
        old = shop.getAccountNumber2();
        shop.setAccountNumber2(n);
        assert n.equals(shop.getAccountNumber2());
        shop.setAccountNumber2(old);
        assert old.equals(shop.getAccountNumber2());

        // Success is shown only by the absence of an AssertionError; the debug lines appear only
        // if log4j is configured to print them.
        logger.debug("Done. If you didn't get any errors, the test was successful.");
    }

}
