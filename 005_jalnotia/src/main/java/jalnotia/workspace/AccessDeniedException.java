package jalnotia.workspace;

import javax.servlet.ServletException;

/**
 * AccessDeniedException should be thrown when for some reason a client is not allowed to do something.
 * For example: when ip range filtering rule forbids using admin workspace from current address.
 */
public class AccessDeniedException extends ServletException {
}
