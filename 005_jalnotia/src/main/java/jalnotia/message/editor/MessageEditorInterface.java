/*
 * getTable renders the editing fields for a template, which may be null, into a TableTool table.
 * getType returns the string that CustomerEmailEditor puts in front of its class name for the
 * hidden page value.
 */
package jalnotia.message.editor;

import org.apache.ecs.html.Table;

import jalnotia.message.MessageTemplate;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterManager;

public abstract class MessageEditorInterface extends Adminhouse {
    public abstract Table getTable(MessageTemplate messageTemplate,
                                   ParameterManager parameters,
                                   DBModel model,
                                   TableTool tt,
                                   final String lang);
    public abstract String getType();
}
