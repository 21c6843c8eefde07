import java.awt.Color;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <P>
 * Class is used by the applet to make a string (hex value or color name) into a Color
 *
 */

public class ColorFormater {

  private ResourceBundle colorResource;


  public ColorFormater(){
    try{
    colorResource = ResourceBundle.getBundle("colorNames");
    }catch(MissingResourceException e){
        //no color names available
    }
  }

  public Color getColor(String colorStr){
  Color color = null;

  if(colorStr!=null && colorStr.length() > 0){
    String str = colorStr.trim();
    // Only '#' followed by six characters is read as hex. Anything else, other '#' forms included,
    // is looked up as a lowercase name.
    if(str.length()==7 && str.charAt(0)=='#'){

        int rgb[] = AppletUtils.hexToRGB(str.substring(1, str.length()));
        color = new Color(rgb[0], rgb[1], rgb[2]);

    }else {
        str = str.toLowerCase();
        // A missing bundle leaves colorResource null, so the lookup throws and color stays null.
        try{
        String hex = colorResource.getString(str);
        if(hex != null){
         int rgb[] = AppletUtils.hexToRGB(hex);
         color = new Color(rgb[0], rgb[1], rgb[2]);
        }
        }catch(MissingResourceException e){
          // unknown color name, color stays null
        }catch(NullPointerException ne){
            //do nothing
        }catch(Exception e){
            // an entry of three or four hex digits, color stays null
        }
    }
  }

    return color;
  }

}
