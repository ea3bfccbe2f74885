/*
 * Pairs a drawable id with its name as plain public fields, with no behaviour.
 */
package telvetro.toolbox.unitconverter.object;

/**
 * A flag picture: its drawable id and its entry name (flag_<currency code>).
 */
public class Flag {
	public int resourceId;
	public String flagName;
}
