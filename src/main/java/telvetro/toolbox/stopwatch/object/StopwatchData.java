/*
 * A plain mutable holder returned in lists by the lap database and read by the stopwatch screen;
 * the fields are public and unchecked, so they hold whatever the caller computed.
 */
package telvetro.toolbox.stopwatch.object;

/**
 * One lap: the stopwatch's total time at the lap, the wall-clock times the lap started and
 * ended, and the lap's own time, all in milliseconds.
 */
public class StopwatchData {
	public long totalMillis;
	public long startMillis;
	public long endMillis;
	public long lapMillis;

	public StopwatchData(long totalMillis, long startMillis, long endMillis, long lapMillis) {
		this.totalMillis = totalMillis;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.lapMillis = lapMillis;
	}
}
