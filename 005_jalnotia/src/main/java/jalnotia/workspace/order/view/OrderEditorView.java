/*
 * Renders nothing itself: display redirects to the admin page P111, passing the requested order id
 * as the "order" query parameter. The content type and response body are null.
 */
package jalnotia.workspace.order.view;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.View;
import jalnotia.workspace.admintools.BuildConstants;

public class OrderEditorView extends View
{

  @Override
  public String getContentType()
  {
    return null;
  }

  @Override
  public void display(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    Long orderId = null;
    // A missing or non-numeric orderId gives "?order=" with an empty value; "42" gives
    // "?order=42", and "007" becomes "7" through Long.
    if (request.getParameter("orderId") != null)
    {
      try
      {
        orderId = Long.parseLong(request.getParameter("orderId"));
      }
      catch (NumberFormatException e)
      {
        // invalid id, redirect without an order
      }
    }

    response.sendRedirect(BuildConstants.getAdminRoot() + "P111" + "?order=" + (orderId == null ? "" : orderId.toString()));
  }

  @Override
  public String renderResponse(HttpServletRequest request)
  {
    return null;
  }

}
