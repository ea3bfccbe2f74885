/*
 * Shows a list of countdown timers stored in a database table. The user can add, edit, start,
 * pause, reset and delete them, and the counting ones advance on messages from a bound
 * TimerService. The list aTimers is the shared state: the adapter draws it, dialogs and row icons
 * change it and write each change back through TimerDBAdapter, and IncomingHandler subtracts real
 * elapsed time from every counting timer on each what=3 message. The service is bound when a timer
 * starts while none is counting, and unbound once none is counting, with lastMillis cleared. When
 * a timer reaches zero it is stopped and saved with zero remaining, the screen is woken, and
 * AlarmAct is started with its row id.
 */
package telvetro.toolbox.timer.activity;

import abc.toolboxfree.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.text.DecimalFormat;
import java.util.ArrayList;

import telvetro.helper.Constant;
import telvetro.helper.Static;
import telvetro.helper.adcontroller.BannerAdController;
import telvetro.toolbox.timer.db.TimerDBAdapter;
import telvetro.toolbox.timer.dialog.TimerAddDialog;
import telvetro.toolbox.timer.object.TimerData;
import telvetro.toolbox.timer.service.TimerService;

public class TimerListAct extends ListActivity {
	
	private final String TAG = getClass().getSimpleName();
	
	private BannerAdController bac;
	
	private TextView tvEmpty;
	
	/**
	 * Timers in list order; a ListView position is an index into this list, and the adapter, the
	 * dialogs and IncomingHandler all read and change the same objects.
	 */
	private ArrayList<TimerData> aTimers = new ArrayList<TimerData>();
	private TimerListAdapter mAdapter;
	
	//DB
	private TimerDBAdapter dbHelper = new TimerDBAdapter(this);
	
	//Screen and Size
	private int screenW,pad;
	/**
	 * Pixel sizes derived from the screen width in setSizeMembers; tsBtn is applied only to the
	 * empty-list hint.
	 */
	private float tsTitle,tsFullTime,tsTimer,tsBtn; //text size for title, full time, timer and button
	
	//Time format
	private DecimalFormat df = new DecimalFormat("00");
	
	/**
	 * Index into aTimers chosen by a row tap or a delete icon; the edit and delete dialogs read it
	 * when they are built or confirmed.
	 */
	private int clickedItem;
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	private final int DLG_ADD_TIMER = 0, DLG_EDIT_TIMER = 1, DLG_ALERT_0_SEC = 2, DLG_ALERT_0_REMAIN = 3, DLG_ALERT_DELETE = 4;
	
	//wake up
	private PowerManager.WakeLock sWakeLock;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.timer_list_act);  
        
        //AD
		if(Static.getVersionName(this).contains("F")){
			// The banner is created only when the version name contains F; otherwise bac stays
			// null, and every ad call checks for that.
			bac = new BannerAdController(this);
			bac.bannerAdInLinearLayout(R.id.bottom_layout,AdSize.SMART_BANNER);			
		}
        
		//get screen size
		screenW = getResources().getDisplayMetrics().widthPixels;
		
        // Must run before any row is built, since getView and setTextSize read these sizes.
        setSizeMembers();
        
        //empty list hint
        tvEmpty = (TextView)findViewById(R.id.empty);
        
        //List: the saved timers, paused
        aTimers = dbHelper.open().fetchAllTimerList();
        // The adapter reads the aTimers field on each call, so later changes to the list appear
        // after notifyDataSetChanged.
        dbHelper.close();
        mAdapter = new TimerListAdapter(this);
        setListAdapter(mAdapter);
		// With no timers the ListView hides itself and shows tvEmpty instead.
		getListView().setEmptyView(tvEmpty);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Kept for onCreateDialog, which builds the edit dialog from this timer.
				clickedItem = position;
				showDialog(DLG_EDIT_TIMER);
			}
		});
    }
	
	@Override
	public void onStart() {		
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	@Override
	public void onResume() {
		// The ad is resumed only when the banner was created in onCreate.
		if(bac != null) bac.resumeAd();
		super.onResume();
		
		//Reset preference
		resetPreference();
		
		//Set text size
		setTextSize();
		
		// Preferences are re-read here because the setup activity may change them while this one
		// is paused. If the service is already connected, a what=4 message is sent with mMessenger
		// as replyTo, so replies reach IncomingHandler.
		if(mService != null){
			try {
				Message msg = Message.obtain(null, 4);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}
	
	@Override
	public void onPause(){
		if(bac != null) bac.pauseAd();
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	@Override
	public void onStop(){
		
		// Mirrors onResume: a connected service gets a what=5 message before the activity leaves
		// the screen.
		if(mService != null){
			try {
				Message msg = Message.obtain(null, 5);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		//Save the timers
		for(int i = 0 ; i < aTimers.size() ; i++){
			// Writes each timer's current remainMillis back to its row, so time counted down in
			// memory is kept in the database.
			dbHelper.open();
			dbHelper.updateTimerRow(aTimers.get(i).rowId, 
					aTimers.get(i).title, 
					aTimers.get(i).totalSec, 
					aTimers.get(i).remainMillis, 
					null);
			dbHelper.close();
		}		
		
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	@Override
	public void onDestroy () {
		//AD
		if(bac != null) bac.destroyAd();
		
		super.onDestroy();
		
		//service
		doUnBindService();
		// Unbinding followed by stopService ends the timer service together with the activity.
		Intent intent = new Intent(this, TimerService.class);
		stopService(intent);
		
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// With a timer counting, Back only sends the task to the background, so the activity
			// and its binding stay alive; otherwise the activity finishes. Returning true consumes
			// Back, and false leaves other keys to the system.
			if(isCountingTimer()) moveTaskToBack(true);
			else finish();
			
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		
		// Add is always shown in the action bar; the other entries go to the overflow menu.
		menu.add(0, Constant.MENU_ADD, 0, R.string.menu_add)
		.setIcon(R.drawable.ic_add_white_24dp)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(0, Constant.MENU_SETUP, 0, R.string.menu_setup)
		.setIcon(R.drawable.setup_icon);
		
		// The more-apps entry is added only when the version name lacks the letter T.
		if(!Static.getVersionName(this).contains("T"))
		menu.add(0, Constant.MENU_MORE_APPS, 0, R.string.menu_more_apps)
		.setIcon(R.drawable.more_apps_icon);
		
		menu.add(0, Constant.MENU_HELP, 0, R.string.menu_help)
		.setIcon(R.drawable.help_icon);
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case Constant.MENU_ADD:
				showDialog(DLG_ADD_TIMER);				
				break;				
			case Constant.MENU_SETUP:
				startActivity(new Intent(this,TimerSetupAct.class));
				break;
			case Constant.MENU_MORE_APPS:
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:ExamplePublisher")));
				break;
			case Constant.MENU_HELP:
				startActivity(new Intent(this,TimerHelpAct.class));			
		}
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Add and edit dialogs are shown here and null is returned, so showDialog caches nothing
		// and each request builds them afresh; edit therefore always loads the current
		// clickedItem. The alert dialogs are returned, so showDialog creates them once and reuses
		// them.
		switch (id) {
		case DLG_ADD_TIMER:
			
			final TimerAddDialog tadAdd = new TimerAddDialog(this);
			
			tadAdd.setTitle(R.string.timer_act_dlg_add_title);
			
			//add button
			tadAdd.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.btn_add), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TimerData td = tadAdd.getTimerData();
					// A zero duration is refused with an alert. A valid timer gets its row first,
					// so rowId is known before it joins the list, with remainMillis stored as
					// totalSec*1000; for example, 90 s gives 90000.
					if(td.totalSec > 0){
						//Insert the timer data to DB
						dbHelper.open();
						// The (long) cast keeps the millisecond product from overflowing int for
						// long durations.
						td.rowId = dbHelper.insertTimerRow(td.title, td.totalSec, (long)td.totalSec*1000, null);
						dbHelper.close();
						
						Log.d(TAG,"td.rowId = "+td.rowId);
						
						aTimers.add(td);
						mAdapter.notifyDataSetChanged();
					} else {
						showDialog(DLG_ALERT_0_SEC);
					}
				}
			});
			
			//start counting
			tadAdd.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.btn_start), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Checked before the new timer is added, so the service is bound only if no
					// timer was already counting and therefore no binding exists yet.
					if(!isCountingTimer()) doBindService();
					
					TimerData td = tadAdd.getTimerData();
					if(td.totalSec > 0){
						//Insert the timer data to DB
						dbHelper.open();
						td.rowId = dbHelper.insertTimerRow(td.title, td.totalSec, (long)td.totalSec*1000, null);
						dbHelper.close();
						
						Log.d(TAG,"td.rowId = "+td.rowId);
						
						// Marked counting at once; IncomingHandler starts subtracting time from it
						// on the next what=3 message.
						td.isCounting = true;
						aTimers.add(td);
						mAdapter.notifyDataSetChanged();
						
					} else {
						showDialog(DLG_ALERT_0_SEC);
					}
				}
			});
			
			//cancel
			tadAdd.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			
			tadAdd.show();
			break;
		case DLG_EDIT_TIMER:
			
			// Prefills the dialog with the tapped timer's title and duration.
			final TimerAddDialog tadEdit = new TimerAddDialog(this, aTimers.get(clickedItem).title, aTimers.get(clickedItem).totalSec);
			
			tadEdit.setTitle(R.string.timer_act_dlg_edit_title);
			
			//OK
			tadEdit.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TimerData td = tadEdit.getTimerData();
					
					if(td.totalSec > 0){
						// The change in duration shifts the remaining time by the same amount,
						// clamped at zero. For example, a 60 s timer with 20000 ms left, edited to
						// 30 s, gives gap -30 and remainMillis -10000, which becomes 0; edited to
						// 120 s, it gives 80000.
						int gap = td.totalSec - aTimers.get(clickedItem).totalSec;
						
						aTimers.get(clickedItem).title = td.title;
						aTimers.get(clickedItem).totalSec = td.totalSec;
						aTimers.get(clickedItem).remainMillis += (long)gap*1000;
						if(aTimers.get(clickedItem).remainMillis <= 0) aTimers.get(clickedItem).remainMillis = 0;
						
						//Save the changes to DB
						dbHelper.open();
						dbHelper.updateTimerRow(aTimers.get(clickedItem).rowId,
								aTimers.get(clickedItem).title, 
								aTimers.get(clickedItem).totalSec, 
								aTimers.get(clickedItem).remainMillis, 
								null);
						dbHelper.close();
						
						mAdapter.notifyDataSetChanged();
					} else {
						showDialog(DLG_ALERT_0_SEC);
					}
				}
			});
			
			//cancel
			tadEdit.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			
			tadEdit.show();
		break;
		case DLG_ALERT_0_SEC:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.timer_act_dlg_0_sec_title)
			.setMessage(R.string.timer_act_dlg_0_sec_msg)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.create();
		case DLG_ALERT_0_REMAIN:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.timer_act_dlg_0_sec_title)
			.setMessage(R.string.timer_act_dlg_0_remain_msg)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.create();
		case DLG_ALERT_DELETE:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.timer_act_dlg_del_title)
			.setMessage(R.string.timer_act_dlg_del_msg)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					//Remove from DB
					dbHelper.open();
					// clickedItem is read at confirm time, so the cached dialog deletes whichever
					// row was chosen last. The database row goes first, while rowId can still be
					// read from the list.
					dbHelper.deleteTimerRow(aTimers.get(clickedItem).rowId);
					dbHelper.close();
					
					aTimers.remove(clickedItem);
					mAdapter.notifyDataSetChanged();
				}
			})
			.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.create();
		}
		return null;
	}
	
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Elapsed time is measured from wall-clock readings between messages rather than
			// assumed from their spacing. The first message after lastMillis is cleared only
			// records the time, so gap is 0. Later ones use the difference: lastMillis 10000 and
			// now 10250 give gap 250, and lastMillis becomes 10250.
			long gap = 0;
			if(lastMillis != 0){
				gap = System.currentTimeMillis() - lastMillis;
				lastMillis += gap;
			} else {
				lastMillis = System.currentTimeMillis();
			}
			
			switch(msg.what){
			// Only what=3 changes the timers; any other message still refreshes rows and may
			// unbind below.
			case 3:
				for(int i = 0; i < aTimers.size() ; i++){
					if(aTimers.get(i).isCounting){
						//Truer correction to fit the real one
						aTimers.get(i).remainMillis -= gap;
					
						// Each timer that runs out in this tick is stopped and saved with 0
						// remaining, then wakes the screen and opens AlarmAct with its rowId.
						if(aTimers.get(i).remainMillis <= 0) {
							//timer time up
							aTimers.get(i).isCounting = false;
							//Update the changes to DB
							dbHelper.open();
							dbHelper.updateTimerRow(aTimers.get(i).rowId,
									aTimers.get(i).title,
									aTimers.get(i).totalSec, 
									(long)0, 
									null);
							dbHelper.close();
							
							WakeUpLED(TimerListAct.this);
							
							Intent intent = new Intent(TimerListAct.this,AlarmAct.class);
							intent.putExtra("rowId", aTimers.get(i).rowId);
							startActivity(intent);
						}
					}
				}				
				break;
			}
			
			// Every row index is refreshed after the countdown; updateView skips rows that are not
			// on screen.
			for(int i = 0 ; i < aTimers.size() ; i++) updateView(i);
			
			// When nothing counts any more, the service is released and lastMillis is cleared, so
			// the next start does not subtract the idle time as a gap.
			if(!isCountingTimer()){
				doUnBindService();
				lastMillis = 0;
			}
		}
	}
	
	/**
	 * True if at least one timer is counting; used to decide binding, unbinding and what Back
	 * does.
	 */
	private boolean isCountingTimer(){
		for(int i = 0; i < aTimers.size() ; i++)
		if(aTimers.get(i).isCounting)
			return true;
		
		return false;
	}
	
	private void resetPreference(){
		//Keep screen on			
		mKeepScreenOn = PreferenceManager.getDefaultSharedPreferences(this)
		.getBoolean(TimerSetupAct.PREF_TIMER_KEEP_SCREEN_ON, false);
		
		// The flag applies to this window only and is cleared again when the preference is off.
		if(mKeepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@SuppressLint("WrongConstant")
	private void WakeUpLED(Context context){
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
		// briefly after the immediate release, so no lock is held afterwards.
		sWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "M");
		sWakeLock.acquire();
		sWakeLock.release();
	}
	
	
	// ============================= Timer Service ===================================
	private boolean mIsBound;
	/**
	 * Messenger to the service, set on connect and cleared on disconnect; every send checks it for
	 * null first.
	 */
	private Messenger mService = null;
	/**
	 * Wall-clock time of the previous handler message; 0 means no previous tick.
	 */
	private long lastMillis;
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        mService = new Messenger(service);
	        try {
	            // The first message after connecting carries mMessenger as replyTo, which gives
	            // the service a channel back to IncomingHandler.
	            Message msg = Message.obtain(null, 1, 0, 0);
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	        Log.d(TAG, "remote service connected");
	    }

	    public void onServiceDisconnected(ComponentName className) {
	        mService = null;
	        Log.d(TAG, "remote service disconnected");
	    }
	};
	
	@SuppressLint("WrongConstant")
	private void doBindService() {
	    bindService(new Intent(this, TimerService.class), mConnection, Context.BIND_AUTO_CREATE);
	    // Set at once, before the connection is up, so doUnBindService can unbind even if
	    // onServiceConnected has not run yet.
	    mIsBound = true;
	}

	private void doUnBindService() {
	    // mIsBound guards against unbinding twice, since both IncomingHandler and onDestroy call
	    // this. A what=2 message is sent only when the connection is live.
	    if (mIsBound) {
	        if (mService != null) {
	            try {
	                Message msg = Message.obtain(null, 2);
	                msg.replyTo = mMessenger;
	                mService.send(msg);
	            } catch (RemoteException e) {
	                e.printStackTrace();
	            }
	        }
	        unbindService(mConnection);
	        mIsBound = false;
	    }
	}
	
	/**
	 * The handler is created with the activity on its thread, so service replies are handled on
	 * the same thread as the click listeners.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	
	// ============================= List View ===================================
	private void updateView(int index) {
		// ListView children exist only for visible rows, so the list index is shifted by the first
		// visible position. A null child means the row is off screen; getView draws it when it
		// scrolls in.
		View v = getListView().getChildAt(index - getListView().getFirstVisiblePosition());
		if(v != null){
			ViewHolder holder = (ViewHolder) v.getTag();
			
			// Rounds remaining milliseconds up to whole seconds, so 00:00:00 appears only at the
			// end. For example, 1500 ms gives (1500+999)/1000 = 2, and 1 ms gives 1.
			holder.tvTime.setText(secToHHMMSS((int)((aTimers.get(index).remainMillis+999)/1000)));
			// Progress is elapsed milliseconds against the max set in getView; for example, 60 s
			// total with 45000 ms left gives 15000 of 60000.
			holder.pbCurrent.setProgress((int) (aTimers.get(index).totalSec*1000L - aTimers.get(index).remainMillis));
			
			if(aTimers.get(index).isCounting)
				holder.ivStart.setImageResource(R.drawable.ib_icon_timer_pause);
			else
				holder.ivStart.setImageResource(R.drawable.ib_icon_timer_play);
		}
	}
	
	private boolean mKeepScreenOn = false;
	
	/**
	 * Rows are built in code from ViewHolder parts. getItem and getItemId both return the
	 * position, and row data is read from aTimers directly.
	 */
	public class TimerListAdapter extends BaseAdapter {
		private Context ctx;
		private ViewHolder holder;
		
		public TimerListAdapter(Context context) {
			ctx = context;
		}
		
		@Override
		public int getCount() {
			return aTimers.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("WrongConstant")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is assembled only when there is no recycled view. Its holder is stored as
			// the root's tag, so later binds and updateView can reach the parts.
			if(convertView == null){
				//New object for ViewHolder
				holder = new ViewHolder();
				
				holder.tvTitle = new TextView(ctx);
				holder.tvTitle.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,4));
				holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsTitle);
				holder.tvTitle.setSingleLine(true);
				holder.tvTitle.setHint(R.string.timer_list_act_tv_timer_title_empty);
				holder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
				holder.tvTitle.setPadding(pad*2, pad*2, 0, 0);
				
				holder.tvFullTime = new TextView(ctx);
				holder.tvFullTime.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				holder.tvFullTime.setGravity(Gravity.RIGHT);
				holder.tvFullTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsFullTime);
				
				holder.llTitle = new LinearLayout(ctx);
				holder.llTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				holder.llTitle.setOrientation(LinearLayout.HORIZONTAL);
				holder.llTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				holder.llTitle.addView(holder.tvTitle);
				holder.llTitle.addView(holder.tvFullTime);
				
				holder.tvTime = new TextView(ctx);
				holder.tvTime.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,5));
				holder.tvTime.setGravity(Gravity.CENTER);
				holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsTimer);
				
				holder.ivStart = new ImageView(ctx);
				holder.ivStart.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				holder.ivStart.setAdjustViewBounds(true);
				
				holder.ivReset = new ImageView(ctx);
				holder.ivReset.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				holder.ivReset.setAdjustViewBounds(true);
				
				holder.ivDelete = new ImageView(ctx);
				holder.ivDelete.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				holder.ivDelete.setAdjustViewBounds(true);
				
				// The reset and delete icons switch to a pressed image through a state list; the
				// first matching state wins, so the empty state array must come last as the
				// default.
				StateListDrawable sdReset = new StateListDrawable();
				sdReset.addState(new int[] {	android.R.attr.state_pressed	}, 
						getResources().getDrawable(R.drawable.ib_icon_timer_reset_pressed) );
				sdReset.addState(new int[] {	android.R.attr.state_focused	}, 
						getResources().getDrawable(R.drawable.ib_icon_timer_reset) );
				sdReset.addState(new int[] {}, 
						getResources().getDrawable(R.drawable.ib_icon_timer_reset) );
				
				StateListDrawable sdDel = new StateListDrawable();
				sdDel.addState(new int[] {	android.R.attr.state_pressed	}, 
						getResources().getDrawable(R.drawable.ib_icon_timer_delete_pressed) );
				sdDel.addState(new int[] {	android.R.attr.state_focused	}, 
						getResources().getDrawable(R.drawable.ib_icon_timer_delete) );
				sdDel.addState(new int[] {}, 
						getResources().getDrawable(R.drawable.ib_icon_timer_delete) );
				
				holder.ivReset.setImageDrawable(sdReset);
				holder.ivDelete.setImageDrawable(sdDel);
				
				
				holder.llTimer = new LinearLayout(ctx);
				holder.llTimer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				holder.llTimer.setOrientation(LinearLayout.HORIZONTAL);
				holder.llTimer.setGravity(Gravity.CENTER);
				holder.llTimer.addView(holder.tvTime);
				holder.llTimer.addView(holder.ivStart);
				holder.llTimer.addView(holder.ivReset);
				holder.llTimer.addView(holder.ivDelete);
				
				holder.pbCurrent = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
	            holder.pbCurrent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				
				holder.llMain = new LinearLayout(ctx);
				holder.llMain.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				holder.llMain.setOrientation(LinearLayout.VERTICAL);
				holder.llMain.setGravity(Gravity.CENTER);
				holder.llMain.setPadding(pad*2, 0, pad*2, 0);
				
				holder.llMain.addView(holder.llTitle);
				holder.llMain.addView(holder.llTimer);
				holder.llMain.addView(holder.pbCurrent);
				
				holder.llMain.setTag(holder);
			}else{
					holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tvTitle.setText(aTimers.get(position).title);
			holder.tvFullTime.setText(secToHHMMSS(aTimers.get(position).totalSec));
			holder.tvTime.setText(secToHHMMSS((int)((aTimers.get(position).remainMillis+999)/1000)));
			
			if(aTimers.get(position).isCounting)
				holder.ivStart.setImageResource(R.drawable.ib_icon_timer_pause);
			else
				holder.ivStart.setImageResource(R.drawable.ib_icon_timer_play);
			
			// The max is set on every bind because a recycled row may have shown a timer of
			// another length.
			holder.pbCurrent.setMax((int) (aTimers.get(position).totalSec*1000L));
			holder.pbCurrent.setProgress((int) (aTimers.get(position).totalSec*1000L - aTimers.get(position).remainMillis));
			
			//ImageView onClick event
			final int index = position;
			// Listeners are set on every bind and capture this position, so a recycled row acts on
			// the timer it now shows.
			holder.ivStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(aTimers.get(index).isCounting){	//pause
						aTimers.get(index).isCounting = false;
					} else {	//start
						// A timer with nothing left cannot start; it has to be reset or edited to
						// a longer duration first.
						if(aTimers.get(index).remainMillis > 0){	//if remainTime == 0, cannot start counting.
							if(!isCountingTimer()) doBindService();	//bind to service
							aTimers.get(index).isCounting = true;
						}else{
							showDialog(DLG_ALERT_0_REMAIN);
						}
					}
					// Both pause and start are written to the database, together with the current
					// remainMillis.
					dbHelper.open();
					dbHelper.updateTimerRow(aTimers.get(index).rowId, 
							aTimers.get(index).title, 
							aTimers.get(index).totalSec, 
							aTimers.get(index).remainMillis, 
							null);
					dbHelper.close();
				}
			});
			holder.ivReset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aTimers.get(index).resetTimer();
					
					dbHelper.open();
					dbHelper.updateTimerRow(aTimers.get(index).rowId, 
							aTimers.get(index).title, 
							aTimers.get(index).totalSec, 
							aTimers.get(index).remainMillis, 
							null);
					dbHelper.close();

					// Redraws all rows so the reset timer shows its new time and progress.
					notifyDataSetChanged();
				}
			});
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete alert is cached, so its target is passed through clickedItem
					// rather than built into the dialog.
					clickedItem = index;
					showDialog(DLG_ALERT_DELETE);
				}
			});
			
			return holder.llMain;
		}
	}
	
	public class ViewHolder {
		TextView tvTitle;	//Timer title
		TextView tvTime;	//Time counting
		TextView tvFullTime;	//Full time
		ProgressBar pbCurrent;	//Progress bar
		ImageView ivStart, ivReset, ivDelete;	//Timer Buttons
		LinearLayout llMain, llTitle, llTimer;	//Layout
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits by df: 3725 gives
	 * 1 h, 2 min and 5 s, printed as 01:02:05. Hours above 99 print all their digits.
	 */
	private String secToHHMMSS(int second){
		int hour = second/60/60;
		int min = (second-hour*60*60)/60;
		int sec = second-hour*60*60-min*60;
		return df.format(hour)+":"+df.format(min)+":"+df.format(sec);
	}
	
	// Initiation Setting
	private void setSizeMembers(){
		// All sizes scale with the screen width in pixels. At 1080 px, pad is 10 (10.8 truncated),
		// the title is 48.6, full time 32.4, the timer 86.4 and the button 64.8.
		pad = (int) (screenW*0.01f);
		tsTitle		= screenW*0.045f;
		tsFullTime	= screenW*0.03f;
		tsTimer		= screenW*0.08f;
		tsBtn		= screenW*0.06f;
	}
	
	private void setTextSize(){
		tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsBtn);
	}
}
