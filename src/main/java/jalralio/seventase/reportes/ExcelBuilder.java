/*
 * Writes SimpleObjeto rows to an .xls workbook with Apache POI. Each public method chooses the
 * title, the period label and the name-column header, and passes the rows to escribir. The
 * kind-indexed reports take their title and header from PDFBuilder's TITULOS and columnaNombre, so
 * both formats share them. The hourly methods first turn DataTime entries into rows through
 * ObjetoBuilder. escribir lays out one sheet and writes it to disk.
 */
package jalralio.seventase.reportes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;

/**
 * Writes the report rows to an Excel (.xls) file: company, title, then one row per period (and
 * name). The int of the period reports is the kind: 0 granted, 1 received, 2 both.
 */
public class ExcelBuilder {

	private final String empresa;
	/**
	 * An Excel number-format string applied to every Total cell; POI takes it as is, so it must
	 * use Excel format syntax.
	 */
	private final String pattern;

	/**
	 * The module number is the host's; the report does not print it.
	 */
	public ExcelBuilder(String empresa, byte modulo, String pattern) {
		this.empresa = empresa;
		this.pattern = pattern;
	}

	public File buildReportePorHoras(ArrayList<DataTime> dataTime, File destino, String titulo) {
		return escribir(ObjetoBuilder.toSimpleObjetoTiempo(dataTime), destino, titulo, "Hora", "");
	}

	public File buildReportePorHorasNombre(ArrayList<DataNameTime> dataTimeExtra, File destino, String titulo) {
		return escribir(ObjetoBuilder.toSimpleObjetoTiempo(dataTimeExtra), destino, titulo, "Hora", "Tipo");
	}

	public File buildReporteSemanal(List<SimpleObjetoSemanal> filas, File destino, int tipo) {
		// tipo indexes TITULOS, so any value outside 0–2 throws ArrayIndexOutOfBoundsException
		// before a file is opened.
		return escribir(filas, destino, PDFBuilder.TITULOS[tipo], "Semana", PDFBuilder.columnaNombre(tipo));
	}

	public File buildReporteMensual(List<SimpleObjetoMensual> filas, File destino, int tipo) {
		return escribir(filas, destino, PDFBuilder.TITULOS[tipo], "Mes", PDFBuilder.columnaNombre(tipo));
	}

	public File buildReporteBimestral(List<SimpleObjetoBimestral> filas, File destino, int tipo) {
		return escribir(filas, destino, PDFBuilder.TITULOS[tipo], "Bimestre", PDFBuilder.columnaNombre(tipo));
	}

	public File buildReporteTrimestral(List<SimpleObjetoTrimestral> filas, File destino, int tipo) {
		return escribir(filas, destino, PDFBuilder.TITULOS[tipo], "Trimestre", PDFBuilder.columnaNombre(tipo));
	}

	public File buildReporteSemestral(List<SimpleObjetoSemestral> filas, File destino, int tipo) {
		return escribir(filas, destino, PDFBuilder.TITULOS[tipo], "Semestre", PDFBuilder.columnaNombre(tipo));
	}

	/**
	 * Writes to destino, with ".xls" added where it lacks it, and returns the file written.
	 */
	private File escribir(List<? extends SimpleObjeto> filas, File destino, String titulo, String periodo, String nombre) {
		// The check ignores case, so "Datos.XLS" is kept while "datos" becomes "datos.xls";
		// FileOutputStream replaces any file already at that path.
		File archivo = destino.getName().toLowerCase().endsWith(".xls") ? destino : new File(destino.getPath() + ".xls");
		try (HSSFWorkbook libro = new HSSFWorkbook(); OutputStream salida = new FileOutputStream(archivo)) {
			Sheet hoja = libro.createSheet(periodo);
			hoja.createRow(0).createCell(0).setCellValue(empresa);
			hoja.createRow(1).createCell(0).setCellValue(titulo);
			// Row 2 stays empty as a gap and the headers sit in row 3, so the entry at index i of
			// filas lands in sheet row i + 4.
			Row encabezado = hoja.createRow(3);
			encabezado.createCell(0).setCellValue(periodo);
			encabezado.createCell(1).setCellValue(nombre);
			encabezado.createCell(2).setCellValue("Total");
			// One style is shared by every Total cell; making one per row would add a style to the
			// workbook for each row, and .xls caps the number of styles.
			CellStyle dinero = libro.createCellStyle();
			dinero.setDataFormat(libro.createDataFormat().getFormat(pattern));
			for (int i = 0; i < filas.size(); i++) {
				Row row = hoja.createRow(i + 4);
				row.createCell(0).setCellValue(filas.get(i).getPeriodo());
				row.createCell(1).setCellValue(filas.get(i).getNombre());
				Cell total = row.createCell(2);
				total.setCellValue(filas.get(i).getDinero());
				total.setCellStyle(dinero);
			}
			// Autosizing runs after every row exists, so each of the three columns fits its
			// longest value.
			for (int i = 0; i < 3; i++) {
				hoja.autoSizeColumn(i);
			}
			libro.write(salida);
		} catch (IOException ex) {
			// Opening, writing and closing errors all reach the caller unchecked, and archivo is
			// returned only when the write succeeds.
			throw new UncheckedIOException(ex);
		}
		return archivo;
	}
}
