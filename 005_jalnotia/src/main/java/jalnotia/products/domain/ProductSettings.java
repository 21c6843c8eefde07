/*
 * Holds shop-wide product configuration as one mutable bean: stock policies, price rounding, VAT
 * inclusion, picture and file URLs, thumbnail sizes per picture slot and the set of searched
 * properties. The id is fixed, so every instance reports the same key and setId is ignored. The
 * constructor fills the policy defaults and seeds the searched properties from Product's default
 * list. After that, callers change values through the setters, which store input as given, except
 * setProductRoundingPolicy, which validates its argument.
 */
package jalnotia.products.domain;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.formatter.FileFormatter;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.workspace.admintools.BuildConstants;

public class ProductSettings {
	
	/**
	 * Shared by all instances and returned by every getId call; it starts at 0 and setId never
	 * changes it.
	 */
	public static Long ID = new Long(0);

	/**
	 * Values for the stock policy fields. The constructor starts all four policy fields at
	 * POLICY_NEVER, and their setters store whatever int they get, with no range check against
	 * these constants.
	 */
	public static final int POLICY_NEVER = 0;
	public static final int POLICY_ON_RECEIVED_ORDER = 1;
	public static final int POLICY_ON_RECEIVED_OR_UPDATED_ORDER = 2;
	public static final int POLICY_ON_REMOVED_ORDER = 3;
	public static final int POLICY_ON_REMOVED_OR_UPDATED_ORDER = 4;
	public static final int POLICY_ON_ALARMLIMIT = 5;
	public static final int POLICY_ON_SOLD_OUT = 6;
	
	/**
	 * Only these two values pass setProductRoundingPolicy, which tests the literals 0 and 1 rather
	 * than these names, so the two constants must keep these numbers.
	 */
	public static final int ROUND_FACTOR_UP = 1;
	public static final int ROUND_FACTOR_DOWN = 0;
	
	/**
	 * Directory name passed to the FileFormatter held in PICTURE_FORMATTER.
	 */
	public static final String PRODUCTSETTINGS_PICTURE_DIR = "productsettingspics";
	
	private static final Logger logger = Logger.getLogger(ProductSettings.class);
	
	/**
	 * Starts true; the other boolean flags here start false, except useOptionBasedVisibility.
	 */
	private boolean pricesContainVat = true;
	
	/**
	 * Both start as empty strings rather than null, so their getters return "" before anything is
	 * set.
	 */
	private String commonPictureURL = "";
	private String commonFileURL = "";
	
	/**
	 * One flag per picture slot, 1 to 5, each starting false; they share slot numbers with the
	 * thumbnail width and height fields below.
	 */
	private boolean useScalingPicture1 = false;
    private boolean useScalingPicture2 = false;
    private boolean useScalingPicture3 = false;
    private boolean useScalingPicture4 = false;
    private boolean useScalingPicture5 = false;	
    
    /**
     * Thumbnail sizes per picture slot, all 0 until set; the setters accept any int, including
     * negatives.
     */
    private int thumbnailWidthPicture1 = 0;
    private int thumbnailWidthPicture2 = 0;
    private int thumbnailWidthPicture3 = 0;
    private int thumbnailWidthPicture4 = 0;
    private int thumbnailWidthPicture5 = 0;
    private int thumbnailHeightPicture1 = 0;
    private int thumbnailHeightPicture2 = 0;
    private int thumbnailHeightPicture3 = 0;
    private int thumbnailHeightPicture4 = 0;
    private int thumbnailHeightPicture5 = 0;
    
    /**
     * Evaluated for each new instance from the HTML root returned by BuildConstants at that
     * moment, plus a fixed relative image path.
     */
    private String defaultPictureReferenceURL = BuildConstants.getHTMLRoot() + "pics/transparent.gif";
    
	/**
	 * No initializer, so these two are null until their setters run.
	 */
	private String defaultPictureUpload;
	private String defaultPictureAlt;
	private boolean useAmountRestrictions = false;
	
	/**
	 * Defaults to the string "itemCode"; the setter stores any value, null included.
	 */
	private String keyForDirectLink = "itemCode";
    /**
     * Static and shared across instances, built once when the class loads, using the picture
     * directory name above.
     */
    public static final Formatter PICTURE_FORMATTER = 
        new FileFormatter(PRODUCTSETTINGS_PICTURE_DIR);

	private String openFieldName1 = "";
	private String openFieldName2 = "";
	private String openFieldName3 = "";
	private String openFieldName4 = "";
	private String openFieldName5 = "";
	private String openFieldName6 = "";
	private String openFieldName7 = "";
	private String openFieldName8 = "";
	private String openFieldName9 = "";
	private String openFieldName10 = "";
	private String openFieldName11 = "";
	private String openFieldName12 = "";
	private String openFieldName13 = "";
	private String openFieldName14 = "";
	private String openFieldName15 = "";
	private String openFieldName16 = "";
	private String openFieldName17 = "";
	private String openFieldName18 = "";
	private String openFieldName19 = "";
	private String openFieldName20 = "";
	
	//Policy for updating the warehouse balance
	private int stockRemovalPolicy;
	/**
	 * Like stockRemovalPolicy, the constructor sets this to POLICY_NEVER, and its setter does no
	 * range check.
	 */
	private int stockReturnPolicy;
	
	//Whether to sell on sold out on or off
	private int stockSalePolicy;
	//Whether to hide items if balance falls below alarm
	private int stockHidePolicy;
	
	//Whether to round sales prices up or down
	private int productRoundingPolicy;
	
	// Whether to use option-based visibility policy or not
	private boolean useOptionBasedVisibility = true;
	
	// Wheter to show stock alarm texts based on balance
	private boolean useAlarmTexts = false;
	
	//Settings pertaining to the one property search
	private Set<String> searchedProperties;
	
	//Whether to calculate product prices based on customer contract rates
	private boolean useContractPricing;
	
	
	/**
	 * Sets the rounding policy through its validating setter, which cannot throw here because
	 * ROUND_FACTOR_DOWN is 0. It then sets all four stock policies to POLICY_NEVER and copies the
	 * default searched properties into a new HashSet, which drops any duplicate entries.
	 */
	public ProductSettings(){
    	setProductRoundingPolicy(ROUND_FACTOR_DOWN);
    	stockRemovalPolicy = POLICY_NEVER;
    	stockReturnPolicy = POLICY_NEVER;
    	stockSalePolicy = POLICY_NEVER;
    	stockHidePolicy = POLICY_NEVER;
    	useAlarmTexts = false;
        useContractPricing = false;
        
    	// A fresh set per instance, so editing one instance's searched properties does not touch
    	// another instance or the default array.
    	searchedProperties = new HashSet<String>();
    	searchedProperties.addAll(Arrays.asList(Product.SEARCHED_PROPERTIES_DEFAULT));
	}

 
	/**
	 * Returns the shared static value rather than a per-instance one, so every instance reports
	 * the same id.
	 */
	public Long getId() {
		return ID;
	}

	public void setId(Long id) {
		// The id is fixed, nothing is set
	}

	public boolean isPricesContainVat() {
		return pricesContainVat;
	}



	public void setPricesContainVat(boolean pricesContainVat) {
		this.pricesContainVat = pricesContainVat;
	}



	public String getCommonPictureURL() {
		return commonPictureURL;
	}



	/**
	 * Stored as given; no format or trailing separator is enforced.
	 */
	public void setCommonPictureURL(String commonPictureURL) {
		this.commonPictureURL = commonPictureURL;
	}
    
    
    /**
     * Package-private and without initializer, so it is null until setFileBaseURL runs; it is
     * separate from commonFileURL, which starts empty.
     */
    String fileBaseURL;


    

    public void setDefaultPictureReferenceURL(String defaultPictureReferenceURL) {
        this.defaultPictureReferenceURL = defaultPictureReferenceURL;
    }



    public String getDefaultPictureReferenceURL() {
        return defaultPictureReferenceURL;
    }



    public void setDefaultPictureUpload(String defaultPictureUpload) {
        this.defaultPictureUpload = defaultPictureUpload;
    }



    public String getDefaultPictureUpload() {
        return defaultPictureUpload;
    }



    public void setDefaultPictureAlt(String defaultPictureAlt) {
        this.defaultPictureAlt = defaultPictureAlt;
    }



    public String getDefaultPictureAlt() {
        return defaultPictureAlt;
    }
	
	/**
	 * @return the fileURL
	 */
	public String getCommonFileURL() {
		return commonFileURL;
	}

	/**
	 * @param fileURL the fileURL to set
	 */
	public void setCommonFileURL(String fileURL) {
		this.commonFileURL = fileURL;
	}



	/**
	 * Starts false and is only changed through the setter below.
	 */
	public boolean isUseAmountRestrictions() {
		return useAmountRestrictions;
	}



	public void setUseAmountRestrictions(boolean useAmountRestrictions) {
		this.useAmountRestrictions = useAmountRestrictions;
	}
	
    /**
     * Replaces the default "itemCode" key with any string, null included.
     */
    public void setKeyForDirectLink( String key )
    {
        keyForDirectLink = key;
    }
   
    public String getKeyForDirectLink()
    {
        return keyForDirectLink;
    }



	public int getStockRemovalPolicy() {
		return stockRemovalPolicy;
	}



	/**
	 * Stores any int without checking it against the POLICY constants; the same holds for the
	 * return, sale and hide policy setters.
	 */
	public void setStockRemovalPolicy(int stockRemovalPolicy) {
		this.stockRemovalPolicy = stockRemovalPolicy;
	}



	public int getStockReturnPolicy() {
		return stockReturnPolicy;
	}



	public void setStockReturnPolicy(int stockReturnPolicy) {
		this.stockReturnPolicy = stockReturnPolicy;
	}



	public int getStockSalePolicy() {
		return stockSalePolicy;
	}



	public void setStockSalePolicy(int stockSalePolicy) {
		this.stockSalePolicy = stockSalePolicy;
	}

	public int getStockHidePolicy() {
		return stockHidePolicy;
	}



	public void setStockHidePolicy(int stockHidePolicy) {
		this.stockHidePolicy = stockHidePolicy;
	}

	private boolean isUseAlarmTexts() {
		return useAlarmTexts;
	}



	private void setUseAlarmTexts(boolean useAlarmTexts) {
		this.useAlarmTexts = useAlarmTexts;
	}



	/**
	 * Returns the live set, not a copy, so changes made by the caller alter these settings
	 * directly.
	 */
	public Set<String> getSearchedProperties() {
		return searchedProperties;
	}



	/**
	 * Stores the given reference as is; null is accepted, and the getter then returns null.
	 */
	public void setSearchedProperties(Set<String> searchedProperties) {
		this.searchedProperties = searchedProperties;
	}



    public String getFileBaseURL()
    {
        return fileBaseURL;
    }



    public void setFileBaseURL( String fileBaseURL )
    {
        this.fileBaseURL = fileBaseURL;
    }



    public boolean isUseOptionBasedVisibility()
    {
        return useOptionBasedVisibility;
    }



    /**
     * The parameter name differs from the field, but this sets useOptionBasedVisibility, which
     * starts true.
     */
    public void setUseOptionBasedVisibility( boolean optionBasedVisibility )
    {
        this.useOptionBasedVisibility = optionBasedVisibility;
    }
    
    
    public boolean isUseContractPricing() {
        return useContractPricing;
    }



    public void setUseContractPricing(boolean useContractPricing) {
        this.useContractPricing = useContractPricing;
    }

	/*
	 * Sets the rounding policy to up or down
	 * 
	 * Any other value is rejected with an IllegalArgumentException
	 */

	public void setProductRoundingPolicy(int productRoundingPolicy) {
		
		// Accepts exactly 0 (ROUND_FACTOR_DOWN) and 1 (ROUND_FACTOR_UP). A value such as 2 leaves
		// the current policy unchanged and is logged at error level before the exception is
		// thrown.
		if(productRoundingPolicy == 0 || productRoundingPolicy == 1)
			this.productRoundingPolicy = productRoundingPolicy;
		else{
			String msg = "The given value for the productRoundingPolicy is invalid: "+productRoundingPolicy;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

	}
	

	public int getProductRoundingPolicy() {
		return productRoundingPolicy;
	}

	

    /**
     * @return the thumbnailHeightPicture1
     */
    public int getThumbnailHeightPicture1() {
        return thumbnailHeightPicture1;
    }

    /**
     * @param thumbnailHeightPicture1 the thumbnailHeightPicture1 to set
     */
    public void setThumbnailHeightPicture1(int thumbnailHeightPicture1) {
        this.thumbnailHeightPicture1 = thumbnailHeightPicture1;
    }

    /**
     * @return the thumbnailHeightPicture2
     */
    public int getThumbnailHeightPicture2() {
        return thumbnailHeightPicture2;
    }

    /**
     * @param thumbnailHeightPicture2 the thumbnailHeightPicture2 to set
     */
    public void setThumbnailHeightPicture2(int thumbnailHeightPicture2) {
        this.thumbnailHeightPicture2 = thumbnailHeightPicture2;
    }

    /**
     * @return the thumbnailHeightPicture3
     */
    public int getThumbnailHeightPicture3() {
        return thumbnailHeightPicture3;
    }

    /**
     * @param thumbnailHeightPicture3 the thumbnailHeightPicture3 to set
     */
    public void setThumbnailHeightPicture3(int thumbnailHeightPicture3) {
        this.thumbnailHeightPicture3 = thumbnailHeightPicture3;
    }

    /**
     * @return the thumbnailHeightPicture4
     */
    public int getThumbnailHeightPicture4() {
        return thumbnailHeightPicture4;
    }

    /**
     * @param thumbnailHeightPicture4 the thumbnailHeightPicture4 to set
     */
    public void setThumbnailHeightPicture4(int thumbnailHeightPicture4) {
        this.thumbnailHeightPicture4 = thumbnailHeightPicture4;
    }

    /**
     * @return the thumbnailHeightPicture5
     */
    public int getThumbnailHeightPicture5() {
        return thumbnailHeightPicture5;
    }

    /**
     * @param thumbnailHeightPicture5 the thumbnailHeightPicture5 to set
     */
    public void setThumbnailHeightPicture5(int thumbnailHeightPicture5) {
        this.thumbnailHeightPicture5 = thumbnailHeightPicture5;
    }

    /**
     * @return the thumbnailWidthPicture1
     */
    public int getThumbnailWidthPicture1() {
        return thumbnailWidthPicture1;
    }

    /**
     * @param thumbnailWidthPicture1 the thumbnailWidthPicture1 to set
     */
    public void setThumbnailWidthPicture1(int thumbnailWidthPicture1) {
        this.thumbnailWidthPicture1 = thumbnailWidthPicture1;
    }

    /**
     * @return the thumbnailWidthPicture2
     */
    public int getThumbnailWidthPicture2() {
        return thumbnailWidthPicture2;
    }

    /**
     * @param thumbnailWidthPicture2 the thumbnailWidthPicture2 to set
     */
    public void setThumbnailWidthPicture2(int thumbnailWidthPicture2) {
        this.thumbnailWidthPicture2 = thumbnailWidthPicture2;
    }

    /**
     * @return the thumbnailWidthPicture3
     */
    public int getThumbnailWidthPicture3() {
        return thumbnailWidthPicture3;
    }

    /**
     * @param thumbnailWidthPicture3 the thumbnailWidthPicture3 to set
     */
    public void setThumbnailWidthPicture3(int thumbnailWidthPicture3) {
        this.thumbnailWidthPicture3 = thumbnailWidthPicture3;
    }

    /**
     * @return the thumbnailWidthPicture4
     */
    public int getThumbnailWidthPicture4() {
        return thumbnailWidthPicture4;
    }

    /**
     * @param thumbnailWidthPicture4 the thumbnailWidthPicture4 to set
     */
    public void setThumbnailWidthPicture4(int thumbnailWidthPicture4) {
        this.thumbnailWidthPicture4 = thumbnailWidthPicture4;
    }

    /**
     * @return the thumbnailWidthPicture5
     */
    public int getThumbnailWidthPicture5() {
        return thumbnailWidthPicture5;
    }

    /**
     * @param thumbnailWidthPicture5 the thumbnailWidthPicture5 to set
     */
    public void setThumbnailWidthPicture5(int thumbnailWidthPicture5) {
        this.thumbnailWidthPicture5 = thumbnailWidthPicture5;
    }

    /**
     * @return the useScalingPicture1
     */
    public boolean isUseScalingPicture1() {
        return useScalingPicture1;
    }

    /**
     * @param useScalingPicture1 the useScalingPicture1 to set
     */
    public void setUseScalingPicture1(boolean useScalingPicture1) {
        this.useScalingPicture1 = useScalingPicture1;
    }

    /**
     * @return the useScalingPicture2
     */
    public boolean isUseScalingPicture2() {
        return useScalingPicture2;
    }

    /**
     * @param useScalingPicture2 the useScalingPicture2 to set
     */
    public void setUseScalingPicture2(boolean useScalingPicture2) {
        this.useScalingPicture2 = useScalingPicture2;
    }

    /**
     * @return the useScalingPicture3
     */
    public boolean isUseScalingPicture3() {
        return useScalingPicture3;
    }

    /**
     * @param useScalingPicture3 the useScalingPicture3 to set
     */
    public void setUseScalingPicture3(boolean useScalingPicture3) {
        this.useScalingPicture3 = useScalingPicture3;
    }

    /**
     * @return the useScalingPicture4
     */
    public boolean isUseScalingPicture4() {
        return useScalingPicture4;
    }

    /**
     * @param useScalingPicture4 the useScalingPicture4 to set
     */
    public void setUseScalingPicture4(boolean useScalingPicture4) {
        this.useScalingPicture4 = useScalingPicture4;
    }

    /**
     * @return the useScalingPicture5
     */
    public boolean isUseScalingPicture5() {
        return useScalingPicture5;
    }

    /**
     * @param useScalingPicture5 the useScalingPicture5 to set
     */
    public void setUseScalingPicture5(boolean useScalingPicture5) {
        this.useScalingPicture5 = useScalingPicture5;
    }


}
