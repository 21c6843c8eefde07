/*
 * Writes a one-paragraph notice to the response: the label looked up by key goes into a 12px span
 * inside a paragraph, which is added to the body, which is added to the head that is then printed.
 */
package jalnotia.sse.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Body;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.P;

import jalnotia.workspace.view.util.LabelValueSource;

public class DisplayNotifications {

  public static void displaySpanNotification(HttpServletResponse res, LabelValueSource labels, String label_key, Head htmlHead, Body htmlBody) throws IOException {
    PrintWriter outWriter = res.getWriter();
    outWriter.println(htmlHead.addElement(htmlBody.addElement(new P().addElement("<span style=\"font-size:12px;\">"+labels.getValue(label_key)+"</span>"))));
  }

}
