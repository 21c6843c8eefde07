/*
 * Holds the settings of one registration form element, stored as a row of the "Elements" table, by
 * unpacking its packed column strings into separate fields and packing them back. getModel reads
 * one row by ID, and load reads every row whose TypeID is 13; both hand the raw column strings to
 * the constructor, which splits "¤¤"-separated lists and a seven-character flag string. saveModel
 * goes the other way: it calls the packing getters and writes their results back to the row.
 * Setters change the in-memory fields only, so nothing reaches the table until saveModel runs.
 */
package jalnotia.sse.client;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.FontDefinitionParser;
import jalnotia.util.Utils;

public class RegistrationFormModel extends Adminhouse implements ElementData {

    public static Logger logger = Logger.getLogger(RegistrationFormModel.class);

    //
    // Members
    //
    private boolean useBold;
    private boolean useAsterisk;
    private boolean leftAlign;
    private boolean formInLeft;
    private boolean formInCenter;
    private boolean fieldsInLeft;
    private boolean fieldsInCenter;

    private String registerPicture;
    private String confirmPicture;
    private String modifyPicture;
    private FontDefinitionParser font;
    private String bgColor;
    private String confirmHtml;
    private String useridlabel;
    private String passwordlabel;
    private String passwdconfirmlabel;
    private boolean useDirectLogin;
    private String customersGroup;
    private Long id;
    private Long typeId;
    private String checkboxAnswerYes;
    private String checkboxAnswerNo;

    /**
     * Characters used in the structure flag string. When reading, any character other than cTrue
     * counts as false.
     */
    private static char cTrue = '1';
    private static char cFalse = '0';

    public static final String REGISTER_NEW_CUSTOMER =  "regNewCustomer";
    public static final String USER_ID =                "reg_user_id";
    public static final String PASSWD1 =                "passwd1";
    public static final String PASSWD2 =                "passwd2";
    public static final String REGISTER_SUCCESS =       "registration_success";
    public static final String NOMATCH =                "nomatch";

    private static final String Pictures =              "Pictures";
    private static final String Structure =             "Structure";
    private static final String Style =                 "Style";
    private static final String Html =                  "Html";
    private static final String Text =                  "Text";
    private static final String CustomerData =          "CustomerData";
    private static final String ID =                    "ID";
    private static final String TypeID =                "TypeID";
    private static final String CheckboxAnswers =       "CheckboxAnswers";
    /**
     * The order matters, because getModel reads COLUMNS[5] (CustomerData) by index rather than by
     * name.
     */
    private static final String[] COLUMNS = {Pictures,Structure,Style,Html,Text,CustomerData,ID,TypeID, CheckboxAnswers};

    public static RegistrationFormModel getModel(String elementID, DBModel model) throws Exception {
        // The element ID is trimmed and parsed as a long before it goes into the where clause, so
        // a non-numeric ID throws NumberFormatException. A missing row returns null rather than a
        // model.
        Hashtable values = model.sql.selectRow("Elements",COLUMNS,ID+"="+Long.parseLong(elementID.trim()));
        if (values==null) return null;
        // A null CustomerData is treated as "0", and only the exact string "1" turns direct login
        // on. ID and TypeID are unboxed through Number, so both columns must hold values.
        String udl = (String) values.get(COLUMNS[5]);
        if (udl==null) udl = "0";
        RegistrationFormModel ret = new RegistrationFormModel(
            (String) values.get(Pictures),
            (String) values.get(Structure),
            (String) values.get(Style),
            (String) values.get(Html),
            (String) values.get(Text),
            udl.equals("1"),
            ((Number) values.get(ID)).longValue(),
            ((Number) values.get(TypeID)).longValue(),
            (String) values.get(CheckboxAnswers));
        return ret;
    }

    public static List<RegistrationFormModel> load(DBModel model) throws SQLException {
        // The result maps each column name to a list of values. The lists run in parallel, so
        // index i in every list belongs to the same row, and the row count is taken from the ID
        // list.
        Map<String, List> values = model.sql.select("Elements",COLUMNS,TypeID+"=13",null);
        List<RegistrationFormModel> result = new LinkedList<RegistrationFormModel>();
        // With no result map, an empty list is returned rather than null.
        if (values==null) return result;
        List<String> pictures = values.get(Pictures);
        List<String> structures = values.get(Structure);
        List<String> styles = values.get(Style);
        List<String> htmls = values.get(Html);
        List<String> texts = values.get(Text);
        List<String> udls = values.get(CustomerData);
        List<Number> ids = values.get(ID);
        List<Number> typeids = values.get(TypeID);
        List<String> checkboxAnswers = values.get(CheckboxAnswers);
        int size = ids.size();
        for (int i=0; i<size; i++) {
            // A null CustomerData value, or anything other than "1", gives false, as in getModel.
            boolean directLogin = udls.get(i)!=null && udls.get(i).equals("1");
            Long id = ids.get(i).longValue();
            Long typeid = typeids.get(i).longValue();
            result.add (new RegistrationFormModel(
                pictures.get(i),
                structures.get(i),
                styles.get(i),
                htmls.get(i),
                texts.get(i),
                directLogin,
                id,
                typeid,
                checkboxAnswers.get(i)
            ));
        }
        return result;
    }


    /**
     * Writes the packed strings of the given model into the row selected by elementID. The ID and
     * TypeID columns are not written, so the model's own id is not used to pick the row.
     */
    public static void saveModel(String elementID, DBModel db, RegistrationFormModel model) throws SQLException {
        Hashtable<String, String> values = new Hashtable<String, String>();
        values.put(Pictures,model.getPictures());
        values.put(Structure,model.getStructure());
        values.put(Style,model.getStyle());
        // getConfirmHtml turns a null confirm HTML into "", so the Html column gets an empty
        // string.
        values.put(Html,model.getConfirmHtml());
        values.put(Text, model.getTexts());
        values.put(CustomerData, model.useDirectLogin() ? "1" : "0");
        values.put(CheckboxAnswers, model.getCheckboxAnswers());
        db.sql.updateTable("Elements", values, ID+"="+Long.parseLong(elementID.trim()));
    }



    /**
     * Constructs a model from pre-formatted strings.
     */
    public RegistrationFormModel(String picture, String structure, String style, String html, String text, boolean useDirectLogin, Long id, Long tid, String checkboxAnswers) {
        // id and tid are stored as given and may be null. Only the string arguments below are
        // defaulted.
        this.id = id;
        this.typeId = tid;

        // Replace null args with empty strings (checkboxAnswers is passed on as is)
        if( picture == null )
            picture = "";
        if( structure == null )
            structure = "";
        if( style == null )
            style = "";
        if( html == null )
            html = "";
        if( text == null )
            text = "";

        this.useDirectLogin = useDirectLogin;
        confirmHtml = html;

        // Pictures are packed as register, confirm and modify, in that order. For example,
        // "a.gif¤¤b.gif" gives register "a.gif", confirm "b.gif" and modify "", because missing
        // trailing parts become empty.
        String[] pictures = Utils.split(picture, "¤¤");
        registerPicture = pictures[0];
        if( pictures.length > 1 ) {
            confirmPicture = pictures[1];
        } else {
            confirmPicture = "";
        }
        if( pictures.length > 2 ) {
            modifyPicture = pictures[2];
        } else {
            modifyPicture = "";
        }
        // Texts are packed as user ID label, password label, password confirm label and customers
        // group, in that order; missing parts become "".
        String[] texts = Utils.split(text, "¤¤");
        useridlabel = texts[0];
        if( texts.length > 1 ) {
            passwordlabel = texts[1];
        }
        else
            passwordlabel = "";

        if( texts.length > 2 ) {
            passwdconfirmlabel = texts[2];
        }
        else
            passwdconfirmlabel = "";

        if( texts.length > 3 ) {
            customersGroup = texts[3];
        }
        else
            customersGroup = "";

        // A flag string shorter than seven characters is ignored completely and defaults are used.
        // For example, "101" still gives bold, asterisk, form centered and fields left. In the
        // else branch the length checks always pass, since the length is at least seven.
        if( structure.length() < 7 ) {
            useBold = true;
            useAsterisk = true;
            leftAlign = false;
            formInLeft = false;
            formInCenter = true;
            fieldsInLeft = true;
            fieldsInCenter = false;
        }
        else {
            // Positions 0 to 6 map to bold, asterisk, left align, form left, form center, fields
            // left and fields center. For example, "1100110" sets bold, asterisk, formInCenter and
            // fieldsInLeft.
            useBold = structure.length()>0 && structure.charAt(0) == cTrue;
            useAsterisk = structure.length()>1 && structure.charAt(1) == cTrue;
            leftAlign = structure.length()>2 && structure.charAt(2) == cTrue;
            formInLeft = structure.length()>3 && structure.charAt(3) == cTrue;
            formInCenter = structure.length()>4 && structure.charAt(4) == cTrue;
            fieldsInLeft = structure.length()>5 && structure.charAt(5) == cTrue;
            fieldsInCenter = structure.length()>6 && structure.charAt(6) == cTrue;
        }
        // The style is packed as the font definition, then the background color; a missing color
        // becomes "".
        String[] styleInfo = Utils.split(style, "¤¤");
        font = new FontDefinitionParser(styleInfo[0]);
        if (styleInfo.length>1)
            bgColor = styleInfo[1];
        else
            bgColor = "";

        // The first part is the "yes" answer and the second is the "no" answer. An empty split
        // result leaves both empty.
        String[] chkbxAnswers = Utils.split(checkboxAnswers, "¤¤");
        if (chkbxAnswers.length == 0)
            checkboxAnswerYes = "";
        else
            checkboxAnswerYes = chkbxAnswers[0];

        if (chkbxAnswers.length > 1)
            checkboxAnswerNo = chkbxAnswers[1];
        else
            checkboxAnswerNo = "";
    }


    //
    // Methods
    //


    public boolean useDirectLogin() {
        return useDirectLogin;
    }

    /**
     * Constructs a string representation of the pictures, suitable for storing into a database.
     */
    public String getPictures() {
        // Always writes three parts, even when some are empty, which mirrors the split in the
        // constructor.
        return registerPicture+"¤¤"+confirmPicture+"¤¤"+modifyPicture;
    }

    /**
     * Constructs a string representation of the text fields, suitable for storing into a database.
     */
    public String getTexts() {
        // Each label is followed by "¤¤". The customers group is appended only when it is
        // non-null, so a null group leaves the string ending in the separator.
        String result = useridlabel+"¤¤"+passwordlabel+"¤¤"+passwdconfirmlabel+"¤¤";
		if(customersGroup != null)
			result += customersGroup;
        return result;
    }


    public String getCheckboxAnswers() {
        return checkboxAnswerYes+"¤¤"+checkboxAnswerNo;
    }


    public String getStructure() {
        // Builds exactly seven characters in the same positions the constructor reads, so a saved
        // string always takes the parsing branch when reloaded. A center flag is written as '0'
        // whenever its left flag is set. For example, formInLeft and formInCenter both true give
        // '1' then '0' at positions 3 and 4.
        StringBuffer ret = new StringBuffer();
        if (useBold) ret.append(cTrue); else ret.append(cFalse);
        if (useAsterisk) ret.append(cTrue); else ret.append(cFalse);
        if (leftAlign) ret.append(cTrue); else ret.append(cFalse);
        if (formInLeft) ret.append(cTrue); else ret.append(cFalse);
        if (formInCenter && !formInLeft) ret.append(cTrue); else ret.append(cFalse);
        if (fieldsInLeft) ret.append(cTrue); else ret.append(cFalse);
        if (fieldsInCenter && !fieldsInLeft) ret.append(cTrue); else ret.append(cFalse);

        return ret.toString();
    }


    public String getStyle() {
        // font must be non-null here; setFont(null) would make this call throw.
        return font.getStructure()+"¤¤"+bgColor;
    }

    public String getConfirmHtml() {
        if (confirmHtml==null) return "";
        return confirmHtml;
    }

    public void setConfirmHtml( String html ) {
        confirmHtml = html;
    }


    public void setBold( boolean useBold ) {
        this.useBold = useBold;
    }

    public void setAsterisk( boolean useAsterisk ) {
        this.useAsterisk = useAsterisk;
    }

    public void setLeftAlign( boolean leftAlign ) {
        this.leftAlign = leftAlign;
    }

    public void setFormInLeft( boolean formInLeft ) {
        this.formInLeft = formInLeft;
    }

    /**
     * The value is stored as passed, but isFormInCenter and getStructure report false while
     * formInLeft is set.
     */
    public void setFormInCenter( boolean formInCenter ) {
        this.formInCenter = formInCenter;
    }

    public void setFieldsInCenter( boolean fieldsInCenter ) {
        this.fieldsInCenter = fieldsInCenter;
    }

    public void setFieldsInLeft( boolean fieldsInLeft ) {
        this.fieldsInLeft = fieldsInLeft;
    }

    /**
     * Sets the same field that getRegisterPicture returns and that getPictures writes as the first
     * part.
     */
    public void setOrderPicture( String registerPicture) {
        this.registerPicture = registerPicture;
    }


    public void setConfirmPicture( String confirmPicture) {
        this.confirmPicture = confirmPicture;
    }

    public void setModifyPicture( String modifyPicture) {
        this.modifyPicture = modifyPicture;
    }

    public void setFont( FontDefinitionParser font )  {
        this.font = font;
    }

    public void setBgColor( String bgColor ) {
        this.bgColor = bgColor;
    }

    public void setUserIdLabel( String useridlabel ) {
        this.useridlabel = useridlabel;
    }


    public void setCheckboxAnswerYes( String checkboxAnswerYes ) {
        this.checkboxAnswerYes = checkboxAnswerYes;
    }

    public void setCheckboxAnswerNo( String checkboxAnswerNo ) {
        this.checkboxAnswerNo = checkboxAnswerNo;
    }
    public void setPasswordLabel( String passwordlabel ) {
        this.passwordlabel = passwordlabel;
    }

    public void setPasswordConfirmLabel( String passwdconfirmlabel ) {
        this.passwdconfirmlabel = passwdconfirmlabel;
    }

    public boolean useBold() {
        return useBold;
    }

    public boolean useAsterisk() {
        return useAsterisk;
    }

    public boolean isLeftAlign() {
        return leftAlign;
    }

    public boolean isFormInLeft() {
        return formInLeft;
    }

    public boolean isFormInCenter() {
        // Left placement wins over centering, which matches what getStructure saves.
        return formInCenter && !formInLeft;
    }

    public boolean isFieldsInCenter() {
        // As with the form flags, fields placed left override centering.
        return fieldsInCenter && !fieldsInLeft;
    }

    public boolean isFieldsInLeft() {
        return fieldsInLeft;
    }

    public String getRegisterPicture() {
        return registerPicture;
    }

    public String getConfirmPicture() {
        return confirmPicture;
    }

    public String getModifyPicture() {
        return modifyPicture;
    }

    public FontDefinitionParser getFont() {
        return font;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getCustomersGroup() {
        // After construction this is "" when the fourth text part is missing. It can only become
        // null through setCustomersGroup(null), which getTexts allows for.
        return customersGroup;
    }

    public void setCustomersGroup(String customersGroup) {
        this.customersGroup = customersGroup;
    }
    public Long getId() {
        return id;
    }

    public Long getTypeId() {
        return typeId;
    }

    public String getCheckboxAnswerYes() {
        return checkboxAnswerYes;
    }

    public String getCheckboxAnswerNo() {
        return checkboxAnswerNo;
    }
}
