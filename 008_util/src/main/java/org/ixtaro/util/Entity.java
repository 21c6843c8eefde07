/*
 * Abstract base type whose subclasses must render themselves into a StringBuffer.
 */
package org.ixtaro.util;

public abstract class Entity {

    public abstract StringBuffer toStringBuffer();

    public Object clone() {
        return null;
    }
}
