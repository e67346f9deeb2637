/*
 * Checks how ObjetoBuilder groups dated amounts into weeks, months and two-, three- and six-month
 * periods, with and without series names, the thresholds by which ChartEngine picks a mode from a
 * date span, and the grain order of getModoValue. Inputs carry their position as their amount, so
 * each sum shows which rows joined a period.
 */
package jalralio.seventase.reportes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import jalralio.smodulos.controller.EstadisticaController.Data;
import jalralio.smodulos.controller.EstadisticaController.DataName;
import jalralio.smodulos.controller.EstadisticaController.DataNameTime;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.util.Enumerators;
import jalralio.sutil.fx.util.Enumerators.Modo;

class ObjetoBuilderTest {

	/**
	 * Renders rows as "periodo nombre=dinero" joined by "; ", leaving out the name when it is
	 * empty.
	 */
	static String texto(List<? extends SimpleObjeto> filas) {
		return filas.stream().map(f -> f.getPeriodo() + (f.getNombre().isEmpty() ? "" : " " + f.getNombre()) + "=" + f.getDinero())
				.collect(Collectors.joining("; "));
	}

	/**
	 * Gives the i-th date the amount i+1, so sums name their members: 5.0 is the second plus the
	 * third.
	 */
	static ArrayList<Data> datos(String... fechas) {
		ArrayList<Data> data = new ArrayList<>();
		for (int i = 0; i < fechas.length; i++) {
			data.add(new Data(i + 1, LocalDate.parse(fechas[i])));
		}
		return data;
	}

	@Test
	void semanasEmpiezanEnLunes() {
		// Sunday 13 and Monday 14 December 2026 are in different weeks; the 20th closes the second.
		assertEquals("07/12/2026 - 13/12/2026=1.0; 14/12/2026 - 20/12/2026=5.0",
				texto(ObjetoBuilder.getSemanas(datos("2026-12-13", "2026-12-14", "2026-12-20"))));
	}

	@Test
	void mesesYPeriodosDeDosTresYSeisMesesDesdeEnero() {
		ArrayList<Data> data = datos("2026-01-31", "2026-02-01", "2026-03-01", "2026-06-30", "2026-07-01", "2027-01-01");
		assertEquals("enero 2026=1.0; febrero 2026=2.0; marzo 2026=3.0; junio 2026=4.0; julio 2026=5.0; enero 2027=6.0",
				texto(ObjetoBuilder.getMeses(data)));
		// Periods count from January: bimester 1 is 1+2=3 (31 Jan, 1 Feb), bimester 3 is June's 4;
		// quarter 1 is 1+2+3=6; semester 1 is 1+2+3+4=10. Periods with no rows are left out.
		assertEquals("Bimestre 1 2026=3.0; Bimestre 2 2026=3.0; Bimestre 3 2026=4.0; Bimestre 4 2026=5.0; Bimestre 1 2027=6.0",
				texto(ObjetoBuilder.getBimestres(data)));
		assertEquals("Trimestre 1 2026=6.0; Trimestre 2 2026=4.0; Trimestre 3 2026=5.0; Trimestre 1 2027=6.0",
				texto(ObjetoBuilder.getTrimestres(data)));
		assertEquals("Semestre 1 2026=10.0; Semestre 2 2026=5.0; Semestre 1 2027=6.0", texto(ObjetoBuilder.getSemestres(data)));
		// An empty list gives an empty result.
		assertTrue(ObjetoBuilder.getMeses(new ArrayList<>()).isEmpty());
	}

	@Test
	void conNombreUnaFilaPorPeriodoYSerieEnOrdenDeFechaEId() {
		// Credits dated before payments still come after them in each period, and periods keep date order.
		ArrayList<DataName> data = new ArrayList<>();
		data.add(new DataName(0, "Abonos", 10, LocalDate.of(2026, 2, 20)));
		data.add(new DataName(0, "Abonos", 5, LocalDate.of(2025, 12, 31)));
		data.add(new DataName(1, "Creditos", 7, LocalDate.of(2026, 2, 1)));
		data.add(new DataName(1, "Creditos", 1, LocalDate.of(2026, 1, 2)));
		assertEquals("diciembre 2025 Abonos=5.0; enero 2026 Creditos=1.0; febrero 2026 Abonos=10.0; febrero 2026 Creditos=7.0",
				texto(ObjetoBuilder.getMesesConNombre(data)));
		// Hours follow the same rule: at 09:00 the payment (id 0) comes before the credit (id 1)
		// though added after it, and hours keep time order.
		ArrayList<DataNameTime> horas = new ArrayList<>();
		horas.add(new DataNameTime(1, "Creditos", 3, LocalTime.of(9, 0)));
		horas.add(new DataNameTime(0, "Abonos", 2, LocalTime.of(18, 0)));
		horas.add(new DataNameTime(0, "Abonos", 1, LocalTime.of(9, 0)));
		assertEquals("09:00 Abonos=1.0; 09:00 Creditos=3.0; 18:00 Abonos=2.0", texto(ObjetoBuilder.toSimpleObjetoTiempoName(horas)));
	}

	@Test
	void agrupacionAutomaticaPorLapso() {
		LocalDate inicio = LocalDate.of(2024, 1, 1);
		// Each pair straddles one limit on the days added to the start: up to 31 days, 32 to 92
		// weeks, 93 to 366 months, 367 to 731 bimesters, 732 to 1096 quarters, 1097 to 1827
		// semesters, 1828 years.
		int[] dias = { 31, 32, 92, 93, 366, 367, 731, 732, 1096, 1097, 1827, 1828 };
		Modo[] modos = { Modo.DIAS, Modo.SEMANAS, Modo.SEMANAS, Modo.MESES, Modo.MESES, Modo.BIMESTRES, Modo.BIMESTRES,
				Modo.TRIMESTRES, Modo.TRIMESTRES, Modo.SEMESTRES, Modo.SEMESTRES, Modo.ANIOS };
		for (int i = 0; i < dias.length; i++) {
			assertEquals(modos[i], ChartEngine.getModo(inicio, inicio.plusDays(dias[i])), dias[i] + " días");
		}
	}

	@Test
	void valorDeModoSigueElGranoDeLosDatos() {
		// cambiar fetches again only when going to a lower value: finer data than what is held.
		assertTrue(Enumerators.getModoValue(Modo.HORAS) < Enumerators.getModoValue(Modo.DIAS));
		// AUTOMATICO takes the default branch and so shares the daily grain with weeks and months.
		for (Modo modo : new Modo[] { Modo.AUTOMATICO, Modo.SEMANAS, Modo.MESES }) {
			assertEquals(Enumerators.getModoValue(Modo.DIAS), Enumerators.getModoValue(modo));
		}
		assertEquals(Enumerators.getModoValue(Modo.BIMESTRES), Enumerators.getModoValue(Modo.TRIMESTRES));
		assertEquals(Enumerators.getModoValue(Modo.BIMESTRES), Enumerators.getModoValue(Modo.SEMESTRES));
		// Months (1) sit below the monthly grain (2) of the longer periods, and those sit below
		// years (3).
		assertTrue(Enumerators.getModoValue(Modo.MESES) < Enumerators.getModoValue(Modo.BIMESTRES));
		assertTrue(Enumerators.getModoValue(Modo.SEMESTRES) < Enumerators.getModoValue(Modo.ANIOS));
	}
}
