package jalralio.seventase.reportes;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import javax.swing.JFrame;

import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.sutil.fx.control.Menu;
import jalralio.sutil.fx.interfaces.TableViewData;
import jalralio.sutil.fx.util.Enumerators;

/**
 * A statistics screen with a chart and a table, as the reports see it. The default methods work
 * through the screen's getters; those that change nodes run on the JavaFX thread.
 */
public interface InterfazFX {

	Pane getRoot();

	TabPane getTabPaneContenido();

	JFrame getMainFrame();

	DecimalFormat getPattern();

	SimpleBooleanProperty getProperty();

	boolean isPorMeses();

	Enumerators.CreditoClientes getSeleccion();

	XYChart<String, Number> getChart();

	TableView<TableViewData> getTabla();

	HBox getChartContainer();

	CategoryAxis getCategoryAxis();

	NumberAxis getNumberAxis();

	ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> getChartValue();

	ChoiceBox<Integer> getChoiceDia();

	Menu getMenu();

	void createMenu();

	/**
	 * Shows the chart options beside the chart, or takes them away. Callable from any thread.
	 */
	default void menu() {
		Platform.runLater(() -> {
			if (getMenu() == null) {
				createMenu();
			}
			if (!getChartContainer().getChildren().remove(getMenu())) {
				getChartContainer().getChildren().add(getMenu());
			}
		});
	}

	/**
	 * Empties the chart and the table.
	 */
	default void clean() {
		getChartValue().getValue().clear();
		getTabla().getItems().clear();
	}

	/**
	 * Empties the chart, its categories, labels and title, and the table.
	 */
	default void drop() {
		clean();
		getCategoryAxis().getCategories().clear();
		getCategoryAxis().setLabel(null);
		getChart().setTitle(null);
	}

	default void loadCss() {
		getRoot().getStylesheets().add(InterfazFX.class.getResource("estadistica.css").toExternalForm());
	}

	/**
	 * The value axis shows amounts in the screen's pattern.
	 */
	default void setUpAxis() {
		getNumberAxis().setTickLabelFormatter(new StringConverter<Number>() {
			@Override
			public String toString(Number valor) {
				return getPattern().format(valor);
			}

			@Override
			public Number fromString(String texto) {
				try {
					return getPattern().parse(texto);
				} catch (ParseException ex) {
					throw new IllegalArgumentException(ex);
				}
			}
		});
	}

	default void initChartChoice(ChoiceBox<Enumerators.Grafica> choiceChart) {
		choiceChart.getItems().setAll(Enumerators.Grafica.values());
	}

	/**
	 * Gives the line chart the look chosen: points, lines, or both. A style class hides what the
	 * look leaves out, so the points keep their labels and pop-over handlers.
	 */
	default void mutateChart(ChoiceBox<Enumerators.Grafica> choiceChart) {
		Enumerators.Grafica grafica = choiceChart.getSelectionModel().getSelectedItem();
		getChart().getStyleClass().removeAll("puntos", "lineas");
		if (grafica == Enumerators.Grafica.PUNTOS) {
			getChart().getStyleClass().add("puntos");
		} else if (grafica == Enumerators.Grafica.LINEAS) {
			getChart().getStyleClass().add("lineas");
		}
	}

	/**
	 * "Copiar" puts the selected rows, or all of them, on the clipboard as tab-separated text.
	 */
	default void setContextMenuTable(TableView<TableViewData> tabla) {
		MenuItem copiar = new MenuItem("Copiar");
		copiar.setOnAction(e -> {
			ObservableList<TableViewData> filas = tabla.getSelectionModel().getSelectedItems().isEmpty()
					? tabla.getItems() : tabla.getSelectionModel().getSelectedItems();
			ClipboardContent contenido = new ClipboardContent();
			contenido.putString(filas.stream().map(fila -> fila.getPeriodo() + "\t" + fila.getNombre() + "\t"
					+ getPattern().format(fila.getDinero())).collect(Collectors.joining("\n")));
			javafx.scene.input.Clipboard.getSystemClipboard().setContent(contenido);
		});
		tabla.setContextMenu(new ContextMenu(copiar));
	}

	/**
	 * In MESES, only the days of each month up to the one chosen in choiceDia.
	 */
	default <T extends Data> ArrayList<T> limitar(ArrayList<T> data) {
		if (!isPorMeses()) {
			return data;
		}
		int dia = getChoiceDia().getSelectionModel().getSelectedItem();
		return data.stream().filter(d -> d.getDate().getDayOfMonth() <= dia)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	default ArrayList<DataName> limitarName(ArrayList<DataName> dataExtra) {
		return limitar(dataExtra);
	}

	/**
	 * The rows dated within both dates.
	 */
	default <T extends Data> ArrayList<T> dropToDay(ArrayList<T> data, LocalDate inicio, LocalDate fin) {
		return data.stream().filter(d -> !d.getDate().isBefore(inicio) && !d.getDate().isAfter(fin))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	default ArrayList<DataName> dropToDayName(ArrayList<DataName> dataExtra, LocalDate inicio, LocalDate fin) {
		return dropToDay(dataExtra, inicio, fin);
	}
}
