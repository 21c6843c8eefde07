/*
 * Checks the cellspacing field when it loses focus and stores a zero or positive whole number in
 * the editor's cellspacing_value. Any other entry is reselected, focus stays on the field and the
 * shared message dialog explains the error.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TableCellspacingFocusListener extends FocusAdapter{

        private final TableEditoria editor;

        TableCellspacingFocusListener(TableEditoria editor){
                super();
                this.editor = editor;
        }

        public void focusLost(FocusEvent evt) {
                int tmp = editor.stringToInt(editor.cellspacing.getText());
                // Non-numeric text also reaches this branch, because stringToInt returns -1 for
                // it. Accepted values are only stored and are read later by getTableStructure.
                if(tmp < 0){
                        editor.cellspacing.selectAll();
                        editor.cellspacing.requestFocus();
                        editor.user_message.setText(editor.getParameter("cellspacing_label")+" value is invalid. "+editor.getParameter("give_correct_value_message"));
                        editor.message.pack();
                        editor.message.show();
                } else {
                        editor.cellspacing_value = tmp;
                }
        }

}
