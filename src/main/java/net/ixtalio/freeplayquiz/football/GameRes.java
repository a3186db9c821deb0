/*
 * Keeps one process-wide SimpleSoundManager in static fields, so every activity plays through the
 * same loaded sounds. loadResources builds the manager once from the mSoundResources list, loads
 * the sounds and sets resourcesLoaded. purgeResources releases the sounds and clears both fields,
 * so a later load starts over. Each play, stop and pause wrapper does nothing while no manager
 * exists, and getSoundPosition then returns 0.
 */
package net.ixtalio.freeplayquiz.football;

import android.content.Context;
import android.util.Log;

import net.ixtalio.api.SimpleSoundManager;

public class GameRes {

	public static boolean resourcesLoaded = false;
	public static SimpleSoundManager mSoundProcessor = null;

	/**
	 * The raw sound ids handed to the manager at load time; R.raw.silence is played once straight
	 * after loading.
	 */
	public static final int[] mSoundResources = { R.raw.silence,
												  R.raw.countdown,
												  R.raw.applause,
												  R.raw.incorrect,
												  R.raw.joker,
												  R.raw.whistle_end_lose,
												  R.raw.whistle_end_win,
												  R.raw.whistle_start };
	
	public static void purgeResources()
	{	
		// Cleared before the release, so the next loadResources call enters its loading branch
		// even if releaseSounds throws.
		resourcesLoaded = false;
		
		try
		{
			if (mSoundProcessor != null) 
			{
				mSoundProcessor.releaseSounds();
				mSoundProcessor = null;
			}
		}
		catch(Exception e) { }
		
		System.gc();
	}
	
	public static void loadResources(Context context)
	{
		if (!resourcesLoaded) 
		{
			Log.d("GameRes.loadResources()", "Loading resources...");

			if (mSoundProcessor == null)
			{
				mSoundProcessor = new SimpleSoundManager(context, mSoundResources);
				mSoundProcessor.loadSounds();
				mSoundProcessor.playSound(R.raw.silence);
			}
			    	
			// We are all set!
			resourcesLoaded = true;
		}
	}
	
	public static void playSound(int sound)
	{
		if (mSoundProcessor != null) mSoundProcessor.playSound(sound);
	}
	
	public static void playSoundFromStart(int sound)
	{
		if (mSoundProcessor != null) mSoundProcessor.playSoundFromStart(sound);
	}	

	public static void playSoundFromPosition(int sound, int startPos)
	{
		if (mSoundProcessor != null) mSoundProcessor.playSoundFromPosition(sound, startPos);
	}	
	
	public static void stopSound(int sound)
	{
		if (mSoundProcessor != null) mSoundProcessor.stopSound(sound);
	}

	public static void stopSounds()
	{
		if (mSoundProcessor != null) mSoundProcessor.stopSounds();
	}

	public static void pauseSounds()
	{
		if (mSoundProcessor != null) mSoundProcessor.pauseSounds();
	}
	
	public static int getSoundPosition(int sound)
	{
		if (mSoundProcessor != null) return mSoundProcessor.getSoundPosition(sound);
		else return 0;
	}
}
