/*
 * Builds the HTML for a product-group drop-down that posts the chosen groupID to the group view
 * page. The roots come from ClientVisibilities.getRoots, which combines the theme root and the
 * requested root. Each visible root's subtree is walked and listed with indentation by depth,
 * skipping groups that are not visible. The group from the stored request parameter stays
 * selected, and an image submit button is added when a picture is given.
 */
package jalnotia.sse.client;

import java.util.Iterator;
import java.util.List;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.util.Utils;

/**
 * This class handles the printing of text, structure/indentation and layout/picture for drop down menus.
 * 
 */
public class DropDownPrinter implements ElementData {

    /**
     * Prints a dropdown menu, with a given root, a structure, a default option
     * text and a target to direct the users browser. If a picture is given, it is
     * used as an image submit button next to the menu.
     */

    public static String dropDown(String rootID, String picture, String structure, String text, String target, ClientInfo info) throws Exception {

        ProductSession pSession = info.getPersister().getProductSession();

        // getRoots returns a single root when a theme root or the requested root applies, and
        // otherwise all root groups of the session.
        List roots = ClientVisibilities.getRoots(pSession, info, rootID);

        // A missing or non-numeric structure value keeps the default of 2 spaces per level.
        int indent = 2;
        try {
            indent = Integer.parseInt(structure);
        } catch (Exception e) {}

        // The hidden fields send the selection to page 3 with action=view, which is the action
        // ClientVisibilities.getRequestedGroup requires before it honours groupID.
        Form form = ElementPrinter.getForm(info, "dropDown").setTarget(target).addElement(new Input().setType("hidden").setName("file").setValue("page")).addElement(new Input().setType("hidden").setName("pageID").setValue(3)).addElement(new Input().setType("hidden").setName("action").setValue("view"));

        Select dropDown = new Select("groupID").setName("groupID");
        dropDown.setOnChange("submit();");
        String defaultValue = "";
        String selectedGroup = info.getStoredParameter("groupID");

      // With no stored groupID, the empty default option is the one selected.
      if (selectedGroup == null) selectedGroup = defaultValue;

      dropDown.addElement(new Option().setValue(defaultValue).addElement("" + text).setSelected(selectedGroup.equals(defaultValue)));

        Iterator it = roots.iterator();
        while (it.hasNext()) {
            ProductGroup root = (ProductGroup) it.next();
            if (root != null && root.isVisible()) {
                GroupTree gtree = pSession.getTree(root, null, true);
                while (gtree.hasNext()) {
                    ProductGroup group = gtree.next();
                    // Only the group's own flag is tested here. The tree walk still continues past
                    // an invisible group.
                    if (!group.isVisible()) {
                        continue;
                    }
                    boolean[] pipes = gtree.getCurrentIndent();

                    String ind = "&#160;";
                    // The indentation is one base non-breaking space plus indent spaces per level.
                    // For example, pipes.length 2 and indent 2 give 1 + 2×2 = 5 spaces.
                    for (int i = 0; i < pipes.length; i++) {
                        for (int j = 0; j < indent; j++) {
                            ind += "&#160;";
                        }
                    }
                    // Ids are compared as strings, so the option whose id text equals the stored
                    // groupID is marked selected. Names are escaped before they are added.
                    dropDown.addElement(new Option().setSelected(("" + group.getId()).equals(selectedGroup)).setValue("" + group.getId()).addElement(ind + "" + Utils.htmlentities("" + group.getName())));
                }
            }
        }

        // With a picture, the select and the image button are placed side by side in a one-row
        // table. Without one, only the select's onchange submits the form.
        if (picture != null && !picture.equals("")) {
            Input submit = new Input().setType("image").setSrc(picture);
            submit.setClass("DropDownSubmitButton");
            form.addElement(new Table().setBorder(0).addElement(new TR().addElement(new TD().addElement(dropDown)).addElement(new TD().addElement(submit))));
        } else {
            form.addElement(dropDown);
        }
        return form.toString();
    }
}
