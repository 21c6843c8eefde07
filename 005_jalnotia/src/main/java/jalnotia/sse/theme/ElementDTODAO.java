/*
 * Stores page elements in the Elements table, keyed by ID and linked to a page through pageId, and
 * keeps each element's product list templates in a "templates" attribute through a TemplateDTODAO
 * built on the same StatementFactory. Every load path attaches the templates, both delete paths
 * remove templates before element rows, and save inserts the element before its templates so they
 * can take its id.
 */
package jalnotia.sse.theme;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jalnotia.data.jdbc.StatementFactory;

public class ElementDTODAO extends DTODAO {

	/**
	 * Insertion order here fixes the column order of the insert; unset attributes stay null for
	 * the null defaults, while the text columns fall back to "".
	 */
	private static final Map<String, Object> columns = new LinkedHashMap<String, Object>();
	private static final String foreignKey = "pageId";
	private static final String primaryKey = "ID";
	private static final String table = "Elements";

	private TemplateDTODAO templateDAO;

	static {
		columns.put("Position", null);
		columns.put("TypeID", null);
		columns.put("Html", "");
		columns.put("Style", "");
		columns.put("Structure", "");
		columns.put("Text", "");
		columns.put("Pictures", "");
		columns.put("CustomerData", "");
		columns.put("Name", null);
		columns.put("CheckboxAnswers", null);
	}

	public ElementDTODAO(StatementFactory transaction) {
		super(transaction);
		setTemplateDAO(new TemplateDTODAO(transaction));
	}

	@Override
	public void delete(DTO element) {
		getTemplateDAO().deleteByForeignKey(element.getId());
		super.delete(element);
	}

	protected void deleteByForeignKey(Long foreignId) {

		// Elements are loaded only to learn their ids, and their templates are deleted first so no
		// template is left pointing at a removed element.
		List<DTO> elements = loadByForeignKey(foreignId);

		// delete the templates of each element
		for (DTO element : elements) {
			getTemplateDAO().deleteByForeignKey(element.getId());
		}

		// delete elements
		super.deleteByForeignKey(foreignId);
	}

	@Override
	protected Map<String, Object> getColumns() {
		return java.util.Collections.unmodifiableMap(columns);
	}

	@Override
	protected String getForeignKey() {
		return foreignKey;
	}

	@Override
	protected String getPrimaryKey() {
		return primaryKey;
	}

	private TemplateDTODAO getTemplateDAO() {
		return templateDAO;
	}

	@Override
	protected String getTable() {
		return table;
	}

	@Override
	public List<DTO> load() {

		List<DTO> elements = super.load();

		for (DTO el : elements) {
			el.setAttribute("templates", getTemplateDAO().loadByForeignKey(el.getId()));
		}

		return elements;
	}

	@Override
	public DTO load(Long id) {

		DTO el = super.load(id);
		el.setAttribute("templates", getTemplateDAO().loadByForeignKey(el.getId()));

		return el;
	}

	@Override
	protected List<DTO> loadByForeignKey(Long foreignId) {

		List<DTO> elements = super.loadByForeignKey(foreignId);

		for (DTO el : elements) {
			el.setAttribute("templates", getTemplateDAO().loadByForeignKey(el.getId()));
		}

		return elements;
	}

	@Override
	public void save(DTO element) {

		super.save(element);

		// The loop throws on a null attribute, so an element being saved has to carry a templates
		// list, which may be empty.
		List<DTO> templates = (List<DTO>)element.getAttribute("templates");

		for (DTO template : templates) {
			// Set after super.save, which ends by applying the generated keys to the element, so
			// each template gets the element's id as it stands after the insert.
			template.setAttribute(getTemplateDAO().getForeignKey(), element.getId());
			// A null or empty PromotionCriteria becomes null so the insert uses the column
			// default: "" becomes null, which is written as "1".
			if(template.getAttribute("PromotionCriteria") == null || template.getAttribute("PromotionCriteria").equals(""))
				template.setAttribute("PromotionCriteria", null);
			getTemplateDAO().save(template);
		}
	}

	private void setTemplateDAO(TemplateDTODAO templateDAO) {
		this.templateDAO = templateDAO;
	}
}
