package jalnotia.workspace.visual.domain;

import java.io.IOException;
import java.util.List;

import jalnotia.sse.client.templatewae.OrderHistoryListTemplate;
import jalnotia.sse.client.templatewae.OrderHistorySingleOrderTemplate;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.sse.client.templatewae.ProductListTemplateWAE;
import jalnotia.sse.client.templatewae.ProductPromotionTemplate;
import jalnotia.sse.client.templatewae.QuickOrderConfirmTemplate;
import jalnotia.sse.client.templatewae.QuickOrderTemplate;
import jalnotia.sse.client.templatewae.SaveableBasketTemplate;
import jalnotia.sse.client.templatewae.ShoppingCartTemplate;
import jalnotia.sse.client.templatewae.TemplateWAE;
import jalnotia.sse.client.templatewae.TemplateWAESettings;
import jalnotia.sse.client.templatewae.WishlistTemplate;
import jalnotia.workspace.system.domain.Option;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.visual.data.ElementDAO;
import jalnotia.workspace.visual.data.PageDAO;
import jalnotia.workspace.visual.data.TemplateWAESettingsDAO;
import jalnotia.workspace.visual.data.ThemeDAO;

/**
 * Loads and saves themes, pages, elements and template settings
 */
public class ThemeManager {
	
	private static final String DEFAULT_THEME_OPTION_KEY = "theme";
	
	private ThemeDAO themeDAO;
	private PageDAO pageDAO;
	private ElementDAO elementDAO;
	private SystemManager systemManager;
	private TemplateWAESettingsDAO templateWAESettingsDAO;
	
	public ThemeManager(ThemeDAO themeDAO, PageDAO pageDAO, ElementDAO elementDAO, SystemManager systemManager, TemplateWAESettingsDAO templateWAESettingsDAO) {
		super();
		this.themeDAO = themeDAO;
		this.pageDAO = pageDAO;
		this.elementDAO = elementDAO;
		this.systemManager = systemManager;
		this.templateWAESettingsDAO = templateWAESettingsDAO;
	}

	/**
	 * Returns default theme
	 * @return Default theme
	 */
	public Theme getDefaultTheme() {
		// The option result is dereferenced directly, so a null option throws NullPointerException
		// here.
		Long id = systemManager.getOption(DEFAULT_THEME_OPTION_KEY).getLongValue();
		return getTheme(id);
	}
	
	/**
	 * Returns theme with specific name
	 * 
	 * @param name Name of the theme to load
	 * @return theme Loaded theme
	 */
	public Theme getTheme(String name) {
		return themeDAO.load(name);
	}
	
	/**
	 * Returns theme with specific id
	 * 
	 * @param id Id of the theme to load
	 * @return theme Loaded theme
	 */
	public Theme getTheme(Long id) {
		return themeDAO.load(id);
	}
	
	/**
	 * Returns theme that contains element with a given id
	 * @param elementId Id of an element in the theme
	 * @return The theme that contains element
	 */
	public Theme getThemeByElementId(Long elementId) {
		return themeDAO.loadByElementId(elementId);
	}
		
	/**
	 * Returns theme that contains page with a given id
	 * @param pageId Id of an page in the theme
	 * @return The theme that contains page
	 */	
	public Theme getThemeByPageId(Long pageId) {
		return themeDAO.loadByPageId(pageId);
	}
	
	/**
	 * Returns all themes
	 * 
	 * @return List of themes
	 */
	public List<Theme> getThemes() {
		return themeDAO.load();
	}
	
	/**
	 * Saves theme
	 * 
	 * @param theme Theme to save
	 */	
	public void saveTheme(Theme theme) {
		themeDAO.save(theme);
	}
	
	/**
	 * Sets default theme
	 * 
	 * @param theme Theme to set as default
	 */
	public void setDefaultTheme(Theme theme) {
		Option defaultThemeOption = systemManager.getOption(DEFAULT_THEME_OPTION_KEY);
		// Only the Option object is changed; nothing in this method stores it.
		defaultThemeOption.setLongValue(theme.getId());
	}
	
	/**
	 * Gets element with given id
	 * 
	 * @param elementId id of the element
	 * @return The element
	 */	
	public Element getElementById(Long elementId) {
		return elementDAO.load(elementId);
	}
	
	/**
	 * Saves the element
	 * 
	 * @param element Element to save
	 */	
	public void saveElement(Element element) {
		elementDAO.save(element);
	}
	
	/**
	 * Gets page with given id
	 * 
	 * @param pageId id of the page
	 * @return The page
	 */	
	public Page getPage(Long pageId) {
		return pageDAO.load(pageId);
	}	
	
	/**
	 * Saves TemplateWAE 
	 * 
	 * @param template TemplateWAE to save
	 */	
	public void saveTemplateWAE(TemplateWAE template) {
		// Stores only the settings, which share the element's id. The template object and the
		// element are not saved.
		templateWAESettingsDAO.save( template.getTemplateWAESettings() ) ; 
	}	
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for OrderHistoryList
	 */
	public OrderHistoryListTemplate getOrderHistoryListTemplateWAE(Element element) {
		
		// The cast holds because getTemplateWAE instantiates exactly the class passed in. The same
		// holds for the other typed getters.
		return (OrderHistoryListTemplate)getTemplateWAE(OrderHistoryListTemplate.class, element);		
	}
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for OrderHistorySingleOrder
	 */
	public OrderHistorySingleOrderTemplate getOrderHistorySingleOrderTemplateWAE(Element element) {
		
		return (OrderHistorySingleOrderTemplate)getTemplateWAE(OrderHistorySingleOrderTemplate.class, element);		
	}	
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for Password
	 */
	public PasswordTemplate getPasswordTemplateWAE(Element element) {
	
		return (PasswordTemplate)getTemplateWAE(PasswordTemplate.class, element);		
	}	
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for ProductList
	 */
	public ProductListTemplateWAE getProductListTemplateWAE(Element element) {
	
		return (ProductListTemplateWAE)getTemplateWAE(ProductListTemplateWAE.class, element);		
	}
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for ProductPromotion
	 */
	public ProductPromotionTemplate getProductPromotionTemplateWAE(Element element) {
	
		return (ProductPromotionTemplate)getTemplateWAE(ProductPromotionTemplate.class, element);		
	}
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for QuickOrderConfirm
	 */
	public QuickOrderConfirmTemplate getQuickOrderConfirmTemplateWAE(Element element) {
	
		return (QuickOrderConfirmTemplate)getTemplateWAE(QuickOrderConfirmTemplate.class, element);		
	}
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for QuickOrder
	 */
	public QuickOrderTemplate getQuickOrderTemplateWAE(Element element) {
	
		return (QuickOrderTemplate)getTemplateWAE(QuickOrderTemplate.class, element);		
	}
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for SaveableBasket
	 */
	public SaveableBasketTemplate getSaveableBasketTemplateWAE(Element element) {
	
		return (SaveableBasketTemplate)getTemplateWAE(SaveableBasketTemplate.class, element);		
	}	
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for ShoppingCart
	 */
	public ShoppingCartTemplate getShoppingCartTemplateWAE(Element element) {
	
		return (ShoppingCartTemplate)getTemplateWAE(ShoppingCartTemplate.class, element);		
	}
	
	/**
	 * 
	 * @param element
	 * @return TemplateWAE for Wishlist
	 */
	public WishlistTemplate getWishlistTemplateWAE(Element element) {
	
		return (WishlistTemplate)getTemplateWAE(WishlistTemplate.class, element);		
	}		
	
	/**
	 * Returns TemplateWAE with its settings loaded from the database
	 * 
	 * @param waeType Class of the TemplateWAE
	 * @param element The Element which TemplateWAE this is
	 * @return TemplateWAE
	 */
	private TemplateWAE getTemplateWAE(Class<? extends TemplateWAE> waeType, Element element) {
		try {
			// The template class needs an accessible no-argument constructor. Reflection failures
			// are turned into Error below, which a catch of Exception does not catch.
			TemplateWAE wae = waeType.newInstance();
			wae.setElement(element);
			
			// TemplateWAESettings
			TemplateWAESettings settings = templateWAESettingsDAO.load(element.getId());
			
			// Settings are keyed by the element id, giving one settings record per element.
			if (settings == null) { // not in database				
				settings = new TemplateWAESettings();
				settings.setId(element.getId());
				// The settings are attached before defaults are initialised. They are not saved
				// here, so defaults are rebuilt on every call until saveTemplateWAE stores them.
				wae.setTemplateWAESettings(settings);
				try {
					wae.initWithDefaultValues(); // intializes defaults if data is not found
				}
				catch (IOException e) {
					// Failing to read defaults becomes unchecked, so callers see a
					// RuntimeException instead of an IOException.
					throw new RuntimeException("Could not initialize default values", e);
				}				
			}
			else {
				wae.setTemplateWAESettings(settings);
			}
			return wae;
		}
		catch (IllegalAccessException iae) {
			throw new Error(iae);
		}
		catch (InstantiationException iae) {
			throw new Error(iae);
		}
	}
	
	/**
	 * Returns the element
	 * @param themeId Theme of the element
	 * @param pageId Page of the element
	 * @param elementTypeId of the element
	 * @return The element
	 */
	public Element findElement(long themeId, long pageId, long elementTypeId) {
		// Parameters are primitive, so passing a null Long throws NullPointerException at the call
		// site.
		return elementDAO.find(themeId, pageId, elementTypeId);
	}
	
	/**
	 * Returns the page
	 * @param themeId Theme of the page
	 * @param pageTypeID PageTypeId of the page
	 * @return The page
	 */
	public Page findPage(long themeId, Long pageTypeID) {
		// themeId is primitive, but pageTypeID is boxed and may be passed as null.
		return pageDAO.find(themeId, pageTypeID);
	}
}
