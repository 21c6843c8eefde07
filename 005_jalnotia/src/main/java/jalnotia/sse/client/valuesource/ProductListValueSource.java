/*
 * Resolves template variables for a paged product list, drawing per-product values from the
 * product variation currently set on the parent and page-level values from the ProductResult.
 * Variable names and synonyms are turned into numeric indexes by a shared static
 * ValueSourceIndexer. getValue answers the page-level values itself and sends product values to
 * getLinkedValues; names it does not recognise go to ProductValueSource. Template settings decide
 * whether names and descriptions are truncated and whether names, item codes and pictures are
 * wrapped in an anchor built by createProductLink.
 */
package jalnotia.sse.client.valuesource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.ecs.StringElement;
import org.apache.ecs.html.A;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.templatewae.ProductListTemplateWAE;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * ValueSource that fetches product and paging information from ProductResult.
 *
 */
public class ProductListValueSource extends ProductValueSource {

	//mapping between variable names and internal numbering
	private static final String[] PRODUCT_LIST_TAGS = new String[] {
		"product_page_link", //0
		"product_name", //1
		"productlist_count", //2
		"productlist_curr_page", //3
		"productlist_page_amount", //4
		"productlist_prev_link", //5
		"productlist_next_link", //6
		"product_itemcode", //7
		"product_picture1", //8 - 12
		"product_picture2", //
		"product_picture3", //
		"product_picture4", //
		"product_picture5", //
		"product_text_info1"			 //13
	};

	//linked values that are related to a single product
	private static final int VAR_PRODUCT_PAGE_LINK = 0;
	/**
	 * These constants match the positions of their names in PRODUCT_LIST_TAGS (indexes 8 to 12 are
	 * the five pictures). Adding a tag means updating the array and the constants together.
	 */
	private static final int VAR_PRODUCT_NAME = 1;
	private static final int VAR_PRODUCT_COUNT = 2;
	private static final int VAR_CURRENT_PAGE = 3;
	private static final int VAR_PAGE_AMOUNT = 4;
	private static final int VAR_PREV_PAGE_LINK = 5;
	private static final int VAR_NEXT_PAGE_LINK = 6;
	private static final int VAR_ITEMCODE = 7;
	private static final int VAR_PICTURE1 = 8;
	private static final int VAR_PICTURE2 = 9;
	private static final int VAR_PICTURE3 = 10;
	private static final int VAR_PICTURE4 = 11;
	private static final int VAR_PICTURE5 = 12;
	private static final int VAR_PRODUCT_TEXT_INFO1 = 13;

	/**
	 * Each pair maps an alternative name to a canonical tag. "number" and "itemCode" both resolve
	 * to product_itemcode, and product_text_info1 has no alternative.
	 */
	private static final String[][] SYNONYMS = new String[][] {
		{"more", PRODUCT_LIST_TAGS[0]},
		{"name", PRODUCT_LIST_TAGS[1]},
		{"product_count", PRODUCT_LIST_TAGS[2]},
		{"page_amount", PRODUCT_LIST_TAGS[4]},
		{"curr_page", PRODUCT_LIST_TAGS[3]},
		{"next_page_link", PRODUCT_LIST_TAGS[6]},
		{"prev_page_link", PRODUCT_LIST_TAGS[5]},
		{"number", PRODUCT_LIST_TAGS[7]},
		{"itemCode", PRODUCT_LIST_TAGS[7]},
		{"picture1", PRODUCT_LIST_TAGS[8]},
		{"picture2", PRODUCT_LIST_TAGS[9]},
		{"picture3", PRODUCT_LIST_TAGS[10]},
		{"picture4", PRODUCT_LIST_TAGS[11]},
		{"picture5", PRODUCT_LIST_TAGS[12]}
	};
	/**
	 * This indexer is static and shared by all instances. The quick-order subclass declares its
	 * own indexer for its extra tags.
	 */
	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(PRODUCT_LIST_TAGS, SYNONYMS);

	private ProductListTemplateWAE template;
	private ProductResult pResult;
	/**
	 * Protected so that subclasses can read stored request parameters through it.
	 */
	protected ClientInfo info;

	public ProductListValueSource(ProductListTemplateWAE template, ProductResult pResult, CurrencyFormat cFormat, ClientInfo info, String addButtonUrl, int quantityFieldSize) throws Exception {
		// The wishlist button URL comes from the template rather than from a constructor argument.
		super(cFormat, info, addButtonUrl, template.getAddWishlistButtonUrl(), quantityFieldSize);
		this.template = template;
		this.pResult = pResult;
		this.info = info;
	}

	public String getValue(String variable) throws Exception {
		// The page number is read once and used by both the previous-link and next-link checks.
		int page = pResult.getPageNumber();
		switch(indexer.getTagIndex(variable)) {
			case VAR_PRODUCT_PAGE_LINK:
			case VAR_PRODUCT_NAME:
			case VAR_ITEMCODE:
			case VAR_PICTURE1:
			case VAR_PICTURE2:
			case VAR_PICTURE3:
			case VAR_PICTURE4:
			case VAR_PICTURE5:
				// getLinkedValues returns null for these tags when no product variation has been
				// set.
				return getLinkedValues(variable);
			case VAR_PRODUCT_COUNT:
				return "" + pResult.size();
			case VAR_CURRENT_PAGE:
				return "" + pResult.getPageNumber();
			case VAR_PAGE_AMOUNT:
				return "" + pResult.pageAmount();
			case VAR_PREV_PAGE_LINK:
				// On page 1 there is no earlier page, so only the template's plain link text is
				// returned. On page 2 the template builds a real link.
				if(page > 1) {
					return template.getPrevPageLink(info, page).toString();
				}
				else {
					return template.getPrevPageLinkText();
				}
			case VAR_NEXT_PAGE_LINK:
				// For example, on page 3 of 3 only the text is returned and no link is built.
				if(page < pResult.pageAmount()) {
					return template.getNextPageLink(info, page).toString();
				}
				else {
					return template.getNextPageLinkText();
				}
			case VAR_PRODUCT_TEXT_INFO1:
				return productDescription();
		}
		return super.getValue(variable);
	}

	/**
	 * Precondition: callers pass only the eight product tags listed in getValue. Any other name
	 * reaches the exception at the end of this method.
	 */
	private String getLinkedValues(String variable) {

		if(productVariation == null) {
			return null;
		}

		Product product = productVariation.getProduct();

		switch(indexer.getTagIndex(variable)) {
			case VAR_PRODUCT_PAGE_LINK:
				return productPageLink();
			case VAR_PRODUCT_NAME:
				return productName();			
			case VAR_ITEMCODE:
				{
					String t = productVariation.getItemCode();
					// isIdLink decides whether the raw item code is wrapped in a product page
					// link.
					if(template.isIdLink()) {
						return createProductLink(t);
					} else {
						return t;
					}
				}    	    
			case VAR_PICTURE1:
				{
					// The picture markup comes from the parent's getPicture, using the URL and alt
					// text. isPictureLink decides whether it is wrapped in a link, and the same
					// pattern repeats for pictures 2 to 5.
					String p1 = getPicture(product.getPicture1URL(), product.getCorrectPicture1Alt());
					if(template.isPictureLink()) {
						return createProductLink(p1);
					} else {
						return p1;
					}
				}
			case VAR_PICTURE2:
				{
					String p2 = getPicture(product.getPicture2URL(), product.getCorrectPicture2Alt());
					if(template.isPictureLink()) {
						return createProductLink(p2);
					} else {
						return p2;
					}
				}
			case VAR_PICTURE3:
				{
					String p3 = getPicture(product.getPicture3URL(), product.getCorrectPicture3Alt());
					if(template.isPictureLink()) {
						return createProductLink(p3);
					} else {
						return p3;
					}
				}
			case VAR_PICTURE4:
				{
					String p4 = getPicture(product.getPicture4URL(), product.getCorrectPicture4Alt());
					if(template.isPictureLink()) {
						return createProductLink(p4);
					} else {
						return p4;
					}
				}
			case VAR_PICTURE5:
				{
					String p5 = getPicture(product.getPicture5URL(), product.getCorrectPicture5Alt());
					if(template.isPictureLink()) {
						return createProductLink(p5);
					} else {
						return p5;
					}
				}
		}
		// This is reached only if the case list in getValue and this switch drift apart.
		throw new RuntimeException("Unknown template variable: " + variable);
	}

	/**
	 * Assumes productVariation is set, which getLinkedValues has already checked. With a max
	 * length of 10, "Garden hose reel" (16 chars) becomes "Garden hos...". A max length of 0 or
	 * less disables truncation.
	 */
	private String productName() {
		String name = productVariation.getProduct().getName();
		//check for max length limitation
		if(template.getNameMaxLength() > 0 && name.length() > template.getNameMaxLength()) {
			name = name.substring(0, template.getNameMaxLength()) + "...";
		}

		if(template.isNameLink() == false) {
			return name;
		}
		else {
			return createProductLink(name);
		}
	}

	/**
	 * Returns an empty string rather than null when there is no product. It uses the same
	 * truncation rule as productName, with the description max length.
	 */
	private String productDescription() {
		if(productVariation == null || productVariation.getProduct() == null) {
			return "";
		}            
		String description = productVariation.getProduct().getTextInfo1();
		//check for max length limitation
		if(template.getDescriptionMaxLength() > 0 && description.length() > template.getDescriptionMaxLength()) {
			description = description.substring(0, template.getDescriptionMaxLength()) + "...";
		}

		return description;        
	}

	/**
	 * Creates product page link to current product.
	 * The product is linked based on it's itemcode
	 */
	private String productPageLink() {
		if(productVariation == null) {
			return null;
		}

		return createProductLink(template.getProductPageLinkText() );
	}

	/**
	 * Builds the href as baseURL + "file=page&pageID=9&" + an optional
	 * "groupID=<id>&action=viewPromotion&" + "itemcode=<URL-encoded code>". For example, item code
	 * "A B/1" is encoded as "A+B%2F1". The URL passes through info.encodeUrl, and the anchor's
	 * target is the client's main target.
	 */
	protected String createProductLink(String content) {
		
		if(productVariation == null) {
			return null;
		}

		String groupId = "";
		
		// When a promotion group is present, both groupID and action=viewPromotion are added to
		// the URL. Without one, both are left out.
		if(template.getPromotionGroup(info) != null) {
			groupId = template.getPromotionGroup(info).getId().toString();
		}	

		String ENCODING = "UTF-8";
		String target = info.getTargetInfo().getMainTarget();
		A productPageLink;
		try {
			productPageLink = new A().setHref(
				info.encodeUrl(
					info.getBaseURL()
					+ "file" + "=" + "page"
					+ "&" + "pageID" + "=" + 9
					+ "&" + (!groupId.equals("")?"groupID" + "=" + groupId + "&" : "")		
					+ (!groupId.equals("")?"action" + "=" + "viewPromotion" + "&" : "")		
					+ "itemcode" + "=" + URLEncoder.encode(productVariation.getItemCode(), ENCODING)
					)				
				).setTarget(target);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new RuntimeException(ENCODING + " is no longer a supported encoding?", e);
		}
		productPageLink.addElement(new StringElement(content));
		return productPageLink.toString();
	}
}
