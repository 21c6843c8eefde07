/*
 * Answers the getOpenInterfaceAddress call by loading the organization for a login and appending
 * "/openinterface" to its URL, so an organization URL U yields U + "/openinterface". Each call
 * opens its own DAO locator and closes it in the finally block whatever the outcome, including the
 * null return and exception paths.
 */
package jalnotia.workspace.operator.web;

import java.rmi.RemoteException;

import jalnotia.workspace.admin.login.data.jdbc.LoginDAOFactoryLocator;
import jalnotia.workspace.admin.login.model.AuthenticationException;
import jalnotia.workspace.admin.login.model.LoginManager;
import jalnotia.workspace.admin.login.model.Organization;

public class OpenInterfaceAddressImpl implements OpenInterfaceAddressIF {

  private static final String OPEN_INTERFACE_ENDPOINT_NAME = "openinterface";
  
    public String getOpenInterfaceAddress(String login) throws java.rmi.RemoteException {
        LoginDAOFactoryLocator daoLocator = new LoginDAOFactoryLocator();
        try {
          LoginManager manager = new LoginManager(daoLocator);
          // An unknown login gives null; any other failure here makes the method throw a
          // RemoteException.
          Organization organization = manager.loadOrganization(login);
          return organization.getURL() + "/" + OPEN_INTERFACE_ENDPOINT_NAME;
        } catch (AuthenticationException e) {
          return null;
        } catch (Exception e) {
          // The caught exception is kept as the cause of the RemoteException.
          throw new RemoteException("Could not load the organization for the login", e);
        } finally {
          daoLocator.close();
        }
        
    }

}
