package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.productresult.QueryProductResult;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.LabelValueSource;
import jalnotia.tools.template.Template;
import jalnotia.tools.template.ValueSource;
import jalnotia.util.LabelProvider;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.ReverseComparator;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * The product list frame of the product administration.<br/>
 * <br/>
 * Handles the following:
 * <ul>
 * <li>Move products up or down.</li>
 * <li>Hide/Show products.</li>
 * <li>Sorting of products.</li>
 * </ul>
 *  
 */
public class ProductListFrame extends Adminhouse implements ParameterInitializer {
	
    
	/**
	 * Session attribute key for the search keyword. doPost stores it when the list is in search
	 * view. retrieveSearchKeyword reads it before the form value, so a stored keyword wins over a
	 * newly typed one.
	 */
	private static final String SEARCH_KEYWORD_PARAMETER = "jalnotia/sse/web/admin/product/keyword";

	/**
	 * If there are more products than this there will be a pagination.
	 */
	private static final int PAGINATION_THRESHOLD = 100;
	
	private static Logger logger = Logger.getLogger(ProductListFrame.class);
	
	private static final String COMMAND_MOVE = "move";
	private static final String COMMAND_TRANSFER = "transfer";
	private static final String COMMAND_COPY = "copy";
	private static final String COPY_AS_NEW = "copyAsNew";
    private static final String COMMAND_HIDE = "hide";
    private static final String COMMAND_SHOW = "show";
    private static final String COMMAND_DELETE = "remove";
    private static final String COMMAND_DELETEASSOCIATION = "removeAssociation"; // Remove association between group and product.
    private static final String VISUAL_SEARCH = "search";
    private static final String COMMAND_SORT = "sort";
	private static final String DIRECTION_UP = "up";
	private static final String DIRECTION_DOWN = "down";
    
    /**
     * Page number is 1-based and defaults to 1. Page 1 uses the posted position unchanged.
     */
    private static final String PAGE_NR = "pageNr";
	
	/**
	 * Seperator used to join the products when they are selected.
	 */
	public static final String SPLITTER_OUTER ="--";
	
	/** used to retrieve the currently selected group */
	public static final String GROUP = "group";
	
	/**
	 * FrameSet param for selected products' IDs. String concatenated with SPLITTER_OUTER string;
	 * @see ProductListFrame#SPLITTER_OUTER
	 */
	public static final String SELECTED = "selected";
	
	/** used for the pairs between (the selected) product ids and (their parent's) group ids */
    public static final String SELECTED_GROUPS = "selected_groups";
    
    /** the command which will cause the action to execute in doPost */
    public static final String COMMAND = "command";
    
    /** the selected display type for the product list */
    public static final String VISUAL = "visual";
	
	/**
	 * FrameSet param for the product being edited.
	 */
	public static final String TARGET_PRODUCT = "target_product";
	
    /**
     * Search keyword.
     */
    private static final String KEYWORD = "keyword";
    
	/**
	 * FrameSet param for the direction of movement of the product. Value be "up" or "down".
	 */
	public static final String MOVE_DIRECTION = "direction";
    
	/**
	 * Position in the list, used for the anchor and as the insert position of copied or transferred products.
	 */
	public static final String POSITION = "position";

	/**
	 * FrameSet parameter for checking which group is associated with the product.
	 */
	public static final String ASSOCIATED_GROUP = "associatedGroup";
	
	/**
	 * FrameSet parameter for sorting the product's field.
	 */
	public static final String SORT_BY = "sort_by";
    
    /** @see ProductListFrame#SORT_BY */
    public static final int SORT_BY_NAME = 0;
    /** @see ProductListFrame#SORT_BY */
    public static final int SORT_BY_PID = 1;
    /** @see ProductListFrame#SORT_BY */
    public static final int SORT_BY_PRICE = 2;
    
    /** Error-parameter for feedback from the executed command. */
    private static final String ERROR = "errorMessage";
	
	/**
	 * FrameSet parameter for sort order.
	 */
	public static final String SORT_ORDER = "sort_order";
	
	/** @see ProductListFrame#SORT_ORDER */
	public static final int SORT_ORDER_ASCENDING = 0;
	/** @see ProductListFrame#SORT_ORDER */
	public static final int SORT_ORDER_DESCENDING = 1;
    
    /** Cookie name for product ids. */
    public static final String PROD_COOKIE_NAME = "Product_IDS";
    
    /** Cookie name for product group ids. */
    public static final String PROD_GROUP_COOKIE_NAME = "Product_Group_IDS";

	
	/**
	 * @see jalnotia.util.ParameterInitializer#initParameters(jalnotia.util.ParameterManager)
	 */
	public void initParameters(ParameterManager parameterManager) {
		// Group and target product default to 0 when absent. POSITION, SORT_BY and SORT_ORDER have
		// no default, and PAGE_NR defaults to 1.
		parameterManager.addParameter(GROUP, 4, new Long(0));
        parameterManager.addParameter(TARGET_PRODUCT, 4, new Long(0));
        parameterManager.addParameter(SELECTED, 0, "");
        parameterManager.addParameter(SELECTED_GROUPS, 0, "");
        parameterManager.addParameter(COMMAND, 0, "");
        parameterManager.addParameter(VISUAL, 0, "");
        parameterManager.addParameter(KEYWORD, 0, "");
        parameterManager.addParameter(MOVE_DIRECTION, 0, "");
        parameterManager.addParameter(POSITION, 1);
		parameterManager.addParameter(SORT_BY, 1);
		parameterManager.addParameter(SORT_ORDER, 1);
        parameterManager.addParameter(PAGE_NR, 1, new Integer(1));
		parameterManager.addParameter(ASSOCIATED_GROUP, 4);
		parameterManager.addParameter(ERROR, 0);
	}

	/**
	 * @see jalnotia.sse.Adminhouse#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Every label on the page is looked up with this session language.
		HttpSession session = getSession(req, res, null, "product");
		String lang = (String) session.getAttribute("sse.admin.lang");
        ParameterManager parameters = new ParameterManager(this, req);
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        try {
            // group may be null, so each block below that uses it checks for that first.
            ProductGroup group = pSession.loadGroup(new Long(parameters.getLong(GROUP)));
            Template template = Template.load(getClass().getResource("ProductListFrame.html"), WorkspaceDefaults.getCharsetWWW());
            writeLanguageVariables(this, lang, template);
			writeGroupVariables(template, group);
			template.setVariable(VISUAL, Utils.htmlentities(parameters.getString(VISUAL)));
            // The keyword shown in the form comes from the session first, so it survives the
            // redirect from doPost.
            template.setVariable(KEYWORD, Utils.htmlentities(this.retrieveSearchKeyword(session, parameters)));
            
            /* use tokenization to avoid double posts */
            template.setVariable("formtokeninput", jalnotia.workspace.webapp.FormToken.getTokenParameterHtml(req));
			
			// do the group headers
            if (group != null && !isSearch(parameters)) {
                // The group header appears only in the group view. The search view gets its own
                // header below.
                Template gb = template.getBlock("group");
    			writeGroupVariables(gb, group);
    			gb.write();
            }
            
			// do the keyword search headers
			if (this.isSearch(parameters)) {
				Template kw = template.getBlock("search");
				kw.write();
			}
			
            // do the products
			if (group != null && group.isRoot() == false && !this.isSearch(parameters)) {
				// In the group view, products are listed only for a non-root group.
				CurrencyFormat format = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
				this.printProducts(template, parameters, pSession, lang, format);
			}

            // do the search result
            if (this.isSearch(parameters)) {
                // retrieve keyword from the session or from the form (in that order)
                String searchKeyword = this.retrieveSearchKeyword(req.getSession(), parameters);
                
                // put it in the parameters to be used outside the doGet invocation and in the future (view-all parameter scheme)
                parameters.setParameter("keyword", searchKeyword);
                CurrencyFormat format = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
                this.printProducts(template, parameters, pSession, lang, format);
            }
            
            /** Update the status indicator in the frame to hide himself. */
            template.setVariable("statusIndicatorHide", "statusIndicator_hideAll();");
			
			// Set by doPost in the redirect URL. Empty means no command failed.
			String errorMessage = parameters.getString(ERROR);
            if (errorMessage != null && errorMessage.length() > 0) {
				Template errorBlock = template.getBlock("errorMessage");
				errorBlock.setVariable("message", Utils.htmlentities(errorMessage));
				errorBlock.write();
			}
			template.write();
			
			// Send output to the client.
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			out.println(template.toString());
			out.flush();
			out.close();
        } catch (Exception e) {
            // Any failure, such as an unparsable id, is rethrown wrapped. Output is written only
            // after the template is complete, so no partial page is sent.
            throw new WorkspaceExceptionWrapper(e);
        }
	}
	
	/**
	 * @see jalnotia.sse.Adminhouse#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		this.getSession(req, res);
        
        /* the FormToken ensures that a form can only be posted once */
        FormToken.controlForm(req, res);
		
        ParameterManager parameters = new ParameterManager(this, req);
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        try {
            ProductGroup group = pSession.loadGroup(new Long(parameters.getLong(GROUP)));
            // TARGET_PRODUCT defaults to 0. A non-numeric value throws here and the whole post
            // fails through the wrapper below.
            Product product = pSession.loadProduct(new Long(parameters.getString(TARGET_PRODUCT)));
    
            // Add an error string to display when all operations are done.
            String errorMessage = "";
            String[] selectedProducts;
            String[] selectedProductGroups;
            
            // Split the selected product ids and their group ids, used by the transfer and copy commands.
            selectedProducts = Utils.split(parameters.getString(SELECTED), ProductListFrame.SPLITTER_OUTER);
            // Product and group ids are matched by index: the n-th group id belongs to the n-th
            // product id.
            selectedProductGroups = Utils.split(parameters.getString(SELECTED_GROUPS), ProductListFrame.SPLITTER_OUTER);
            // An empty selection is forced to zero-length arrays, whatever split returns for an
            // empty string. Transfer and copy then treat it as nothing selected.
            if ("".equals(parameters.getString(SELECTED))) {
                selectedProducts = new String[0];
                selectedProductGroups = new String[0];
            }
            
            /* consume parameters */
            parameters.setParameter("selected", "");
            // Cleared so the redirect query does not carry the selection into the next request.
            parameters.setParameter("selected_groups", "");
    
            String anchor = "";
    
            // Only one command runs per post. An empty command does nothing and gives no error.
            String command = parameters.getString(COMMAND);
            
            // Handle commands. NOTE: Always set the command back to blank since it should only
            // be executed once.
            if (command.equals(ProductListFrame.COMMAND_MOVE)) {
                if (product == null) {
                    errorMessage = "Target product not found";
                } else if (group == null) {
                    errorMessage = "Target group not found";
                } else {
                    String direction = parameters.getString(ProductListFrame.MOVE_DIRECTION);

                    /* consume parameters */
                    parameters.setParameter(ProductListFrame.MOVE_DIRECTION, "");
                    // The anchor is the position on the current page, so the browser scrolls back
                    // to the moved row.
                    anchor = "#" + parameters.getInt(ProductListFrame.POSITION);
                    if (direction.equals(ProductListFrame.DIRECTION_UP)) {
                		pSession.moveUp(group, product);
                    } else if (direction.equals(ProductListFrame.DIRECTION_DOWN)) {
                        pSession.moveDown(group, product);
                    }
                }
            } else if (command.equals(ProductListFrame.COPY_AS_NEW)) {
                if (product == null) {
                    errorMessage = "Target product not found";
                } else if (group == null) {
                    errorMessage = "Target group not found";
                } else {
                    pSession.duplicateProduct(product, group);
                    // The anchor row is one above the original's index in the group. For example,
                    // an original at index 4 gives "#3".
                    int index = group.getProducts().indexOf(product) - 1;
                    anchor = "#" + index;
                }
            } else if (command.equals(ProductListFrame.COMMAND_TRANSFER)) {
                if (selectedProducts.length > 0) {
                    if (group == null) {
                        errorMessage = "Target group not found";
                    } else {
                        // load a map of product objects associated with their groups
                        Map productGroupPairs = ProductListFrame.loadPairs(selectedProducts, selectedProductGroups, pSession);

                        // Page numbers are 1-based, and position is relative to the page shown.
                        int page = parameters.getInt(PAGE_NR);
                        int position = parameters.getInt(POSITION);
                        // if the page is the first insert the products in the specified position
                        // if the page is not the first then calculate the position 
                        int moveToPosition = page == 1 ? position : ((page - 1) * jalnotia.sse.web.admin.product.ProductListFrame.PAGINATION_THRESHOLD) + position;
                        
                        
                        // move products to (below) the current parent group
                        pSession.transferProducts(productGroupPairs, group, moveToPosition);
                        // The anchor keeps the page-relative position, not moveToPosition, because
                        // rows are numbered from 0 on every page.
                        anchor = "#" + parameters.getInt(ProductListFrame.POSITION);
                    }
                }
            } else if (command.equals(ProductListFrame.COMMAND_COPY)) {
                if (selectedProducts.length > 0) { // only do the following if something is selected
                    if (group == null) {
                        errorMessage = "Target group not found";
                    } else {
                        // load a list of the selected product objects
                        List products = ProductListFrame.loadProducts(selectedProducts, pSession);

                        // Same page-to-index arithmetic as transfer: page 2, position 10 gives 1 *
                        // 100 + 10 = 110.
                        int page = parameters.getInt(PAGE_NR);
                        int position = parameters.getInt(POSITION);
                        // if the page is the first insert the products in the specified position
                        // if the page is not the first then calculate the position 
                        int moveToPosition = page == 1 ? position : ((page - 1) * jalnotia.sse.web.admin.product.ProductListFrame.PAGINATION_THRESHOLD) + position;
                        
                        // copy products into the current group
                        pSession.copyProducts(products, group, moveToPosition);
                        anchor = "#" + parameters.getInt(ProductListFrame.POSITION);
                    }
                }
            } else if (command.equals(ProductListFrame.COMMAND_HIDE)) {
        
                if (product == null) {
                    errorMessage = "Target product not found";
                } else {
                    product.setVisible(false); // hide this product
                    pSession.save(product);
                    anchor = "#" + parameters.getInt(ProductListFrame.POSITION);
                }
            } else if (command.equals(ProductListFrame.COMMAND_SHOW)) {
                if (product == null) {
                    errorMessage = "Target product not found";
                } else {
                    product.setVisible(true); // show this product
                    pSession.save(product);
                    anchor = "#" + parameters.getInt(ProductListFrame.POSITION);
                }
            } else if (command.equals(ProductListFrame.COMMAND_SORT)) {
                // An illegal sort field or order skips the sort silently, without an error
                // message.
                if (parameters.wasIllegal(ProductListFrame.SORT_BY) || 
					parameters.wasIllegal(ProductListFrame.SORT_ORDER)) {
                        // nothing
                } else if (group == null) {
                    errorMessage = "Target group not found";
                } else {
                    Comparator comparator = null;
                    // Values follow SORT_BY_NAME, SORT_BY_PID and SORT_BY_PRICE.
                    switch (parameters.getInt(ProductListFrame.SORT_BY)) {
                        case ProductListFrame.SORT_BY_NAME:
                            comparator = Product.PRODUCT_NAME_COMPARATOR;
                            break;
                        case ProductListFrame.SORT_BY_PID:
                            comparator = Product.PRODUCT_ITEMCODE_COMPARATOR;
                            break;
                        case ProductListFrame.SORT_BY_PRICE:
                            comparator = Product.PRODUCT_PRICE_COMPARATOR;
                            break;
                    }
                    // Reverse order.
                    if (parameters.getInt(ProductListFrame.SORT_ORDER) == ProductListFrame.SORT_ORDER_DESCENDING)
                        comparator = new ReverseComparator(comparator);

                    // The group's products are reordered first, and update then stores the group
                    // with the new order.
                    group.sortProducts(comparator);
                    pSession.update(group);
                }
            } else if (command.equals(ProductListFrame.COMMAND_DELETE)) {
                if (product == null) {
                    errorMessage = "Target product not found";
                } else {
                    // The position is read before the product is deleted.
                    anchor = "#" + parameters.getInt(ProductListFrame.POSITION);
                    // This deletes the product itself, not only its link to this group.
                    // removeAssociation below only unlinks it.
                    pSession.delete(product);
                }
            } else if (command.equals(ProductListFrame.COMMAND_DELETEASSOCIATION)) {
                if (product == null) {
                    errorMessage = "Target product not found";
                } else if (!parameters.wasGiven(ProductListFrame.ASSOCIATED_GROUP)) {
                    errorMessage = "Associated group not found";
                } else {
                    anchor = "#" + parameters.getInt(ProductListFrame.POSITION);
                    // Disassociate product from group.
                    ProductGroup assGroup = pSession.loadGroup(new Long(parameters.getLong(ASSOCIATED_GROUP)));
                    // Unlinks the product from the group given by ASSOCIATED_GROUP, which may
                    // differ from the listed group. The product itself is kept.
                    if (assGroup == null) {
                        errorMessage = "Associated group not found";
                    } else {
                        assGroup.removeProduct(product);
                        pSession.save(assGroup);
                    }
                }
            } else if (command.length() > 0) {
				// The unknown command name is echoed into the message shown after the redirect.
				errorMessage = "Unknown command '" + command + "'.";
			}
    		// Cleared before the redirect URL is built, so the command is not carried into it.
    		parameters.setParameter("command", "");
			
            /* reset the values that are passed on in the redirect */
    		parameters.setParameter("target_product", 0);
			// Per-command values are reset so they are not repeated in the redirect URL.
			parameters.setParameter("associatedGroup", 0);
			parameters.setParameter("selected", "");
			parameters.setParameter("selected_groups", "");
			parameters.setParameter("position", "");
			parameters.setParameter("sort_by", 0);
			parameters.setParameter("sort_order", 0);
			
			// The message is also appended explicitly to the redirect URL below.
			parameters.setParameter(ERROR, errorMessage);
			
            // Redirect back to the list.
			String delimitr = "&";
			// With no parameters in the query, the anchor and its delimiter are dropped.
			if (parameters.toString(1).equals("")) {
				delimitr = "";
				anchor = "";
			}
            if (this.isSearch(parameters)) {
                // Stored so the next GET lists the same search. retrieveSearchKeyword prefers this
                // session value over the form.
                req.getSession().setAttribute(SEARCH_KEYWORD_PARAMETER, parameters.getString(KEYWORD));
            }
            
            // Redirect after post: reloading the resulting page repeats only the GET, not the
            // command.
            res.sendRedirect(AdminRoot + "ProductListFrame" + parameters.toString(1) + "&" + ERROR + "=" + errorMessage + delimitr + anchor);
        } catch (Exception e) {
            throw new WorkspaceExceptionWrapper(e);
        }
	}
	

	/**
	 * Loads the Products with the given ids.
	 * @param selectedProducts the ids of the selected products
	 * @param pSession
	 * @return a list of Product objects
	 */
	public static List loadProducts(String[] selectedProducts, ProductSession pSession) throws Exception {
		// Every id must parse as a long. One bad id throws and aborts the whole copy, unlike
		// loadPairs, which skips it.
		Long[] ids = new Long[selectedProducts.length];
		for(int i = 0; i < ids.length; i++) {
			ids[i] = new Long(selectedProducts[i]);
		}
		// The selection order is passed on unchanged.
		List idList = Arrays.asList(ids);
		return pSession.loadProducts(idList);
	}

    /**
     * Create a map of Products and their group objects according to the given (already selected) arrays of composite keys.
     *
     * @param selectedProducts the product ids from the selected products' composite keys in an array
     * @param selectedGroups product group ids associated with the selected products' ids in an array
     * @param pSession
     * @return a linked hash map of Product objects associated with their ProductGroup
     */
    public static Map loadPairs(String[] selectedProducts, String[] selectedGroups, ProductSession pSession) throws Exception {
        // LinkedHashMap keeps the selection order for the transfer. A product selected twice keeps
        // its first place and takes the later group.
        Map pairs = new LinkedHashMap();
        
    		Long id = null;
    		Long gid = null;
    		for (int i=0; i < selectedProducts.length; i++) {
    			try {
    				// Unparsable or unknown product ids are skipped without an error.
    				id = Long.parseLong(selectedProducts[i]);
    			} catch (NumberFormatException nfe) {
    				id = null;
    			}
    			if (id != null) {
    				Product product = pSession.loadProduct(id);
    				if (product != null) {
    					// Reset for every product so a previous group id is never reused.
    					gid = null;
    					// The group array may be shorter than the product array. A missing or
    					// unparsable group id maps the product to null.
    					if (i < selectedGroups.length)
    						try {
    							gid = Long.parseLong(selectedGroups[i]);
    						} catch (NumberFormatException nfe) {
    						}
    					if (gid == null) {
    						pairs.put(product, null);
    					} else
    						pairs.put(product, pSession.loadGroup(gid));
    				}
    			}
    		}
        return pairs;
    }

	/**
	 * Labels are set as global variables so nested blocks see them too. lang is set alongside
	 * them.
	 */
	public static void writeLanguageVariables(LabelProvider labelProvider, String lang, Template template) throws Exception {
		ValueSource labelSource = new LabelValueSource(labelProvider, lang);
		template.setGlobalVariablesFromSource(labelSource);
		template.setGlobalVariable("lang", lang);
	}

	/**
	 * Handles the printing of products.
	 * 
	 * @param template
	 * @param parameters
	 * @param pSession
	 * @param lang
	 * @throws Exception
	 */
	public void printProducts(Template template, ParameterManager parameters, ProductSession pSession, String lang, CurrencyFormat format) throws Exception {
		// The group is reloaded here rather than passed in, and it may be null.
		ProductGroup group = pSession.loadGroup(new Long(parameters.getLong(GROUP)));
        
        QueryProductResult result;
        if (this.isSearch(parameters)) {
            List groups = new LinkedList();
            // A search is limited to the current group when there is one. Otherwise the group list
            // stays empty.
            if (group != null)
                groups.add(group);
            result = pSession.pagedFindWithKeyword(parameters.getString(ProductListFrame.KEYWORD), groups, false);    // invisible products are included and marked as hidden
        } else
            result = pSession.pagedGroupList(group);

        Template block;
		Template products = template.getBlock("products");
        
        // In the group view these blocks come before the rows. The search view has neither.
        if (!this.isSearch(parameters)) {
            // write the single group view options before the products
            block = products.getBlock("singlegroupview");
            block.write();

            // as well as the paste header
            block = products.getBlock("firstpastetarget");
            block.write();
        }
        
        // handle pagination
        this.doPagination(template, lang, parameters, result);
        
        // get a list of the products in the current page to be printed
		List productList = result.list();
        
		// Rows come from result.list(), called after doPagination has set the page size and
		// number.
		block = products.getBlock("singleproduct");
		
		// used for the paste target positioning (inserts products after the block)
		int i = 0;
        
        // i counts rows on this page only and restarts at 0 on every page.
        for (Iterator iter=productList.iterator(); iter.hasNext();) {
			Product p = (Product)iter.next();
			// Class and show/hide label are set globally on each pass so nested blocks of this row
			// pick them up.
			if (p.isVisible()) {
				block.setGlobalVariable("tdclass", "visibleProduct");
				block.setGlobalVariable("showhidetext", "" + this.getLabel("hide", lang));
			} else {
				block.setGlobalVariable("tdclass", "hiddenProduct");
				block.setGlobalVariable("showhidetext", "" + this.getLabel("show", lang));
			}
			// position is page-relative: 0 is the first row of the current page.
			block.setVariable("position", "" + i);
			block.setVariable("product.id", "" + p.getId());
			block.setVariable("product.visible", "" + p.isVisible());
			block.setVariable("product.name",  Utils.htmlentities(p.getName()));
			block.setVariable("product.itemcode",  "" + Utils.htmlentities(p.getItemCode()));
			block.setVariable("product.price",  "" + format.format(CurrencyFormat.SIDE_ADMIN, p.getPrice()));
			writeLanguageVariables(this, lang, block);
			writeGroupVariables(block, group);
            
            Template pheader;
            if (!this.isSearch(parameters)) {
                // do the headers for the single product in the group view
                pheader = block.getBlock("groupheader");
                
                // write past target header (used when inserting copied products)
                Template pasteTarget = block.getBlock("pastetarget");
                
                /* the position of the paste is one more than the position of the current product
                 * - as such, first time (i=0) the position is 1 (insert below the first product)
                 */
                // TODO: calculate position when pagination is present based on the page number
                pasteTarget.setVariable("position", "" + (i+1)); // take +1 to make it the position BELOW the current product
                // The paste position is i + 1 on this page. For copy and transfer, doPost adds
                // (page - 1) * 100 to it.
                pasteTarget.write();

                // write group view copy button (used when selecting one product to be copied)
                Template copyButton = block.getBlock("copybutton");
                copyButton.setVariable("product.id", "" + p.getId());
    			writeGroupVariables(copyButton, group);
                copyButton.write();
            } else
                pheader = block.getBlock("searchheader");

			pheader.setVariable("position", "" + i);
			pheader.setVariable("product.id", "" + p.getId());
			pheader.setVariable("product.itemcode", "" + Utils.htmlentities(p.getItemCode()));
			writeGroupVariables(pheader, group);
            pheader.write();
			
			// do the tree structure, see where this product is
			Template trees = block.getBlock("tree");
			// One tree entry is written per parent group, so a product in several groups shows
			// each path.
			Set parents = p.getParents();
			for (Iterator par=parents.iterator();par.hasNext();) {
				ProductGroup g = (ProductGroup)par.next();
				if (this.isSearch(parameters)) {
					Template st = trees.getBlock("searchtools");
					st.setVariable("product.id", "" + p.getId());
					st.setVariable("product.itemcode", "" + Utils.htmlentities(p.getItemCode()));
					writeGroupVariables(st, g);
					st.write();
				}
				trees.setVariable("position", "" + i);
				trees.setVariable("product.parents.size", "" + parents.size());
				trees.setVariable("product.id", "" + p.getId());
				trees.setVariable("group.id", "" + g.getId());
				trees.setVariable("group.path", Utils.htmlentities(g.getPath()));
				trees.write();
			}
			block.write();
			i++;
		}

        products.write();
	}


    private boolean isSearch(ParameterManager parameters) {
        // Any VISUAL value other than "search" means the group view.
        return parameters.getString(VISUAL).equals(VISUAL_SEARCH);
    }
	
	private void writeGroupVariables(Template block, ProductGroup group) {
		// With a null group nothing is set, and the group placeholders stay unfilled.
		if (group != null) {
			block.setVariable("group.id", "" + group.getId());
			block.setVariable("group.name", "" + Utils.htmlentities(TextUtils.getNullAsEmpty(group.getName())));
		}
	}

    private void doPagination(Template template, String lang, ParameterManager parameters, QueryProductResult result) throws Exception {
        // More than 100 results paginate, while exactly 100 show on one page. For example, 250
        // results give three pages of up to 100.
        boolean paginated = result.size() > PAGINATION_THRESHOLD;

        if (paginated) {
            result.setPageSize(PAGINATION_THRESHOLD);
            // The page number comes from PAGE_NR, which defaults to 1.
            result.setPageNumber(parameters.getInt(PAGE_NR));
        }

        // Assign the current page number.
		template.setVariable("current.page", "" + result.getPageNumber());
        
        // allways need the amount (number of products in total)
        template.getBlock("products").setVariable("amount", "" + result.size());

        if (paginated) {
            // Every block named "pagination" gets the same values.
            List paginationBlocks = template.getBlock("products").getBlocks("pagination");
            for (Iterator i = paginationBlocks.iterator(); i.hasNext();) {
                Template paginationBlock = (Template)i.next();
                // Assign the current page number and total page amount to the pagination block
                paginationBlock.setVariable("current.page", "" + result.getPageNumber());
                paginationBlock.setVariable("total_pages", "" + result.pageAmount());
                paginationBlock.setVariable("amount", "" + result.size());
                ProductListFrame.writeLanguageVariables(this, lang, paginationBlock);
                paginationBlock.write();
            }
        }
    }

    /**
     * retrieves the search keyword from the current session, or else from the parameters
     * @param session
     * @param parameters
     * @return the search keyword, or an empty string
     */
    private String retrieveSearchKeyword(HttpSession session, ParameterManager parameters) {
        // The session value wins. Nothing in this class removes it, so while it exists the form
        // value is ignored.
        String searchKeyword;
        // first check session and take that one as search keyword
        if (session.getAttribute(jalnotia.sse.web.admin.product.ProductListFrame.SEARCH_KEYWORD_PARAMETER) != null) {
            searchKeyword = session.getAttribute(jalnotia.sse.web.admin.product.ProductListFrame.SEARCH_KEYWORD_PARAMETER).toString();
        }
        else {
            if (parameters.getString(jalnotia.sse.web.admin.product.ProductListFrame.KEYWORD) != null) {
                // The form value and the session value are both returned as given.
                searchKeyword = parameters.getString(jalnotia.sse.web.admin.product.ProductListFrame.KEYWORD);
            }
            else
                searchKeyword = "";
        }
        return searchKeyword;
    }
}
