/*
 * Looks up a getter and a setter once, by reflection, from a property name or explicit method
 * names, then reads and writes that property on model objects. A failed lookup leaves that
 * accessor null, which isGettable and isSettable report.
 */
package jalnotia.xml.binding;

import java.lang.reflect.Method;

public class ReflectionModelModifier implements BindingModelModifier {
    private Method setter;
    private Method getter;
    
    /**
     * Explicit method names win over names derived from the property. The setter must declare
     * exactly the given parameter type, since getMethod matches types as declared.
     */
    public ReflectionModelModifier(Class parentClass, String property, String getter, String setter, Class type) {
        String accessorEnd = null;
        if (property != null && property.length() > 0) {
            accessorEnd = firstToUpperCase(property);
        }
        if (setter != null && setter.length() > 0) {
            try {
                this.setter = parentClass.getMethod(setter, new Class[] { type }); 
            } catch (NoSuchMethodException nsme) {
                this.setter = null;
            }
        } else if (accessorEnd != null) {
            try {
                this.setter = getSetter(parentClass, accessorEnd, type);
            } catch (NoSuchMethodException nsme) {
                this.setter = null;
            }
        }
        if (getter != null && getter.length() > 0) {
            try {
                this.getter = parentClass.getMethod(getter, null);
            } catch (NoSuchMethodException nsme) {
                this.getter = null;
            }
        } else if (accessorEnd != null) {
            try {
                this.getter = getGetter(parentClass, accessorEnd);
            } catch (NoSuchMethodException nsme) {
                this.getter = null;
            }
        }
    }
    
    /**
     * Tries get before is, so property "active" resolves to getActive when both exist. Only when
     * neither exists does the exception reach the caller.
     */
    private Method getGetter(Class clazz, String methodEnd) throws NoSuchMethodException {
        Method getter = null;
        try {
            getter = clazz.getMethod("get" + methodEnd, null);
        } catch (NoSuchMethodException nsm) {
            getter = clazz.getMethod("is" + methodEnd, null);
        }
        return getter;
    }
    
    private Method getSetter(Class clazz, String methodEnd, Class type) throws NoSuchMethodException {
        return clazz.getMethod("set" + methodEnd, new Class[] { type });
    }
    
    /**
     * Changes only the first character: "firstName" gives "FirstName", and "x" gives "X".
     */
    private String firstToUpperCase(String str) {
        if (str.length() <= 1) {
            return str.toUpperCase();
        } else {
            return String.valueOf(Character.toUpperCase(str.charAt(0))) + str.substring(1);
        }
    }

	/**
	 * Null here can mean either no getter or a null property value; isGettable tells them apart.
	 */
	public Object getValue(Object model) throws Exception {
	    if (getter != null) {
	        Object value = getter.invoke(model, null);
	        return value;
	    } else {
	        return null;
	    }
	}

	public void setValue(Object model, Object value) throws Exception {
	    setter.invoke(model, new Object[] { value });
	}

	public boolean isSettable() {
		return setter != null;
	}

	public boolean isGettable() {
		return getter != null;
	}
}
