/*
 * Adapts Liquibase's FileOpener to load resources through this class and its class loader, so
 * lookups see whatever that loader can reach.
 */
package jalnotia.workspace.admintools.database;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import liquibase.FileOpener;

public class CustomFileOpener implements FileOpener
{

    public InputStream getResourceAsStream(String file) throws IOException {
        // Class.getResourceAsStream resolves a name without a leading "/" relative to this class's
        // package.
        return getClass().getResourceAsStream(file);
    }

    public Enumeration<URL> getResources(String packageName) throws IOException {
        return getClass().getClassLoader().getResources(packageName);
    }

    public ClassLoader toClassLoader() {
        return getClass().getClassLoader();
    }

 }
