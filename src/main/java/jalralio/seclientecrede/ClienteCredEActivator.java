/*
 * OSGi bundle activator: when the framework starts the bundle, it passes the bundle context and
 * the PClienteCredE class to LazyElement.registerService; stopping does nothing.
 */
package jalralio.seclientecrede;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.selemento.LazyElement;

public class ClienteCredEActivator implements BundleActivator{

	@Override
	public void start(BundleContext context) throws Exception {
		LazyElement.registerService(context, PClienteCredE.class);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
