package game;

import java.util.Vector;

import unnamed.Vector3;

/**
 * Short effects at a place in the level, such as an enemy freezing (kinds 16 and 17). Each lives
 * a fixed number of ticks.
 */
public final class Effects
{
	private static final int LIFETIME = 10;

	/** Entries: {kind, ticks left, x, y, z, direction x, y, z}. */
	private static Vector live = new Vector();

	public static void spawn(byte kind, Vector3 position, Vector3 direction)
	{
		float[] entry = {kind, LIFETIME, position.x, position.y, position.z, direction.x, direction.y,
				direction.z};
		live.addElement(entry);
	}

	/** Ages the effects by a tick and drops the ones whose time is up. */
	public static void update()
	{
		for (int index = live.size() - 1; index >= 0; index--)
		{
			float[] entry = (float[]) live.elementAt(index);
			entry[1]--;
			if (entry[1] <= 0)
			{
				live.removeElementAt(index);
			}
		}
	}
}
