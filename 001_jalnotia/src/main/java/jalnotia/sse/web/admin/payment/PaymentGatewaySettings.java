/*
 * Serves an admin settings page with a single text field that edits the payment API hash key
 * stored as a system option. init builds one GUIContext holding that field, and getContext returns
 * the same context for every request. getModifiedObject wraps the SystemManager in a small setter
 * object each time, and the field's modifier reads and writes the key through it. Because a write
 * goes straight to SystemManager.setOptionValue, saveObject has nothing left to do.
 */
package jalnotia.sse.web.admin.payment;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.model.DefaultModelModifier;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SimpleAdminGUIServlet;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.system.domain.SystemManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PaymentGatewaySettings extends SimpleAdminGUIServlet {
    /**
     * Built once in init and shared by all requests; it holds only field definitions, not
     * per-request values.
     */
    GUIContext context;

    /**
     * The field id is short, while the option key and the label key share one string.
     */
    private static final String HASH_KEY = "hk";
    private static final String HASH_KEY_OPTION = "payment_api_hash_key";
    private static final String HASH_KEY_LABEL = "payment_api_hash_key";

    /**
     * Adapts the option store to the field modifier, which reads and writes through plain getter
     * and setter methods.
     */
    private static class PaymentGatewaySetter {
        private SystemManager sm;

        public PaymentGatewaySetter(SystemManager systemManager) {
            this.sm = systemManager;
        }

        public void setHashKey(String hashKey) {
            // A null key is stored as an empty string, so this path never writes null into the
            // option.
            if (hashKey == null) {
                hashKey = "";
            }
            sm.setOptionValue(HASH_KEY_OPTION, hashKey);
        }

        public String getHashKey() {
            return sm.getOptionValue(HASH_KEY_OPTION);
        }
    }

    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        try {
            context = new GUIContext();

            // FieldInfo for hash key ...
            String id = HASH_KEY;
            String label = HASH_KEY_LABEL;
            // The model handed to these methods must be the PaymentGatewaySetter from
            // getModifiedObject, or the casts fail.
            ModelModifier modifier = new DefaultModelModifier() {
                @Override
                public Object getModelValue(Object model) throws Exception {
                    return ((PaymentGatewaySetter) model).getHashKey();
                }

                @Override
                public void setModelValue(Object model, Object value)
                        throws Exception {
                    ((PaymentGatewaySetter) model).setHashKey(value.toString());
                }
            };
            TextEditor editor = new TextEditor();
            editor.setSize(50);
            // The editor shows a text box 50 characters wide for the key.
            context.addFieldInfo(new FieldInfo(id, label, modifier, editor));
        } catch (Exception e) {
            // Throwing ServletException from init keeps the container from placing the servlet in
            // service.
            throw new ServletException("GUI initialization failed", e);
        }
    }

    @Override
    public Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        // A new wrapper is made per call, so the key is always read from SystemManager and never
        // from a cached copy.
        return new PaymentGatewaySetter(ManagerFactoryLocator.getManagerFactory().getSystemManager());
    }

    @Override
    public GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        return context;
    }

    @Override
    public void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception {
        // do nothing
    }

    @Override
    public String getIdParameterName() {
        return null;
    }

    @Override
    public String getModule(HttpServletRequest req) {
        return "payment";
    }

    @Override
    public int getTabSetId() {
        return 6;
    }

    @Override
    public int getTabId() {
        return 2;
    }
}
