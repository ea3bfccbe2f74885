/*
 * Checks UnitConverterPublic's arithmetic: linear conversion through a base unit, temperature and
 * fuel formulas picked by unit index, and two text helpers.
 */
package telvetro.toolbox.unitconverter.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnitConverterPublicTest {
	/**
	 * JUnit builds a new test object, and so a new converter, for each test method.
	 */
	private final UnitConverterPublic ucp = new UnitConverterPublic();

	/** A value goes through the base unit: 5 km (rate 0.001) in metres (rate 1) is 5000. */
	@Test
	public void ratesThroughTheBaseUnit() {
		assertEquals(5000, ucp.calResult("5", 0.001, 1), 1e-9);
		// 1 m into a unit of rate 3.280839895 gives the feet in a metre.
		assertEquals(3.280839895, ucp.calResult("1", 1, 3.280839895), 1e-9);
		// A negative zero loses its sign when formatted.
		assertEquals("0", ucp.formatChangeToDecimal("-0", 101));
		// A digit typed over a lone 0 replaces it rather than giving "07".
		assertEquals("7", ucp.addText("0", "7"));
	}

	/** Temperature by its formulas between Celsius, Fahrenheit, Kelvin and Rankine. */
	@Test
	public void temperatureFormulas() {
		// Indexes here: 0 Celsius, 1 Fahrenheit, 2 Kelvin, 3 Rankine.
		assertEquals(212, ucp.calTemperatureResult("100", 0, 1), 1e-9);
		assertEquals(-40, ucp.calTemperatureResult("-40", 1, 0), 1e-9);
		assertEquals(273.15, ucp.calTemperatureResult("0", 0, 2), 1e-9);
		// 273.15 K × 9/5 = 491.67 °R.
		assertEquals(491.67, ucp.calTemperatureResult("0", 0, 3), 1e-9);
		assertEquals(0, ucp.calTemperatureResult("0", 3, 2), 1e-9);
	}

	/** Fuel economy: L/100 km is the reciprocal of distance per volume; 0 of it is an infinite distance. */
	@Test
	public void fuelFormulas() {
		// Indexes here: 0 km/L, 1 L/100 km, 2 mpg (US), 3 mpg (UK).
		assertEquals(10, ucp.calFuelResult("10", 1, 0), 1e-9); // 10 L/100 km = 10 km/L
		assertEquals(23.5214583, ucp.calFuelResult("10", 2, 1), 1e-6); // 10 mpg (US)
		// 4.54609 / 3.785411784 ≈ 1.20095, the ratio of the two gallons.
		assertEquals(1.2009499, ucp.calFuelResult("1", 2, 3), 1e-6); // mpg (US) to mpg (UK)
		assertTrue(Double.isInfinite(ucp.calFuelResult("0", 1, 0)));
	}
}
