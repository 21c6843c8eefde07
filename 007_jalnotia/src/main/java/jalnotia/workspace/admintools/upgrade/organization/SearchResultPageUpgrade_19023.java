/*
 * Adds a search result page (type 20) to every theme that has a type 3 page but no type 20 page
 * yet, and clones the type 3 page's content into it. execute walks the type 3 pages, checks the
 * theme for an existing type 20 page, inserts the new Page row and passes both page ids to
 * copyElementTableData. That method clones each element and hands each old/new element id pair to
 * CopyProductListTemplateTableData, which clones the element's product list template. Every step
 * uses the caller's Connection, and new ids are read back as generated keys so each level can
 * point its children at the copy.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * Subclass of DatabaseUpgrade whose whole effect is in execute; upgradesToVersion and
 * upgradeInstructions only return constants.
 */
public class SearchResultPageUpgrade_19023 extends DatabaseUpgrade {

   
    /**
     * Schema version this step brings the database to, returned by upgradesToVersion.
     */
    public static final Long VERSION = 19023L;
    
    public long upgradesToVersion() {
        return VERSION;
    }
    
    public void execute(Connection con) throws Exception {
       
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
           
            stmt = con.createStatement(); 
            // Each type 3 page is a copy source; its id and theme drive one pass of the loop
            // below.
            rs = stmt.executeQuery("SELECT * FROM Page where typeId = 3");
            
            while (rs.next()){
                Long pageId = rs.getLong("id");
                // getLong returns 0 for a SQL NULL themeId, so such a page is checked and copied
                // under theme 0.
                Long themeId = rs.getLong("themeId");
                boolean isSearchPageAlready = false;
                
                Statement existingStmt = null;
                ResultSet existingRs = null;
                try{
                    existingStmt = con.createStatement();
                    // The check runs once per source page on the same connection as the insert
                    // below, so a second type 3 page in the same theme finds the page just created
                    // and is skipped; each theme gets at most one new type 20 page from a run.
                    existingRs = existingStmt.executeQuery("SELECT * FROM Page " +
                                                                        "WHERE themeId = " + themeId + " " +
                                                                        "AND typeId = 20");
                    if (existingRs.next()){
                        isSearchPageAlready = true;
                    }
                }finally{
                    if (existingStmt != null){
                        existingStmt.close();
                    }
                    if (existingRs != null){
                        existingRs.close();
                    }
                }
                // Themes that already have a type 20 page are left as they are, including that
                // page's elements.
                if (!isSearchPageAlready){
                Statement insertStmt = null;
                try{
                    insertStmt = con.createStatement();
                    insertStmt.execute("INSERT INTO Page(themeId, typeId) VALUES (" + 
                            themeId + ", 20);", Statement.RETURN_GENERATED_KEYS);
                    Long searchPageId = null;
                    ResultSet searchPageIdRS = insertStmt.getGeneratedKeys();
                    try {
                       // The generated key row holds the new Page id in column 1.
                       searchPageIdRS.next();
                       searchPageId = searchPageIdRS.getLong(1);
                    }finally{
                       searchPageIdRS.close();
                    }
                    // Copying starts only after the new id is known, so the cloned elements
                    // reference the new page rather than the source page.
                    copyElementTableData(con, pageId, searchPageId);
                }finally{
                    if(insertStmt != null){
                        insertStmt.close();
                    }
                }
                
                }// if (!isSearchPageAlready)
            }//while rs.next
        }finally{
            // These closes run on the normal end of the loop and also when any nested step throws.
            if (rs != null) {
                rs.close();
            }
            if(stmt != null){
                stmt.close();
            }
        }  
    }
    
    /**
     * Clones every Elements row of pageId onto searchPageId: each source row is read by column
     * name and bound into one reused insert whose pageId parameter is set to the new page id. The
     * generated id of each clone is then passed on so that element's product list template is
     * copied too.
     */
    private void copyElementTableData(Connection con, Long pageId, Long searchPageId) throws SQLException{
        
        Statement stmt = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        
        try{
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT * FROM Elements where pageId = " + pageId);
         
            // The prepared insert is reused for all rows; all 11 parameters are rebound before
            // each execute, so no value carries over from the previous element.
            statement = con.prepareStatement("INSERT INTO Elements(Position, TypeID, " +
                                                                         "Html, Style, Structure, " +
                                                                         "Text, Pictures, CustomerData, " +
                                                                         "pageId, Name, CheckboxAnswers) " +
                                                                         "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                                                                         Statement.RETURN_GENERATED_KEYS);
            while (rs.next()){
             // The try sits inside the loop, so a NumberFormatException from one element is
             // swallowed and the remaining elements are still copied; if it comes after the
             // insert, that clone stays without a copied template.
             try{
                /* Copy the elements basic values. */
                Long elementId = rs.getLong("ID");
                // TypeID is read and written as a string, so its text passes through unchanged.
                String typeId = rs.getString("TypeID");
                statement.setInt(1, rs.getInt("Position"));
                statement.setString(2, typeId);
                statement.setString(3, rs.getString("Html"));
                statement.setString(4, rs.getString("Style"));
                statement.setString(5, rs.getString("Structure"));
                statement.setString(6, rs.getString("Text"));
                statement.setString(7, rs.getString("Pictures"));
                statement.setString(8, rs.getString("CustomerData"));
                // Parameter 9 is the only value not taken from the source row; it moves the clone
                // onto the new page.
                statement.setLong(9, searchPageId);
                statement.setString(10, rs.getString("Name"));
                statement.setString(11, rs.getString("CheckboxAnswers"));
                statement.execute();
                
                Long searchElementId = null;
                ResultSet genKey = statement.getGeneratedKeys();
                
                try {
                    // The key is read right after execute because the next loop pass reuses the
                    // statement and replaces it.
                    genKey.next();
                    searchElementId = genKey.getLong(1);
                }finally{
                    genKey.close();
                }
                                
                // Source and clone ids together let the template copy find the old template and
                // attach the new one to the clone.
                CopyProductListTemplateTableData(con, elementId, searchElementId);
               
             }catch (NumberFormatException e){
                 // No-op
             }
            }//while
        }finally{
            if (rs != null) {
                rs.close();
            }
            if(stmt != null){
                stmt.close();
            }
            if(statement != null){
                statement.close();
            }
        }
         
    }// copyElementTableData
    
    /**
     * Copies at most one ProductListTemplates row from elementId to searchElementId. Only the
     * first row the query returns is read, because an if is used and not a while, and an element
     * with no template row gets none. All 35 columns are bound by name from the source row except
     * ElementID, which becomes the clone's id.
     */
    private void CopyProductListTemplateTableData(Connection con, Long elementId, Long searchElementId) throws SQLException{
        
        Statement stmt = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        
        try{
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT * FROM ProductListTemplates where ElementID = " + elementId );
        
            statement = con.prepareStatement("INSERT INTO ProductListTemplates(" + 
                                             "ElementID, StartHTML, ProductHTML, " +
                                            "EndHTML, GroupingHTML, GroupSize, " +
                                            "ProductPageLinkText, AddButtonURL, QuantityFieldSize, " +
                                             "ProductPromotionGroupID, NameMaxLength, " +
                                             "NameLink, UsePaging, ProductsPerPage, " +
                                             "NextPageLinkText, PrevPageLinkText, SaveButton, " +
                                             "RestoreButton, UpdateButton, DeleteItemButton, " +
                                             "DeleteAllButton, OrderStatusSelector, PictureLink, " +
                                             "IdLink, ErrorHTML, PromotionCriteria, " + 
                                             "SearchQuery, DescriptionMaxLength, " + 
                                             "AddAllButton, OrderButton, AddItemButton, " + 
                                             "UpdateItemButton, AddToWishlistButton, " + 
                                             "AddAllWishlistButton, AddWishlistButtonURL) " +
                                             "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
                                             );
        
            if (rs.next()){
                try{
                    /* Copy the ProductListTemplates table basic values. */
                    statement.setLong(1, searchElementId);
                    statement.setString(2, rs.getString("StartHTML"));
                    statement.setString(3, rs.getString("ProductHTML"));
                    statement.setString(4, rs.getString("EndHTML"));
                    statement.setString(5, rs.getString("GroupingHTML"));
                    // getInt and getLong return 0 for SQL NULL, so null numeric columns are
                    // written as 0 in the copy.
                    statement.setInt(6, rs.getInt("GroupSize"));
                    statement.setString(7, rs.getString("ProductPageLinkText"));
                    statement.setString(8, rs.getString("AddButtonURL"));
                    statement.setInt(9, rs.getInt("QuantityFieldSize"));
                    statement.setLong(10, rs.getLong("ProductPromotionGroupID"));
                    statement.setInt(11, rs.getInt("NameMaxLength"));
                    statement.setInt(12, rs.getInt("NameLink"));
                    statement.setInt(13, rs.getInt("UsePaging"));
                    statement.setInt(14, rs.getInt("ProductsPerPage"));
                    statement.setString(15, rs.getString("NextPageLinkText"));
                    statement.setString(16, rs.getString("PrevPageLinkText"));
                    statement.setString(17, rs.getString("SaveButton"));
                    statement.setString(18, rs.getString("RestoreButton"));
                    statement.setString(19, rs.getString("UpdateButton"));
                    statement.setString(20, rs.getString("DeleteItemButton"));
                    statement.setString(21, rs.getString("DeleteAllButton"));
                    statement.setLong(22, rs.getLong("OrderStatusSelector"));
                    statement.setInt(23, rs.getInt("PictureLink"));
                    statement.setInt(24, rs.getInt("IdLink"));
                    statement.setString(25, rs.getString("ErrorHTML"));

                    // PromotionCriteria is narrowed to two values: a source value of "2" is kept,
                    // and any other string, such as "3" or "0", is written as "1".
                    String promotionCriteria = "1";
                    if (rs.getString("PromotionCriteria").equals("2"))
                        promotionCriteria = "2";

                    statement.setString(26, promotionCriteria);

                    statement.setString(27, rs.getString("SearchQuery"));
                    statement.setInt(28, rs.getInt("DescriptionMaxLength"));
                    statement.setString(29, rs.getString("AddAllButton"));
                    statement.setString(30, rs.getString("OrderButton"));
                    statement.setString(31, rs.getString("AddItemButton"));
                    statement.setString(32, rs.getString("UpdateItemButton"));
                    statement.setString(33, rs.getString("AddToWishlistButton"));
                    statement.setString(34, rs.getString("AddAllWishlistButton"));
                    statement.setString(35, rs.getString("AddWishlistButtonURL"));
                    // No generated key is requested here because nothing refers to the new
                    // template row.
                    statement.execute();
                
                }catch(NumberFormatException e){
                    // No-op    
                }
            }//if
        }finally{
            if (rs != null) {
                rs.close();
            }
            if(stmt != null){
                stmt.close();
            }
            if(statement != null){
                statement.close();
            }
        }
    }// CopyProductListTemplateTableData

    public String upgradeInstructions(Connection con) throws Exception {
        // Fixed text describing the step; the connection is not read.
        return "Search result page upgrade";
    }
    
 
}
