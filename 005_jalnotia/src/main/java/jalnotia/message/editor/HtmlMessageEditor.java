/*
 * Renders the message body editor. It is a single textarea holding the template's HTML, escaped
 * with Utils.htmlentities so the markup appears as text inside it, with the output of
 * getTinyMCEScript(true) following in the same cell. The field name messagehtml matches the
 * parameter that constructMessageTemplate copies into the template. No defaultpage field is
 * emitted, so a post from this page leaves the template's checkbox flags and recipient list
 * unchanged.
 */
package jalnotia.message.editor;

import org.apache.ecs.html.TD;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.TextArea;

import jalnotia.message.MessageTemplate;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;

public class HtmlMessageEditor extends MessageEditorInterface {
    /**
     * CustomerEmailEditor turns this into the hidden page value HtmlCustomerEmailEditor.
     */
    public static final String TYPE = "Html";

    //
    // Required implementations of MessageEditorInterface
    //


    @Override
    public Table getTable(MessageTemplate messageTemplate,
                          ParameterManager parameters,
                          DBModel model,
                          TableTool tt,
                          final String lang) {
        Table table = tt.getInnerTable()
                .setWidth("100%")
                .addElement(tt.getHeaderRow(new String[] {
                        "&#160;",
                        "&#160;"
                }));

        String messageHtml = null;
        if (messageTemplate != null) {
            messageHtml = messageTemplate.getMessageHtml();
        }

        TextArea wysiwygTextarea = new TextArea().setCols(70).setRows(22).setWrap("VIRTUAL")
                .setName("messagehtml")
                .addElement(messageHtml != null ? Utils.htmlentities(messageHtml) : "");

        wysiwygTextarea.setID("wysiwygTextarea");
        wysiwygTextarea.setClass("wysiwygEditorFull");

        table.addElement(tt.getRow()
                .addElement(new TD().addElement(getLabel("messagetemplate_message", lang)))
                .addElement(new TD().addElement(wysiwygTextarea).addElement(getTinyMCEScript(true))));

        return table;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
