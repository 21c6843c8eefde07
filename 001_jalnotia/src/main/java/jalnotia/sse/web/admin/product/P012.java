/*
 * Renders the product search bar as a form with a keyword field, a root-group selector, a hidden
 * count field and a search button. The button and the inline sync() script do not submit the form;
 * they call JavaScript functions in the product-list frame, reached through the frame names
 * defined by P010. Root groups are loaded on every request to fill the selector, with an
 * empty-valued first option that stands for all groups. Labels come from getLabel in the session's
 * language.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Product search frame.
 */
public class P012 extends Adminhouse {


  /**
   * Name of the hidden count input; its onChange tells the product frame to refresh.
   */
  public static final String COUNT = "count";
  /**
   * The search button's script looks the form up by the literal 'form', so this value and that
   * literal must stay equal.
   */
  public static final String FORM_NAME = "form";

  public P012() {
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    HttpSession session = getSession (req, res);
    String lang = (String)session.getAttribute ("sse.admin.lang");

    // With the current P010 values this yields "parent.parent.lower.prodinfo": up two frame levels
    // to the outer frameset, then into the bottom row and its product-list column.
    String prodFrame = "parent.parent." + P010.BOTTOM + "." +
        P010.PRODUCT_FRAME_NAME;
    String prodFrameset = "parent.parent." + P010.BOTTOM;

    // Inputs
    Input count = new Input ()
        .setType ("text")
        .setName(COUNT)
        .setSize ("3")
        .setValue (0)
        .setDisabled (true);
    // Calls refresh() on the product frame whenever the count value changes.
    count.addAttribute ("onChange", prodFrame + ".refresh();");

    // Selectables
    Select groups = new Select()
        .setName("topgroup")
        .addElement (new Option().setValue("").addElement(""+getLabel("all_groups", lang)));

    // Load root groups
    ProductSession pSession = ((ManagerFactoryLocator.
                                getManagerFactory().getPersister()).
                               getProductSession());
    List roots = pSession.loadRootGroups();
    Iterator iter = roots.iterator ();

    while(iter.hasNext()){
      ProductGroup group = (ProductGroup)iter.next();
      // Option values are the group ids as strings; option text is the HTML-escaped group name.
      Option opt = new Option ().setValue(""+group.getId()).addElement(""+Utils.htmlentities (group.getName ()));
      groups.addElement(opt);
    }

    // The count field is built as a disabled text box and then switched to hidden before
    // rendering, so it never appears on screen.
    count.setType ("hidden");

    // Link buttons to the right frame
    Input search = new Input().setType("button").setValue(""+getLabel("search", lang));
    // Reads the keyword and the selected option's value at click time and passes both to search()
    // in the product frame.
    search.setOnClick (
        "var form=document.forms['form']; " +
        prodFrame + ".search( form.keyword.value, "+
        "form.topgroup.options[form.topgroup.selectedIndex].value );");

    // Main table
    Input key = new Input ().setName ("keyword").setType ("text");
    Element content = new Table()
        .setBorder (0).setCellPadding (0).setCellSpacing (0)
        .addElement (new TR()
            .addElement (new TD().addElement(getLabel("keyword", lang)))
            .addElement (new TD().setVAlign("top").addElement (count))
            .addElement (new TD().setVAlign("top").addElement (key))
            .addElement (new TD().setVAlign("top").addElement (groups))
            .addElement (new TD().addElement (search)));

    // Init form
    Form form = new Form()
        .setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
    form.setName(FORM_NAME);
    // Pressing Enter in the keyword field would otherwise submit the form and reload this page.
    form.setOnSubmit("return false;"); // To kill default behavior (redirect to self)

    // Construct html page
    Html html = new Html()
        .addElement(
            getHead()
            .addElement (
                new Script ()
                  .setType ("text/javascript")
                  .setLanguage ("JavaScript1.2")
                  .addElement(
                      "function sync(){\n" +
                      "  if(parent){ \n" +
                      "    if(parent.parent){ \n" +
                      "      if("+prodFrameset+"){ \n" +
                      "        if("+prodFrame+"){ \n" +
                      "          if("+prodFrame+".loaded){ \n" +
                      "            "+prodFrame+".sync();\n"+
                      "          }\n" +
                      "        }\n" +
                      "      }\n" +
                      "    }\n" +
                      "  }\n" +
                      "}\n" +
                      "\n"
                      )
                  )
        )
        .addElement(
            new Body()
                .setBgColor("#FFFFFF")
                .setText("#000000")
                .setLink("#000000")
                .setAlink("#000000")
                .setVlink("#000000")
                .addElement(form
                    .addElement(getCardTable(session, 11, 2, null, new BR().addElement(content), "product", "98%")))
                .addAttribute("onLoad", "sync();"));

    // Write resulting html to client
    Doctype doctype = new Doctype.Html40Transitional();
    res.setContentType (getContentType());
    PrintWriter out = res.getWriter ();
    // No try/catch here: a failure while loading the root groups above propagates before any
    // output is written.
    out.println (doctype.toString());
    out.println (html.toString());
    out.println (timestamp());

    out.flush ();
    out.close ();
  }


}
