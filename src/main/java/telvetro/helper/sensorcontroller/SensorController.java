/*
 * Wraps a SensorManager. It registers or unregisters the supplied Context as the listener for the
 * default sensor of a type, and it picks the first available type from a preference list. The
 * Context must implement SensorEventListener. The cast sits inside the try, so a failed cast is
 * only printed. Type 0 means no sensor: start and stop skip it, and checkSensorType returns it
 * when nothing matches.
 */
package telvetro.helper.sensorcontroller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class SensorController {
	final private String TAG = getClass().getSimpleName();
	private SensorManager sm;
	private Context ctx;
	public SensorController(Context context,SensorManager sensorManager){
		ctx = context;
		sm = sensorManager;
	}
	/**
	 * Register and unregister must use the same Context and type, because the listener pairing is
	 * what stopSensor removes.
	 */
	public void startSensor(int sensorType,int samplingPeriod){
		if(sensorType!=0){
		 try{
	            sm.registerListener((SensorEventListener)ctx,
	            	          sm.getDefaultSensor(sensorType),
	            	          samplingPeriod);
	            }
	            catch(Exception e){
	            	e.printStackTrace();
	            }
		}
	}
	
	public void stopSensor(int sensorType){
		if(sensorType!=0){
			try{
				sm.unregisterListener((SensorEventListener)ctx,
						sm.getDefaultSensor(sensorType));
			}
		    catch(Exception e){
		      	e.printStackTrace();
		    }
		}
	}
	
	   /**
	    * The array order sets the priority. The outer loop stops at the first requested type found
	    * among the device's sensors, so later entries are chosen only when earlier ones are
	    * absent.
	    */
	   public int checkSensorType(int[] sensorTypes){
	    	List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);//利用可能なセンサーのリストを取得
	    	int sensorType = 0;
	    	for (int i = 0; i < sensorTypes.length; i++) {
	    		for (int j = 0; j < sensors.size(); j++) {
	        		if(sensorTypes[i]==sensors.get(j).getType()){
	        			sensorType = sensorTypes[i];
	        			Log.d(TAG, sensors.get(j).getName()+"  "+sensors.get(j).getType());
	        			break;
	        		}
				}
	    		if(sensorType !=0)break;
			}
			return sensorType;
	    }
}
