/*
 * Renders and processes the admin page for the reference number generator plugin located for the
 * session's database. Each GET or POST passes through doVoodoo. It gets the generator from
 * PluginServiceLocator and builds a field map from the plugin's GUIContext. On POST it commits or
 * reverts those fields, then writes a full HTML page whose form posts back to P671. The ACTION
 * parameter chooses between commit and revert, and makeThePage fills the plugin's own template or,
 * if there is none, joins the editors.
 */
package jalnotia.sse.web.admin.settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;

import jalnotia.gui.html.fieldbased.Field;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.orders.ReferenceNumberGenerator;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Admin GUI for the settings of the reference number generator plugin.
 */
public class P671 extends Adminhouse implements ParameterInitializer
{
    /**
     * Name of the request parameter that handlePost compares with POST_REQUEST. initParameters
     * registers it with that value.
     */
    static final String ACTION = "action";

    /**
     * Each constant serves twice: as the requestType passed to doVoodoo, and as the ACTION value
     * that handlePost tests, where 1 means commit.
     */
    private static final int GET_REQUEST = 0;
    private static final int POST_REQUEST = 1;

    public void initParameters(ParameterManager pm)
    {
        pm.addParameter(ACTION, POST_REQUEST);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        doVoodoo(req, res, POST_REQUEST);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        doVoodoo(req, res, GET_REQUEST);
    }

    public void doVoodoo(HttpServletRequest req, HttpServletResponse res, int requestType)
        throws ServletException, IOException
    {
        HttpSession session = getSession(req,res,"payment","payment");

        String database = (String)session.getAttribute("sse.admin.database");
        String lang = (String)session.getAttribute("sse.admin.lang");
        ParameterManager parameters = new ParameterManager(this, req);

        try
        {
            PluginServiceLocator locator = PluginServiceLocator.getInstance();
            ReferenceNumberGenerator rfGen =
                locator.getReferenceNumberGenerator(database);
            GUIContext guiContext = rfGen.getGUIContext();
            // Labels come from the plugin for the session language first. When the plugin returns
            // null, the servlet's own LabelResource for the same language is used instead.
            LabelResource labels = rfGen.getGUILabelResource(new Locale(lang));
            if(labels == null)
            {
                labels = new LabelResource(this,lang);
            }
            
            // The fields are made before the POST branch, so commitFields or revertFields act on
            // the same map that is rendered below.
            Map guiFields = guiContext.makeFields(rfGen,labels,req);

            if( requestType == POST_REQUEST )
            {
                // controlForm runs before handlePost. If it throws, the catch below wraps the
                // exception and no field is committed or reverted.
                FormToken.controlForm( req, res );
                handlePost(parameters, guiContext, guiFields);
            }
    
            // The hidden ACTION input with value "0" is added to the button table rather than to
            // the form directly. It still sits inside the form and is sent with it.
            Form content = new Form("P671", "POST", "application/x-www-form-urlencoded")
           .addElement(FormToken.getTokenParameterHtml( req ))
           .addElement(makeThePage(rfGen, guiContext, guiFields))
           .addElement(new HR())
           .addElement(getButtonTable(labels.getLang())
           .addElement(new Input("HIDDEN",ACTION,"0")));
    
            Document document = new Document()
                .setDoctype(new Doctype.Html40Transitional())
                .setHtml(new Html()
                .addElement(getHead())
                .addElement(getBody()
                .addElement(getCardTable(session,6,1,content,"payment"))));
    
            res.setContentType(getContentType());
            PrintWriter out = res.getWriter();
            document.output(out);
            // The timestamp is written after the whole document output, and the writer is then
            // flushed and closed.
            out.println(timestamp());
            out.flush();
            out.close();
        }
        catch(Exception e)
        {
            // Every exception, including IOException from writing the response, is rethrown
            // wrapped in WorkspaceExceptionWrapper.
            throw new WorkspaceExceptionWrapper(e);
        }
    }

    private void handlePost(ParameterManager parameters,
                            GUIContext guiContext,
                            Map guiFields)
    {
        // Trace: ACTION=1 commits the fields. ACTION=0, the value the hidden input carries, or no
        // ACTION at all, reverts them.
        if (parameters.wasGiven(ACTION) &&
            parameters.getInt(ACTION) == POST_REQUEST)
            guiContext.commitFields(guiFields);
        else
            guiContext.revertFields(guiFields);
    }

    private String makeThePage(ReferenceNumberGenerator rfGen,
                               GUIContext guiContext,
                               Map guiFields)
        throws Exception
    {
        // Any non-null template string is filled with the editors and written. Only a null string
        // falls back to plain concatenation.
        String templateStr = rfGen.getGUITemplate();
        String guiHtml;
        if( templateStr != null )
        {
            Template template = Template.createTemplate(templateStr);
            guiContext.writeEditors(guiFields, template);
            template.write();
            guiHtml = template.toString();
        }
        else
        {
            // no template given: list the editors one after another
            guiHtml = new String();
            // Editors follow the map's own iteration order with nothing between them, and each is
            // appended through its string form.
            Iterator iterator = guiFields.values().iterator();
            while(iterator.hasNext()) 
            {
                Field field = (Field)iterator.next();
                guiHtml = guiHtml + field.getEditor(); 
            }
        }
        return guiHtml;
    }
}
