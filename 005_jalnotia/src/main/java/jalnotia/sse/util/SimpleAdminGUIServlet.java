package jalnotia.sse.util;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.sse.DBModel;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.FormToken;

/**
 * A servlet that shows an admin GUI to edit one single object.
 * getIdParameterName() may return null if no id parameter is needed.
 */
public abstract class SimpleAdminGUIServlet extends SimpleAdminServlet implements ParameterInitializer
{
    protected final static String INTEGER_MUST_BE_POSITIVE = "integer_must_be_positive";
    protected final static String INTEGER_MUST_BE_STRICTLY_POSITIVE = "integer_must_be_strictly_positive";

    public static final String ACTION = "action";
    public static final int ACTION_CANCEL = 0;
    public static final int ACTION_SAVE = 1;



    public void initParameters(ParameterManager pm)
    {
        // 4 and 1 are ParameterManager parameter type codes
        if(getIdParameterName() != null) {
            pm.addParameter(getIdParameterName(), 4);
        }
        pm.addParameter(ACTION, 1);
    }
    
    /** Read the parameters of the request.
    */
    @Override
    public ParameterManager getParameters( HttpServletRequest req,
                                           HttpServletResponse res,
                                           DBModel model,
                                           int requestType ) throws Exception
    {
        return new ParameterManager(this, req);
    }


    
    @Override
    public ConcreteElement makeThePage( ParameterManager parameters,
                                        HttpServletRequest req,
                                        HttpServletResponse res,
                                        DBModel model,
                                        String lang ) throws Exception {

        // load label resource
        LabelResource labels = getLabelResource(lang, parameters, req, model);

        // get the object to be modified by the GUI
        Object object = getModifiedObject(parameters, req, model, labels);

        // create context to be used with the GUI
        GUIContext guiContext = getContext(object, parameters, req, model, labels);
       
        // create fields for the object
        Map fields = getFields(object, guiContext, parameters, req, model, labels);

        // check if the form has been posted
        if(req.getMethod().equals("POST") && parameters.wasGiven(ACTION)) {
            int action = parameters.getInt(ACTION);
            if(action == ACTION_SAVE) {
                // Nothing is saved unless a field changed or a subclass disables that check. The
                // form token is checked before any field is committed or the object saved.
                if(guiContext.hasBeenEdited(fields) || disableHasBeenEditedCheck()) {
                    // control the form token
                    FormToken.controlForm(req, res);
                    
                    // commit fields to the object
                    guiContext.commitFields(fields);
                    
                    // save the object
                    saveObject(object, parameters, req, model, labels);
                }
            }
            else {
                // Any action other than save, including cancel, reverts the fields.
                guiContext.revertFields(fields);
            }
        }
        
        // load GUI template
        Template template = getGUITemplate(object, parameters, req, model, labels);

        // make string containing HTML for fields
        String guiHtml;
        if(template != null) {
            guiContext.writeEditors(fields, template);
            template.write();
            guiHtml = template.toString();
        }
        else {
            // Each editor, the first included, is preceded by the separator, in the map's
            // iteration order.
            guiHtml = new String();
            Iterator i =  fields.values().iterator();
            while(i.hasNext()) {
                guiHtml += getFieldSeparator();
                Field field = (Field)i.next();
                guiHtml += field.getEditor();
            }
        }

        // make fields to a form
        String encoding = "application/x-www-form-urlencoded";
        // File inputs are only sent with multipart encoding.
        if(enableFileUpload()) {
            encoding = "multipart/form-data";
        }

        // The form posts back to the same servlet path without the query string, so the id travels
        // in the hidden input below.
        Form form = new Form(req.getContextPath() + req.getServletPath(),
                             "POST", encoding).setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
        form.addElement(FormToken.getTokenParameterHtml(req));
        form.addElement(guiHtml);
        if(!disableButtonTable()) {
            form.addElement(new HR());
            // The scripts target document.forms[0], so this form must be the first on the page.
            // Save sets action to save before submitting. The other button submits the hidden
            // default, which is cancel.
            form.addElement(
                getButtonTable("document.forms[0]."+ACTION+".value="+ACTION_SAVE+";document.forms[0].submit()",
                               "document.forms[0].submit()", lang));
            form.addElement(new Input("HIDDEN", ACTION, ACTION_CANCEL));
        }
        else {
            // Without buttons, every post is a save.
            form.addElement(new Input("HIDDEN", ACTION, ACTION_SAVE));
        }
        // Re-posting the id keeps a POST editing the same object.
        if(getIdParameterName()!=null) {
            form.addElement(parameters.getInput("HIDDEN", getIdParameterName()));
        }

        return form;

    }

    /**
     * Override to save even when no field changed.
     */
    public boolean disableHasBeenEditedCheck() {
        return false;
    }

    public boolean disableButtonTable() {
        return false;
    }

    /** Return the localization resource to be used with this servlet
     */
    public LabelResource getLabelResource(String lang, ParameterManager parameters, HttpServletRequest req, DBModel model) {
        return new LabelResource(this, lang);
    }

    /** Return the fields used in GUI
     */
    public Map getFields(Object object, GUIContext guiContext, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) {
        return guiContext.makeFields(object, labels, req);
    }

    public String getFieldSeparator() {
        return "<br/>";
    }

    public Template getGUITemplate(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) {
        // Null selects the plain list of editors joined by the field separator.
        return null;
    }

    public abstract Object getModifiedObject(ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception;

    public abstract GUIContext getContext(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception;

    public abstract void saveObject(Object object, ParameterManager parameters, HttpServletRequest req, DBModel model, LabelResource labels) throws Exception;

    /** Get the parameter name containing the id of object that is modified.
     *  May return null if there is no id parameter.
     */
    public abstract String getIdParameterName();

}
