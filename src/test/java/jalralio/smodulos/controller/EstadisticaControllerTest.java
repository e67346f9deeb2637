/*
 * Checks EstadisticaController's queries on its own in-memory database: sums of payments and
 * credits per day, month, year and hour, whole-day inclusive date bounds, and the company data
 * before and after its row exists. Rows straddle midnight to test the bounds.
 */
package jalralio.smodulos.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManagerFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EstadisticaControllerTest {

	/**
	 * The controller and the database are shared by all tests; the factory is set only after
	 * seeding.
	 */
	static EstadisticaController controller = new EstadisticaController();
	static EntityManagerFactory emf = Datos.base("controlador");

	@BeforeAll
	static void datos() {
		Datos.abono(emf, "2025-01-31 23:59:59", 100);
		Datos.abono(emf, "2025-02-01 00:00:00", 50);
		Datos.abono(emf, "2025-02-01 10:30:00", 25.5);
		Datos.abono(emf, "2025-03-15 10:05:00", 10);
		Datos.abono(emf, "2026-01-01 00:00:00", 7);
		Datos.credito(emf, "2025-02-01 09:00:00", 300);
		controller.setEntityManagerFactory(emf);
	}

	/**
	 * Prints daily, monthly or yearly rows as date=money and hourly rows as time=dinero.
	 */
	static String texto(List<?> filas) {
		return filas.stream().map(fila -> fila instanceof EstadisticaController.Data d ? d.getDate() + "=" + d.getMoney()
				: ((EstadisticaController.DataTime) fila).getTime() + "=" + ((EstadisticaController.DataTime) fila).getDinero())
				.collect(Collectors.joining(" "));
	}

	@Test
	void sumaPorDiaMesAnioYHoraEnOrden() {
		LocalDate enero = LocalDate.of(2025, 1, 1);
		// 1 February sums 50+25.5=75.5; month and year rows carry the first day of their period,
		// and 2025 totals 100+75.5+10=185.5.
		assertEquals("2025-01-31=100.0 2025-02-01=75.5 2025-03-15=10.0",
				texto(controller.getAbonoClientes(enero, LocalDate.of(2025, 12, 31))));
		assertEquals("2025-01-01=100.0 2025-02-01=75.5 2025-03-01=10.0",
				texto(controller.getAbonoClientesMes(enero, LocalDate.of(2025, 12, 31))));
		assertEquals("2025-01-01=185.5 2026-01-01=7.0", texto(controller.getAbonoClientesAnio(enero, LocalDate.of(2026, 1, 1))));
		// Hours gather across days: 10:00 is 25.5 (1 Feb) plus 10 (15 Mar), giving 35.5, and the
		// 23:59:59 payment counts in 23:00.
		assertEquals("00:00=50.0 10:00=35.5 23:00=100.0",
				texto(controller.getAbonoClientesTime(enero, LocalDate.of(2025, 3, 15))));
		// Credit granted is read from its own table.
		assertEquals("2025-02-01=300.0", texto(controller.getCreditoAClientes(enero, LocalDate.of(2025, 12, 31))));
		assertEquals("2025-02-01=300.0", texto(controller.getCreditoAClientesMes(enero, enero.plusMonths(1))));
		assertEquals("2025-01-01=300.0", texto(controller.getCreditoAClientesAnio(enero, enero.plusMonths(1))));
		assertEquals("09:00=300.0", texto(controller.getCreditoAClientesTime(enero, LocalDate.of(2025, 2, 1))));
	}

	@Test
	void ambasFechasCuentanCompletasYNadaMas() {
		LocalDate febrero = LocalDate.of(2025, 2, 1);
		// Both bounds take the whole day: 1 February alone gets its 00:00 and 10:30 rows but not
		// the 23:59:59 row of 31 January.
		assertEquals("2025-02-01=75.5", texto(controller.getAbonoClientes(febrero, febrero)));
		assertEquals("2025-01-31=100.0", texto(controller.getAbonoClientes(febrero.minusDays(1), febrero.minusDays(1))));
		// A range with no rows gives an empty list.
		assertTrue(controller.getAbonoClientes(LocalDate.of(2024, 1, 1), LocalDate.of(2024, 12, 31)).isEmpty());
		assertTrue(controller.getCreditoAClientesTime(febrero.plusDays(1), febrero.plusDays(9)).isEmpty());
	}

	@Test
	void empresaConYSinRegistro() {
		// Without a company row the pattern is "" and the logo null; once the row exists, the
		// pattern is its symbol.
		assertEquals("", controller.getPattern());
		assertNull(controller.getLogo());
		Datos.insertar(emf, "INSERT INTO empresa(id, nombre, simbolo, logo) VALUES (?1, ?2, ?3, ?4)", 1, "Tienda", "$",
				new byte[] { 1, 2 });
		assertEquals("$", controller.getPattern());
		assertEquals("Tienda", controller.getNombreEmpresa());
		assertArrayEquals(new byte[] { 1, 2 }, controller.getLogo());
	}
}
