/*
 * Serves the admin popup page that edits one product: it loads an existing product, or creates one
 * under a group, inside a product session taken from the persister. It then handles the page view
 * that was just submitted (cancel reverts it, a type switch replaces the product type, an edited
 * page is committed and saved). Next it picks the view to show and renders it inside a form that
 * carries the editing state in hidden fields. Views are built by reflection from a numeric ID and
 * share one beans map. The product session is also stored as a request attribute for code that
 * reads it through the static getter. POST is handled exactly like GET.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;
import org.hibernate.ObjectNotFoundException;

import jalnotia.file.ThumbPicture;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductType;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.web.admin.product.p024.View;
import jalnotia.tools.template.Template;
import jalnotia.tools.template.TemplateVisitor;
import jalnotia.util.HttpServletRequestProxy;
import jalnotia.util.LabelProvider;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Products and services.
 * 
 */
public class P024 extends Adminhouse implements LabelProvider, ParameterInitializer {

    /**
     * Used only to log a failed product type lookup during a type switch.
     */
    private static Logger logger = Logger.getLogger(P024.class);

    /**
     * Parameter for product ID.
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * Parameter for parent group ID.
     */
    public static final String GROUP_ID = "group_id";
    /**
     * Parameter for page that has just been submitted.
     */
    public static final String SUBMITTED_PAGE = "submitted_page";
    /**
     * Parameter for page that is being shown.
     */
    public static final String SHOWN_PAGE = "shown_page";

    /**
     * Attribute key under which the product session is stored in the request.
     */
    private static final String PRODUCT_SESSION_ATTRIBUTE_NAME 
        = "workspace.P024.pSession";

    /**
     * Maximum number of characters to show for the next/previous product's
     * name in the user interface.
     */
    private static final int NEXT_PREVIOUS_PRODUCTNAME_MAX_LENGTH = 20;

    /**
     * Maximum number of characters to show for the current product's
     * name in the user interface.
     */
    private static final int CURRENT_PRODUCTNAME_MAX_LENGTH = 37;

    /**
     * @see jalnotia.util.ParameterInitializer#initParameters(jalnotia.util.ParameterManager)
     */
    public void initParameters(ParameterManager pm) {
        // The two ID parameters get no default, so wasGiven and wasIllegal decide whether an
        // existing product is edited. SUBMITTED_PAGE defaults to -1, which doGet reads as "no page
        // was submitted", and SHOWN_PAGE defaults to 7, the view shown when none is requested.
        pm.addParameter(PRODUCT_ID, 4);
        pm.addParameter(GROUP_ID, 4);
        pm.addParameter(SUBMITTED_PAGE,
                        1,
                        new Integer(-1));
        pm.addParameter(SHOWN_PAGE,
                        1,
                        new Integer(7));
    }

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Create a view according to the view ID. 
     * @param viewID the view ID
     * @param beans the beans needed by the view
     * @param labels the label resource
     * @param req the HTTP servlet request
     * @return the new view
     * @throws Exception if any error occurs
     */
    public View createView(int viewID, Map<String, Object> beans,
            LabelResource labels, HttpServletRequest req) throws Exception {

        // The class name is the fully qualified View name with the ID appended, so viewID 7 loads
        // jalnotia.sse.web.admin.product.p024.View7. An ID with no such class makes Class.forName
        // throw, and doGet wraps that exception. The class needs an accessible no-argument
        // constructor for newInstance.
        View view = (View) Class.forName(
                        View.class.getName()+ viewID).newInstance();
        // init must run before revert, commit or render are called. Every view gets the same beans
        // map, so the submitted and shown views work on the same product object.
        view.init(beans, labels, req);
        return view;
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // The admin language selects the labels, and the admin user is recorded as the product's
        // modifier whenever the product is created or saved.
        HttpSession session = getSession(req, res);
        String lang = (String) session.getAttribute("sse.admin.lang");
        String user = (String) session.getAttribute("sse.admin.user");
        String action = TextUtils.getNullAsEmpty(req.getParameter("action"));
        String userMessage = null; 
        HttpServletRequestProxy proxy = null;
        try {
            // From here on req is the proxy's wrapped request. The proxy's temporary directory is
            // removed in the finally block, whether the request succeeds or fails.
            proxy = new HttpServletRequestProxy(req);
            req = proxy.getProxy();
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            // Reads request values using the names, kinds and defaults registered in
            // initParameters.
            ParameterManager parameters = new ParameterManager(this, req);

            // Label resource.
            LabelResource labels = new LabelResource(this, lang);


            // Load product using the following principles:
            // * Determine group_id (parent) and product_id from
            //   request parameters.
            // * Open product session.
            // * If product_id was given as parameter, load product
            //   from session.
            // * Otherwise, create new product and save it to session.
            
            ProductSession pSession 
                = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
            // Stored before any view is created, so views and other code can reach the session
            // through getProductSessionFromRequest during this request.
            putProductSessionToRequest(pSession, req);
            
            Product product;
            ProductGroup parent;
            
            // A PRODUCT_ID that is given but illegal counts as not given, so control falls through
            // to the branch that creates a new product.
            if (parameters.wasGiven(PRODUCT_ID)
                    && !parameters.wasIllegal(PRODUCT_ID)) {
                
                product = pSession.loadProduct(
                        new Long(parameters.getLong(PRODUCT_ID)));
                // The group is kept as parent only when the loaded product really lists it among
                // its parents. Otherwise parent stays null, which later turns off prev/next
                // navigation, the redirects and the group path.
                ProductGroup someGroup = pSession.loadGroup(
                        new Long(parameters.getLong(GROUP_ID)));
                // A null product is not handled here. It reaches the alert check below.
                if (product != null && product.getParents().contains(someGroup)) {
                    parent = someGroup;
                } else {
                    parent = null;
                }
            } else {

                // If we're creating a new product, we expect
                // GROUP_ID to always be given in request. Therefore, it
                // is loaded below without the need for checking the
                // value. If it is given incorrectly, an exception is thrown.
                parent = pSession.loadGroup(
                        new Long(parameters.getLong(GROUP_ID)));
    
                // No product is created for an unknown group. Only a plain-text message is
                // written.
                if (parent == null) {
                    out.println("group parameter (group_id) is not valid.");
                    return;
                }
                
                ProductManager manager = ManagerFactoryLocator.getManagerFactory().getProductManager();
                
                // Create product and save.
                product = new Product(manager.getVatCategories().iterator().next(), 
                                      pSession);
                product.setModifier(user);
                // The item code comes from the session, which is responsible for making it unique.
                product.setItemCode(pSession.generateUniqueItemCode());
                // The product is linked to its group and both are persisted at once, so the
                // product has an ID for the hidden field, the redirects and the opener anchor.
                parent.addProduct(product);
                pSession.save(product);
                pSession.update(parent);
                
            }
            
            // Reached only when an existing product could not be loaded. It shows a localized
            // alert and closes the popup window.
            if (product == null) {
                out.println( getHead().addElement(getBody().addElement(
                    (new Script()).setType("text/javascript").setLanguage("JavaScript").addElement("alert(\"" + labels.getLabel("product_exist_error") + "\"); self.close();")
                )) );
                return;
            }

            // Beans for views.
            Map<String,Object> beans = new HashMap<String,Object>();
            // These keys are what the views read from the shared beans map.
            beans.put("product", product);
            beans.put("status", product.getInventory());
            beans.put("labels", labels);

            // Handle submitted page.
            boolean allValid = true;
            // With no parameters at all these are -1 and 7: nothing is committed and view 7 is
            // shown.
            int submittedPageId = 
                parameters.getInt(SUBMITTED_PAGE);
            int shownPageId =
            	parameters.getInt(SHOWN_PAGE);
            
            View submittedPage = null;
            // Everything in this block runs only when the form was posted back from a shown page.
            if (submittedPageId != -1) { // -1 if no page has been committed.
                
            	// Validate the form token.
            	FormToken.controlForm(req, res);

            	// A fresh view for the submitted page, used either to revert or to commit its
            	// fields.
            	submittedPage = createView(submittedPageId,
                        					beans, labels, req);

                // Cancel only reverts and saves nothing. Since allValid stays true, the close
                // script below is written instead of the form.
                if (action.equals("cancel")) {
                    submittedPage.revert();
                    userMessage = labels.getLabel("restored_previous_settings");
                } else {

                	// The value "pld" in a picture slot's _ctn parameter deletes the thumbnail of
                	// that slot's stored upload. This runs before the page is committed, so the
                	// name read is the one stored before this submit. The same check repeats for
                	// slots 1 to 5.
                	if ("pld".equals(req.getParameter("picture1Upload_ctn"))){
                		ThumbPicture.deleteThumbnail(ThumbPicture.getThumbnailName(product.getPicture1Upload()));
                	}
                	if ("pld".equals(req.getParameter("picture2Upload_ctn"))){
                		ThumbPicture.deleteThumbnail(ThumbPicture.getThumbnailName(product.getPicture2Upload()));
                	}
                	if ("pld".equals(req.getParameter("picture3Upload_ctn"))){
                		ThumbPicture.deleteThumbnail(ThumbPicture.getThumbnailName(product.getPicture3Upload()));
                	}
                	if ("pld".equals(req.getParameter("picture4Upload_ctn"))){
                		ThumbPicture.deleteThumbnail(ThumbPicture.getThumbnailName(product.getPicture4Upload()));
                	}
                	if ("pld".equals(req.getParameter("picture5Upload_ctn"))){
                		ThumbPicture.deleteThumbnail(ThumbPicture.getThumbnailName(product.getPicture5Upload()));
                	}
                	
                    // True when the product has to be saved.
                    boolean updateProduct = false;

                    // If user switched product type, replace it.
                    if (action.equals("updateType")) {
                        // When the selector yields no ID, the type is cleared.
                        Long typeId
                            = TextUtils.getAsLong(req.getParameter("typeselector"));
                        if (typeId == null) {
                            product.setProductType(null);
                        } else {
                            // An ID with no matching type clears the type instead of failing the
                            // whole request.
                            try{
                                product.setProductType(pSession.loadProductType(typeId));
                            } catch(ObjectNotFoundException onfe) {
                                logger.debug("Tried to replace product type with nothing" +
                                             onfe.getMessage());
                                product.setProductType(null);
                            }
                        }

                        // A type switch alone marks the product for saving, even when the page
                        // itself was not edited.
                        updateProduct = true;           
                        userMessage = labels.getLabel("product_type_updated");
                    }
                	                    
                    // Commit runs only for an edited page. If validation fails, the submitted page
                    // is shown again with its errors, and allValid false blocks the close and
                    // prev/next handling. A type switch in the same request is still saved.
                    if (submittedPage.hasBeenEdited()) {
                        allValid = submittedPage.commit();
                        if (!allValid) {
                            shownPageId = submittedPageId;
                        } else {
                            updateProduct = true;
                            // The type-updated message takes priority over the generic update
                            // message.
                            if (userMessage == null) {
                                userMessage = labels.getLabel("product_updated");
                            }
                        }
                    }
                    
                    if (updateProduct) {
                        // Nanos are zeroed, so the stored modification time has whole-second
                        // precision.
                        Timestamp stamp = new Timestamp((new java.util.Date()).getTime());
                        stamp.setNanos(0);
                        product.setLastModified(stamp);

                        product.setModifier(user);
                        pSession.update(product);
                    }
                }
            }
            // Create shown page. If this view
            // is identical to current submitted page,
            // use that page. Otherwise create a new view.
            View shownPage = null;

            // Reusing the submitted view keeps its posted state and any validation errors. For
            // example, if view 3 fails to commit, shownPageId becomes 3 and the same object is
            // rendered again.
            if (submittedPageId == shownPageId && submittedPage != null) {
            	shownPage = submittedPage;
            } else {
            	shownPage = createView(shownPageId,
        								beans, labels, req);
            }
        	
			// Create main form.
            Form content = new Form("P024", 
                                    "POST",
                                    "application/x-www-form-urlencoded");
            content.setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
            // After a valid close or cancel, a script is written instead of the form. It takes the
            // opener's URL, cuts it at the last '#' (or keeps the whole URL if there is none) and
            // appends '#pid' plus the product ID. For example, "list#pid5" becomes "list#pid42".
            // It then reloads the opener and closes the popup.
            if (allValid && (action.equals("close") ||
                             action.equals("cancel"))) {
                content.addElement(new Script().setType("text/javascript").setLanguage("JavaScript").addElement(
                                    " var w = opener.document.location.href+'';"
                                    + "  var endPos = w.lastIndexOf('#'); if(endPos==-1) endPos=w.length; "
                                    + " w=w.substring(0, endPos)+'#pid"
                                    + product.getId()
                                    + "'; "
                                    + "opener.document.location.href=w; self.close();")); // javascript that show new product to product-list
            } else {
                // The action field is left empty here. The page's buttons set it through script
                // before submitting.
                content.addElement(new Input().setType("HIDDEN").setName("action").setValue(""));
                content.addElement(new Input().setType("HIDDEN").setName(PRODUCT_ID).setValue("" + product.getId()));
                content.addElement(parameters.getInput("HIDDEN", GROUP_ID));
                content.addElement(new Input().setType("HIDDEN").setName(SHOWN_PAGE).setValue("" + shownPageId));
                // Both page fields carry the shown page, so the next post reports this page as the
                // submitted one.
                content.addElement(new Input().setType("HIDDEN").setName(SUBMITTED_PAGE).setValue("" + shownPageId));
                content.addElement(FormToken.getTokenParameterHtml(req));
                // Neighbours exist only within a known parent group. Their IDs travel as the
                // hidden fields "prev" and "next", which the redirects below read back.
                if (parent != null) {
                    final Product prev = pSession.loadPrevSibling(product, parent);
                    final Product next = pSession.loadNextSibling(product, parent);
                    if (prev != null) {
                        content.addElement(new Input().setType("HIDDEN").setName("prev").setValue("" + prev.getId()));
                    }
                    if (next != null) {
                        content.addElement(new Input().setType("HIDDEN").setName("next").setValue("" + next.getId()));
                    }
                    
                    // Set up visitor
                    
                    shownPage.addTemplateVisitor(new TemplateVisitor() {
                        // Writes the "prev" or "noprev" block and the "next" or "nonext" block,
                        // depending on whether each neighbour exists. It also sets the current
                        // product's shortened name.
                        public void visit(Template template) {
                            
                            if (prev != null) {
                                Template block = template.getBlock("prev");
                                block.setVariable("htmlroot", ShopEngine.HtmlRoot);
                                block.setVariable("name", 
                                        Utils.htmlentities(formatName(
                                          prev.getName(), 
                                          NEXT_PREVIOUS_PRODUCTNAME_MAX_LENGTH))
                                );
                                block.write();
                            } else {
                                template.getBlock("noprev").write();
                            }
                            if (next != null) {
                                Template block = template.getBlock("next");
                                block.setVariable("htmlroot", ShopEngine.HtmlRoot);
                                block.setVariable("name", 
                                        Utils.htmlentities(formatName(
                                          next.getName(), 
                                          NEXT_PREVIOUS_PRODUCTNAME_MAX_LENGTH))
                                );
                                block.write();
                            } else {
                                template.getBlock("nonext").write();
                            }
                            if (product != null) {
                                template.setVariable("namevalue",
                                        Utils.htmlentities(formatName(
                                                product.getName(),
                                                CURRENT_PRODUCTNAME_MAX_LENGTH)
                                                ));
                            }                            
                        }
                        // A null or empty name becomes "-". Longer names are cut to maxLength and
                        // given an ellipsis, so with a limit of 20 a 25-character name keeps its
                        // first 20 characters plus "...".
                        private String formatName(final String name,
                                                  int maxLength) {
                            if (name == null || name.equals("")) {
                                return "-";
                            }
                            if (name.length() > maxLength) {
                                return name.substring(0, maxLength) + "..."; 
                            }
                            return name;
                        }
                    });
                }                
                // A final copy is needed because req is reassigned earlier, and the anonymous
                // class can capture only effectively final locals.
                final HttpServletRequest request = req;
                // This visitor is added for every product, with or without a parent. It fills the
                // common variables, the product type list and the picture previews.
                shownPage.addTemplateVisitor(new TemplateVisitor() {
                    public void visit(Template template) {
                        template.setVariable("htmlroot", ShopEngine.HtmlRoot);
            			template.setVariable("formtoken", FormToken.getTokenFromSession(request));
            			template.setVariable("formtokenparam", FormToken.tokenRequestParameterName());

                        if (parent != null) {
                            template.setVariable("group_path",
                                    Utils.htmlentities(parent.getPath()));
                        }
                        
                        // Set product type ID.
                        ProductType type = product.getProductType();
                        if (type != null) {
                            template.setVariable("productTypeId",
                                    type.getId() + "");
                        }
                        
                        // Product types in the select box.
                        for (Template typeBlock : template.getBlocks("productType")) {
                            for (ProductType curType
                                    : pSession.loadProductTypes()) {
                                typeBlock.setVariable("id",
                                        curType.getId() + "");
                                typeBlock.setVariable("name",
                                        Utils.htmlentities(curType.getName()));
                                typeBlock.setVariable("code",
                                        Utils.htmlentities(curType.getCode()));
                                if (type != null
                                        && type.getId() == curType.getId()) {
                                    typeBlock.setVariable("selected",
                                            "selected");
                                }
                                typeBlock.write();
                            }
                        }
                        
                        // The single "productpic" block is written once for each of the five
                        // picture slots that has a reference URL or an upload. Its url is reset
                        // before each write, so up to five previews appear.
                        Template pic = template.getBlock("productpic");
                        if (TextUtils.hasValue(product.getPicture1ReferenceURL())
                        		|| TextUtils.hasValue(product.getPicture1Upload())) { 
                        	pic.setVariable("url",Utils.htmlentities(product.getPicture1URL()));
                        	pic.write();
                        }
                        if (TextUtils.hasValue(product.getPicture2ReferenceURL())
                        		|| TextUtils.hasValue(product.getPicture2Upload())) { 
                        	pic.setVariable("url",Utils.htmlentities(product.getPicture2URL()));
                        	pic.write();
                        }
                        if (TextUtils.hasValue(product.getPicture3ReferenceURL())
                        		|| TextUtils.hasValue(product.getPicture3Upload())) { 
                        	pic.setVariable("url",Utils.htmlentities(product.getPicture3URL()));
                        	pic.write();
                        }
                        if (TextUtils.hasValue(product.getPicture4ReferenceURL())
                        		|| TextUtils.hasValue(product.getPicture4Upload())) { 
                        	pic.setVariable("url",Utils.htmlentities(product.getPicture4URL()));
                        	pic.write();
                        }
                        if (TextUtils.hasValue(product.getPicture5ReferenceURL())
                        		|| TextUtils.hasValue(product.getPicture5Upload())) { 
                        	pic.setVariable("url",Utils.htmlentities(product.getPicture5URL()));
                        	pic.write();
                        }
                    }
                });
                
                // The redirects run after a successful save, before anything is rendered. The
                // target ID is the neighbour ID posted back from the hidden fields, and the group
                // stays the same.
                if (parent != null) {
                    if (allValid && action.equals("next")) {
                        res.sendRedirect("P024?product_id=" +
                                req.getParameter("next") + "&" + GROUP_ID + "=" + parent.getId());
                        return;
                    }
                    if (allValid && action.equals("prev")) {
                        res.sendRedirect("P024?product_id=" +
                                req.getParameter("prev") + "&" + GROUP_ID + "=" + parent.getId());
                        return;
                    }
                 }
                // Rendering runs after every visitor is attached, so the visitors can fill the
                // view's template.
                content.addElement(shownPage.render());
            }
            
          
            // Also shown together with the close script, and after a failed validation.
            if (userMessage != null) {
                content.addElement(
                    new Div().addElement(userMessage).setID("userMessage")
                );
            }
            
            // The view decides the page layout. Card-table views get submit and cancel buttons,
            // the tab script and a close button. Any other view gets a standalone HTML 4.0 page
            // with the page's own stylesheet, the TinyMCE script and the page's own script.
            if (shownPage.usesCardTables()) {

                // Map shown page to tab.

                content.addElement(getButtonTable(
                    "submit();",
                    "document.forms[0].action.value='cancel'; submit();",
                    labels.getLang()));
                out.println( getHead()
                        .addElement(tabScript("this.document.forms[0].submit();"))
                        .addElement(getBody()
                            .addElement(getCardTable(req.getSession(),
                                                     15,
                                                     shownPageId,
                                                     content,
                                                     "product"))
                            .addElement(getCloseButton(labels.getLabel("close")))));
            } else {
                out.println(new Doctype.Html40Transitional()
                        .addElement(new Html()
                        .addElement(getHead()
                            .addElement(new Link().setRel("stylesheet").setType("text/css").setHref(HtmlRoot + "P024/P024.css"))
                            .addElement(getBody()
                                .addElement(content)
                                .addElement(getTinyMCEScript(true))
                                .addElement(new Script().setSrc(HtmlRoot + "P024/P024.js"))
                            )
                        )
                    )
                );
            }

            out.flush();
            out.close();
        } catch (Exception e) {
            // Every failure, including a view class that cannot be found and a failed commit,
            // reaches the container as a WorkspaceExceptionWrapper.
            throw new WorkspaceExceptionWrapper(e);
        } finally {
            // The proxy is null only when its constructor threw, so there is then nothing to clean
            // up.
            if (proxy != null) {
                proxy.cleanUpTmpDir();
            }
        }
    }
    
    /**
     * Add the given product session to the request's attributes.
     * @param pSession the product session
     * @param req the HTTP servlet request 
     */
    public static void putProductSessionToRequest(ProductSession pSession,
                                                  HttpServletRequest req) {
        // A request attribute lives only for the current request, so each request must store its
        // own session here before views look it up.
        req.setAttribute(PRODUCT_SESSION_ATTRIBUTE_NAME, pSession);
    }

    /**
     * Retrieve the product session attached to the given request.
     * Returns null if no product session has been attached using
     * putProductSessionToRequest().
     * @param req the HTTP servlet request
     * @return the product session or null, if there isn't one
     */
    public static ProductSession
            getProductSessionFromRequest(HttpServletRequest req) {
        // Returns null for any request on which putProductSessionToRequest was not called.
        return (ProductSession) 
                  req.getAttribute(PRODUCT_SESSION_ATTRIBUTE_NAME);
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // A POST takes exactly the same path as a GET, including the posted form fields and the
        // token check.
        doGet(req,res);
    }

    /**
     * changeTab writes the requested page into shown_page and then runs submitAction, so the next
     * request shows that tab after handling the current page. categoryModPage points the form at
     * P022 before submitting.
     */
    protected static Script tabScript(String submitAction) {
        Script js = new Script().setType("text/javascript").setLanguage("JavaScript1.2")
            .addElement(
                "function changeTab(page){ \n" +
                "  this.document.forms[0].shown_page.value=page; \n  " +
                submitAction + " \n" +
                "}\n"+
                "function categoryModPage() { \n" +
                " this.document.forms[0].action = 'P022'; \n" +
                "  " + submitAction + "\u00a0\n" +
                "}\n");
        return js;
    }

    /**
     * The button sets action to "close" and submits. doGet then saves any edits and, when they are
     * valid, writes the script that refreshes the opener and closes the window.
     */
    private static Table getCloseButton(String buttonLabel){
        Input close = new Input("button","close","  " + buttonLabel + "  ");
        close.setOnClick("document.forms[0].action.value='close'; document.forms[0].submit();");
        Table ret =
            new org.apache.ecs.html.Table().setWidth("80%").setBorder(0).setCellSpacing(0).setCellPadding(0).addElement(
             new org.apache.ecs.html.TR().addElement(
              new org.apache.ecs.html.TD().setAlign("right").addElement(close)));
        return ret;
    }

}
