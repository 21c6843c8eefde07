package jalnotia.workspace.plugin;

/**
 *  An interface used to declare that the service should 
 *  depend on the organization (Workspace installation).
 *  
 *  Services that don't have this interface are instantiated
 *  once for all organizations, and only a default construct
 *  (= constructor with no parameters) is needed for them.
 *  Services that have this interface are instantiated for 
 *  every organization separately and need to have a constructor
 *  with single String parameter. (This is a default service factory
 *  constructor, the organization is given to it on instantiation).
 *  
 */
public interface OrganizationAware {

}
