/*
 * Unchecked exception whose message is just the name it is given.
 */
package jalnotia.workspace.plugin;

public class UnknownPluginOptionException extends RuntimeException {

    public UnknownPluginOptionException(String name) {
        super(name);
    }
}
