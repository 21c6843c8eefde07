/*
 * Checks the cellpadding field when it loses focus and stores a zero or positive whole number in
 * the editor's cellpadding_value. Any other entry is reselected, focus stays on the field and the
 * shared message dialog explains the error.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TableCellpaddingFocusListener extends FocusAdapter{

        private final TableEditoria editor;

        TableCellpaddingFocusListener(TableEditoria editor){
                super();
                this.editor = editor;
        }

        public void focusLost(FocusEvent evt) {
                int tmp = editor.stringToInt(editor.cellpadding.getText());
                // Non-numeric text also reaches this branch, because stringToInt returns -1 for
                // it. Accepted values are only stored and are read later by getTableStructure.
                if(tmp < 0) {
                        editor.cellpadding.selectAll();
                        editor.cellpadding.requestFocus();
                        editor.user_message.setText(editor.getParameter("cellpadding_label")+" value is invalid. "+editor.getParameter("give_correct_value_message"));
                        editor.message.pack();
                        editor.message.show();
                } else {
                        editor.cellpadding_value = tmp;
                }
        }

}
