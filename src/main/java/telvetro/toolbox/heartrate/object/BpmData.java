/*
 * Holds one reading as a plain value object, with public fields that the constructor sets and
 * anyone may change.
 */
package telvetro.toolbox.heartrate.object;

/**
 * One heart-rate reading from the watch: its row in heartrate.db, when it was taken and the beats
 * per minute.
 */
public class BpmData {
	public long rowId;
	public long millis;
	public int bpm;

	public BpmData(long rowId, long millis, int bpm) {
		this.rowId = rowId;
		this.millis = millis;
		this.bpm = bpm;
	}
}
