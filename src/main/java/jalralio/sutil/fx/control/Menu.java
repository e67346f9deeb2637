/*
 * Stacks four option check boxes with 10-pixel spacing and padding, and hands them out through
 * getters. It attaches no handler, so what each box does is up to the code that reads it.
 */
package jalralio.sutil.fx.control;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

import jalralio.seventase.reportes.InterfazFX;

/**
 * The chart options shown beside the chart.
 */
public class Menu extends VBox {

	private final CheckBox checkBoxLabels = new CheckBox("Etiquetas");
	private final CheckBox checkBoxValores = new CheckBox("Valores");
	private final CheckBox checkBoxAnimaciones = new CheckBox("Animaciones");
	private final CheckBox checkBoxTotales = new CheckBox("Ocultar totales");

	public Menu(InterfazFX interfaz) {
		// Animaciones starts matching the chart's current setting; the other boxes start
		// unchecked.
		checkBoxAnimaciones.setSelected(interfaz.getChart().getAnimated());
		getChildren().addAll(checkBoxLabels, checkBoxValores, checkBoxAnimaciones, checkBoxTotales);
		setSpacing(10);
		setPadding(new Insets(10));
		// The minimum width equals the preferred width, so the panel does not shrink below its
		// content.
		setMinWidth(USE_PREF_SIZE);
	}

	public CheckBox getCheckBoxLabels() {
		return checkBoxLabels;
	}

	public CheckBox getCheckBoxValores() {
		return checkBoxValores;
	}

	public CheckBox getCheckBoxAnimaciones() {
		return checkBoxAnimaciones;
	}

	public CheckBox getCheckBoxTotales() {
		return checkBoxTotales;
	}
}
