package jalralio.sutil.fx.util;

public class Enumerators {

	/**
	 * How the amounts are grouped. The label is what the choice box shows.
	 */
	public enum Modo {
		AUTOMATICO("Automático"), HORAS("Horas"), DIAS("Días"), SEMANAS("Semanas"), MESES("Meses"),
		BIMESTRES("Bimestres"), TRIMESTRES("Trimestres"), SEMESTRES("Semestres"), ANIOS("Años");

		private final String texto;

		Modo(String texto) {
			this.texto = texto;
		}

		@Override
		public String toString() {
			return texto;
		}
	}

	public enum CreditoClientes {
		RECUPERADO, OTORGADO, RECUPERADO_OTORGADO
	}

	/**
	 * The looks of the line chart: points only, lines only, or both.
	 */
	public enum Grafica {
		PUNTOS("Puntos"), LINEAS("Líneas"), LINEAS_PUNTOS("Líneas y puntos");

		private final String texto;

		Grafica(String texto) {
			this.texto = texto;
		}

		@Override
		public String toString() {
			return texto;
		}
	}

	/**
	 * The grain of the data each mode is fetched in: 0 per hour, 1 per day, 2 per month, 3 per
	 * year. Data of one grain can be drawn in any mode of the same or a higher value.
	 */
	public static int getModoValue(Modo modo) {
		switch (modo) {
		case HORAS:
			return 0;
		case BIMESTRES:
		case TRIMESTRES:
		case SEMESTRES:
			return 2;
		case ANIOS:
			return 3;
		default:
			return 1;
		}
	}
}
