/*
 * Admin servlet page that shows one identification transaction, chosen by the trid parameter, as a
 * filled copy of an HTML template. The template is loaded once in init and copied on each request.
 * makeThePage loads the transaction through the identification manager and writes its id, status,
 * caller id and method with localized labels through TemplateWriter. It then writes one history
 * block per event, with a details link when the event has details. An id below 1 gives an empty
 * page.
 */
package jalnotia.workspace.payment.identification.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Script;

import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminServlet;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.payment.identification.domain.IdentificationHistory;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class IdentificationTransactionView extends SimpleAdminServlet implements ParameterInitializer {

    /**
     * HTTP GET parameter: Identification transaction ID in DB
     */
    public static final String IDENTIFICATION_ID = "trid";

    /**
     * Loaded once in init; makeThePage fills a copyStructure() of it rather than this shared
     * instance.
     */
    private Template templateTemplate;

    private static final String TEMPLATE_RESOURCE = "IdentificationTransactionViewTemplate.html";
    private static final String TEMPLATE_CHARSET = "ISO-8859-1";

    /**
     * Shared date pattern; writeEventHistory clones it on each call, because SimpleDateFormat is
     * not thread-safe.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Admin tab module
     */
    public String getModule(HttpServletRequest request) {
        return "payment";
    }

    /**
     * Admin tab set ID
     */
    public int getTabSetId() {
        return 12;
    }

    /**
     * Admin tab ID
     */
    public int getTabId() {
        return 3;
    }

    public void addJavaScript(
            Head head, ParameterManager parameters, HttpServletRequest request,
            DBModel model, String language) throws Exception {
        Script script = new Script()
                .setType("text/javascript")
                .setLanguage("JavaScript1.2")
                .setSrc(BuildConstants.getHTMLRoot() + "open.js");
        head.addElement(script);
    }

    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        this.templateTemplate = Template.load(this.getClass().getResource(TEMPLATE_RESOURCE), TEMPLATE_CHARSET);
    }

    public void initParameters(ParameterManager pm) {
        // The initial value 0 is below 1, which getIdentificationTransaction treats as "no
        // transaction".
        pm.addParameter(IDENTIFICATION_ID, 4, new Long(0));
    }

    public ParameterManager getParameters(HttpServletRequest request, HttpServletResponse response, DBModel model, int storageType) throws Exception {
        // The parameter set is bound to the session under this servlet's name, rather than built
        // from the request alone as on the list page.
        ParameterManager pm = ParameterManager.fromSession(request.getSession(),
        		"IdentificationTransactionView", this, request);
        return pm;
    }

    public ConcreteElement makeThePage(ParameterManager pm, HttpServletRequest request, HttpServletResponse response, DBModel model, String language) throws Exception {
        LabelResource labels = new LabelResource(this, language);
        ElementContainer content = new ElementContainer();
        IdentificationTransaction tr = getIdentificationTransaction(pm, request);
        // When no transaction is loaded, the content stays empty instead of failing.
        if (tr!= null) {
            Template template = this.templateTemplate.copyStructure();
            writeTransactionToTemplate(tr, template, labels);
            template.write();
            content.addElement(template.toString());
        }
        return content;
    }

    private void writeTransactionToTemplate(IdentificationTransaction tr, Template template, LabelResource labels) {
        template.setVariable("title", labels.getLabel("identification_transaction"));
        template.setVariable("identificationId",	tr.getId().toString());

        TemplateWriter tmpWr = new TemplateWriter(template, labels);

        template.setVariable("basicInfoTitle", labels.getLabel("paytr_basicInfo"));
        // Uses the same identification_status_ label keys as the list page; a null status stays
        // null, so TemplateWriter sets only statusLabel and leaves status unset.
        String status = tr.getStatus() != null ?
                labels.getLabel("identification_status_" + tr.getStatus().getLabel()) : null;
        tmpWr.write("status", "paytr_status", status);
        tmpWr.write("callerId", "paytr_callerId", tr.getCallerId());
        tmpWr.write("identificationMethod", "identification", tr.getIdentificationMethod());

        template.setVariable("historyTitle", labels.getLabel("paytr_history"));
        template.setVariable("historyTimeLabel", labels.getLabel("paytr_event_time"));
        template.setVariable("historyTypeLabel", labels.getLabel("paytr_event_type"));
        template.setVariable("historyStatusLabel", labels.getLabel("identification_status"));
        template.setVariable("historyDetailsLabel", labels.getLabel("paytr_event_details"));

        writeEventHistory(tr, template, labels);
    }

    private void writeEventHistory(IdentificationTransaction tr, Template template, LabelResource labels) {
        List history = tr.getHistory();
        Template historyBlock = template.getBlock("history");
        // index is the zero-based position in the history and becomes eventIndex in the details
        // link, so the link names the event by its position within the transaction.
        int index = 0;
        DateFormat requestDateFormat = (DateFormat) dateFormat.clone();
        for (Iterator it = history.iterator(); it.hasNext();) {
            IdentificationHistory ie = (IdentificationHistory) it.next();
            historyBlock.setVariable("historyTime", requestDateFormat.format(ie.getTime()));
            historyBlock.setVariable("historyType", labels.getLabel("identification_event_" + ie.getType().getLabel()));
            historyBlock.setVariable("historyStatus", labels.getLabel("identification_status_" + ie.getIdentificationStatus().getLabel()));
            // An event with null or empty details gets the noDetails block instead of a link.
            if (ie.getDetails() != null && !ie.getDetails().equals("")) {
                Template linkBlock = historyBlock.getBlock("details");
                linkBlock.setVariable("identificationId",	tr.getId().toString());
                linkBlock.setVariable("eventIndex", "" + index);
                linkBlock.setVariable("linkText", labels.getLabel("paytr_event_show_details"));
                linkBlock.write();
            } else {
                historyBlock.getBlock("noDetails").write();
            }
            historyBlock.write();
            index++;
        }
    }

    /**
     * Writes a label and value pair as the template variables name + "Label" and name; for
     * example, write("status", ...) sets statusLabel and status. A missing label falls back to the
     * key, a null value leaves the value variable unset, and values are HTML-escaped.
     */
    private class TemplateWriter {

        private Template template;
        private LabelResource labels;

        public TemplateWriter(Template template, LabelResource labels) {
            this.template = template;
            this.labels = labels;
        }
        public void write(String name, String labelKey, Object value) {
            String labelString = labels.getLabel(labelKey);
            if (labelString == null)
                labelString = labelKey;

            template.setVariable(name + "Label", labelString);
            if (value != null)
                template.setVariable(name, Utils.htmlentities(value.toString()));
        }
    }

    private IdentificationTransaction getIdentificationTransaction(ParameterManager pm, HttpServletRequest request) {

        IdentificationManager manager = ManagerFactoryLocator
                .getManagerFactory(request).getIdentificationManager();

        long id = pm.getLong(IDENTIFICATION_ID);
        // Ids below 1, including the initial 0, return null without a call to the manager.
        if (id < 1)
            return null;
        else
            return manager.loadTransaction(new Long(id));
    }
}
