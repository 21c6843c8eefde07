package jalnotia.util;

/**
 * Interface for initializing parameters for
 * jalnotia.util.ParameterManager.
 */
public interface ParameterInitializer {

    /**
     * Initializes the parameters of the given ParameterManager.
     * @param parameterManager the ParameterManager to initialize
     */
    public void initParameters(ParameterManager parameterManager);
}
