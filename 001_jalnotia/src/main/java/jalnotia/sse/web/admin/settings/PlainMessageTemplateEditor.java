package jalnotia.sse.web.admin.settings;

import jalnotia.message.editor.MessageEditorInterface;
import jalnotia.message.editor.MessageTemplateEditor;
import jalnotia.message.editor.PlainMessageEditor;

/**
 * Message template editor that uses the plain text message editor.
 *
 * @see jalnotia.message.editor.PlainMessageEditor
 */
public class PlainMessageTemplateEditor extends MessageTemplateEditor {

    @Override
    public int getTabId() {
        return 2;
    }
    
    @Override
    public MessageEditorInterface getMessageEditor() {
        // Returns a new PlainMessageEditor on every call, so no instance is shared between
        // callers.
        return new PlainMessageEditor();
    }
    
}
