package jalnotia.workspace.operator.web;

import java.rmi.RemoteException;

import jalnotia.workspace.admin.login.data.jdbc.LoginDAOFactoryLocator;
import jalnotia.workspace.admin.login.model.LoginManager;
import jalnotia.workspace.admin.login.model.Organization;

/**
 * Looks up the organization of a login and builds its open interface address.
 */
public class OpenInterfaceAddressImpl implements OpenInterfaceAddressIF {

  private static final String OPEN_INTERFACE_ENDPOINT_NAME = "openinterface";
  
    public String getOpenInterfaceAddress(String login) throws java.rmi.RemoteException {
        LoginDAOFactoryLocator daoLocator = new LoginDAOFactoryLocator();
        try {
          LoginManager manager = new LoginManager(daoLocator);
          // Any failure here, including an unknown login, makes the method return null instead of
          // throwing.
          Organization organization = manager.loadOrganization(login);
          // For example, an organization URL "base" gives "base/openinterface".
          return organization.getURL() + "/" + OPEN_INTERFACE_ENDPOINT_NAME;
        } catch (Exception e) {
          return null;
        } finally {
          // Closed on every path, also when null is returned.
          daoLocator.close();
        }
        
    }

}
