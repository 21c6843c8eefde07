package jalnotia.sse.export;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.filter.CharacterFilter;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * This class is a base class for every step at data import.
 */
public class ImportPage {
	protected HttpSession session;
	protected Adminhouse adm;
	protected String user;
	protected String lang;
	protected String database;
	protected Hashtable data;
	protected String error = "";
	protected String[][] records;
	
	/**
	 * Sets session attributes for user, lang and database datas. Creates import's data parameters.
	 * @param session HTTP session.
	 * @param adm Administrative house object.
	 */
	public ImportPage(HttpSession session, Adminhouse adm) {
		this.session = session;
		this.adm = adm;
		// These attributes are read once at construction and may be null if the session never set
		// them.
		user = (String) session.getAttribute("sse.admin.user");
		lang = (String) session.getAttribute("sse.admin.lang");
		database = (String) session.getAttribute("sse.admin.database");
		// One Hashtable per session holds the settings of every import step, so values written by
		// one page are read by the next until clearData runs.
		data = (Hashtable) session.getAttribute("sse.admin.import_data");
		if (data == null) {
			data = new Hashtable();
			// The new map is stored back at once so later pages in the same session share it.
			session.setAttribute("sse.admin.import_data", data);
		}
	}

	/**
	 * In subclasses this method parses required parameters from HTTP request and returns them as 
	 * the new HTMLElements. If not overridden in subclasses this method throws
	 * UnsupportedOperationException.
	 * @param req HttpServletRequest.
	 * @param res HttpServletResponse.
	 * @return HTMLElement Returns some requested data.
     * @throws Exception Thrown currently only if render process fails.
	 */
	public Element render(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The base class has no page of its own; every step must override this.
		throw new UnsupportedOperationException("ImportPage.render() must be overridden by subclasses!");
	}
	
	/**
	 * This method is used in subclasses to control user behaviour to choose right ImportPage, which 
	 * will be presented as next. By default, if not overridden in subclasses, ImportFrontPage is 
	 * returned. Can return current ImportPage also
	 * @param req HttpServletRequest.
	 * @param res HttpServletResponse.
	 * @return ImportPage Next ImportPage state.
	 */
	public ImportPage process(HttpServletRequest req, HttpServletResponse res) {
		// Unless a step overrides this, the flow returns to the front page.
		return new ImportFrontPage(session, adm);
	}

	/**
	 * Deletes all parameter data.
	 */
	public void clearData() {
		data.clear();
	}
	
	/**
	 * Gets value of parameter-data for specified key.
	 * @param key Key to parameter-data.
	 * @return String Value of parameter-data for specified key.
	 */
	public String getData(String key) {
		// Returns null for an absent key; a non-String stored through setObjectData makes this
		// cast throw ClassCastException.
		return (String) data.get(key);
	}
	
	/**
	 * Sets value of parameter-data for specified key.
	 * @param key Key to parameter-data.
	 * @param value Value of the key.
	 */
	public void setData(String key, String value) {
		data.put(key, value);
	}
	
	/**
	 * Sets value of parameter-data for specified key.
	 * @param key Key to parameter-data.
	 * @param value Object of value.
	 */
	public void setObjectData(String key, Object value) {
		data.put(key, value);
	}
	
	/**
	 * Gets object of value of parameter-data for specified key.
	 * @param key Key to parameter-data.
	 * @return Object Object of value of parameter-data for specified key.
	 */
	public Object getObjectData(String key) {
		return data.get(key);
	}

	/**
	 * Gets value for specified label-key at current language.
	 * @param str Key of label.
	 * @return String Value for specified label-key at current language.
	 */
	public String getLabel(String str) {
		// Uses the language read from the session at construction.
		return adm.getLabel(str, lang);
	}
	
	/**
	 * Gets value for specified label-key at specified language.
	 * @param str Key of label.
	 * @param lang Language to use.
	 * @return String Value for specified label-key at specified language.
	 */
	public String getLabel(String str, String lang) {
		return adm.getLabel(str, lang);
	}
	
	/**
	 * Gets name of current database.
	 * @return String Name of current database.
	 */
	public String getDatabaseName() {
		return database;
	}
	
	/**
	 * Gets current user.
	 * @return String Current user.
	 */
	public String getUser() {
		return user;
	}
	
	/**
	 * Sets error message to be displayed.
	 * @param msg Error message.
	 */
	public void setError(String msg) {
		error = msg;
	}

	/**
	 * Gets error message to be displayed.
	 * @return String Error message to be displayed.
	 */
	public String getError() {
		// An empty message shows the large-CSV warning instead, so the message area is never
		// blank.
		if (error.length() == 0)
			return getLabel("warning_about_big_csv_files", lang);
		else
			return error;
	}

	/**
	 * Creates default error form.
	 * @param tool Importer used to render the step location.
	 * @param message Error message.
	 * @param paramName Name of current parameter.
	 * @param position Position of current request.
	 * @return Form Returns default error form.
	 */
	public Form errorForm(RecordImporter tool, String message, String paramName, int position) {
		// The submit button is named paramName so the receiving step can tell which button was
		// pressed; 5 is the same second argument the other steps pass to addLocation.
		return new Form("Import", "POST")
					.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
			.setEncType("multipart/form-data")
			.addElement(tool.addLocation(position, 5))
			.addElement(new Table()
				.addElement(new TR()
					.addElement(new TD()
						.addElement(message))))
			.addElement(new BR())
			.addElement(new Div()
				.addElement(new Input("SUBMIT", paramName, getLabel("prev_button", lang)).setAttributeFilter(new CharacterFilter()))
				.addAttribute("align", "right"));
	}			
}
