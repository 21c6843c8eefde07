/*
 * Builds a Hashtable of labels from applet parameters and shows them in a TableColumns component
 * sized by the width and height parameters. Key "0" holds the empty_label text, and keys "1" to
 * "n" hold the |-separated labels parameter. getTableStructure reads the column definitions back
 * from the component, so it needs init first.
 */
import java.applet.Applet;
import java.awt.Color;
import java.util.Hashtable;

/**
 * A little demo applet to show how TableColumns works.
 *
 */

public class TableLabelSelector extends Applet {

    /**
     * Created in init, which getTableStructure depends on.
     */
    private TableColumns tc;

	public synchronized void init(){

		Color background = new Color(191, 191, 191);
                this.setBackground(background);

		// Assign labels.

                Hashtable labels = new Hashtable();
		String emptyLabel = this.getParameter("empty_label");
		// A missing empty_label parameter is stored as "" so the Hashtable never receives a null
		// value.
		labels.put("0", emptyLabel == null ? "" : emptyLabel);
		String[] label_names = split(this.getParameter("labels"), "|");
                // Labels are only added when the first one is not empty.
                for(int i = 1; i - 1 < label_names.length; i++){
                       // For example, labels "A|B" gives "1"=A and "2"=B. An empty parameter
                       // splits to one empty string, so only key "0" remains.
                       if (!label_names[0].equals(""))
                       {
                        labels.put(""+i+"", label_names[i - 1]);
                       }
                        
                }

                // If width fails to parse, height is never read and both stay 0. If only height
                // fails, width keeps its value.
                int width = 0, height = 0;
                
                try {
                        width = Integer.parseInt(this.getParameter("width"));
                        height = Integer.parseInt(this.getParameter("height"));
                } catch(NumberFormatException e){}
                
                // Initialize table column selection.
                
                tc = new TableColumns(this, width, height, labels);
                this.add(tc);
	}
        
        /**
         * Behaves like TableEditoria.split: one-character delimiter, empty pieces kept, and null
         * returned when the string is null.
         */
        private static String[] split(String string, String split){
                try{
                        int values = 1, charCount = 0, tableCount = 0;
                        String[] template;
        
                        for(int i = 0; i < string.length(); i++){
                                if(string.substring(i, i+1).equals(split)) values++;
                        }
        
                        template = new String[values];
                        template[tableCount] = string.substring(charCount);
        
                        for(int i = 0; i < string.length(); i++){
                                if(string.substring(i, i+1).equals(split)){
                                        template[tableCount] = string.substring(charCount, i);
                                        template[tableCount+1] = string.substring(i+1);
                                        charCount = i+1;
                                        tableCount++;
                                }
                        }
                        return template;
                }catch(Exception e){
                        return null;
                }
        }

	/**
	 * Returns whatever TableColumns reports, without any processing here.
	 */
	public String getTableStructure(){
		return tc.getColumnDefinitions();
	}

    	public static void main(String[] args) throws Exception {
    		AppletHost.show(new TableLabelSelector(), args);
    	}

}
