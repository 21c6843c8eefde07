package jalnotia.orders;

import java.sql.SQLException;
import java.util.Locale;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.FieldInfo;
import jalnotia.gui.html.fieldbased.GUIContext;
import jalnotia.gui.html.fieldbased.editor.BooleanEditor;
import jalnotia.gui.html.fieldbased.editor.EditorResources;
import jalnotia.gui.html.fieldbased.editor.TextEditor;
import jalnotia.gui.html.fieldbased.formatter.Formatter;
import jalnotia.gui.html.fieldbased.formatter.FormatterException;
import jalnotia.gui.html.fieldbased.model.DefaultModelModifier;
import jalnotia.gui.html.fieldbased.model.ModelModifier;
import jalnotia.sse.DBModel;
import jalnotia.util.LabelResource;
import jalnotia.util.RefNumber;
import jalnotia.workspace.plugin.OrganizationAware;

/**
 * Default reference number generation. It is used also when user has not
 * configured the reference number generator
 *
 */
public class DefaultReferenceNumberGenerator implements ReferenceNumberGenerator, OrganizationAware
{

    private static Logger logger = Logger.getLogger(DefaultReferenceNumberGenerator.class);

    private static final String REFERENCE_NUMBER = "reference_number";
    private static final String IS_INCREMENT = "auto_increment";

    /**
     * One GUI is shared by all instances. Its modifiers receive the generator as the model object,
     * so they read and write that generator's own DBModel.
     */
    private static GUI gui = new GUI();

    private DBModel model;

    public static class GUI {
 
        private GUIContext context;
        public GUI() {
           
            // Any exception while building the fields is only logged. The context then keeps
            // whatever fields were added before the failure.
            context = new GUIContext();
            try {

                    // The reference number field. It maps to the database
                    // reference number directly.
                    ModelModifier modifier = new DefaultModelModifier()
                    {
                        public Object getModelValue(Object model)
                                throws SQLException
                        {
                            // Passes false, whereas getReferenceNumber passes true under its
                            // increment comment, so displaying the field does not take the
                            // increment path.
                            return ((DefaultReferenceNumberGenerator) model).
                                    getDBModel().
                                    getNextReferenceNumber(false);
                        }

                        // The cast relies on the formatter's stringToValue, which always returns a
                        // String.
                        public void setModelValue(Object model, Object value)
                                throws SQLException
                        {
                            ((DefaultReferenceNumberGenerator) model).
                                    getDBModel().
                                    setNextReferenceNumber((String) value);
                        }
                    };

                    // Formatter to check the reference number format. It is
                    // used always before the reference number is changed
                    // in the database
                    Formatter referenceNumberFormatter = new Formatter()
                    {

                        // Accepts 3 to 19 characters after trimming, all of which must be digits.
                        // For example " 12345 " is stored as "12345", while "12" or "12a45" raise
                        // invalid_reference_number.
                        public Object stringToValue(String value,
                                EditorResources res) throws FormatterException
                        {
                            LabelResource l = res.getResource();
                            // remove extra chars, they do not matter
                            value = value.trim();
                            // Check reference number length and that its all digits
                            if (value.length() < 3 ||  value.length() > 19
                                    || !isNumeric(value)) {
                                throw new FormatterException(l, "invalid_reference_number");
                            }
                            return value;
                        }

                        public String valueToString(Object value,
                                EditorResources res)
                        {
                            return value.toString();
                        }
                    };

                    // Text field editor that shows reference numbers.
                    TextEditor editor = new TextEditor();
                    // Width 19 matches the longest value the formatter accepts.
                    editor.setSize(19);
                    
                    // Attach reference number formatter
                    editor.setFormatter(referenceNumberFormatter);

                    // REFERENCE_NUMBER is also the $reference_number$ placeholder in
                    // getGUITemplate.
                    FieldInfo fieldInfo = new FieldInfo(REFERENCE_NUMBER,
                            REFERENCE_NUMBER, modifier, editor);
                    context.addFieldInfo(fieldInfo);


                    // Auto increment field.
                    modifier = new DefaultModelModifier () {
                        public Object getModelValue(Object model)
                                throws SQLException
                        {
                            return new Boolean(((DefaultReferenceNumberGenerator) model).
                                    getDBModel().
                                    refNumberIncrementOn());
                        }

                        public void setModelValue(Object model,
                                Object value) throws SQLException
                        {
                            // A null value leaves the stored increment setting unchanged.
                            if (value != null) {
                                ((DefaultReferenceNumberGenerator) model).
                                        getDBModel().
                                        setRefNumberIncrement(((Boolean) value).booleanValue());
                            }
                        }
                    };

                    // Boolean editor to display the auto increment field
                    BooleanEditor booleanEditor = new BooleanEditor();

                    // IS_INCREMENT is also the $auto_increment$ placeholder in getGUITemplate.
                    fieldInfo = new FieldInfo(IS_INCREMENT,
                            IS_INCREMENT, modifier, booleanEditor);
                    context.addFieldInfo(fieldInfo);



            } catch (Exception e) {
                logger.error("Exception in initializing the GUI", e);
            }

        }

        public GUIContext getGUIContext() {
            return context;
        }

    }
    /**
      * Constructs the reference number generator and connects it to the given
      * database.
      *
      * @param database the database to connect to fetch reference numbers
    */
    public DefaultReferenceNumberGenerator(String database)
    {
        // Each generator works against the DBModel of the named database.
        model = DBModel.getInstance(database);
    }


    /**
     * Internal method to fetch the DBModel. Used by modifiers etc...
     *
     * @return db model
     */
    private DBModel getDBModel()
    {
        return model;
    }


    /**
     * Helper method to check  if reference number is fully numeric
     *
     * @param ref reference number to check
     * @return true if all digits of reference number are numeric false otherwise
     */
    private static boolean isNumeric(String ref)
    {
        // Character.isDigit also accepts non-ASCII Unicode digits. An empty string returns true;
        // the formatter's length check is what rejects it.
        char[] c = ref.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (!Character.isDigit(c[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return a reference number for a new order when the order is contructed
     *
     * @return reference number for the order
     * @throws Exception catch all exception for implementation specifics
     */
    public RefNumber getReferenceNumber(Order order) throws Exception
    {
        // Increment ref number
        return new RefNumber(model.getNextReferenceNumber(true), false);
    }


    /**
     *  Return the package specific GUI context interface to this class
     * sections of the workspace.
     *
     * @return GUIContext if the ReferenceNumberGenerator has own GUI part to
     * displayed on main level. null if no GUI for this implementation.
     */
    public GUIContext getGUIContext()
    {
        return gui.getGUIContext();
    }


    /**
     * Returns label resource for getGUIContext(). If there is no own GUI i.e
     * getGUIContext() returns null then this method must return null.
     *
     * @return LabelResource for this implementations GUIContext
     */
    public LabelResource getGUILabelResource(Locale locale)
    {
        return null;
    }


    /**
     *  Returns the label mapped template for edit and show requests. The template
     *  string contains a set of $label_key$ patterns and these will be replaced by
     *  the GUIContexts already renedered to HTML using the Renderer implementaion.
     *
     * @return HTML template string for the GUI edit and show requests
     */
    public String getGUITemplate()
    {
        // The placeholder names must equal the FieldInfo names REFERENCE_NUMBER and IS_INCREMENT.
        // Renaming either constant requires changing this template too.
        return "<br><table><tr><td>$reference_number$</td><td>$auto_increment$</td></tr></table>";
    }


}
