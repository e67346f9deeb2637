/*
 * Builds the statistics table from the amounts and gives it a selection calculator. Each generar
 * method groups the data through ObjetoBuilder, by a mode or per hour for DataTime rows. It then
 * hands the rows to generar, which rebuilds the columns, sets the items and attaches the selection
 * listener. setTableCalculator stores the number format in the table's properties, where the
 * listener from getChangeListener reads it on each selection change. A table without a calculator
 * still gets its rows but shows no sum.
 */
package jalralio.smodulos.util;

import java.text.DecimalFormat;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;

import jalralio.seventase.reportes.ObjetoBuilder;
import jalralio.seventase.reportes.SimpleObjeto;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.sutil.fx.interfaces.TableViewData;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Fills the statistics table: one row per period and name, with the amounts in the screen's
 * pattern.
 */
public class TableBuilder {

	/**
	 * Key of the format in the table's properties. The listener reaches the table only through the
	 * selection property, so it looks the format up there.
	 */
	private static final String FORMATO = "calculadora.formato";

	public static void generarAutomaticamente(List<? extends Data> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		// ObjetoBuilder chooses the mode for this data.
		generarPorMeses(data, tabla, formato, change, ObjetoBuilder.getModo(data));
	}

	public static void generarPorDias(List<? extends Data> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		generarPorMeses(data, tabla, formato, change, Modo.DIAS);
	}

	/**
	 * Groups by the mode given: months, two-, three- or six-month periods.
	 */
	public static void generarPorMeses(List<? extends Data> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change, Modo modo) {
		generar(ObjetoBuilder.agrupar(data, modo, SimpleObjeto::new), tabla, formato, change);
	}

	public static void generarPorAnios(List<? extends Data> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		generarPorMeses(data, tabla, formato, change, Modo.ANIOS);
	}

	/**
	 * The name variants delegate unchanged; generar adds the name column when any row has a name.
	 */
	public static void generarAutomaticamenteName(List<? extends Data> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		generarAutomaticamente(data, tabla, formato, change);
	}

	public static void generarPorDiasNombre(List<? extends Data> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		generarPorDias(data, tabla, formato, change);
	}

	public static void generarPorMesesNombre(List<? extends Data> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change, Modo modo) {
		generarPorMeses(data, tabla, formato, change, modo);
	}

	public static void generarPorAniosNombre(List<? extends Data> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		generarPorAnios(data, tabla, formato, change);
	}

	public static void generarDataTime(List<? extends DataTime> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		generar(ObjetoBuilder.toSimpleObjetoTiempo(data), tabla, formato, change);
	}

	public static void generarDataTimeName(List<? extends DataTime> data, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		generarDataTime(data, tabla, formato, change);
	}

	/**
	 * The name column is shown only where the rows carry names.
	 */
	private static void generar(List<? extends TableViewData> filas, TableView<TableViewData> tabla,
			DecimalFormat formato, ChangeListener<TableViewData> change) {
		// The columns are built anew on each call and replace all the current ones.
		TableColumn<TableViewData, Number> total = columna("Total", TableViewData::getDinero);
		total.setCellFactory(c -> new TableCell<>() {
			@Override
			protected void updateItem(Number valor, boolean vacia) {
				// Empty or null cells get no text, so a reused cell drops the value it showed
				// before.
				super.updateItem(valor, vacia);
				setText(vacia || valor == null ? null : formato.format(valor));
			}
		});
		tabla.getColumns().setAll(columna("Periodo", TableViewData::getPeriodo), total);
		if (filas.stream().anyMatch(fila -> !fila.getNombre().isEmpty())) {
			// Index 1 puts the name column between the period and the total.
			tabla.getColumns().add(1, columna("Tipo", TableViewData::getNombre));
		}
		tabla.getItems().setAll(filas);
		// Removing first keeps repeated calls from adding the same listener twice. This works only
		// if the same instance is passed each time, since each getChangeListener call makes a new
		// one.
		tabla.getSelectionModel().selectedItemProperty().removeListener(change);
		tabla.getSelectionModel().selectedItemProperty().addListener(change);
	}

	private static <T> TableColumn<TableViewData, T> columna(String titulo, Function<TableViewData, T> valor) {
		TableColumn<TableViewData, T> columna = new TableColumn<>(titulo);
		// Each cell value is a new property holding the row's value read at that moment; it does
		// not follow later changes to the row.
		columna.setCellValueFactory(c -> new SimpleObjectProperty<>(valor.apply(c.getValue())));
		columna.setPrefWidth(200);
		return columna;
	}

	/**
	 * The table's calculator: several rows may be selected, and the table's tooltip gives how many
	 * and the sum of their amounts (kept up to date by the listener of getChangeListener).
	 */
	public static void setTableCalculator(TableView<TableViewData> tabla, DecimalFormat formato) {
		// Multiple selection lets several rows be summed at once.
		tabla.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		tabla.getProperties().put(FORMATO, formato);
		tabla.setTooltip(new Tooltip("Selecciona filas para sumarlas."));
	}

	/**
	 * Listens to the selected row of a table that has a calculator, and updates its sum.
	 */
	public static ChangeListener<TableViewData> getChangeListener() {
		return (ObservableValue<? extends TableViewData> seleccion, TableViewData anterior, TableViewData nueva) -> {
			// The bean of the selected-item property is the selection model, and the table is
			// reached through it, so one listener can serve any table.
			TableView<?> tabla = ((TableView.TableViewSelectionModel<?>) ((ReadOnlyProperty<?>) seleccion).getBean())
					.getTableView();
			List<?> filas = tabla.getSelectionModel().getSelectedItems();
			// Sums every selected row, not only the new one: rows of 10.5 and 4.5 give '2 filas
			// seleccionadas, suma: 15' in the table's pattern.
			double suma = filas.stream().mapToDouble(fila -> ((TableViewData) fila).getDinero()).sum();
			DecimalFormat formato = (DecimalFormat) tabla.getProperties().get(FORMATO);
			// Tables without a stored format or a tooltip are left as they are.
			if (formato != null && tabla.getTooltip() != null) {
				tabla.getTooltip().setText(filas.size() + " filas seleccionadas, suma: " + formato.format(suma));
			}
		};
	}
}
