/*
 * Declares the remote calculator operations: three take two long values and return a long, and
 * concat takes a map and returns a string; each call may throw RemoteException.
 */
package util.client;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

public interface CalculatorService extends Remote {
    public java.lang.String concat(HashMap arg) throws RemoteException;
    public long multiply(long arg0, long arg1) throws RemoteException;
    public long add(long arg0, long arg1) throws RemoteException;
    public long subtract(long arg0, long arg1) throws RemoteException;

}
