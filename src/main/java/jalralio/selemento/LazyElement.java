/*
 * Registers a PanelElement service through a ServiceFactory, so no instance exists until the
 * framework calls getService. getService builds the instance by reflection from the class's
 * no-argument constructor. OSGi caches a factory's result for each requesting bundle, so every
 * bundle that gets the service receives its own instance.
 */
package jalralio.selemento;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers an element class as a PanelElement service. The class is created only when the host
 * first gets the service.
 */
public class LazyElement implements ServiceFactory<PanelElement> {

	private final Class<? extends PanelElement> clase;

	private LazyElement(Class<? extends PanelElement> clase) {
		this.clase = clase;
	}

	public static ServiceRegistration<PanelElement> registerService(BundleContext context,
			Class<? extends PanelElement> clase) {
		return context.registerService(PanelElement.class, new LazyElement(clase), null);
	}

	@Override
	public PanelElement getService(Bundle bundle, ServiceRegistration<PanelElement> registration) {
		try {
			// The class needs an accessible no-argument constructor; a missing or throwing one
			// surfaces as IllegalStateException with the reflective cause.
			return clase.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public void ungetService(Bundle bundle, ServiceRegistration<PanelElement> registration, PanelElement service) {
	}
}
