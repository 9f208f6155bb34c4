/*
 * Declares a JAX-RPC Service that supplies CalculatorService ports, either at its own address or
 * at a caller-given URL, raising ServiceException when a port cannot be obtained.
 */
package util.client;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface CalculatorImplService extends Service {
    public java.lang.String getCalculatorImplPortAddress();
  
    public util.client.CalculatorService getCalculatorImplPort() throws ServiceException;
 
    public util.client.CalculatorService getCalculatorImplPort(URL portAddress) throws ServiceException;
}
