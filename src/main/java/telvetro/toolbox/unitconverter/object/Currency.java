/*
 * Holds one parsed rate-file entry as three public fields that the parser sets directly, with no
 * checks.
 */
package telvetro.toolbox.unitconverter.object;

/**
 * One currency of the rate file: its name, its code (e.g. "EUR") and how many of it one US dollar
 * buys.
 */
public class Currency {
	public String currencyName;
	public String currencyCode;
	public double rateWithUSD;
}
