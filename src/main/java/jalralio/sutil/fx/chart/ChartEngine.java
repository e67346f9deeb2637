package jalralio.sutil.fx.chart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

import jalralio.sutil.fx.PopOver;
import jalralio.sutil.fx.util.Enumerators.Modo;

public class ChartEngine {

	/**
	 * The grouping that shows a span best: up to a month per day, up to three months per week, up
	 * to a year per month, up to two years per two months, up to three years per three months, up
	 * to five years per six months, and per year beyond.
	 */
	public static Modo getModo(LocalDate inicio, LocalDate fin) {
		long dias = ChronoUnit.DAYS.between(inicio, fin);
		if (dias <= 31) {
			return Modo.DIAS;
		} else if (dias <= 92) {
			return Modo.SEMANAS;
		} else if (dias <= 366) {
			return Modo.MESES;
		} else if (dias <= 731) {
			return Modo.BIMESTRES;
		} else if (dias <= 1096) {
			return Modo.TRIMESTRES;
		} else if (dias <= 1827) {
			return Modo.SEMESTRES;
		}
		return Modo.ANIOS;
	}

	/**
	 * A PNG image of the node. Must run on the JavaFX thread.
	 */
	public static InputStream getInputStream(Node node) {
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		try {
			ImageIO.write(SwingFXUtils.fromFXImage(node.snapshot(new SnapshotParameters(), null), null), "png", salida);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return new ByteArrayInputStream(salida.toByteArray());
	}

	/**
	 * Shows the value of a point in the pop-over while the pointer is on it. The pop-over's window
	 * may come up over the point, so it hides only when the pointer leaves both for somewhere else.
	 */
	public static void addShowPopOver(XYChart<String, Number> chart, DecimalFormat formato, PopOver pop, Label label) {
		EventHandler<MouseEvent> fuera = e -> {
			Node punto = pop.getOwnerNode();
			Point2D dentro = punto == null ? null : punto.screenToLocal(e.getScreenX(), e.getScreenY());
			if (dentro == null || !punto.contains(dentro)) {
				pop.hide();
			}
		};
		pop.getScene().setOnMouseExited(fuera);
		porPunto(chart, (data, nodo) -> {
			nodo.setOnMouseEntered(e -> {
				if (pop.isShowing() && pop.getOwnerNode() == nodo) {
					return;
				}
				label.setText(data.getXValue() + ": " + formato.format(data.getYValue()));
				pop.setContentNode(label);
				pop.show(nodo);
			});
			nodo.setOnMouseExited(fuera);
		});
	}

	public static void removeShowPopOver(XYChart<String, Number> chart) {
		porPunto(chart, (data, nodo) -> {
			nodo.setOnMouseEntered(null);
			nodo.setOnMouseExited(null);
		});
	}

	/**
	 * A tooltip on each point with its series, period and value.
	 */
	public static void addExtras(XYChart<String, Number> chart, DecimalFormat formato, PopOver pop, Label label) {
		chart.getData().forEach(serie -> serie.getData().stream().filter(data -> data.getNode() != null)
				.forEach(data -> Tooltip.install(data.getNode(), new Tooltip(
						serie.getName() + "\n" + data.getXValue() + ": " + formato.format(data.getYValue())))));
	}

	private static void porPunto(XYChart<String, Number> chart, BiConsumer<XYChart.Data<String, Number>, Node> accion) {
		chart.getData().forEach(serie -> serie.getData().stream().filter(data -> data.getNode() != null)
				.forEach(data -> accion.accept(data, data.getNode())));
	}
}
