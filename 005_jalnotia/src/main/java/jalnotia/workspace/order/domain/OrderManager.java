/*
 * Wraps the option and template DAOs taken from the factory. It reads and toggles one boolean
 * option stored under a fixed key, and forwards template load, save, delete and list calls
 * unchanged to the template DAO.
 */
package jalnotia.workspace.order.domain;

import java.util.List;

import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.order.data.PrinettiTemplateDAO;
import jalnotia.workspace.system.data.OptionDAO;
import jalnotia.workspace.system.domain.Option;

public class OrderManager {

    private OptionDAO optionDAO;
    private PrinettiTemplateDAO prinettiTemplateDAO;
    /**
     * Key of the option that holds the saveable flag; all three flag methods load the option by
     * it.
     */
    private String SAVEABLE = "issaveable";
    
    public OrderManager(WorkspaceDAOFactory daoFactory) {
        setOptionDAO(daoFactory.getOptionDAO());
        setPrinettiTemplateDAO(daoFactory.getPrinettiTemplateDAO());
    }
    
    private void setOptionDAO(OptionDAO optionDAO) {
        this.optionDAO = optionDAO;
    }
    
    private OptionDAO getOptionDAO() {
        return this.optionDAO;
    }
    
    public boolean isSaveable(){
        // Loads the option on every call, so the result follows the DAO's current state and is not
        // held in this object.
        return getOptionDAO().load(SAVEABLE).getBooleanValue();  
    }
    
    public void enableSaveable() {
        // Stores the text "1" on the loaded option; no save call is made here, and saveOption is
        // the separate way to store an option.
        getOptionDAO().load(SAVEABLE).setValue(Integer.toString(1));
    }
    
    public void disableSaveable(){
        // Disabling clears the value to null rather than writing a zero.
        getOptionDAO().load(SAVEABLE).setValue(null);
    }
    
    public void saveOption(Option option) {
        getOptionDAO().save(option);
    }
    private PrinettiTemplateDAO getPrinettiTemplateDAO() {
        
        return this.prinettiTemplateDAO;
    }

    public PrinettiTemplate loadPrinettiTemplateById(Long id) {
        
        return getPrinettiTemplateDAO().load(id);
    }

    public void save(PrinettiTemplate printetti) {
        
        getPrinettiTemplateDAO().save(printetti);
    }

    public void delete(PrinettiTemplate printetti) {
        
        getPrinettiTemplateDAO().delete(printetti);
    }


    private void setPrinettiTemplateDAO(PrinettiTemplateDAO dao) {
        
        this.prinettiTemplateDAO = dao;
    }
    
    public List<PrinettiTemplate> loadAllPrinettiTemplates() {
        
        return getPrinettiTemplateDAO().load();
    }

}
