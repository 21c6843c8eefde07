/*
 * Plugs a DefaultMessageEditor into the MessageTemplateEditor page under tab 1, creating a new
 * editor on each getMessageEditor call.
 */
package jalnotia.sse.web.admin.settings;

import jalnotia.message.editor.DefaultMessageEditor;
import jalnotia.message.editor.MessageEditorInterface;
import jalnotia.message.editor.MessageTemplateEditor;

public class DefaultMessageTemplateEditor extends MessageTemplateEditor {
    
    public int getTabId() {
        return 1;
    }
    
    public MessageEditorInterface getMessageEditor() {
        return new DefaultMessageEditor();
    }

}
