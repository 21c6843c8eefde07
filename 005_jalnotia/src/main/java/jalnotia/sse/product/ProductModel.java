/*
 * Holds one product's fields as a mutable value object, filled through setters and read back
 * through getters, for example column by column when database rows are read. Every String field
 * except groupID starts as an empty string, options as an empty array, prices, VAT and alarm limit
 * as zero, visibility as true and the default order amount as one. Setters store what they are
 * given without checks, so null or negative values pass straight through.
 */
package jalnotia.sse.product;

/** 
* ProductModel is a value object of product data fields.
* To modify the data use these
* instances as parameters to ProductHandler's CRUD methods.
* See product handler for possible operations and constructor for product creation. 
 */
public class ProductModel
{
	private String ID = "";
	private String productNumber = "";
	private String name = "";
	private String info = "";
	private String referenceURL;
	private String pictureURL;
	private String pictureFileName;
	private String description = "";
	private ProductOptions[] options;
	private double priceIn;
	private double priceOut;
	private double VAT;
	private String priceGroup;
	private String inStock;
	private int alarmLimit;
	private boolean visible;
	private int default_order_amount;
	private String amount_description;
	private String groupID;

	public static final String PRODUCT_PICTURE_DIR = "productpics";

	public ProductModel()
	{
		referenceURL = "";
		pictureURL = "";
		pictureFileName = "";
		// makeOptions returns a zero-length array for the empty string, so options is never null
		// unless setOptions is passed null.
		options = ProductOptions.makeOptions("");
		priceIn = 0.0;
		priceOut = 0.0;
		VAT = 0.0;
		priceGroup = "";
		inStock = "";
		alarmLimit = 0;
		visible = true;
		default_order_amount = 1;
		amount_description = "";
		// groupID is the only field that starts null; getGroupID returns null until setGroupID has
		// run.
		groupID = null;
	}

	public String getID()
	{
		return ID;
	}

	public void setID(String ID)
	{
		this.ID = ID;
	}

	public String getProductNumber()
	{
		return productNumber;
	}

	public void setProductNumber(String number)
	{
		this.productNumber = number;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Despite the parameter name, this sets the description, not the name.
	 */
	public void setDescription(String name)
	{
		this.description = name;
	}

	public String getReferenceURL()
	{
		return referenceURL;
	}
	
	public void setReferenceURL(String ref)
	{
		this.referenceURL = ref;
	}

	public String getPictureURL()
	{
		return pictureURL;
	}

	public String getPictureFileName()
	{
		return pictureFileName;
	}


	public void setPictureURL(String URL)
	{
		this.pictureURL = URL;
	}

	/**
	 * Stores a file name, kept apart from pictureURL despite the parameter name.
	 */
	public void setPictureFileName(String URL)
	{
		this.pictureFileName = URL;
	}

	public ProductOptions[] getOptions()
	{
		return options;
	}

	public void setOptions(ProductOptions[] options)
	{
		this.options = options;
	}

	public double getPriceOut()
	{
		return priceOut;
	}

	public void setPriceOut(double priceOut)
	{
		this.priceOut = priceOut;
	}

	public double getPriceIn()
	{
		return priceIn;
	}

	public void setPriceIn(double priceIn)
	{
		this.priceIn = priceIn;
	}

	public double getVAT()
	{
		return VAT;
	}
	
	public void setVAT(double vat)
	{
		this.VAT = vat;
	}

	public String getPriceGroup()
	{
		return priceGroup;
	}

	public void setPriceGroup(String priceGroup)
	{
		this.priceGroup = priceGroup;
	}

	public String getInStock()
	{
		return inStock;
	}

	public void setInStock(String inStock)
	{
		this.inStock = inStock;
	}

	public int getAlarmLimit()
	{
		return alarmLimit;
	}

	public void setAlarmLimit(int alarmLimit)
	{
		this.alarmLimit = alarmLimit;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * The default amount lives in default_order_amount, and getUnit and setUnit below work on
	 * amount_description.
	 */
	public int getDefaultAmount()
	{
		return default_order_amount;
	}
	
	public void setDefaultAmount(int amount)
	{
		this.default_order_amount = amount;
	}

	public String getUnit()
	{
		return amount_description;
	}

	public void setUnit(String info)
	{
		amount_description = info;
	}

	public String getGroupID()
	{
		return groupID;
	}

	/**
	 * Protected, so only classes in this package or subclasses can set the group; other callers
	 * can only read it.
	 */
	protected void setGroupID(String ID)
	{
		groupID = ID;
	}
}
