/*
 * Contract for anything that renders itself onto an Android Canvas.
 */
package com.velremex.naruto.games;

import android.graphics.Canvas;

public interface Game {	
	
	public void onDraw(Canvas canvas);
}
