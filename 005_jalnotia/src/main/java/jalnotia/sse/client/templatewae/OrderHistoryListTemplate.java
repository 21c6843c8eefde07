/*
 * Renders the logged-in customer's order history as a paged HTML list inside a form.
 * printOrderHistory builds one template from the configured start, per-order, grouping and end
 * HTML. It fetches the customer's orders sorted by creation time, optionally only those with the
 * configured handling status. It then slices out the page named by a request parameter. Each order
 * on that page fills one repetition of the 'list' block, and page counters and previous/next links
 * are set on both the block and the outer template. All configuration accessors delegate to the
 * inherited settings object.
 */
package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.ecs.html.A;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.openinterface.OrderCriteria;
import jalnotia.openinterface.OrderCriteriaSortRule;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.tools.template.HtmlEscapeValueFilter;
import jalnotia.tools.template.Template;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class OrderHistoryListTemplate extends TemplateWAE implements ElementData {
    
    private static Logger logger = Logger.getLogger(OrderHistoryListTemplate.class);

    private static final String DEFAULT_TEMPLATE_RESOURCE = "default_orderhistorylist.properties";

    /**
     * Loads defaults from a properties resource next to this class. A group.size or
     * orders.per.page value that is not an integer is logged and that setting is left unchanged;
     * the other properties are still applied.
     */
    @Override
    public void initWithDefaultValues() throws IOException {
        Properties defaults = new Properties();
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(DEFAULT_TEMPLATE_RESOURCE);
            defaults.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        setStartHtml(defaults.getProperty("start.html"));
        setOrderHtml(defaults.getProperty("order.html"));
        setEndHtml(defaults.getProperty("end.html"));
        setGroupingHtml(defaults.getProperty("grouping.html"));
        try {
            setGroupSize(Integer.parseInt(defaults.getProperty("group.size")));
        } catch (NumberFormatException nfe) {
            logger.error("In initWithDefaultValues. ProductGroup.size is not integer", nfe);
        }        
        setOrderPageLinkText(defaults.getProperty("order.page.link.text"));
        try {
            setOrdersPerPage(Integer.parseInt(defaults.getProperty("orders.per.page")));
        } catch (NumberFormatException nfe) {
            logger.error("ProductListTemplate.initWithDefaultValues. Products.per.page is not an integer", nfe);
        }
        setNextPageLinkText(defaults.getProperty("next.page.link.text"));
        setPrevPageLinkText(defaults.getProperty("prev.page.link.text"));
    }

    
    /**
     * Returns the form markup. With no logged customer the list is empty and a single page is
     * reported.
     */
    public String printOrderHistory(ClientInfo info, TargetInfo targetInfo, CurrencyFormat cFormat) throws Exception {
       
        Form form = ElementPrinter.getForm(info, "orderHistoryList").addElement(
                new Input().setType("hidden").setName("file").setValue(ElementPrinter.getPageType(targetInfo.getMainTarget())));
        
        // Wraps the order HTML in a block named 'list'. Inside the block sits a '#breakpoint' line
        // carrying the group size and the grouping HTML.
        Template listTemplate = Template.createTemplate(getStartHtml() + "\n#block list\n"+
                getOrderHtml() + "\n#breakpoint " + getGroupSize() + " " + getGroupingHtml() + "\n#endblock\n" +
                getEndHtml());
        // Free HTML variables are resolved once for the whole template, before any order rows are
        // written.
        info.getFreeHtmlTemplateContentWriter().fillFreeHtmlTemplate(listTemplate, cFormat);

        Customer customer = PasswordTemplate.getLoggedCustomer(info);
        OrderSession oSession = info.getPersister().getOrderSession();
        List orders = Collections.EMPTY_LIST;
        if (customer != null) {
            OrderCriteria oc = new OrderCriteria();
            // The customer number is turned into a string for the id criteria.
            String[] ids = {""+customer.getNumber()}; 
            oc.setCustomerIdIn(ids);
            
            // A null selector, or a status id that loads nothing, leaves the search unfiltered by
            // handling status.
            Long osId = getOrderStatusSelector();
            if (osId != null) {
                OrderStatus os = oSession.loadOrderStatus(osId);
                if (os != null) {
                    String[] names = {os.getName()};
                    oc.setHandlingStatusNameIn(names);
                }
            }
            
            // Sorting by creationTime fixes the sequence that the page slicing below cuts into.
            OrderCriteriaSortRule[] sort = {new OrderCriteriaSortRule("creationTime", false)};
            oc.setSortRules(sort);
            
            orders = oSession.findOrders(oc);
        }
        
        // Paging example: 23 orders at 10 per page give 3 pages. Page 3 starts at index 20, its
        // end of 30 is clamped to 23, and subList(20, 23) holds 3 orders. With one page the full
        // list is used as is.
        int pageNr = getCurrentPage(info, orders.size());
        int pageAmount = pageAmount(orders.size());
        List pagesOrders = orders;
        if (pageAmount > 1) {        
            int startIndex = (pageNr-1)*getOrdersPerPage();
            int endIndex = pageNr* getOrdersPerPage();
            if (endIndex > orders.size()) {
                endIndex = orders.size();
            }
            pagesOrders = orders.subList(startIndex, endIndex);
        }
        // Counters and links are set on the outer template for the start and end HTML. They are
        // set again on the block below so that each row can use them too.
        listTemplate.setVariable("orderhistory_curr_page", ""+pageNr);
        listTemplate.setVariable("orderhistory_page_amount", ""+pageAmount);
        listTemplate.setVariable("orderhistory_count", ""+pagesOrders.size());
        listTemplate.setVariable("orderhistory_prev_link", 
                getPrevPageLink(info, pageNr, orders.size()));
        listTemplate.setVariable("orderhistory_next_link", getNextPageLink(info, pageNr, orders.size()));

        Template block = listTemplate.getBlock("list");
        Iterator iter = pagesOrders.iterator();
        while(iter.hasNext()) {
            Order order = (Order)iter.next();            
            
            // Escaping is active only while the order's own tags are replaced. It is then cleared,
            // so the link variables set afterwards go in as given.
            block.setValueFilter(new HtmlEscapeValueFilter());
            order.replaceOrderTags(block, null); 
            block.setValueFilter(null);
            
            // Order link to order page
            if (isNameLink()) {
                // With name links on, order_id is replaced by an anchor whose text is the order
                // number.
                block.setVariable("order_id", ""+orderHistoryOrderPageLink(info, order, null));
            }
            block.setVariable("orderhistory_order_link", 
                    orderHistoryOrderPageLink(info, order, getOrderPageLinkText()));
            block.setVariable("orderhistory_curr_page", ""+pageNr);
            block.setVariable("orderhistory_page_amount", ""+pageAmount);
            block.setVariable("orderhistory_count", ""+pagesOrders.size());
            block.setVariable("orderhistory_prev_link", 
                    getPrevPageLink(info, pageNr, orders.size()));
            block.setVariable("orderhistory_next_link", getNextPageLink(info, pageNr, orders.size()));            
            
            // Writes one row for this order using the variables set above. The outer template is
            // written only after all rows.
            block.write();
        }
        
        listTemplate.write();

        // Add the filled order list to the form
        form.addElement(listTemplate.toString());
        
        return form.toString();
    }
    
    
    /**
     * Prefixing with the element id gives each element its own page parameter, so two lists on one
     * page keep separate positions.
     */
    private String getPageParameter() {
        return settings.getElementId() + "pagenr";
    } 

    /**
     * A missing or non-numeric parameter leaves page 1. The result is clamped into 1..pageAmount,
     * so pagenr=7 with 3 pages gives 3, and pagenr=0 gives 1.
     */
    private int getCurrentPage(ClientInfo info, int ordersAmount) {

        int pageNr = 1;
        try {
            String t = info.getHttpServletRequest().getParameter(getPageParameter());
            pageNr = Integer.parseInt(t);
        } catch (Exception e) {
        }
        int pages = pageAmount(ordersAmount);
        if (pageNr < 1) {
            pageNr = 1;
        }
        if (pageNr > pages) {
            pageNr = pages;
        }
        return pageNr;
    }

    /**
     * Ceiling division with a minimum of 1: 0 orders give 1 page, 20 orders at 10 per page give 2,
     * and 21 give 3. With paging off the result is always 1, which stops printOrderHistory from
     * slicing.
     */
    private int pageAmount(int ordersAmount) {
        if (!isUsePaging()) {
            return 1;
        }
        int fullpages = ordersAmount/getOrdersPerPage();
        if (ordersAmount%getOrdersPerPage() != 0) {
            fullpages++;
        }            
        if (fullpages == 0) {
            fullpages = 1;
        }
        return fullpages;
    }

    
    /**
     * On the last page only the plain link text is returned, not an anchor. Otherwise the anchor
     * sets the page parameter to pageNr+1 and opens in the main target.
     */
    private String getNextPageLink(ClientInfo info, int pageNr, int ordersAmount) {
        int pages = pageAmount(ordersAmount);
        if (pageNr >= pages) {
            return getNextPageLinkText();
        }
        
        A nextPageLink = new A(info.encodeUrl(
                        info.getBaseURL()
                        + "file"
                        + "=" + "page"
                        + "&"
                        + "pageID"
                        + "="
                        + 13 
                        + "&" 
                        + getPageParameter() + "=" + (pageNr+1)),
                        getNextPageLinkText()).setTarget(info.getTargetInfo().getMainTarget());
        
        return nextPageLink.toString();
    }    
    
    /**
     * Mirror of getNextPageLink: on page 1 the plain text is returned, otherwise a link to
     * pageNr-1.
     */
    private String getPrevPageLink(ClientInfo info, int pageNr, int ordersAmount) {

        if (pageNr <= 1) {            
            return getPrevPageLinkText();
        }
        
        A prevPageLink = new A(info.encodeUrl(info.getBaseURL()
                        + "file"
                        + "=" + "page"
                        + "&"
                        + "pageID"
                        + "="
                        + 13 
                        + "&" 
                        + getPageParameter() + "=" + (pageNr-1)),
                        getPrevPageLinkText()).setTarget(info.getTargetInfo().getMainTarget());
        
        return prevPageLink.toString();
    }

    
    
    /**
     * Builds an anchor carrying the order number as 'oid', the parameter name that
     * OrderHistorySingleOrderTemplate.getOrder reads through getStoredParameter. A null linkText
     * makes the order number itself the visible text.
     */
    private String orderHistoryOrderPageLink(ClientInfo info, Order order, String linkText) {                     

        String target = info.getTargetInfo().getMainTarget();

        A link = new A(info.encodeUrl(info.getBaseURL()
            + "file"
            + "=" + "page"
            + "&"
            + "pageID"
            + "="
            + 14 
            + "&" 
            + "oid"  
            + "=" 
            + order.getOrderNumber()
            ));
        if (linkText != null) {
            link.addElement(linkText);                    
        } else {
            link.addElement(""+order.getOrderNumber());
        }
        link.setTarget(target);

        return link.toString();
    }    



    /**
     * Order-specific names map onto the generic item properties of the shared settings object.
     */
    public void setOrderHtml(String property) {
        settings.setItemHtml(property);
    }

    public String getOrderHtml() {
        return settings.getItemHtml();
    }


    public void setOrdersPerPage(int ordersPerPage) {
        settings.setItemsPerPage(ordersPerPage);
    }

    public int getOrdersPerPage() {
        return settings.getItemsPerPage();
    }


    public void setOrderPageLinkText(String orderPageLinkText) {
        settings.setItemPageLinkText(orderPageLinkText);
    }

    public String getOrderPageLinkText() {
        return settings.getItemPageLinkText();
    }


    /**
     * When true, each row's order_id tag becomes a link to the order page.
     */
    public boolean isNameLink() {
        return settings.isNameLink();
    }

    
    public void setNameLink(boolean nameLink) {
        settings.setNameLink(nameLink);
    }


    /**
     * When false, pageAmount is 1 and the whole order list is shown.
     */
    public boolean isUsePaging() {
        return settings.isUsePaging();
    }
    
    public void setUsePaging(boolean usePaging) {
        settings.setUsePaging(usePaging);
    }
    
    public String getStartHtml() {
        return settings.getStartHtml();
    }


    public void setStartHtml(String startHtml) {
        settings.setStartHtml(startHtml);
    }


    public String getEndHtml() {
        return settings.getEndHtml();
    }


    public void setEndHtml(String endHtml) {
        settings.setEndHtml(endHtml);
    }


    public String getGroupingHtml() {
        return settings.getGroupingHtml();
    }


    public void setGroupingHtml(String groupingHtml) {
        settings.setGroupingHtml(groupingHtml);
    }


    public int getGroupSize() {
        return settings.getGroupSize();
    }


    public void setGroupSize(int groupSize) {
        settings.setGroupSize(groupSize);
    }


    public int getNameMaxLength() {
        return settings.getNameMaxLength();
    }


    public void setNameMaxLength(int nameMaxLength) {
        settings.setNameMaxLength(nameMaxLength);
    }


    public String getNextPageLinkText() {
        return settings.getNextPageLinkText();
    }


    public void setNextPageLinkText(String nextPageLinkText) {
        settings.setNextPageLinkText(nextPageLinkText);
    }


    public String getPrevPageLinkText() {
        return settings.getPrevPageLinkText();
    }


    public void setPrevPageLinkText(String prevPageLinkText) {
        settings.setPrevPageLinkText(prevPageLinkText);
    }

    /**
     * Id of the order status to filter on; null shows orders of every status.
     */
    public void setOrderStatusSelector(Long os) {
        settings.setOrderStatusSelector(os);
    }

    public Long getOrderStatusSelector() {
        return settings.getOrderStatusSelector();
    }

}
