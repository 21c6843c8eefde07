/*
 * Builds and holds one Hibernate SessionFactory for the workspace. The cfg field's initializer
 * registers every mapping file and mapped class before the constructor body runs. The constructor
 * then adds settings, either from a given configuration file or from the properties file named by
 * the configured database's DatabaseHandle, builds the factory, and optionally registers a
 * statistics MBean. createSchema and dropSchema run the DDL scripts Hibernate generates from the
 * same configuration against a supplied DataSource, using the dialect set in its properties.
 */
package jalnotia.workspace.data.hibernate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.jmx.StatisticsService;

import jalnotia.message.MessageEvent;
import jalnotia.message.MessageTemplate;
import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.orders.OrderStatus;
import jalnotia.products.contractpricing.PricingContract;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSettings;
import jalnotia.products.domain.ProductType;
import jalnotia.products.domain.QuantityPricingRule;
import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;

public class HibernateUtil {
	
	// Logging
	private static Logger logger = Logger.getLogger(HibernateUtil.class);
	
	// Member definitions
	private Configuration cfg = new Configuration()  
	
	// Customers
		.addResource("jalnotia/workspace/customer/data/hibernate/AccountCookie.hbm.xml")
		.addResource("jalnotia/workspace/customer/data/hibernate/Customer.hbm.xml")
		.addResource("jalnotia/workspace/customer/data/hibernate/CustomerComment.hbm.xml")
		.addResource("jalnotia/workspace/customer/data/hibernate/CustomerGroup.hbm.xml")
		.addResource("jalnotia/workspace/customer/data/hibernate/Wishlist.hbm.xml")
		.addResource("jalnotia/workspace/customer/data/hibernate/WishlistItem.hbm.xml")
	// Coupons
		.addResource("jalnotia/workspace/marketing/coupon/data/hibernate/Coupon.hbm.xml")
		.addResource("jalnotia/workspace/marketing/coupon/data/hibernate/CouponGroup.hbm.xml")
	// Group letters
		.addResource("jalnotia/workspace/marketing/groupletter/data/hibernate/AbstractRecipient.hbm.xml")
		.addResource("jalnotia/workspace/marketing/groupletter/data/hibernate/Restriction.hbm.xml")
		.addResource("jalnotia/workspace/marketing/groupletter/data/hibernate/EmailSource.hbm.xml")
	.addResource("jalnotia/workspace/marketing/groupletter/data/hibernate/SourceContainer.hbm.xml")
		.addResource("jalnotia/workspace/marketing/groupletter/data/hibernate/MailingList.hbm.xml")
		.addResource("jalnotia/workspace/marketing/groupletter/data/hibernate/ProductBlock.hbm.xml")
		.addResource("jalnotia/workspace/marketing/groupletter/data/hibernate/EmailMessage.hbm.xml")
	// Order
		.addResource("jalnotia/workspace/order/data/hibernate/PrinettiTemplate.hbm.xml")
		.addResource("jalnotia/workspace/order/data/hibernate/PrinettiTemplateSetting.hbm.xml")
	// Payments
		.addResource("jalnotia/workspace/payment/data/hibernate/Payment.hbm.xml")
		
		.addResource("jalnotia/workspace/payment/identification/data/hibernate/Identification.hbm.xml")
		.addResource("jalnotia/workspace/payment/identification/data/hibernate/IdentificationHistory.hbm.xml")
		.addResource("jalnotia/workspace/payment/identification/data/hibernate/IdentificationTransaction.hbm.xml")
	// Products
		.addResource("jalnotia/workspace/product/data/hibernate/Vat.hbm.xml")
		.addResource("jalnotia/workspace/product/data/hibernate/VatCategory.hbm.xml")
		.addResource("jalnotia/workspace/product/data/hibernate/VatRegion.hbm.xml")
	// Questions
		.addResource("jalnotia/workspace/question/data/hibernate/Answer.hbm.xml")
		.addResource("jalnotia/workspace/question/data/hibernate/Question.hbm.xml")
		.addResource("jalnotia/workspace/question/data/hibernate/QuestionCollection.hbm.xml")
		.addResource("jalnotia/workspace/question/data/hibernate/QuestionSetting.hbm.xml")
		.addResource("jalnotia/workspace/question/data/hibernate/QuestionVersion.hbm.xml")
		.addResource("jalnotia/workspace/question/data/hibernate/Validator.hbm.xml")
	// System
		.addResource("jalnotia/workspace/system/data/hibernate/Option.hbm.xml")
		.addResource("jalnotia/workspace/system/data/hibernate/ShopData.hbm.xml")
		.addResource("jalnotia/workspace/system/data/hibernate/User.hbm.xml")
	// Visual
		.addResource("jalnotia/workspace/visual/data/hibernate/Element.hbm.xml")
		.addResource("jalnotia/workspace/visual/data/hibernate/Page.hbm.xml")
		.addResource("jalnotia/workspace/visual/data/hibernate/Theme.hbm.xml")
		.addResource("jalnotia/workspace/visual/data/hibernate/TemplateWAESettings.hbm.xml")
	// Delivery
		.addResource("jalnotia/workspace/delivery/data/hibernate/CostCalculator.hbm.xml")
		.addResource("jalnotia/workspace/delivery/data/hibernate/CostCalculatorRule.hbm.xml")
		.addResource("jalnotia/workspace/delivery/data/hibernate/DefaultDeliveryMethod.hbm.xml")
	// Plugin
		.addResource("jalnotia/workspace/plugin/data/hibernate/PluginOption.hbm.xml")
	// e-Logi
		.addResource("jalnotia/integrations/elogi/data/hibernate/ELogi.hbm.xml")
	// statistics  
        .addResource("jalnotia/workspace/statistics/data/hibernate/Visit.hbm.xml")
        .addResource("jalnotia/workspace/statistics/data/hibernate/OrderStats.hbm.xml")
        .addResource("jalnotia/workspace/statistics/data/hibernate/GroupVisit.hbm.xml")
    // Products 2  
	    .addClass(Product.class)
	    .addClass(ProductOption.class)
	    .addClass(ProductOptionChoice.class)
	    .addClass(ProductSettings.class)
	    .addClass(ProductGroup.class)
	    .addClass(QuantityPricingRule.class)
	    .addClass(ProductType.class)
	// Orders 2 
	    .addClass(Basket.class)
	    .addClass(Order.class)
	    .addClass(OrderStatus.class)
	    .addClass(OrderHistoryItem.class)
	// Message templates 
		.addClass(MessageTemplate.class)
		.addClass(MessageEvent.class)
	// Price list contracts
		.addClass(PricingContract.class)
	// Payment transactions
		.addClass(PaymentTransaction.class)
		.addClass(OrderItem.class)
		.addClass(TransactionHistoryItem.class);

	/**
	 * Assigned only in the constructor, so every caller of getSessionFactory shares the same
	 * factory.
	 */
	private SessionFactory sessionFactory;
	
	/**
	 * Constructor.
	 * @param hibernateConfigurationFile
	 */
	public HibernateUtil(URL hibernateConfigurationFile) {
		
		// A non-null URL takes precedence: the built-in database properties are then not loaded at
		// all, so connection and dialect settings come only from that file.
		if (hibernateConfigurationFile != null) {
			logger.info("Configuring Hibernate using Hibernate configuration file");
			cfg.configure(hibernateConfigurationFile);
		}
		else {
			logger.info("Configuring Hibernate with Workspace's settings");
			configureBuiltInHibernateSettings();
		}
	
		// Must follow the settings step, since the factory is built from whatever properties cfg
		// holds at this point; an exception here leaves the constructor without an instance.
		sessionFactory = cfg.buildSessionFactory();
		
		// Registration runs only when the property is exactly the string "true"; any other value,
		// or no value, skips it.
		if ("true".equals(cfg.getProperty("hibernate.generate_statistics"))) {
			try {
				// Register Hibernate statistics to MBeanServer
				ArrayList list = MBeanServerFactory.findMBeanServer(null);
				// findMBeanServer(null) returns every registered server, and the first is used; if
				// none exists, get(0) throws and the catch below logs it, so the SessionFactory
				// stays usable without statistics.
				MBeanServer server = (MBeanServer)list.get(0);
				Random random = new Random(System.currentTimeMillis());
				// A random suffix makes the object name differ between instances in the same MBean
				// server, so a second HibernateUtil usually avoids a name clash; a repeated random
				// number would make registerMBean fail and only be logged.
				ObjectName objectName = new ObjectName("Hibernate:type=statistics,application=workspace" + random.nextInt());
				StatisticsService mBean = new StatisticsService();
				mBean.setSessionFactory(sessionFactory);
				server.registerMBean(mBean, objectName);
			} catch (Exception e) {
				logger.error("Error registering Hibernate StatisticsService [" + e.getMessage() + "]", e);
			} 
		}
		
	}

	/**
	 * Configures Hibernate using the Hibernate properties file of the
	 * configured database.
	 */
	private void configureBuiltInHibernateSettings() {
		
		InputStream in = null;
		Properties properties = new Properties();
		DatabaseHandle db = null;
		
		try {
			// The JDBC parameters decide which DatabaseHandle is created; an unsupported database
			// becomes an IllegalStateException, which escapes the constructor before any
			// SessionFactory is built.
			db = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
		} catch (UnsupportedDatabaseException e) {
			logger.error("Unsupported database");
			throw new IllegalStateException("Unsupported database", e);
		}
		
		in = getClass().getResourceAsStream(db.getHibernatePropertiesFile());
		// If the handle's properties file is not on the classpath, cfg keeps its existing
		// properties and nothing is logged.
		if (in != null) {
			try {
				properties.load(in);
			} catch (IOException ioe) {
				logger.error("Could not load hibernate properties.", ioe);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException ioe) {
					logger.error("Could not close hibernate properties input stream.", ioe);
				}
			}
			// setProperties replaces cfg's property set; after an IOException that set can be
			// empty or only partly loaded, because the failure is only logged.
			cfg.setProperties(properties);
		}
	}
	
	/**
	 * Returns current SessionFactory.
	 * 
	 * @return Current SessionFactory
	 */
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * Returns <code>Configuration</code> that was used for creating the
	 * <code>SessionFactory</code>.
	 */
	public Configuration getConfiguration() {
		return cfg;
	}
	
	/**
	 * Creates all necessary tables the database. This method should only be used when using Hibernate
	 * for the first time in the production environment or for testing purposes.
	 */
	public void createSchema(DataSource ds) throws SQLException {
		Connection con = null;
		Statement stmt = null;
		
		try {
			con = ds.getConnection();
			stmt = con.createStatement();
			// Dialect.getDialect reads the dialect from cfg's properties, so it needs them
			// configured; the script covers every mapping and class registered in cfg.
			String[] statements = cfg.generateSchemaCreationScript(Dialect.getDialect(cfg.getProperties()));
			logger.info("Feeding create schema script to the database. !!!");
			// Statements run in order without per-statement handling: the first SQLException stops
			// the loop and propagates, leaving earlier statements applied. The rewrite turns, for
			// example, "active bit" into "active tinyint".
			for (int i = 0; i < statements.length; i++) {
				// replaceAll changes every standalone word "bit" in the statement, not only
				// column types.
				String sql = statements[i].replaceAll("\\bbit\\b", "tinyint");
				logger.debug(sql);
				stmt.executeUpdate(sql);
			}
		} finally {
			// The statement is closed before the connection that created it.
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}
	
	/**
	 * Drops the database. Used mainly for automatic testing purposes.
	 */
	public List<SQLException> dropSchema(DataSource ds) throws SQLException {
		// Collects failures of individual drop statements instead of stopping; an empty list means
		// every statement succeeded.
		List<SQLException> exceptions = new LinkedList<SQLException>();
		Connection con = null;
		Statement stmt = null;
		try {
			con = ds.getConnection();
			stmt = con.createStatement();
			String[] statements = cfg.generateDropSchemaScript(Dialect.getDialect(cfg.getProperties()));
			logger.info("Feeding drop schema script to the database.");
			for (int i = 0; i < statements.length; i++) {
				// Each statement has its own try, so one failing drop, such as of a table that
				// does not exist, does not keep the rest from running.
				try {
					logger.debug(statements[i]);
					stmt.executeUpdate(statements[i]);
				} catch (SQLException sqle) {
					logger.warn("SQLException while feeding drop schema script to the database", sqle);
					exceptions.add(sqle);
				}
			}
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		// Failures outside the loop, such as getting the connection, are thrown rather than added
		// to this list.
		return exceptions;
	}
	
}
