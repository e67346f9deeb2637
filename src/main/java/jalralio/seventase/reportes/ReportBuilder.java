/*
 * Supplies the report actions of a statistics screen, built on the data hooks the screen
 * implements. Each action first checks for data through vacio, which also tells the user when
 * there is none. Actions that save ask for a target file. The work then runs through ejecutar,
 * which shows a success message, or logs the failure and reports it in a dialog. Work that touches
 * JavaFX nodes, building the print or snapshotting the chart, goes through enFX. enFX runs it on
 * the JavaFX thread and blocks the caller until it finishes.
 */
package jalralio.seventase.reportes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

import jalralio.selemento.PanelElement;
import jalralio.sutil.fx.chart.ChartEngine;

/**
 * The report actions of a statistics screen. They run on the Swing thread; the report itself is
 * built on the JavaFX thread, since it changes and snapshots JavaFX nodes.
 */
public interface ReportBuilder {

	/**
	 * Returns the file actually written, which buildExcel shows to the user.
	 */
	File getExcel(File destino);

	JasperPrint getPrint();

	boolean isEmpty();

	InterfazFX getInterfaz();

	PanelElement getElement();

	/**
	 * A step of an action that may fail.
	 */
	interface Tarea {
		void run() throws Exception;
	}

	default void buildPDF() {
		File archivo = elegir("pdf");
		if (archivo != null) {
			// The print is built on the JavaFX thread, then exported to PDF on the calling thread.
			ejecutar(() -> JasperExportManager.exportReportToPdfFile(enFX(this::getPrint), archivo.getPath()),
					"Se guardó " + archivo.getPath());
		}
	}

	default void showPDF() {
		if (!vacio()) {
			// Passing false keeps the program running when the user closes the viewer window.
			ejecutar(() -> JasperViewer.viewReport(enFX(this::getPrint), false), null);
		}
	}

	default void buildExcel() {
		File archivo = elegir("xls");
		if (archivo != null) {
			// getExcel runs while the dialog's argument is evaluated, so the success dialog
			// appears only after the file is written, and a failure skips it; no message goes to
			// ejecutar because the dialog already serves.
			ejecutar(() -> JOptionPane.showMessageDialog(getElement(), "Se guardó " + getExcel(archivo).getPath()), null);
		}
	}

	/**
	 * Prints through the system's print service, after the print dialog.
	 */
	default void executePrint() {
		if (!vacio()) {
			ejecutar(() -> JasperPrintManager.printReport(enFX(this::getPrint), true), null);
		}
	}

	default void buildPicture() {
		File archivo = elegir("png");
		if (archivo != null) {
			// The chart snapshot is taken on the JavaFX thread; the copy to disk runs on the
			// caller's thread and replaces any file already at the path.
			ejecutar(() -> Files.copy(enFX(() -> ChartEngine.getInputStream(getInterfaz().getChartContainer())),
					archivo.toPath(), StandardCopyOption.REPLACE_EXISTING), "Se guardó " + archivo.getPath());
		}
	}

	/**
	 * Sends the PDF report by mail. The SMTP server and sender are the system properties
	 * mail.smtp.host, mail.smtp.port and mail.from.
	 */
	default void executeEmail() {
		if (vacio()) {
			return;
		}
		String para = JOptionPane.showInputDialog(getElement(), "Correo electrónico al que se enviará el reporte:");
		// null means the user cancelled the dialog, which ends quietly; a blank entry gets a
		// prompt instead.
		if (para == null) {
			return;
		}
		if (para.isBlank()) {
			JOptionPane.showMessageDialog(getElement(), "Escribe un correo electrónico.");
			return;
		}
		ejecutar(() -> enviar(para.trim(), JasperExportManager.exportReportToPdf(enFX(this::getPrint))),
				"Se envió el reporte a " + para.trim());
	}

	private static void enviar(String para, byte[] pdf) throws MessagingException {
		MimeMessage mensaje = new MimeMessage(Session.getInstance(System.getProperties()));
		// With no argument the sender comes from the session's properties, here the system
		// properties, such as mail.from.
		mensaje.setFrom();
		// The string is parsed as a comma-separated address list, so several recipients can be
		// entered at once.
		mensaje.setRecipients(Message.RecipientType.TO, para);
		mensaje.setSubject("Reporte de crédito a clientes");
		MimeBodyPart texto = new MimeBodyPart();
		texto.setText("Se adjunta el reporte en PDF.");
		MimeBodyPart adjunto = new MimeBodyPart();
		adjunto.setDataHandler(new DataHandler(new ByteArrayDataSource(pdf, "application/pdf")));
		adjunto.setFileName("reporte.pdf");
		mensaje.setContent(new MimeMultipart(texto, adjunto));
		// Transport.send connects using the session's properties and throws MessagingException on
		// failure, which ejecutar reports to the user.
		Transport.send(mensaje);
	}

	/**
	 * Tells the user when there is nothing searched.
	 */
	private boolean vacio() {
		if (isEmpty()) {
			JOptionPane.showMessageDialog(getElement(), "No hay datos, primero genera la estadística.");
			return true;
		}
		return false;
	}

	/**
	 * Asks where to save; null when there is nothing to save or the user cancels.
	 */
	private File elegir(String extension) {
		if (vacio()) {
			return null;
		}
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(getElement()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File archivo = chooser.getSelectedFile();
		// The check ignores case, so "a.PDF" is kept and "a" becomes "a.pdf".
		return archivo.getName().toLowerCase().endsWith("." + extension) ? archivo
				: new File(archivo.getPath() + "." + extension);
	}

	private void ejecutar(Tarea tarea, String mensaje) {
		try {
			tarea.run();
			if (mensaje != null) {
				JOptionPane.showMessageDialog(getElement(), mensaje);
			}
		} catch (Exception ex) {
			// The full stack trace goes to the log, while the dialog shows only the exception's
			// toString.
			Logger.getLogger(ReportBuilder.class.getName()).log(Level.SEVERE, null, ex);
			JOptionPane.showMessageDialog(getElement(), "No se pudo completar: " + ex);
		}
	}

	private static <T> T enFX(Callable<T> tarea) throws Exception {
		// A call already on the JavaFX thread runs directly, because queueing it there would make
		// get() wait on the thread that must run it.
		if (Platform.isFxApplicationThread()) {
			return tarea.call();
		}
		FutureTask<T> futuro = new FutureTask<>(tarea);
		Platform.runLater(futuro);
		// get() blocks until the JavaFX thread has run the task; an exception thrown by the task
		// comes back wrapped in ExecutionException.
		return futuro.get();
	}
}
