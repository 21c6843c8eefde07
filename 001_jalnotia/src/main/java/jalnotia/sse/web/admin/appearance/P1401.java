/*
 * Admin page that lists the themes and lets the administrator choose the edit theme, the shop's
 * default theme, and each theme's active flag, password protection and price group. doGet renders
 * two selects and a status table inside a form that posts back to this servlet. The table's inputs
 * are named as a prefix plus the theme id, and doPost reads the same names, saves every theme and
 * redirects back to the GET view. When BuildConstants reports a restricted product, the
 * default-theme select and the protected and customer-group columns are dropped. Active then
 * becomes one radio group whose chosen theme is made the default.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.products.domain.ProductSession;
import jalnotia.products.gui.ProductGUITool;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Shows information about all the themes.
 * <p>
 * A theme is a presentation of different products. The administrator determines which user groups
 * are allowed to see certain themes.
 * <p>
 * Integer action values:
 * 
 * <pre>
 *  1 = Update
 * </pre>
 * 
 * 
 * Form variables:
 * 
 * <pre>
 * 	 	activeTheme[theme id]
 * 		protectedTheme[theme id]
 * 		priceGroup[theme id]
 * 		action (Integer)
 * </pre>
 */
public class P1401 extends Adminhouse {

  private static final long serialVersionUID = 2747046596816471210L;
  /**
   * HTML form check box prefix.
   */
  private static final String ACTIVE = "activeTheme";

  /**
   * HTML form check box prefix.
   */
  private static final String PROTECTED = "protectedTheme";
  
  /**
   * Name prefix of each theme's price group select; posted values are "" for none or 1 to 10.
   */
  private static final String PRICEGROUP = "priceGroup";



  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    HttpSession session = getSession(req, res, "visual", "appearance");
    String database = (String) session.getAttribute("sse.admin.database");
    String lang = (String) session.getAttribute("sse.admin.lang");

    res.setContentType(getContentType());

    try {
      
    	boolean restricted = BuildConstants.isRestrictedProduct();
    	
    	ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(req);
      ThemeManager manager = factory.getThemeManager();
      List<Theme> themes = manager.getThemes();
      Theme activeTheme = manager.getDefaultTheme();
      // getEditTheme falls back to the default theme when the session has no valid id, and stores
      // the id it returns, so editTheme is non-null whenever a default exists.
      Theme editTheme = EditThemeResolver.getEditTheme(req);

      // Theme select options.
      Option[] activeThemeOptionsArray = new Option[0];
      List<Option> editThemeOptions = new LinkedList<Option>();
      
      for (Theme theme : themes) {
        Option themeOption =
            new Option().setValue(theme.getId().toString()).addElement(
                Utils.htmlentities(theme.getName()));
        // Ids are compared with equals on Long, so the matching option is selected even when the
        // two Theme objects differ.
        if (theme.getId().equals(editTheme.getId())) {
          themeOption.setSelected(true);
        }
        editThemeOptions.add(themeOption);
      }
      
      Option[] editThemeOptionsArray = editThemeOptions.toArray(new Option[0]);

      Table table = new Table();
      TR tr1 = new TR();
      tr1.addElement(new TD().addElement(getLabel("current_edit_theme", lang)));

      // Header cells in tr1 and select cells in tr2 are added under the same condition, which
      // keeps the labels above their selects.
      if (!restricted) {
        List<Option> activeThemeOptions = new LinkedList<Option>();
        for (Theme theme : themes) {
          Option themeOption =
              new Option().setValue(theme.getId().toString()).addElement(
                  Utils.htmlentities(theme.getName()));
          if (theme.getId().equals(activeTheme.getId())) {
            themeOption.setSelected(true);
          }
          activeThemeOptions.add(themeOption);
        }
        activeThemeOptionsArray = activeThemeOptions.toArray(new Option[0]);
        
        tr1.addElement(new TD().addElement(getLabel("current_shop_theme", lang)));
      }
      
      table.addElement(tr1);
      
      TR tr2 = new TR();
      tr2.addElement(new TD().addElement(new Select().setName("edit_theme").addElement(editThemeOptionsArray)));
      if (!restricted) {
        tr2.addElement(new TD().addElement(new Select().setName("theme").addElement(activeThemeOptionsArray)));
      }
      table.addElement(tr2);
      

      // The content of the page.
      ElementContainer content = new ElementContainer();

      content.addElement("&#160;");
      content.addElement(table);
      content.addElement(new BR());
      content.addElement(new BR());

      content.addElement(themeStatusTable(themes, activeTheme, DBModel
          .getInstance(database), lang));

      content.addElement(new HR());
      content.addElement(getButtonTable(lang));

      // The HTML page structure.
      Html html = new Html().addElement(getHead()).addElement(
          getBody().addElement(
              new Form("P1401", "POST", "application/x-www-form-urlencoded")
                  .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                  .setName("form")
                  .addElement(FormToken.getTokenParameterHtml(req))
                  .addElement(
                      new Input().setType("hidden").setName("action")
                          .setValue(0).addElement(
                              getCardTable(session, 1, 1, content,
                              		         "visual")))));

      // Set the HTML page type as HTML 4.0.
      Doctype doctype = new Doctype.Html40Transitional();

      // Print out the HTML code.
      PrintWriter out = res.getWriter();
      out.println(doctype.toString());
      out.println(html.toString());
      out.println(timestamp());
      out.flush();
      out.close();

    } catch (Exception e) {
      // Any failure while building the page is rethrown wrapped in WorkspaceExceptionWrapper.
      throw new WorkspaceExceptionWrapper(e);
    }
  }

  private Table themeStatusTable(List<Theme> themes, Theme activeTheme,
      DBModel model, String lang) throws Exception {

    boolean restricted = BuildConstants.isRestrictedProduct();

    ProductSession pSession =
        ManagerFactoryLocator.getManagerFactory().getPersister()
            .getProductSession();
    TableTool tt = new TableTool();
    tt.setZebra(true);
    Table table = tt.getInnerTable().setAlign("center").setWidth("100%");

    // Inputs are stored by position in the themes list, and the second loop reads them back with
    // row - 1, so both loops must walk the same list in the same order.
    Input[] active = new Input[themes.size()];
    Input[] protect = new Input[themes.size()];
    // Index 0 holds the "--" option with an empty value; indexes 1 to 10 hold the price groups.
    Option[] option = new Option[11];

    // Generate the inputs for the themes.
    int i = 0;
    for (Theme theme : themes) {
    	if(restricted) {
	      active[i] =
	        new Input().setType("RADIO").setName(ACTIVE).setValue(
	        		"" + theme.getId());
	      // This is a reference comparison, so the radio is checked only when the list entry is
	      // the same object the manager returned as default theme.
	      if(theme==activeTheme){
	      	active[i].setChecked(true);
	      }
	      // Restricted builds have no protect checkbox, and the row skips that column.
	      protect[i] = null;
      } else {
      	active[i] =
          new Input().setType("CHECKBOX").setName(ACTIVE + theme.getId());
      	protect[i] =
          new Input().setType("CHECKBOX").setName(
              PROTECTED + theme.getId());
      	
      	boolean seta = theme.isActive();
  			boolean setp = theme.isPasswordProtected();
      
  			active[i].setChecked(seta);
        protect[i].setChecked(setp);
      }
      i++;
    }

    table.addElement(buildHeader(tt, lang));

    int row = 0;
    for (Theme theme : themes) {
      row++;
      // Fresh Option objects are built for every row, so one theme's selection never carries into
      // the next. For example, a price group of 3 selects option[3], and a null group selects
      // "--".
      option[0]=new Option("").addElement("--");
      if(theme.getPriceGroup()==null){
      	option[0].setSelected(true);
      }
      for(int j=1; j<=10; j++) {
    	  option[j] = new Option( Integer.toString(j) ).addElement(Integer.toString(j));
    	  if(theme.getPriceGroup()!=null && theme.getPriceGroup().equals(j)){
    		  option[j].setSelected(true);
    	  }
      }
      
      // Default group name
      Long grID = null;
      // The name is loaded only as a check: if finding or loading the root group throws, grID
      // becomes null and the cell shows "-".
      try {
        grID =
            ProductGUITool.getMainRootGroupId(model, theme.getId().intValue());
        pSession.loadGroup(grID).getName();
      } catch (Exception e) {
        grID = null;
      }

      TR themeRow = tt.getRow();

      themeRow.addElement(new TD().addElement("" + row));

      themeRow.addElement(new TD().addElement(""
          + Utils.htmlentities(theme.getName())));

      themeRow.addElement(new TD().addElement(active[row - 1]));
      if (!restricted) {
        Set<CustomerGroup> customerGroups = theme.getGroups();
        StringBuffer buffer = new StringBuffer();
        for (CustomerGroup group : customerGroups) {
          // Every group name is followed by " / ", so groups A and B render as "A / B / ".
          buffer.append(Utils.htmlentities(group.getName()) + " / ");
        }
        themeRow.addElement(new TD().addElement(protect[row - 1]));
        themeRow.addElement(new TD().addElement(buffer.toString()));
      }
      themeRow.addElement(new TD().addElement(
          grID != null ? pSession.loadGroup(grID).getName() : "-"));
      themeRow.addElement(new TD().addElement( new Select(PRICEGROUP + theme.getId()).addElement(option)));

      table.addElement(themeRow);
    }

    return table;
  }

  private TR buildHeader(TableTool tt, String lang) {
	boolean restricted = BuildConstants.isRestrictedProduct();
    TR headerRow = tt.getHeaderRow();

    // The unrestricted header has labels theme_status_1 to 7, one per cell: number, name, active,
    // protected, groups, root group and price group. The restricted header uses 1 to 3 and then 6
    // and 7, which matches its five row cells.
    int limit = 8;
    if (restricted) {
      limit = 4;
    }

    for (int i = 1; i < limit; i++) {
      TD headerCell = new TD().setNoWrap(true);
      B text = new B(getLabel("theme_status_" + i, lang));
      headerCell.addElement(text);
      headerRow.addElement(headerCell);
    }
    if (restricted) {
      TD headerCell = new TD().setNoWrap(true);
      B text = new B(getLabel("theme_status_" + 6, lang));
      headerCell.addElement(text);
      headerRow.addElement(headerCell);
    }
    if (restricted) {
      TD headerCell = new TD().setNoWrap(true);
      B text = new B(getLabel("theme_status_" + 7, lang));
      headerCell.addElement(text);
      headerRow.addElement(headerCell);
    }
    
    return headerRow;
  }

  /**
   * Updates form values to the database.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

    getSession(req, res, "visual", "appearance");

    res.setContentType(getContentType());

    // Test action parameter
    if (req.getContentType().equals("application/x-www-form-urlencoded")
        && req.getParameter("action") != null
        && req.getParameter("action").equals("1")) {

      // The FormToken check runs before any theme is read or modified.
      FormToken.controlForm(req, res);

      ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(req);
      ThemeManager manager = factory.getThemeManager();
      List<Theme> themes = manager.getThemes();
      
      // Change Store:
      Long defaultThemeId = null;
      if( req.getParameter( "theme" ) != null ) {
        try{
          // A non-numeric or unknown theme id leaves the current default theme unchanged.
          defaultThemeId = Long.parseLong( req.getParameter( "theme" ) );
        } catch( NumberFormatException e ) { /* set nothing, leave */ }
     }
      Theme defaultTheme = null;
      if(defaultThemeId != null){
        defaultTheme = manager.getTheme(defaultThemeId);
      }
      if( defaultTheme != null) {
        manager.setDefaultTheme( defaultTheme );
      }
    

      // Change Edit Store:
      Long themeId = null;
      if( req.getParameter( "edit_theme" ) != null ) {
        try{
          themeId = Long.parseLong( req.getParameter( "edit_theme" ) );
        } catch( NumberFormatException e ) { /* set nothing, leave */ }
     }
      Theme editTheme = null;
      if(themeId != null){
        editTheme = manager.getTheme(themeId);
      }
      
      // Unlike the default theme, an absent or unknown edit_theme clears the session attribute, so
      // the next GET falls back to the default theme.
      EditThemeResolver.setEditTheme(editTheme, req);
      
      // First set Theme Price group
      for (Theme theme : themes) {
        try {
          Integer priceGroup = null;
          try{
        	  // A missing parameter makes parseInt(null) throw NumberFormatException, as does the
        	  // "--" option's empty value; priceGroup then stays null, and isLegalPriceGroup
        	  // decides between keeping the number and clearing it.
        	  priceGroup = Integer.parseInt(req.getParameter(PRICEGROUP + theme.getId() ));
          } catch(NumberFormatException e){}
          // The price group is only persisted by the saveTheme calls below, so this loop must run
          // before them.
          if(CustomerGroup.isLegalPriceGroup(priceGroup)) {
        	  theme.setPriceGroup( priceGroup );
          } else {
        	  theme.setPriceGroup( null );
          }
        } catch (NumberFormatException e) {
        }
      }
      
      // Update active and protected variables.
      
      if (!BuildConstants.isRestrictedProduct()) {

        for (Theme theme : themes) {
          // Browsers post a checkbox only when it is checked, so a missing parameter turns the
          // flag off.
          theme.setPasswordProtected(req.getParameter(PROTECTED + theme.getId()) != null);
          theme.setActive(req.getParameter(ACTIVE + theme.getId()) != null);
	  manager.saveTheme(theme);
        }
        
      } else {
        
      	// Reset active and password protected settings,
        // active status is updated separately with set default.
        
        for (Theme theme : themes) {
          // Every theme is cleared and saved first; then only the theme chosen by the radio
          // becomes the default.
          theme.setPasswordProtected(false);
          theme.setActive(false);
          manager.saveTheme(theme);
        }

        String active = req.getParameter(ACTIVE);
        if (active != null) {
          for (Theme theme : themes) {
            // Comparing a Long with a long unboxes the id, so the values are compared numerically.
            if (theme.getId() == Long.parseLong(active)) {
              manager.setDefaultTheme(theme);
            }
          }
        }
      }


    }

    // Redirecting after the post makes the browser fetch the page with GET, showing the saved
    // state.
    res.sendRedirect(AdminRoot + "P1401?");
  }
}
