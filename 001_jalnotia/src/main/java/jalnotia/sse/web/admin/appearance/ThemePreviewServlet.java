/*
 * Serves an uncached page that, when the session holds a visual module URL, emits a script that
 * opens the public PublishedService for the theme being edited in a separate 800x600 window and
 * sends the current window back to that URL. Without that session URL it redirects to the P1401
 * admin page. POST is handled exactly like GET.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jalnotia.sse.Adminhouse;

public class ThemePreviewServlet extends Adminhouse
{
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // Prevent caching
        res.setHeader("Pragma","no-cache");
        res.setHeader("Cache-Control", "no-store");
        
        HttpSession session = req.getSession();
        String redirectUrl = new String();
        String database = (String) session.getAttribute("sse.admin.database");

        // Open the preview window and redirect back to the place where the user was.
        if((redirectUrl =
            (String)session.getAttribute("sws.module_url.visual")) != null)
        {
            // The theme id comes from EditThemeResolver for this request and the host part from
            // getClientURL for the session's database. Because the window is named ShopEngine50, a
            // window already open under that name is reused.
            String script =
                "<script language=\"Javascript1.2\"><!--\nshop=window.open(\"" +
                getClientURL(database) +
	                "PublishedService?theme="+EditThemeResolver.getEditTheme(req).getId().toString()+"\",\"ShopEngine50\"," + 
	                "\"height=600,width=800,toolbar=yes,status=yes,scrollbars=yes,resizable=yes," +
	                "location=yes,top=0,left=0,screenX=0,screenY=0\");" +
                "window.location=\"" +
                redirectUrl + "\";" +
                "shop.focus();" +
                "//--></script>";
            
            PrintWriter out = res.getWriter();
            out.println(script);
            out.flush();
            out.close();
            
        }
        else
        {
            // AdminRoot plus P1401 is the fallback when no module URL was recorded in the session.
            res.sendRedirect(AdminRoot + "P1401");
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        doGet(req, res);
    }

}
