/*
 * Resolves template variables to text about the current request and visitor, read from the
 * ClientInfo given to the constructor. getValue turns the variable name into an index through a
 * shared indexer, so the synonym organization resolves as database. The listed tags are answered
 * from the request, session, customer or current page. Any other name goes to
 * consumeFreeHTMLVariableMessage on the ClientInfo, and its result is returned unchanged.
 */
package jalnotia.sse.client.valuesource;

import jalnotia.sse.client.ClientInfo;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.page.FreePage;
import jalnotia.workspace.visual.domain.page.WysiwygFreePage;

/**
 * A value source for general client information.
 * 
 * The client information is stored in ClientInfo -object.
 */
public class ClientInfoValueSource implements ValueSource 
{
	/**
	 * The VAR_ constants are positions in this array. Reordering one without the other would make
	 * tags return the wrong values.
	 */
	private static final String[] TAGS =
	{
		"ip",
		"theme",
		"database",
		"sessionid",
		"customer_number",
		"page_id",
		"page_name",
		"go_back_link"
	};
	
	private static final int VAR_IP = 0;
	private static final int VAR_THEME = 1;
	private static final int VAR_DATABASE = 2;
	private static final int VAR_SESSION_ID = 3;
	private static final int VAR_CUSTOMER_NUMBER = 4;
	private static final int VAR_PAGE_ID = 5;
	private static final int VAR_PAGE_NAME = 6;
	private static final int VAR_GO_BACK_LINK = 7;
	
	private static final String[][] SYNONYMS =
	{
		{"organization","database"}
	};
	
	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(TAGS,SYNONYMS);
	
	private ClientInfo info;
	
	/** Create a new instance of ClientInfoValueSource */
	public ClientInfoValueSource(ClientInfo info)
	{
		this.info = info;
	}
	
	public String getValue(String variable) throws Exception 
	{
	
		int index = indexer.getTagIndex(variable);
		
		switch(index)
		{
			case VAR_IP:
				return info.getHttpServletRequest().getRemoteAddr();
			case VAR_THEME:
				// String concatenation turns the theme into text whatever its type.
				return ""+info.getTheme();
			case VAR_DATABASE:
				return info.getDatabase();
			case VAR_SESSION_ID:
				return info.getSessionID();
			case VAR_CUSTOMER_NUMBER:
				Customer customer = info.getCustomer();
				// Null when the ClientInfo has no customer. Otherwise the number is HTML-escaped
				// before it goes into the page.
				return customer == null ? null : Utils.htmlentities(customer.getNumber());
			case VAR_PAGE_ID:
				{
					Page page = info.getPageObject();
					if(page == null)
					{	
						return null;
					}
					else
					{
						// Free pages and WYSIWYG free pages report their own id. Any other page
						// reports its type id, so two pages of the same non-free type give the
						// same page_id.
						boolean isFreePage = page.getTypeId() == FreePage.TYPE_ID || page.getTypeId() == WysiwygFreePage.TYPE_ID;
						return isFreePage ? page.getId().toString() : page.getTypeId().toString();
					}
				}
			case VAR_PAGE_NAME:
				{
					Page page = info.getPageObject();
					if(page == null)
					{
						return null;
					}
					else
					{
						boolean isFreePage = page.getTypeId() == FreePage.TYPE_ID || page.getTypeId() == WysiwygFreePage.TYPE_ID;
						// Only the two free page types supply a name, escaped for HTML. Every
						// other page yields null.
						return isFreePage ? Utils.htmlentities(page.getName()) : null;
					}
				}
			case VAR_GO_BACK_LINK:
				return info.getSavedPreviousPageURL();
		}
		
		return info.consumeFreeHTMLVariableMessage(variable);
	}
}
