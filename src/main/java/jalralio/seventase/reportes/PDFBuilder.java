/*
 * Fills a JasperReports template from SimpleObjeto rows. Each public method chooses a title, a
 * period label and a name-column header and passes them to llenar. llenar adds the company, logo,
 * chart stream and number pattern as parameters and fills the template with the rows. The template
 * is compiled on the first fill and reused by later fills of the same builder. The ConNombre
 * variants delegate unchanged to their plain counterparts.
 */
package jalralio.seventase.reportes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Fills the report template reporte.jrxml: company, logo, title, the chart image and one row per
 * period (and name), amounts in the pattern.
 */
public class PDFBuilder {

	/**
	 * The report title of each kind: 0 granted, 1 received, 2 both.
	 */
	static final String[] TITULOS = { "Crédito Otorgado", "Crédito Recuperado", "Crédito Recuperado / Otorgado" };

	private final String empresa;
	private final String pattern;
	/**
	 * Null until the first fill compiles reporte.jrxml; later fills on this builder reuse it, so
	 * the template is compiled once.
	 */
	private JasperReport reporte;

	/**
	 * The module number is the host's; the report does not print it.
	 */
	public PDFBuilder(String empresa, byte modulo, String pattern) {
		this.empresa = empresa;
		this.pattern = pattern;
	}

	/**
	 * The header of the name column: only the combined kind has names.
	 */
	static String columnaNombre(int tipo) {
		// tipo 2 gives the header "Tipo"; 0 and 1 give an empty header.
		return tipo == 2 ? "Tipo" : "";
	}

	public JasperPrint buildJasperPrintHoras(byte[] logo, InputStream grafica, String titulo, String columna,
			List<SimpleObjetoTiempo> filas) {
		// Hourly reports take their title and name header from the caller rather than from a kind
		// index, so they never touch TITULOS.
		return llenar(logo, grafica, titulo, "Hora", columna, filas);
	}

	public JasperPrint buildJasperPrintSemanal(byte[] logo, InputStream grafica, int tipo, List<SimpleObjetoSemanal> filas) {
		// tipo indexes TITULOS, so a value outside 0–2 throws ArrayIndexOutOfBoundsException
		// before anything is compiled or filled.
		return llenar(logo, grafica, TITULOS[tipo], "Semana", columnaNombre(tipo), filas);
	}

	public JasperPrint buildJasperPrintMensual(byte[] logo, InputStream grafica, int tipo, List<SimpleObjetoMensual> filas) {
		return llenar(logo, grafica, TITULOS[tipo], "Mes", columnaNombre(tipo), filas);
	}

	public JasperPrint buildJasperPrintBimestral(byte[] logo, InputStream grafica, int tipo,
			List<SimpleObjetoBimestral> filas) {
		return llenar(logo, grafica, TITULOS[tipo], "Bimestre", columnaNombre(tipo), filas);
	}

	public JasperPrint buildJasperPrintTrimestral(byte[] logo, InputStream grafica, int tipo,
			List<SimpleObjetoTrimestral> filas) {
		return llenar(logo, grafica, TITULOS[tipo], "Trimestre", columnaNombre(tipo), filas);
	}

	public JasperPrint buildJasperPrintSemestral(byte[] logo, InputStream grafica, int tipo,
			List<SimpleObjetoSemestral> filas) {
		return llenar(logo, grafica, TITULOS[tipo], "Semestre", columnaNombre(tipo), filas);
	}

	public JasperPrint buildJasperPrintMensualConNombre(byte[] logo, InputStream grafica, int tipo,
			List<SimpleObjetoMensual> filas) {
		return buildJasperPrintMensual(logo, grafica, tipo, filas);
	}

	public JasperPrint buildJasperPrintBimestralConNombre(byte[] logo, InputStream grafica, int tipo,
			List<SimpleObjetoBimestral> filas) {
		return buildJasperPrintBimestral(logo, grafica, tipo, filas);
	}

	public JasperPrint buildJasperPrintTrimestralConNombre(byte[] logo, InputStream grafica, int tipo,
			List<SimpleObjetoTrimestral> filas) {
		return buildJasperPrintTrimestral(logo, grafica, tipo, filas);
	}

	public JasperPrint buildJasperPrintSemestralConNombre(byte[] logo, InputStream grafica, int tipo,
			List<SimpleObjetoSemestral> filas) {
		return buildJasperPrintSemestral(logo, grafica, tipo, filas);
	}

	private JasperPrint llenar(byte[] logo, InputStream grafica, String titulo, String periodo, String nombre,
			List<? extends SimpleObjeto> filas) {
		HashMap<String, Object> parametros = new HashMap<>();
		parametros.put("EMPRESA", empresa);
		// Each fill wraps the logo bytes in a fresh stream, so one array can serve many reports;
		// with no logo the parameter is null.
		parametros.put("LOGO", logo == null ? null : new ByteArrayInputStream(logo));
		parametros.put("TITULO", titulo);
		// The chart stream is passed as given and read during the fill; an InputStream cannot be
		// read twice, so each call needs its own.
		parametros.put("GRAFICA", grafica);
		parametros.put("PERIODO", periodo);
		parametros.put("NOMBRE", nombre);
		parametros.put("PATRON", pattern);
		try {
			if (reporte == null) {
				reporte = JasperCompileManager.compileReport(PDFBuilder.class.getResourceAsStream("reporte.jrxml"));
			}
			// The data source reads each row by bean property, which for SimpleObjeto are periodo,
			// nombre and dinero.
			return JasperFillManager.fillReport(reporte, parametros, new JRBeanCollectionDataSource(filas));
		} catch (JRException ex) {
			// Compile and fill errors both surface as IllegalStateException. A failed compile
			// leaves reporte null, so the next call compiles again.
			throw new IllegalStateException(ex);
		}
	}
}
