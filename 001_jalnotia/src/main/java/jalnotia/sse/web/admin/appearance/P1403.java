package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Applet;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Param;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.sse.client.ElementData;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Frame editor page.
 */
public class P1403 extends Adminhouse implements ElementData {




	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		HttpSession session = getSession(req, res, "visual", "appearance");
		String database = (String)session.getAttribute("sse.admin.database");
		String lang = (String)(session.getAttribute("sse.admin.lang"));
		res.setContentType(getContentType());

		try {

			Theme editTheme = EditThemeResolver.getEditTheme(req);

			// get frame sizes from theme
			String frame_sizes = editTheme.getValue("frame_sizes");

			// split frame sizes
			String[] frameSizes = Utils.split(frame_sizes, "\u00a4\u00a4");

			//colors for frames in editor
			String defaultFrameEditorColor = "#EEEEEE";
			// These fixed colors go to the applet as parameters, one for each frame region, plus
			// the editor background above.
			String leftFrameColorInEditor = "#CC92C8";
			String topFrameColorInEditor = "#5CCCC8";
			String bottomFrameColorInEditor = "#5C92CC";
			String shopFrameColorInEditor = "#CAE6F9";


			// create client type bean to check if themes framefree
			ClientTypeBean myBean = new ClientTypeBean(ManagerFactoryLocator.getManagerFactory().getThemeManager(), editTheme);

			// The warning div is added to the page in every case and stays empty unless the theme
			// is frame-free.
			Div warning = new Div();
			warning.addAttribute("class", "warning");

			// has theme framefree mode on
			if (myBean.isFrameFree()) {
				warning.addElement("" + getLabel("framefree_in_use_warning", lang));
			} 

			ElementContainer content = (new ElementContainer())
				.addElement(getModifiedThemeInfo(editTheme, lang))
				.addElement(warning)
				.addElement(new BR())
				.addElement((new Table()).setBorder(0).setWidth("350").setHeight("350").setCellSpacing(0).setCellPadding(0)
						.addElement((new TR()).setAlign("left")
								.addElement((new TD()).setNoWrap(true)
										.addElement((new Applet())
											.setCode("FrameEditorApplet.class")
											.setArchive("applet_util.jar, frameeditor.jar")
											.setCodeBase(AppletCodebase)
											.setName("FrameEditor")
											.setWidth(400)
											.setHeight(400)
											.addElement((new Param()).setName("leftframe_label").setValue("" + getLabel("left_frame", lang)))
											.addElement((new Param()).setName("leftframe_value").setValue(frameSizes[0]))
											.addElement((new Param()).setName("topframe_label").setValue("" + getLabel("top_frame", lang)))
											.addElement((new Param()).setName("topframe_value").setValue(frameSizes[1]))
											.addElement((new Param()).setName("bottomframe_label").setValue("" + getLabel("bottom_frame", lang)))
											.addElement((new Param()).setName("bottomframe_value").setValue(frameSizes[2]))
											.addElement((new Param()).setName("framemode_label").setValue("" + getLabel("frame_mode", lang)))
											.addElement((new Param()).setName("framemode_value").setValue(frameSizes[3]))
											.addElement((new Param()).setName("bgColor").setValue(defaultFrameEditorColor))
											.addElement((new Param()).setName("leftframe_color").setValue(leftFrameColorInEditor))
											.addElement((new Param()).setName("topframe_color").setValue(topFrameColorInEditor))
											.addElement((new Param()).setName("bottomframe_color").setValue(bottomFrameColorInEditor))
											.addElement((new Param()).setName("shopframe_color").setValue(shopFrameColorInEditor))
										))));
			// The buttons call sendForm(), a script loaded from P1403.js.
			content
				.addElement(new HR())
				.addElement(getButtonTable("sendForm()", null, lang));

			// SEPARATOR must stay equal to the separator used by the splits in doGet and doPost.
			// Otherwise a string the script builds with it would fail the four-part check and not
			// be saved.
			Html html = (new Html())
				.addElement(getHead()
						.addElement((new Script()).setType("text/javascript").setLanguage("JavaScript").setSrc(HtmlRoot + "P1403.js"))
						.addElement((new Script()).setType("text/javascript").setLanguage("JavaScript").addElement("var SEPARATOR='\u00a4\u00a4'; \n")))
				.addElement(getBody()
					.addElement((new Form("P1403", "POST", "application/x-www-form-urlencoded"))
						.setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
						.setName("form")
						.addElement(FormToken.getTokenParameterHtml(req))
						.addElement(getCardTable(session, 143, 3, content, "visual"))
						.addElement((new Input()).setType("hidden").setName("action").setValue(0))
						.addElement(new Input("hidden", "frame_sizes", ""))
					));

			// The doctype, the page and a trailing timestamp are written in that order, and the
			// writer is closed.
			Doctype doctype = new Doctype.Html40Transitional();

			PrintWriter out = res.getWriter();
			out.println(doctype.toString());
			out.println(html.toString());
			out.println(timestamp());
			out.flush();
			out.close();
		}catch (Exception e) {
			// Any failure while building the page is rethrown as a WorkspaceExceptionWrapper.
			throw new WorkspaceExceptionWrapper(e);
		}
	}


	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		getSession(req, res, "visual", "appearance");
		res.setContentType(getContentType());

		// Same exact content-type and action "1" gate as the properties page; any other post just
		// redirects.
		if (req.getContentType().equals("application/x-www-form-urlencoded")) {
			if (req.getParameter("action") != null) {
				if (req.getParameter("action").equals("" + 1)) {

					FormToken.controlForm(req,res);

					// The posted frame_sizes string is stored only when it has at least four
					// separated parts; a malformed or missing value is not saved.
					Theme editTheme = EditThemeResolver.getEditTheme(req);

					// Set Framesizes
					String postedFrameSizes = req.getParameter("frame_sizes");
					if (postedFrameSizes != null && Utils.split(postedFrameSizes, "\u00a4\u00a4").length >= 4) {
						editTheme.setValue("frame_sizes", postedFrameSizes);
						ManagerFactoryLocator.getManagerFactory().getThemeManager().saveTheme(editTheme);
					}
				}
			}
		}
		// The redirect follows every POST whether or not anything was saved, so the editor reloads
		// with the stored sizes.
		res.sendRedirect(AdminRoot + "P1403?");
	}
}
