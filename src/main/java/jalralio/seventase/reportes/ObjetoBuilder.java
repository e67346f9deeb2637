/*
 * Groups dated amounts into report rows. agrupar moves each date to the first day of its period
 * for the chosen Modo and sums the amounts under that start and the series id. It then formats
 * each start as a label and builds one row through the caller's Fila, here the constructor of a
 * SimpleObjeto subclass. The get… methods fix the mode and row type, and the ConNombre variants
 * only narrow the input to DataName. Hourly data is sorted and converted one row per entry, not
 * summed.
 */
package jalralio.seventase.reportes;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.stream.Collectors;

import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.smodulos.controller.EstadisticaController.DataTime;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.util.Enumerators.Modo;

/**
 * Turns the amounts into rows, one per period and series name, in date order.
 */
public class ObjetoBuilder {

	private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/**
	 * The full month name in Spanish, followed by the year.
	 */
	private static final DateTimeFormatter MES = DateTimeFormatter.ofPattern("MMMM yyyy", new Locale("es"));

	/**
	 * Makes one row.
	 */
	public interface Fila<T> {
		T crear(String periodo, String nombre, double dinero);
	}

	/**
	 * nombre only supplies the label. The comparator ignores it, so entries with the same start
	 * and id but different names fold into one row, which keeps the first name seen.
	 */
	private record Clave(LocalDate inicio, int id, String nombre) {
	}

	/**
	 * Sums the amounts per period of the mode and per series: periods in date order, series by id
	 * within a period. Weeks start on Monday; two-, three- and six-month periods start in January.
	 */
	public static <T> ArrayList<T> agrupar(List<? extends Data> data, Modo modo, Fila<T> fila) {
		TreeMap<Clave, Double> sumas = new TreeMap<>(
				Comparator.comparing(Clave::inicio).thenComparingInt(Clave::id));
		for (Data d : data) {
			// Plain Data entries share id 0 and an empty name, so they sum into a single series
			// per period.
			Clave clave = d instanceof DataName n ? new Clave(getInicio(modo, d.getDate()), n.getId(), n.getName())
					: new Clave(getInicio(modo, d.getDate()), 0, "");
			// merge starts a period at its first amount and adds the later ones: 100.0 and 50.5 in
			// the same week give 150.5.
			sumas.merge(clave, d.getMoney(), Double::sum);
		}
		ArrayList<T> filas = new ArrayList<>();
		sumas.forEach((clave, suma) -> filas.add(fila.crear(getPeriodo(modo, clave.inicio()), clave.nombre(), suma)));
		return filas;
	}

	/**
	 * The mode that AUTOMATICO stands for: the one ChartEngine gives for the span of the dates,
	 * or weeks for fewer than two dates.
	 */
	public static Modo getModo(List<? extends Data> data) {
		// Dates are deduplicated and sorted, so the first and last entries are the earliest and
		// latest.
		List<LocalDate> fechas = data.stream().map(Data::getDate).distinct().sorted().collect(Collectors.toList());
		return fechas.size() > 1 ? ChartEngine.getModo(fechas.get(0), fechas.get(fechas.size() - 1)) : Modo.SEMANAS;
	}

	private static LocalDate getInicio(Modo modo, LocalDate fecha) {
		switch (modo) {
		case SEMANAS:
			// This moves to the Monday of the same ISO week, so a Sunday goes back six days.
			return fecha.with(DayOfWeek.MONDAY);
		case MESES:
			return fecha.withDayOfMonth(1);
		case BIMESTRES:
			return primerMes(fecha, 2);
		case TRIMESTRES:
			return primerMes(fecha, 3);
		case SEMESTRES:
			return primerMes(fecha, 6);
		case ANIOS:
			return fecha.withDayOfYear(1);
		// Any other mode keeps the date, so each day is its own period.
		default:
			return fecha;
		}
	}

	private static LocalDate primerMes(LocalDate fecha, int meses) {
		// Integer division floors the zero-based month to its block. For two months, June (6)
		// gives 5 / 2 * 2 + 1 = 5, May. For three months, August (8) gives 7 / 3 * 3 + 1 = 7,
		// July.
		return LocalDate.of(fecha.getYear(), (fecha.getMonthValue() - 1) / meses * meses + 1, 1);
	}

	private static String getPeriodo(Modo modo, LocalDate inicio) {
		int mes = inicio.getMonthValue() - 1;
		switch (modo) {
		case SEMANAS:
			// A week is labelled from its Monday to the Sunday six days later, both in dd/MM/yyyy.
			return DIA.format(inicio) + " - " + DIA.format(inicio.plusDays(6));
		case MESES:
			return MES.format(inicio);
		case BIMESTRES:
			// mes is zero-based, so a block starting in May (mes 4) gives 4 / 2 + 1 = Bimestre 3.
			// One starting in July (mes 6) gives 6 / 3 + 1 = Trimestre 3.
			return "Bimestre " + (mes / 2 + 1) + " " + inicio.getYear();
		case TRIMESTRES:
			return "Trimestre " + (mes / 3 + 1) + " " + inicio.getYear();
		case SEMESTRES:
			return "Semestre " + (mes / 6 + 1) + " " + inicio.getYear();
		case ANIOS:
			return String.valueOf(inicio.getYear());
		default:
			return DIA.format(inicio);
		}
	}

	public static ArrayList<SimpleObjetoSemanal> getSemanas(List<? extends Data> data) {
		return agrupar(data, Modo.SEMANAS, SimpleObjetoSemanal::new);
	}

	public static ArrayList<SimpleObjetoMensual> getMeses(List<? extends Data> data) {
		return agrupar(data, Modo.MESES, SimpleObjetoMensual::new);
	}

	public static ArrayList<SimpleObjetoBimestral> getBimestres(List<? extends Data> data) {
		return agrupar(data, Modo.BIMESTRES, SimpleObjetoBimestral::new);
	}

	public static ArrayList<SimpleObjetoTrimestral> getTrimestres(List<? extends Data> data) {
		return agrupar(data, Modo.TRIMESTRES, SimpleObjetoTrimestral::new);
	}

	public static ArrayList<SimpleObjetoSemestral> getSemestres(List<? extends Data> data) {
		return agrupar(data, Modo.SEMESTRES, SimpleObjetoSemestral::new);
	}

	public static ArrayList<SimpleObjetoSemanal> getSemanasConNombre(ArrayList<DataName> data) {
		return getSemanas(data);
	}

	public static ArrayList<SimpleObjetoMensual> getMesesConNombre(ArrayList<DataName> data) {
		return getMeses(data);
	}

	public static ArrayList<SimpleObjetoBimestral> getBimestresConNombre(ArrayList<DataName> data) {
		return getBimestres(data);
	}

	public static ArrayList<SimpleObjetoTrimestral> getTrimestresConNombre(ArrayList<DataName> data) {
		return getTrimestres(data);
	}

	public static ArrayList<SimpleObjetoSemestral> getSemestresConNombre(ArrayList<DataName> data) {
		return getSemestres(data);
	}

	/**
	 * One row per hour of the day and series, in hour order.
	 */
	public static ArrayList<SimpleObjetoTiempo> toSimpleObjetoTiempo(List<? extends DataTime> dataTime) {
		// Entries are sorted by time and then by series id, with 0 for unnamed ones. Nothing is
		// summed, so two entries with the same time and id stay two rows. The period label is the
		// toString of getTime.
		return dataTime.stream()
				.sorted(Comparator.comparing(DataTime::getTime)
						.thenComparingInt(d -> d instanceof DataNameTime n ? n.getId() : 0))
				.map(d -> new SimpleObjetoTiempo(d.getTime().toString(),
						d instanceof DataNameTime n ? n.getName() : "", d.getDinero()))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	public static ArrayList<SimpleObjetoTiempo> toSimpleObjetoTiempoName(ArrayList<DataNameTime> dataTimeExtra) {
		return toSimpleObjetoTiempo(dataTimeExtra);
	}
}
