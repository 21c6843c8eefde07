package jalnotia.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.ecs.html.Input;

/**
 * Reads a page's request parameters into typed values. The page registers each parameter with
 * addParameter (in its ParameterInitializer) giving a type code and optionally a default:
 * <pre>
 * 0 String    ("" by default)         5 String[] (empty by default)
 * 1 int       (0)                     6 int[]    (empty)
 * 2 double    (0.0)                   9 long[]   (empty)
 * 3 boolean   (false)
 * 4 long      (0)
 * </pre>
 * A parameter missing from the request keeps its default (or, for a manager kept in the
 * session, its earlier value). A value that does not convert to the type is "illegal": the
 * parameter keeps its default and wasIllegal tells so. A boolean is false for "false" or "0"
 * and true for any other value given, e.g. a ticked checkbox's "on". Numbers are read with
 * surrounding spaces dropped; a double may have a decimal comma.
 */
public class ParameterManager implements Serializable {

    private static final int STRING = 0;
    private static final int INT = 1;
    private static final int DOUBLE = 2;
    private static final int BOOLEAN = 3;
    private static final int LONG = 4;
    private static final int STRING_ARRAY = 5;
    private static final int INT_ARRAY = 6;
    private static final int LONG_ARRAY = 9;

    /** The session attribute prefix of managers kept in the session. */
    private static final String SESSION_PREFIX = "jalnotia.util.ParameterManager.";

    private static class Parameter implements Serializable {
        int type;
        Object defaultValue;
        Object value;
        boolean given;
        boolean illegal;
    }

    private Map<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();

    /**
     * Registers the parameters through the initializer, then reads them from the request. The
     * request's character encoding must be set before.
     */
    public ParameterManager(ParameterInitializer init, HttpServletRequest req) {
        init.initParameters(this);
        read(req);
    }

    private ParameterManager(ParameterInitializer init) {
        init.initParameters(this);
    }

    /**
     * Returns the manager kept in the session under the key, making and keeping one with the
     * default values if there is none.
     */
    public static ParameterManager fromSession(HttpSession session, String key, ParameterInitializer init) {
        ParameterManager pm = (ParameterManager) session.getAttribute(SESSION_PREFIX + key);
        if (pm == null) {
            pm = new ParameterManager(init);
            session.setAttribute(SESSION_PREFIX + key, pm);
        }
        return pm;
    }

    /**
     * Returns the manager kept in the session under the key (made if there is none), updated
     * with the parameters the request gives; the others keep their earlier values.
     */
    public static ParameterManager fromSession(HttpSession session, String key, ParameterInitializer init,
            HttpServletRequest req) {
        ParameterManager pm = fromSession(session, key, init);
        pm.read(req);
        return pm;
    }

    /** Registers a parameter with the default of its type. */
    public void addParameter(String name, int type) {
        addParameter(name, type, null);
    }

    /**
     * Registers a parameter; a null default means the default of the type. A parameter
     * registered again is replaced, and takes the new default as its value.
     */
    public void addParameter(String name, int type, Object defaultValue) {
        Parameter p = new Parameter();
        p.type = type;
        p.defaultValue = defaultValue != null ? defaultValue : typeDefault(type);
        p.value = p.defaultValue;
        parameters.put(name, p);
    }

    private static Object typeDefault(int type) {
        switch (type) {
            case INT: return Integer.valueOf(0);
            case DOUBLE: return Double.valueOf(0);
            case BOOLEAN: return Boolean.FALSE;
            case LONG: return Long.valueOf(0);
            case STRING_ARRAY: return new String[0];
            case INT_ARRAY: return new int[0];
            case LONG_ARRAY: return new long[0];
            default: return "";
        }
    }

    private void read(HttpServletRequest req) {
        for (Map.Entry<String, Parameter> e : parameters.entrySet()) {
            String[] values = req.getParameterValues(e.getKey());
            Parameter p = e.getValue();
            p.given = values != null;
            if (p.given)
                set(p, values);
        }
    }

    /** Converts the values to the parameter's type; on failure the default is kept. */
    private static void set(Parameter p, String[] values) {
        p.illegal = false;
        if (values == null || values.length == 0 || values[0] == null) {
            p.value = p.defaultValue;
            return;
        }
        try {
            switch (p.type) {
                case INT:
                    p.value = Integer.valueOf(values[0].trim());
                    break;
                case DOUBLE:
                    p.value = Utils.parseDouble(values[0].trim());
                    break;
                case BOOLEAN:
                    String b = values[0].trim();
                    p.value = Boolean.valueOf(!b.equalsIgnoreCase("false") && !b.equals("0"));
                    break;
                case LONG:
                    p.value = Long.valueOf(values[0].trim());
                    break;
                case STRING_ARRAY:
                    p.value = values.clone();
                    break;
                case INT_ARRAY:
                    int[] ints = new int[values.length];
                    for (int i = 0; i < values.length; i++)
                        ints[i] = Integer.parseInt(values[i].trim());
                    p.value = ints;
                    break;
                case LONG_ARRAY:
                    long[] longs = new long[values.length];
                    for (int i = 0; i < values.length; i++)
                        longs[i] = Long.parseLong(values[i].trim());
                    p.value = longs;
                    break;
                default:
                    p.value = values[0];
            }
        } catch (NumberFormatException nfe) {
            p.illegal = true;
            p.value = p.defaultValue;
        }
    }

    private Parameter get(String name) {
        Parameter p = parameters.get(name);
        if (p == null)
            throw new IllegalArgumentException("Parameter " + name + " is not registered");
        return p;
    }

    /** True if the request had the parameter, even with an empty value. */
    public boolean wasGiven(String name) {
        return get(name).given;
    }

    /** True if the value given could not be converted to the parameter's type. */
    public boolean wasIllegal(String name) {
        return get(name).illegal;
    }

    /** The value as text; an array gives its first value, or "" if it is empty. */
    public String getString(String name) {
        String[] texts = texts(get(name).value);
        return texts.length > 0 ? texts[0] : "";
    }

    private static String[] texts(Object value) {
        if (value instanceof String[])
            return (String[]) value;
        if (value instanceof int[] || value instanceof long[]) {
            String[] texts = new String[java.lang.reflect.Array.getLength(value)];
            for (int i = 0; i < texts.length; i++)
                texts[i] = String.valueOf(java.lang.reflect.Array.get(value, i));
            return texts;
        }
        return new String[] { String.valueOf(value) };
    }

    public int getInt(String name) {
        return ((Number) get(name).value).intValue();
    }

    public long getLong(String name) {
        return ((Number) get(name).value).longValue();
    }

    public double getDouble(String name) {
        return ((Number) get(name).value).doubleValue();
    }

    public boolean getBoolean(String name) {
        return ((Boolean) get(name).value).booleanValue();
    }

    public String[] getStringArray(String name) {
        return (String[]) get(name).value;
    }

    public int[] getIntArray(String name) {
        return (int[]) get(name).value;
    }

    public long[] getLongArray(String name) {
        return (long[]) get(name).value;
    }

    /** Sets the value from text, converted as a request value would be. */
    public void setParameter(String name, String value) {
        set(get(name), new String[] { value });
    }

    public void setParameter(String name, int value) {
        setParameter(name, String.valueOf(value));
    }

    public void setParameter(String name, long value) {
        setParameter(name, String.valueOf(value));
    }

    public void setParameter(String name, double value) {
        setParameter(name, String.valueOf(value));
    }

    public void setParameter(String name, boolean value) {
        setParameter(name, String.valueOf(value));
    }

    public void setParameter(String name, long[] value) {
        Parameter p = get(name);
        p.illegal = false;
        p.value = value;
    }

    /** The names of the parameters in the order they were registered. */
    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    /**
     * An input of the given HTML type for the parameter, holding its value. A CHECKBOX has the
     * value "true" and is ticked if the boolean value is true.
     */
    public Input getInput(String type, String name) {
        if (type.equalsIgnoreCase(Input.CHECKBOX))
            return new Input(type, name, "true").setChecked(getBoolean(name));
        return new Input(type, name, Utils.htmlentities(getString(name)));
    }

    /**
     * With form 1, the parameters that have a non-empty value as a URL query string, e.g.
     * "?a=1&b=x+y&b=z", or "" if there are none. Values are URL-encoded as UTF-8.
     */
    public String toString(int form) {
        if (form != 1)
            throw new IllegalArgumentException("Unknown form " + form);
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Parameter> e : parameters.entrySet()) {
                String[] values = texts(e.getValue().value);
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == null || values[i].length() == 0)
                        continue;
                    query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(values[i], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalStateException(uee);
        }
        return query.toString();
    }
}
