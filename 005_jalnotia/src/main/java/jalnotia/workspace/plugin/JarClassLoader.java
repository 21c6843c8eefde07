package jalnotia.workspace.plugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Instantiates a jar-file based classloader, that will be used when instantiating
 * plugin classes.
 */
class JarClassLoader extends URLClassLoader{
    JarClassLoader(File jarFile, ClassLoader parent) throws MalformedURLException{
        super(new URL[]{jarFile.toURL()}, parent);
    }
    
    /**
     * Public so the locator can load a class from this jar's URL alone, without asking the parent
     * loader first.
     */
    public Class findClass(String name) throws ClassNotFoundException{
        return super.findClass(name);
    }
}
