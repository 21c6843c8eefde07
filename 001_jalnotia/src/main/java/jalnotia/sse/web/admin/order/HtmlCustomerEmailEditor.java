/*
 * Customer e-mail editor page for tab 3, which creates a new HtmlMessageEditor each time an editor
 * is requested.
 */
package jalnotia.sse.web.admin.order;

import jalnotia.message.editor.CustomerEmailEditor;
import jalnotia.message.editor.HtmlMessageEditor;
import jalnotia.message.editor.MessageEditorInterface;

public class HtmlCustomerEmailEditor extends CustomerEmailEditor {

    public int getTabId() {
        return 3;
    }

    public MessageEditorInterface getMessageEditor() {
        return new HtmlMessageEditor();
    }
}
