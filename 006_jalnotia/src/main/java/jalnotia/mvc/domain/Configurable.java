package jalnotia.mvc.domain;

import java.io.Serializable;

/**
 * The <code>Configurable</code> class contains initialization
 * properties for the object.
 *
 *
 *
 */
public abstract class Configurable implements Serializable {

	private Config config;

	private Config getConfig() {
		return config;
	}

	public String getInitParameter(String name) {
		// Callable only after init with a non-null Config. FormFactory calls init only when it
		// holds a Config.
		return getConfig().getParameter(name);
	}

	/**
	 * This method sets the <code>Config</code> object to be used
	 * to configure this object.
	 *
	 * @param config the <code>Config</code>.
	 */
	public void init(Config config) {
		setConfig(config);
	}

	private void setConfig(Config config) {
		this.config = config;
	}

}
