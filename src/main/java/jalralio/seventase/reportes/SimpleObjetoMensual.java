/*
 * Passes period, name and amount unchanged to SimpleObjeto, adding no state.
 */
package jalralio.seventase.reportes;

public class SimpleObjetoMensual extends SimpleObjeto {

	public SimpleObjetoMensual(String periodo, String nombre, double dinero) {
		super(periodo, nombre, dinero);
	}
}
