/*
 * Keeps the player's settings and up to 100 per-stage best times in one lazily created instance,
 * backed by two libGDX Preferences stores. getInstance loads both stores on first use. Each new
 * best time is written straight away, along with an integer derived from all positive times; on
 * load, if that integer doesn't match the recomputed one, every time is reset to -1. The settings
 * fields change only in memory until saveSetting is called.
 */
package com.drarevio.resource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * GameSetting class. Store/load game setting
 * for save game
 * 
 */
public class GameSetting {
	
	public final static int USING_ACCELERMETOR = 1;
	public final static int ON_SCREEN_BUTTON   = 2;
	private static GameSetting _instance = null;
	
	private float musicvol = 1.0f;
	private float soundvol = 1.0f;
	private int   controlmode = USING_ACCELERMETOR;
	private float accelermetoradj=0;
	private float accelermetorsensiv = 10;
	/**
	 * Indexed by stage number; a positive value is the best time and a value of zero or less means
	 * the stage is not completed.
	 */
	private float[] sceneState = new float[100];
	/**
	 * Both stores are fetched when the instance is built, so Gdx.app must be ready before the
	 * first getInstance call.
	 */
	private Preferences settingPrefs = Gdx.app.getPreferences("mxsetting");
	private Preferences scenePrefs   = Gdx.app.getPreferences("mxscene");

	private GameSetting()
	{
	}
	
	public static GameSetting getInstance ()
	{
		if (_instance == null)
		{
			_instance = new GameSetting();
			_instance.readSetting();
			_instance.readSceneState();
		}
		
		return _instance; 
	}
	
	private void readSceneState()
	{
		for(int i = 0; i< sceneState.length; i++)
		{
			// Stored under the key "scene" plus the index, and read as -1 when the key is absent.
			sceneState[i] = scenePrefs.getFloat("scene"+String.valueOf(i), -1.0f);
		}
		// Joins the positive times in index order; if only stage 0 has 12.5, the string is
		// "has12.5".
		String finalHas = "has";
		for(int i = 0; i< sceneState.length; i++)
		{
			if(sceneState[i]>0)
			finalHas += String.valueOf(sceneState [i]);
		}
		// reset all scenes when the stored checksum doesn't match
		if(finalHas.hashCode()-11384 != scenePrefs.getInteger("finalstate",-1))
		{
			for(int i = 0; i< sceneState.length; i++)
			{
				sceneState[i] = -1.0f;
				scenePrefs.putFloat("scene"+String.valueOf(i),-1.0f);
			}
			scenePrefs.flush();
		}
	}
	
	public boolean sceneIsCompleted(int stageNo){
		if(stageNo>=0 && stageNo<sceneState.length && sceneState[stageNo]>0.0f)
			return true;
		else
			return false;
	}
	
	public float getSceneTime(int stageNo){
		if(stageNo>=0 && stageNo<sceneState.length)
			return sceneState[stageNo];
		return -1.0f;
	}
	
	public void setSceneCompleted(int stageNo, float time){
		if(stageNo>=0 && stageNo<sceneState.length){
			// Stored 30 with a new time of 25 is accepted, and so is stored -1 with 25 because
			// nothing positive is stored yet; stored 20 with 25 is rejected.
			if(time<sceneState[stageNo] || (sceneState[stageNo]<=0.0f && time >0.0f)) // time small is better
			{
				sceneState[stageNo] = time;
				// Rebuilt after the array update so the saved integer matches what readSceneState
				// will compute on the next load.
				String finalHas = "has";
				for(int i = 0; i< sceneState.length; i++)
				{
					if(sceneState[i]>0)
					finalHas += String.valueOf(sceneState [i]);
				}
				// put new hascode to nullify
				scenePrefs.putInteger("finalstate", finalHas.hashCode()-11384);
				scenePrefs.putFloat("scene"+String.valueOf(stageNo), time);
				scenePrefs.flush();
			}
		}
	}
	
	public boolean isNewHighScore(int stageNo, float time)
	{
		// Same test as setSceneCompleted without storing anything: stored -1 with time 25 gives
		// true, stored 20 with 25 gives false.
		if(stageNo>=0 && stageNo<sceneState.length && (time<sceneState[stageNo]|| (sceneState[stageNo]<0.0f && time>0.0f)))
			return true;
		else
			return false;
	}
	
	public boolean terrainIsCompleted(int start, int end){
		// Range is start inclusive, end exclusive.
		if(start < 0 || end >sceneState.length)
			return false;
		for(int i=start; i<end; i++){
			if(sceneState[i] <= 0.0f)
				return false;
		}
		return true;
	}

	
	/**
	 * Adds up the times over start to end-1; stages 0 to 2 with 10, 12 and 15 give 37, while any
	 * uncompleted stage or a bad range gives -1.
	 */
	public float getTerrainTime(int start, int end)
	{
		if(start < 0 || end >sceneState.length)
			return -1;
		float sum = 0;
		for(int i=start; i<end; i++){
			if(sceneState[i] <= 0.0f)
				return -1;
			else
				sum+=sceneState[i];
		}
		return sum;
	}
	
	/**
	 * Writes only the settings fields; stage times are already saved by setSceneCompleted.
	 */
	public void saveSetting()
	{
		settingPrefs.putFloat("musicvol", musicvol);
		settingPrefs.putFloat("soundvol", soundvol);
		settingPrefs.putInteger("controlmode", controlmode);
		settingPrefs.putFloat("accelermetoradj", accelermetoradj);
		settingPrefs.putFloat("accelermetorsensiv", accelermetorsensiv);
		settingPrefs.flush();
	}
	
	public int getControlMode()
	{
		// Always the accelerometer whatever controlmode holds.
		return USING_ACCELERMETOR;
	}
	
	public float getAccelermetorAdj()
	{
		return accelermetoradj;
	}
	
	public void readSetting()
	{
		musicvol = settingPrefs.getFloat("musicvol", 1.0f);		
		soundvol = settingPrefs.getFloat("soundvol", 1.0f);
		controlmode = settingPrefs.getInteger("controlmode", USING_ACCELERMETOR);
		accelermetoradj = settingPrefs.getFloat("accelermetoradj", 0.00f);
		// The defaults here match the field initializers, so a fresh store gives the same values
		// as a new instance.
		accelermetorsensiv = settingPrefs.getFloat("accelermetorsensiv", 10f);
	}
	
	public float getAccelemetorSens()
	{
		// A stored 0 is returned as 1.
		return accelermetorsensiv!=0?accelermetorsensiv:1;
	}
	public void setAccelemetorSens(float sens)
	{
		 accelermetorsensiv = sens;
	}
	public void setAccelemetorAdj(float value)
	{
		this.accelermetoradj = value;
	}
	
	public float getSoundVol()
	{
		return this.soundvol;
	}
	
	public void setSoundVol (float value)
	{
		soundvol = value;
	}
	
	public float getMusicVol()
	{
		return this.musicvol;
	}
	public void setMusicVol (float value)
	{
		this.musicvol = value;
	}
	
	
}
