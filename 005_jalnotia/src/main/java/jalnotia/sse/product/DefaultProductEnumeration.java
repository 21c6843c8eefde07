package jalnotia.sse.product;

import java.sql.ResultSet;

/** 
* Default implementation of ProductEnumeration. The rows are counted once
* and the ResultSet is then rewound to the beginning.
 */
public class DefaultProductEnumeration implements ProductEnumeration
{
	/**
	 * The constructor counts the rows once, then rewinds. This requires a scrollable ResultSet.
	 */
	private ResultSet rs;
	int size;
	int current;

	DefaultProductEnumeration(ResultSet rs) throws Exception
	{
		this.rs = rs;
		size=0;
		while(this.rs.next()) size++;
		this.rs.beforeFirst();
		current = 0;
	}

	public boolean hasMoreProducts() throws Exception
	{
		return (current < size);
	}

	public void close() throws Exception
	{
		rs.close();
	}

	ProductModel currentProduct;

	/** Returns the next available instance of Product.*/
	public ProductModel nextProduct() throws Exception
	{
		// current counts rows handed out and is compared against the size fixed at construction.
		// Call hasMoreProducts before each call.
		current++;
		rs.next();
		currentProduct = new ProductModel();
		// Columns are taken by index into DefaultProductHandler.COLUMNS. Reordering that array
		// changes which column fills which field.
		String[] columns = DefaultProductHandler.COLUMNS;

		currentProduct.setID(rs.getString(columns[0]));
		currentProduct.setGroupID(rs.getString(columns[1]));
		currentProduct.setVisible(rs.getBoolean(columns[3]));
		currentProduct.setProductNumber(rs.getString(columns[4]));
		currentProduct.setName(rs.getString(columns[5]));
		currentProduct.setInfo(rs.getString(columns[6]));
		currentProduct.setReferenceURL(rs.getString(columns[7]));
		currentProduct.setPictureURL(rs.getString(columns[8]));
		// A null or empty options column gives an empty options array, not null.
		currentProduct.setOptions(ProductOptions.makeOptions(
				rs.getString(columns[9])));
		// getDouble and getInt return 0 for SQL NULL, so an empty price, VAT or limit reads as
		// zero.
		currentProduct.setPriceIn(rs.getDouble(columns[10]));
		currentProduct.setPriceOut(rs.getDouble(columns[11]));
		currentProduct.setVAT(rs.getDouble(columns[12]));
		currentProduct.setPriceGroup(rs.getString(columns[13]));
		currentProduct.setInStock(rs.getString(columns[14]));
		currentProduct.setAlarmLimit(rs.getInt(columns[15]));
		currentProduct.setDefaultAmount(rs.getInt(columns[16]));
		currentProduct.setUnit(rs.getString(columns[17]));
		currentProduct.setDescription(rs.getString(columns[18]));
		currentProduct.setPictureFileName(rs.getString(columns[19]));

		return currentProduct;
	}

	/** How many products does this Enumeration hold, i.e. what is the size of the list
	from which it enumerates.*/
	public int size() throws Exception
	{
		return size;
	}
}
