/*
 * Plays short sounds through a SoundPool with up to 16 streams on the music stream, applying
 * stored left and right volumes and a playback rate to each play. Volume and balance combine into
 * the per-channel volumes. setBalance recomputes them through setVolume with the last volume
 * given. AudioManager reads and sets the device's music stream volume.
 */
package telvetro.helper.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundManager{
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private float volume = 1.0f;
    private float rate = 1.0f;
    private float balance = 1.0f;
    private SoundPool sndPool;
    private AudioManager audioManager;
    /**
     * Cached at construction and in setMasterVolume only, so a volume change made elsewhere is not
     * reflected by getMasterVolume.
     */
    private int masterVolume;
    private Context ctx;
	final private String TAG = getClass().getSimpleName();

    // コンストラクタ
    @SuppressLint("WrongConstant")
	public SoundManager( Context context )
    {
    	//コンテキストを取得
    	ctx = context;
    	
        // オーディオマネージャを取得
        audioManager = (AudioManager)ctx.getSystemService( Context.AUDIO_SERVICE );
        // サウンドプールの作成
        sndPool = new SoundPool( 16, AudioManager.STREAM_MUSIC, 0 );
        // マスターボリュームを設定
        masterVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
    }

    // サウンドのロード
    public int load( int soundId ) { return sndPool.load( ctx, soundId, 0 ); }

    // サウンドの再生
    public void play( int soundId )
    {
        // soundId must be the id returned by load, not the resource id. The two zeros give
        // priority 0 and no looping, so the sound plays once.
        sndPool.play( 
        		soundId,
            	leftVolume,
            	rightVolume,
            	0,
            	0,
            	rate);
    }

    // マスターボリュームを設定
    public void setMasterVolume( int vol )
    {
        masterVolume = vol;
        // FLAG_PLAY_SOUND makes the system play its feedback sound on the change.
        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, masterVolume, AudioManager.FLAG_PLAY_SOUND );
    }

    // 最大マスターボリュームを取得
    public int getMaxMasterVolume()
    {
        return audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
    }

    // マスターボリュームの取得
    public int getMasterVolume() { return masterVolume; }
    
    //音量の設定
    public void setVolume(float vol){
    	volume = vol;
    	// Balance 1 is the centre, the start value. Below 1, balance scales the right channel:
    	// balance 0.5 with volume 1 gives left 1, right 0.5. From 1 up, the left is scaled by
    	// 2-balance: 1.5 gives left 0.5, right 1.
    	if(balance<1.0f){
    		leftVolume = volume;
    		rightVolume = volume*balance;
    	}else{
    		rightVolume = volume;
    		leftVolume =  volume*(2.0f-balance);
    	}
    }
    //スピードの設定(0.01f～2.0f)
    public void setSpeed(float speed){
    	rate = speed;
    	// Clamped into the range 0.01 to 2.0. For example, 3 becomes 2.0 and 0 becomes 0.01.
    	if(rate<0.01f){
    		rate = 0.01f;
    	}
    	if(rate>2.00f){
    		rate = 2.00f;
    	}
    }
    //バランスの設定
    public void setBalance(float balVal){
    	// Not clamped. A balance of 2 gives a left volume of 0, and values above 2 make it
    	// negative.
    	balance = balVal;
    	setVolume(volume);
    }
    //サンプリングレートの取得
    public String getOutputSampleRate(){
    	 String sampleRate = "";
    	 // The output sample rate property exists only from API 17. On older versions the initial
    	 // value is returned unchanged.
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
         {
             sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
         }
    	return sampleRate;
    }
    
    // リリース
    public void release() { sndPool.release(); }
}
