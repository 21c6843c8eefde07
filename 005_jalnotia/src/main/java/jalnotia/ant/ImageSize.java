/*
 * Collects image sizes from the manual's XML chapters into a single pictures.xml. main runs a SAX
 * parse over each listed chapter with the same handler; startElement reads the size of each img
 * file and appends a picture element to a shared buffer, and toString returns that buffer. The
 * buffer is never reset between parses, so the last toString call holds the pictures from every
 * chapter in parse order.
 */
package jalnotia.ant;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class ImageSize extends DefaultHandler {
    
  private StringBuffer htmlOut = 
      new StringBuffer();
  
  /**
   * Chapter files, parsed in this order, with paths relative to ./docs/manual/workspace/en/ under
   * the working directory.
   */
  private static String[] files = {
    "introduction.xml",
    "installation.xml",
    "general.xml",
    "system.xml",
    "products.xml",
    "orders.xml",
    "customers.xml",
    "marketing.xml",
    "visual.xml",
    "payment.xml",
    "support.xml",
    "integration.xml"
  };
  
  public String toString() {
    if (htmlOut != null) {
      return htmlOut.toString();
    } else {
      return super.toString();
    }
  }
  
  public void startElement(String namespace, String localName,
      String qName, Attributes atts) {
    
    if (localName.equals("img")) {

      String name = atts.getValue("src");
      
      int height = 0;
      int width = 0;
      
      try {
        
        BufferedImage input = ImageIO.read(
            new File("./docs/manual/workspace/en/"+name));
        // ImageIO.read returns null when no reader fits the file. Turning that into an IOException
        // sends it to the same empty catch, so height and width stay 0 in the output.
        if (input == null) throw new IOException("No image reader for " + name);
        
        height = input.getHeight();
        width = input.getWidth();
        
        // Shrink proportionally until the image fits into 450 pixels wide
        while (width > 450) {
          
          // Each pass scales both sides by 0.9 with rounding, which keeps the aspect ratio roughly
          // intact. For example, an image 1000 wide and 500 high takes eight passes to reach 430
          // by 215.
          height = (int) Math.round(height * 0.9); 
          width = (int) Math.round(width * 0.9);
        }
      } catch (IOException ioe) { }
      
      htmlOut.append("<picture><name>");
      htmlOut.append(name);
      htmlOut.append("</name>");

      htmlOut.append("<height>");
      htmlOut.append(height);
      htmlOut.append("</height>");

      htmlOut.append("<width>");
      htmlOut.append(width);
      htmlOut.append("</width>");

      htmlOut.append("</picture>");
    }
  }
  
  public void processWithSAX(String urlString) throws Exception {
    SAXParserFactory spf =
        SAXParserFactory.newInstance();
    
    SAXParser sp = spf.newSAXParser();
    
    ParserAdapter pa =
        new ParserAdapter(sp.getParser());
    
    pa.setContentHandler(this);
    pa.parse(urlString);
  }

  public static void main(String[] args) {
    try {
      ImageSize sizer = new ImageSize();
      
      String output = "";
      
      for (int i=0; i < files.length; i++) {
      
	      sizer.processWithSAX("./docs/manual/workspace/en/"+
            files[i]);
        
        output = sizer.toString();
      }
      
      String out = "<pictures>"+output+"</pictures>";
      
      try (FileWriter writer = new FileWriter(
          "./docs/manual/odtmanual/pictures.xml")) {
      
        writer.write(out, 0, out.length());
        writer.flush();
      }
      
    } catch (Throwable t)  {
      t.printStackTrace();
    }
  }
}
