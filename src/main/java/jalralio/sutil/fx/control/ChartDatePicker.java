package jalralio.sutil.fx.control;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * The date range of a statistics screen, with the button that asks for a search.
 */
public class ChartDatePicker extends HBox {

	private final DatePicker pickerInicio = new DatePicker(LocalDate.now().minusDays(30));
	private final DatePicker pickerFin = new DatePicker(LocalDate.now());
	private SimpleBooleanProperty generar;
	/**
	 * The range last shown for each tab's value.
	 */
	private final HashMap<Object, LocalDate[]> fechas = new HashMap<>();
	private Object actual;

	public ChartDatePicker() {
		Button boton = new Button("Generar");
		// Flipping the property is the request: its listeners run the search.
		boton.setOnAction(e -> generar.set(!generar.get()));
		getChildren().addAll(new Label("Del"), pickerInicio, new Label("al"), pickerFin, boton);
		setAlignment(Pos.CENTER_LEFT);
		setSpacing(5);
	}

	public DatePicker getPickerInicio() {
		return pickerInicio;
	}

	public DatePicker getPickerFin() {
		return pickerFin;
	}

	public LocalDate getFechaInicial() {
		return pickerInicio.getValue();
	}

	public LocalDate getFechaFinal() {
		return pickerFin.getValue();
	}

	public void setGenerar(SimpleBooleanProperty generar) {
		this.generar = generar;
	}

	/**
	 * One day is always drawn per hour, so the mode choice is disabled while both dates are equal.
	 */
	public void setChoiceSelector(ChoiceBox<?> choice) {
		choice.disableProperty().bind(Bindings.createBooleanBinding(
				() -> Objects.equals(pickerInicio.getValue(), pickerFin.getValue()), pickerInicio.valueProperty(),
				pickerFin.valueProperty()));
	}

	/**
	 * Keeps the range of the tab left and shows again the range of the tab chosen, so each kind's
	 * data is drawn with the dates it was searched for.
	 */
	public void setDates(TabEnumerator<?> tab) {
		if (actual == null) {
			// The first change leaves the tab shown at start, the first of the pane.
			actual = ((TabEnumerator<?>) tab.getTabPane().getTabs().get(0)).getEnumerator();
		}
		fechas.put(actual, new LocalDate[] { getFechaInicial(), getFechaFinal() });
		actual = tab.getEnumerator();
		LocalDate[] rango = fechas.get(actual);
		if (rango != null) {
			pickerInicio.setValue(rango[0]);
			pickerFin.setValue(rango[1]);
		}
	}
}
