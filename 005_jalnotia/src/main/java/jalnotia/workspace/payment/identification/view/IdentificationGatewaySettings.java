/*
 * Serves the admin page for two system-wide identification gateway options: the hash key and the
 * identification type. The init method builds one GUIContext holding two field definitions. Each
 * field pairs a form field name, a label key, a ModelModifier and an editor. Each modifier casts
 * the model object to IdentificationGatewaySetter and calls its getter or setter. That setter
 * reads and writes the option through SystemManager when a value is set, so saveObject is left
 * empty.
 */
package jalnotia.workspace.payment.identification.view;

import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.DefaultSelectOption;
import jalnotia.gui.html.fieldbased.editor.SelectEditor;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.DefaultModelModifier;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/** 
 * Identification gateway settings: hash key and identification type
 */
public class IdentificationGatewaySettings extends SimpleAdminGUIServlet {
	
	/** Field context */
	GUIContext context;
	
	/**
	 * Form field name for the hash key; the option name and label key below share one string.
	 */
	private static final String HASH_KEY = "hk";
	private static final String HASH_KEY_OPTION = "identification_api_hash_key";
	private static final String HASH_KEY_LABEL = "identification_api_hash_key";
	
	/**
	 * Form field name for the type; its option name and label key are again the same string.
	 */
	private static final String ID_TYPE = "id_type";
	private static final String ID_TYPE_OPTION = "identification_type";
	private static final String ID_TYPE_LABEL = "identification_type";


	/**
	 * A model object needed for jalnotia.gui fieldbased modification
	 */
	private static class IdentificationGatewaySetter {
		/**
		 * Each getter and setter reads or writes exactly one named option through this manager.
		 */
		private SystemManager sm;

		public IdentificationGatewaySetter(SystemManager systemManager) {
			this.sm = systemManager;
		}

		/**
		 * Set type
		 * @param id
		 */
		public void setIdentificationType(String id) {
			// A null type leaves the stored option untouched, unlike setHashKey, which stores ""
			// for null.
			if (id != null)
				sm.setOptionValue(ID_TYPE_OPTION, id);
		}

		/**
		 * Get type
		 * @return
		 */
		public String getIdentificationType() {
			return sm.getOptionValue(ID_TYPE_OPTION);
		}

		/**
		 * Set the hash key
		 * @param hashKey
		 */
		public void setHashKey(String hashKey) {
			// Null is turned into "", so the hash key option is always written, even if empty.
			if (hashKey == null)
				hashKey = "";
			sm.setOptionValue(HASH_KEY_OPTION, hashKey);
		}

		/**
		 * Get the hash key
		 * @return
		 */
		public String getHashKey() {
			return sm.getOptionValue(HASH_KEY_OPTION);
		}
	}
		
	/**
	 * Servlet init
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
		try {
			// Create context and add fields
			context = new GUIContext();

			// Local aliases of the constants, passed to FieldInfo as the field name and label key.
			String hashKey = HASH_KEY;
			String hashKeyLabelName = HASH_KEY_LABEL;
			
			String idType = ID_TYPE;
			String idTypeLabelName = ID_TYPE_LABEL;
			
			// The cast works only on the object from getModifiedObject, which is always an
			// IdentificationGatewaySetter.
			ModelModifier hashKeyModifier = new DefaultModelModifier() {

				public Object getModelValue(Object modelObject) throws Exception {
					return ((IdentificationGatewaySetter) modelObject)
							.getHashKey();
				}

				// The edited value is converted with toString before it reaches setHashKey.
				public void setModelValue(Object modelObject, Object value)
						throws Exception {
					((IdentificationGatewaySetter) modelObject)
							.setHashKey(value.toString());
				}
			};
			
			TextEditor hashKeyEditor = new TextEditor();

			// Width of the text input for the hash key.
			hashKeyEditor.setSize(50);
			
			context.addFieldInfo(new FieldInfo(hashKey, hashKeyLabelName,
					hashKeyModifier, hashKeyEditor));

			// Same delegation pattern as the hash key modifier, but for the identification type
			// option.
			ModelModifier idTypeModifier = new DefaultModelModifier() {

				public Object getModelValue(Object modelObject) throws Exception {
					return ((IdentificationGatewaySetter) modelObject)
							.getIdentificationType();
				}

				public void setModelValue(Object modelObject, Object value)
						throws Exception {
					((IdentificationGatewaySetter) modelObject)
							.setIdentificationType(value.toString());
				}
			};
			
			// A select list limits the type to three stored values, 01, 02 and 03, shown through
			// the label keys type_01 to type_03.
			SelectEditor idTypeEditor = new SelectEditor();
			Collection options= new LinkedList();
			options.add(new DefaultSelectOption("01", "type_01"));
			options.add(new DefaultSelectOption("02", "type_02"));
			options.add(new DefaultSelectOption("03", "type_03"));
			idTypeEditor.addOptions(options);
			
			context.addFieldInfo(new FieldInfo(idType, idTypeLabelName,
					idTypeModifier, idTypeEditor));


		}
		catch (Exception e) {
			// Any failure while building the context is rethrown, so the servlet fails to
			// initialize instead of running with no fields.
			throw new ServletException("GUI initialization failed", e);
		}
	}

	/**
	 * @see jalnotia.gui.html.fieldbased.FieldBasedGUIServlet#getModifiedObject(jalnotia.util.ParameterManager, javax.servlet.http.HttpServletRequest, jalnotia.sse.DBModel, jalnotia.util.LabelResource)
	 */
	public Object getModifiedObject(ParameterManager pm, HttpServletRequest req, DBModel model, LabelResource rs) throws Exception {
		// A new setter is created for each call; only the options held by SystemManager persist
		// between requests.
		return new IdentificationGatewaySetter(ManagerFactoryLocator.getManagerFactory().getSystemManager());
	}

	/**
	 * @see jalnotia.gui.html.fieldbased.FieldBasedGUIServlet#getContext(java.lang.Object, jalnotia.util.ParameterManager, javax.servlet.http.HttpServletRequest, jalnotia.sse.DBModel, jalnotia.util.LabelResource)
	 */
	public GUIContext getContext(Object modifiedObject, ParameterManager pm, HttpServletRequest req, DBModel model, LabelResource rs) throws Exception {
		// Every request shares the single context built in init, so it must not be changed per
		// request.
		return context;
	}

	/**
	 * @see jalnotia.gui.html.fieldbased.FieldBasedGUIServlet#saveObject(java.lang.Object, jalnotia.util.ParameterManager, javax.servlet.http.HttpServletRequest, jalnotia.sse.DBModel, jalnotia.util.LabelResource)
	 */
	public void saveObject(Object object, ParameterManager pm, HttpServletRequest req, DBModel model, LabelResource rs) throws Exception {
	}

	/**
	 * Not used
	 * @see jalnotia.sse.util.SimpleAdminGUIServlet#getIdParameterName()
	 */
	public String getIdParameterName() {
		// There is no id parameter because the edited object is the system option set, not a
		// record chosen by id.
		return null;
	}

	/**
	 * Returns the tabset this servlet uses
	 * @see jalnotia.sse.util.SimpleAdminServlet#getTabSetId()
	 */
	public int getTabSetId() {
		// Tab set 6, tab 3 places this page in the admin navigation.
		return 6;
	}

	/**
	 * Returns the id of the tab this servlet uses
	 * @see jalnotia.sse.util.SimpleAdminServlet#getTabId()
	 */
	public int getTabId() {
		return 3;
	}

	/**
	 * Get module
	 * @see jalnotia.sse.util.BaseServlet#getModule(javax.servlet.http.HttpServletRequest)
	 */
	public String getModule(HttpServletRequest req) {
		return "payment";
	}

}
