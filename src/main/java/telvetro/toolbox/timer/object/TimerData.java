/*
 * Holds one timer's settings and countdown state; remainMillis starts as totalSec in milliseconds,
 * and resetTimer stops the count and restores that value.
 */
package telvetro.toolbox.timer.object;

public class TimerData {
	public long rowId;
	public String title;
	public int totalSec;
	public long remainMillis;
	public boolean isCounting;	
	public String alarmSound;
	
	public TimerData(String title, int totalSec, boolean isCounting) {
		this.title = title;
		this.totalSec = totalSec;
		// The 1000L makes the product a long so large second counts cannot overflow int; for
		// example, 90 seconds gives 90000.
		this.remainMillis = totalSec * 1000L;
		this.isCounting = isCounting;
	}
	
	public TimerData(long rowId, String title, int totalSec, long remainMillis, 
			String alarmSound) {
		this.rowId = rowId;
		this.title = title;
		this.totalSec = totalSec;
		this.remainMillis = remainMillis;
		this.alarmSound = alarmSound;
	}
	
	public TimerData() {
		
	}
	
	public void resetTimer() {
		this.isCounting = false;
		this.remainMillis = this.totalSec * 1000L;
	}
}
