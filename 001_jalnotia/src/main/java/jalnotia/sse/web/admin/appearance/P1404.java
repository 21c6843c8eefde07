/*
 * Lets an admin edit the background colour, background image and scrollbar setting of four frames
 * in the theme being edited: left, top, bottom and shop. doGet reads the nine theme values and
 * passes each through Utils.htmlentities. It then renders a form of four tables, one per frame,
 * each with scrolling radio buttons, a colour selector and an image URL field. doPost reads the
 * same fields back under the names doGet gave them, writes them into the theme, saves it through
 * the theme manager and redirects to this page's GET. The four scrolling choices share one theme
 * value, which both methods join and split with the same separator in the order left, top, bottom,
 * shop.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.NOBR;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.client.ClientTypeBean;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.ThemeManager;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/** Mainframe shop frames. */
public class P1404 extends Adminhouse {

	/**
	 * Builds the edit page from the theme that EditThemeResolver picks for this request. Any
	 * exception inside the try, from theme lookup to writing the response, leaves as a
	 * WorkspaceExceptionWrapper.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

	
		HttpSession session = getSession(req, res, "visual", "appearance");

		// Every label below is looked up in this language. If the session has no sse.admin.lang
		// attribute, lang is null and is passed on as null.
		String lang = (String)session.getAttribute("sse.admin.lang");
		// The content type is set before the writer is taken further down, because a charset given
		// after getWriter would not apply to that writer.
		res.setContentType(getContentType());

        try {
        
            // The theme is fetched for each request rather than kept on the servlet, so the page
            // shows whichever theme the resolver chooses for this request.
            final Theme editTheme =  EditThemeResolver.getEditTheme(req);
            
            // Each stored value passes through Utils.htmlentities before it is placed in an input
            // value or the colour selector. doPost writes submitted values back without that call,
            // so the escaping is applied only on output.
            String leftBGcolor = Utils.htmlentities(editTheme.getValue("left_bg_color"));
            String leftBGimage = Utils.htmlentities(editTheme.getValue("left_bg_image"));
            String topBGcolor = Utils.htmlentities(editTheme.getValue("top_bg_color"));
            String topBGimage = Utils.htmlentities(editTheme.getValue("top_bg_image"));
            String bottomBGcolor = Utils.htmlentities(editTheme.getValue("bottom_bg_color"));
            String bottomBGimage = Utils.htmlentities(editTheme.getValue("bottom_bg_image"));
            String shopBGcolor = Utils.htmlentities(editTheme.getValue("shop_bg_color"));
            String shopBGimage = Utils.htmlentities(editTheme.getValue("shop_bg_image"));

            // define default scrolling = yes
            boolean leftFrame1selected = true;
            // Each frame has a pair of flags, one per radio button, and exactly one of each pair
            // is true. The yes button starts checked, and a pair flips only when the stored word
            // for that frame is exactly no.
            boolean leftFrame2selected = false;
            boolean topFrame1selected = true;
            boolean topFrame2selected = false;
            boolean bottomFrame1selected = true;
            boolean bottomFrame2selected = false;
            boolean shopFrame1selected = true;
            boolean shopFrame2selected = false;

            String scroll = editTheme.getValue("scrolling");

            // The scrolling value holds all four frame settings in one string, joined by doPost
            // with this same separator. For example, yes¤¤no¤¤yes¤¤yes splits into four parts,
            // where index 1, the top frame, is no.
            String[] scrolling = Utils.split(scroll, "¤¤");

            // Indexes 0 to 3 are left, top, bottom and shop, the order in which doPost
            // concatenates them. Any word other than no, including the text null, leaves scrolling
            // on for that frame.
            if ( scrolling[0].equals("no") ) {
            leftFrame1selected = false;
            leftFrame2selected = true;
            }
            if ( scrolling[1].equals("no") ) {
                topFrame1selected = false;
                topFrame2selected = true;
            } 
            if ( scrolling[2].equals("no") ) {
                bottomFrame1selected = false;
                bottomFrame2selected = true;
            }
            if ( scrolling[3].equals("no") ) { 
                shopFrame1selected = false;
                shopFrame2selected = true;
            }

            // The four scrolling widgets differ only in their radio group name and flags. Each
            // group name is the parameter doPost reads, and both buttons of a group share it, so
            // the browser submits only one of yes or no.
            Element leftFrameScrollingInputElement = new NOBR().addElement("&nbsp;&nbsp;&nbsp;&nbsp;")
                                      .addElement(getLabel("frame_scrollbars",lang)).addElement(": ")
                                      .addElement(getLabel("frame_scrollbars_on",lang))
                                      .addElement(new Input()
                                    		  	.setType("radio")
                                    		  	.setName("leftFrameScrolling")
                                    		  	.setValue("yes")
                                    		  	.setChecked(leftFrame1selected))
                                      .addElement(getLabel("frame_scrollbars_off",lang))
                                      .addElement(new Input()
                                    		  	.setType("radio")
                                    		  	.setName("leftFrameScrolling")
                                    		  	.setValue("no")
                                    		  	.setChecked(leftFrame2selected));
            Element topFrameScrollingInputElement = new NOBR().addElement("&nbsp;&nbsp;&nbsp;&nbsp;")
                                      .addElement(getLabel("frame_scrollbars",lang)).addElement(": ")
                                      .addElement(getLabel("frame_scrollbars_on",lang))
                                      .addElement(new Input()
                                    		  	.setType("radio")
                                    		  	.setName("topFrameScrolling")
                                    		  	.setValue("yes")
                                    		  	.setChecked(topFrame1selected))
                                      .addElement(getLabel("frame_scrollbars_off",lang))
                                      .addElement(new Input()
                                    		  	.setType("radio")
                                    		  	.setName("topFrameScrolling")
                                    		  	.setValue("no")
                                    		  	.setChecked(topFrame2selected));
            Element bottomFrameScrollingInputElement = new NOBR().addElement("&nbsp;&nbsp;&nbsp;&nbsp;")
                                      .addElement(getLabel("frame_scrollbars",lang)).addElement(": ")
                                      .addElement(getLabel("frame_scrollbars_on",lang))
                                      .addElement(new Input()
                                    		  	.setType("radio")
                                    		  	.setName("bottomFrameScrolling")
                                    		  	.setValue("yes")
                                    		  	.setChecked(bottomFrame1selected))
                                      .addElement(getLabel("frame_scrollbars_off",lang))
                                      .addElement(new Input()
                                    		  	.setType("radio")
                                    		  	.setName("bottomFrameScrolling")
                                    		  	.setValue("no")
                                    		  	.setChecked(bottomFrame2selected));
            Element shopFrameScrollingInputElement = new NOBR().addElement("&nbsp;&nbsp;&nbsp;&nbsp;")
                                      .addElement(getLabel("frame_scrollbars",lang)).addElement(": ")
                                      .addElement(getLabel("frame_scrollbars_on",lang))
                                      .addElement(new Input()
                                    		  		.setType("radio")
                                    		  		.setName("shopFrameScrolling")
                                    		  		.setValue("yes")
                                    		  		.setChecked(shopFrame1selected))
                                      .addElement(getLabel("frame_scrollbars_off",lang))
                                      .addElement(new Input()
                                    		  		.setType("radio")
                                    		  		.setName("shopFrameScrolling")
                                    		  		.setValue("no")
                                    		  		.setChecked(shopFrame2selected));
            
            
            // The second argument is a script path to a text input in the form named P1404 further
            // down. The form name and the input names leftBGimage, topBGimage, bottomBGimage and
            // shopBGimage must stay equal to these paths.
            Element userMemoryLeft = getUserMemory("URL", "document.P1404.leftBGimage", lang);
            Element userMemoryTop = getUserMemory("URL", "document.P1404.topBGimage", lang);
            Element userMemoryBottom = getUserMemory("URL", "document.P1404.bottomBGimage", lang);
            Element userMemoryShop = getUserMemory("URL", "document.P1404.shopBGimage", lang);

            // The bean is built from the theme manager and the edited theme only so that
            // isFrameFree can be asked.
            ClientTypeBean myBean = new ClientTypeBean( ManagerFactoryLocator.getManagerFactory().getThemeManager(),editTheme);
            
            Div warning = new Div();
            warning.addAttribute("class","warning");
        	// When isFrameFree is true, the localized warning goes into the div. Otherwise the div
        	// is still added to the page, but empty.
        	if( myBean.isFrameFree() )
        		warning.addElement(""+getLabel("framefree_in_use_warning", lang));
            
            /* And tag them all together */
            ElementContainer content = new ElementContainer()
                    .addElement(getModifiedThemeInfo(editTheme, lang))
                    .addElement(warning)
                    .addElement(new BR())
                    .addElement(new Table()
                        .setBorder(0).setCellSpacing(0).setCellPadding(0)
                        .addElement(new TR()
                            .setAlign("left")
                            .addElement(new TD()
                                .setNoWrap(true)
                                .setAlign("left")
                                .addElement(new IMG().setSrc(HtmlRoot + getLabel("mini_frameset_left_url", lang)))
                                .addElement("<b>" + getLabel("left_frame", lang) + "</b>")
                            )
                            .addElement(new TD().setNoWrap(true).setAlign("left").addElement(leftFrameScrollingInputElement))
                        )
                        .addElement(new TR()
                            .setAlign("left")
                            .addElement(new TD()
                                .setNoWrap(true)
                                .setAlign("left")
                                .addElement("" + getLabel("background_color", lang))
                                .addElement(new BR())
                                .addElement(getColorSelectTable(lang, "P1404", leftBGcolor, "BG_COLOR", 0))
                            )
                            .addElement(new TD()
                                .setNoWrap(true)
                                .setAlign("left")
                                .addElement(getLabel("background_image", lang))
                                .addElement(new BR())
                                .addElement(new Input()
                                    .setType("text").setName("leftBGimage")
                                    .setValue(leftBGimage).setMaxlength(300).setSize(40)
                                )
                                .addElement(userMemoryLeft)
                            )
                        )
                    )
                    .addElement(new BR())
                    .addElement(new Table()
                        .setBorder(0).setCellSpacing(0).setCellPadding(0)
                        .addElement(new TR()
                            .setAlign("left")
                            .addElement(new TD()
                                .setNoWrap(true)
                                .setAlign("left")
                                .addElement(new IMG().setSrc(HtmlRoot + getLabel("mini_frameset_top_url", lang)))
                                .addElement("<b>" + getLabel("top_frame", lang) + "</b>")
                            )
                            .addElement(new TD().setNoWrap(true).setAlign("left").addElement(topFrameScrollingInputElement))
                        )
                        .addElement(new TR()
                            .setAlign("left")
                            .addElement(new TD().setNoWrap(true).setAlign("left")
                                .addElement(getLabel("background_color", lang))
                                .addElement(getColorSelectTable(lang, "P1404", topBGcolor, "BG_COLOR", 1))
                            )
                            .addElement(new TD().setNoWrap(true).setAlign("left")
                                .addElement(getLabel("background_image", lang))
                                .addElement(new BR())
                                .addElement(new Input()
                                    .setType("text").setName("topBGimage")
                                    .setValue(topBGimage).setMaxlength(300).setSize(40)
                                )
                                .addElement(userMemoryTop)
                            )
                        )
                    )
                    .addElement(new BR())
                    .addElement(new Table()
                        .setBorder(0).setCellSpacing(0).setCellPadding(0)
                        .addElement(new TR()
                            .setAlign("left")
                            .addElement(new TD()
                                .setNoWrap(true)
                                .setAlign("left")
                                .addElement(new IMG().setSrc(HtmlRoot + getLabel("mini_frameset_bottom_url", lang)))
                                .addElement("<b>" + getLabel("bottom_frame", lang) + "</b>")
                            )
                            .addElement(new TD().setNoWrap(true).setAlign("left").addElement(bottomFrameScrollingInputElement))
                        )
                        .addElement(new TR()
                            .setAlign("left")
                            .addElement(new TD()
                                .setNoWrap(true).setAlign("left").addElement(getLabel("background_color", lang))
                                .addElement(getColorSelectTable(lang, "P1404", bottomBGcolor, "BG_COLOR", 2))
                            )
                            .addElement(new TD()
                                .setNoWrap(true).setAlign("left").addElement(getLabel("background_image", lang))
                                .addElement(new BR())
                                .addElement(new Input()
                                    .setType("text").setName("bottomBGimage")
                                    .setValue(bottomBGimage).setMaxlength(300).setSize(40)
                                )
                                .addElement(userMemoryBottom)
                            )
                        )
                    )
                    .addElement(new BR())
                    .addElement(new Table()
                        .setBorder(0).setCellSpacing(0).setCellPadding(0)
                        .addElement(new TR()
                            .setAlign("left")
                            .addElement(new TD()
                                .setNoWrap(true)
                                .setAlign("left")
                                .addElement(new IMG().setSrc(HtmlRoot + getLabel("mini_frameset_shop_url", lang)))
                                .addElement("<b>" + getLabel("shop_frame", lang) + "</b>")
                            )
                            .addElement(new TD().setNoWrap(true).setAlign("left").addElement(shopFrameScrollingInputElement))
                        )
                        .addElement(new TR()
                            .setAlign("left")
                            .addElement(new TD().setNoWrap(true).setAlign("left").addElement(getLabel("background_color", lang))
                                .addElement(getColorSelectTable(lang, "P1404", shopBGcolor, "BG_COLOR", 3))
                            )
                            .addElement(new TD()
                                .setNoWrap(true)
                                .setAlign("left")
                                .addElement(getLabel("background_image", lang))
                                .addElement(new BR())
                                .addElement(new Input()
                                    .setType("text")
                                    .setName("shopBGimage")
                                    .setValue(shopBGimage)
                                    .setMaxlength(300)
                                    .setSize(40)
                                )
                                .addElement(userMemoryShop)
                            )
                        )
                    )
                    .addElement(new HR())
                    .addElement(getButtonTable(lang));

            // The content is wrapped in a POST form named P1404 that carries the FormToken token
            // and a hidden action field set to 0. doPost saves only when action arrives as 1, so a
            // submit that leaves it at 0 just redirects back without changing the theme.
            Html html = new Html()
                    .addElement(getHead())
                    .addElement(getBody()
                        .addElement(new Form("P1404", "POST", "application/x-www-form-urlencoded")
                            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
                            .setName("P1404")
                            .addElement(FormToken.getTokenParameterHtml(req))
                            .addElement(new Input().setType("hidden").setName("action").setValue(0))
                            .addElement(getCardTable(session, 143, 4, content, "visual"))
                        )
                    );

            // The HTML 4.0 Transitional doctype suits the markup above, which uses presentational
            // attributes such as align, nowrap and border.
            Doctype doctype = new Doctype.Html40Transitional();

            // send page
            PrintWriter out = res.getWriter();
            out.println(doctype.toString());
            out.println(html.toString());
            // The doctype, the page and the timestamp() output are written as three lines, in that
            // order.
            out.println(timestamp());

            out.flush();
            // Closing the writer ends the response, so nothing may be written after this point.
            out.close();
        } catch ( Exception e) {
			// Checked and unchecked exceptions alike are rethrown wrapped, so callers see a single
			// exception type for any failure while building or sending the page.
			throw new WorkspaceExceptionWrapper(e);
        }
	}

	/**
	 * Handles the form submit by saving the nine values into the edited theme when the request
	 * passes the check below. Whether or not it saves, it then redirects to the GET page, so
	 * reloading the result does not resubmit the form.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		getSession(req, res, "visual", "appearance");
		res.setContentType(getContentType());
		final Theme editTheme =  EditThemeResolver.getEditTheme(req);

		// Saving requires all three of the following: a content type exactly equal to the
		// urlencoded type the form declares, an action parameter, and that parameter equal to 1.
		// Any other request goes straight to the redirect.
		if (req.getContentType().equals("application/x-www-form-urlencoded") && req.getParameter("action") != null && req.getParameter("action").equals("1")) {
			// The token check runs before any field is read or saved. doGet placed the token in
			// the form through FormToken.getTokenParameterHtml.
			FormToken.controlForm(req, res);

			// The colour parameters are numbered 0 to 3 for left, top, bottom and shop. These are
			// the same numbers doGet passes as the last argument to getColorSelectTable for each
			// frame.
			String left_bg_color = req.getParameter("color0");
			String left_bg_image = req.getParameter("leftBGimage");
			String top_bg_color = req.getParameter("color1");
			String top_bg_image = req.getParameter("topBGimage");
			String bottom_bg_color = req.getParameter("color2");
			String bottom_bg_image = req.getParameter("bottomBGimage");
			String shop_bg_color = req.getParameter("color3");
			String shop_bg_image = req.getParameter("shopBGimage");

			String leftFrameScrolling = req.getParameter("leftFrameScrolling");
			String topFrameScrolling = req.getParameter("topFrameScrolling");
			String bottomFrameScrolling = req.getParameter("bottomFrameScrolling");
			String shopFrameScrolling = req.getParameter("shopFrameScrolling");

			// Each submitted image URL goes to setUserMemory under the URL kind, the same kind
			// doGet asks getUserMemory for beside each image field.
			setUserMemory(left_bg_image, "URL");
			setUserMemory(top_bg_image, "URL");
			setUserMemory(shop_bg_image, "URL");
			setUserMemory(bottom_bg_image, "URL");

			// Joins the four radio values in the order left, top, bottom, shop, using the
			// separator doGet splits on. For example, yes, no, yes, no becomes yes¤¤no¤¤yes¤¤no. A
			// radio that was not sent becomes the text null through string concatenation, and
			// doGet reads that as scrolling on.
			String scrolling = leftFrameScrolling + "¤¤"
			+ topFrameScrolling + "¤¤"
			+ bottomFrameScrolling + "¤¤"
			+ shopFrameScrolling;

			// Values are stored as submitted, including null for a field that was not sent, under
			// the same keys doGet reads.
			editTheme.setValue("left_bg_color", left_bg_color);
			editTheme.setValue("left_bg_image", left_bg_image);
			editTheme.setValue("top_bg_color", top_bg_color);
			editTheme.setValue("top_bg_image", top_bg_image);
			editTheme.setValue("bottom_bg_color", bottom_bg_color);
			editTheme.setValue("bottom_bg_image", bottom_bg_image);
			editTheme.setValue("shop_bg_color", shop_bg_color);
			editTheme.setValue("shop_bg_image", shop_bg_image);
			editTheme.setValue("scrolling", scrolling);

			// Unlike the lookup in doGet, the manager factory here is found through the request.
			// saveTheme runs once, after all nine values are set.
			ThemeManager manager =  ManagerFactoryLocator.getManagerFactory(req).getThemeManager();
			manager.saveTheme(editTheme);
		}
		// The redirect makes the browser fetch doGet, which builds the form again from the edited
		// theme.
		res.sendRedirect(AdminRoot + "P1404?");
	}
}
