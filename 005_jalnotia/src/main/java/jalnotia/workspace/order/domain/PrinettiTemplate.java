/*
 * A named set of string values keyed by column name, each held in a setting object that points
 * back to its template. Callers write through setValues, which creates a setting on first use and
 * updates it afterwards, and read through getValues. addSetting keeps the map and the
 * back-references consistent.
 */
package jalnotia.workspace.order.domain;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;
import jalnotia.workspace.order.domain.prinetti.Variables;

public class PrinettiTemplate extends AbstractIdentifiable {
    
    Variables prinetVars = new Variables();

    private static final Logger logger = Logger.getLogger(PrinettiTemplate.class);
    
    private String name;
    /**
     * Keyed by each setting's name; the protected constructor leaves this null, and only the
     * public one creates the map.
     */
    private Map<String, PrinettiTemplateSetting> settings;

    @SuppressWarnings("unused")
    protected PrinettiTemplate() {
    }

    public PrinettiTemplate(String name) {
        this();
        setName(name);
        setSettings(new HashMap<String, PrinettiTemplateSetting>());
    }

    private Map<String, PrinettiTemplateSetting> getSettings() {
        return this.settings;
    }

    private void addSetting(PrinettiTemplateSetting setting) {
        
        // A setting whose template is already set is refused, so one setting never belongs to two
        // templates.
        if (setting.getTemplate() != null) {
            String msg = "The PrinettiTemplateSetting is already added to a PrinettiTemplate";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        
        if (this.settings.containsKey(setting.getName())) {
            String msg = "The PrinettiTemplateSetting is already mapped: " + setting.getName();
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
        
        this.settings.put(setting.getName(), setting);
        // The back-reference is set only after the put, so a setting refused by either check stays
        // unowned.
        setting.setTemplate(this);
    }

    public String getName() {
        return this.name;
    }

    private PrinettiTemplateSetting getSetting(String name) {

        return getSettings().get(name);
    }

    public String getValues(String name) {
        
        // An unknown name makes getSetting return null, so this call throws NullPointerException.
        return getSetting(name).getString();
    }

    private void setName(String name) {
        
        if (name == null) {
            String msg = "The name cannot be null";
            logger.error(msg);
            throw new NullPointerException(msg);
        }

        this.name = name;
    }

    private void setSettings(Map<String, PrinettiTemplateSetting> settings) {
        this.settings = settings;
    }

    public void setValues(String columnName, String value) {
        
        // Example: setValues("weight", "2.5") creates and adds a setting, and a second call with
        // "3.0" updates that same object. Because a new setting is added only when none exists,
        // the duplicate-name check in addSetting is not reached from here.
        if (getSetting(columnName) == null) {// time to add new setting
            PrinettiTemplateSetting setting = new PrinettiTemplateSetting(columnName);
            setting.setString(value);
            addSetting(setting);
        } else {
            getSetting(columnName).setString(value);
        }
    }

}
