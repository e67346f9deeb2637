/*
 * Passes period, name and amount unchanged to SimpleObjeto, adding no state.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoSemestral extends SimpleObjeto {

	public SimpleObjetoSemestral(String periodo, String nombre, double dinero) {
		super(periodo, nombre, dinero);
	}
}
