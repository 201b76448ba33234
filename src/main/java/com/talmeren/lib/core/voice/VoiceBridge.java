/*
 * Lets Lua record microphone audio to a file and play a file back, through the static entry points
 * Start, Stop and Play. These delegate to a lazily created single instance that owns one reused
 * MediaPlayer and at most one MediaRecorder. On Android M and later, recording first checks the
 * RECORD_AUDIO permission and requests it instead of recording when it is missing. Play stores a
 * Lua function handle in the static callbackMethodId. When playback completes or fails to start,
 * that handle is invoked on the GL thread with an empty string, released, and reset to -1.
 */
package com.talmeren.lib.core.voice;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VoiceBridge {
	/**
	 * Request code sent with the RECORD_AUDIO permission request in startRecorder.
	 */
	protected static final int REQUEST_CODE_ASK_RECORD_AUDIO = 200000;
	private static final String TAG = "LUA-VoiceBridge";
	/**
	 * Lua function handle for the current playback listener, or -1 for none. It is released either
	 * when Play replaces it or right after it is invoked.
	 */
	private static int callbackMethodId = -1;
	private static VoiceBridge instance = null;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * Holds the last permission-check result from startRecorder; the initial -2 matches neither
	 * PERMISSION_GRANTED nor PERMISSION_DENIED.
	 */
	private int recordAudioState = -2;

	/**
	 * The completion listener is attached once here, because playRecordingFile reuses the same
	 * player through reset.
	 */
	public VoiceBridge() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "MediaPlayer onCompletion");
				if (callbackMethodId != -1) {
					// Lua is called on the GL thread, and the runnable reads callbackMethodId when
					// it runs, not when it is posted.
					Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, "");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
							callbackMethodId = -1;
						}
					});
				}
			}
		});
	}
	
	public static VoiceBridge getInstance() {
		if (instance == null) {
			instance = new VoiceBridge();
		}
		return instance;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public boolean startRecorder(String filename) {

		// When permission is missing, the request is shown and false is returned, so the caller
		// has to call Start again after the user grants it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        Activity ctx =  Cocos2dxActivityWrapper.getContext();
	        recordAudioState = ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO); 

	        if (recordAudioState != PackageManager.PERMISSION_GRANTED) {
	              ctx.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_RECORD_AUDIO);
	              return false;
	        }
	    }
		
		// Stops and releases any recording still running, so that at most one recorder is ever
		// alive.
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}  

		File file = new File(filename);
		// Deletes an existing file at the path so the new recording does not start from old
		// content.
		if(file.isFile() && file.exists()){  
			file.delete(); 
		}
		
		// The calls follow MediaRecorder's required order: audio source, then output format, then
		// encoder, then output file, and then prepare.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setAudioChannels(1);
		mRecorder.setOutputFile(filename);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			// On failure the recorder is released and left null, so a later stopRecorder returns
			// false.
			Log.e(TAG, "prepare() failed");
			mRecorder.release(); 
			mRecorder = null;
			return false;
		}
		mRecorder.start();
		return true;
	}

	/**
	 * Returns false when no recording is active, for example after a failed or refused start.
	 */
	public boolean stopRecorder() {
		if (mRecorder == null) {
			return false;
		}
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		return true;
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public boolean playRecordingFile(String filename) {
		try {
			// reset puts the player back in the idle state, which setDataSource requires when the
			// player has been used before.
			mPlayer.reset();
			mPlayer.setDataSource(filename);
			mPlayer.prepare();
			mPlayer.start();
			return true;
		}catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "playRecordingFile() failed");
			// Only IOException is handled here; the listener then gets the same empty-string call
			// as on completion.
			if (callbackMethodId != -1) {
				Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, "");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
						callbackMethodId = -1;
					}
				});
			}
			return false;
		}
	}
	
	/**
	 * Returns 1 or 0 instead of a boolean, for the Lua side.
	 */
	public static int isAudioAccessAble() {
		if(ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
			return 1;
		}else{
			return 0;
		}
	}

	public static boolean Start(String filepath) {
		return getInstance().startRecorder(filepath);
	}

	public static boolean Stop() {
		return getInstance().stopRecorder();
	}

	/**
	 * While something is playing, the call is refused and the current listener is kept. Otherwise
	 * the previous handle is released before the new one is stored, so each handle is released
	 * once.
	 */
	public static boolean Play(String filepath, int listener) {
		if (getInstance().isPlaying()) {
			Log.e(TAG, "playRecordingFile() isPlaying");
			return false;
		}else{
			if (callbackMethodId != -1) {
				Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
			}
			callbackMethodId = listener;
			return getInstance().playRecordingFile(filepath);
		}
	}
}
