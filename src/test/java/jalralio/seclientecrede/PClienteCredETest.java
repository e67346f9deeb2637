/*
 * Drives the screen that charts payments and credits, end to end as its host runs it. Setup seeds
 * an in-memory database with four payments and two credits, starts Felix, gets the screen from the
 * service and shows it in a Swing frame. Each test then sets controls on the JavaFX thread, calls
 * the screen's actions on the Swing thread, answers the option-pane dialogs they raise, and reads
 * the chart, table, report, spreadsheet or sent mail. All tests share one screen, frame and
 * database, so several put selections back before they end.
 */
package jalralio.seclientecrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import javax.persistence.EntityManagerFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRPrintText;

import org.apache.felix.framework.Felix;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jalralio.ejemplo.EjemploHost;
import jalralio.smodulos.controller.Datos;
import jalralio.sutil.fx.PopOver;
import jalralio.sutil.fx.control.TabEnumerator;
import jalralio.sutil.fx.util.Enumerators.CreditoClientes;
import jalralio.sutil.fx.util.Enumerators.Grafica;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * The screen as the example host starts it: Felix, the service, the frame, the JavaFX screen.
 */
class PClienteCredETest {

	/**
	 * The H2 database "pantalla" is apart from the "controlador" one of the controller tests, so
	 * their rows never mix; DB_CLOSE_DELAY=-1 keeps it alive while no entity manager is open.
	 */
	static EntityManagerFactory emf = Datos.base("pantalla");
	static Felix felix;
	static PClienteCredE p;
	static JFrame frame;

	@BeforeAll
	static void abrir() throws Exception {
		// The company row supplies the name heading each report and sheet ("Tienda Uno") and the
		// "$" in every formatted amount.
		Datos.insertar(emf, "INSERT INTO empresa(id, nombre, simbolo) VALUES (?1, ?2, ?3)", 1, "Tienda Uno", "$");
		// Sums the tests expect from these payments: quarter 1 is 100+50+30=180 and quarter 2 is
		// 20; limited to day 15, January counts 100 and February 30, a total of 130.
		Datos.abono(emf, "2026-01-10 10:00:00", 100);
		Datos.abono(emf, "2026-01-20 12:00:00", 50);
		Datos.abono(emf, "2026-02-05 10:30:00", 30);
		Datos.abono(emf, "2026-05-05 11:00:00", 20);
		// Credits: the 09:15 one lands in the 09:00 hour beside the 10:00 payment; the year sums
		// 200+5=205, split 200 and 5 between the two semesters.
		Datos.credito(emf, "2026-01-10 09:15:00", 200);
		Datos.credito(emf, "2026-07-01 08:00:00", 5);
		felix = EjemploHost.iniciarFelix();
		// The screen comes from the bundle's service and is shown in a frame, both on the Swing
		// thread.
		p = (PClienteCredE) edt(() -> EjemploHost.obtenerElemento(felix.getBundleContext()));
		frame = edt(() -> EjemploHost.mostrar(p, emf, null));
		// The scene may still be unset when the frame returns, so setup polls for it and then runs
		// an empty JavaFX task to let queued work finish before any test.
		esperar(() -> p.getScene() != null);
		fx(() -> null);
	}

	@AfterAll
	static void cerrar() throws Exception {
		// The frame is disposed on the Swing thread before Felix stops.
		edt(() -> {
			frame.dispose();
			return null;
		});
		felix.stop();
	}

	/**
	 * Runs the task on the JavaFX thread and blocks until it ends; get rethrows a task failure
	 * wrapped in ExecutionException and throws TimeoutException after 20 seconds. Since runLater
	 * keeps order, fx(() -> null) returns only after all JavaFX work queued before it, which the
	 * tests use as a flush.
	 */
	static <T> T fx(Callable<T> tarea) throws Exception {
		FutureTask<T> futuro = new FutureTask<>(tarea);
		Platform.runLater(futuro);
		return futuro.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Same as fx for the Swing thread; called from the Swing thread itself it would wait out the
	 * timeout, because the task queues behind the caller.
	 */
	static <T> T edt(Callable<T> tarea) throws Exception {
		FutureTask<T> futuro = new FutureTask<>(tarea);
		SwingUtilities.invokeLater(futuro);
		return futuro.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Polls every 50 ms from the calling thread and fails with "tiempo agotado" once 20 seconds
	 * pass.
	 */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long fin = System.currentTimeMillis() + 20000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin) {
				fail("tiempo agotado");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Finds a showing dialog whose content pane holds an option pane as its first component, or
	 * null when none shows.
	 */
	static JOptionPane dialogo() {
		return Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.map(w -> ((JDialog) w).getContentPane().getComponent(0)).filter(JOptionPane.class::isInstance)
				.map(JOptionPane.class::cast).findFirst().orElse(null);
	}

	/**
	 * Answers the dialog that shows (with the text, where it asks for one) and returns its message.
	 */
	static String responder(String texto) throws Exception {
		esperar(() -> dialogo() != null);
		// The worker shows its dialogs off the Swing thread: one closed before that thread waits on
		// it leaves the thread waiting for good.
		Thread.sleep(300);
		// The pane is kept so the wait below can tell this dialog apart from the next one.
		JOptionPane pane = dialogo();
		// With text, the input answer is set first; setting the value then closes the dialog with
		// OK.
		edt(() -> {
			if (texto != null) {
				pane.setInputValue(texto);
			}
			pane.setValue(JOptionPane.OK_OPTION);
			return null;
		});
		// Waits until this dialog has gone, with none or another one showing, so a following call
		// cannot answer it twice.
		esperar(() -> dialogo() != pane);
		return pane.getMessage().toString();
	}

	/**
	 * Chooses the kind, mode and dates as a user does, runs the toolbar's buscar, answers the
	 * dialogs it shows and waits for the drawing.
	 */
	static void buscar(CreditoClientes tipo, Modo modo, String inicio, String fin, String... dialogos) throws Exception {
		fx(() -> {
			// Tabs are matched by their enum value, not position, because the tab list can shrink
			// to the allowed ones.
			p.interfaz.tabPaneModo.getTabs().stream().filter(t -> ((TabEnumerator<?>) t).getEnumerator() == tipo)
					.forEach(t -> p.interfaz.tabPaneModo.getSelectionModel().select(t));
			p.interfaz.choiceBoxModo.getSelectionModel().select(modo);
			p.interfaz.getPicker().getPickerInicio().setValue(LocalDate.parse(inicio));
			p.interfaz.getPicker().getPickerFin().setValue(LocalDate.parse(fin));
			return null;
		});
		// The flush lets listeners of these selections run before buscar reads the controls.
		fx(() -> null);
		edt(() -> {
			p.buscar();
			return null;
		});
		// Each expected message is answered in order and its text asserted; a dialog left
		// unanswered keeps the worker from finishing, so the wait below fails.
		for (String dialogo : dialogos) {
			assertEquals(dialogo, responder(null));
		}
		// After the worker ends, two flushes let JavaFX work queued at its end, and any that work
		// queues in turn, run before results are read.
		esperar(() -> p.worker.isDone());
		fx(() -> null);
		fx(() -> null);
	}

	/**
	 * Reads series i as "name x=y"; y prints as a Number, so 100 shows as "100.0".
	 */
	static List<String> serie(int i) throws Exception {
		return fx(() -> {
			XYChart.Series<String, Number> serie = p.interfaz.getChart().getData().get(i);
			return serie.getData().stream().map(d -> serie.getName() + " " + d.getXValue() + "=" + d.getYValue())
					.collect(Collectors.toList());
		});
	}

	/**
	 * Formats each table row as "periodo nombre=amount" with the screen's own format; one-series
	 * rows have an empty name, hence "enero 2026 =$ 100.00".
	 */
	static List<String> tabla() throws Exception {
		return fx(() -> p.interfaz.getTabla().getItems().stream()
				.map(f -> f.getPeriodo() + " " + f.getNombre() + "=" + p.interfaz.decimalFormat.format(f.getDinero()))
				.collect(Collectors.toList()));
	}

	/**
	 * Reads the first sheet of an .xls file, joining each row's cells as displayed with "|"; a
	 * defined empty cell leaves an empty field, as in "Trimestre||Total".
	 */
	static List<String> excel(File archivo) throws Exception {
		List<String> filas = new ArrayList<>();
		try (HSSFWorkbook libro = new HSSFWorkbook(new FileInputStream(archivo))) {
			libro.getSheetAt(0).forEach(row -> {
				List<String> celdas = new ArrayList<>();
				row.forEach(c -> celdas.add(new DataFormatter().formatCellValue(c)));
				filas.add(String.join("|", celdas));
			});
		}
		return filas;
	}

	@Test
	void arrancaEnFelixYMuestraLasPestanasQuePermiteElUsuario() throws Exception {
		// The three tabs appear in enum order under their display names.
		assertEquals("Crédito Recuperado|Crédito Otorgado|Crédito Recuperado / Otorgado", fx(() -> p.interfaz.tabPaneModo
				.getTabs().stream().map(Tab::getText).collect(Collectors.joining("|"))));
		// The toolbar is read as the first component of the frame's content pane.
		JToolBar barra = (JToolBar) frame.getContentPane().getComponent(0);
		assertEquals(12, barra.getComponentCount());
		// The allowed action names decide the tabs: with only "tabOtorgado", onSelected leaves
		// just the OTORGADO tab.
		p.setListaAcciones(List.of("tabOtorgado"));
		fx(() -> {
			p.onSelected();
			return null;
		});
		assertEquals(List.of(CreditoClientes.OTORGADO), fx(() -> p.interfaz.tabPaneModo.getTabs().stream()
				.map(t -> ((TabEnumerator<?>) t).getEnumerator()).collect(Collectors.toList())));
		// All three names are given back so later tests on the shared screen find every tab.
		p.setListaAcciones(List.of("tabRecuperado", "tabOtorgado", "tabRecuperadoOtorgado"));
		fx(() -> {
			p.onSelected();
			return null;
		});
		assertEquals(3, (int) fx(() -> p.interfaz.tabPaneModo.getTabs().size()));
	}

	@Test
	void mesesSoloHastaElDiaElegidoEnGraficaYTabla() throws Exception {
		fx(() -> {
			// Index 0 of the content tabs is the chart view and 1 the table, as the reads below
			// show.
			p.interfaz.getTabPaneContenido().getSelectionModel().select(0);
			// Day 15 caps each month: January keeps the 100 of the 10th but drops the 50 of the
			// 20th, and February keeps the 30 of the 5th; hence the title total of 130.
			p.interfaz.choiceDia.getSelectionModel().select(Integer.valueOf(15));
			return null;
		});
		buscar(CreditoClientes.RECUPERADO, Modo.MESES, "2026-01-01", "2026-02-28");
		assertEquals(List.of("Crédito Recuperado enero 2026=100.0", "Crédito Recuperado febrero 2026=30.0"), serie(0));
		assertEquals("Crédito Recuperado   Total: $ 130.00", fx(() -> p.interfaz.getChart().getTitle()));
		fx(() -> {
			p.interfaz.getTabPaneContenido().getSelectionModel().select(1);
			return null;
		});
		fx(() -> null);
		assertEquals(List.of("enero 2026 =$ 100.00", "febrero 2026 =$ 30.00"), tabla());
		// The chart view and the last day are put back so later searches are not cut at day 15.
		fx(() -> {
			p.interfaz.getTabPaneContenido().getSelectionModel().select(0);
			p.interfaz.choiceDia.getSelectionModel().selectLast();
			return null;
		});
	}

	@Test
	void cadaPestanaVuelveConLasFechasDeSuBusqueda() throws Exception {
		// Two tabs are searched with different ranges; coming back to each must restore its own
		// dates and series, under the daily dd/MM/yyyy labels.
		buscar(CreditoClientes.RECUPERADO, Modo.DIAS, "2026-01-01", "2026-01-31");
		buscar(CreditoClientes.OTORGADO, Modo.DIAS, "2026-06-01", "2026-07-31");
		for (CreditoClientes tipo : new CreditoClientes[] { CreditoClientes.RECUPERADO, CreditoClientes.OTORGADO }) {
			fx(() -> {
				p.interfaz.tabPaneModo.getTabs().stream().filter(t -> ((TabEnumerator<?>) t).getEnumerator() == tipo)
						.forEach(t -> p.interfaz.tabPaneModo.getSelectionModel().select(t));
				return null;
			});
			// The flush lets the tab switch take effect before the dates are read.
			fx(() -> null);
			assertEquals(tipo == CreditoClientes.RECUPERADO ? "2026-01-01 2026-01-31" : "2026-06-01 2026-07-31",
					p.interfaz.getFechaInicial() + " " + p.interfaz.getFechaFinal());
			assertEquals(tipo == CreditoClientes.RECUPERADO ? List.of("Crédito Recuperado 10/01/2026=100.0",
					"Crédito Recuperado 20/01/2026=50.0") : List.of("Crédito Otorgado 01/07/2026=5.0"), serie(0));
		}
	}

	@Test
	void unDiaSeDibujaPorHorasConAmbasSeries() throws Exception {
		// A one-day range switches to hourly grouping after the dialog shown here, as it also does
		// in weeks mode further below.
		buscar(CreditoClientes.RECUPERADO_OTORGADO, Modo.AUTOMATICO, "2026-01-10", "2026-01-10",
				"La gráfica se generará por horas por ser la fecha inicial igual a la fecha final.");
		assertTrue(p.interfaz.isPorHoras());
		// Series 0 holds payments and series 1 credits; the 09:15 credit falls in the 09:00 hour.
		assertEquals(List.of("Abonos 10:00=100.0"), serie(0));
		assertEquals(List.of("Creditos 09:00=200.0"), serie(1));
		// The axis merges both series' hours in time order, though the payments series comes
		// first.
		assertEquals(List.of("09:00", "10:00"), fx(() -> new ArrayList<>(p.interfaz.getCategoryAxis().getCategories())));
		File xls = p.getExcel(Files.createTempFile("horas", ".xls").toFile());
		// The sheet lists rows by hour, so the 09:00 credit comes before the 10:00 payment, under
		// a title naming the two kinds in the other order.
		assertEquals(List.of("Tienda Uno", "Crédito Otorgado / Recuperado", "Hora|Tipo|Total", "09:00|Creditos|$ 200.00",
				"10:00|Abonos|$ 100.00"), excel(xls));
	}

	/**
	 * Switches the content view and flushes so the newly shown view can draw.
	 */
	static void vista(int indice) throws Exception {
		fx(() -> {
			p.interfaz.getTabPaneContenido().getSelectionModel().select(indice);
			return null;
		});
		fx(() -> null);
	}

	@Test
	void laVistaOcultaMuestraLaUltimaBusquedaAlAbrirse() throws Exception {
		// The table is hidden during this search; opening it must show that search's rows, here
		// one per payment day.
		vista(0);
		buscar(CreditoClientes.RECUPERADO, Modo.SEMANAS, "2026-01-01", "2026-01-31");
		vista(1);
		assertEquals(List.of("10/01/2026 =$ 100.00", "20/01/2026 =$ 50.00"), tabla());
		vista(0);
		// A one-day range goes hourly even in weeks mode, and asks first.
		buscar(CreditoClientes.RECUPERADO, Modo.SEMANAS, "2026-01-10", "2026-01-10",
				"La gráfica se generará por horas por ser la fecha inicial igual a la fecha final.");
		vista(1);
		assertEquals(List.of("10:00 =$ 100.00"), tabla());
		// This search runs with the table showing; the chart must catch up when opened, and stay
		// the same after another round trip.
		buscar(CreditoClientes.RECUPERADO, Modo.DIAS, "2026-01-01", "2026-01-31");
		vista(0);
		assertEquals(List.of("Crédito Recuperado 10/01/2026=100.0", "Crédito Recuperado 20/01/2026=50.0"), serie(0));
		vista(1);
		vista(0);
		assertEquals(List.of("Crédito Recuperado 10/01/2026=100.0", "Crédito Recuperado 20/01/2026=50.0"), serie(0));
	}

	static MouseEvent raton(EventType<MouseEvent> tipo, Node nodo, double x, double y) {
		// The node must be in a showing window, since localToScreen returns null otherwise.
		Point2D pantalla = nodo.localToScreen(x, y);
		return new MouseEvent(tipo, x, y, pantalla.getX(), pantalla.getY(), MouseButton.NONE, 0, false, false, false,
				false, false, false, false, false, false, false, null);
	}

	@Test
	void etiquetasYValorSiguenEnLosPuntosTrasCambiarElTipoDeGrafica() throws Exception {
		vista(0);
		buscar(CreditoClientes.RECUPERADO, Modo.TRIMESTRES, "2026-01-01", "2026-12-31");
		// If the menu does not exist yet, configurar runs on the Swing thread; the menu is then
		// awaited, since it may appear after configurar returns.
		if (p.interfaz.getMenu() == null) {
			edt(() -> {
				p.configurar();
				return null;
			});
		}
		esperar(() -> p.interfaz.getMenu() != null);
		fx(() -> {
			p.interfaz.getMenu().getCheckBoxLabels().setSelected(true);
			p.interfaz.getMenu().getCheckBoxValores().setSelected(true);
			return null;
		});
		fx(() -> null);
		Node punto = fx(() -> {
			// Switching to lines and back to lines with points changes the chart type; the node is
			// read after the switch, so the checks run on the points as now drawn.
			p.interfaz.choiceChart.getSelectionModel().select(Grafica.LINEAS);
			p.interfaz.choiceChart.getSelectionModel().select(Grafica.LINEAS_PUNTOS);
			return p.interfaz.getChart().getData().get(0).getData().get(0).getNode();
		});
		fx(() -> null);
		// Each point's node keeps its value label after the switch: 180 and 20 from the two
		// quarters.
		assertEquals(List.of("$ 180.00", "$ 20.00"), fx(() -> p.interfaz.getChart().getData().get(0).getData().stream()
				.map(d -> ((StackPane) d.getNode()).getChildren().stream().filter(Label.class::isInstance)
						.map(l -> ((Label) l).getText()).findFirst().orElse("")).collect(Collectors.toList())));
		PopOver pop = fx(() -> {
			// Entering the point opens the pop-over with the period and its amount.
			punto.fireEvent(raton(MouseEvent.MOUSE_ENTERED, punto, 3, 3));
			return (PopOver) javafx.stage.Window.getWindows().stream().filter(PopOver.class::isInstance).findFirst().get();
		});
		assertEquals("Trimestre 1 2026: $ 180.00", fx(() -> ((Label) pop.getContentNode()).getText()));
		// The pop-over's window came over the point: the pointer is still on it.
		fx(() -> {
			punto.fireEvent(raton(MouseEvent.MOUSE_EXITED, punto, 3, 3));
			return null;
		});
		// A half-second pause gives a pending hide time to happen before checking that it did not.
		Thread.sleep(500);
		assertTrue(fx(pop::isShowing));
		fx(() -> {
			Bounds limites = punto.getBoundsInLocal();
			// Leaving 20 pixels past the point's bounds closes the pop-over.
			punto.fireEvent(raton(MouseEvent.MOUSE_EXITED, punto, limites.getMaxX() + 20, limites.getMaxY() + 20));
			return null;
		});
		esperar(() -> !pop.isShowing());
		// The boxes are cleared so later tests on the shared menu start without labels or values.
		fx(() -> {
			p.interfaz.getMenu().getCheckBoxLabels().setSelected(false);
			p.interfaz.getMenu().getCheckBoxValores().setSelected(false);
			return null;
		});
	}

	@Test
	void reportePdfYExcelPorTrimestre() throws Exception {
		buscar(CreditoClientes.RECUPERADO, Modo.TRIMESTRES, "2026-01-01", "2026-12-31");
		assertFalse(p.interfaz.isPorHoras());
		// The report is filled on the JavaFX thread; its non-empty texts, in page order, give the
		// title, the headers and the two quarter rows.
		JasperPrint print = fx(p::getPrint);
		assertEquals(List.of("Tienda Uno", "Crédito Recuperado", "Trimestre", "Total", "Trimestre 1 2026", "$ 180.00",
				"Trimestre 2 2026", "$ 20.00"), print.getPages().stream().flatMap(pagina -> pagina.getElements().stream())
						.filter(JRPrintText.class::isInstance).map(e -> ((JRPrintText) e).getFullText())
						.filter(t -> t != null && !t.isEmpty()).collect(Collectors.toList()));
		// A PDF export starts with the "%PDF" header.
		assertEquals("%PDF", new String(JasperExportManager.exportReportToPdf(print), 0, 4));
		File destino = new File(Files.createTempDirectory("reporte").toFile(), "trimestres");
		// Given a path with no extension, getExcel returns it with ".xls" added.
		File xls = p.getExcel(destino);
		assertEquals(destino.getPath() + ".xls", xls.getPath());
		assertEquals(List.of("Tienda Uno", "Crédito Recuperado", "Trimestre||Total", "Trimestre 1 2026||$ 180.00",
				"Trimestre 2 2026||$ 20.00"), excel(xls));
	}

	@Test
	void sinDatosAvisaYVaciaGraficaTablaYReportes() throws Exception {
		// A first search with data gives the empty search something to clear.
		buscar(CreditoClientes.OTORGADO, Modo.DIAS, "2026-01-01", "2026-01-31");
		buscar(CreditoClientes.OTORGADO, Modo.DIAS, "2030-01-01", "2030-01-31",
				"No se encontro información, intenta con fechas diferentes.");
		// Every series is emptied rather than removed, and the table has no rows.
		assertTrue(fx(() -> p.interfaz.getChartValue().getValue().stream().allMatch(s -> s.getData().isEmpty())
				&& p.interfaz.getTabla().getItems().isEmpty()));
		assertTrue(p.isEmpty());
		// pdf is posted, not run through edt, because it blocks on its message dialog; edt would
		// wait for it while nothing answers.
		SwingUtilities.invokeLater(p::pdf);
		assertEquals("No hay datos, primero genera la estadística.", responder(null));
	}

	@Test
	void cambiarDeModoRecargaSoloParaUnGranoMasFino() throws Exception {
		// One year of credits: 200+5=205.
		buscar(CreditoClientes.OTORGADO, Modo.ANIOS, "2026-01-01", "2026-12-31");
		assertEquals(List.of("Crédito Otorgado 2026=205.0"), serie(0));
		// A change of generarProperty marks a new load; it is read before switching modes so the
		// change can be seen.
		boolean antes = p.generarProperty.get();
		fx(() -> {
			// Days (grain 1) are finer than the yearly data (grain 3), so this change loads again.
			p.interfaz.choiceBoxModo.getSelectionModel().select(Modo.DIAS);
			return null;
		});
		esperar(() -> p.generarProperty.get() != antes);
		esperar(() -> p.worker.isDone());
		fx(() -> null);
		// Weeks (1) and semesters (2) are not finer than the daily data now held, so they redraw
		// from it: the 10 January credit falls in the week of Monday 5 and the 1 July one in that
		// of Monday 29 June.
		for (Modo modo : new Modo[] { Modo.SEMANAS, Modo.SEMESTRES }) {
			fx(() -> {
				p.interfaz.choiceBoxModo.getSelectionModel().select(modo);
				return null;
			});
			fx(() -> null);
			if (modo == Modo.SEMANAS) {
				assertEquals(List.of("Crédito Otorgado 05/01/2026 - 11/01/2026=200.0",
						"Crédito Otorgado 29/06/2026 - 05/07/2026=5.0"), serie(0));
			}
		}
		// A second load would flip the property back to its earlier value, so it still differing
		// shows that none happened.
		assertNotEquals(antes, p.generarProperty.get());
		assertEquals(List.of("Crédito Otorgado Semestre 1 2026=200.0", "Crédito Otorgado Semestre 2 2026=5.0"), serie(0));
	}

	@Test
	void correoConElPdfAdjunto() throws Exception {
		// The mail server listens on a free port, and the mail properties point the sender at it.
		GreenMail servidor = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		servidor.start();
		try {
			System.setProperty("mail.smtp.host", "127.0.0.1");
			System.setProperty("mail.smtp.port", String.valueOf(servidor.getSmtp().getPort()));
			System.setProperty("mail.from", "tienda@localhost");
			buscar(CreditoClientes.RECUPERADO, Modo.DIAS, "2026-01-01", "2026-01-31");
			SwingUtilities.invokeLater(p::email);
			// A blank address (a space) is refused with a message, and nothing is sent.
			responder(" ");
			assertEquals("Escribe un correo electrónico.", responder(null));
			SwingUtilities.invokeLater(p::email);
			// A valid address sends one mail carrying the report as a PDF attachment named
			// reporte.pdf.
			responder("gerente@tienda.test");
			assertEquals("Se envió el reporte a gerente@tienda.test", responder(null));
			assertEquals(1, servidor.getReceivedMessages().length);
			String correo = GreenMailUtil.getWholeMessage(servidor.getReceivedMessages()[0]);
			assertTrue(correo.contains("To: gerente@tienda.test"));
			assertTrue(correo.toLowerCase().contains("content-type: application/pdf; name=reporte.pdf"));
		} finally {
			// The server stops even when an assertion fails.
			servidor.stop();
		}
	}
}
