package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.Style;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.products.domain.CyclicTransferException;
import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.NonUniqueGroupPathException;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.ThemeSettings;
import jalnotia.util.TextUtils;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 *
 * Product Tree -frame, where the upper corner of the product side. <br>
 * This is the tree of the product groups and maintenance of these. <br>
 * <br>
 *
 *
 */
public class P013
	extends Adminhouse
{
	private static Logger logger = Logger.getLogger(P013.class);

	//Folder command names
	public static final String COMMAND_ADD = "add";
	public static final String COMMAND_DELETE = "delete";
	public static final String COMMAND_COPY = "copy";
	public static final String COMMAND_CUT = "cut";
	public static final String COMMAND_PASTE = "paste";
	public static final String COMMAND_MOVE_POSITION = "position";
	public static final String COMMAND_BROWSE = "browse";
	public static final String COMMAND_DIRECT_OPEN = "direct";

	//Folder picture file name
	public static final String FOLDER_PICTURE_NAME = "folder";

	//form name
	public static final String FORM_NAME = "P013";

	//up and down direction
	public static final String DIRECTION_UP = "up";
	public static final String DIRECTION_DOWN = "down";

	/**
	 * Renders the tree frame. It builds the theme-root map, prints each root row, prints the
	 * subtree under open roots, and writes the script variables used by P013.js.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		HttpSession session = getSession(req, res, null, "product");
		String database = (String) session.getAttribute("sse.admin.database");
		String lang = (String) session.getAttribute("sse.admin.lang");

		try
		{
			ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(req);
			ThemeManager themeManager = factory.getThemeManager();

			//store the shown root groups of the website themes
			// key: group identifier
			// value: List of theme names
			Map<Long, List<String>> themeRoots = new HashMap<Long, List<String>>();

			//read theme settings and mark as appropriate.
			DBModel model = DBModel.getInstance(database);
			String[] rootGroups = ThemeSettings.getValues(model, "mainRootGroup");
			String[] themeActivities = ThemeSettings.getValues(model, "isThemeActive");

			// Theme ids are 1-based and match the position in the settings arrays, so theme 1
			// reads rootGroups[0]. themeActivities must have at least as many entries as
			// rootGroups.
			for (int themeId = 1; themeId <= rootGroups.length; themeId++)
			{
				Theme theme = themeManager.getTheme(new Long(themeId));
				Long groupId = null;
				// A non-numeric setting leaves groupId null, and the theme is skipped.
				try { groupId = new Long(rootGroups[themeId - 1]); }
				catch (NumberFormatException e) { /* parameter wasn't long */ }

				if (theme != null && groupId != null)
				{
					List<String> themeNames = themeRoots.get(groupId);
					if (themeNames == null) themeNames = new LinkedList<String>();
					// Only themes not set to "no" are listed. The list enters the map only when a
					// name is added, so a group whose themes are all inactive gets no entry and no
					// icon.
					if (!themeActivities[themeId-1].equals("no")) {
						themeNames.add(theme.getName());
						themeRoots.put(groupId, themeNames);
					}
				}
			}

			//The form field where the focus does move if using a direct -link.
			//Only numeric group identifiers are passed to the script.
			String focus = (req.getParameter("focus") == null || !req.getParameter("focus").matches("-?\\d+"))
				? null : Utils.htmlentities(req.getParameter("focus"));

			//Create directory structure.
			Table directories = new Table()
				.setBorder(0)
				.setCellSpacing(0)
				.setCellPadding(0)
				.addElement(
					new TR().addElement(
						new TD().addElement("&#160;").setHeight(10)));

			//Use session to store the browsed group id collection of the current user.
			Set openDirectories = getOpenDirectories(session);

			//Roots of the tree
			ProductSession pSession =
				ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
			List roots = pSession.loadRootGroups();
			Iterator iter = roots.iterator();

			while (iter.hasNext())
			{
				ProductGroup root = (ProductGroup) iter.next();
				directories.addElement(
					new TR().addElement(
						new TD()
							.setNoWrap(true)
							.addElement(printRootGroup(root, openDirectories, req, themeRoots, lang))
							.setClass("folder")));
				//Open directories.
				if (openDirectories.contains(root.getId()))
					directories.addElement(
						new TR().addElement(new TD()
							.addElement(printDirectories(session, req, root, pSession, themeRoots))));

				//Under all of the root layer to be directed a line
				directories.addElement(
					new TR().addElement(
						new TD()
							.addElement(new IMG()
								.setSrc(HtmlRoot + "pics/pm_menuline.gif")
								.setWidth(330))
							.addElement("&#160;")));
			}
			//To know whether the direct -link is used.
			boolean directAccess = (
				req.getParameter("command") != null && req.getParameter("focus") != null) &&
					(req.getParameter("command").equals(COMMAND_DIRECT_OPEN) ||
					req.getParameter("command").equals(COMMAND_BROWSE));

			//Create HTML document.
			ElementContainer content = new ElementContainer().addElement(directories);
			String alert_message = "";
			if (req.getParameter("warning") != null && req.getParameter("warning").length() > 0){
				// The warning parameter selects the label "warning_" + value. For example,
				// warning=cyclic_transfer shows the label warning_cyclic_transfer in an alert on
				// load.
				alert_message = "\nalert(\""+getLabel("warning_"+req.getParameter("warning"), lang)+"\");\n";
			}

			Html html = new Html()
			.addElement(getHead()
				.addElement(new Style().addElement(
					"body{ background-color: #EEEEEE; background-image: none; }" +
					"A { text-decoration:none;  }"))
				.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.1")
					.addElement(
						"//initialize variables used in the script-file\n"+
						"var focus = \"" + scriptParameter(req, "focus") + "\";  \n"+
						"clipAction = \"" + scriptParameter(req, "clipAction") + "\";  \n"+
						"clipFolder = \"" + scriptParameter(req, "clipFolder") + "\";  \n"+
						"FORM_NAME='"+FORM_NAME+"'; \n"+
						"ADMINROOT='"+AdminRoot+"'; \n"+
						"HTMLROOT='"+HtmlRoot+"'; \n"+
						"FOLDER_PICTURE_NAME='"+FOLDER_PICTURE_NAME+"'; \n"+
						"BUTTON_FRAME=parent.parent."+P010.TOP+"."+P010.GROUP_BUTTON_FRAME_NAME+"; \n"+
						"DIRECTION_UP='"+DIRECTION_UP+"'; \n"+
						"DIRECTION_DOWN='"+DIRECTION_DOWN+"'; \n"+
						"COMMAND_DELETE='"+COMMAND_DELETE+"'; \n"+
						"COMMAND_ADD='"+COMMAND_ADD+"'; \n"+
						"COMMAND_BROWSE='"+COMMAND_BROWSE+"'; \n"+
						"COMMAND_MOVE_POSITION='"+COMMAND_MOVE_POSITION+"'; \n"+
						"COMMAND_PASTE='"+COMMAND_PASTE+"'; \n"+
						"COMMAND_DIRECT_OPEN='"+COMMAND_DIRECT_OPEN+"'; \n"+
						"var msg = new Array(); \n"+
						"msg[0] = \"\";  \n"+
						"msg[1] = \""+getLabel("popup.First_select_the_group", lang)+"\";  \n"+
						"msg[2] = \""+getLabel("a_folder_cannot_be_copied_to_itself", lang)+"\";  \n"+
						"msg[3] = \""+getLabel("clipboard_is_empty", lang)+"\";  \n"+
						"msg[4] = \""+getLabel("popup.do_you_want_to_delete_group", lang)+"\"; \n"+
						"msg[5] = \""+getLabel("give_folder_name", lang)+"\";  \n"+
						"msg[6] = \""+getLabel("new_folder", lang)+"\";  \n"+
						"msg[7] = \""+getLabel("status_removing", lang)+"\";  \n"+
						"var directAccess="+directAccess+"; \n"+
						"function refreshProductPage(ID){\n"+
						"if(parent."+P010.PRODUCT_FRAME_NAME+"){ \n"+
						"         parent."+P010.PRODUCT_FRAME_NAME+".browse(''+ID+''); \n"+
						"  }\n"+
						"} \n"+
						alert_message
					)
				)
				.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.1")
					.setSrc(HtmlRoot + "P013.js")))
			.addElement(new Body()
				.setBgColor("#EEEEEE")
				.setBackground(HtmlRoot + "pics/pm_menubg.gif")
				.setText("#000000")
				.setLink("#000000")
				.setAlink("#000000")
				.setVlink("#000000")
				.addElement(content)
			.addElement(new Form(FORM_NAME, "POST", "application/x-www-form-urlencoded")
				.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
				.setName(FORM_NAME)

				//This is to perform in onClick not to immediately jump to group's
				//directory the form fields will be set at the time of click
				.addElement(new Input("hidden","command", ""))
				.addElement(new Input("hidden","browseFolder", ""))
				.addElement(new Input("hidden","focus", ""))
				.addElement(new Input("hidden","clipFolder", (req.getParameter("clipFolder")==null ? "" : Utils.htmlentities(req.getParameter("clipFolder")))))
				.addElement(new Input("hidden","clipAction", (req.getParameter("clipAction")==null ? "" : Utils.htmlentities(req.getParameter("clipAction")))))
				.addElement(new Input("hidden","direction", ""))
				.addElement(new Input("hidden","folderName", ""))
				.addElement(FormToken.getTokenParameterHtml(req))
				)
			.addAttribute("onLoad", "setFocus("+focus+");"));
			Doctype doctype = new Doctype.Html40Transitional();

			//Print out the HTML.
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			out.println(doctype.toString());
			out.println(html.toString());
			out.println(timestamp());
			out.flush();
			out.close();
		}
		//Transfer all the errors to the one runtime exception.
		catch (Exception e)
		{
			// Every checked exception is rethrown as one runtime wrapper.
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	* Returns a request parameter escaped for use inside a double-quoted script string.
	* @param req
	* @param name parameter name
	*/
	private static String scriptParameter(HttpServletRequest req, String name)
	{
		String value = req.getParameter(name);
		if (value == null) return null;
		// Backslashes must be doubled before the quotes are escaped. Otherwise the backslash added
		// in front of a quote would be doubled again: a"b must become a\"b, not a\\"b.
		value = Utils.replace(value, "\\", "\\\\");
		value = Utils.replace(value, "\"", "\\\"");
		// Writing < as \x3c keeps a value containing </script> from closing the surrounding script
		// element.
		value = Utils.replace(value, "<", "\\x3c");
		// A raw line break ends a JavaScript string literal, so CR and LF are written as escapes.
		value = Utils.replace(value, "\n", "\\n");
		value = Utils.replace(value, "\r", "\\r");
		return value;
	}

	/**
	 * Applies one folder command, then always answers with a redirect back to this page. The
	 * redirect carries the focus, warning, clipboard and command.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		HttpSession session = getSession(req, res);
		res.setContentType(getContentType());

		try
		{
			//Action command
			String action = req.getParameter("command");
			// The form token is checked before any command changes a group.
			FormToken.controlForm(req, res);

			ProductSession pSession =
				ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
			//Check whether an active product group id is present,if it isn't, use root.
			Long focusId = null;
			// A missing or non-numeric focus leaves focusId null.
			try { focusId = new Long(req.getParameter("focus")); }
			catch (Exception e) { }

			String warning = null;
			String anchor = "";

			//Only act on ordinary forms.
			if ((req.getContentType().equals("application/x-www-form-urlencoded")) && action != null)
			{
				String clipAction = req.getParameter("clipAction");
				String clipFolder = req.getParameter("clipFolder");

				//Browse
				if (action.equals(COMMAND_BROWSE))
				{
					String bfolder = req.getParameter("browseFolder");
					//The folder should be opened or closed.
					if(bfolder != null)
					{
						try{ setDirectoryStatus(session, new Long(bfolder)); }
						catch (NumberFormatException e)
						{ logger.error("ProductGroup focus parameter wasn't correct identifier", e); }
					}
					// The fragment matches the anchor name that getFolderLink gives each group, so
					// the browser scrolls to the toggled folder.
					anchor = "#"+bfolder;
				}
				//Direct access to the open.
				else if (action.equals(COMMAND_DIRECT_OPEN) && (focusId!=null))
				{
					try
					{
						ProductGroup group = pSession.loadGroup(focusId);

						// Opening every ancestor makes the focused group visible in the tree. The
						// loop ends at the root, whose parent is null.
						while (group != null)
						{
							setDirectory(session, group.getId(), true);
							group = group.getParent();
						}
						anchor = "#"+focusId;
					}
					catch (Exception e)
					{
						logger.error("ProductGroup focus parameter wasn't correct identifier", e);
					}
				}
				//Move position
				else if (action.equals(COMMAND_MOVE_POSITION))
				{
					ProductGroup group = pSession.loadGroup(focusId);
					// A direction other than up or down changes nothing.
					if (DIRECTION_UP.equals(req.getParameter("direction")))
						pSession.moveUp(group);
					else if (DIRECTION_DOWN.equals(req.getParameter("direction")))
						pSession.moveDown(group);
				}
				//Remove folder
				else if (action.equals(COMMAND_DELETE))
				{
					pSession.delete(pSession.loadGroup(focusId));
					// The clipboard and focus are cleared so the redirect does not refer to the
					// deleted group.
					clipAction = "";
					clipFolder = "";
					focusId = null;
				}
				//Insert folder
				else if (action.equals(COMMAND_ADD))
				{
					ProductGroup child = new ProductGroup();
					child.setName(req.getParameter("folderName"));
					try
					{
						ProductGroup parent = null;
						// With no focus, or a focus that does not load, the new group is saved
						// without a parent.
						if (focusId != null)
						{
							parent = pSession.loadGroup(focusId);
							if (parent != null)
							{
								parent.addChildGroup(child);
								// The parent is opened so the new child shows after the redirect.
								setDirectory(session, focusId, true);
							}
						}
						// The child is saved before the parent is updated.
						pSession.save(child);
						if (parent != null)
							pSession.update(parent);
					}
					catch (NonUniqueGroupPathException nugpe)
					{
						// The warning is passed on in the redirect and shown as an alert by doGet.
						warning = "nonunique_group_path_in_add";
					}
				}
				//Cut folder
				else if ((action.equals(COMMAND_CUT) || clipAction.equals(COMMAND_CUT)) && clipFolder != null)
				{
					try
					{
						ProductGroup transferredGroup = pSession.loadGroup(new Long(clipFolder));
						ProductGroup newParent = pSession.loadGroup(focusId);
						pSession.transferGroup(transferredGroup, newParent);
					}
					catch (NumberFormatException e)
					{
						logger.error("ProductGroup clipFolder parameter wasn't correct identifier in cutAction", e);
					}
					catch (CyclicTransferException e)
					{
						warning = "cyclic_transfer";
					}
					catch (NonUniqueGroupPathException e)
					{
						warning = "nonunique_group_path_in_copy";
					}
					// The target is opened so the moved group is visible. Clearing the clipboard
					// makes a cut apply only once.
					setDirectory(session, focusId, true);
					clipAction = "";
					clipFolder = "";
				}
				//Copy folder
				else if ((action.equals(COMMAND_COPY) || clipAction.equals(COMMAND_COPY)) && clipFolder != null)
				{
					try
					{
						ProductGroup copiedGroup = pSession.loadGroup(new Long(clipFolder));
						ProductGroup targetParent = pSession.loadGroup(focusId);
						pSession.copyGroup(copiedGroup, targetParent);
					}
					catch (NumberFormatException e)
					{
						logger.error("ProductGroup clipFolder parameter wasn't correct identifier in cutAction", e);
					}
					catch (NonUniqueGroupPathException nugpe)
					{
						warning = "nonunique_group_path_in_copy";
					}
					// A copy is also cleared from the clipboard after one paste.
					clipAction = "";
					clipFolder = "";
					setDirectory(session, focusId, true);
				}
				String parameters = "";
				if (focusId != null)
					parameters += "focus="+focusId;

				if (warning != null && warning.length()>0)
					parameters += "&warning="+warning;

				// The literal text "null" counts as empty, because doGet writes that text into the
				// clipboard script variables when the parameters are missing.
				if (clipAction != null && clipAction.length() > 0 && !clipAction.equalsIgnoreCase("null"))
					parameters += "&clipAction=" + clipAction;

				if (clipFolder != null && clipFolder.length() > 0 && !clipFolder.equalsIgnoreCase("null"))
					parameters += "&clipFolder=" + clipFolder;
				// Example result: focus=12&clipAction=copy&clipFolder=7&command=browse#12.
				parameters += "&command="+action+anchor;
				// Redirecting after the POST makes a reload repeat the GET instead of the command.
				res.sendRedirect(AdminRoot + "P013?" + parameters);
			}
		}
		catch (Exception e)
		{
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	/**
	* Create the root folder icon
	* @param group Root product group
	* @param openDirectories Active root productGroups
	* @param req
	* @param themeRoots List of website themes of the root group which is
	*					shown in the topmost level of the tree
	* @param lang language
	*/
	private TR printRootGroup(ProductGroup group, Set openDirectories, HttpServletRequest req, Map themeRoots, String lang)
	{
		//Get product folder line
		TD line = new TD().setNoWrap(true);
		line.setVAlign("middle");
		line.setHeight(16);

		//Top level message has the slightly differing graphic
		boolean isLast = true;
		// Root rows always use the end-of-level line image and show no folder icon.
		boolean hasChilds = (group.getChildGroups().size() > 0);
		boolean isOpen = openDirectories.contains(group.getId());

		line.addElement(getPreFolder(hasChilds, isOpen, isLast, lang, group));
		line.addElement(getFolderText(group, false, req, true));
		line.addElement(getThemeRoots(group, themeRoots));

		TR tr = new TR().addElement(line);
		return tr;
	}

	/**
	* Creates a table-object from the folder structure
	* @param root Root product group
	* @param themeRoots List of website themes of the root group which is
	*					shown in the topmost level of the tree
	*/
	private Table printDirectories(HttpSession session, HttpServletRequest req, ProductGroup root, ProductSession pSession, Map themeRoots)
		throws Exception
	{
		String lang = ((String) session.getAttribute("sse.admin.lang"));

		//Print frame for a group tree
		Table tree = new Table().setBorder(0).setCellPadding(0).setCellSpacing(0);

		//Print the product group tree for the certain id
		GroupTree gtree = pSession.getTree(root, getOpenDirectories(session));

		while (gtree.hasNext())
		{
			//Print frame for one product group
			ProductGroup group = gtree.next();

			//Print group name hierarchy
			boolean[] pipes = gtree.getCurrentIndent();

			//Is the group the last one on the same level
			boolean last = gtree.isCurrentLastInLevel();

			//if child groups with product groups
			boolean childs = gtree.currentHasChilds();

			//Is product group's child -groups shown on the frame.
			boolean isOpen = gtree.isCurrentOpen();

			//Is the direct -link used
			boolean directAccess = (
				req.getParameter("command") != null && req.getParameter("focus") != null) &&
					req.getParameter("command").equals(COMMAND_DIRECT_OPEN);

			//Get product folder line
			TD line = new TD().setNoWrap(true);
			line.setVAlign("middle");
			line.setHeight(16);

			line.addElement(getIndent(pipes));
			line.addElement(getPreFolder(childs, isOpen, last, lang, group));
			line.addElement(getFolderIcon(group, directAccess, req));
			line.addElement(getFolderText(group, directAccess, req, false));
			line.addElement(getThemeRoots(group, themeRoots));
			tree.addElement(new TR().addElement(line));
		}
		return tree;
	}

	/**
	* Prints out mouseover message, which tells which website's root group this is
	*/
	private String getThemeRoots(ProductGroup group, Map themeRoots)
	{
		ElementContainer element = new ElementContainer();
		// A group that is not a theme root gets an empty string.
		List themes = (List) themeRoots.get(group.getId());
		if (themes!=null)
		{
			StringBuffer themeBuff = new StringBuffer();
			Iterator it = themes.iterator();
			while (it.hasNext())
			{
				themeBuff.append(it.next().toString());
				if (it.hasNext()) themeBuff.append(", ");
			}

			String themeName = themeBuff.toString();
			IMG img = (IMG) new IMG()
				.setSrc(HtmlRoot + "pics/public.gif")
				.setBorder(0)
				.setAlt(themeName)
				.setTitle(themeName);
			// The name goes into a single-quoted script string inside an HTML attribute. Double
			// quotes become single quotes, single quotes are then backslash-escaped, and the
			// result is entity-encoded. For example, O"Hara becomes O\'Hara.
			String scriptName = Utils.replace(themeName, "\"", "'");
			scriptName = Utils.replace(scriptName, "'", "\\'");
			scriptName = Utils.htmlentities(scriptName);

			img.setOnMouseOver("window.status='"+ scriptName +"'; return true;");
			img.setOnMouseOut("window.status=''; return true;");

			element.addElement(img);
		}

		return element.toString();
	}

	/**
	* Return HTML for a folder name indenting according to existence of
	* following items on higher levels.
	* @param pipes Whether a higher level has a following items
	*/
	private String getIndent(boolean[] pipes)
	{
		ElementContainer element = new ElementContainer();

		for (int i = 0; i < pipes.length; i++)
		{
			IMG indent = null;
			if (pipes[i])
				indent = new IMG()
					.setSrc(HtmlRoot + "pics/icon_line_straight.gif")
					.setWidth(19)
					.setHeight(16)
					.setBorder(0)
					.setAlign("left");
			else
				indent = new IMG()
					.setSrc(HtmlRoot + "pics/piste.gif")
					.setWidth(19)
					.setHeight(1)
					.setBorder(0)
					.setAlign("left");
			element.addElement(indent);
		}

		return element.toString();
	}

	/**
	* Return HTML for the expand and contract folder structure
	* @param childs Whether folder has child folders
	* @param isOpen Whether the folder is expanded
	* @param last Whether the folder is the last on its level
	* @param lang language
	* @param pGroup Product group
	*/
	private String getPreFolder(boolean childs, boolean isOpen, boolean last, String lang, ProductGroup pGroup)
	{
		ElementContainer element = new ElementContainer();
		String dirStatus;
		A preFolder = null;

		//Select which open and close images to publish.
		if (childs)
			if (isOpen) dirStatus = "open";
			else dirStatus = "close";
		else
			dirStatus = "plain";

		//Select which line end image to publish
		String dirPosition;

		if (last) dirPosition = "end";
		else dirPosition = "continue";

		// A group without children gets a plain image that cannot be clicked to expand.
		if(dirStatus.equals("plain"))
		{
			element.addElement(new IMG()
				.setSrc(HtmlRoot + "pics/icon_line_" + dirStatus + "_" + dirPosition + ".gif")
				.setWidth(19)
				.setHeight(16)
				.setBorder(0)
				.setAlt("")
				.setAlign("left"));
		}
		else
		{
			//Set mouse over, and out events to guide in which state the directory will be when clicked
			preFolder = new A()
				.setHref("javascript: browseGroup("+pGroup.getId()+");")
				.addElement(new IMG()
					.setSrc(HtmlRoot + "pics/icon_line_" + dirStatus + "_" + dirPosition + ".gif")
					.setWidth(19)
					.setHeight(16)
					.setBorder(0)
					.setAlt("")
					.setAlign("left"));
			preFolder.setOnMouseOver("window.status='"+getLabel("directory_status." + dirStatus, lang)+"'; return true;");
			preFolder.setOnMouseOut("window.status=''; return true;");
		element.addElement(preFolder);
		}
	return element.toString();
	}

	/**
	* Prints out the folder icon thru link.
	* @param group Product group
	* @param directAccess is a direct link used
	* @param req
	*/
	private String getFolderIcon(ProductGroup group, boolean directAccess, HttpServletRequest req)
	{
		String folderPic = "pics/icon_folder_close.gif";
		//draw differing image if product group isn't to be shown
		if (!group.isVisible())
			folderPic = "pics/icon_folder_close_hide.gif";

		IMG img = new IMG()
				.setName("folder"+group.getId())
				.setSrc(HtmlRoot + folderPic)
				.setWidth(19)
				.setHeight(16)
				.setBorder(0)
				.setAlign("left");
		return getFolderLink(group, directAccess, req, img.toString());
	}

	/**
	* Prints out the folder text thru link.
	* @param group Product group
	* @param directAccess is a direct link used
	* @param bold is the text bold or not
	* @param req
	*/
	private String getFolderText(ProductGroup group, boolean directAccess, HttpServletRequest req, boolean bold)
	{
		// A null name is shown as empty.
		String name = "  " + Utils.htmlentities("" + TextUtils.getNullAsEmpty(group.getName())) + "";
		Span folderName = new Span();
		if (bold) folderName.addElement(new B().addElement(name));
		else folderName.addElement(name);

		//If a direct link
		if (directAccess && req.getParameter("focus")!= null && req.getParameter("focus").equals(""+group.getId())){
			folderName.setClass("highlight");
		}else if (!group.isVisible()) {
			folderName.setClass("hiddenfolder");
		}else {
			folderName.setClass("folder");
		}

		return getFolderLink(group, directAccess, req, folderName.toString());
	}

	/**
	* Prints out the link for the group.
	* @param group Product group
	* @param directAccess is direct link
	* @param req
	* @param html html code in between the anchor tags
	*/
	private String getFolderLink(ProductGroup group, boolean directAccess, HttpServletRequest req, String html)
	{
		ElementContainer element = new ElementContainer();

		// The anchor name is the group id, and it is the target of the redirect fragment.
		A folder = new A()
			.setName(""+group.getId())
			.setHref("javascript:setFocus("+group.getId()+");")
			.addElement(html);

		//Set mouse over, and out events to display the group name

		String scriptName = Utils.replace(TextUtils.getNullAsEmpty(group.getName()), "\"", "'");
		scriptName = Utils.replace(scriptName, "'", "\\'");
		scriptName = Utils.htmlentities(scriptName);

		folder.setOnMouseOver("window.status='"+ scriptName + "'; return true;");
		folder.setOnMouseOut("window.status=''; return true;");

		element.addElement(folder);
		return element.toString();
	}

	/**
	* Set a directory open or closed.
	* @param groupIdentifier Product group ID
	* @param open is directory open or closed
	* @param session User session
	*/
	public static void setDirectory(HttpSession session, Long groupIdentifier, boolean open)
	{
		// The set is stored back because getOpenDirectories returns a new, unstored set when the
		// session has none yet.
		Set ids = getOpenDirectories(session);
		if (open) ids.add(groupIdentifier);
		else ids.remove(groupIdentifier);
		setDirectoryStatus(session, ids);
	}

	/**
	* Toggle a directory's status.
	* @param groupIdentifier Product group ID
	* @param session User session
	*/
	public static void setDirectoryStatus(HttpSession session, Long groupIdentifier)
	{
		// Toggles the group: an open id is removed, and a closed one is added.
		Set ids = getOpenDirectories(session);
		if (ids.contains(groupIdentifier))
			ids.remove(groupIdentifier);
		else
			ids.add(groupIdentifier);
		setDirectoryStatus(session, ids);
	}

	/**
	* Set an id collection of directories.
	* @param ids Id collection of directories.
	* @param session User session
	*/
	public static void setDirectoryStatus(HttpSession session, Set ids)
	{
		// A null set is stored as an empty set.
		if (ids == null) ids = new HashSet();
		session.setAttribute("sse.admin.dirlist", ids);
	}

	/**
	* Get all opened directories.
	* @param session User session
	*/
	public static Set getOpenDirectories(HttpSession session)
	{
		// Holds the ids of expanded groups as Long values for this user's session. The key is
		// shared by every method that reads or changes open folders.
		Set ids = (Set) session.getAttribute("sse.admin.dirlist");
		if (ids == null) ids = new HashSet();

		return ids;
	}
}
