package jalralio.sutil.fx.interfaces;

/**
 * A row of the statistics table: a period, the name of the series (empty for one series) and
 * its amount.
 */
public interface TableViewData {

	String getPeriodo();

	String getNombre();

	double getDinero();
}
