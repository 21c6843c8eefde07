/*
 * Declares an empty public class with no fields or methods.
 */
package jalnotia.integrations.elogi;

public class ELogiSpool {}
