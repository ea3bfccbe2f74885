/*
 * Public fields with no checks; a new bead starts up (x5 = 0) and is not armed for a drag.
 */
package telvetro.toolbox.abacus.object;

/**
 * One column's upper bead: x5 is 1 when the bead is down on the beam (it counts five), 0 when up.
 * checker arms the bead for a drag that started at (startX, startY).
 */
public class UpperBeadProperty {
	public int x5 = 0;
	public boolean checker = false;
	public float startX, startY;
}
