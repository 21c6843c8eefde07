/*
 * Builds the editing table for a plain-text message template: a header row of two blank cells,
 * then one row with a label and a text area holding the template's plain message. getType returns
 * "Plain", and MessageTemplateEditor joins it into the hidden page value
 * "PlainMessageTemplateEditor".
 */
package jalnotia.message.editor;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.message.MessageTemplate;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterManager;

/**
 * Message editor for the plain message
 **/
public class PlainMessageEditor extends MessageEditorInterface {

    /****************************************************************************
     * VARIABLES
     ****************************************************************************/

    public static final String TYPE = "Plain";

    /*****************************************************************************
     * METHODS
     *****************************************************************************/

    public Table getTable(MessageTemplate messageTemplate, ParameterManager parameters, DBModel model, TableTool tt,
                           String lang) {
        // create the table
        Table table = tt.getInnerTable().setWidth("100%")
                .addElement(tt.getHeaderRow(new String[] {"&#160;", "&#160;"}));
        // The text area starts empty when there is no template or the template has no plain
        // message, so a missing value never reaches addElement.
        String messagePlain = null;
        if (messageTemplate != null)
            messagePlain = messageTemplate.getMessagePlain();
        // The field name "messageplain" is the request parameter the posted text arrives under
        // when the form is saved.
        table.addElement(tt.getRow().addElement(new TD().addElement(getLabel("messagetemplate_message", lang)))
                .addElement(new TD().addElement(new TextArea().setCols(70).setRows(22).setWrap("VIRTUAL")
                .setName("messageplain").addElement(messagePlain != null ? messagePlain : ""))));
        return table;
    }

    public String getType() {
        return TYPE;
    }
}
