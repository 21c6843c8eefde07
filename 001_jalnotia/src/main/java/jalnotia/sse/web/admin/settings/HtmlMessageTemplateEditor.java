/*
 * Plugs an HtmlMessageEditor into the MessageTemplateEditor page under tab 3, creating a new
 * editor on each getMessageEditor call.
 */
package jalnotia.sse.web.admin.settings;

import jalnotia.message.editor.HtmlMessageEditor;
import jalnotia.message.editor.MessageEditorInterface;
import jalnotia.message.editor.MessageTemplateEditor;

public class HtmlMessageTemplateEditor extends MessageTemplateEditor {
    
    public int getTabId() {
        return 3;
    }
    
    public MessageEditorInterface getMessageEditor() {
        return new HtmlMessageEditor();
    }

}
