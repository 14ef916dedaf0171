package game;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameState
{
	public static int gameMode;
	public static int playMode;
	public static int turnMultiplier;
	public static boolean scaledHealth;

	// Set by the shooter on the fire frame; the engine clears fired when it resolves the shot.
	public static boolean fired;
	public static boolean recoil;

	public static Image skyImage;
	public static int skyX;
	public static int skyY;
	public static int skyShift;
	public static int horizonY;

	public static Enemy[] enemies = new Enemy[0];
	public static int enemyCount;
	public static int throwableCount;

	public static boolean[] achievements = new boolean[58];

	// Kept across levels: the next spawn starts with it.
	static int experience;

	public static void onPlayerDeath()
	{
		fired = false;
		recoil = false;
		playSound((byte) 2);
	}

	public static void unlockAchievement(byte id)
	{
		achievements[id] = true;
	}

	public static void setExperience(int value)
	{
		experience = value;
	}

	public static void playSound(byte id)
	{
		try
		{
			InputStream in = GameState.class.getResourceAsStream("/Data/snd/s" + id + ".wav");
			Player player = Manager.createPlayer(in, "audio/x-wav");
			player.start();
		}
		catch (Exception e)
		{
		}
	}
}
