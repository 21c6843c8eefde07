package jalnotia.mvc.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class encapsulates configuration parameters for MVC processing.  Once
 * set, the parameters can not be modified.
 * 
 * 
 */
public class Config implements Serializable {

    private static final Logger logger = Logger.getLogger(Config.class);

    private Map<String, String> parameters;

    /**
     * This may only be called after setParameters, because parameters is null until then.
     */
    public String getParameter(String name) {
        return getParameters().get(name);
    }

    private Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Used to set the parameters in this <code>Config</code>.  The parameters
     * can only be set once, then after that they are unmodifiable.
     * 
     * @param parameters the parameters to be set.
     */
    public void setParameters(Map<String, String> parameters) {
        // A second call throws, even if it passes the same map.
        if (this.parameters != null) {
            String msg = "Parameters can be set only once";
            logger.error(msg);
            throw new IllegalStateException(msg);
        }
        // This is a read-only view over the caller's map. Later changes the caller makes to that
        // map are still visible here.
        this.parameters = Collections.unmodifiableMap(parameters);
    }

    @Override
    public String toString() {
        return getParameters().toString();
    }

}
