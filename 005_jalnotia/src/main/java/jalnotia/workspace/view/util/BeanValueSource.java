package jalnotia.workspace.view.util;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import jalnotia.util.Utils;

/**
 * This class gets asked the value of the class's fields.
 */
public class BeanValueSource extends TemplateFiller {

	private static final Logger logger = Logger.getLogger(BeanValueSource.class);

	private Object bean;

	private DateFormat dateFormat;

	private String prefix;

	/**
	 * Every public constructor starts here, so the date format is never null.
	 */
	private BeanValueSource ()
	{
		this.setDateFormat (new SimpleDateFormat ("yyyy-MM-dd"));
	}

	/**
	 * This constructor derives the name the fields have in the template
	 * from the bean's simple class name, starting with a lower case letter.
	 * 
	 * @param bean
	 *          is the displayed bean.
	 */
	public BeanValueSource (Object bean)
	{
		this();

		// Example: a bean of class "a.b.OrderLine" gets the prefix "orderLine.".
		String prefix = bean.getClass().getName().replaceAll("\\w+\\.","");
		prefix = prefix.substring(0,1).toLowerCase()+prefix.substring(1)+".";
		this.setPrefix(prefix);

		this.setBean(bean);
	}

	/**
	 * This constructor wants the name the fields need to have in the template
	 * with out the dot at the end, because it's added automatically.
	 * 
	 * @param name
	 *          the alias the fields will have.
	 * @param bean
	 *          is the displayed bean.
	 */
	public BeanValueSource (String name, Object bean)
	{
		this();
		this.setPrefix(name+".");
		this.setBean(bean);
	}

	private Object getBean ()
	{
		return bean;
	}

	private DateFormat getDateFormat ()
	{
		return dateFormat;
	}

	private String getPrefix ()
	{
		return prefix;
	}

	public String getValue (String variable)
	{
		if (!variable.startsWith(this.getPrefix())) {
			return null;
		}

		String canonical = variable.substring(this.getPrefix().length());

		Method getter = null;

		try {
			// Property "name" maps to "getName", then to "isName". A variable equal to the prefix
			// alone leaves canonical empty, and substring(0,1) then throws
			// StringIndexOutOfBoundsException.
			getter = this.getBean().getClass().getMethod("get"+canonical.substring(0,1).toUpperCase()+canonical.substring(1));
		} catch (NoSuchMethodException ignore) {
		}

		if (getter == null) {
			try {
				getter = this.getBean().getClass().getMethod("is"+canonical.substring(0,1).toUpperCase()+canonical.substring(1));
			} catch (NoSuchMethodException ignore) {
			}
		}

		if (getter == null) {
			return null;
		}

		Object ret = null;

		try {
			// A getter that throws is logged, and the variable is then treated like a null value.
			ret = getter.invoke(this.getBean());
		} catch (Exception e) {
			logger.warn ("Failed to invoke the getter method of the property: "+variable, e);
		}

		if (ret == null) {
			return null;
		}

		// Only String results are HTML-escaped. Other types return their toString() as is.
		if (ret instanceof String) {
			return Utils.htmlentities ((String) ret);
		}

		if (ret instanceof Date) {
			// Dates use yyyy-MM-dd unless setDateFormat replaced the format.
			return this.getDateFormat().format ((Date) ret);
		}

		return ret.toString();
	}

	private void setBean (Object bean)
	{
		this.bean = bean;
	}

	/**
	 * Returns this so it can be chained after a constructor. Null is rejected so getValue never
	 * formats with a null format.
	 */
	public BeanValueSource setDateFormat (DateFormat dateFormat)
	{
		if (dateFormat == null) {
			String msg = "The DateFormat cannot be null";
			logger.error (msg);
			throw new NullPointerException (msg);
		}
		
		this.dateFormat = dateFormat;
		return this;
	}

	private void setPrefix (String prefix)
	{
		this.prefix = prefix;
	}

}
