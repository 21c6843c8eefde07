package jalnotia.products.domain;

/**
 * Signals that transferring a group would result in 
 * a cyclic group tree.
 */
public class CyclicTransferException extends Exception {

}
