package jalnotia.workspace.operator.web;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote contract with one call that maps a country string to an address string.
 */
public interface OpenInterfaceAddressIF
    extends Remote
{
    public String getOpenInterfaceAddress(String country) throws RemoteException;
}
