/*
 * Holds a GUIContext of field definitions and renders them into an HTML template named after the
 * concrete class. Subclasses register FieldInfo objects through addFieldInfo. init then builds the
 * field map from the beans, labels and request. commit, revert, hasBeenEdited and render all pass
 * that map back to the context, so init must run before them.
 */
package jalnotia.sse.web.admin.product.p024;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.sse.LabelValueSource;
import jalnotia.tools.template.Template;
import jalnotia.tools.template.TemplateVisitor;
import jalnotia.util.LabelResource;
import jalnotia.workspace.WorkspaceDefaults;

public class View {
	private static Logger logger = Logger.getLogger(View.class);

	private GUIContext context;
	private Map fields;
	private LabelResource labels;
	private List<TemplateVisitor> visitors;

	public View() {
		setContext(new GUIContext());
		visitors = new LinkedList<TemplateVisitor>();
	}

	/** Adds the FieldInfo to context */
	protected void addFieldInfo(FieldInfo fieldInfo) {
		getContext().addFieldInfo(fieldInfo);
	}

	public boolean commit() {
		return getContext().commitFields(getFields());
	}

	public boolean hasBeenEdited() {
		return getContext().hasBeenEdited(getFields());
	}

	public GUIContext getContext() {
		return context;
	}

	public Map getFields() {
		return fields;
	}

	/**
	 * Keeps the labels for render, which feeds them to the template through a LabelValueSource.
	 */
	public void init(Map beans, LabelResource labels, HttpServletRequest req) throws Exception {
		this.labels = labels;
		setFields(getContext().makeFields(beans, labels, req));
	}

	private Template loadTemplate() {
		// Stripping every 'word.' prefix leaves the simple class name, so
		// jalnotia.sse.web.admin.product.p024.View1 loads View1.html from the same package.
		String templateName = getClass().getName().replaceAll("\\w+\\.", "") + ".html";
		return Template.load(getClass().getResource(templateName), WorkspaceDefaults.getCharsetWWW());
	}

	public void addTemplateVisitor(TemplateVisitor tv) {
		visitors.add(tv);
	}

	public String render() {
		Template template = loadTemplate();
		getContext().writeEditors(getFields(), template);
		LabelValueSource lvs = new LabelValueSource(labels);
		try {
			// A failure while filling label variables is logged and rendering continues. Visitors
			// then run in the order they were added, after editors and labels are in place.
			template.setVariablesFromSource(lvs);
		} catch(Exception e) {
			logger.error("problem writing labels in product card", e);
		}
		for (TemplateVisitor tv : visitors) {
			tv.visit(template);
		}
		template.write();
		return template.toString();
	}

	public void revert() {
		getContext().revertFields(getFields());
	}

	private void setContext(GUIContext context) {
		this.context = context;
	}

	private void setFields(Map fields) {
		this.fields = fields;
	}

	public boolean usesCardTables() {
		return true;
	}
}
