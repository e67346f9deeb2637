/*
 * Passes period, name and amount unchanged to SimpleObjeto, adding no state.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoTrimestral extends SimpleObjeto {

	public SimpleObjetoTrimestral(String periodo, String nombre, double dinero) {
		super(periodo, nombre, dinero);
	}
}
