/*
 * Runs one level as a single shared instance. start copies LevelData's enemies, items and saved
 * stats into GameState, the item list and a new Shooter, then activates itself. Each update turns
 * held keys into shooter moves and states, ticks the shooter, assets and effects, resolves a fired
 * shot, counts down freezes, and lets enemies hit and items be taken. paint draws from the
 * shooter's state. The key that calls leave nulls the shooter, so update and paint need a new
 * start after it.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;

import unnamed.AssetCache;
import unnamed.LevelData;
import unnamed.ResourceCache;
import unnamed.Vector3;

/**
 * Drives a level: builds it from LevelData, turns keys into the shooter's calls, resolves
 * shots, enemy hits and pickups, and paints the view.
 */
public final class Engine extends ResourceCache
{
	// Pickup distance from the player's ground position.
	private static final float ITEM_REACH = 10.0F;
	// A shot hits an enemy within about 5 degrees of the view direction (cosine).
	private static final float AIM_COSINE = 0.996F;
	// Hit-direction markers: offsets from the screen centre, marker i at (i - 4) * 45 degrees
	// clockwise from the top.
	private static final int[] MARKER_X = {0, -49, -70, -49, 0, 49, 70, 49};
	/**
	 * The points lie on a circle of radius 70 (49 is about 70 times cos 45); marker 0 sits at (0,
	 * 70), straight below the centre, because screen y grows downward.
	 */
	private static final int[] MARKER_Y = {70, 49, 0, -49, -70, -49, 0, 49};

	private static Engine instance;

	private Shooter shooter;
	private int screen;
	// Rows {kind, value, x, z} of the items not yet taken.
	private Vector items = new Vector();
	/**
	 * Cleared at the top of each update and set only when that tick resolves a shot, so paint
	 * shows the flash for one frame.
	 */
	private boolean muzzleFlash;

	private Engine()
	{
	}

	public static Engine getInstance()
	{
		if (instance == null)
			instance = new Engine();
		return instance;
	}

	/**
	 * 9 while playing, 10 while dead.
	 */
	public final int getScreen()
	{
		return screen;
	}

	public final void start()
	{
		GameState.gameMode = 0;
		GameState.playMode = 1;
		GameState.turnMultiplier = 1;
		GameState.scaledHealth = true;
		GameState.fired = false;
		GameState.recoil = false;

		// Each row is {kind, x, z}; every enemy starts on the ground facing +z.
		GameState.enemyCount = LevelData.enemies.length;
		GameState.enemies = new Enemy[GameState.enemyCount];
		for (int i = 0; i < GameState.enemyCount; i++)
		{
			short[] row = LevelData.enemies[i];
			GameState.enemies[i] = new Enemy(row[0], row[1], row[2]);
		}
		// Cleared first so untaken items from an earlier start do not stay; the LevelData rows
		// themselves are added and are only read.
		items.removeAllElements();
		for (int i = 0; i < LevelData.items.length; i++)
		{
			items.addElement(LevelData.items[i]);
		}
		GameState.throwableCount = LevelData.throwables;

		AssetCache assets = AssetCache.getInstance();
		assets.setActive("world", true);
		// Power-up icons left from an earlier level
		for (int i = 27; i <= 31; i++)
		{
			assets.getObject("world").getElement("st" + i).setVisible(false);
		}

		screen = 9;
		muzzleFlash = false;
		shooter = new Shooter();
		// Copied so index 7 can take the carried-over experience without changing
		// LevelData.savedStats.
		short[] stats = new short[8];
		System.arraycopy(LevelData.savedStats, 0, stats, 0, 8);
		stats[7] = (short) GameState.experience;
		shooter.spawn(LevelData.start, stats);
		shooter.selectStartingWeapon();
		shooter.setState((byte) 0, (byte) 1, (byte) 3, true);
		Shooter.updateThrowableCount();
		// Done last: paint returns while inactive, so nothing is drawn before the shooter exists.
		setActive(true);
	}

	private void leave()
	{
		setActive(false);
		shooter.dispose();
		shooter = null;
		for (int i = 0; i < GameState.enemyCount; i++)
		{
			GameState.enemies[i].body.release();
		}
		AssetCache.getInstance().setActive("world", false);
		AssetCache.getInstance().setActive("expup", false);
	}

	public final void update(int keys)
	{
		updateKeys();
		// Returns at once, so nothing below touches the shooter that leave has just released.
		if (isKeyPressed(262144))
		{
			leave();
			return;
		}
		muzzleFlash = false;

		// While dead, presses are ignored until deathCountdown drops below 0; then fire respawns
		// at LevelData.start, read as eye x, y, z and target x, y, z.
		if (shooter.getState() == 10)
		{
			screen = 10;
			if (shooter.deathCountdown < 0 && isKeyPressed(1 | 1024))
			{
				float[] start = LevelData.start;
				shooter.respawn(new Vector3(start[0], start[1], start[2]),
						new Vector3(start[3], start[4], start[5]));
				shooter.setState((byte) 11, (byte) 2, (byte) 0, true);
				screen = 9;
			}
		}
		else
		{
			handleKeys(keys);
		}

		shooter.update();
		shooter.animatePowerUpIcons();
		AssetCache.getInstance().updateAll(100);
		Effects.update();

		// fired is set during shooter.update above, so the shot is resolved on the same tick.
		if (GameState.fired)
		{
			GameState.fired = false;
			muzzleFlash = true;
			shoot();
		}
		for (int i = 0; i < GameState.enemyCount; i++)
		{
			if (GameState.enemies[i].freezeTimer > 0)
			{
				GameState.enemies[i].freezeTimer--;
			}
		}
		// A dead player is neither attacked nor picks anything up.
		if (shooter.getState() != 10)
		{
			attack();
			takeItems();
		}
	}

	private void handleKeys(int keys)
	{
		// While aiming, up and down become look moves 6 and 7 instead of walks.
		boolean aiming = shooter.aiming;
		boolean walking = false;

		// Held keys: up/down walk (look while aiming), left/right turn, 4/6 strafe, 2/8 look.
		if ((keys & 2) != 0)
		{
			if (aiming)
			{
				shooter.move((byte) 6);
			}
			else
			{
				shooter.move((byte) 0);
				walking = true;
			}
		}
		else if ((keys & 4) != 0)
		{
			if (aiming)
			{
				shooter.move((byte) 7);
			}
			else
			{
				shooter.move((byte) 1);
				walking = true;
			}
		}
		if ((keys & 512) != 0)
		{
			shooter.move((byte) 2);
			walking = true;
		}
		else if ((keys & 2048) != 0)
		{
			shooter.move((byte) 3);
			walking = true;
		}
		if ((keys & 8) != 0)
		{
			shooter.move((byte) 4);
		}
		else if ((keys & 16) != 0)
		{
			shooter.move((byte) 5);
		}
		else
		{
			// With no turn key held the turn speed drops to zero, so turning stops at once.
			shooter.turnSpeed = 0;
		}
		if ((keys & 128) != 0)
		{
			shooter.move((byte) 6);
		}
		else if ((keys & 8192) != 0)
		{
			shooter.move((byte) 7);
		}
		else if (!aiming || (keys & (2 | 4)) == 0)
		{
			shooter.pitchSpeed = 0;
		}
		// Only states 0 and 2 swap here, so walking never cuts into firing, reloading or the other
		// states.
		if (walking && shooter.getState() == 0)
		{
			shooter.setState((byte) 2, (byte) 0, (byte) 3, true);
		}
		else if (!walking && shooter.getState() == 2)
		{
			shooter.setState((byte) 0, (byte) 1, (byte) 3, true);
		}

		// Presses: fire/5 fire, 0 aim in/out, 1 reload, 3 switch, 7 and 9 throw.
		if (isKeyPressed(1 | 1024))
		{
			// The else-if chain takes at most one press action a tick, fire first.
			shooter.setState(shooter.aiming ? (byte) 4 : (byte) 3, (byte) 1, (byte) 0, true);
		}
		else if (isKeyPressed(32))
		{
			shooter.setState(shooter.aiming ? (byte) 7 : (byte) 6, (byte) 1, (byte) 0, true);
		}
		else if (isKeyPressed(64))
		{
			shooter.setState((byte) 5, (byte) 1, (byte) 0, true);
		}
		else if (isKeyPressed(256))
		{
			// Swaps to the other slot; if that slot is empty nothing happens.
			Weapon other = Weapon.equipped[shooter.weapon.slot == 0 ? 1 : 0];
			if (other != null)
			{
				shooter.setPendingWeapon(other.inventoryIndex);
				shooter.setState((byte) 8, (byte) 1, (byte) 0, true);
			}
		}
		if (isKeyPressed(4096 | 16384) && GameState.throwableCount > 0)
		{
			// The flag tells the two throw keys apart.
			shooter.throwItem(isKeyPressed(16384));
		}
	}

	/**
	 * The nearest living enemy in the line of fire dies; its points and experience go to the
	 * shooter.
	 */
	private void shoot()
	{
		Vector3 direction = shooter.camera.direction;
		Enemy target = null;
		float nearest = 0.0F;
		// Compares the cosine between the ground offset to each enemy and the heading. Enemy 100
		// ahead and 5 aside: 100 / 100.125 is about 0.9988, a hit; 10 aside: 100 / 100.5 is about
		// 0.995, a miss. distance above 0 avoids dividing by zero.
		for (int i = 0; i < GameState.enemyCount; i++)
		{
			Enemy enemy = GameState.enemies[i];
			if (!enemy.active || enemy.dead)
				continue;
			Vector3 offset = enemy.body.position.subtract(shooter.groundPosition);
			float distance = offset.length();
			if (distance > 0.0F
					&& offset.dot(direction) / (distance * direction.length()) > AIM_COSINE
					&& (target == null || distance < nearest))
			{
				target = enemy;
				nearest = distance;
			}
		}
		if (target != null)
		{
			// A shot kills one enemy at most; row[0] and row[1] go to the score queue and row[2]
			// to experience.
			target.dead = true;
			target.active = false;
			int[] row = tables[6][target.kind];
			Shooter.queueScore(row[0], row[1]);
			shooter.addExperience(row[2]);
		}
	}

	/**
	 * Living, unfrozen enemies in reach hit the player, each every row[5] ticks of its kind's row.
	 */
	private void attack()
	{
		for (int i = 0; i < GameState.enemyCount; i++)
		{
			Enemy enemy = GameState.enemies[i];
			if (!enemy.active || enemy.dead || enemy.freezeTimer > 0)
				continue;
			int[] row = tables[6][enemy.kind];
			// The timer counts only while the player is within row[4] and keeps its value outside
			// it. It starts at row[5], so with row[5] 3 the hits land on the 3rd and 6th ticks in
			// reach.
			if (enemy.body.position.subtract(shooter.groundPosition).length() <= row[4])
			{
				enemy.attackTimer--;
				if (enemy.attackTimer <= 0)
				{
					enemy.attackTimer = row[5];
					shooter.takeDamage(row[3], enemy.body.position);
				}
			}
		}
	}

	private void takeItems()
	{
		// Walks backward so removeElementAt does not shift rows not yet visited.
		for (int i = items.size() - 1; i >= 0; i--)
		{
			short[] item = (short[]) items.elementAt(i);
			float dx = item[2] - shooter.groundPosition.x;
			float dz = item[3] - shooter.groundPosition.z;
			// Squared distances spare a square root: dx 6, dz 8 gives 100, not above 100, so the
			// item is taken.
			if (dx * dx + dz * dz > ITEM_REACH * ITEM_REACH)
				continue;
			switch (item[0])
			{
				case 0:
					shooter.heal(item[1]);
					break;
				case 1:
					shooter.increaseMaxHealth();
					break;
				case 2:
					shooter.activatePowerUp((byte) item[1]);
					break;
				case 3:
					if (!Shooter.canAddWeapon())
						continue;
					shooter.addWeapon(item[1]);
					break;
				case 4:
					GameState.throwableCount++;
					Shooter.updateThrowableCount();
					break;
				default:
					break;
			}
			// Unknown kinds are removed with no effect.
			items.removeElementAt(i);
		}
	}

	public final void paint(Graphics g)
	{
		if (!active)
			return;

		int width = screenWidth();
		int height = screenHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, height);

		// The sky repeats sideways; its bottom edge is the horizon.
		Image sky = GameState.skyImage;
		if (sky != null)
		{
			// Shifts the first tile to start at or left of 0: width 100 and skyX 130 give 30, then
			// -70, drawing at -70, 30, 130 and onward.
			int x = GameState.skyX % sky.getWidth();
			if (x > 0)
				x -= sky.getWidth();
			for (; x < width; x += sky.getWidth())
			{
				g.drawImage(sky, x, GameState.skyY, Graphics.LEFT | Graphics.BOTTOM);
			}
		}

		Graphics3D g3d = Graphics3D.getInstance();
		g3d.bindTarget(g);
		g3d.setCamera(shooter.camera.node, shooter.camera.getTransform());
		g3d.releaseTarget();

		Image gun = shooter.gunImages[shooter.aiming ? 1 : 0];
		if (gun != null)
		{
			// The aim pose and the hip pose have their own anchors; the offset is added to both.
			int gunX = (shooter.aiming ? shooter.aimX : shooter.gunX) + shooter.gunOffsetX;
			int gunY = (shooter.aiming ? shooter.aimY : shooter.gunY) + shooter.gunOffsetY;
			g.drawImage(gun, gunX, gunY, Graphics.LEFT | Graphics.TOP);
			// The flash sits on top of the gun, on the tick the shot was fired.
			if (muzzleFlash && shooter.fireImage != null)
			{
				g.drawImage(shooter.fireImage, gunX + gun.getWidth() / 2, gunY,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		}

		int centerX = width / 2;
		int centerY = height / 2;
		// Each arm runs 3 to 8 pixels from the centre, leaving a gap at the middle.
		if (shooter.crosshairVisible)
		{
			g.setColor(0xFFFFFF);
			g.drawLine(centerX - 8, centerY, centerX - 3, centerY);
			g.drawLine(centerX + 3, centerY, centerX + 8, centerY);
			g.drawLine(centerX, centerY - 8, centerX, centerY - 3);
			g.drawLine(centerX, centerY + 3, centerX, centerY + 8);
		}

		g.setColor(0xFF0000);
		for (int i = 0; i < 8; i++)
		{
			if (shooter.hitDirectionTimers[i] > 0)
			{
				// An 8 by 8 square centred on the marker point.
				g.fillRect(centerX + MARKER_X[i] - 4, centerY + MARKER_Y[i] - 4, 8, 8);
			}
		}

		// The asset overlay is drawn last, over the view, gun and markers.
		AssetCache.getInstance().paint(g);
	}
}
