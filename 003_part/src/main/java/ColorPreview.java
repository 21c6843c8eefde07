import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

import netscape.javascript.JSObject;

//ColorPreview.class derives from Applet class. It will make a rectangle with color of the selected color and draw the alert
// image over it in case selected is invalid.
public class ColorPreview extends Applet
{
  private static final Color BORDER_COLOR = Color.black;
  private ColorFormater colorFormater;  // color formater 
  private Color bgColor;
  private Color defaultColor;
  private String target;
  private String color;
  private String noColor;
  private Image alert;
  private boolean makeAlert = false;
  
  // initialize applet
  public void init() 
  {
    colorFormater = new ColorFormater();
    color = getParameter("bgColor");
    noColor = getParameter("defaultColor");
    if( color == null || color.equals("") )
      color = noColor;
    bgColor = colorFormater.getColor( color );
    defaultColor = colorFormater.getColor( noColor );
    target = getParameter("target");
    alert = getImage(getCodeBase(), getParameter("alert"));
  }
  
  public boolean mouseDown(Event evt, int x, int y) 
  {
    JSObject win = JSObject.getWindow(this);
    
    String args[] = {target, AppletUtils.replace(color, "#", "%21")};
    
    // call the "openColorPicker" method in JavaScript, passing in two parameters:
    // 1. the target parameter of this applet.
    // 2. the current color value, with "#" replaced by "%21".
    win.call("openColorPicker", args);
    return true;
  }

  public void paint(Graphics g) 
  {
      Dimension size = getSize();

      g.setColor(bgColor);
      g.fillRect(0, 0, size.width, size.height);

      if (makeAlert)
        g.drawImage(alert, 0, 0, this);
      g.setColor(BORDER_COLOR);
      // Width and height minus one keep the right and bottom border edges inside the component.
      g.drawRect(0, 0, size.width-1, size.height-1);
  }
  
  public String updateColorPreview(String clr)
  {
    try 
    {
      if (clr != null) 
      {
        // The raw text is kept even when blank or invalid, so the next click sends it to
        // openColorPicker.
        color = clr;
        if (clr.trim().length() > 0)
        {
          Color c = colorFormater.getColor( clr );
          makeAlert = (c == null) ? true : false;

          // A color that fails to parse still shows a fill, the default color, with the alert
          // image drawn over it in paint.
          bgColor = !makeAlert ? c : defaultColor;
        }
        else
        {
          // makeAlert is left unchanged here and at the null branch, so the returned status and
          // the alert image still reflect the last non-blank color.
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
    catch (Exception e) 
    {
    }

    return makeAlert ? "Alert!" : "OK";
  }


}
