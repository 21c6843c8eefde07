/*
 * Customer email editor that reports tab id 2 and returns a new PlainMessageEditor on each
 * getMessageEditor call.
 */
package jalnotia.sse.web.admin.order;

import jalnotia.message.editor.CustomerEmailEditor;
import jalnotia.message.editor.MessageEditorInterface;
import jalnotia.message.editor.PlainMessageEditor;

public class PlainCustomerEmailEditor extends CustomerEmailEditor {
    public PlainCustomerEmailEditor() {
      super();
    }
    
    @Override
    public int getTabId()
    {
        return 2;
    }
    
    @Override
    public MessageEditorInterface getMessageEditor()
    {
        return new PlainMessageEditor(); 
    }
}
