/*
 * Supplies the workspace's data access objects, most built on demand from the Hibernate session
 * returned by the inherited getSession(), plus a Persister and one JDBC-based DAO for theme data.
 * Most getters create their DAO on the first call, store it in a matching field and return that
 * same instance afterwards. Each cached DAO is therefore bound to whatever getSession() returned
 * at its first request. The optional DataSource feeds createConnection, the connection hook
 * overridden from HibernateDAOFactory, and the database name selects the DBModel used by
 * getPersister.
 */
package jalnotia.workspace.data;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;

import jalnotia.data.DataAccessException;
import jalnotia.data.hibernate.HibernateDAOFactory;
import jalnotia.data.jdbc.StatementFactory;
import jalnotia.integrations.elogi.data.ELogiDAO;
import jalnotia.integrations.elogi.data.hibernate.ELogiHibernateDAO;
import jalnotia.sse.DBModel;
import jalnotia.sse.theme.ThemeDTODAO;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.data.CustomerDAO;
import jalnotia.workspace.customer.data.CustomerGroupDAO;
import jalnotia.workspace.customer.data.hibernate.CustomerGroupHibernateDAO;
import jalnotia.workspace.customer.data.hibernate.CustomerHibernateDAO;
import jalnotia.workspace.delivery.data.DefaultDeliveryMethodDAO;
import jalnotia.workspace.delivery.data.hibernate.DefaultDeliveryMethodHibernateDAO;
import jalnotia.workspace.marketing.coupon.data.CouponDAO;
import jalnotia.workspace.marketing.coupon.data.CouponGroupDAO;
import jalnotia.workspace.marketing.coupon.data.hibernate.CouponGroupHibernateDAO;
import jalnotia.workspace.marketing.coupon.data.hibernate.CouponHibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.AbstractRecipientDAO;
import jalnotia.workspace.marketing.groupletter.data.BlacklistDAO;
import jalnotia.workspace.marketing.groupletter.data.EmailMessageDAO;
import jalnotia.workspace.marketing.groupletter.data.EmailSourceDAO;
import jalnotia.workspace.marketing.groupletter.data.MailingListDAO;
import jalnotia.workspace.marketing.groupletter.data.RestrictionDAO;
import jalnotia.workspace.marketing.groupletter.data.RestrictionSourceDAO;
import jalnotia.workspace.marketing.groupletter.data.SourceContainerDAO;
import jalnotia.workspace.marketing.groupletter.data.hibernate.AbstractRecipientHibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.hibernate.BlacklistHibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.hibernate.EmailMessageHibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.hibernate.EmailSourceHibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.hibernate.MailingListHibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.hibernate.RestrictionHibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.hibernate.RestrictionSourceHibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.hibernate.SourceContainerHibernateDAO;
import jalnotia.workspace.order.data.PrinettiTemplateDAO;
import jalnotia.workspace.order.data.hibernate.PrinettiTemplateHibernateDAO;
import jalnotia.workspace.payment.data.PaymentDAO;
import jalnotia.workspace.payment.data.hibernate.PaymentHibernateDAO;
import jalnotia.workspace.payment.identification.data.IdentificationDAO;
import jalnotia.workspace.payment.identification.data.IdentificationTransactionDAO;
import jalnotia.workspace.payment.identification.data.hibernate.HibernateIdentificationDAO;
import jalnotia.workspace.payment.identification.data.hibernate.HibernateIdentificationTransactionDAO;
import jalnotia.workspace.plugin.data.PluginOptionDAO;
import jalnotia.workspace.plugin.data.hibernate.PluginOptionHibernateDAO;
import jalnotia.workspace.product.data.ProductDAO;
import jalnotia.workspace.product.data.VatCategoryDAO;
import jalnotia.workspace.product.data.VatRegionDAO;
import jalnotia.workspace.product.data.hibernate.ProductHibernateDAO;
import jalnotia.workspace.product.data.hibernate.VatCategoryHibernateDAO;
import jalnotia.workspace.product.data.hibernate.VatRegionHibernateDAO;
import jalnotia.workspace.question.data.QuestionCollectionDAO;
import jalnotia.workspace.question.data.QuestionDAO;
import jalnotia.workspace.question.data.hibernate.QuestionCollectionHibernateDAO;
import jalnotia.workspace.question.data.hibernate.QuestionHibernateDAO;
import jalnotia.workspace.statistics.data.GroupVisitDAO;
import jalnotia.workspace.statistics.data.OrderStatsDAO;
import jalnotia.workspace.statistics.data.VisitDAO;
import jalnotia.workspace.statistics.data.hibernate.GroupVisitHibernateDAO;
import jalnotia.workspace.statistics.data.hibernate.OrderStatsHibernateDAO;
import jalnotia.workspace.statistics.data.hibernate.VisitHibernateDAO;
import jalnotia.workspace.system.data.OptionDAO;
import jalnotia.workspace.system.data.ShopDataDAO;
import jalnotia.workspace.system.data.UserDAO;
import jalnotia.workspace.system.data.hibernate.HibernateUserDAO;
import jalnotia.workspace.system.data.hibernate.OptionHibernateDAO;
import jalnotia.workspace.system.data.hibernate.ShopDataHibernateDAO;
import jalnotia.workspace.visual.data.ElementDAO;
import jalnotia.workspace.visual.data.PageDAO;
import jalnotia.workspace.visual.data.TemplateWAESettingsDAO;
import jalnotia.workspace.visual.data.ThemeDAO;
import jalnotia.workspace.visual.data.hibernate.ElementHibernateDAO;
import jalnotia.workspace.visual.data.hibernate.PageHibernateDAO;
import jalnotia.workspace.visual.data.hibernate.TemplateWAESettingsHibernateDAO;
import jalnotia.workspace.visual.data.hibernate.ThemeHibernateDAO;

public class WorkspaceDAOFactoryImpl extends HibernateDAOFactory implements WorkspaceDAOFactory {
    
    /**
     * Optional pool behind createConnection; the two-argument constructor leaves it null, and then
     * this class produces no JDBC connection.
     */
    private DataSource dataSource;
    
    /**
     * Name handed back by getDatabaseName and used as the key for DBModel.getInstance whenever a
     * Persister is built.
     */
    private String database;

    /**
     * Cached DAOs, each null until its getter first runs and then reused for the life of this
     * factory; getTemplateWAESettingsDAO and getPersister have no field and build a new object on
     * every call.
     */
    private CouponDAO couponDAO;
    private CouponGroupDAO couponGroupDAO;
    private CustomerDAO customerDAO;
    private CustomerGroupDAO customerGroupDAO;
    private SourceContainerDAO sourceContainerDAO;
    private EmailSourceDAO emailSourceDAO;
    private RestrictionSourceDAO restrictionSourceDAO;
    private AbstractRecipientDAO abstractRecipientDAO;
    /**
     * Backs getRestrictionDAO despite the field name.
     */
    private RestrictionDAO abstractRestrictionDAO;
    private BlacklistDAO blacklistDAO;
    private MailingListDAO mailingListDAO;
    private EmailMessageDAO emailMessageDAO;
    private IdentificationTransactionDAO identificationTransactionDAO;
    private IdentificationDAO identificationDAO;
    private OptionDAO optionDAO;
    private PaymentDAO paymentDAO;
    /**
     * Backs getPrinettiTemplateDAO.
     */
    private PrinettiTemplateDAO prinettiDAO;
    private ProductDAO productDAO;
    private QuestionCollectionDAO questionCollectionDAO;
    private QuestionDAO questionDAO;
    private ThemeDAO themeDAO;
    private ElementDAO elementDAO;
    private UserDAO userDAO;
    /**
     * Backs getDefaultDeliveryMethodDAO.
     */
    private DefaultDeliveryMethodDAO deliveryDAO;
    private ShopDataDAO shopDataDAO;
    private VatRegionDAO vatRegionDAO;
    private VatCategoryDAO vatCategoryDAO;
    /**
     * Unlike its neighbours, this one is built over a JDBC StatementFactory rather than a
     * Hibernate session.
     */
    private ThemeDTODAO themeDTODAO;
    private PluginOptionDAO pluginOptionDAO;
    private ELogiDAO eLogiDAO;
    private VisitDAO visitDAO;
    private OrderStatsDAO orderStatsDAO;
    private GroupVisitDAO groupVisitDAO;
    private PageDAO pageDAO;

    /**
     * Hibernate-only variant: with no DataSource, createConnection returns null on every request.
     */
    public WorkspaceDAOFactoryImpl(SessionFactory sessionFactory, String database) {
        this(sessionFactory, null, database);
    }

    /**
     * Hands the session factory to the superclass, from which getSession() is inherited for every
     * getter below.
     */
    public WorkspaceDAOFactoryImpl(SessionFactory sessionFactory, DataSource dataSource, String database) {
        super(sessionFactory);
        this.dataSource = dataSource;
        this.database = database;
        
        // These explicit nulls match Java's field defaults. pluginOptionDAO and pageDAO are not
        // listed here but also start null through those defaults, so every cached getter begins in
        // its not-yet-built state.
        this.couponDAO = null;
        this.couponGroupDAO = null;
        this.customerDAO = null;
        this.customerGroupDAO = null;
        this.sourceContainerDAO = null;
        this.emailSourceDAO = null;
        this.restrictionSourceDAO = null;
        this.abstractRecipientDAO = null;
        this.abstractRestrictionDAO = null;
        this.blacklistDAO = null;
        this.mailingListDAO = null;
        this.emailMessageDAO = null;
        this.identificationTransactionDAO = null;
        this.identificationDAO = null;
        this.optionDAO = null;
        this.paymentDAO = null;
        this.prinettiDAO = null;
        this.productDAO = null;
        this.questionCollectionDAO = null;
        this.questionDAO = null;
        this.themeDAO = null;
        this.elementDAO = null;
        this.userDAO = null;
        this.deliveryDAO = null;
        this.shopDataDAO = null;
        this.vatRegionDAO = null;
        this.vatCategoryDAO = null;
        this.themeDTODAO = null;
        this.eLogiDAO = null;
        this.visitDAO = null;
        this.orderStatsDAO = null;
        this.groupVisitDAO = null;
    }

    /**
     * Connection hook for the superclass: returns a fresh connection from the DataSource, or null
     * when none is configured, and turns SQLException into DataAccessException so callers deal
     * with a single checked exception type.
     */
    @Override
    protected Connection createConnection() throws DataAccessException {
        // No pool was configured (two-argument constructor), so this reports no connection instead
        // of failing.
        if (dataSource == null) {
            return null;
        }

        try {
            Connection con = dataSource.getConnection();

            // A null from the pool is passed on as null, the same result as the no-DataSource
            // case.
            if (con != null) {
                return con;
            }

            return null;
        } catch (SQLException sqle) {
            // The underlying SQLException is kept as the cause, so the driver's error details
            // survive the wrapping.
            throw new DataAccessException(sqle);
        }
    }

    /**
     * Lazy pattern shared by the cached getters below: build on the first call, store the result,
     * and return the stored instance afterwards without calling getSession() again. If
     * getSession() or the constructor throws, the field stays null and the next call tries again.
     */
    public CouponDAO getCouponDAO() {
        if (couponDAO == null) {
            couponDAO = new CouponHibernateDAO(getSession());
        }

        return couponDAO;
    }

    /**
     * Cached separately from the coupon DAO, so the two may be built at different times and
     * therefore from different getSession() results.
     */
    public CouponGroupDAO getCouponGroupDAO() {
        if (couponGroupDAO == null) {
            couponGroupDAO = new CouponGroupHibernateDAO(getSession());
        }

        return couponGroupDAO;
    }

    /**
     * Once built, this same instance is returned by every later call on this factory, even if the
     * current session has since changed.
     */
    public CustomerDAO getCustomerDAO() {
        if (customerDAO == null) {
            customerDAO = new CustomerHibernateDAO(getSession());
        }

        return customerDAO;
    }

    /**
     * Independent of getCustomerDAO: calling one does not build the other.
     */
    public CustomerGroupDAO getCustomerGroupDAO() {
        if (customerGroupDAO == null) {
            customerGroupDAO = new CustomerGroupHibernateDAO(getSession());
        }

        return customerGroupDAO;
    }
    
    /**
     * First of the groupletter-package getters, each cached in its own field and built only when
     * asked for.
     */
    public AbstractRecipientDAO getAbstractRecipientDAO() {
        if (abstractRecipientDAO == null) {
            abstractRecipientDAO = new AbstractRecipientHibernateDAO(getSession());
        }
        
        return abstractRecipientDAO;
    }
    
    /**
     * Stores into abstractRestrictionDAO; the declared type is RestrictionDAO and the instance is
     * a RestrictionHibernateDAO.
     */
    public RestrictionDAO getRestrictionDAO() {
        if (abstractRestrictionDAO == null) {
            abstractRestrictionDAO = new RestrictionHibernateDAO(getSession());
        }
        
        return abstractRestrictionDAO;
    }
    
    /**
     * Receives the session current at its first call; later calls do not hand it a new one.
     */
    public EmailSourceDAO getEmailSourceDAO() {
        if (emailSourceDAO == null) {
            emailSourceDAO = new EmailSourceHibernateDAO(getSession());
        }
        
        return emailSourceDAO;
    }
    
    public RestrictionSourceDAO getRestrictionSourceDAO() {
        if (restrictionSourceDAO == null) {
            restrictionSourceDAO = new RestrictionSourceHibernateDAO(getSession());
        }
        
        return restrictionSourceDAO;
    }
    
    public SourceContainerDAO getSourceContainerDAO() {
        if (sourceContainerDAO == null) {
            sourceContainerDAO = new SourceContainerHibernateDAO(getSession());
        }
        
        return sourceContainerDAO;
    }
    
    public BlacklistDAO getBlacklistDAO() {
        if (blacklistDAO == null) {
            blacklistDAO = new BlacklistHibernateDAO(getSession());
        }
        
        return blacklistDAO;
    }
    
    public MailingListDAO getMailingListDAO() {
        if (mailingListDAO == null) {
            mailingListDAO = new MailingListHibernateDAO(getSession());
        }
        
        return mailingListDAO;
    }
    
    public EmailMessageDAO getEmailMessageDAO() {
        if (emailMessageDAO == null) {
            emailMessageDAO = new EmailMessageHibernateDAO(getSession());
        }
        
        return emailMessageDAO;
    }

    /**
     * The implementation class here is named HibernateIdentificationDAO rather than following the
     * ...HibernateDAO pattern, but it is cached in exactly the same way.
     */
    public IdentificationDAO getIdentificationDAO() {
        if (identificationDAO == null) {
            identificationDAO = new HibernateIdentificationDAO(getSession());
        }

        return identificationDAO;
    }

    public IdentificationTransactionDAO getIdentificationTransactionDAO() {
        if (identificationTransactionDAO == null) {
            identificationTransactionDAO = new HibernateIdentificationTransactionDAO(getSession());
        }

        return identificationTransactionDAO;
    }

    public OptionDAO getOptionDAO() {
        if (optionDAO == null) {
            optionDAO = new OptionHibernateDAO(getSession());
        }

        return optionDAO;
    }

    public PaymentDAO getPaymentDAO() {
        if (paymentDAO == null) {
            paymentDAO = new PaymentHibernateDAO(getSession());
        }

        return paymentDAO;
    }

    public PrinettiTemplateDAO getPrinettiTemplateDAO() {
        if (prinettiDAO == null) {
            prinettiDAO = new PrinettiTemplateHibernateDAO(getSession());
        }

        return prinettiDAO;
    }

    public ProductDAO getProductDAO() {
        if (productDAO == null) {
            productDAO = new ProductHibernateDAO(getSession());
        }

        return productDAO;
    }

    public QuestionCollectionDAO getQuestionCollectionDAO() {
        if (questionCollectionDAO == null) {
            questionCollectionDAO = new QuestionCollectionHibernateDAO(getSession());
        }

        return questionCollectionDAO;
    }

    public QuestionDAO getQuestionDAO() {
        if (questionDAO == null) {
            questionDAO = new QuestionHibernateDAO(getSession());
        }

        return questionDAO;
    }

    /**
     * Session-based theme access; getThemeDTODAO further down reaches theme data over JDBC
     * instead.
     */
    public ThemeDAO getThemeDAO() {
        if (themeDAO == null) {
            themeDAO = new ThemeHibernateDAO(getSession());
        }

        return themeDAO;
    }

    public ElementDAO getElementDAO() {
        if (elementDAO == null) {
            elementDAO = new ElementHibernateDAO(getSession());
        }

        return elementDAO;
    }

    public UserDAO getUserDAO() {
        if (userDAO == null) {
            userDAO = new HibernateUserDAO(getSession());
        }

        return userDAO;
    }

    public DefaultDeliveryMethodDAO getDefaultDeliveryMethodDAO() {
        if (deliveryDAO == null) {
            deliveryDAO = new DefaultDeliveryMethodHibernateDAO(getSession());
        }

        return deliveryDAO;
    }

    /**
     * JDBC path: the DAO wraps a StatementFactory built on getManagedConnection(), so the
     * connection obtained at the first call is the one handed to it. Later calls reuse the cached
     * DAO without requesting another connection.
     */
    public ThemeDTODAO getThemeDTODAO() {
        if (themeDTODAO == null) {
            themeDTODAO = new ThemeDTODAO(new StatementFactory(getManagedConnection()));
        }
        return themeDTODAO;
    }

    /**
     * The statistics getters (visitDAO, orderStatsDAO, groupVisitDAO) each cache independently, so
     * building one does not create the others.
     */
    public VisitDAO getVisitDAO() {
        if (visitDAO == null) {
            visitDAO = new VisitHibernateDAO(getSession());
        }
        
        return visitDAO;
    }
    
    public OrderStatsDAO getOrderStatsDAO() {
        if (orderStatsDAO == null) {
            orderStatsDAO = new OrderStatsHibernateDAO(getSession());
        }
        
        return orderStatsDAO;
    }
    
    public GroupVisitDAO getGroupVisitDAO() {
        if (groupVisitDAO == null) {
            groupVisitDAO = new GroupVisitHibernateDAO(getSession());
        }
        
        return groupVisitDAO;
    }
    
    /**
     * Same lazy caching as the rest; the first call fixes the session this instance receives.
     */
    public ShopDataDAO getShopDataDAO() {
    	if (shopDataDAO == null) {
    		shopDataDAO = new ShopDataHibernateDAO(getSession());
    	}
    	
    	return shopDataDAO;
    }
    
    /**
     * Returns the name given at construction unchanged, so it is null if the caller passed null.
     */
    public String getDatabaseName() {
        return database;
    }
    
    /**
     * Not cached: each call builds a new Persister from the DBModel for this factory's database
     * name and the session current at that moment. It therefore follows session changes that the
     * cached DAOs do not.
     */
    public Persister getPersister() {
        return new Persister(DBModel.getInstance(database), getSession());
    }

    /**
     * The two VAT getters are independent; neither builds the other.
     */
    public VatCategoryDAO getVatCategoryDAO() {
        if (vatCategoryDAO == null) {
            vatCategoryDAO = new VatCategoryHibernateDAO(getSession());
        }

        return vatCategoryDAO;
    }

    public VatRegionDAO getVatRegionDAO() {
        if (vatRegionDAO == null) {
            vatRegionDAO = new VatRegionHibernateDAO(getSession());
        }

        return vatRegionDAO;
    }
    
    /**
     * pluginOptionDAO is never set in the constructor, but its default null still triggers the
     * build on the first call.
     */
    public PluginOptionDAO getPluginOptionDAO() {
        if (pluginOptionDAO == null) {
            pluginOptionDAO = new PluginOptionHibernateDAO(getSession());
        }

        return pluginOptionDAO;
    }

    /**
     * Cached in eLogiDAO, the one DAO here taken from the integrations package rather than the
     * workspace packages.
     */
    public ELogiDAO getELogiDAO() {
        if (eLogiDAO == null) {
            eLogiDAO = new ELogiHibernateDAO(getSession());
        }

        return eLogiDAO;
    }
    
    /**
     * Like pluginOptionDAO, pageDAO relies on the default null to be built on its first call.
     */
    public PageDAO getPageDAO() {
        if (pageDAO == null) {
            pageDAO = new PageHibernateDAO(getSession());
        }

        return pageDAO;
    }
    
    /**
     * No cache: each call returns a new TemplateWAESettingsHibernateDAO on the current session, so
     * two calls never return the same instance.
     */
    public TemplateWAESettingsDAO getTemplateWAESettingsDAO() {
    	return new TemplateWAESettingsHibernateDAO(getSession());
    }
}
