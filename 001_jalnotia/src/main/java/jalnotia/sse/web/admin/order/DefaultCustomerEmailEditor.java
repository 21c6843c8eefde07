/*
 * Customer e-mail editor page for tab 1, which creates a new DefaultMessageEditor each time an
 * editor is requested.
 */
package jalnotia.sse.web.admin.order;

import jalnotia.message.editor.CustomerEmailEditor;
import jalnotia.message.editor.DefaultMessageEditor;
import jalnotia.message.editor.MessageEditorInterface;

public class DefaultCustomerEmailEditor extends CustomerEmailEditor {

    public int getTabId() {
        return 1;
    }

    public MessageEditorInterface getMessageEditor() {
        return new DefaultMessageEditor();

    }
}
