/*
 * Public fields with no checks. Read with UpperBeadProperty, a column's value is 5 * x5 + x1, so
 * x5 = 1 and x1 = 3 reads 8.
 */
package telvetro.toolbox.abacus.object;

/**
 * One column's lower beads: x1 (0 to 4) is how many are up against the beam, each counting one.
 * checker arms the beads for a drag that started at (startX, startY).
 */
public class LowerBeadProperty {
	public int x1 = 0;
	public boolean checker = false;
	public float startX, startY;
}
