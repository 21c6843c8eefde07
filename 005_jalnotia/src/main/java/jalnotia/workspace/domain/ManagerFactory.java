/*
 * Hands out domain managers and data-access helpers, all built over the single WorkspaceDAOFactory
 * given to the constructor. Most getters build a fresh manager on every call, but the system
 * manager and the plugin resource manager are created on first request and then reused. Because of
 * that, the payment, theme and delivery managers from one factory share the same SystemManager.
 * Connection loans, the persister, the theme DTO DAO and the database name pass straight through
 * to the DAO factory.
 */
package jalnotia.workspace.domain;

import java.sql.Connection;

import jalnotia.integrations.elogi.domain.ELogiManager;
import jalnotia.sse.payment.PaymentManager;
import jalnotia.sse.theme.ThemeDTODAO;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.delivery.domain.DeliveryManager;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.order.domain.OrderManager;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.payment.identification.domain.IdentificationManagerImpl;
import jalnotia.workspace.plugin.domain.PluginResourceManager;
import jalnotia.workspace.plugin.domain.PluginResourceManagerImpl;
import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.statistics.domain.StatisticsManager;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.system.domain.UserManagerImpl;
import jalnotia.workspace.visual.domain.ThemeManager;

/**
 * Manager instances and methods for obtaining shared connections.<br>
 */
public class ManagerFactory {
	/**
	 * Source of every DAO, connection, persister and database name this factory returns; only the
	 * constructor assigns it.
	 */
	private WorkspaceDAOFactory daoFactory;
	/**
	 * Null until the first getSystemManager call, then reused by every later caller of this
	 * factory.
	 */
	private SystemManager systemManager;
	/**
	 * Null until the first getPluginResourceManager call, then reused.
	 */
	private PluginResourceManager pluginResourceManager;

	public ManagerFactory(WorkspaceDAOFactory daoFactory) {
		this.daoFactory = daoFactory;
	}

	/**
	 * The managed connection comes from the DAO factory, and returnManagedConnection hands it back
	 * through the same factory.
	 */
	public Connection loanManagedConnection() {
		return daoFactory.getManagedConnection();
	}

	public void returnManagedConnection(Connection con) {
		daoFactory.returnManagedConnection(con);
	}

	public GroupLetterManager getGroupLetterManager() {
		return new GroupLetterManager(daoFactory);
	}

	public ProductManager getProductManager() {
		return new ProductManager(daoFactory);
	}

	public CouponManager getCouponManager() {
		return new CouponManager(daoFactory);
	}

	public CustomerManager getCustomerManager() {
		return new CustomerManager(daoFactory);
	}

	public IdentificationManager getIdentificationManager() {
		return new IdentificationManagerImpl(daoFactory);
	}

	public OrderManager getOrderManager() {
		return new OrderManager(daoFactory);
	}

	public PaymentManager getPaymentManager() {
		// Unlike most managers here, this one gets two specific DAOs plus the shared SystemManager
		// rather than the whole DAO factory.
		return new PaymentManager(daoFactory.getPaymentDAO(), daoFactory.getVatCategoryDAO(), getSystemManager());
	}

	public QuestionManager getQuestionManager() {
		return new QuestionManager(daoFactory);
	}

	/**
	 * Built on the first call; every later call returns that same object.
	 */
	public SystemManager getSystemManager() {
		if (systemManager == null)
			systemManager = new SystemManager(daoFactory);

		return systemManager;
	}

	public ThemeManager getThemeManager() {
		// Gets four DAOs plus the shared SystemManager, so theme work sees the same system manager
		// as payment and delivery.
		return new ThemeManager(daoFactory.getThemeDAO(), daoFactory.getPageDAO(), daoFactory.getElementDAO(), getSystemManager(), daoFactory.getTemplateWAESettingsDAO());
	}

	public UserManager getUserManager() {
		return new UserManagerImpl(daoFactory);
	}

	public DeliveryManager getDeliveryManager() {
		// Needs only the default delivery method DAO and the shared SystemManager.
		return new DeliveryManager(daoFactory.getDefaultDeliveryMethodDAO(), getSystemManager());
	}

	/* Integrations */
	public ELogiManager getELogiManager() {
		return new ELogiManager(daoFactory);
	}

	public PluginResourceManager getPluginResourceManager() {
		// Built once from the plugin option DAO alone and reused afterwards.
		if (pluginResourceManager == null)
			pluginResourceManager = new PluginResourceManagerImpl(daoFactory.getPluginOptionDAO());

		return pluginResourceManager;
	}

	/**
	 * Returns the DAO itself, not a manager that wraps it.
	 */
	public jalnotia.sse.theme.ThemeDTODAO getThemeDTODAO() {
		return daoFactory.getThemeDTODAO();
	}

	public StatisticsManager getStatisticsManager() {
		return new StatisticsManager(daoFactory);
	}

	public Persister getPersister() {
		return daoFactory.getPersister();
	}

	public String getDatabaseName() {
		return daoFactory.getDatabaseName();
	}
}
