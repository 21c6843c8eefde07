/*
 * Holds the display configuration for a template element. This covers the HTML fragments placed
 * around and between items, paging and length limits, button and link texts, and ids that select
 * promotions or order statuses. Apart from getElementId and setPromotionCriteria, each method
 * stores or returns one field unchanged. Callers such as WishlistTemplate therefore read back
 * exactly the value they set, including null.
 */
package jalnotia.sse.client.templatewae;

import jalnotia.domain.AbstractIdentifiable;

public class TemplateWAESettings extends AbstractIdentifiable
{
	// html-data 
	private String startHtml;
	private String itemHtml;
	private String endHtml;
	private String groupingHtml;
	private String errorHtml;
	/**
	 * Items per group. The constructor sets it to 1 instead of leaving the int default of 0.
	 */
	private int groupSize;
	
	// Product data extra
	private String itemPageLinkText;
	private int nameMaxLength;
	private int descriptionMaxLength;
	private boolean nameLink;
	private boolean usePaging;
	/**
	 * Page size. It starts at 10 even though usePaging starts as false, so turning paging on needs
	 * no second setter.
	 */
	private int itemsPerPage;
	private String nextPageLinkText;
	private String prevPageLinkText;
	private String addButton;
	private String addWishlistButton;
	private int quantityFieldSize;
	/**
	 * Boxed so that it can hold null, which is its starting value.
	 */
	private Long promotionGroupId;
	
	// Shopping Cart texts
	private String saveButton;
	private String restoreButton;
	private String updateButton;
	
	
	private String deleteAllButton;
	private String deleteItemButton;
	private String addAllButton;
	private String orderButton;
	private String addItemButton;
	private String updateItemButton;
	/**
	 * Read and written through getAddToWishlistButton and setAddToWishlistButton, whose names
	 * leave out the word Default.
	 */
	private String addToDefaultWishlistButton;
	/**
	 * Reached through getAddAllWishlistButton and setAddAllWishlistButton, which use a slightly
	 * different name.
	 */
	private String addAllToWishlistButton;
	/**
	 * Boxed like promotionGroupId, so it also starts as null.
	 */
	private Long orderStatusSelector;
	
	private boolean pictureLink;
	private boolean idLink;
	
	private String searchQuery;
	
	/**
	 * Only 1 or 2 can end up here. The constructor writes 1, and the setter maps every other value
	 * to 1.
	 */
	private int promotionCriteria;
	
	/**
	 * Most HTML fragments and button texts become empty strings, so they can be concatenated
	 * without null checks. Numeric defaults are a group size of 1, ten items per page and a
	 * quantity field width of 3, and the page link texts are '>>' and '<<'. addAllButton,
	 * orderButton, addItemButton and updateItemButton get no assignment here and so start as null.
	 */
	public TemplateWAESettings()
	{
		startHtml = "";
		itemHtml = "";
		endHtml = "";
		groupingHtml = "";
		errorHtml = "";
		groupSize = 1;
		itemPageLinkText = "";
		nameMaxLength = 0;
		descriptionMaxLength = 0;
		nameLink = false;
		usePaging = false;
		itemsPerPage = 10;
		nextPageLinkText = ">>";
		prevPageLinkText = "<<";
		addButton = "";
		addWishlistButton = "";
		quantityFieldSize = 3;
		promotionGroupId = null;
		
		saveButton = "";
		restoreButton = "";
		updateButton = "";
		deleteItemButton = "";
		deleteAllButton = "";
		addToDefaultWishlistButton = "";
		addAllToWishlistButton = "";
		orderStatusSelector = null;
		
		pictureLink = false;
		idLink = false;
		
		promotionCriteria = 1;
		
		this.searchQuery = "";
	}
	
	public String getStartHtml()
	{
		return this.startHtml;
	}
	
	public String getItemHtml()
	{
		return this.itemHtml;
	}
	
	public String getEndHtml()
	{
		return this.endHtml;
	}
	
	public String getGroupingHtml()
	{
		return this.groupingHtml;
	}
	
	public String getErrorHtml()
	{
		return this.errorHtml;
	}
	
	public int getGroupSize()
	{
		return this.groupSize;
	}
	
	public String getItemPageLinkText()
	{
		return this.itemPageLinkText;
	}
	
	public int getNameMaxLength()
	{
		return this.nameMaxLength;
	}
	
	public int getDescriptionMaxLength()
	{
		return this.descriptionMaxLength;
	}
	
	public boolean isNameLink()
	{
		return this.nameLink;
	}
	
	public boolean isUsePaging()
	{
		return this.usePaging;
	}
	
	public int getItemsPerPage()
	{
		return this.itemsPerPage;
	}
	
	public String getNextPageLinkText()
	{
		return this.nextPageLinkText;
	}
	
	public String getPrevPageLinkText()
	{
		return prevPageLinkText;
	}
	
	public boolean isPictureLink()
	{
		return this.pictureLink;
	}
	
	public boolean isIdLink()
	{
		return this.idLink;
	}
	
	public void setStartHtml(
			String startHtml)
	{
		this.startHtml = startHtml;
	}
	
	/**
	 * The parameter is called productHtml, but the value lands in itemHtml. WishlistTemplate also
	 * stores its wishlist HTML in this same slot.
	 */
	public void setItemHtml(
			String productHtml)
	{
		this.itemHtml = productHtml;
	}
	
	public void setEndHtml(
			String endHtml)
	{
		this.endHtml = endHtml;
	}
	
	public void setGroupingHtml(
			String groupingHtml)
	{
		this.groupingHtml = groupingHtml;
	}
	
	public void setErrorHtml(
			String errorHtml)
	{
		this.errorHtml = errorHtml;
	}
	
	public void setGroupSize(
			int groupSize)
	{
		this.groupSize = groupSize;
	}
	
	public void setItemPageLinkText(
			String productPageLinkText)
	{
		this.itemPageLinkText = productPageLinkText;
	}
	
	public void setNameMaxLength(
			int nameMaxLength)
	{
		this.nameMaxLength = nameMaxLength;
	}
	
	public void setDescriptionMaxLength(
			int descriptionMaxLength)
	{
		this.descriptionMaxLength = descriptionMaxLength;
	}
	
	public void setNameLink(
			boolean nameLink)
	{
		this.nameLink = nameLink;
	}
	
	public void setUsePaging(
			boolean usePaging)
	{
		this.usePaging = usePaging;
	}
	
	/**
	 * The value given here is stored as itemsPerPage.
	 */
	public void setItemsPerPage(
			int productsPerPage)
	{
		this.itemsPerPage = productsPerPage;
	}
	
	public void setNextPageLinkText(
			String nextPageLinkText)
	{
		this.nextPageLinkText = nextPageLinkText;
	}
	
	public void setPrevPageLinkText(
			String prevPageLinkText)
	{
		this.prevPageLinkText = prevPageLinkText;
	}
	
	public void setPictureLink(
			boolean pictureLink)
	{
		this.pictureLink = pictureLink;
	}
	
	public void setIdLink(
			boolean idLink)
	{
		this.idLink = idLink;
	}

	/**
	 * Converts the inherited id to an int through intValue, for callers that address elements by
	 * an int id.
	 */
	public int getElementId() 
	{
		return getId().intValue();
	}

	public String getAddButton() 
	{
		return addButton;
	}

	public void setAddButton(String addButton) 
	{
		this.addButton = addButton;
	}

	public String getAddWishlistButton() 
	{
		return addWishlistButton;
	}

	public void setAddWishlistButton(String addWishlistButton) 
	{
		this.addWishlistButton = addWishlistButton;
	}

	public int getQuantityFieldSize() 
	{
		return quantityFieldSize;
	}

	public void setQuantityFieldSize(int quantityFieldSize) 
	{
		this.quantityFieldSize = quantityFieldSize;
	}

	public Long getPromotionGroupId() 
	{
		return promotionGroupId;
	}

	public void setPromotionGroupId(Long promotionGroupId) 
	{
		this.promotionGroupId = promotionGroupId;
	}

	public String getDeleteAllButton()
	{
		return deleteAllButton;
	}

	public void setDeleteAllButton(
			String deleteAllButton) 
	{
		this.deleteAllButton = deleteAllButton;
	}
	
	public String getDeleteItemButton()
	{
		return deleteItemButton;
	}

	public void setDeleteItemButton(
			String deleteItemButton) 
	{
		this.deleteItemButton = deleteItemButton;
	}

	public String getAddAllButton()
	{
		return addAllButton;
	}

	public void setAddAllButton(
			String addAllButton) 
	{
		this.addAllButton = addAllButton;
	}

	public String getOrderButton()
	{
		return orderButton;
	}

	public void setOrderButton(
			String orderButton) 
	{
		this.orderButton = orderButton;
	}

	public String getAddItemButton()
	{
		return addItemButton;
	}

	public void setAddItemButton(
			String addItemButton) 
	{
		this.addItemButton = addItemButton;
	}

	public String getUpdateItemButton()
	{
		return updateItemButton;
	}

	public void setUpdateItemButton(
			String updateItemButton) 
	{
		this.updateItemButton = updateItemButton;
	}

	public String getAddToWishlistButton()
	{
		return addToDefaultWishlistButton;
	}

	public void setAddToWishlistButton(
			String addToWishlistButton) 
	{
		this.addToDefaultWishlistButton = addToWishlistButton;
	}

	public String getAddAllWishlistButton() 
	{
		return addAllToWishlistButton;
	}

	public void setAddAllWishlistButton(
			String addAllWishlistButton) 
	{
		this.addAllToWishlistButton = addAllWishlistButton;
	}
	
	public String getRestoreButton()
	{
		return restoreButton;
	}

	public void setRestoreButton(
			String restoreButton) 
	{
		this.restoreButton = restoreButton;
	}
	
	public String getSaveButton()
	{
		return saveButton;
	}

	public void setSaveButton(
			String saveButton) 
	{
		this.saveButton = saveButton;
	}
	
	public String getUpdateButton()
	{
		return updateButton;
	}

	public void setUpdateButton(
			String updateButton) 
	{
		this.updateButton = updateButton;
	}

	public Long getOrderStatusSelector() 
	{
		return orderStatusSelector;
	}

	public void setOrderStatusSelector(Long selector) 
	{
		this.orderStatusSelector = selector;
	}

	/**
	 * Starts as an empty string rather than null.
	 */
	public String getSearchQuery()
	{
		return searchQuery;
	}

	public void setSearchQuery(
			String searchQuery)
	{
		this.searchQuery = searchQuery;
	}

	public int getPromotionCriteria() 
	{
		return promotionCriteria;
	}

	/**
	 * For example, setPromotionCriteria(2) stores 2, while 0, 3 or -1 each store 1. That is the
	 * same value the constructor starts with, so the field never holds anything but 1 or 2.
	 */
	public void setPromotionCriteria(int promotionCriteria) 
	{
		// only criteria 1 and 2 are accepted, anything else falls back to 1
		if(promotionCriteria != 1 && 
				promotionCriteria != 2)
			this.promotionCriteria = 1;
		else
			this.promotionCriteria = promotionCriteria;
	}
}
