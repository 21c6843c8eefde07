/*
 * Renders the product-button page for the top row of the admin product frameset. It loads the
 * P011.html template from the class's own package, fills in language-dependent labels, and repeats
 * a "rootgroups" block once for each root product group. The filled template becomes the content
 * of a card table, with two scripts linked in the head and sync() run on body load. Any exception
 * is rethrown wrapped, so a failing group load produces no partial page.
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
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Script;

import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Product button frame, listing the root groups.
 */
public class P011 extends Adminhouse {

  public P011 () {
  }

  public void doGet (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    HttpSession session = getSession (req, res, null, "product");
    // Both values come from session attributes set elsewhere; either may be null if the session
    // lacks them.
    String database = (String)session.getAttribute ("sse.admin.database");
    String lang = (String)session.getAttribute ("sse.admin.lang");

    // Main
    try {
      Template template = Template.load (getClass ().getResource ("P011.html"), WorkspaceDefaults.getCharsetWWW ());
      // Language variables and group rows must be set before template.write(), which fixes the
      // output read by toString() below.
      ProductListFrame.writeLanguageVariables (this, lang, template);
      writeRootGroup (database, template);
      template.write ();

      Element content = new StringElement (template.toString ());

      Head head = getHead ();
      head.addElement (new Script ()
          .setType ("text/javascript")
          .setLanguage ("JavaScript1.2")
          .setSrc (HtmlRoot + "open.js"));
      head.addElement (new Script ()
          .setType ("text/javascript")
          .setLanguage ("JavaScript1.2")
          .setSrc (HtmlRoot + "P011.js"));

      Html html = new Html()
          .addElement (head)
          .addElement (new Body ()
              .setBgColor ("#FFFFFF")
              .addElement (getCardTable (session, 11, 1, null, content, "product", "98%"))
              .addAttribute ("onLoad", "sync();"));

      // Write resulting html to client
      Doctype doctype = new Doctype.Html40Transitional();
      res.setContentType (getContentType());
      PrintWriter out = res.getWriter ();
      out.println (doctype.toString());
      out.println (html.toString());
      out.println (timestamp());
      out.flush ();
      out.close ();
    } catch (Exception e) {
      throw new WorkspaceExceptionWrapper (e);
    }
  }

  /**
   * Write root groups to the template.
   * @throws Exception
   */
  private void writeRootGroup (String database, Template template) throws Exception {
    ProductSession pSession = ((ManagerFactoryLocator.getManagerFactory ().getPersister ()).getProductSession ());
    // If the list is empty, the rootgroups block is never written and the page shows no group
    // rows.
    List roots = pSession.loadRootGroups ();

    Iterator iter = roots.iterator ();
    Template rootBlock = template.getBlock ("rootgroups");

    while (iter.hasNext ()) {
      ProductGroup group = (ProductGroup)iter.next ();

      rootBlock.setVariable ("group.id", "" + group.getId ());
      // The name is HTML-escaped before it is placed in the page; the id is a number and is only
      // turned into a string.
      rootBlock.setVariable ("group.name", "" + Utils.htmlentities (group.getName ()));
      // Each write appends one filled copy of the block, so the rows appear in the order the root
      // groups are returned.
      rootBlock.write ();
    }
  }

}
