package jalnotia.workspace.system.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.system.data.OptionDAO;
import jalnotia.workspace.system.data.ShopDataDAO;

/**
 * This class contains methods for modifying application options and to
 * retrieve application data.
 */
public class SystemManager {
    
	private static Logger logger = Logger.getLogger(SystemManager.class);

    private OptionDAO optionDAO;
    private ShopDataDAO shopDataDAO;
    private String databaseName;
    private String FORM_TOKENS_ENABLED = "form_tokens_enabled";

    /**
     * This HashMap is used as a temporary storage for options and used
     * for getting the option values.
     */
    private HashMap<String,Option> preLoaded;


    /**
     * Constructor.
     * 
     * @param daoFactory
     */
    public SystemManager(WorkspaceDAOFactory daoFactory) {
    	
    	setOptionDAO(daoFactory.getOptionDAO());
    	setShopDataDAO(daoFactory.getShopDataDAO());
        this.databaseName = daoFactory.getDatabaseName();
    }
    
    public boolean isFormTokensEnabled() {
        return getOptionDAO().load(FORM_TOKENS_ENABLED).getBooleanValue();
    }
    

    /**
     * Return the option identified by given name.
     *
     * @param name Name of the option.
     * @return The option. Null if not found.
     */
    public Option getOption(String name) {
        if (preLoaded != null) {
            logger.debug("Searching '"+name+"' from preloaded options.");
            return preLoaded.get(name);
        } else {
            return getOptionDAO().load(name);
        }
    }

    /**
     * Returns the value for option given by the name.
     *
     * @param name Name of the option.
     * @return Value of the option. Null if not found.
     */
    public String getOptionValue(String name) {
        Option o = getOption(name);        
        if (o == null) {
            return null;
        }
        return o.getValue();
    }

    public boolean setOptionValue(String name, String value) {
    	
        Option option = getOption(name);
        if (option != null) {
            option.setValue(value);
            save(option);
            return true;
        } else {
        	logger.warn("Options.set: Unknown key '" + name + "'" + " in database '" + databaseName + "'");
            return false;
        }
    }
    
	private OptionDAO getOptionDAO() {
		return optionDAO;
	}

	private void setOptionDAO(OptionDAO optionDAO) {
		this.optionDAO = optionDAO;
	}

	/**
     * Returns the default address of the webshop (path part of URL).
     * @return Default path.
     */
    public String getDefaultWebshopPathForWosbee() {
        return databaseName + ".shop.webstore.example";
    }

    /**
     * Returns domain names used by the organization.
     * @return Set of domain names.
     */
    public Set<String> getDomainNames() {
        return OrganizationResolver.getInstance().getDomainNames(databaseName);
    }

    /**
     * Sets domain names used by the organization.
     * @param domainNames New set of domain names.
     * @throws MalformedDomainNameException
     * @throws DomainNameReservedException
     */
    public void setDomainNames(Set<String> domainNames, String primaryDomain) throws MalformedDomainNameException, DomainNameReservedException {
        OrganizationResolver.getInstance().setDomainNames(domainNames, databaseName);

        // Update client URL to mirror the primary domain setting
        if (domainNames.contains(primaryDomain)) {
            getOption("client_url").setValue("http://"+primaryDomain+"/");
        }
    }
    /**
     * Loads all shop data.
     * 
     * @return List containing shop data.
     */
    public List<ShopData> loadShopData() {
        return getShopDataDAO().load();
    }

	public ShopDataDAO getShopDataDAO() {
		return shopDataDAO;
	}
    
    public void save(Option option) {
        getOptionDAO().save(option);
    }

    public void setShopDataDAO(ShopDataDAO shopDataDAO) {
		this.shopDataDAO = shopDataDAO;
	}
    /**
     * Returns a CurrencyFormat object filled with currency settings
     * in question.
     *
     * @return A CurrencyFormat object.
     */
    public CurrencyFormat getCurrencyFormat() {
        CurrencyFormat cf = new CurrencyFormat();

        // Currency codes and labels
        cf.setCode(CurrencyFormat.CURRENCY_PRIMARY, getOption("currency_1_code").getValue());
        cf.setCode(CurrencyFormat.CURRENCY_SECONDARY, getOption("currency_2_code").getValue());
        cf.setLabel(CurrencyFormat.CURRENCY_PRIMARY, getOption("currency_1_label").getValue());
        cf.setLabel(CurrencyFormat.CURRENCY_SECONDARY, getOption("currency_2_label").getValue());

        // Decimals displayed
        cf.setDecimals(CurrencyFormat.CURRENCY_PRIMARY, getOption("currency_1_decimals").getIntegerValue());
        cf.setDecimals(CurrencyFormat.CURRENCY_SECONDARY, getOption("currency_2_decimals").getIntegerValue());

        // Rounding decimals
        cf.setRoundingDecimals(CurrencyFormat.CURRENCY_PRIMARY, getOption("currency_primary_rounding").getIntegerValue());
        cf.setRoundingDecimals(CurrencyFormat.CURRENCY_SECONDARY, getOption("currency_secondary_rounding").getIntegerValue());

        // Currency relation
        cf.setRelation(CurrencyFormat.CURRENCY_SECONDARY, getOption("currency_2_relation").getDoubleValue());

        // Currency format
        cf.setFormat(CurrencyFormat.SIDE_ADMIN, getOption("currency_admin_format").getIntegerValue());
        cf.setFormat(CurrencyFormat.SIDE_CLIENT, getOption("currency_client_format").getIntegerValue());

        // Decimal separators
        Option ds1Opt = getOption("currency_1_separator");
        if (ds1Opt != null) {
            if (ds1Opt.getValue().length() > 0) {
                cf.setDecimalSeparator(CurrencyFormat.CURRENCY_PRIMARY, new Character(ds1Opt.getValue().charAt(0)));
            }
        }

        Option ds2Opt = getOption("currency_2_separator");
        if (ds2Opt != null) {
            if (ds2Opt.getValue().length() > 0) {
                cf.setDecimalSeparator(CurrencyFormat.CURRENCY_SECONDARY, new Character(ds2Opt.getValue().charAt(0)));
            }
        }

        // Currency symbol positions
        cf.setSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY, getOption("primary_currency_symbol_position").getValue());
        cf.setSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY, getOption("secondary_currency_symbol_position").getValue());

        return cf;
    }

    public void saveCurrencyFormat(CurrencyFormat cf) {
        // Currency codes and labels
        getOption("currency_1_code").setValue(cf.getCode(CurrencyFormat.CURRENCY_PRIMARY));
        getOption("currency_2_code").setValue(cf.getCode(CurrencyFormat.CURRENCY_SECONDARY));
        getOption("currency_1_label").setValue(cf.getLabel(CurrencyFormat.CURRENCY_PRIMARY));
        getOption("currency_2_label").setValue(cf.getLabel(CurrencyFormat.CURRENCY_SECONDARY));

        // Decimals displayed
        getOption("currency_1_decimals").setIntegerValue(cf.getDecimals(CurrencyFormat.CURRENCY_PRIMARY));
        getOption("currency_2_decimals").setIntegerValue(cf.getDecimals(CurrencyFormat.CURRENCY_SECONDARY));

        // Rounding decimals
        getOption("currency_primary_rounding").setIntegerValue(cf.getRoundingDecimals(CurrencyFormat.CURRENCY_PRIMARY));
        getOption("currency_secondary_rounding").setIntegerValue(cf.getRoundingDecimals(CurrencyFormat.CURRENCY_SECONDARY));

        // Currency relation
        getOption("currency_2_relation").setDoubleValue(cf.getRelation(CurrencyFormat.CURRENCY_SECONDARY));

        // Currency format
        getOption("currency_admin_format").setIntegerValue(cf.getFormat(CurrencyFormat.SIDE_ADMIN));
        getOption("currency_client_format").setIntegerValue(cf.getFormat(CurrencyFormat.SIDE_CLIENT));

        // Decimal separators
        if (cf.getDecimalSeparator(CurrencyFormat.CURRENCY_PRIMARY) != null) {
            getOption("currency_1_separator").setValue(cf.getDecimalSeparator(CurrencyFormat.CURRENCY_PRIMARY).toString());
        }
        if (cf.getDecimalSeparator(CurrencyFormat.CURRENCY_SECONDARY) != null) {
            getOption("currency_2_separator").setValue(cf.getDecimalSeparator(CurrencyFormat.CURRENCY_SECONDARY).toString());
        }

        // Currency symbol positions
        if (!cf.getSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY).equals("")) {
            getOption("primary_currency_symbol_position").setValue(cf.getSymbolPosition(CurrencyFormat.CURRENCY_PRIMARY));
        }
        if (!cf.getSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY).equals("")) {
            getOption("secondary_currency_symbol_position").setValue(cf.getSymbolPosition(CurrencyFormat.CURRENCY_SECONDARY));
        }
    }

    /**
     * Reads all options from database and returns them as a map keyed by
     * option name. The contents are also preloaded to this class so that
     * later getOption calls are served from the preloaded options.
     * @return Map containing all options.
     */
    public Map<String,Option> getOptions() {
    	List<Option> l = optionDAO.loadAll();
        preLoaded = new HashMap<String,Option>();

        // Set values
        for(Option option: l) {
            preLoaded.put(option.getName(), option);
        }
        logger.debug("Loaded "+preLoaded.size()+" options from the database.");
        return preLoaded;
    }
}
