/*
 * Admin form that either uploads a contract pricing CSV file or removes all contracts. getContext
 * declares one file field, which introspection binds to the file property of
 * ContractPricingGUIModel. getModifiedObject builds a fresh model for each request. saveObject
 * deletes every contract when the request parameter remove is "true"; otherwise it asks the model
 * to parse the uploaded file. File upload is enabled, the button table and the edited check are
 * off, and the HTML template is filled with label values.
 */
package jalnotia.sse.web.admin.product;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.SimpleFileEditor;
import jalnotia.gui.html.fieldbased.editor.WebEditor;
import jalnotia.gui.html.fieldbased.formatter.SimpleFileFormatter;
import jalnotia.gui.html.fieldbased.model.IntrospectionPropertySetter;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.gui.html.fieldbased.model.PropertyBasedModelModifier;
import jalnotia.sse.DBModel;
import jalnotia.sse.LabelValueSource;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.tools.template.Template;
import jalnotia.tools.template.ValueSource;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ContractPricingGUI extends SimpleAdminGUIServlet {
	private static Logger logger = Logger.getLogger(ContractPricingGUI.class);
		
	public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception
	{
		GUIContext cg = new GUIContext();
        // Writes the uploaded value into the model's "file" property, that is through setFile.
        ModelModifier mm = new PropertyBasedModelModifier("file", new IntrospectionPropertySetter(ContractPricingGUIModel.class));
		// Clicking the upload field calls statusIndicator_setStatus with the localized uploading
		// text.
		WebEditor editor = new SimpleFileEditor()
            .setOnClick("statusIndicator_setStatus('" + labels.getLabel("status_uploading")+ "');")
			.setFormatter(new SimpleFileFormatter());
            
        		
		FieldInfo fi = new FieldInfo("file", "contract_pricing_csv_upload", mm, editor);
		cg.addFieldInfo(fi);

		return cg;
	}


	public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		// A new model per request holds the request, persister and labels so that parse can report
		// its messages back through this servlet.
		return new ContractPricingGUIModel(this, req, ManagerFactoryLocator.getManagerFactory().getPersister(), labels);
	}

	public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
		ContractPricingGUIModel m = (ContractPricingGUIModel) object;
        System.out.println("" + req.getParameter("remove"));
		// Only the exact value "true" removes; a missing or other value parses the upload instead.
		// deleteAllContracts returns the count shown in the notice.
		if(req.getParameter("remove") != null && req.getParameter("remove").equals("true")) {
			int amount = m.getPersister().getContractPricingSession().deleteAllContracts(); 
            String label = labels.getFormattedLabel("removed_all_pricingcontracts", new Integer(amount));
			addNotice(label, req);
		}
		else
			m.parse();
	}


	public String getIdParameterName() { return "id"; }

	public int getTabSetId() { return 2; }
	public int getTabId() { return 3; } 

	public boolean enableFileUpload() { return true; }
	public boolean disableButtonTable() { return true; }
	public boolean disableHasBeenEditedCheck() { return true; }

	public Template getGUITemplate(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels)
	{
		// Loaded on every call. If setting the label variables fails, the error is logged and the
		// template is still returned.
		Template t = Template.load(getClass().getResource("ContractPricingGUI.html"),WorkspaceDefaults.getCharsetWWW());
		try {
			ValueSource labelSource = new LabelValueSource(labels);
			t.setVariablesFromSource(labelSource);		
		} catch(Exception e) { logger.error("error writing template variables", e); }
		return t;
	}

}
