package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AssetCache;
import unnamed.ResourceCache;

public final class Weapon
{
	public static Vector inventory = new Vector();
	public static Weapon[] equipped = new Weapon[2];
	public static int selectedIndex;
	public static int maxCount;
	public static int aimState;
	public static Image[] icons;
	// By type - 1: the gun<suffix> and aim<suffix> images.
	public static String[] imageSuffixes;
	// [model][stage][] reload skip frames; filled by LevelData.load.
	public static short[][][] reloadFrameTables;

	public int type;
	public int fireFrame;
	public int aimFireFrame;
	public int clipAmmo;
	public int reserveAmmo;
	public int clipSize;
	public int maxAmmo;
	public int ammoStep;
	public boolean infiniteAmmo;
	public int zoomFov;
	public boolean scoped;
	public int scopeType;
	public int reloadStages;
	public int modelIndex;
	public int iconIndex;
	public int speedBonus;
	public int slot = -1;
	public int inventoryIndex;

	/**
	 * Takes row id of the weapon table (tables[5]) and joins the inventory.
	 */
	public Weapon(int id)
	{
		int[] row = ResourceCache.tables[5][id];
		type = row[0];
		fireFrame = row[1];
		aimFireFrame = row[2];
		clipSize = row[3];
		maxAmmo = row[4];
		ammoStep = row[5];
		infiniteAmmo = row[6] != 0;
		zoomFov = row[7];
		scopeType = row[8];
		reloadStages = row[9];
		modelIndex = row[10];
		iconIndex = row[11];
		speedBonus = row[12];
		clipAmmo = row[13];
		reserveAmmo = row[14];
		inventoryIndex = inventory.size();
		inventory.addElement(this);
	}

	public final void update()
	{
		// The reserve never holds more than maxAmmo.
		if (reserveAmmo > maxAmmo)
		{
			reserveAmmo = maxAmmo;
		}
	}

	public static void assignSlot(int inventoryIndex, int slot)
	{
		Weapon weapon = (Weapon) inventory.elementAt(inventoryIndex);
		equipped[slot] = weapon;
		weapon.slot = slot;
	}

	/**
	 * The starting inventory: weapons 0 and 1 in slots 0 and 1, the first one selected.
	 */
	public static void reset()
	{
		inventory.removeAllElements();
		equipped = new Weapon[2];
		new Weapon(0);
		new Weapon(1);
		assignSlot(0, 0);
		assignSlot(1, 1);
		selectedIndex = 0;
		maxCount = 4;
		aimState = 0;
		// One icon a weapon row, at AssetCache id 60 + iconIndex.
		icons = new Image[ResourceCache.tables[5].length];
		for (int i = 0; i < icons.length; i++)
		{
			icons[i] = AssetCache.getInstance().getImage(60 + i);
		}
		imageSuffixes = new String[30];
		for (int i = 0; i < 30; i++)
		{
			imageSuffixes[i] = String.valueOf(i + 1);
		}
	}
}
