/*
 * Follows a seek bar: each progress change sets the static brushLevel, saves it under "setlevel"
 * in the app's private preferences, and applies it as the brush stroke width.
 */
package com.syvevex.photo.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

class LevelSeekListener implements SeekBar.OnSeekBarChangeListener{
    final NegativePhotoEffect effect;

	LevelSeekListener(NegativePhotoEffect negativePhoto)
	{
		effect=negativePhoto;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		NegativePhotoEffect.brushLevel=progress ;
		
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		prefs=effect.getApplicationContext().getSharedPreferences(effect.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		editor = prefs.edit();	
		editor.putInt("setlevel", NegativePhotoEffect.brushLevel);
		// commit writes synchronously on every progress change, including each step of a drag.
		editor.commit();

		NegativePhotoEffect.brushPaint.setStrokeWidth(NegativePhotoEffect.brushLevel);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
