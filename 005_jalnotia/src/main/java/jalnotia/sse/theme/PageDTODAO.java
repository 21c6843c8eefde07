/*
 * Stores pages in the Page table, keyed by id and linked to a theme through themeId, and keeps
 * each page's elements in an "elements" attribute through an ElementDTODAO built on the same
 * StatementFactory. Loading and deleting cascade through the elements down to their templates,
 * with children deleted before parents. save inserts the page first, then sets its id on each
 * element and saves that element.
 */
package jalnotia.sse.theme;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jalnotia.data.jdbc.StatementFactory;

public class PageDTODAO extends DTODAO {

	private static final Map<String, Object> columns = new LinkedHashMap<String, Object>();
	private static final String foreignKey = "themeId";
	private static final String primaryKey = "id";
	private static final String table = "Page";

	private ElementDTODAO elementDAO;

	static {
		columns.put("typeId", null);
		columns.put("name", null);
	}

	public PageDTODAO(StatementFactory transaction) {
		super(transaction);
		setElementDAO(new ElementDTODAO(transaction));
	}

	@Override
	public void delete(DTO page) {
		getElementDAO().deleteByForeignKey(page.getId());
		super.delete(page);
	}

	protected void deleteByForeignKey(Long foreignId) {

		// Pages are loaded only for their ids; each page's elements and their templates are
		// removed before the page rows.
		List<DTO> pages = loadByForeignKey(foreignId);

		// delete the elements of each page
		for (DTO page : pages) {
			getElementDAO().deleteByForeignKey(page.getId());
		}

		// delete pages
		super.deleteByForeignKey(foreignId);
	}

	@Override
	protected Map<String, Object> getColumns() {
		return java.util.Collections.unmodifiableMap(columns);
	}

	ElementDTODAO getElementDAO() {
		return elementDAO;
	}

	@Override
	protected String getForeignKey() {
		return foreignKey;
	}

	@Override
	protected String getPrimaryKey() {
		return primaryKey;
	}

	@Override
	protected String getTable() {
		return table;
	}

	@Override
	public List<DTO> load() {

		List<DTO> pages = super.load();

		for (DTO page : pages) {
			// Each page costs one more query for its elements, plus one per element for its
			// templates.
			page.setAttribute("elements", getElementDAO().loadByForeignKey(page.getId()));
		}

		return pages;
	}

	@Override
	public DTO load(Long id) {

		DTO page = super.load(id);
		page.setAttribute("elements", getElementDAO().loadByForeignKey(page.getId()));

		return page;
	}

	@Override
	protected List<DTO> loadByForeignKey(Long foreignId) {

		List<DTO> pages = super.loadByForeignKey(foreignId);

		for (DTO page : pages) {
			page.setAttribute("elements", getElementDAO().loadByForeignKey(page.getId()));
		}

		return pages;
	}

	@Override
	public void save(DTO page) {

		super.save(page);

		// The loop throws on a null attribute, so a page being saved has to carry an elements
		// list, which may be empty.
		List<DTO> elements = (List<DTO>) page.getAttribute("elements");

		for (DTO element : elements) {
			// Overwrites any earlier pageId with the page's id as it stands after the insert and
			// key update.
			element.setAttribute(getElementDAO().getForeignKey(), page.getId());
			getElementDAO().save(element);
		}
	}

	private void setElementDAO(ElementDTODAO elementDAO) {
		this.elementDAO = elementDAO;
	}
}
