import java.awt.Color;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ColorFormater.java
 * <p>
 * This class contains a series of color translation function for
 * the applet.
 *
 */
public class ColorFormater {
    private ResourceBundle colorResource;

    public ColorFormater() {
        try {
            // If the bundle is absent, colorResource stays null and name lookups return null.
            colorResource = ResourceBundle.getBundle("colorNames");
        } catch (MissingResourceException e) {
        }
    }

    /**
     * Converts a string to a color object. The string "name" can be in HTML
     * color name representation (red, blue, yellow, etc.) or it can be a
     * hex value "#FFFFFF"
     *
     * @return Color object representing color
     */
    public Color getColor(String name) {
        if (name == null || name.length() <= 0)
            return null;
        String color_name = name.trim();
        Color color = null;
        // Only "#" followed by exactly six characters is read as hex. Anything else is looked up
        // as a name.
        if (color_name.charAt(0) == '#' && color_name.length() == 7) {
            int[] rgbArray = AppletUtils.hexToRGB(color_name.substring(1, color_name.length()));
            color = new Color(rgbArray[0], rgbArray[1], rgbArray[2]);
        } else {
            // Lookup is lower-case, so bundle keys must be lower-case.
            String colorKey = color_name.toLowerCase();
            try {
                String value = colorResource.getString(colorKey);
                if (value != null) {
                    // Bundle values are read as six hex digits without "#".
                    int[] rgbArray = AppletUtils.hexToRGB(value);
                    color = new Color(rgbArray[0], rgbArray[1], rgbArray[2]);
                }
            } catch (MissingResourceException mre) {
            } catch (NullPointerException npe) {
                // IGNORE ERROR, IGNORE ERROR
            } catch (Exception e) {
            }
        }
        return color;
    }
}
