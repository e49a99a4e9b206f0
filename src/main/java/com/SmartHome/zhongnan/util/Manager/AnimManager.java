/*
 * Builds preset view animations: two shrink-and-slide pairs for deleting and adding, a sideways
 * move out and back, a shrink and a fade-in. Every getter creates a new AnimationSet, stores it in
 * AnimSet and returns it, so a set already handed out is not reused by the next call. Distances
 * are given in dp and turned into pixels with the context's display metrics, and fill-after is
 * off, so the view goes back to its original look when the set ends.
 */
package com.SmartHome.zhongnan.util.Manager;

import android.content.Context;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimManager {
	
	private Context context;
	
	public AnimManager(Context context){
		this.context = context;
	}
	
	/**
	 * Converts dp to pixels and truncates; at density 2.0, 75 dp gives 150 px, and at 1.5 it gives
	 * 112 px.
	 */
	private int dp2px(int dp){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Holds only the most recently built set; every getter overwrites it.
	 */
	private AnimationSet AnimSet;
	
	public AnimationSet getDeleteAnimSet(){
		
		AnimSet = new AnimationSet(true);
		
		// Width scales from 1 to 0.1 and height from 1 to 0.8 around the view centre over 100 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1, 0.1f, 
				1, 0.8f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(100);
		
		// Arguments are fromX, toX, fromY, toY in pixels: no horizontal move and a downward move
		// of 75 dp.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE,0, 
				Animation.ABSOLUTE, dp2px(75));
		translateAnimation.setDuration(100);
		// Starts when the 100 ms scale ends, so the set lasts 200 ms.
		translateAnimation.setStartOffset(100);
		
		AnimSet.addAnimation(scaleAnimation);
		AnimSet.addAnimation(translateAnimation);
		AnimSet.setFillAfter(false);
		
		return AnimSet;
	}
	
	public AnimationSet getAddAnimSet(){
		
		AnimSet = new AnimationSet(true);
		
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1, 0.1f, 
				1, 0.8f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(100);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE,0, 
				Animation.ABSOLUTE, -dp2px(75));
		translateAnimation.setDuration(100);
		translateAnimation.setStartOffset(100);
		
		AnimSet.addAnimation(scaleAnimation);
		AnimSet.addAnimation(translateAnimation);
		AnimSet.setFillAfter(false);
		
		return AnimSet;
	}
	
	public AnimationSet getDeleteAnimSet2(){
		
		AnimSet = new AnimationSet(true);
		
		// Here width shrinks only to 0.8 and height to 0.1, and the slide that follows goes 150 dp
		// to the right.
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1, 0.8f, 
				1, 0.1f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(100);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, dp2px(150), 
				Animation.ABSOLUTE,0, 
				Animation.ABSOLUTE, 0);
		translateAnimation.setDuration(100);
		translateAnimation.setStartOffset(100);
		
		AnimSet.addAnimation(scaleAnimation);
		AnimSet.addAnimation(translateAnimation);
		AnimSet.setFillAfter(false);
		
		return AnimSet;
	}

	/**
	 * 200 ms is the 100 ms start offset plus the 100 ms slide of the delete and add sets.
	 */
	public int getDeleteAnimTime(){
		return 200;
	}
	
	public int getModifySecurityTime(){
		return 200;
	}
	
	public AnimationSet getModifySecurityAnim(){
		
		AnimSet = new AnimationSet(true);
		
		TranslateAnimation translateAnimation1 = new TranslateAnimation(
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, dp2px(100), 
				Animation.ABSOLUTE,0, 
				Animation.ABSOLUTE, 0);
		translateAnimation1.setDuration(200);
		
		TranslateAnimation translateAnimation2 = new TranslateAnimation(
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, -dp2px(100), 
				Animation.ABSOLUTE,0, 
				Animation.ABSOLUTE, 0);
		translateAnimation2.setDuration(200);
		// Starts as the first move ends: 100 dp to the right over 200 ms, then a 100 dp move left
		// over the next 200 ms.
		translateAnimation2.setStartOffset(200);
		
		AnimSet.addAnimation(translateAnimation1);
		AnimSet.addAnimation(translateAnimation2);
		AnimSet.setFillAfter(false);
		
		return AnimSet;
	}
	
	public AnimationSet getSpeakAnim(){
		
		AnimSet = new AnimationSet(true);
		
		// Shrinks both axes to a tenth around the centre over 800 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1.0f, 0.1f, 
				1.0f, 0.1f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(800);
		
		AnimSet.addAnimation(scaleAnimation);
		AnimSet.setFillAfter(false);
		
		return AnimSet;
	}
	
	
	public AnimationSet getWelcomeAnim(){
		
		AnimSet = new AnimationSet(true);
		
		// Fades from fully transparent to opaque over one second.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1000);
		
		AnimSet.addAnimation(alphaAnimation);
		AnimSet.setFillAfter(false);
		
		return AnimSet;
	}
}
