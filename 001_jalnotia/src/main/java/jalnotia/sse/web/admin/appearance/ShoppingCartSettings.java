/*
 * Edits the six button images and alt texts of a shopping-cart element, which are kept as one
 * packed string in the element's pictures. handleGet splits that string into six slots, builds an
 * image picker and an alt field for each button, and writes the page as tab 2 of tab set 426; its
 * form posts back with action=1. handlePost packs the six posted sources and alt texts into the
 * same format, saves the element through the theme manager and redirects to the GET page. The slot
 * order that handlePost writes and the order handleGet reads must stay in step.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.WAESettingsServlet;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 *  Element Property Settings Page
 */

public class ShoppingCartSettings extends WAESettingsServlet{

    public static final String DESC_MAX_LENGTH = "desc";
    
    

    /** {@inheritDoc} */
    public void handleGet(
        Long elementId,
        Element elem,
        HttpServletRequest req,
        HttpServletResponse res
    ) throws IOException, ServletException
    {
        
        // The session also holds the admin language under sse.admin.lang; lang is passed to every
        // getLabel and picker call below.
        HttpSession session = getSession(req, res);

        /* Read Session Variables ******************************************* */

        String lang = (String) session.getAttribute("sse.admin.lang");
            
     
        /* Generate the page ************************************************ */
        
	    int imgCounter = 0;
		// Six slots, one per button, start as empty strings so that a missing stored entry gives
		// an empty field instead of null.
		String[] buttonImages = new String[6];
		String[] buttonAlts = new String[6];
		for(int i=0; i < buttonImages.length; i++){
			buttonImages[i] = ""; buttonAlts[i] = "";
		}
        
	    String partImage = "";
	    String partAlt = "";
	    						
	   	// handlePost stores six entries of the form src="..." alt="..." joined by a two-character
	   	// separator, so each piece here is one button.
	   	String[] pictures = Utils.split(elem.getPictures(), "\u00a4\u00a4");
	   	for(int j=0; j<pictures.length; j++){
		   	boolean added = false;
		   	// Splitting on a quote followed by a space cuts src="a.gif" alt="Go" into src="a.gif
		   	// and alt="Go".
		   	String[] pictureAtt = Utils.split(pictures[j], "\" ");
		   	for(int i=0; i<pictureAtt.length; i++){
		   		// Only tmpTab[0], the text before the first =, is used to pick the attribute; the
		   		// value comes from the whole piece, so an = inside a URL query survives.
		   		String[] tmpTab = Utils.split(pictureAtt[i], "=");
		   		if( tmpTab[0].equals("src")){
		   			// Everything after the first = is kept, so src="a.gif becomes "a.gif before
		   			// the quotes are removed.
		   			partImage = pictureAtt[i].substring(pictureAtt[i].indexOf('=') + 1);
					// Removing all quotes gives a.gif; for the alt piece, "Go" becomes Go, because
					// the split did not consume the final quote.
					partImage = Utils.replace(partImage, "\"","");
					// The src and alt of one entry land in the same slot because imgCounter only
					// moves on once the whole entry has been read.
					buttonImages[imgCounter] = partImage;
		   			added=true;
		   		} else if(tmpTab[0].equals("alt")){
		   			partAlt = pictureAtt[i].substring(pictureAtt[i].indexOf('=') + 1);
					partAlt = Utils.replace(partAlt, "\"","");
					buttonAlts[imgCounter] = partAlt;
		   			added=true;		   			
		   		}
		   	}
		   	// An entry with neither src nor alt does not take up a slot, so the buttons after it
		   	// keep their order.
		   	if(added){
		   		imgCounter++;
		   	}
	   	}
	   	
	   	
	   	
				
		// One full-width table collects, for each button, a spacer row, a label row, the image
		// picker and a row with the alt text input.
		Table buttonSrcPart = new org.apache.ecs.html.Table()
	    							.setWidth("100%").setAlign("center").setBorder(0).setCellPadding(0).setCellSpacing(0);
		

		// handlePost stores a missing parameter as the text null; this loop shows such slots as
		// empty fields.
		for(int i=0; i<6; i++){
			if( buttonImages[i].equals("null") ){
				buttonImages[i] = "";
			}
			
			if (buttonAlts[i].equals("null") ){
				buttonAlts[i] = "";
			}
		}
		
		
	   
		// Slot 0 is button 1, clear cart, because handlePost writes button_image_src_1 first.
		Table buttonImageSelect1 = getButtonImageSelectTable(lang, "clear_cart_button", buttonImages[0], 1 );
	    String buttonImage1Alt = buttonAlts[0];
	    
	    Table buttonImageSelect2 = getButtonImageSelectTable(lang, "update_button", buttonImages[1], 2 );
	    String buttonImage2Alt = buttonAlts[1];
	    
	    // Button 3, trash, reads slot 3 and button 4, send order, reads slot 2, because handlePost
	    // writes src_4 third and src_3 fourth.
	    Table buttonImageSelect3 = getButtonImageSelectTable(lang, "trash_button", buttonImages[3], 3 );
	    String buttonImage3Alt = buttonAlts[3];
	    
	    // The alt text of button 4 comes from slot 2 for the same reason as its image.
	    Table buttonImageSelect4 = getButtonImageSelectTable(lang, "send_order", buttonImages[2], 4 );
	    String buttonImage4Alt = buttonAlts[2];
	    
	    Table buttonImageSelect5 = getButtonImageSelectTable(lang, "wishlist_add_button", buttonImages[4], 5 );
	    String buttonImage5Alt = buttonAlts[4];
	    
	    // Buttons 5 and 6, the wishlist buttons, keep slots 4 and 5 because handlePost writes them
	    // last in plain order.
	    Table buttonImageSelect6 = getButtonImageSelectTable(lang, "wishlist_add_all_button", buttonImages[5], 6 );
	    String buttonImage6Alt = buttonAlts[5];
   
	    //via HTML tags
	    
        buttonSrcPart	.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;")))
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;")))
        				.addElement(new TR())
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( getLabel("editor_update_button_picture", lang)) ))
						.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( buttonImageSelect2 )))
		    			.addElement(new TR().addElement(new TD().setWidth("25%").setAlign("left").addElement( getLabel("editor_update_button_alt", lang))).addElement(new TD().setWidth("75%").setAlign("left").addElement(new Input("text","buttonImage2Alt", buttonImage2Alt)))) 
						       				
       					.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;")))
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( getLabel("editor_trash_button_picture", lang)) ))
						.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( buttonImageSelect3 )))
		    			.addElement(new TR().addElement(new TD().setWidth("25%").setAlign("left").addElement( getLabel("editor_trash_button_alt", lang))).addElement(new TD().setWidth("75%").setAlign("left").addElement(new Input("text","buttonImage3Alt", buttonImage3Alt)))) 
      					        				   
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;")))
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( getLabel("editor_clear_cart_picture", lang)) ))
						.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( buttonImageSelect1 )))
		    			.addElement(new TR().addElement(new TD().setWidth("25%").setAlign("left").addElement( getLabel("editor_clear_button_alt", lang))).addElement(new TD().setWidth("75%").setAlign("left").addElement(new Input("text","buttonImage1Alt", buttonImage1Alt)))) 
					        							  				    
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;")))
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( getLabel("editor_order_button_picture", lang)) ))
						.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( buttonImageSelect4 )))	
		    			.addElement(new TR().addElement(new TD().setWidth("25%").setAlign("left").addElement( getLabel("editor_order_button_alt", lang))).addElement(new TD().setWidth("75%").setAlign("left").addElement(new Input("text","buttonImage4Alt", buttonImage4Alt)))) 
				   				
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;")))
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( getLabel("editor_wishlist_add_button_picture", lang)) ))
						.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( buttonImageSelect5 )))
		    			.addElement(new TR().addElement(new TD().setWidth("25%").setAlign("left").addElement( getLabel("editor_wishlist_add_button_alt", lang))).addElement(new TD().setWidth("75%").setAlign("left").addElement(new Input("text","buttonImage5Alt", buttonImage5Alt)))) 
						

        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).addElement("&#160;")))
        				.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( getLabel("editor_wishlist_add_all_button_picture", lang)) ))
						.addElement(new TR().addElement(new TD().setWidth("100%").setColSpan(2).setAlign("left").addElement( buttonImageSelect6 )))
		    			.addElement(new TR().addElement(new TD().setWidth("25%").setAlign("left").addElement( getLabel("editor_wishlist_add_all_button_alt", lang))).addElement(new TD().setWidth("75%").setAlign("left").addElement(new Input("text","buttonImage6Alt", buttonImage6Alt)))) 
		
	        ;
	      
	    
	    // The button section sits in a centered table 60% wide, followed by a line break before
	    // the button table added next.
	    org.apache.ecs.ElementContainer content =
	    	new org.apache.ecs.ElementContainer()
			    .addElement( 
			    		new Table().setWidth("60%").setAlign("center").setBorder(0).setCellPadding(0).setCellSpacing(0)
				    		.addElement( new TR().addElement( new TD().setColSpan(2).setAlign("left").setWidth("100%").addElement( buttonSrcPart )   )  
				    	)
		  ).addElement(new BR());
	    
	    
	    
	    content.addElement( getButtonTable(null, null, lang) );

        // The form posts to ShoppingCartSettings with a form token. The card table uses tab set
        // 426, tab 2 and the same elementID query as ShoppingCart's tab links. handlePost checks
        // the hidden action=1 before saving, and elementID and elementType go back with the post.
        org.apache.ecs.html.Html html = new org.apache.ecs.html.Html()
            .addElement(
                getHead()
            )
            .addElement(
          	    getBody().addElement( 
        	        new Form("ShoppingCartSettings","POST","application/x-www-form-urlencoded")
        	        	  .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
        	            .setName("productListTableProperties")
        	            .addElement(FormToken.getTokenParameterHtml(req))
                        .addElement(getCardTable(session, 426, 2, "?elementID=" + elementId, content, "visual"))    
        		        .addElement( new Input("hidden", "action", "1") )
        	            .addElement( new Input("hidden", "elementType", "" + elem.getTypeId() + "") )
    		            .addElement( new Input("hidden", "elementID", "" + elementId + "") )
        	    )
            )
            ;


        // HTML 4.0 Transitional doctype, printed ahead of the html element.
        org.apache.ecs.Doctype doctype =
            new org.apache.ecs.Doctype.Html40Transitional();

        
        
        // Output order is doctype, page, then timestamp(); the writer is flushed and closed, so
        // nothing more can be written to this response afterwards.
        res.setContentType(getContentType());
        PrintWriter out = res.getWriter();

        out.println(doctype.toString());
        out.println(html.toString());
        out.println(timestamp());
        out.flush();
        out.close();
    }

    /* ****************************************************************************** */
    
    
    /** {@inheritDoc} */
    public void handlePost(
        Long elementId,
        Element elem,
        HttpServletRequest req,
        HttpServletResponse res
    ) throws IOException, ServletException
    {        
    	// Session variables are read just to be able to call getSession method, which calls
        // all the other methods, hence forcing the user to login if not already done so
        getSession(req, res);


        // Only url-encoded posts are processed, and the content type is compared as an exact
        // string; for any other content type the method returns with no save and no redirect.
        if( req.getContentType().equals("application/x-www-form-urlencoded") ) {
            //Read posted parameters *******************************************

            //Parameter action is set in handleGet when a form is initially created
        	
            if( req.getParameter("action") != null && req.getParameter("action").equals("1") ) { 
                //Read parameters and save in the database *
            	
            	//button paths to user memory
            	setUserMemory(req.getParameter("button_image_src_2"), "URL");
				// Together with the call above, all six image paths go to setUserMemory with the
				// kind URL, in the order 2, 3, 1, 4, 5, 6, before the save.
				setUserMemory(req.getParameter("button_image_src_3"), "URL");
				setUserMemory(req.getParameter("button_image_src_1"), "URL");
				setUserMemory(req.getParameter("button_image_src_4"), "URL");
				setUserMemory(req.getParameter("button_image_src_5"), "URL");
				setUserMemory(req.getParameter("button_image_src_6"), "URL");

				
            	// The entries are written in the order 1, 2, 4, 3, 5, 6, which handleGet reads
            	// back as positions 0 to 5. Changing this order needs the matching index change in
            	// handleGet. Every value passes through attributeValue, so a quote in user text
            	// becomes &quot; and cannot split an entry.
            	String pictures = "src=\"" + attributeValue(req.getParameter("button_image_src_1")) + "\" alt=\"" + attributeValue(req.getParameter("buttonImage1Alt")) + "\"" + "\u00a4\u00a4"
            					+ "src=\"" + attributeValue(req.getParameter("button_image_src_2")) + "\" alt=\"" + attributeValue(req.getParameter("buttonImage2Alt")) + "\"" + "\u00a4\u00a4" 
            					+ "src=\"" + attributeValue(req.getParameter("button_image_src_4")) + "\" alt=\"" + attributeValue(req.getParameter("buttonImage4Alt")) + "\"" + "\u00a4\u00a4" 
            					+ "src=\"" + attributeValue(req.getParameter("button_image_src_3")) + "\" alt=\"" + attributeValue(req.getParameter("buttonImage3Alt")) + "\"" + "\u00a4\u00a4"
            					+ "src=\"" + attributeValue(req.getParameter("button_image_src_5")) + "\" alt=\"" + attributeValue(req.getParameter("buttonImage5Alt")) + "\"" + "\u00a4\u00a4" 
            					+ "src=\"" + attributeValue(req.getParameter("button_image_src_6")) + "\" alt=\"" + attributeValue(req.getParameter("buttonImage6Alt")) + "\""; 
            	
            	// The whole pictures value is replaced, so all six buttons are rewritten on every
            	// save, even those left unchanged.
            	elem.setPictures( pictures );
            	// The element is saved before the redirect, so the GET that follows reads the new
            	// pictures.
            	ManagerFactoryLocator.getManagerFactory().getThemeManager().saveElement(elem);
            	
            	//redirect
                res.sendRedirect(
                        AdminRoot + "ShoppingCartSettings" + "?elementID=" + elementId + ""
                );
                
            } else { 
                //Redirect to the handleGet method, if the action parameter was not set
                res.sendRedirect(
	                    AdminRoot + "ShoppingCartSettings" + "?elementID=" + elementId + ""
	            );
            }
        }
    }

    
    /**
     * Matches ShoppingCart.getElementType, so this page serves the same shopping-cart elements.
     */
    public int getElementType()
    {
        return ElementData.MOD_SHOPPING_CART;
    }
    
    /**
     * A null value becomes the text "null", which handleGet maps back to empty. Otherwise &, ", <
     * and > are escaped, so a&b< becomes a&amp;b&lt;.
     */
    private static String attributeValue(String value)
    {
        // A missing request parameter arrives here as null, for example when a button field is
        // absent from the post.
        if (value == null) {
            return "null";
        }
        // & must be replaced first. Otherwise the &quot;, &lt; and &gt; produced by the later
        // replacements would become &amp;quot; and so on.
        String result = Utils.replace(value, "&", "&amp;");
        // A quote becomes &quot;, so He said "hi" is stored as He said &quot;hi&quot;, and the
        // parse in handleGet never meets a bare quote inside a value.
        result = Utils.replace(result, "\"", "&quot;");
        result = Utils.replace(result, "<", "&lt;");
        result = Utils.replace(result, ">", "&gt;");
        return result;
    }
    
}
