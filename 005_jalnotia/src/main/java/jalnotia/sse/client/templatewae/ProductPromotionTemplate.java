package jalnotia.sse.client.templatewae;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.products.domain.productresult.QueryProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ElementPrinter;
import jalnotia.sse.client.ParameterContainer;
import jalnotia.sse.client.ParameterStore;
import jalnotia.sse.client.ProductListPrinter;
import jalnotia.sse.client.TargetInfo;
import jalnotia.sse.client.productlist.AdvancedSearch;
import jalnotia.workspace.Persister;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * Prints product promotion PRODUCT list based on admin choice (groupbased or searchbased).
 *
 */
public class ProductPromotionTemplate extends ProductListTemplateWAE implements ElementData {

    private static final Logger logger = Logger.getLogger(ProductPromotionTemplate.class);

    public ProductPromotionTemplate() {}

 /**
  * @return the product group id of the product promotion group.
  */
  public Long getPromotionGroupId() {
    return settings.getPromotionGroupId();
  }

 /**
  * Sets product promotion group.
  *
  * @param promotionGroupId the product promotion group.
  */
  public void setPromotionGroupId(Long promotionGroupId) {
    settings.setPromotionGroupId(promotionGroupId);
  }

  /**
   * Return Productlist HTML.
   * Depending on PromotionCriteria either associated group (1) or Cross-sell promotions (2) are listed as Productlist.
   *
   * @param info client session-specific information.
   * @param targetInfo targetinformation for Productlist page.
   * @param cFormat currency format.
   * @return Productlist HTML.
   * @throws Exception
   */
  public String decidePromotion(ClientInfo info, TargetInfo targetInfo, CurrencyFormat cFormat) throws Exception {
    String result = "";
    // Criteria 1 lists the promotion group and 2 runs the cross-sell search. Any other value is
    // logged and gives an empty string.
    int criteria = settings.getPromotionCriteria();

    if (criteria == 1) {
      logger.debug("product promotion: group based");
      result =  getPromotionProductList(info, targetInfo, cFormat);
    }
    else if (criteria == 2) {
      logger.debug("product promotion: search based");
      result = getCrossSellPromotionProductList(info, targetInfo, cFormat);
    } else {
      logger.error("Unknown promotion criteria.");
    }

    return result;
  }


  /**
   * Finds cross-sell products based on the search query of the settings.
   *
   * @param info client session-specific information.
   * @param targetInfo targetinformation for Productlist page.
   * @param cFormat currency format.
   * @return Productlist HTML.
   * @throws Exception
   */
  @SuppressWarnings("deprecation")
  private String getCrossSellPromotionProductList(ClientInfo info, TargetInfo targetInfo, CurrencyFormat cFormat) throws Exception {
    // A null or blank query gives an empty string before any session or search work.
    if (settings.getSearchQuery() == null || settings.getSearchQuery().trim().equals(""))
      return "";

    /**
     * Because search components's submit button gives output to same file
     * we must make a check in here so that cross-sell promotions are not
     * shown on the same time with result of the search query (only if search
     * component is used in same page).
     */
    boolean resultOfSearch = false;

    // The search check applies only on page "3". If a stored "action" value equals "search" or
    // "advancedsearch" in any letter case, cross-sell output is suppressed so it does not appear
    // beside the search results. The loop does not stop at a match, so every value is logged.
    if (info.getPage().equals("3")) {

      ParameterStore ps = info.getStoredParameters();
      if ( ps != null ) {
        String[] paramValues = ps.getParameterValues( "action");

        if (paramValues != null) {
          for ( String value : paramValues ) {
            logger.debug ( "form value: " + value );
            if (value.equalsIgnoreCase("search") ||
                value.equalsIgnoreCase("advancedsearch")) {
              resultOfSearch = true;
            }
          }
        }
      }
    }

    if (resultOfSearch)
      return "";

    Persister p = info.getPersister();
    ProductSession pSession = p.getProductSession();

    ProductResult result = null;
    String searchParameters = settings.getSearchQuery();
    ParameterContainer container = null;

    if (searchParameters != null) {
      CrossSellParameterHandler csph = new CrossSellParameterHandler();
      container = csph.parseSearchParameters(searchParameters, info, cFormat);
    }

    if (container != null) {
      AdvancedSearch aSearch = new AdvancedSearch();
      // A failing search is logged and treated like an empty result, so the method returns an
      // empty string instead of throwing.
      try {
        result = aSearch.findProductsWithCrossSell(info, pSession, container);
      }
      catch (Exception e) {
        logger.error("Could not make product search result. ", e);
      }
    }

    if ( result == null || result.size() == 0)
        return "";

    return constructForm(result, info, targetInfo, cFormat);

  }


  /**
   *  Lists the products of the promotion group as Productlist promotion.
   *
   * @param info client session-specific information.
   * @param targetInfo targetinformation for Productlist page.
   * @param cFormat currency format.
   * @return Productlist HTML.
   * @throws Exception
   */
  private String getPromotionProductList(ClientInfo info, TargetInfo targetInfo, CurrencyFormat cFormat) throws Exception {
      // A missing group id, a group that cannot be loaded, or a group hidden from this client each
      // give an empty string.
      if ( settings.getPromotionGroupId() == null )
            return "";
      Persister p = info.getPersister();
      ProductSession pSession = p.getProductSession();

      ProductGroup group = pSession.loadGroup( settings.getPromotionGroupId() );
      if (group == null)
            return "";
      if (ClientVisibilities.isGroupVisible( pSession, info, group ) == false)
          return "";

      QueryProductResult result = pSession.pagedGroupList( group, true );

      // The group result is not checked for size here. An empty group still yields a form, with
      // nothing inside it from the list, since makeProductList returns "" for an empty result.
      return constructForm(result, info, targetInfo, cFormat);

  }

  /**
   * Constructs a form.
   *
   * @param result product result object.
   * @param info client session-specific information.
   * @param targetInfo targetinformation for Productlist page.
   * @param cFormat currency format.
   * @return Productlist html.
   * @throws Exception
   */
  private String constructForm(ProductResult result, ClientInfo info, TargetInfo targetInfo, CurrencyFormat cFormat) throws Exception {
    // The hidden "file" field carries the page type of the cart target.
    Form form = ElementPrinter.getForm(info, "productSpotForm").addElement( new Input().setType("hidden").setName("file").setValue( ElementPrinter.getPageType( targetInfo.getCartTarget() ) ) );
    // When the cart has its own target, the form posts there and carries that target's page number
    // as "pageID" when one is known.
    if (targetInfo.getCartTarget().equals(targetInfo.getMainTarget()) == false) {
        form.setTarget(targetInfo.getCartTarget());
        String pageNumber = ElementPrinter.getPageNumber(targetInfo.getCartTarget());
        if (pageNumber != null)
            form.addElement( new Input().setType("hidden").setName("pageID").setValue( pageNumber ) );
    }
    // This "pageID" input is added on top of any "pageID" input added above.
    if ( targetInfo.isGotoBasketEnabled() )
        form.addElement( new Input().setType("hidden").setName("pageID").setValue( 4 ) );
    // Products are printed as they come; duplicate item codes are not filtered here.
    form.addElement( makeProductList( result, info, cFormat, false ) );
    return ProductListPrinter.elementToString(form);

  }

}
