/*
 * Checks the table width field when it loses focus, accepting only a positive whole number. An
 * accepted value is stored in width_value and passed to the table through changeTableWidth.
 * Otherwise the text is reselected, focus is kept on the field and the shared message dialog is
 * shown.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TableWidthFocusListener extends FocusAdapter{

        private final TableEditoria editor;

        TableWidthFocusListener(TableEditoria editor){
                super();
                this.editor = editor;
        }

        public void focusLost(FocusEvent evt) {
                int tmp = editor.stringToInt(editor.table_width.getText());
                // Zero, negatives and non-numeric text are all rejected here, unlike the border,
                // spacing and padding checks, which accept zero.
                if(tmp > 0){
                        editor.width_value = tmp;
                        editor.tb.changeTableWidth(tmp);
                } else {
                        editor.table_width.selectAll();
                        editor.table_width.requestFocus();
                        editor.user_message.setText(editor.getParameter("table_width_label")+" "+editor.getParameter("value_is_invalid_message")+" "+editor.getParameter("give_correct_value_message"));
                        editor.message.pack();
                        editor.message.show();
                }
        }

}
