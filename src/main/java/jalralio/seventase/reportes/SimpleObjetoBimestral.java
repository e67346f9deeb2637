/*
 * Passes period, name and amount unchanged to SimpleObjeto, adding no state.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoBimestral extends SimpleObjeto {

	public SimpleObjetoBimestral(String periodo, String nombre, double dinero) {
		super(periodo, nombre, dinero);
	}
}
