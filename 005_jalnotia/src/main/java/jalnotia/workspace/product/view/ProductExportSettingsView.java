/*
 * Fills the product export settings page with four things: a group picker that lists each root
 * group followed by its indented subgroups, an encoding picker built from the JVM's available
 * charsets, a table of delimiter choices, and the export form's validation errors. The selected
 * states come from the form stored under "productExport", so a form that is shown again keeps the
 * choices made earlier. Each repeated item fetches its block from the template, fills it and
 * writes it once. The last step sets the page's form charset.
 */
package jalnotia.workspace.product.view;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.controller.ProductExportForm;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductExportSettingsView extends TemplateView{

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template ) {
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory(request).getPersister().getProductSession();
        ProductExportForm form = (ProductExportForm) this.getController().getForm(request, "productExport");
        LabelValueSource labelValueSource = LabelValueSource.create(request);
        
        Iterator iter2;
        Template groupBlock;
        boolean[] boolList;
        // Root groups are matched to the form's selection by id. If the form's group is null,
        // equals returns false and no root is marked.
        for (Iterator iter = pSession.loadRootGroups().iterator(); iter.hasNext();) {
            ProductGroup aGroup = (ProductGroup) iter.next();
            groupBlock = template.getBlock("selectGroup");
            new BeanValueSource(aGroup).fillTemplate(groupBlock);
            if (aGroup.getId().equals(form.getGroup()))
                groupBlock.getBlock("groupSelected").write();
            groupBlock.write();
            // The tree walks the subgroups below this root. getCurrentIndent gives one entry per
            // depth level, and only the length of that array is used.
            GroupTree tree = pSession.getTree(aGroup);
            
            while (tree.hasNext()) {
                ProductGroup group = tree.next();
                boolList = tree.getCurrentIndent();
                // Spacing starts at one non-breaking space. For example, an indent array of length
                // 2 gives 1 + 2*2 = 5 entities.
                String space = "&#160;";
                
                // two non-breaking spaces per indentation level
                for (int i = 0; i < boolList.length; i++) {
                    for (int j = 0; j < 2; j++) {
                        space += "&#160;";
                    }
                }
                groupBlock.setVariable("space", space);
                groupBlock = template.getBlock("selectGroup");
                new BeanValueSource("productGroup", group).fillTemplate(groupBlock);
                // Subgroups are compared as loaded objects, not by id, so the form's group is
                // loaded again through the session on every iteration. The null check keeps
                // loadGroup from being called without an id.
                if (form.getGroup() != null) {
                    if (group.equals(pSession.loadGroup(form.getGroup())))
                        groupBlock.getBlock("groupSelected").write();
                }
                groupBlock.write();
            }
        }
        
        // availableCharsets returns a map sorted by canonical name, so the options appear in that
        // order. Each name is checked again with isSupported and HTML-escaped before output. The
        // form's current encoding is marked selected only on an exact string match.
        Map availcs = Charset.availableCharsets();
        Set keys = availcs.keySet();
        iter2 = keys.iterator();
        
        while (iter2.hasNext()) {
            String charsetName = iter2.next().toString();
            groupBlock = template.getBlock("selectEncoding");
            
            if (Charset.isSupported(charsetName)) {
                groupBlock.setVariable("encoding", Utils.htmlentities(charsetName));
                if (charsetName.equals(form.getEncoding()))
                    groupBlock.getBlock("encodingSelected").write();
                groupBlock.write();
            }
        }
        
        // The TreeMap orders the cells by character code, not by insertion: space, comma, colon,
        // semicolon, 't', then '|'. Each value is the display name the label source returns for
        // its key.
        Map<Character, String> delim = new TreeMap<Character, String>();
        delim.put(',', labelValueSource.getValue("label.char_name_44"));
        delim.put(':', labelValueSource.getValue("label.char_name_58"));
        delim.put(';', labelValueSource.getValue("label.char_name_59"));
        delim.put('|', labelValueSource.getValue("label.char_name_124"));
        delim.put(' ', labelValueSource.getValue("label.char_name_32"));
        delim.put('t', labelValueSource.getValue("label.char_name_9"));
        Set<Map.Entry<Character, String>> eSet = delim.entrySet();
        Template trBlock = template.getBlock("tr");
        int n = 0;
        
        // three delimiter cells per table row
        for (Iterator<Map.Entry<Character, String>> i = eSet.iterator();i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            trBlock.getBlock("td").setVariable("delim", Utils.htmlentities(entry.getKey().toString()));
            trBlock.getBlock("td").setVariable("delimName", Utils.htmlentities(entry.getValue().toString()));
            // The first character of the key is compared with the form's delimiter. getDelim must
            // not return null here, because charValue is called on it.
            if (entry.getKey().toString().charAt(0) == form.getDelim().charValue())
                trBlock.getBlock("td").getBlock("check").write();
            trBlock.getBlock("td").write();
            n++;
            if (n == 3) {
                trBlock.write();
                n = 0;
            }
        }
        
        // Each validation message of the export form gets its own errorBlock, filled through
        // MessageValueSource together with the label source.
        FormErrors testErrors = this.getController().getErrors(request, "productExport");
        Message error;
        Template errorBlock;
        for (Iterator iter = testErrors.getErrors().iterator(); iter.hasNext();) {
            error = (Message) iter.next();
            errorBlock = template.getBlock("errorBlock");
            new MessageValueSource(error, labelValueSource).fillTemplate(errorBlock);
            errorBlock.write();
        }
        // The page's form charset comes from the workspace defaults and does not depend on the
        // encoding selected above.
        template.setVariable("system.form.charset", WorkspaceDefaults.getCharsetWWW());
    }

}
