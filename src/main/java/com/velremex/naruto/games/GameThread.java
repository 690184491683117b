package com.velremex.naruto.games;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Render loop of the game surface: while running, draws the game world and posts the frame,
 * about every 30 ms.
 */
public class GameThread extends Thread {

	private final SurfaceHolder surfaceHolder;
	private final GameWorld game;
	/**
	 * Set from another thread and read by this loop, so volatile lets a stop be seen on the next
	 * pass.
	 */
	private volatile boolean running;

	public GameThread(SurfaceHolder surfaceHolder, GameWorld game) {
		this.surfaceHolder = surfaceHolder;
		this.game = game;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				// null while the surface is not ready
				if (canvas != null) {
					// Other code can take the holder's lock to stay out of a frame being drawn.
					synchronized (surfaceHolder) {
						game.onDraw(canvas);
					}
				}
			} finally {
				// In finally, so an exception in onDraw still unlocks the surface.
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// go on with the next frame
			}
		}
	}
}
