/*
 * Runs the Unity player while keeping the store helper's lifetime tied to this activity: creation
 * starts the helper and registers the activity as its host, destruction closes it, and every
 * activity result is passed on to it.
 */
package com.lorralor.hamiconnect;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class HamitoolServicActivity extends UnityPlayerActivity {
	/**
	 * Set once the first onCreate has run; onDestroy does not clear it, so it stays true for the
	 * rest of the process.
	 */
	private static boolean mIsInitializedByAndroid = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HamitoolService.Init();
		HamitoolService.setHamitoolServicActivity(this);
		mIsInitializedByAndroid = true;
	}
	@Override
	protected void onDestroy() {
		HamitoolService.Close();
		super.onDestroy();
	}
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    	HamitoolService.onActivityResult(reqCode, resultCode, data);
    }
    
    public static boolean isInitializedByAndroid() {
        return mIsInitializedByAndroid;
    }
}
