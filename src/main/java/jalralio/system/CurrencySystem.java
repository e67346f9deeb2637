package jalralio.system;

/**
 * The system-wide money pattern, set by the host as the system property "currency.pattern"
 * (a DecimalFormat pattern). Null when the host sets none.
 */
public class CurrencySystem {

	public static String getSimplePattern() {
		return System.getProperty("currency.pattern");
	}
}
