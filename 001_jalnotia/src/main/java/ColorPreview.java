/*
 * Fills the applet with a color given by name or "#RRGGBB" and draws an alert image when the color
 * can't be resolved. init reads the parameters once. updateColorPreview changes the color and
 * repaints. mouseDown passes target and the current color to the page's openColorPicker script.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

import netscape.javascript.JSObject;

public class ColorPreview extends Applet {

  private static final Color BORDER_COLOR = Color.black;

  private ColorFormater colorFormater;
  private Color bgColor, defaultColor;
  private String target;
  private String color;
  private String noColor;
  private Image  alert;
  private boolean makeAlert = false;

  public void init()
  {
    colorFormater = new ColorFormater();

    //get parameter
    color   = this.getParameter("bgColor");
    noColor = this.getParameter("defaultColor");

    //if no color is given or the color is empty set the default
    if (color == null || color.equals(""))
    {
      color = noColor;
    }
    bgColor = colorFormater.getColor(color);
    defaultColor = colorFormater.getColor(noColor);
    target = this.getParameter("target");

    // set alert icon
    alert = getImage(getCodeBase(), getParameter("alert"));

  }

  public String updateColorPreview(String color)
  {
    try
    {

      if (color != null)
      {
        this.color = color;
        if (color.trim().length() > 0)
        {
          Color newColor = colorFormater.getColor(color);

          // A null from getColor means the color could not be resolved, so defaultColor is shown
          // with the alert image.
          makeAlert = newColor == null ? true : false;
          bgColor = !makeAlert ? newColor : defaultColor;
        }
        else
        {
          bgColor = defaultColor;
        }

        repaint();
      }
      else
      {
        bgColor = defaultColor;
        repaint();
      }
    }
    catch (Exception e) {}

    // makeAlert changes only for non-blank input, so null or blank input returns the result of the
    // last non-blank call.
    if (makeAlert)
      return "Alert!";
    return "OK";
  }

  public void paint(Graphics g)
  {
    Dimension d = this.getSize();
    g.setColor(bgColor);
    g.fillRect(0, 0, d.width, d.height);

    if (makeAlert)
    {
      g.drawImage( alert, 0, 0, this);
    }

    g.setColor(BORDER_COLOR);
    g.drawRect(0, 0, d.width - 1, d.height - 1);
  }

  public boolean mouseDown(Event e, int x, int y)
  {
    //call javascript function
    JSObject win = JSObject.getWindow(this);
        String args[] = new String[2];
    args[0] = target;
    // Every '#' in the stored color is replaced before the string goes to the script.
    args[1] = AppletUtils.replace(color, "#", "%21");

    win.call("openColorPicker", args);

    return true;
  }

}
