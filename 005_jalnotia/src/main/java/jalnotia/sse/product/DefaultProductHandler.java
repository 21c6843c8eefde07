/*
 * Reads and writes product rows in the Products table over a single JDBC connection, keeping each
 * group's products in a dense 1-based Position order. Queries return product enumerations built
 * over live result sets, while the insert, copy and transfer methods first open a gap by shifting
 * Position values and then write rows into it. Every method that moves rows between or within
 * groups ends with fixPositioning, which rewrites Position to match the Position-then-Name order.
 * Insert and delete also copy or remove picture files through the organization's FileKeeper. The
 * small private helpers build the OR lists, LIKE clauses and column lists, and the caller must
 * bind parameters in the same order the clauses appear.
 */
package jalnotia.sse.product;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Stack;

import org.apache.log4j.Logger;

import jalnotia.file.FileKeeper;
import jalnotia.file.SmileFile;
import jalnotia.sse.SQL;
import jalnotia.util.Utils;

public class DefaultProductHandler implements ProductHandler, GroupContentCopier {
    private static Logger logger = Logger.getLogger(DefaultProductHandler.class);
    
	/**
	 * Shared by every query and update here; each method closes the statements it creates, except
	 * the query methods whose result sets are handed to an enumeration.
	 */
	private Connection con;
    /**
     * Passed to FileKeeper.getInstance to pick the picture storage; left null by the one-argument
     * constructor.
     */
    private String organization;

	private static final String PRODUCT_TABLE = "Products";
	private static final String PICTURE_FILENAME_COLUMN = "PictureFileName";

	/**
	 * The insert in addProduct binds parameters 1 to 20 in exactly this order, and the constants
	 * below pick names by index, so reordering this array changes both.
	 */
	protected static final String[] COLUMNS = { 
		"ID", "GroupID", "Position", "Visible", "ProductNumber", "Name", "Info",
		"ReferenceURL", "PictureURL", "Options", "PriceIn", "PriceOut", "VAT",
		"PriceGroup", "InStock", "AlarmLimit", "Amount", "Unit", 
		"Description", "PictureFileName" };

	private static final String ID_COLUMN = COLUMNS[0];
	private static final String GROUP_COLUMN = COLUMNS[1];
	private static final String POSITION_COLUMN = COLUMNS[2];
	private static final String VISIBLE_COLUMN = COLUMNS[3];
	
	private static final String[] DEFAULT_ORDER_COLUMNS = { "Position", "Name" };
	private static final String[] SEARCH_COLUMNS = { "ProductNumber", "Name", "Info", "Description" };
	private static final String CONNECTOR_AND = "AND";
	private static final String CONNECTOR_OR = "OR";

	protected DefaultProductHandler(Connection con) {
		this.con = con;
        this.organization = null;
	}

    protected DefaultProductHandler(Connection con, String organization) {
        this.con = con;
        this.organization = organization;
    }

	/**
	 * Includes hidden products.
	 */
	public ProductEnumeration getProductsInGroup(String groupID) throws Exception {
		return getProductsInGroup(groupID, false);
	}
	
	/**
	 * With excludeHidden only rows whose Visible column holds the text 'true' are returned,
	 * matching what setProductVisibility and addProduct write; rows come back ordered by Position,
	 * then Name.
	 */
	public ProductEnumeration getProductsInGroup(String groupID, boolean excludeHidden) 
			throws Exception {
		String stmt = null;
		
		if(excludeHidden) {
		    String visibilityCheck = VISIBLE_COLUMN + "='true'";
            stmt = 
			"SELECT * FROM " + PRODUCT_TABLE + " WHERE " + GROUP_COLUMN + "= ? " + " AND "+
			" ( " + visibilityCheck + " ) " + 
			" ORDER BY " + separateColumns(DEFAULT_ORDER_COLUMNS);
		} else {
			stmt = 
			"SELECT * FROM " + PRODUCT_TABLE + " WHERE " + GROUP_COLUMN + "= ? " + 
			" ORDER BY " + separateColumns(DEFAULT_ORDER_COLUMNS);
		}

		// The statement and result set stay open because the enumeration reads rows from them
		// lazily.
		PreparedStatement pstmt = con.prepareStatement(stmt);
		pstmt.setString(1, groupID);
		ResultSet rs = pstmt.executeQuery();

		return new DefaultProductEnumeration(rs);
	}
	
	/**
	 * No ORDER BY, so row order is whatever the database returns.
	 */
	public ProductEnumeration getAllProducts() throws Exception {
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery(
				"SELECT * FROM " + PRODUCT_TABLE);
		return new DefaultProductEnumeration(rs);
	}

	public ProductEnumeration getProductsByKeyword(String keyword, String groupID, 
			boolean excludeHidden, GroupHandler gh) throws Exception {

		ProductEnumeration ret = 
			new DefaultProductEnumeration(resultSetByKeyword(keyword, groupID, 
					excludeHidden, null, gh));
		return ret;
	}

	/**
	 * Builds one WHERE clause of up to four ANDed parts: group membership, optional ID selection,
	 * optional visibility, and the keyword match. The placeholders must be bound in that same
	 * order, which the setValues calls below follow.
	 */
	private ResultSet resultSetByKeyword(String keyword, String groupID, 
			boolean excludeHidden, String[] selection, GroupHandler gh) throws Exception{
		
		// Always false, so substituting it for a filter empties the result instead of dropping the
		// filter.
		final String WHERE_PRODUCE_EMPTY_RESULT = " 1!=1 ";

		ResultSet rs = null;

		// A null keyword becomes an empty one, so the pattern is "%%" and the keyword match places
		// no limit on the text.
		if(keyword==null) {
		    keyword = "";
		}
		
		// screen wildcards
		keyword = Utils.replace(keyword, "%", "\\%");

		// The group filter lists whatever getSubGroups returns; with none, arrayToSQL gives "" and
		// no placeholders, so the always-false clause is used and setValues below binds nothing
		// for it.
		String[] subGroups = gh.getSubGroups(groupID, excludeHidden);
		String groupWhere = arrayToSQL(GROUP_COLUMN, subGroups);
		if(groupWhere == null || groupWhere.equals("")) {
			groupWhere=WHERE_PRODUCE_EMPTY_RESULT;
		}

		groupWhere = groupWhere + " AND ";

		String selectionWhere = "";		
		// A null selection means no ID filter; an empty array means nothing may match; otherwise
		// only the listed IDs qualify.
		if(selection != null) {
			if(selection.length > 0) {
				selectionWhere = arrayToSQL(ID_COLUMN, selection);
			} else {
				selectionWhere = WHERE_PRODUCE_EMPTY_RESULT;
			}

			selectionWhere = selectionWhere + " AND ";
		}
		
		String visibilityWhere = "";
		if(excludeHidden) {
			visibilityWhere = 
                " ( " + VISIBLE_COLUMN + "='true'" + " ) ";
			visibilityWhere = visibilityWhere + " AND ";
		}

		// Example: keyword "50%" was escaped to "50\%", giving the pattern "%50\%%", which matches
		// any text containing "50%" literally.
		String likePattern = "%" + keyword + "%";
		String query = 
			"SELECT * FROM " + PRODUCT_TABLE + " WHERE " +
			" " + groupWhere + selectionWhere + visibilityWhere + 
			likeTextSearch(SEARCH_COLUMNS, likePattern) + " ORDER BY " +
			GROUP_COLUMN + ", " + separateColumns(DEFAULT_ORDER_COLUMNS);
		
		PreparedStatement stmt = con.prepareStatement(query);
		// Indices follow the placeholder order: subgroup IDs from 1, then selection IDs, then one
		// pattern per search column. With 2 subgroups and no selection the patterns take indices 3
		// to 6.
		int index = setValues(stmt, 1, subGroups);
		index = setValues(stmt, index, selection);
		for(int i=0; i < SEARCH_COLUMNS.length; i++) {
			stmt.setString(index++, likePattern);
		}
		rs = stmt.executeQuery();

		return rs;
	}

	/**
	 * Returns the first row with this ID, or null when none matches.
	 */
	public ProductModel getProductByPrimaryKey(String primaryKey) throws Exception {
		PreparedStatement stmt = con.prepareStatement("SELECT * FROM " + PRODUCT_TABLE + " WHERE " +
				ID_COLUMN + "= ?");
		ResultSet rs = null;
		stmt.setString(1, primaryKey);
		rs = stmt.executeQuery();

		ProductEnumeration e = new DefaultProductEnumeration(rs);

		ProductModel product = null;

		if(e.hasMoreProducts()) {
			product = e.nextProduct();
		} 

		e = null;
		rs.close();
		stmt.close();

		return product;
	}

	/**
	 * Persists a chosen sort: rows are read in the requested order and each row's Position is
	 * overwritten with its 1-based row number. Example: sorting by price ascending over prices 9,
	 * 3, 5 sets their positions to 3, 1, 2.
	 */
	public void sortProductsInGroup(String groupID, int sortBy, int sortOrder)
	throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String column;
		String order;
		// 0 = name, 1 = product number, 2 = price
		if(sortBy == SORT_BY_NAME) {
			column = "Name";
        } else if(sortBy == SORT_BY_PID) {
			column = "ProductNumber";
		} else if(sortBy == SORT_BY_PRICE) {
			column = "PriceOut";
		} else {
			column = "";
		}

		// 0 = ascending, 1 = descending
		if(sortOrder == SORT_ORDER_ASCENDING) {
			order = "ASC";
		} else if(sortOrder == SORT_ORDER_DESCENDING) {
			order = "DESC";
		} else {
			order = "";
		}

		// The result set must be scrollable and updatable so updateRow can write Position back
		// through it.
		stmt = con.prepareStatement("SELECT * FROM " + PRODUCT_TABLE + " WHERE " + 
				GROUP_COLUMN + "= ? ORDER BY " + column + " " + order,
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		stmt.setString(1, groupID);
		rs = stmt.executeQuery();
		while(rs.next()) {
			// getRow is 1-based, matching the numbering fixPositioning keeps; rows already in
			// place are not rewritten.
			if(rs.getInt(POSITION_COLUMN) != rs.getRow()) {
				rs.updateInt(POSITION_COLUMN, rs.getRow());
				rs.updateRow();
			}
		}

		rs.close();
		stmt.close();
	}

	public void addProduct(ProductModel[] products, String groupID) throws Exception {

		if(products == null) {
			throw new NullPointerException("parameter 'products' in addProduct-method " + 
					"defaultproductHandler-class was null");
		}

		if(groupID == null) {
			throw new NullPointerException("parameter 'groupID' in addProduct-method " + 
					"defaultproductHandler-class was null");
		}

		// Appending: a position one past the group's maximum makes the shift in the three-argument
		// addProduct touch no rows.
		int position = getGroupMaxPosition(groupID) + 1;
		addProduct(products, groupID, position);
	}

	/**
	 * Returns the highest Position in the group. For an empty group MAX yields SQL NULL, which
	 * getInt reads as 0, so callers adding 1 start at position 1.
	 */
	private int getGroupMaxPosition(String groupID) throws Exception {
		if(groupID == null) {
			throw new NullPointerException("parameter 'groupID' in " +
					"defaultproductHandler-class was null");
		}
		
		PreparedStatement stmt = con.prepareStatement("SELECT MAX(" + POSITION_COLUMN + ")" +
				" AS Pos FROM " + PRODUCT_TABLE + " WHERE " + 
				GROUP_COLUMN + "= ?");
		stmt.setString(1, groupID);
		ResultSet rs = stmt.executeQuery();
		int position = 0;
		rs.first();
		position = rs.getInt("Pos");
		rs.close();
		stmt.close();
		return position;
	}

	/**
	 * Appends one product to the end of the group and returns the ID the database holds for the
	 * new row.
	 */
	public String addProduct(ProductModel product, String groupID) throws Exception {

		if(product == null) {
			throw new NullPointerException("parameter 'product' in addProduct-method " + 
					"defaultproductHandler-class was null");
		}

		if(groupID == null) {
			throw new NullPointerException("parameter 'groupID' in addProduct-method " + 
					"defaultproductHandler-class was null");
		}
		
		ProductModel[] products = { product };
		PreparedStatement stmt = con.prepareStatement("SELECT MAX(" + POSITION_COLUMN + ")" +
				" AS Pos FROM " + PRODUCT_TABLE + " WHERE " + 
				GROUP_COLUMN + "= ?");
		stmt.setString(1, groupID);

		ResultSet rs = stmt.executeQuery();

		int position = 0;
		rs.first();
		// Example: positions 1 to 3 give 4 here; the row is inserted at 5 and fixPositioning then
		// renumbers it to 4.
		position = rs.getInt("Pos") + 1;
		rs.close();

		stmt.close();
		addProduct(products, groupID ,position);
		// After renumbering, the appended row is the last one in the group.
		position = getGroupMaxPosition(groupID);
		
		stmt = con.prepareStatement("SELECT " + ID_COLUMN + " FROM " + PRODUCT_TABLE + 
				" WHERE " + GROUP_COLUMN + "= ? AND " + POSITION_COLUMN + "=" +
				position);
		stmt.setString(1, groupID);
		rs = stmt.executeQuery();
		rs.first();
		String id = rs.getString(ID_COLUMN);
		rs.close();
		stmt.close();
        
        return id;
	}

	/**
	 * Inserts the products so they follow the row at the given position: existing rows after it
	 * are pushed down by the number of products, the new rows take position+1 onward, and the
	 * group is renumbered at the end. Example: position 2 with 3 products moves rows 3 and 4 to 6
	 * and 7 and inserts at 3, 4 and 5.
	 */
	public void addProduct(ProductModel[] products, String groupID, int position) 
			throws Exception {

		if(products == null) {
			throw new NullPointerException(
					"parameter 'products' in addProduct-method " + 
					"defaultproductHandler-class was null");
		}
		if(groupID == null) {
			throw new NullPointerException(
					"parameter 'groupID' in addProduct-method " + 
					"defaultproductHandler-class was null");
		}

		// Must run before the inserts, otherwise the new rows would themselves be shifted.
		PreparedStatement stmt = con.prepareStatement(
				"UPDATE " + PRODUCT_TABLE + " SET " + POSITION_COLUMN + "=(" + 
				POSITION_COLUMN + "+" + products.length + ")" +
				" WHERE " + GROUP_COLUMN + "= ?" + 
				" AND " + POSITION_COLUMN + ">" + position);
		stmt.setString(1, groupID);
		stmt.executeUpdate();

		// Builds one placeholder per entry in COLUMNS, e.g. "( ?,?,...,?)" with 20 marks.
		String qMarks = "( ?";
		for(int i=1; i < COLUMNS.length; i++) {
			qMarks = qMarks + ",?";
		}
        
		qMarks = qMarks + ")";

		String statement = 
			"INSERT INTO " + PRODUCT_TABLE + "(" + 
			separateColumns(COLUMNS) + ")" + 
			" VALUES " + qMarks;

		PreparedStatement pstmt = con.prepareStatement(statement);

		for(int i=0; i < products.length; i++) {
			ProductModel product = products[i];
			// The ID is bound as an empty string, so the new row's stored ID is not known here and
			// is read back below through the picture marker.
			pstmt.setString(1, "");
			pstmt.setString(2, groupID);
			pstmt.setInt(3, position + i + 1);
			// Stores the boolean as the text "true" or "false", the form the visibility filters
			// compare against.
			pstmt.setString(4, "" + product.isVisible());
			pstmt.setString(5, product.getProductNumber());
			pstmt.setString(6, product.getName());
			pstmt.setString(7, product.getInfo());
			pstmt.setString(8, product.getReferenceURL());
			pstmt.setString(9, product.getPictureURL());
			// Options are stored as one string built by ProductOptions.
			pstmt.setString(10, ProductOptions.makeOptionsString(product.getOptions()));
			pstmt.setDouble(11, product.getPriceIn());
			pstmt.setDouble(12, product.getPriceOut());
			pstmt.setDouble(13, product.getVAT());
			pstmt.setString(14, product.getPriceGroup());
			pstmt.setString(15, product.getInStock());
			pstmt.setInt(16, product.getAlarmLimit());
			pstmt.setInt(17, product.getDefaultAmount());
			pstmt.setString(18, product.getUnit());
			pstmt.setString(19, product.getDescription());
            
            // temporary marker, replaced below by a name derived from the new ID
            String pictureFileName = product.getPictureFileName();
            if(pictureFileName != null && pictureFileName.length()>0) {
                pstmt.setString(20, pictureFileName + "copy");
            } else {
                pstmt.setString(20, "");
            }

			pstmt.executeUpdate();
            
            // The marker value is used to find the row just inserted and learn its ID.
            if(pictureFileName != null && pictureFileName.length()>0) {
                PreparedStatement stmt2 = con.prepareStatement(
                        "SELECT " + ID_COLUMN + 
                        " FROM " + PRODUCT_TABLE + 
                        " WHERE " + PICTURE_FILENAME_COLUMN + " = ?");
                stmt2.setString(1, pictureFileName + "copy");
                ResultSet rs = stmt2.executeQuery();
                
                // The first row carrying the marker is taken as the one just inserted.
                if (rs.next()) {
                    String newId = rs.getString(1);
                    rs.close();
                    
                    // The new picture takes the new ID plus the old extension, e.g. "shoe.jpg"
                    // with ID "42" becomes "42.jpg"; without a dot the ID alone is used.
                    String newFileName = newId;
                    int dotIndex = pictureFileName.lastIndexOf('.');
                    if(dotIndex != -1) {
                        newFileName += pictureFileName.substring(dotIndex);
                    }
                    
                    FileKeeper fileKeeper = FileKeeper.getInstance(organization);
                    SmileFile oldFile = fileKeeper.getFile("productpics",
                            pictureFileName);
                    
                    // When the source picture is missing, the name is cleared so the marker does
                    // not stay in the row.
                    if(oldFile != null &&  oldFile.exists()) {
                        fileKeeper.copyFile(oldFile, "productpics",
                                newFileName);
                    }
                    else {
                        newFileName = "";
                    }
                    
                    PreparedStatement update = con.prepareStatement("UPDATE " + PRODUCT_TABLE + 
                            " SET " + PICTURE_FILENAME_COLUMN + "= ?" +
                            " WHERE " + ID_COLUMN + "= ?");
                    update.setString(1, newFileName);
                    update.setString(2, newId);
                    update.executeUpdate();
                    update.close();
                } else {
                    rs.close();
                }
                stmt2.close();
            }
		}

		pstmt.close();

		// Closes any gaps or duplicates left by the shift and inserts, e.g. when products were
		// appended at max+2.
		fixPositioning(groupID);
	}

	/**
	 * Rewrites every editable field of the row with the product's ID; GroupID and Position are
	 * left alone. Returns true only when exactly one row changed, so an unknown ID gives false.
	 */
	public boolean updateProduct(ProductModel product) throws Exception {
		final String[] UPDATE_COLUMNS = { "Visible", "ProductNumber", "Name"
                , "Info", "ReferenceURL", "PictureURL", "Options", "PriceIn"
                , "PriceOut", "VAT", "PriceGroup", "InStock", "AlarmLimit"
                , "Amount", "Unit", "Description", PICTURE_FILENAME_COLUMN };

		// separateColumns with " = ?, " joins the names as "Visible = ?, ProductNumber = ?, ..."
		// and the trailing " = ? " closes the last one, so parameters 1 to 17 follow
		// UPDATE_COLUMNS and 18 is the ID.
		PreparedStatement pstmt = con.prepareStatement(
                "UPDATE " + PRODUCT_TABLE + 
				" SET " + separateColumns(UPDATE_COLUMNS, " = ?, ") + " = ? " +
				"WHERE " + ID_COLUMN + "= ? ");
		pstmt.setString(1, "" + product.isVisible());
		pstmt.setString(2, product.getProductNumber());
		pstmt.setString(3, product.getName());
		pstmt.setString(4, product.getInfo());
		pstmt.setString(5, product.getReferenceURL());
		pstmt.setString(6, product.getPictureURL());
		pstmt.setString(7, ProductOptions.makeOptionsString(product.getOptions()));
		pstmt.setDouble(8, product.getPriceIn());
		pstmt.setDouble(9, product.getPriceOut());
		pstmt.setDouble(10, product.getVAT());
		pstmt.setString(11, product.getPriceGroup());
		pstmt.setString(12, product.getInStock());
		pstmt.setInt(13, product.getAlarmLimit());
		pstmt.setInt(14, product.getDefaultAmount());
		pstmt.setString(15, product.getUnit());
		pstmt.setString(16, product.getDescription());
        pstmt.setString(17, product.getPictureFileName());
		pstmt.setString(18, product.getID());

		int ret = pstmt.executeUpdate();
		pstmt.close();

		if(ret == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An empty array does nothing. Picture files are removed before the rows so their names can
	 * still be read.
	 */
	public void deleteProduct(String[] productIdentifiers) throws Exception {

		if(productIdentifiers.length > 0) {
			PreparedStatement stmt = null;
            
            FileKeeper fileKeeper = FileKeeper.getInstance(organization);
            ResultSet pictureNames = null;
            try {
                stmt = con.prepareStatement(
                        "SELECT " + PICTURE_FILENAME_COLUMN +
                        " FROM " + PRODUCT_TABLE + 
                        " WHERE " + arrayToSQL(ID_COLUMN, productIdentifiers));
                setValues(stmt, 1, productIdentifiers);
                pictureNames = stmt.executeQuery();
                while(pictureNames.next()) {
                    String pictureName = pictureNames.getString(1);
                    if(pictureName != null && pictureName.length()>0) {
                        fileKeeper.delete("productpics", pictureName);
                    }
                }
            } catch(Exception e) {
                logger.error("Trying to remove uploaded product pictures", e);
            } finally {
                if(pictureNames != null) pictureNames.close();
            }
			if(stmt != null) stmt.close();
			stmt = con.prepareStatement("DELETE FROM " + PRODUCT_TABLE + 
					" WHERE " + arrayToSQL(ID_COLUMN, productIdentifiers));
			setValues(stmt, 1, productIdentifiers);
			stmt.executeUpdate();
			stmt.close();
		}
	}

	/**
	 * Copies the listed products, in their Position-then-Name order, into the target group after
	 * the given position; addProduct creates new rows and picture copies, leaving the originals in
	 * place.
	 */
	public void copyProduct(String[] productIdentifiers, String targetGroup, int position)
			throws Exception {

		if(productIdentifiers == null) {
			throw new NullPointerException(
					"parameter 'productIdentifiers' in copyProduct-method " + 
					"defaultproductHandler-class was null");
		}
		if(targetGroup == null) {
			throw new NullPointerException(
					"parameter 'targetGroup' in copyProduct-method " + 
					"defaultproductHandler-class was null");
		}
		if(position < 0) {
			throw new Exception("parameter position must be positive, position "+
					"was (" + position + "). (copyProduct-method " + 
					"in defaultProductHandler-class.)");
		}
		
		PreparedStatement stmt = con.prepareStatement("SELECT * FROM " + PRODUCT_TABLE + 
				" WHERE " + arrayToSQL(ID_COLUMN, productIdentifiers) +
				" ORDER BY " + separateColumns(DEFAULT_ORDER_COLUMNS));
		setValues(stmt, 1, productIdentifiers);

		ResultSet rs = stmt.executeQuery();
		
		ProductEnumeration pe = new DefaultProductEnumeration(rs);
		ProductModel[] products = new ProductModel[pe.size()];
		// The loop stops at whichever ends first, the enumeration or the array sized from it.
		for(int i=0; pe.hasMoreProducts() && i<products.length; i++) {
			products[i] = pe.nextProduct();
		}
		rs.close();
		stmt.close();
		
		addProduct(products, targetGroup, position);
	}

	/**
	 * Moves existing rows, keeping their IDs, into the target group after the given position, then
	 * renumbers the target and every group the rows came from. Example: position 2 and three IDs
	 * shift target rows after 2 down by 3 and give the moved rows positions 3, 4 and 5.
	 */
	public void transferProduct(String[] productIdentifiers, String targetGroup, int position)
	throws Exception {

		if(productIdentifiers == null) {
			throw new NullPointerException(
					"parameter 'productIdentifiers' in transferProduct-method " + 
					"defaultproductHandler-class was null");
		}
		if(targetGroup == null) {
			throw new NullPointerException(
					"parameter 'targetGroup' in transferProduct-method " + 
					"defaultproductHandler-class was null");
		}
		if(position < 0) {
			throw new Exception("parameter position must be positive, position "+
					"was (" + position + "). (transferProduct-method " + 
					"in defaultProductHandler-class.)");
		}
		if(productIdentifiers.length == 0) {
			return;
		}
        
		// Puts the IDs into their current Position-then-Name order so the moved rows keep their
		// relative order.
		productIdentifiers = arrange(productIdentifiers);
		
		PreparedStatement stmt = con.prepareStatement("SELECT DISTINCT(" + GROUP_COLUMN + ") FROM " + PRODUCT_TABLE + 
				" WHERE " + arrayToSQL(ID_COLUMN, productIdentifiers));
		setValues(stmt, 1, productIdentifiers);
		ResultSet rs = stmt.executeQuery();
		
		// The source groups are collected before the move, since afterwards the rows all carry the
		// target group.
		Stack sourceGroups = new Stack();
		while(rs.next()) {
			sourceGroups.push(rs.getString(GROUP_COLUMN));
		}
		rs.close();
		
		stmt.close();
		// Opens the gap before reassigning, so the moved rows are not shifted along with the
		// others.
		stmt = con.prepareStatement("UPDATE " + PRODUCT_TABLE + 
				" SET " + POSITION_COLUMN + "=(" + 
				POSITION_COLUMN + "+" + productIdentifiers.length + ") " +
				" WHERE " + GROUP_COLUMN + "= ?" +
				" AND " + POSITION_COLUMN + ">" + position);
		stmt.setString(1, targetGroup);
		stmt.executeUpdate();
		stmt.close();
		
		stmt = con.prepareStatement("UPDATE " + PRODUCT_TABLE + " SET " 
				+ GROUP_COLUMN + "= ?, " + POSITION_COLUMN + "= ?" 
				+ " WHERE " + ID_COLUMN + "= ?");
		for(int i=0; i < productIdentifiers.length; i++) {
			stmt.setString(1, targetGroup);
			stmt.setInt(2, position + i + 1);
			stmt.setString(3, productIdentifiers[i]);
			stmt.executeUpdate();
		}
		
		stmt.close();
		
		fixPositioning(targetGroup);
		
		while(!sourceGroups.empty()) {
			// Appending "" turns the popped Object into a String for the group parameter.
			fixPositioning(sourceGroups.pop()+"");
		}
	}
	
	/**
	 * Renumbers a group's rows to 1..n following Position, then Name. Example: positions 1, 2, 2,
	 * 5 become 1, 2, 3, 4, with the two rows at 2 kept in name order.
	 */
	private void fixPositioning(String groupIdentifier) throws Exception {
		PreparedStatement stmt = con.prepareStatement("select " + ID_COLUMN + ", " + POSITION_COLUMN +
				" from " + PRODUCT_TABLE + " where " + GROUP_COLUMN 
				+ "= ?" +
				" Order by " + separateColumns(DEFAULT_ORDER_COLUMNS),
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		stmt.setString(1, groupIdentifier);
		ResultSet rs = stmt.executeQuery();
		while(rs.next()) {
			if(rs.getInt(POSITION_COLUMN) != rs.getRow()) {
				rs.updateInt(POSITION_COLUMN, rs.getRow());
				rs.updateRow();
			}
		}
		rs.close();
		stmt.close();
	}

	/**
	 * For two or more IDs, returns them in Position-then-Name order as stored; a single ID is
	 * returned as is.
	 */
	private String[] arrange(String[] productIdentifiers) throws Exception {
		if(productIdentifiers.length > 1) {
			PreparedStatement stmt = con.prepareStatement("SELECT " + ID_COLUMN + " FROM " +
					PRODUCT_TABLE + " WHERE " +  arrayToSQL(ID_COLUMN, productIdentifiers) +
					" ORDER BY " + separateColumns(DEFAULT_ORDER_COLUMNS));
			setValues(stmt, 1, productIdentifiers);
			String[] ret = new String[productIdentifiers.length];
			ResultSet rs = stmt.executeQuery();
			int index = 0;
			while(rs.next()) {
				ret[index] = rs.getString(ID_COLUMN);
				index++;
			}
			rs.close();
			stmt.close();
			return ret;
		} else {
			return productIdentifiers;
		}
	}

	/**
	 * Builds an OR list with one placeholder per value, e.g. ("ID", 3 values) gives " (ID= ? OR
	 * ID= ? OR ID= ?) ". Null or empty input gives "", and callers must then bind nothing for it.
	 */
	private String arrayToSQL(String column, String[] possibleValues) {
		if(possibleValues == null || possibleValues.length == 0) {
			return "";
		} else {
			String sql = " (";
			for(int i=0; i < possibleValues.length; i++) {
				if(i==0) {
					sql = sql + column + "= ?";
				} else {
					sql = sql + " OR " + column + "= ?";
				}
			}
			sql = sql + ") ";
			return sql;
		}
	}

	/**
	 * Binds the values from the given index on and returns the next free index; null leaves the
	 * index unchanged.
	 */
	private int setValues(PreparedStatement pstmt, int index, String[] values) 
			throws SQLException {
		if(values != null) {
			for(int i=0; i < values.length; i++) {
				pstmt.setString(index++, values[i]);
			}
		}
		return index;
	}

	private String separateColumns(String[] columns) {
		return separateColumns(columns, ", ");
	}

	/**
	 * Joins names with the separator inside surrounding spaces, e.g. {"Position", "Name"} gives "
	 * Position, Name ".
	 */
	private String separateColumns(String[] columns, String separator) {
		if(columns == null || columns.length == 0) {
			return "";
		} else {
			String sql = " ";
			for(int i=0; i < columns.length; i++) {
				if(i==0) {
					sql = sql + columns[i];
				} else {
					sql = sql + separator + columns[i];
				}
			}
			sql = sql + " ";
			return sql;
		}
	}

	/**
	 * Applies the same pattern to every column and joins the LIKE tests with OR, e.g. "
	 * (ProductNumber LIKE ? OR Name LIKE ? OR Info LIKE ? OR Description LIKE ?) ".
	 */
	private String likeTextSearch(String[] columns, String likePattern) {
		if(columns == null || columns.length == 0) {
			return "";
		} else {
			String[] patterns = new String[columns.length];
			for(int i=0; i < patterns.length; i++) {
				patterns[i] = likePattern;
			}
			return likeTextSearch(columns, patterns, CONNECTOR_OR);
		}
	}

	/**
	 * Pairs each column with its own pattern placeholder; null or empty columns, or counts that
	 * differ, give "".
	 */
	private String likeTextSearch(String[] columns, String[] patterns, String connector) {
		if(columns == null || columns.length == 0 || 
				columns.length != patterns.length) {
			return "";
		} else {
			String sql = " (";
			for(int i=0; i < columns.length; i++) {
				String single = columns[i] + " LIKE ?";
				if(i==0) {
					sql = sql + single;
				} else {
					sql = sql + " " + connector + " " + single;
				}
			}
			sql = sql + ") ";
			return sql;
		}
	}

	/**
	 * Like likeTextSearch, but each column also passes when it holds an empty string, e.g. " (
	 * (Name LIKE ? OR Name='')) " for one column.
	 */
	private String likeTextOrEmptySearch(String[] columns, String[]	patterns, 
			String connector) {
		
		if(columns == null || columns.length == 0 || 
				columns.length != patterns.length) {
			return "";
		} else {
			String sql = " (";
			for(int i=0; i < columns.length; i++) {
				String single = " (" + columns[i] + " LIKE ? " + 
					CONNECTOR_OR + " " + 
					columns[i] + "='')";
				if(i==0) {
					sql = sql + single;
				} else {
					sql = sql + " " + connector + " " + single;
				}
			}
			sql = sql + ") ";
			return sql;
		}
	}

	/**
	 * Swaps the product with its neighbour in the same group by exchanging Position values. Moving
	 * up from position 1 does nothing; moving down from the last row finds no neighbour and also
	 * does nothing.
	 */
	public void moveProduct(String productIdentifier, int DIRECTION) throws Exception {
		if(productIdentifier == null) {
			throw new NullPointerException(
					"parameter 'productIdentifier' in moveProduct-method " + 
					"defaultproductHandler-class was null");
		}
		// 0 = up, 1 = down
		if(DIRECTION != DIRECTION_UP && DIRECTION != DIRECTION_DOWN) {
			throw new IllegalArgumentException(
					"parameter DIRECTION was invalid. The value should be " +
					"from defined constants in the ProductHandler interface");
		}
		String productId = productIdentifier;
		PreparedStatement stmt = con.prepareStatement("select * from " + PRODUCT_TABLE + 
				" where " + ID_COLUMN + "= ?");
		stmt.setString(1, productId);
		ResultSet rs = stmt.executeQuery();
		rs.next();
		int position = rs.getInt(POSITION_COLUMN);
		String group_id = rs.getString(GROUP_COLUMN);
		rs.close();
		stmt.close();
		// swap matches by position and group, so it must run while the product still holds its old
		// position; run after move, it would also catch the product itself.
		PreparedStatement swap = con.prepareStatement("update " + PRODUCT_TABLE + " set " + 
				POSITION_COLUMN + "= ? where " + POSITION_COLUMN + "= ? and " + 
				GROUP_COLUMN + "= ?");
		PreparedStatement move = con.prepareStatement(" update " + PRODUCT_TABLE + " set " + 
				POSITION_COLUMN + "= ? where " + ID_COLUMN + "= ?");
		if(DIRECTION == DIRECTION_UP && position > 1) {
			swap.setInt(1, position);
			swap.setInt(2, position-1);
			swap.setString(3, group_id);
			swap.executeUpdate();
			move.setInt(1, position-1);
			move.setString(2, productId);
			move.executeUpdate();
		} else if(DIRECTION == DIRECTION_DOWN) {
            int next1 = -1;
			swap.setInt(1, position);
			swap.setInt(2, position+1);
			swap.setString(3, group_id);
			// executeUpdate returns the number of rows changed; 0 means no row follows, so the
			// product keeps its position.
			next1 = swap.executeUpdate();
			if(next1 != 0) {
				move.setInt(1, position+1);
				move.setString(2, productId);
				move.executeUpdate();
			}
		}
		swap.close();
		move.close();
	}
	
	/**
	 * Writes the boolean as the text 'true' or 'false', the form the excludeHidden filters compare
	 * against.
	 */
	public void setProductVisibility(String[] productIdentifiers, boolean visible) throws Exception {
		PreparedStatement stmt = con.prepareStatement("UPDATE " + PRODUCT_TABLE + 
                " SET " + VISIBLE_COLUMN + "='" + visible + "' WHERE " +
                arrayToSQL(ID_COLUMN, productIdentifiers));
        setValues(stmt, 1, productIdentifiers);
        stmt.executeUpdate();
		stmt.close();
	}
    
    /**
     * Appends copies of all products of fromGroup, in their current order, to the end of toGroup.
     */
    public void copyProducts(String fromGroup, String toGroup) throws Exception {
        if(fromGroup == null) {
            throw new IllegalArgumentException("fromGroup cannot be null");
        }
        if(toGroup == null) {
            throw new IllegalArgumentException("toGroup cannot be null");
        }
        
        ProductEnumeration pe = getProductsInGroup(fromGroup, false);
        ProductModel[] products = new ProductModel[pe.size()];
        for(int i=0; pe.hasMoreProducts() && i<products.length; i++) {
            products[i] = pe.nextProduct();
        }
        addProduct(products, toGroup);
    }

    public void copyContent(String fromGroup, String toGroup) throws Exception {
        copyProducts(fromGroup, toGroup);
    }

    /**
     * Moves all rows of fromGroup to the end of toGroup; with position max+1 the shift in
     * transferProduct moves no target rows, and the renumbering then closes the gap.
     */
    public void transferContent(String fromGroup, String toGroup) throws Exception {
        if(fromGroup == null) {
            throw new IllegalArgumentException("fromGroup cannot be null");
        }
        if(toGroup == null) {
            throw new IllegalArgumentException("toGroup cannot be null");
        }
        
        int position = getGroupMaxPosition(toGroup) + 1;

        ProductEnumeration pe = getProductsInGroup(fromGroup, false);
        String[] ids = new String[pe.size()];
        for(int i=0; pe.hasMoreProducts() && i<ids.length; i++) {
            ids[i] = pe.nextProduct().getID();
        }

        transferProduct(ids, toGroup, position);
    }

    /**
     * Collects the IDs of every product in the group, hidden ones included, and deletes them along
     * with their pictures.
     */
    public void deleteContent(String groupIdentifier) throws Exception {
        ProductEnumeration pe = getProductsInGroup(groupIdentifier);
        String[] ids = new String[pe.size()];
        int index = 0;
        while(pe.hasMoreProducts()) {
            ProductModel p = pe.nextProduct();
            ids[index] = p.getID();
            index++;
        }
        pe.close();
        deleteProduct(ids);
    }
}
