/*
 * Holds the display settings of an order-form element and converts them to and from the five text
 * columns of its "Elements" row. getModel reads the row and passes the raw strings to the
 * constructor, which splits them into fields. saveModel encodes the fields again through
 * getPictures, getStructure, getStyle, getConfirmHtml and getCheckboxAnswers. Paired values share
 * one column, joined by the "¤¤" separator, and eight layout flags share the structure column as a
 * string of '1' and '0' characters. The left flags take priority over the centre flags, both when
 * they are read and when they are encoded.
 */
package jalnotia.sse.client;

import java.util.Hashtable;

import org.apache.log4j.Logger;

import jalnotia.sse.DBModel;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.util.Utils;

public class OrderFormModel implements ElementData {
    
    /**
     * Used only by the self-test in main.
     */
    private static Logger logger = Logger.getLogger(OrderFormModel.class);    
    private boolean useBold;    
    private boolean useAsterisk; 
    private boolean leftAlign;
    private boolean showDelAndPayCost;
    private boolean formInLeft;
    private boolean formInCenter;
    private boolean fieldsInLeft;
    private boolean fieldsInCenter;
    private String orderPicture;
    private String confirmPicture;
    private FontDefinitionParser font;
    private String bgColor;
    private String confirmHtml;
    private String checkboxAnswerYes;
    private String checkboxAnswerNo;
    
    /**
     * Characters that mark a layout flag as on or off in the structure string.
     */
    private static char cTrue = '1';
    private static char cFalse = '0';
    
    /**
     * The order matters: getModel and saveModel address the columns by index, so index 0 is
     * pictures, 1 structure, 2 style, 3 html and 4 checkbox answers.
     */
    private static final String COLUMNS[] = {"pictures",
                                             "structure",
                                             "style",
                                             "html",
                                             "checkboxanswers"
    };
    
    /**
     * Reads the element's row and builds a model from it. When selectRow yields null, the empty
     * table makes every column null, and the constructor then falls back to its defaults. A
     * non-numeric elementID fails in idCondition before any row is read.
     */
    public static OrderFormModel getModel(String elementID, DBModel model) throws Exception {
        Hashtable values = model.sql.selectRow("Elements", COLUMNS, idCondition(elementID));
        if (values == null)
            values = new Hashtable();
        OrderFormModel ret = new OrderFormModel((String)values.get(COLUMNS[0]),   //pictures 
                                                (String)values.get(COLUMNS[1]),   //Structure 
                                                (String)values.get(COLUMNS[2]),   //Style
                                                (String)values.get(COLUMNS[3]),   //HTML
                                                (String)values.get(COLUMNS[4]));  //checkbox answers.
        return ret;
    }
    
    /**
     * Writes all five columns back in one update. Each value is re-encoded from the current
     * fields, so a model loaded by getModel and saved unchanged writes the same pictures,
     * structure and checkbox strings again.
     */
    public static void saveModel(String elementID, DBModel db, OrderFormModel model) throws Exception {
        Hashtable values = new Hashtable();
        values.put(COLUMNS[0], model.getPictures());
        values.put(COLUMNS[1], model.getStructure());
        values.put(COLUMNS[2], model.getStyle());
        values.put(COLUMNS[3], model.getConfirmHtml());
        values.put(COLUMNS[4], model.getCheckboxAnswers());
        db.sql.updateTable("Elements", values, idCondition(elementID));
    }
    
    /**
     * Surrounding whitespace is trimmed and the id goes through Long.parseLong, so only a parsed
     * number reaches the condition text. For example, " 42 " becomes "ID=42", and "4a" throws
     * NumberFormatException.
     */
    private static String idCondition(String elementID) {
        return "ID=" + Long.parseLong(elementID.trim());
    }
    
    /**
     * Null arguments are turned into empty strings first, so each split and length test below runs
     * on a non-null value.
     */
    public OrderFormModel(String picture, String structure, String style, String html, String checkboxAnswers) {
        if (picture == null) 
            picture = "";
        if (structure == null) 
            structure = "";
        if (style == null) 
            style = "";
        if (html == null)
            html = "";
        if (checkboxAnswers == null)
            checkboxAnswers = "";
        this.confirmHtml = html;
        
        // The first piece is the order button picture and the second is the confirmation picture.
        // The confirmation picture becomes empty when the column holds no second piece.
        String[] pictures = Utils.split(picture, "¤¤");
        this.orderPicture = pictures[0];
        if (pictures.length > 1)
            this.confirmPicture = pictures[1];
        else
            this.confirmPicture = "";
        
        // A structure shorter than eight characters, including an empty or missing column, gets
        // the default layout. That layout is bold and asterisk on, labels not left-aligned,
        // delivery and payment cost shown, form centred and fields on the left.
        if (structure.length() < 8) {
            this.useBold = true;
            this.useAsterisk = true;
            this.leftAlign = false;
            this.showDelAndPayCost = true;
            this.formInLeft = false;
            this.formInCenter = true;
            this.fieldsInLeft = true;
            this.fieldsInCenter = false;
        } else {
            this.useBold = structure.length() > 0 && structure.charAt(0) == cTrue;
            this.useAsterisk = structure.length() > 1 && structure.charAt(1) == cTrue;
            this.leftAlign = structure.length() > 2 && structure.charAt(2) == cTrue;
            this.showDelAndPayCost = structure.length() > 3 && structure.charAt(3) == cTrue;
            this.formInLeft = structure.length() > 4 && structure.charAt(4) == cTrue;
            this.formInCenter = structure.length() > 5 && structure.charAt(5) == cTrue;
            this.fieldsInLeft = structure.length() > 6 && structure.charAt(6) == cTrue;
            this.fieldsInCenter = structure.length() > 7 && structure.charAt(7) == cTrue;
        }
        
        // The first piece of the style column is parsed as the font definition and the second is
        // the background colour. The colour is empty when the column has no second piece.
        String []styleInfo = Utils.split(style, "¤¤");
        this.font = new FontDefinitionParser(styleInfo[0]);
        if (styleInfo.length > 1)
           this.bgColor = styleInfo[1];
        else
           this.bgColor = "";
        
        // The checkbox column holds the replacement texts for a "yes" answer and a "no" answer, in
        // that order. A missing second piece gives an empty "no" text.
        String []chkbxAnswers = Utils.split(checkboxAnswers, "¤¤");
        this.checkboxAnswerYes = chkbxAnswers[0];
        if (chkbxAnswers.length > 1)
            this.checkboxAnswerNo = chkbxAnswers[1];
        else
            this.checkboxAnswerNo = "";
    }
    
    /**
     * The reverse of the constructor's split. For example, order "HIIO" and confirm "HEI" give
     * "HIIO¤¤HEI".
     */
    public String getPictures() {
        return this.orderPicture + "¤¤" + this.confirmPicture;
    }
    
    public String getCheckboxAnswers() {
        return this.checkboxAnswerYes + "¤¤" + this.checkboxAnswerNo;
    }
    
    /**
     * Always yields exactly eight characters, in the same positions the constructor reads. A
     * centre flag is written as '1' only when its left flag is off. So formInLeft and formInCenter
     * both true encode as "10" at positions 4 and 5, and the centre setting is lost on the next
     * load.
     */
    public String getStructure() {
        StringBuffer ret  = new StringBuffer();
        if (this.useBold)
            ret.append(cTrue);
        else 
            ret.append(cFalse);
        if (this.useAsterisk)
            ret.append(cTrue);
        else
            ret.append(cFalse);
        if (this.leftAlign)
            ret.append(cTrue);
        else
            ret.append(cFalse);
        if (showDelAndPayCost)
            ret.append(cTrue);
        else 
            ret.append(cFalse);
        if (formInLeft)
            ret.append(cTrue);
        else
            ret.append(cFalse);
        if (formInCenter && !formInLeft)
            ret.append(cTrue);
        else
            ret.append(cFalse);
        if (fieldsInLeft)
            ret.append(cTrue);
        else
            ret.append(cFalse);
        if (fieldsInCenter && !fieldsInLeft)
            ret.append(cTrue);
        else
            ret.append(cFalse);
        return ret.toString();
    }
    
    /**
     * Rebuilt from the parser's own structure text and not from the original column string.
     */
    public String getStyle() {
        return this.font.getStructure() + "¤¤" + this.bgColor;
    }
    
    /**
     * setConfirmHtml may store null, so reading it back yields an empty string rather than null.
     */
    public String getConfirmHtml() {
        if (this.confirmHtml == null)
            return "";
        else
            return this.confirmHtml;
    }
    
    public void setConfirmHtml(String html) {
        this.confirmHtml = html;
    }
    
    public void setBold(boolean useBold) {
        this.useBold = useBold;
    }
    
    public void setshowDelAndPayCost(boolean showDelAndPayCost) {
        this.showDelAndPayCost = showDelAndPayCost;
    }
    
    public void setAsterisk(boolean useAsterisk) {
        this.useAsterisk = useAsterisk;
    }
    
    public void setLeftAlign(boolean leftAlign) {
        this.leftAlign = leftAlign;
    }
    
    public void setFormInLeft(boolean formInLeft) {
        this.formInLeft = formInLeft;
    }
    
    /**
     * Has no visible effect while formInLeft is true, because isFormInCenter and getStructure both
     * let left win.
     */
    public void setFormInCenter(boolean formInCenter) {
        this.formInCenter = formInCenter;
    }
    
    /**
     * Like setFormInCenter, this is overridden by fieldsInLeft when read or encoded.
     */
    public void setFieldsInCenter(boolean fieldsInCenter) {
        this.fieldsInCenter = fieldsInCenter;
    }
    
    public void setFieldsInLeft(boolean fieldsInLeft) {
        this.fieldsInLeft = fieldsInLeft;
    }
    
    public void setOrderPicture(String orderPicture) {
        this.orderPicture = orderPicture;
    }
    
    public void setConfirmPicture(String confirmPicture) {
        this.confirmPicture = confirmPicture;
    }
    
    public void setCheckboxAnswerYes(String checkboxAnswerYes) {
        this.checkboxAnswerYes = checkboxAnswerYes;
    }
    
    public void setCheckboxAnswerNo(String checkboxAnswerNo) {
        this.checkboxAnswerNo = checkboxAnswerNo;
    }
    
    public void setFont(FontDefinitionParser font) {
        this.font = font;
    }
    
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
    
    public boolean useBold() {
        return this.useBold;
    }
    
    public boolean useAsterisk() {
        return this.useAsterisk;
    }
    
    public boolean showDelAndPayCost() {
        return this.showDelAndPayCost;
    }
    
    public boolean isLeftAlign() {
        return this.leftAlign;
    }
    
    public boolean isFormInLeft() {
        return this.formInLeft;
    }
    
    /**
     * Left takes priority, so at most one of isFormInLeft and isFormInCenter is true.
     */
    public boolean isFormInCenter() {
        return this.formInCenter && !this.formInLeft;
    }
    
    public boolean isFieldsInCenter() {
        return this.fieldsInCenter && !this.fieldsInLeft;
    }
    
    public boolean isFieldsInLeft() {
        return this.fieldsInLeft;
    }
    
    public String getOrderPicture() {
        return this.orderPicture;
    }
    
    public String getConfirmPicture() {
        return this.confirmPicture;
    }
    
    public String getCheckboxAnswerYes() {
        return this.checkboxAnswerYes;
    }
    
    public String getCheckboxAnswerNo() {
        return this.checkboxAnswerNo;
    }
    
    public FontDefinitionParser getFont() {
        return this.font;
    }
    
    public String getBgColor() {
        return this.bgColor;
    }
    
    /**
     * A self-test that builds a model from literal column values and checks parsing, re-encoding
     * and the setters. The first failed check throws, and the exception is logged as an error
     * instead of propagating.
     */
    public static void main(String args[]) {
        String pictures = "http://www.shop.example/pix/napit/default/tilaa_tuotteet.gif¤¤http://www.shop.example/pix/napit/default/tilaa_tuotteet.gif";
        String structure = "11100000";
        String style = "size=\"1\" color=\"black\" face=\"Verdana, Arial, Helvetica, sans-serif\"$<b>|</b>¤¤#BD7CCF";
        // The checkbox argument holds only the separator, so both answer texts come from splitting
        // it.
        OrderFormModel test1 = new OrderFormModel(pictures, structure, style, "testNotDone", "¤¤");
        try {
            logger.debug("Do some simple tests");
            testAssert(test1.getBgColor().equals("#BD7CCF"));
            testAssert(test1.getOrderPicture().equals("http://www.shop.example/pix/napit/default/tilaa_tuotteet.gif"));
            testAssert(test1.getConfirmPicture().equals("http://www.shop.example/pix/napit/default/tilaa_tuotteet.gif"));
            testAssert(test1.useBold());
            testAssert(test1.useAsterisk());
            testAssert(test1.isLeftAlign());
            testAssert(test1.getPictures().equals(pictures));
            testAssert(test1.getStructure().equals(structure));
            testAssert(test1.getStyle().equals(style));
            test1.setBold(false);
            test1.setAsterisk(true);
            test1.setLeftAlign(false);
            testAssert(!test1.useBold());
            testAssert(test1.useAsterisk());
            testAssert(!test1.isLeftAlign());
            // Starting from "11100000", clearing bold and left alignment while keeping the
            // asterisk gives "01000000".
            testAssert(test1.getStructure().equals("01000000"));
            test1.setConfirmPicture("HEI");
            test1.setOrderPicture("HIIO");
            testAssert(test1.getConfirmPicture().equals("HEI"));
            testAssert(test1.getOrderPicture().equals("HIIO"));
            testAssert(test1.getPictures().equals("HIIO¤¤HEI"));
            logger.debug("Success!");
        } catch (Exception e) {
            logger.error("In main",e);
        }
    }
    /**
     * Signals a failed check with a plain Exception, so main stops at the first failure.
     */
    private static void testAssert(boolean value) throws Exception {
        if (!value) 
            throw new Exception("testAssert failed");
    }
}
