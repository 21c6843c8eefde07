/*
 * Checks the border field when it loses focus and stores a zero or positive whole number in the
 * editor's border_value. Otherwise it reselects the text, keeps focus on the field and shows the
 * editor's shared message dialog.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TableBorderFocusListener extends FocusAdapter{

        private final TableEditoria editor;

        TableBorderFocusListener(TableEditoria editor){
                super();
                this.editor = editor;
        }

        public void focusLost(FocusEvent evt) {
		int tmp = editor.stringToInt(editor.border.getText());
                // A value of -1 covers both a negative entry and text that does not parse. Zero is
                // accepted, unlike the width field, and the table component is not told of the
                // change.
                if(tmp < 0) {
                        editor.border.selectAll();
                        editor.border.requestFocus();
                        editor.user_message.setText(editor.getParameter("border_label")+" value is invalid. "+editor.getParameter("give_correct_value_message"));
                        editor.message.pack();
                        editor.message.show();
                } else {
                        editor.border_value = tmp;
                }
        }

}
