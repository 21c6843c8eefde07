/*
 * Declares one access point for all workspace data-access objects by extending the general
 * DAOFactory. It adds a getter for each entity area: coupons, customers and groups, group letters,
 * payment identification, options, products, questions, themes, page elements and templates, VAT,
 * delivery, plugins, statistics and pages. Callers get their DAOs from one factory instance and
 * end the unit of work with commit or rollback, which are declared here. The factory also reports
 * the database name it serves and provides a Persister.
 */
package jalnotia.workspace.data;

import jalnotia.data.DAOFactory;
import jalnotia.integrations.elogi.data.ELogiDAO;
import jalnotia.sse.theme.ThemeDTODAO;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.data.CustomerDAO;
import jalnotia.workspace.customer.data.CustomerGroupDAO;
import jalnotia.workspace.delivery.data.DefaultDeliveryMethodDAO;
import jalnotia.workspace.marketing.coupon.data.CouponDAO;
import jalnotia.workspace.marketing.coupon.data.CouponGroupDAO;
import jalnotia.workspace.marketing.groupletter.data.AbstractRecipientDAO;
import jalnotia.workspace.marketing.groupletter.data.BlacklistDAO;
import jalnotia.workspace.marketing.groupletter.data.EmailMessageDAO;
import jalnotia.workspace.marketing.groupletter.data.EmailSourceDAO;
import jalnotia.workspace.marketing.groupletter.data.MailingListDAO;
import jalnotia.workspace.marketing.groupletter.data.RestrictionDAO;
import jalnotia.workspace.marketing.groupletter.data.RestrictionSourceDAO;
import jalnotia.workspace.marketing.groupletter.data.SourceContainerDAO;
import jalnotia.workspace.order.data.PrinettiTemplateDAO;
import jalnotia.workspace.payment.data.PaymentDAO;
import jalnotia.workspace.payment.identification.data.IdentificationDAO;
import jalnotia.workspace.payment.identification.data.IdentificationTransactionDAO;
import jalnotia.workspace.plugin.data.PluginOptionDAO;
import jalnotia.workspace.product.data.ProductDAO;
import jalnotia.workspace.product.data.VatCategoryDAO;
import jalnotia.workspace.product.data.VatRegionDAO;
import jalnotia.workspace.question.data.QuestionCollectionDAO;
import jalnotia.workspace.question.data.QuestionDAO;
import jalnotia.workspace.statistics.data.GroupVisitDAO;
import jalnotia.workspace.statistics.data.OrderStatsDAO;
import jalnotia.workspace.statistics.data.VisitDAO;
import jalnotia.workspace.system.data.OptionDAO;
import jalnotia.workspace.system.data.ShopDataDAO;
import jalnotia.workspace.system.data.UserDAO;
import jalnotia.workspace.visual.data.ElementDAO;
import jalnotia.workspace.visual.data.PageDAO;
import jalnotia.workspace.visual.data.TemplateWAESettingsDAO;
import jalnotia.workspace.visual.data.ThemeDAO;

public interface WorkspaceDAOFactory extends DAOFactory {

	/**
	 * Interface methods are already public and abstract, so the abstract modifier here and on
	 * commit and rollback changes nothing; the getters without it are declared the same way.
	 */
	public abstract CouponDAO getCouponDAO();
	public abstract CouponGroupDAO getCouponGroupDAO();
	public abstract CustomerDAO getCustomerDAO();
	
	// groupletter DAOs
	public SourceContainerDAO getSourceContainerDAO();
	public EmailSourceDAO getEmailSourceDAO();
	public RestrictionSourceDAO getRestrictionSourceDAO();
	/**
	 * Recipients are returned through the abstract recipient DAO type, so callers of this getter
	 * work only against that base type.
	 */
	public AbstractRecipientDAO getAbstractRecipientDAO();
	public RestrictionDAO getRestrictionDAO();
	public BlacklistDAO getBlacklistDAO();
	public MailingListDAO getMailingListDAO();
	public EmailMessageDAO getEmailMessageDAO();
	
	public CustomerGroupDAO getCustomerGroupDAO();
	
	public IdentificationDAO getIdentificationDAO();
	public IdentificationTransactionDAO getIdentificationTransactionDAO();
	
	public OptionDAO getOptionDAO();
	
	public PrinettiTemplateDAO getPrinettiTemplateDAO();
	
	public ShopDataDAO getShopDataDAO();
	public ELogiDAO getELogiDAO();
	public PaymentDAO getPaymentDAO();
	public ProductDAO getProductDAO();
	public QuestionCollectionDAO getQuestionCollectionDAO();
	public QuestionDAO getQuestionDAO();
	public ThemeDAO getThemeDAO();
	public ElementDAO getElementDAO();
	public UserDAO getUserDAO();
	public VatCategoryDAO getVatCategoryDAO();
	public VatRegionDAO getVatRegionDAO();
	public DefaultDeliveryMethodDAO getDefaultDeliveryMethodDAO();
	public ThemeDTODAO getThemeDTODAO();
	public PluginOptionDAO getPluginOptionDAO();
	public VisitDAO getVisitDAO();
	public OrderStatsDAO getOrderStatsDAO();
	public GroupVisitDAO getGroupVisitDAO();
	public PageDAO getPageDAO();

	/**
	 * Commit and rollback are declared on the factory rather than on any single DAO. A caller that
	 * used several DAOs from the same factory therefore ends its work through this one object;
	 * what each call covers depends on the implementing class.
	 */
	public abstract void commit();
	public abstract void rollback();
	
	/**
	 * Returns the name of the database this factory is bound to, as a plain String.
	 */
	public String getDatabaseName();
	
	public Persister getPersister();
	public TemplateWAESettingsDAO getTemplateWAESettingsDAO();
	
}
