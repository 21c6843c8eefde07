/*
 * Describes an element that shows one of two messages after a password send, chosen by a session
 * attribute. The messages live in the inherited text as ok¤¤failed. The font and background colour
 * for each live in the inherited style as okFont¤¤okBg½½½½failedFont¤¤failedBg. Getters split
 * these strings apart, and setters rebuild the whole string with one part replaced and the rest
 * read back through the getters. render turns the chosen message and its styling into a one-cell
 * table.
 */
package jalnotia.workspace.visual.domain.element;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.util.Utils;
import jalnotia.workspace.visual.domain.Element;

public class PasswordSentElement
    extends Element implements ElementData,ClientCSSTags {
	
    public static final String VIEW = "passwordSentElementEditor";    
    
	public static final String EDITOR = "Visual_passwordSentElementEditor.do";
	/**
	 * Splits the style string into its ok half and its failed half; inside each half, "¤¤" then
	 * separates the font from the background colour.
	 */
	public static final String SEPARATOR_OUTER = "½½½½";
	
	public static final Long TYPE_ID = Long.valueOf(30);	
    public static final String NAME = "passwordsent";
    
    private String sentOk;
    private String sentFailed;    

    
	public String getEditor() {
		return EDITOR;
	}
	/**
	 * @see jalnotia.workspace.visual.domain.Element#getTypeId()
	 */
	public Long getTypeId() {
		return TYPE_ID;
	}

	/**
	 * @see jalnotia.workspace.visual.domain.Element#getTypeName()
	 */
	public String getTypeName() {
		return NAME;
	}

	public boolean isCart() {
		return false;
	}
    public String getView(){
        return VIEW;
    }
	
    public String getSentOk() {
	    String[] texts = Utils.split(getText(), "¤¤");
	    // A null or empty split yields "". A literal "null" part, left when a setter concatenated
	    // a null in, also reads as "".
	    if ((texts == null) || (texts.length < 1)) return "";
        if(texts[0].equals("null")){
            sentOk = "";
        } else {
            sentOk = texts[0];
        }
        return sentOk;
    }

    public String getSentFailed() {
    
	    String[] texts = Utils.split(getText(), "¤¤");
        // When the text holds only the ok message, the failed message reads as "".
        if(texts.length<=1){
            sentFailed = "";                                
        } else if(texts[1].equals("null")){
            sentFailed = "";
        } else {
            sentFailed = texts[1];
        }
        return sentFailed;
    }    
    
    /**
     * With style "f1¤¤#ffffff½½½½f2¤¤#ff0000", the first half gives font f1 at index 0 and colour
     * #ffffff at index 1. The failed-side getters read f2 and #ff0000 from the second half.
     */
    public String getBgColorForSentOk(){
        
        String[] styleSplit = Utils.split(getStyle(),SEPARATOR_OUTER);
        if ((styleSplit == null) || (styleSplit.length < 1)) return "";
        if ((styleSplit[0] == null) || styleSplit[0].equals("null")) return "";
        String[] thisStyle = Utils.split(styleSplit[0], "¤¤");
        if (thisStyle == null) return "";
        if (thisStyle.length < 2) return "";
        if ((thisStyle[1] == null) || thisStyle[1].equals("null")) return "";
        return thisStyle[1];
        
    }

    public String getFontForSentOk(){
        String[] styleSplit = Utils.split(getStyle(),SEPARATOR_OUTER);
        if ((styleSplit == null) || (styleSplit.length < 1)) return "";
        if ((styleSplit[0] == null) || styleSplit[0].equals("null")) return "";
        String[] thisStyle = Utils.split(styleSplit[0], "¤¤");
        if ((thisStyle == null) || (thisStyle.length < 1)) return "";
        if ((thisStyle[0] == null) || thisStyle[0].equals("null")) return "";
        return thisStyle[0];    
    }
    
    public String getBgColorForSentFailed(){
        String[] styleSplit = Utils.split(getStyle(),SEPARATOR_OUTER);
        if (styleSplit == null) return "";
        // Without a second half after SEPARATOR_OUTER, both failed-side values read as "".
        if (styleSplit.length < 2) return "";
        if ((styleSplit[1] == null) || styleSplit[1].equals("null")) return "";
        String[] thisStyle = Utils.split(styleSplit[1], "¤¤");
        if (thisStyle == null) return "";
        if (thisStyle.length < 2) return "";
        if ((thisStyle[1] == null) || thisStyle[1].equals("null")) return "";
        return thisStyle[1];        
    }

    public String getFontForSentFailed(){
        String[] styleSplit = Utils.split(getStyle(),SEPARATOR_OUTER);
        if (styleSplit == null) return "";
        if (styleSplit.length < 2) return "";
        if ((styleSplit[1] == null) || styleSplit[1].equals("null")) return "";
        String[] thisStyle = Utils.split(styleSplit[1], "¤¤");
        if ((thisStyle == null) || (thisStyle.length < 1)) return "";
        if ((thisStyle[0] == null) || thisStyle[0].equals("null")) return "";
        return thisStyle[0];        
    }        

    public void setBgColorForSentOk(String bgColor){
        // Every style setter writes all four parts, so the other three keep their current values.
        // For example, setBgColorForSentOk("#0f0") on the style above stores
        // "f1¤¤#0f0½½½½f2¤¤#ff0000".
        setStyle( 
                getFontForSentOk() + "¤¤" + bgColor +SEPARATOR_OUTER+
                getFontForSentFailed() + "¤¤" + getBgColorForSentFailed()
                );
    }
    
    public void setBgColorForSentFailed(String bgColor){
        setStyle( 
                getFontForSentOk() + "¤¤" + getBgColorForSentOk()+SEPARATOR_OUTER+
                getFontForSentFailed() + "¤¤" + bgColor
                );
    }    

    public void setFontForSentOk(String font){
        setStyle( 
                font + "¤¤" + getBgColorForSentOk()+SEPARATOR_OUTER+
                getFontForSentFailed() + "¤¤" + getBgColorForSentFailed()
                );
    }
    
    public void setFontForSentFailed(String font){
        setStyle( 
                getFontForSentOk() + "¤¤" + getBgColorForSentOk()+SEPARATOR_OUTER+
                font + "¤¤" + getBgColorForSentFailed()
                );
    }    

    
    public void setSentOk(String sentOk){
        // Rebuilds the text as ok¤¤failed with the failed part read back, so a text that had no
        // failed part now ends in "¤¤".
        setText(sentOk+"¤¤"+getSentFailed());
    }

    public void setSentFailed(String sentFailed){
        setText(getSentOk()+"¤¤"+sentFailed);
    }    
	
    /**
     * @see jalnotia.sse.client.ElementData#render(jalnotia.sse.client.ClientInfo)
     */
    public String render(ClientInfo info) {

        // An empty table is returned when the session has no password_sent_result, or when the
        // attribute holds something other than sent_ok or sent_failed.
        Table table = new Table();
        
        //Check whether a password sending result is available
        if(info.getSession().getAttribute("password_sent_result")!=null){
	            
	        // Each branch wraps its message in the start and end tags that FontDefinitionParser
	        // builds from that branch's font definition.
	        if(info.getSession().getAttribute("password_sent_result").equals("sent_ok")){
	            FontDefinitionParser fdp = new FontDefinitionParser(getFontForSentOk());
	            table.addElement(
	                    new TR().addElement(
	                            new TD().addElement(fdp.getFontStartTags())
	                            .addElement(getSentOk())
	                            .addElement(fdp.getFontEndTags())
	                   ));
	                //Add the bgcoler only if it's defined
	                if(!getBgColorForSentOk().equals("")){
	                    table.addAttribute("bgcolor", getBgColorForSentOk());
	                }
	        } else if(info.getSession().getAttribute("password_sent_result").equals("sent_failed")){
	            FontDefinitionParser fdp = new FontDefinitionParser(getFontForSentFailed());
	            table.addElement(
	                    new TR().addElement(
	                            new TD().addElement(fdp.getFontStartTags())
	                            .addElement(getSentFailed())
	                            .addElement(fdp.getFontEndTags())
	                   ));
	            //Add the bgcoler only if it's defined
                if(!getBgColorForSentFailed().equals("")){
                    table.addAttribute("bgcolor", getBgColorForSentFailed());
                }
	        }
        }
        return table.toString();
    }
}
