package jalralio.seventase.reportes;

import jalralio.sutil.fx.interfaces.TableViewData;

/**
 * A row of a report and of the statistics table: a period, the series name (empty for one
 * series) and the amount summed in it.
 */
public class SimpleObjeto implements TableViewData {

	private final String periodo;
	private final String nombre;
	private final double dinero;

	public SimpleObjeto(String periodo, String nombre, double dinero) {
		this.periodo = periodo;
		this.nombre = nombre;
		this.dinero = dinero;
	}

	@Override
	public String getPeriodo() {
		return periodo;
	}

	@Override
	public String getNombre() {
		return nombre;
	}

	@Override
	public double getDinero() {
		return dinero;
	}
}
