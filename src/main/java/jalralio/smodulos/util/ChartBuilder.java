/*
 * Turns statistic rows into chart series and puts value labels over the points. Every generar
 * method ends in dibujar: ObjetoBuilder first groups the amounts into periods, by a chosen mode or
 * per hour for DataTime rows. dibujar then splits the rows into one series per name, sets the
 * category axis and writes the title with the total. The kind title and the totals flag are read
 * only when drawing, so they must be set before a generar call to take effect.
 * analizeCollisionHover works on what is already in the chart, so it belongs after drawing.
 */
package jalralio.smodulos.util;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import jalralio.seventase.reportes.ObjetoBuilder;
import jalralio.seventase.reportes.SimpleObjeto;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.sutil.fx.interfaces.TableViewData;
import jalralio.sutil.fx.util.Enumerators;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Draws the amounts on the chart: one series per name (the kind's title for a single series),
 * with the periods as the categories of the axis.
 */
public class ChartBuilder {

	/**
	 * Day-first format used in the label of the hour chart's axis.
	 */
	private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final DecimalFormat decimalFormat;
	private final XYChart<String, Number> chart;
	/**
	 * Title of the chart and name of any series whose rows have an empty name; read each time
	 * dibujar runs.
	 */
	private String kindTitle = "";
	private boolean ignorarTotales;
	/**
	 * Only gates analizeCollisionHover; changing it neither adds nor removes a label by itself.
	 */
	private boolean etiquetas;
	private boolean popover;

	/**
	 * The builder draws on the chart and formats with the screen's pattern; the other controls
	 * stay the screen's, and each call is handed the axis it fills.
	 */
	public ChartBuilder(ChoiceBox<Enumerators.Grafica> choiceChart, DecimalFormat decimalFormat, DatePicker pickerInicio,
			DatePicker pickerFin, SimpleBooleanProperty generar, XYChart<String, Number> chart, NumberAxis numberAxis,
			CategoryAxis categoryAxis, HBox hboxGrafica) {
		this.decimalFormat = decimalFormat;
		this.chart = chart;
	}

	public void generarAutomaticamente(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		// ObjetoBuilder chooses the mode from the data itself, which is then drawn like any fixed
		// mode.
		generarPorMeses(data, chartValue, axis, ObjetoBuilder.getModo(data));
	}

	public void generarPorDias(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		generarPorMeses(data, chartValue, axis, Modo.DIAS);
	}

	public void generarPorSemanas(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		generarPorMeses(data, chartValue, axis, Modo.SEMANAS);
	}

	/**
	 * Groups by the mode given: months, two-, three- or six-month periods.
	 */
	public void generarPorMeses(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis,
			Modo modo) {
		// The axis label is the mode's text, so it follows the grouping chosen.
		dibujar(ObjetoBuilder.agrupar(data, modo, SimpleObjeto::new), chartValue, axis, modo.toString());
	}

	public void generarPorAnios(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		generarPorMeses(data, chartValue, axis, Modo.ANIOS);
	}

	/**
	 * The name variants delegate unchanged, because dibujar already splits the series by name.
	 */
	public void generarAutomaticamenteName(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		generarAutomaticamente(data, chartValue, axis);
	}

	public void generarPorDiasNombres(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		generarPorDias(data, chartValue, axis);
	}

	public void generarPorSemanasNombres(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		generarPorSemanas(data, chartValue, axis);
	}

	public void generarPorMesesNombre(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis,
			Modo modo) {
		generarPorMeses(data, chartValue, axis, modo);
	}

	public void generarPorAniosNombres(List<? extends Data> data,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		generarPorAnios(data, chartValue, axis);
	}

	/**
	 * Per hour of the day, summed over the two dates.
	 */
	public void generarDataTime(List<? extends DataTime> data, LocalDate inicio, LocalDate fin,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		// With equal dates the label is 'Horas del' and that day; a range adds 'al' and the last
		// day, both as dd/MM/yyyy.
		dibujar(ObjetoBuilder.toSimpleObjetoTiempo(data), chartValue, axis, inicio.isEqual(fin)
				? "Horas del " + DIA.format(inicio) : "Horas del " + DIA.format(inicio) + " al " + DIA.format(fin));
	}

	public void generarDataTimeName(List<? extends DataTime> data, LocalDate inicio, LocalDate fin,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis) {
		generarDataTime(data, inicio, fin, chartValue, axis);
	}

	/**
	 * The series, in name order so each keeps its colour, go into the chart's list in place: the
	 * chart is bound to it once.
	 */
	private void dibujar(List<? extends TableViewData> filas,
			ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue, CategoryAxis axis,
			String etiquetaEje) {
		// The TreeMap sorts the series by name. Rows with an empty name share one series under the
		// empty key, titled with kindTitle as it is at this moment.
		TreeMap<String, XYChart.Series<String, Number>> series = new TreeMap<>();
		for (TableViewData fila : filas) {
			// Within a series, points keep the order of the rows.
			series.computeIfAbsent(fila.getNombre(),
					nombre -> new XYChart.Series<>(nombre.isEmpty() ? kindTitle : nombre, FXCollections.observableArrayList()))
					.getData().add(new XYChart.Data<>(fila.getPeriodo(), fila.getDinero()));
		}
		// The old series go before the categories are replaced, and the new series are added only
		// after, so the series in the list always match the categories set here. Categories are
		// the distinct periods in the order they first appear.
		chartValue.getValue().clear();
		// The axis does not range itself: it shows the categories given here.
		axis.getCategories().setAll(filas.stream().map(TableViewData::getPeriodo).distinct().collect(Collectors.toList()));
		axis.setLabel(etiquetaEje);
		chartValue.getValue().addAll(series.values());
		// The total adds every row of every series: rows A 10 and B 5 give 'Kind   Total: 15' in
		// the screen's pattern.
		double total = filas.stream().mapToDouble(TableViewData::getDinero).sum();
		chart.setTitle(ignorarTotales ? kindTitle : kindTitle + "   Total: " + decimalFormat.format(total));
	}

	/**
	 * Set this before a generar call, because series already drawn keep the name they were created
	 * with.
	 */
	public void setKindTitle(String kindTitle) {
		this.kindTitle = kindTitle;
	}

	/**
	 * While set, the chart's title leaves out the total of the amounts drawn.
	 */
	public void setIgnorarTotales(boolean ignorarTotales) {
		// Read only by the next dibujar; the title already shown is not redrawn here.
		this.ignorarTotales = ignorarTotales;
	}

	public boolean isEtiquetas() {
		return etiquetas;
	}

	public void setEtiquetas(boolean etiquetas) {
		// Takes effect at the next analizeCollisionHover, and labels already placed stay until
		// dropHovers.
		this.etiquetas = etiquetas;
	}

	public boolean isPopover() {
		return popover;
	}

	/**
	 * Takes the value labels off the points.
	 */
	public void dropHovers() {
		// Removes every Label child of each point, whichever code added it; nodes that are not
		// StackPanes are left alone.
		puntos().forEach(punto -> punto.getChildren().removeIf(Label.class::isInstance));
	}

	/**
	 * While labels are on, puts a value label above each point and hides those that would overlap
	 * a label already shown.
	 */
	public void analizeCollisionHover() {
		if (!etiquetas) {
			return;
		}
		// Labels from the previous pass are removed first, so each call starts with none shown.
		dropHovers();
		// CSS and layout run first, so each point's width and scene position are current before
		// labels are placed against them.
		chart.applyCss();
		chart.layout();
		List<Bounds> mostradas = new ArrayList<>();
		for (XYChart.Series<String, Number> serie : chart.getData()) {
			for (XYChart.Data<String, Number> data : serie.getData()) {
				// Points without a StackPane node, such as those not yet drawn, get no label.
				if (data.getNode() instanceof StackPane punto) {
					Label etiqueta = new Label(decimalFormat.format(data.getYValue()));
					etiqueta.getStyleClass().add("etiqueta");
					// Unmanaged, so the point's pane neither lays out nor resizes the label, and
					// the position set below holds.
					etiqueta.setManaged(false);
					punto.getChildren().add(etiqueta);
					// Styles are applied before autosize, so the size follows the 'etiqueta' style
					// class.
					etiqueta.applyCss();
					etiqueta.autosize();
					// Centred over the point and 2 pixels above it: a point 10 wide and a label 40
					// wide give x = -15.
					etiqueta.relocate((punto.getWidth() - etiqueta.getWidth()) / 2, -etiqueta.getHeight() - 2);
					// Scene coordinates make labels of different points and series comparable.
					Bounds limites = etiqueta.localToScene(etiqueta.getLayoutBounds());
					// First come, first shown, in series order and then point order. A hidden
					// label is not added to the list, so it never blocks a later one.
					boolean choca = mostradas.stream().anyMatch(limites::intersects);
					etiqueta.setVisible(!choca);
					if (!choca) {
						mostradas.add(limites);
					}
				}
			}
		}
	}

	/**
	 * Every point node of every series that is a StackPane, in series order and then point order.
	 */
	private List<StackPane> puntos() {
		return chart.getData().stream().flatMap(serie -> serie.getData().stream()).map(XYChart.Data::getNode)
				.filter(StackPane.class::isInstance).map(StackPane.class::cast).collect(Collectors.toList());
	}
}
