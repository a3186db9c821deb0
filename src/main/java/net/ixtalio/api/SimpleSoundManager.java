/*
 * Keeps one MediaPlayer per sound resource and plays, pauses, stops and releases them by resource
 * id. The constructor copies the ids into mPlayerResourceId, whose indexes line up with mPlayer.
 * loadSounds must run before playback: until then every slot is null, so the play, stop and pause
 * calls do nothing. Lookups scan the id array and act only on the first match. releaseSounds nulls
 * the slots again, and loadSounds can then recreate them.
 */
package net.ixtalio.api;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

public class SimpleSoundManager {
    private MediaPlayer mPlayer[];
    private int mPlayerResourceId[];    
    private Context mContext;
    public Resources mResources = null;
    
    /**
     * Copies the ids, so later changes to the caller's array don't affect lookups.
     */
    public SimpleSoundManager(Context c, int[] soundResources){
        mContext = c;
        mResources = c.getResources();
        mPlayer = new MediaPlayer[soundResources.length];
        mPlayerResourceId = new int[soundResources.length];
        for(int i=0; i < mPlayerResourceId.length; i++){
            mPlayerResourceId[i] = soundResources[i];
        }
    }
    
    public void loadSounds(){
        for(int i=0; i<mPlayerResourceId.length; i++){
    		try{
                // A player that fails to create is left null, so the other methods skip it; an
                // exception is logged and the loop goes on to the next sound.
                mPlayer[i] = MediaPlayer.create(mContext, mPlayerResourceId[i]);
    		}catch(Exception e){
    			Log.e(getClass().getName(), "Unable to create MediaPlayer");
    		}
		}
    }
    
    public void playSoundFromStart(int playerResourceId){
    	_playSound(playerResourceId, 0);
    }
    
    public void playSoundFromPosition(int playerResourceId, int playSoundPosition){
    	_playSound(playerResourceId, playSoundPosition);
    }
    
    /**
     * -1 starts the player from wherever it is, such as resuming a paused sound, without stopping
     * or rewinding it.
     */
    public void playSound(int playerResourceId){
    	_playSound(playerResourceId, -1);
    }

    /**
     * playSoundPosition 0 rewinds to the start, a positive value seeks to that many milliseconds,
     * and a negative value only calls start.
     */
    public void _playSound(int playerResourceId, int playSoundPosition){
        for(int i=0; i<mPlayerResourceId.length; i++){
            if(mPlayerResourceId[i] == playerResourceId){
            	// Finished sounds don't become reset, so we stop
            	// then prepare() then call start()            	
        		try{
        			if(mPlayer[i] != null){
						if(playSoundPosition == 0){
		                	mPlayer[i].stop();
		        			// A stopped player must be prepared again before it can seek or start,
		        			// so stop is always followed by prepare.
		        			mPlayer[i].prepare();	
							mPlayer[i].seekTo(0);
						}else if(playSoundPosition > 0){
							// Need to seek then call start()
		                	mPlayer[i].stop();
		        			mPlayer[i].prepare();	
		        			mPlayer[i].seekTo(playSoundPosition);
						}
	                    mPlayer[i].start();
        			}
        		}
        		catch(Exception e){
        			Log.e(getClass().getName(), "Sound playback error: "+e.toString());
        		}
                // Stops at the first slot with this id, even if playback threw.
                break;
            }
        }
    }
    
    public void stopSounds(){
        for(int i=0; i<mPlayerResourceId.length; i++){
            if(mPlayer[i] != null){
                if(mPlayer[i].isPlaying()){
                    mPlayer[i].stop();
                }
            }
        }
    }
    
    public void stopSound(int playerResourceId){
    	for(int i=0; i<mPlayerResourceId.length; i++){
    		if(mPlayerResourceId[i] == playerResourceId && mPlayer[i] != null && mPlayer[i].isPlaying()){
                mPlayer[i].stop();
    			break;
    		}
    	}
	}
    
    /**
     * Paused players keep their position, so a later playSound resumes each one where it paused.
     */
    public void pauseSounds(){
        for(int i=0; i<mPlayerResourceId.length; i++){
            if(mPlayer[i] != null){
                if(mPlayer[i].isPlaying()){
                    mPlayer[i].pause();
                }
            }
        }
    }
        
    /**
     * Returns the position in milliseconds, or 0 when the id is unknown, the slot is null or the
     * query throws.
     */
    public int getSoundPosition(int playerResourceId){
        int position = 0;
    	for(int i=0; i<mPlayerResourceId.length; i++){
    		if(mPlayerResourceId[i] == playerResourceId && mPlayer[i] != null){
    			try{
    				position = mPlayer[i].getCurrentPosition();
        		}catch(Exception e){	}
    			break;
    		}
    	}

    	return position;
	}
    
    /**
     * Nulling each slot makes the other methods skip it. If stop or release throws, the exception
     * is ignored and that slot keeps its player.
     */
    public void releaseSounds(){
        for(int i=0; i<mPlayerResourceId.length; i++){
        	if(mPlayer[i] != null){
        		try{
        			mPlayer[i].stop();
        			mPlayer[i].release();
        			mPlayer[i] = null;
        		}catch(Exception e){
        			
        		}
        		
        	}
        }
    }
}
