/*
 * Builds a Swing panel that hosts a JavaFX InterfazCliente and fills it with client credit
 * statistics for the RECUPERADO, OTORGADO or combined RECUPERADO_OTORGADO selection. The expected
 * order is the constructor, then initEntityManagerFactory, then constructorFX, which creates the
 * formatter, the PDF and Excel builders and the scene, and listens on generarProperty. Each change
 * of that property calls buscar, which runs a GlassPaneWorker. The worker queries
 * EstadisticaController, refills one of the interface's four lists (data, dataTime, dataExtra,
 * dataTimeExtra) and then calls procesar. getExcel, getPrint and isEmpty read those same lists
 * back, choosing among them by the selection, the per-hour flag and the period mode.
 */
package jalralio.seclientecrede;

import com.sun.javafx.PlatformUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.paint.Color;

import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JasperPrint;

import org.jdesktop.application.Action;

import jalralio.seclientecrede.fx.InterfazCliente;
import jalralio.selemento.FxElement;
import jalralio.selemento.PanelElement;
import jalralio.seventase.fx.FXNotSupportedHelper;
import jalralio.seventase.reportes.ExcelBuilder;
import jalralio.seventase.reportes.InterfazFX;
import jalralio.seventase.reportes.ObjetoBuilder;
import jalralio.seventase.reportes.PDFBuilder;
import jalralio.seventase.reportes.ReportBuilder;
import jalralio.seventase.reportes.SimpleObjetoBimestral;
import jalralio.seventase.reportes.SimpleObjetoMensual;
import jalralio.seventase.reportes.SimpleObjetoSemanal;
import jalralio.seventase.reportes.SimpleObjetoSemestral;
import jalralio.seventase.reportes.SimpleObjetoTiempo;
import jalralio.seventase.reportes.SimpleObjetoTrimestral;
import jalralio.smodulos.controller.ConcentradorController;
import jalralio.smodulos.controller.EstadisticaController;
import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.smodulos.controller.MonedaController;
import jalralio.sutil.com.GlassPaneWorker;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.css.JavaFXCssUtil;
import jalralio.sutil.fx.util.Enumerators;
import jalralio.sutil.fx.util.Enumerators.CreditoClientes;
import jalralio.system.CurrencySystem;

public class PClienteCredE extends PanelElement implements FxElement, ReportBuilder {

	private static final long serialVersionUID = 5952772784050779084L;

	/**
	 * Every query in the worker goes through this controller, and it also supplies the number
	 * pattern, the company name and the logo used by the reports.
	 */
	EstadisticaController estadisticaController;
	JFXPanel panelFX;
	Scene scene;
	InterfazCliente interfaz;
	/**
	 * Shared with InterfazCliente as a trigger. A change listener fires only when the value
	 * actually flips, so every flip in either direction starts a search, while setting the value
	 * it already holds does nothing.
	 */
	SimpleBooleanProperty generarProperty = new SimpleBooleanProperty(false);
	ConcentradorController concentradorController;
	MonedaController monedaController;
	/**
	 * Both builders are created once in constructorFX with the same company name and pattern. They
	 * stay null if constructorFX returned early or failed.
	 */
	PDFBuilder pdfBuilder;
	ExcelBuilder excelBuilder;
	/**
	 * Resolved in constructorFX. The formatter, both builders and getPattern all use this one
	 * string.
	 */
	String pattern;

	/**
	 * Read only in constructorFX, so it must be set before that call. When it is true and
	 * CurrencySystem offers a non-empty simple pattern, that pattern replaces the one built from
	 * the controller.
	 */
	public boolean currency = true;


	/**
	 * Creating the JFXPanel starts the JavaFX runtime. Any exception here is printed and logged,
	 * and construction still finishes, leaving the fields after the failing step null.
	 */
	public PClienteCredE() {
		initComponents();
		try {
			estadisticaController = new EstadisticaController();
			panelFX = new JFXPanel();
			JavaFXCssUtil.checkEnvironment();
		} catch (Exception ex) {
			System.out.println("Estadisticas > SEClienteCredE > Constructor: " + ex.getMessage());
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Must run after the constructor and before any search or report, because every later method
	 * dereferences interfaz.
	 */
	public void constructorFX() {
		// Windows releases before Vista get the not-supported view instead. The early return
		// leaves interfaz, scene and the builders null.
		if (PlatformUtil.isWindows() && !PlatformUtil.isWinVistaOrLater()) {
			FXNotSupportedHelper.setNotSupporte(this);
			return;
		}
		try {
			// initComponents set a BorderLayout, so adding without a constraint places the FX
			// panel in the center, where it fills the panel.
			this.add(panelFX);
			// With a controller pattern P, this gives "P #,##0.00". For example, with the prefix
			// "$" and comma grouping with dot decimals, 1234.5 formats as "$ 1,234.50".
			pattern = estadisticaController.getPattern() + " #,##0.00";

			// Both checks on the simple pattern are needed because it may be null or empty. In
			// either case the pattern built above is kept.
			if (currency && CurrencySystem.getSimplePattern() != null
					&& !CurrencySystem.getSimplePattern().isEmpty()) {
				pattern = CurrencySystem.getSimplePattern();
				System.out.println("Pattern: " + pattern);
			}

			// DecimalFormat takes its symbols from the default locale, so grouping and decimal
			// marks follow it rather than the pattern's literal characters.
			DecimalFormat formatter = new DecimalFormat(pattern);
			String nombreEmpresa = estadisticaController.getNombreEmpresa();
			// The interface receives the trigger property, the formatter and the main frame. Its
			// lists and controls are what the worker and the report methods read and write.
			interfaz = new InterfazCliente(generarProperty, formatter, getMainFrame());
			pdfBuilder = new PDFBuilder(nombreEmpresa, (byte) 4, pattern);
			excelBuilder = new ExcelBuilder(nombreEmpresa, (byte) 4, pattern);
			scene = new Scene(interfaz, Color.WHITE);
			panelFX.setScene(scene);
			// The listener ignores the new value and searches on every change. buscar then decides
			// whether a run is already in progress.
			generarProperty.addListener((ob, oldValue, newValue) -> {
				System.out.println("buscando");
				buscar();
			});
		} catch (Exception ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Estadisticas > SEClienteCredE > ConstructorFX",
					ex);
		}
	}

	/**
	 * Sets the factory on the same controller that the constructor created. If the constructor
	 * failed before creating it, the call throws inside this try and is only logged.
	 */
	public void initEntityManagerFactory(EntityManagerFactory emf) {
		try {
			estadisticaController.setEntityManagerFactory(emf);
		} catch (Exception ex) {
			System.out.println("Estadisticas > SEClienteCredE > EMF: " + ex.getMessage());
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Holds the current search worker. buscar replaces it once it is done, because a
	 * SwingWorker-style worker runs at most once.
	 */
	GlassPaneWorker worker;

	/**
	 * Builds a new worker but does not start it. The work reads the dates and the mode from
	 * interfaz, fills the list that matches the selection, and ends with interfaz.procesar.
	 * procesar runs even when noData was shown, and after noData the list just cleared stays
	 * empty.
	 */
	public void createWorker() {
		worker = new GlassPaneWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				// These two flags are set before any data is loaded, so the interface regenerates
				// both the chart and the table on this run.
				interfaz.generatedChart = true;
				interfaz.generatedTable = true;
				// Records the mode this run used. The report methods instead read choiceBoxModo's
				// selection at the moment they are called.
				interfaz.lastModo = interfaz.choiceBoxModo.getSelectionModel().getSelectedItem();
				// Per-hour data is used when the two dates are equal or the mode is HORAS. For
				// example, a single-day range in MESES mode is still loaded per hour.
				interfaz.setPorHoras(interfaz.getFechaInicial().isEqual(interfaz.getFechaFinal())
						|| interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() == Enumerators.Modo.HORAS);
				// This warns only in the single-day case where the user picked a mode other than
				// HORAS, because that is the case where the chosen mode is silently overridden.
				if (interfaz.getFechaInicial().isEqual(interfaz.getFechaFinal())
						&& interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() != Enumerators.Modo.HORAS) {

					JOptionPane.showMessageDialog(getMainFrame(),
							"La gráfica se generará por horas por ser la fecha inicial igual a la fecha final.");
				}
				// Each selection either follows the per-hour path into dataTime or dataTimeExtra,
				// or chooses one of three controller queries by period. AUTOMATICO, DIAS, SEMANAS
				// and MESES use the base query, BIMESTRES, TRIMESTRES and SEMESTRES use the Mes
				// query, and ANIOS uses the Anio query.
				switch (interfaz.getSeleccion()) {
				case RECUPERADO:

					if (interfaz.getFechaInicial().isEqual(interfaz.getFechaFinal())
							|| interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() == Enumerators.Modo.HORAS) {

						// The list is cleared before the query runs, so an empty result leaves no
						// stale points from an earlier search.
						interfaz.dataTime.get(interfaz.getSeleccion()).clear();
						ArrayList<DataTime> data = estadisticaController
								.getAbonoClientesTime(interfaz.getFechaInicial(), interfaz.getFechaFinal());

						if (data.isEmpty()) {
							noData();
						} else {
							interfaz.dataTime.get(interfaz.getSeleccion()).addAll(data);
						}
					} else {

						// HORAS cannot reach this switch because it was routed to the per-hour
						// branch above. The default case leaves the list untouched.
						switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {

						case AUTOMATICO:
						case DIAS:
						case SEMANAS:
						case MESES:

							interfaz.data.get(interfaz.getSeleccion()).clear();
							ArrayList<Data> A = estadisticaController.getAbonoClientes(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());

							if (A.isEmpty()) {
								noData();
							} else {
								interfaz.data.get(interfaz.getSeleccion()).addAll(A);
							}

							break;
						case BIMESTRES:
						case TRIMESTRES:
						case SEMESTRES:

							// These three modes share one query. The grouping into two-, three- or
							// six-month periods happens later in ObjetoBuilder, when a report is
							// built.
							interfaz.data.get(interfaz.getSeleccion()).clear();
							ArrayList<Data> B = estadisticaController.getAbonoClientesMes(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());

							if (B.isEmpty()) {
								noData();
							} else {
								interfaz.data.get(interfaz.getSeleccion()).addAll(B);
							}

							break;

						case ANIOS:
							interfaz.data.get(interfaz.getSeleccion()).clear();
							ArrayList<Data> C = estadisticaController.getAbonoClientesAnio(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());

							if (C.isEmpty()) {
								noData();
							} else {
								interfaz.data.get(interfaz.getSeleccion()).addAll(C);
							}

							break;
						default:
							break;
						}

					}

					break;
				case OTORGADO:
					if (interfaz.getFechaInicial().isEqual(interfaz.getFechaFinal())
							|| interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() == Enumerators.Modo.HORAS) {
						ArrayList<DataTime> time = estadisticaController
								.getCreditoAClientesTime(interfaz.getFechaInicial(), interfaz.getFechaFinal());
						// Here the query runs before the list is cleared. The result is the same
						// as in RECUPERADO, because the list is only refilled after the query
						// returns.
						interfaz.dataTime.get(interfaz.getSeleccion()).clear();

						if (time.isEmpty()) {
							noData();
						} else {
							interfaz.dataTime.get(interfaz.getSeleccion()).addAll(time);
						}
					} else {

						switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {

						case AUTOMATICO:
						case DIAS:
						case SEMANAS:
						case MESES:
							interfaz.data.get(interfaz.getSeleccion()).clear();
							ArrayList<Data> A = estadisticaController.getCreditoAClientes(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							if (A.isEmpty()) {
								noData();
							} else {
								interfaz.data.get(interfaz.getSeleccion()).addAll(A);
							}

							break;
						case BIMESTRES:
						case TRIMESTRES:
						case SEMESTRES:
							interfaz.data.get(interfaz.getSeleccion()).clear();
							ArrayList<Data> B = estadisticaController.getCreditoAClientesMes(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							if (B.isEmpty()) {
								noData();
							} else {
								interfaz.data.get(interfaz.getSeleccion()).addAll(B);
							}

							break;

						case ANIOS:
							interfaz.data.get(interfaz.getSeleccion()).clear();
							ArrayList<Data> C = estadisticaController.getCreditoAClientesAnio(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							if (C.isEmpty()) {
								noData();
							} else {
								interfaz.data.get(interfaz.getSeleccion()).addAll(C);
							}

							break;

						default:
							break;
						}
					}
					break;
				// noData is called only when both series are empty. If just one series has rows,
				// only that series is added and no message appears.
				case RECUPERADO_OTORGADO:
					if (interfaz.getFechaInicial().isEqual(interfaz.getFechaFinal())
							|| interfaz.choiceBoxModo.getSelectionModel().getSelectedItem() == Enumerators.Modo.HORAS) {

						ArrayList<DataTime> a = estadisticaController.getAbonoClientesTime(interfaz.getFechaInicial(),
								interfaz.getFechaFinal());
						ArrayList<DataTime> b = estadisticaController.getCreditoAClientesTime(interfaz.getFechaInicial(),
								interfaz.getFechaFinal());
						// The combined per-hour list is cleared whether or not rows come back.
						interfaz.dataTimeExtra.clear();
						if (a.isEmpty() && b.isEmpty()) {
							noData();
						} else {
							// Each hourly row is re-tagged with an index and a label, 0 with
							// "Abonos" and 1 with "Creditos", so one list can hold both series and
							// keep them apart. All abono rows come first.
							interfaz.dataTimeExtra.addAll(a.stream()
									.map(i -> new DataNameTime(0, "Abonos", i.getDinero(), i.getTime()))
									.collect(Collectors.toCollection(ArrayList::new)));
							interfaz.dataTimeExtra.addAll(b.stream()
									.map(i -> new DataNameTime(1, "Creditos", i.getDinero(), i.getTime()))
									.collect(Collectors.toCollection(ArrayList::new)));
						}
					} else {
						// Cleared once before the period switch, so every mode below starts from
						// an empty combined list.
						interfaz.dataExtra.clear();
						switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
						case AUTOMATICO:
						case DIAS:
						case SEMANAS:
						case MESES: {
							ArrayList<Data> a = estadisticaController.getAbonoClientes(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							ArrayList<Data> b = estadisticaController.getCreditoAClientes(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							if (a.isEmpty() && b.isEmpty()) {
								noData();
							} else {
								// This maps the per-period rows the same way, keeping each row's
								// money and date and adding index 0 "Abonos" or 1 "Creditos".
								interfaz.dataExtra.addAll(a.stream().map(i -> new DataName(0, "Abonos", i.getMoney(), i.getDate()))
										.collect(Collectors.toCollection(ArrayList::new)));
								interfaz.dataExtra.addAll(
										b.stream().map(i -> new DataName(1, "Creditos", i.getMoney(), i.getDate()))
												.collect(Collectors.toCollection(ArrayList::new)));
							}
						}
							break;
						case BIMESTRES:
						case TRIMESTRES:
						case SEMESTRES: {
							ArrayList<Data> c = estadisticaController.getAbonoClientesMes(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							ArrayList<Data> d = estadisticaController.getCreditoAClientesMes(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							if (c.isEmpty() && d.isEmpty()) {
								noData();
							} else {
								interfaz.dataExtra.addAll(c.stream().map(i -> new DataName(0, "Abonos", i.getMoney(), i.getDate()))
										.collect(Collectors.toCollection(ArrayList::new)));
								interfaz.dataExtra.addAll(
										d.stream().map(i -> new DataName(1, "Creditos", i.getMoney(), i.getDate()))
												.collect(Collectors.toCollection(ArrayList::new)));
							}

						}
							break;
						case ANIOS: {
							ArrayList<Data> e = estadisticaController.getAbonoClientesAnio(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							ArrayList<Data> f = estadisticaController.getCreditoAClientesAnio(interfaz.getFechaInicial(),
									interfaz.getFechaFinal());
							if (e.isEmpty() && f.isEmpty()) {
								noData();
							} else {
								interfaz.dataExtra
										.addAll(e.stream().map(i -> new DataName(0, "Abonos", i.getMoney(), i.getDate()))
												.collect(Collectors.toCollection(ArrayList::new)));
								interfaz.dataExtra.addAll(
										f.stream().map(i -> new DataName(1, "Creditos", i.getMoney(), i.getDate()))
												.collect(Collectors.toCollection(ArrayList::new)));
							}

						}
							break;
						default:
							break;
						}
					}
				default:
					break;
				}
				// procesar runs on the worker thread after the lists are filled. The interface
				// must pick up the new contents from there.
				interfaz.procesar();
				return null;
			}
		};
	}

	/**
	 * Any change of generarProperty calls this action, and it can also be invoked directly.
	 */
	@Action
	public void buscar() {
		// A new worker is made when there is none or the last one is done. A worker that has been
		// created but not yet started is reused.
		if (worker == null) {
			createWorker();
		} else if (worker.isDone()) {
			createWorker();
		} else if (worker.getState() == SwingWorker.StateValue.STARTED) {
			return;
		}

		// The color is a light grey with alpha 180 out of 255, and it is passed to the worker
		// together with the main frame and the waiting message.
		worker.execute(new java.awt.Color(235, 235, 235, 180), getMainFrame(),
				"Creando Estadísticas, espere un momento por favor.", null);
		return;
	}

	/**
	 * Shows the message first. It then queues drop on the JavaFX thread, because interfaz is a
	 * JavaFX node and this method is reached from the worker thread.
	 */
	private void noData() {
		JOptionPane.showMessageDialog(getMainFrame(), "No se encontro información, intenta con fechas diferentes.");
		Platform.runLater(() -> {
			interfaz.drop();
		});
	}

	/**
	 * Chooses the Excel layout from the per-hour flag stored by the last search, the current
	 * selection and the mode currently selected. It returns the builder's file, or, when no branch
	 * matched, destino's path with ".xls" appended.
	 */
	@Override
	public File getExcel(File destino) {

		// Per-hour data is exported without grouping. The combined list uses the builder variant
		// that also writes the series name.
		if (interfaz.isPorHoras()) {
			switch (interfaz.getSeleccion()) {
			case RECUPERADO:
				return excelBuilder.buildReportePorHoras(interfaz.dataTime.get(CreditoClientes.RECUPERADO), destino,
						"Crédito Recuperado");
			case OTORGADO:
				return excelBuilder.buildReportePorHoras(interfaz.dataTime.get(CreditoClientes.OTORGADO), destino,
						"Crédito Otorgado");
			case RECUPERADO_OTORGADO:
				return excelBuilder.buildReportePorHorasNombre(interfaz.dataTimeExtra, destino,
						"Crédito Otorgado / Recuperado");
			default:
				break;
			}
		}
		// The kind argument is 0 for OTORGADO and 1 for RECUPERADO. The combined selection passes
		// 2 in its own branch below.
		int tipo = interfaz.getSeleccion() == CreditoClientes.OTORGADO ? 0 : 1;
		// RECUPERADO has no body of its own and falls through, so both single selections share one
		// branch keyed by getSeleccion.
		switch (interfaz.getSeleccion()) {
		case RECUPERADO:

		case OTORGADO:
			switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
			case AUTOMATICO:
				// Collects the distinct days in ascending order so that ChartEngine can pick a
				// period from the first and last. For example, rows on days 5, 10 and 5 give [5,
				// 10].
				ArrayList<LocalDate> fechas = interfaz.data.get(interfaz.getSeleccion()).stream()
						.map(i -> i.getDate()).distinct().sorted().collect(Collectors.toCollection(ArrayList::new));
				// With zero or one distinct day there is no range to judge, so the weekly layout
				// is used.
				if (fechas.size() > 1) {
					Enumerators.Modo modo = ChartEngine.getModo(fechas.get(0), fechas.get(fechas.size() - 1));
					switch (modo) {
					// MESES and ANIOS both map to the monthly export. No yearly Excel layout is
					// used here.
					case MESES:
					case ANIOS:
						// Crear los datos de los meses
						ArrayList<SimpleObjetoMensual> meses = ObjetoBuilder
								.getMeses(interfaz.data.get(interfaz.getSeleccion()));
						// Crear el Excel
						return excelBuilder.buildReporteMensual(meses, destino, tipo);
					case BIMESTRES:
						ArrayList<SimpleObjetoBimestral> bimestres = ObjetoBuilder
								.getBimestres(interfaz.data.get(interfaz.getSeleccion()));
						return excelBuilder.buildReporteBimestral(bimestres, destino, tipo);
					case TRIMESTRES:

						ArrayList<SimpleObjetoTrimestral> trimestre = ObjetoBuilder
								.getTrimestres(interfaz.data.get(interfaz.getSeleccion()));
						return excelBuilder.buildReporteTrimestral(trimestre, destino, tipo);
					case SEMESTRES:

						ArrayList<SimpleObjetoSemestral> semestres = ObjetoBuilder
								.getSemestres(interfaz.data.get(interfaz.getSeleccion()));
						return excelBuilder.buildReporteSemestral(semestres, destino, tipo);
					case DIAS:
					case SEMANAS:
						ArrayList<SimpleObjetoSemanal> semanas = ObjetoBuilder
								.getSemanas(interfaz.data.get(interfaz.getSeleccion()));
						return excelBuilder.buildReporteSemanal(semanas, destino, tipo);
					default:
						break;
					}
				} else {
					ArrayList<SimpleObjetoSemanal> semanas = ObjetoBuilder
							.getSemanas(interfaz.data.get(interfaz.getSeleccion()));
					return excelBuilder.buildReporteSemanal(semanas, destino, tipo);
				}
				// Reached only when getModo returns a mode not listed above. It then falls to the
				// ".xls" fallback at the end.
				break;
			case DIAS:
			case SEMANAS:
				ArrayList<SimpleObjetoSemanal> semanas = ObjetoBuilder
						.getSemanas(interfaz.data.get(interfaz.getSeleccion()));
				return excelBuilder.buildReporteSemanal(semanas, destino, tipo);
			case MESES:
			case ANIOS:
				// Crear los datos de los meses
				ArrayList<SimpleObjetoMensual> meses = ObjetoBuilder
						.getMeses(interfaz.data.get(interfaz.getSeleccion()));
				// Crear el Excel
				return excelBuilder.buildReporteMensual(meses, destino, tipo);
			case BIMESTRES:
				ArrayList<SimpleObjetoBimestral> bimestres = ObjetoBuilder
						.getBimestres(interfaz.data.get(interfaz.getSeleccion()));
				return excelBuilder.buildReporteBimestral(bimestres, destino, tipo);
			case TRIMESTRES:

				ArrayList<SimpleObjetoTrimestral> trimestre = ObjetoBuilder
						.getTrimestres(interfaz.data.get(interfaz.getSeleccion()));
				return excelBuilder.buildReporteTrimestral(trimestre, destino, tipo);
			case SEMESTRES:

				ArrayList<SimpleObjetoSemestral> semestres = ObjetoBuilder
						.getSemestres(interfaz.data.get(interfaz.getSeleccion()));
				return excelBuilder.buildReporteSemestral(semestres, destino, tipo);

			default:
				break;
			}

			break;
		// The combined export uses the ConNombre groupings, which keep the "Abonos" and "Creditos"
		// tags, and always passes kind 2.
		case RECUPERADO_OTORGADO:
			switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
			case AUTOMATICO:
				// This is the same first-to-last date range rule as above, applied to the combined
				// list.
				ArrayList<LocalDate> fechas = interfaz.dataExtra.stream().map(i -> i.getDate()).distinct().sorted()
						.collect(Collectors.toCollection(ArrayList::new));
				if (fechas.size() > 1) {
					Enumerators.Modo modo = ChartEngine.getModo(fechas.get(0), fechas.get(fechas.size() - 1));
					switch (modo) {
					case MESES:
					case ANIOS:
						ArrayList<SimpleObjetoMensual> meses = ObjetoBuilder.getMesesConNombre(interfaz.dataExtra);
						return excelBuilder.buildReporteMensual(meses, destino, 2);
					case BIMESTRES:
						ArrayList<SimpleObjetoBimestral> bimestres = ObjetoBuilder
								.getBimestresConNombre(interfaz.dataExtra);
						return excelBuilder.buildReporteBimestral(bimestres, destino, 2);
					case TRIMESTRES:
						ArrayList<SimpleObjetoTrimestral> trimestres = ObjetoBuilder
								.getTrimestresConNombre(interfaz.dataExtra);
						return excelBuilder.buildReporteTrimestral(trimestres, destino, 2);

					case SEMESTRES:
						ArrayList<SimpleObjetoSemestral> semestres = ObjetoBuilder
								.getSemestresConNombre(interfaz.dataExtra);

						return excelBuilder.buildReporteSemestral(semestres, destino, 2);
					case DIAS:
					case SEMANAS:
						ArrayList<SimpleObjetoSemanal> semanas = ObjetoBuilder
								.getSemanasConNombre(interfaz.dataExtra);
						return excelBuilder.buildReporteSemanal(semanas, destino, 2);
					default:
						break;
					}
				} else {
					ArrayList<SimpleObjetoSemanal> semanas = ObjetoBuilder.getSemanasConNombre(interfaz.dataExtra);
					return excelBuilder.buildReporteSemanal(semanas, destino, 2);
				}
				break;
			case DIAS:
			case SEMANAS:
				ArrayList<SimpleObjetoSemanal> semanas = ObjetoBuilder
						.getSemanasConNombre(interfaz.dataExtra);
				return excelBuilder.buildReporteSemanal(semanas, destino, 2);
			case MESES:
			case ANIOS:
				ArrayList<SimpleObjetoMensual> meses = ObjetoBuilder.getMesesConNombre(interfaz.dataExtra);
				return excelBuilder.buildReporteMensual(meses, destino, 2);
			case BIMESTRES:
				ArrayList<SimpleObjetoBimestral> bimestres = ObjetoBuilder
						.getBimestresConNombre(interfaz.dataExtra);
				return excelBuilder.buildReporteBimestral(bimestres, destino, 2);
			case TRIMESTRES:
				ArrayList<SimpleObjetoTrimestral> trimestres = ObjetoBuilder
						.getTrimestresConNombre(interfaz.dataExtra);
				return excelBuilder.buildReporteTrimestral(trimestres, destino, 2);
			case SEMESTRES:
				ArrayList<SimpleObjetoSemestral> semestres = ObjetoBuilder
						.getSemestresConNombre(interfaz.dataExtra);
				return excelBuilder.buildReporteSemestral(semestres, destino, 2);
			default:
				break;
			}

		default:
			break;
		}
		// No workbook is written by this method on this path, so the returned file may not exist.
		// For example, destino /tmp/reporte gives /tmp/reporte.xls.
		return new File(destino.getAbsolutePath() + ".xls");
	}

	/**
	 * Builds the printable report from the chart container plus the table data for the current
	 * selection and mode. It returns null when no branch matches.
	 */
	@Override
	public JasperPrint getPrint() {
		// The container holds the settings menu as an extra child, which is removed when present
		// so that it does not appear in the chart image.
		if (interfaz.getChartContainer().getChildren().size() > 1) {
			interfaz.getChartContainer().getChildren().remove(interfaz.menu);
		}
		// selectChart runs before the node is captured, so the report shows the chart that
		// selectChart leaves in the container.
		interfaz.selectChart();
		Node node = interfaz.getChartContainer();
		// The kind for the report's title, as in getExcel: 0 OTORGADO, 1 RECUPERADO, 2 combined.
		int tipo = interfaz.getSeleccion() == CreditoClientes.OTORGADO ? 0
				: interfaz.getSeleccion() == CreditoClientes.RECUPERADO ? 1 : 2;
		// One variable serves every weekly branch in both switches below.
		ArrayList<SimpleObjetoSemanal> semanas;
		// Per-hour reports pass a title and a column label. Only the combined report passes
		// "Tipo", because its rows carry the series name.
		if (interfaz.isPorHoras()) {
			switch (interfaz.getSeleccion()) {
			case OTORGADO:
				ArrayList<SimpleObjetoTiempo> A = ObjetoBuilder
						.toSimpleObjetoTiempo(interfaz.dataTime.get(CreditoClientes.OTORGADO));
				return pdfBuilder.buildJasperPrintHoras(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), "Otorgado", "", A);

			case RECUPERADO:
				ArrayList<SimpleObjetoTiempo> B = ObjetoBuilder
						.toSimpleObjetoTiempo(interfaz.dataTime.get(CreditoClientes.RECUPERADO));
				return pdfBuilder.buildJasperPrintHoras(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), "Recuperado", "", B);
			case RECUPERADO_OTORGADO:
				ArrayList<SimpleObjetoTiempo> C = ObjetoBuilder
						.toSimpleObjetoTiempoName(interfaz.dataTimeExtra);
				return pdfBuilder.buildJasperPrintHoras(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), "Otorgado / Recuperado", "Tipo", C);
			default:
				break;
			}
		}
		// The period choice mirrors getExcel, but each branch passes the chart image and the logo
		// to a JasperPrint builder.
		switch (interfaz.getSeleccion()) {
		case RECUPERADO:
		case OTORGADO:
			switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
			case AUTOMATICO:
				ArrayList<LocalDate> fechas = interfaz.data.get(interfaz.getSeleccion()).stream()
						.map(i -> i.getDate()).distinct().sorted().collect(Collectors.toCollection(ArrayList::new));
				if (fechas.size() > 1) {
					Enumerators.Modo modo = ChartEngine.getModo(fechas.get(0), fechas.get(fechas.size() - 1));
					switch (modo) {
					case MESES:
					// As in getExcel, MESES and ANIOS both produce the monthly layout.
					case ANIOS:
						// Crear los datos de los meses
						ArrayList<SimpleObjetoMensual> meses = ObjetoBuilder
								.getMeses(interfaz.data.get(interfaz.getSeleccion()));
						return pdfBuilder.buildJasperPrintMensual(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, meses);
					case BIMESTRES:
						ArrayList<SimpleObjetoBimestral> bimestres = ObjetoBuilder
								.getBimestres(interfaz.data.get(interfaz.getSeleccion()));
						return pdfBuilder.buildJasperPrintBimestral(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, bimestres);
					case TRIMESTRES:

						ArrayList<SimpleObjetoTrimestral> trimestres = ObjetoBuilder
								.getTrimestres(interfaz.data.get(interfaz.getSeleccion()));
						return pdfBuilder.buildJasperPrintTrimestral(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, trimestres);

					case SEMESTRES:

						ArrayList<SimpleObjetoSemestral> semestres = ObjetoBuilder
								.getSemestres(interfaz.data.get(interfaz.getSeleccion()));
						return pdfBuilder.buildJasperPrintSemestral(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, semestres);
					case DIAS:
					case SEMANAS:
						semanas = ObjetoBuilder.getSemanas(interfaz.data.get(interfaz.getSeleccion()));
						return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, semanas);
					default:
						break;
					}

				} else {
					semanas = ObjetoBuilder.getSemanas(interfaz.data.get(interfaz.getSeleccion()));
					return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(),
							ChartEngine.getInputStream(node), tipo, semanas);
				}
				break;
			case DIAS:
			case SEMANAS:
				semanas = ObjetoBuilder.getSemanas(interfaz.data.get(interfaz.getSeleccion()));
				return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, semanas);
			case MESES:
			case ANIOS:
				// Crear los datos de los meses
				ArrayList<SimpleObjetoMensual> meses = ObjetoBuilder
						.getMeses(interfaz.data.get(interfaz.getSeleccion()));
				return pdfBuilder.buildJasperPrintMensual(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, meses);
			case BIMESTRES:
				ArrayList<SimpleObjetoBimestral> bimestres = ObjetoBuilder
						.getBimestres(interfaz.data.get(interfaz.getSeleccion()));
				return pdfBuilder.buildJasperPrintBimestral(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, bimestres);
			case TRIMESTRES:

				ArrayList<SimpleObjetoTrimestral> trimestres = ObjetoBuilder
						.getTrimestres(interfaz.data.get(interfaz.getSeleccion()));
				return pdfBuilder.buildJasperPrintTrimestral(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, trimestres);

			case SEMESTRES:

				ArrayList<SimpleObjetoSemestral> semestres = ObjetoBuilder
						.getSemestres(interfaz.data.get(interfaz.getSeleccion()));
				return pdfBuilder.buildJasperPrintSemestral(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, semestres);

			default:
				break;
			}
			break;
		// For the combined selection, tipo is 2, as set above.
		case RECUPERADO_OTORGADO:
			switch (interfaz.choiceBoxModo.getSelectionModel().getSelectedItem()) {
			case AUTOMATICO:
				ArrayList<LocalDate> dates = interfaz.dataExtra.stream().map(i -> i.getDate()).distinct().sorted()
						.collect(Collectors.toCollection(ArrayList::new));
				if (dates.size() > 1) {
					Enumerators.Modo modo = ChartEngine.getModo(dates.get(0), dates.get(dates.size() - 1));
					switch (modo) {
					case MESES:
					case ANIOS:
						ArrayList<SimpleObjetoMensual> meses = ObjetoBuilder.getMesesConNombre(interfaz.dataExtra);
						return pdfBuilder.buildJasperPrintMensualConNombre(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, meses);
					case BIMESTRES:

						ArrayList<SimpleObjetoBimestral> bimestres = ObjetoBuilder
								.getBimestresConNombre(interfaz.dataExtra);
						return pdfBuilder.buildJasperPrintBimestralConNombre(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, bimestres);
					case TRIMESTRES:

						ArrayList<SimpleObjetoTrimestral> trimestres = ObjetoBuilder
								.getTrimestresConNombre(interfaz.dataExtra);
						return pdfBuilder.buildJasperPrintTrimestralConNombre(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, trimestres);
					case SEMESTRES:

						ArrayList<SimpleObjetoSemestral> semestres = ObjetoBuilder
								.getSemestresConNombre(interfaz.dataExtra);
						return pdfBuilder.buildJasperPrintSemestralConNombre(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, semestres);
					case DIAS:
					case SEMANAS:
						semanas = ObjetoBuilder.getSemanasConNombre(interfaz.dataExtra);
						// Unlike the other combined periods, the weekly report uses the plain
						// builder, passing the named weeks and kind 2.
						return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(),
								ChartEngine.getInputStream(node), tipo, semanas);
					default:
						break;
					}
				} else {
					semanas = ObjetoBuilder.getSemanasConNombre(interfaz.dataExtra);
					return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(),
							ChartEngine.getInputStream(node), tipo, semanas);
				}
				break;
			case DIAS:
			case SEMANAS:
				semanas = ObjetoBuilder.getSemanasConNombre(interfaz.dataExtra);
				return pdfBuilder.buildJasperPrintSemanal(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, semanas);
			case MESES:
			case ANIOS:
				// Crear los datos de los meses
				ArrayList<SimpleObjetoMensual> meses = ObjetoBuilder.getMesesConNombre(interfaz.dataExtra);
				return pdfBuilder.buildJasperPrintMensualConNombre(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, meses);
			case BIMESTRES:

				ArrayList<SimpleObjetoBimestral> bimestres = ObjetoBuilder.getBimestresConNombre(interfaz.dataExtra);
				return pdfBuilder.buildJasperPrintBimestralConNombre(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, bimestres);
			case TRIMESTRES:

				ArrayList<SimpleObjetoTrimestral> trimestres = ObjetoBuilder.getTrimestresConNombre(interfaz.dataExtra);
				return pdfBuilder.buildJasperPrintTrimestralConNombre(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, trimestres);
			case SEMESTRES:

				ArrayList<SimpleObjetoSemestral> semestres = ObjetoBuilder.getSemestresConNombre(interfaz.dataExtra);
				return pdfBuilder.buildJasperPrintSemestralConNombre(estadisticaController.getLogo(),
						ChartEngine.getInputStream(node), tipo, semestres);
			default:
				break;
			}
		default:
			break;
		}
		// Returning null tells the caller that no report could be built for this combination.
		return null;
	}

	/**
	 * Reports whether the list the reports would read is empty. That list depends on the selection
	 * and the per-hour flag from the last search.
	 */
	@Override
	public boolean isEmpty() {
		switch (interfaz.getSeleccion()) {
		case RECUPERADO:
		case OTORGADO:
			if (interfaz.isPorHoras()) {
				return interfaz.dataTime.get(interfaz.getSeleccion()).isEmpty();
			} else {
				return interfaz.data.get(interfaz.getSeleccion()).isEmpty();
			}
		case RECUPERADO_OTORGADO:
			if (interfaz.isPorHoras()) {
				return interfaz.dataTimeExtra.isEmpty();
			} else {
				return interfaz.dataExtra.isEmpty();
			}
		// A selection outside the three known ones counts as not empty.
		default:
			return false;
		}
	}

	/**
	 * Like the other actions below, this one only hands off to the matching report helper, which
	 * works on the methods above.
	 */
	@Action
	public void email() {
		executeEmail();
	}

	@Action
	public void pdf() {
		buildPDF();
	}

	@Action
	public void verpdf() {
		showPDF();
	}

	@Action
	public void excel() {
		buildExcel();
	}

	@Action
	public void imprimir() {
		executePrint();
	}

	@Action
	public void png() {
		buildPicture();
	}

	@Action
	public void configurar() {
		interfaz.menu();
	}

	/**
	 * Clears every list in both maps and both combined lists, and then resets the view with drop.
	 */
	@Action
	public void limpiar() {
		// runLater returns at once, so the dialog below may appear before the JavaFX thread has
		// run the clearing.
		Platform.runLater(() -> {
			interfaz.data.keySet().forEach(key -> interfaz.data.get(key).clear());
			interfaz.dataTime.keySet().forEach(key -> interfaz.dataTime.get(key).clear());
			interfaz.dataExtra.clear();
			interfaz.dataTimeExtra.clear();
			interfaz.drop();
			System.gc();
		});
		JOptionPane.showMessageDialog(getMainFrame(), "Los datos de la gráfica y tabla se han eliminado.");
	}

	/**
	 * These three bodies are empty. Their names match the strings procesarPermisos looks up in
	 * getListaAcciones.
	 */
	@Action
	public void tabRecuperado() {
	}

	@Action
	public void tabOtorgado() {
	}

	@Action
	public void tabRecuperadoOtorgado() {
	}

	// End: Acciones
	private void initComponents() {

		setOpaque(false);
		// The BorderLayout is what lets the single FX panel, added without a constraint, fill the
		// whole area.
		setLayout(new BorderLayout());
	}

	/**
	 * Required by the element interface, and left without any action.
	 */
	@Override
	public void recuperarFocus() {
	}

	/**
	 * Permissions are re-applied on every selection, so a change in getListaAcciones shows up the
	 * next time the panel is selected.
	 */
	@Override
	public void onSelected() {
		procesarPermisos();
	}

	/**
	 * Shows each credit tab only when its action name is in getListaAcciones. A tab is added only
	 * if it is absent, which prevents duplicates, and a granted tab that is re-added goes to the
	 * end of tabPaneModo.
	 */
	@Override
	public void procesarPermisos() {
		if (getListaAcciones().contains("tabRecuperado")) {
			if (!interfaz.tabPaneModo.getTabs().contains(interfaz.tabCreditoRecuperado))
				interfaz.tabPaneModo.getTabs().add(interfaz.tabCreditoRecuperado);
		} else {
			// Removing a tab that is already absent leaves the tab list unchanged.
			interfaz.tabPaneModo.getTabs().remove(interfaz.tabCreditoRecuperado);
		}
		if (getListaAcciones().contains("tabOtorgado")) {
			if (!interfaz.tabPaneModo.getTabs().contains(interfaz.tabCreditoOtorgado))
				interfaz.tabPaneModo.getTabs().add(interfaz.tabCreditoOtorgado);
		} else {
			interfaz.tabPaneModo.getTabs().remove(interfaz.tabCreditoOtorgado);
		}

		if (getListaAcciones().contains("tabRecuperadoOtorgado")) {
			if (!interfaz.tabPaneModo.getTabs().contains(interfaz.tabCreditoRecuperadoOtorgado))
				interfaz.tabPaneModo.getTabs().add(interfaz.tabCreditoRecuperadoOtorgado);
		} else {
			interfaz.tabPaneModo.getTabs().remove(interfaz.tabCreditoRecuperadoOtorgado);
		}

	}

	/**
	 * This is null until constructorFX has built the interface, and it stays null on the
	 * unsupported-platform path.
	 */
	@Override
	public InterfazFX getInterfaz() {
		return interfaz;
	}

	@Override
	public PanelElement getElement() {
		return this;
	}

	/**
	 * Returns the pattern resolved in constructorFX, or null if constructorFX has not run or
	 * returned early.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * @return the scene
	 */
	public Scene getScene() {
		return scene;
	}

}
