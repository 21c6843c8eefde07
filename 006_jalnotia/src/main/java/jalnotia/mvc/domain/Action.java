package jalnotia.mvc.domain;

import javax.servlet.http.HttpServletRequest;

/**
 * This <code>Action</code> class encapsulates an Object to be used
 * when a request is received to process or update data.
 *
 *
 *
 * @param <F> the type of <code>Form</code> used by this <code>Action</code>.
 */
public abstract class Action<F extends Form> extends Configurable {

	/**
	 * This stays null until ActionMapping.setController runs, which happens when the mapping is
	 * registered with a Controller.
	 */
	private Controller controller;

	protected Controller getController() {
		return controller;
	}

	/**
	 * This method is called whenever the <code>Action</code> should process some data to
	 * perform a specific task.
	 *
	 * @param form the <code>Form</code> containing the data to process.
	 * @param request the <code>HttpServletRequest</code> for which to process the request..
	 * @return the output used for finding the next view to show the user.
	 */
	public abstract ActionResult perform(F form, HttpServletRequest request);

	/**
	 * Protected, so wiring happens from ActionMapping in this package or from subclasses.
	 */
	protected void setController(Controller controller) {
		this.controller = controller;
	}

}
