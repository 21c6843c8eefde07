package jalnotia.mvc.data.xml;

import jalnotia.data.xml.StreamFactory;
import jalnotia.data.xml.XMLDAO;
import jalnotia.mvc.data.ModuleDAO;
import jalnotia.mvc.domain.Module;

/**
 * XML data-access implementation of the <code>ModuleDAO</code> class.
 * 
 * 
 * 
 */
public class ModuleXMLDAO extends XMLDAO<Module> implements ModuleDAO {

    /**
     * Creates a new <code>ModuleXMLDAO</code> that loads data using the given
     * <code>StreamFactory</code>.
     * 
     * @param streamFactory used to read in and write out content for this <code>DAO</code>.
     */
    public ModuleXMLDAO(StreamFactory streamFactory) {
        // Passing Module.class makes the base constructor load Module.xbm.xml relative to this
        // class's package.
        super(Module.class, streamFactory);
    }

}
