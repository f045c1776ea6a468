package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AnimationPlayer;
import unnamed.GameCanvas;
import unnamed.Text;

public class SDKMIDlet extends MIDlet implements Runnable
{
	public static SDKMIDlet instance;
	private static boolean running = false;
	private boolean finished = false;
	private boolean destroyRequested = false;
	private GameCanvas gameView = null;
	public boolean paused = false;
	private long pauseStartTime = 0L;
	public long totalPausedTime = 0L;

	public SDKMIDlet()
	{
		System.currentTimeMillis();
		instance = this;
	}

	protected void destroyApp(boolean unconditional)
	{
		if (gameView != null)
		{
			if (running)
			{
				running = false;
				destroyRequested = true;
				while (finished == false)
				{
					Thread.yield();
				}
			}
		}
		notifyDestroyed();
	}

	protected void pauseApp()
	{
		if (gameView != null)
			pause();
	}

	protected void startApp()
	{
		if (gameView == null)
		{
			Text.setMidlet(this);
			gameView = new GameCanvas();
			gameView.setFullScreenMode(true);
			Display.getDisplay(SDKMIDlet.this).setCurrent(gameView);
			Thread thread = new Thread(this);
			thread.start();
		}
		else
		{
			resume();
		}
	}

	/**
	 * Called to resume the game from a paused state, instigated by the system.
	 * 
	 * This should be called automatically when
	 * {@link #startApp()} is called.
	 */
	public final void resume()
	{
		if (paused)
		{
			long pauseTime = System.currentTimeMillis() - pauseStartTime;
			totalPausedTime += pauseTime;
			GameCanvas.resetInput();
			gameView.game.resume();
			paused = false;
		}
	}

	/**
	 * Called to pause the game, instigated by the system.
	 * 
	 * This should be called automatically when
	 * {@link #pauseApp()} is called.
	 */
	public final void pause()
	{
		if (!paused)
		{
			pauseStartTime = System.currentTimeMillis();
			if (gameView.game != null)
				gameView.game.pause();
			paused = true;
			AnimationPlayer.getInstance().stop();
		}
	}

	
	private boolean initialized = false;

	/**
	 * Call back method, implemented from the <code>Runnable</code> interface.
	 * 
	 * This is called by the
	 * {@link #startApp()} method and starts the game thread.
	 */
	@Override
	public void run()
	{
		if (!initialized)
		{
			initialized = true;
			gameView.start();
			running = true;
			finished = false;
			destroyRequested = false;
		}

		while (running)
		{
			/*
			 * Don't update game state or draw when the game is paused.
			 */
			if (paused)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (Exception ex)
				{
				}
				continue;
			}

			long currTime = System.currentTimeMillis();
			long nextTime = currTime + 83;

			gameView.processEvents();

			try
			{
				gameView.game.update(currTime - totalPausedTime);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			gameView.repaint();
			gameView.serviceRepaints();

			currTime = System.currentTimeMillis();
			long sleepTime = nextTime - currTime;
			if (sleepTime < 1)
				sleepTime = 1;

			try
			{
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException e)
			{
			}
		}
		gameView.game.stop();
		finished = true;

		if (!destroyRequested)
			destroyApp(false);
	}

	public static void stopRunning()
	{
		running = false;
	}

	
	/**
	 * Returns the application property for the given key.
	 * 
	 * @return String
	 */
	public static String getProperty(String name)
	{
		return instance.getAppProperty(name);
	}

}
