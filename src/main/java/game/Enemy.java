package game;

import unnamed.Camera;
import unnamed.ResourceCache;
import unnamed.Vector3;

public final class Enemy
{
	public boolean active;
	public boolean dead;
	public int kind;
	public int freezeTimer;
	public Camera body;
	// Ticks until the next hit while the player is in reach.
	int attackTimer;

	/**
	 * Stands on the ground at (x, z), facing +z.
	 */
	Enemy(int kind, float x, float z)
	{
		this.kind = kind;
		active = true;
		attackTimer = ResourceCache.tables[6][kind][5];
		body = new Camera((byte) 1);
		body.place(new Vector3(x, 0.0F, z), new Vector3(x, 0.0F, z + 10.0F));
	}
}
