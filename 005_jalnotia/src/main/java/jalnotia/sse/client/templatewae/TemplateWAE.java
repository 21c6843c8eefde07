/*
 * Abstract base for configurable page elements that keeps a settings object and the visual Element
 * it belongs to. Subclasses fill defaults through initWithDefaultValues, and save passes the whole
 * object to the theme manager.
 */
package jalnotia.sse.client.templatewae;

import java.io.IOException;

import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public abstract class TemplateWAE {

    protected TemplateWAESettings settings;
    private Element element;

    public abstract void initWithDefaultValues() throws IOException;

    public void setTemplateWAESettings(TemplateWAESettings templateWAESettings) {
        settings = templateWAESettings;
    }

    public TemplateWAESettings getTemplateWAESettings() {
        return settings;
    }

    public void save() {
        ManagerFactoryLocator.getManagerFactory().getThemeManager().saveTemplateWAE(this);
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
