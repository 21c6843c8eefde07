/*
 * Fills the WYSIWYG editor page template from the wysiwygEditorForm kept by the controller. It
 * writes one error block per form error and sets the editor language, client and admin addresses,
 * TinyMCE script tags, page id and content. The request attribute isShopIsFrameFreeParameter must
 * hold a non-null Boolean before rendering. That value switches the background visibility and the
 * editor style block, and picks 15 or 80 for numberOfCols.
 */
package jalnotia.workspace.visual.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.template.Template;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.visual.controller.WysiwygEditorForm;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class WysiwygEditorView extends TemplateView {
    
    @Override
    protected void fillTemplate(HttpServletRequest request, Template template) {
        String lang = null;
        WysiwygEditorForm form = (WysiwygEditorForm) getController().getForm(request, "wysiwygEditorForm");
        FormErrors formErrors = getController().getErrors(request, "wysiwygEditorForm");
        for (Message message : formErrors.getErrors()) {
            Template error = template.getBlock("error");
            new MessageValueSource(message, LabelValueSource.create(request)).fillTemplate(error);
            error.write();
        }
        HttpSession session = request.getSession();
        lang = (String) session.getAttribute("sse.admin.lang");
        // A missing or empty session language falls back to "en".
        if (lang == null || lang.equals("")) {
            lang = "en";
        }
        // The client URL is given a trailing slash the same way the style sheet view does before
        // comparing links against it.
        String clientURL = ManagerFactoryLocator.getManagerFactory(request).getSystemManager().
                    getOption("client_url").getValue();
        if (!clientURL.endsWith("/")) {
            clientURL = clientURL + "/";
        }
        String path = request.getRequestURL().toString();
        // Keeps the request URL up to and including its last slash; for example, a URL ending
        // "/admin/editor.html" becomes one ending "/admin/", and that path also prefixes the
        // TinyMCE script location.
        path = path.substring(0, path.lastIndexOf('/')+1);
        template.setVariable("adminContextUrl", Utils.htmlentities(path));
        template.setVariable("tinyMCEScripts",
                Adminhouse.getTinyMCEScript(true, path + "sse.html/").toString());
        template.setVariable("clientUrl", clientURL);
        template.setVariable("isFrameFree", request.getAttribute("isShopIsFrameFreeParameter").toString());
        template.setVariable("lang", lang);
        // pageId is left unset for a form without a page id.
        if (form.getPageId() != null) {
            template.setVariable("pageId", form.getPageId().toString());
        }
        template.setVariable("content", TextUtils.getNullAsEmpty(form.getContent()));
        // the background of the preview is visible only in framefree mode
        template.setVariable("visiblityOfBackground",
                (Boolean)request.getAttribute("isShopIsFrameFreeParameter") ? "visible" : "hidden");
        // The style block is always filled with system values but written only in frame-free mode.
        new SystemValueSource().fillTemplate(template.getBlock("styleOfEditor"));
        if ((Boolean)request.getAttribute("isShopIsFrameFreeParameter")) {
            template.getBlock("styleOfEditor").write();
        }
        template.setVariable("numberOfCols", (Boolean)request.getAttribute("isShopIsFrameFreeParameter") ? "15" : "80");
    }
}
