package game;

import unnamed.Camera;
import unnamed.LevelData;
import unnamed.Vector3;

/**
 * A figure walking the level: its view, its stats and the animation that plays on it.
 */
public abstract class Actor
{
	/** Half the side of the square that boundingBox spans around the eye. */
	private static final float HALF_SIZE = 4.0F;

	protected Camera view;
	/** The stats the actor starts with: [0] health, [4] walk speed, [6] turn degrees per tick,
	 * [7] pitch step. */
	protected float[] stats = new float[12];
	/** The stats in play; resetStats copies stats here. */
	protected float[] attributes = new float[12];
	protected byte state;
	protected boolean aiming;
	protected int frame;
	protected byte frameCount;
	protected byte sequenceIndex;
	protected byte loopMode;
	/** Rows {first frame, last frame}. */
	protected short[][] animationRanges;
	/** By state, the ranges played one after another. */
	protected short[][] animationSequences;
	protected float pitch;
	/** Where the last step that canMove worked out stands on the ground (y 0). */
	protected Vector3 position = new Vector3();
	/** The eye and the point it faces after that step. */
	protected Vector3 stepPosition = new Vector3();
	protected Vector3 stepTarget = new Vector3();
	/** {minX, minZ, maxX, maxZ} on the ground around the eye. */
	protected float[] boundingBox;

	protected final float[] computeBoundingBox()
	{
		float[] box = new float[4];
		box[0] = view.position.x - HALF_SIZE;
		box[1] = view.position.z - HALF_SIZE;
		box[2] = view.position.x + HALF_SIZE;
		box[3] = view.position.z + HALF_SIZE;
		return box;
	}

	protected final void resetStats()
	{
		System.arraycopy(stats, 0, attributes, 0, stats.length);
	}

	protected final float getAttribute(byte index)
	{
		return attributes[index];
	}

	protected final float getBaseAttribute(byte index)
	{
		return stats[index];
	}

	/**
	 * Works out a step of speed units: direction 0 forward, 1 back, 2 to the left, 3 to the right;
	 * any other direction stays in place. The step's eye goes to stepPosition, the point it faces
	 * to stepTarget, and its ground point to position. False when position is outside
	 * LevelData.bounds.
	 */
	protected final boolean canMove(byte direction, float speed)
	{
		float dx = 0.0F;
		float dz = 0.0F;
		switch (direction)
		{
			case 0:
				dx = view.direction.x * speed;
				dz = view.direction.z * speed;
				break;
			case 1:
				dx = -view.direction.x * speed;
				dz = -view.direction.z * speed;
				break;
			case 2:
				dx = -view.side.x * speed;
				dz = -view.side.z * speed;
				break;
			case 3:
				dx = view.side.x * speed;
				dz = view.side.z * speed;
				break;
			default:
				break;
		}
		stepPosition.x = view.position.x + dx;
		stepPosition.y = view.position.y;
		stepPosition.z = view.position.z + dz;
		stepTarget.x = stepPosition.x + view.direction.x;
		stepTarget.y = stepPosition.y + view.direction.y;
		stepTarget.z = stepPosition.z + view.direction.z;
		position.x = stepPosition.x;
		position.y = 0.0F;
		position.z = stepPosition.z;
		return position.x >= LevelData.bounds[0] && position.z >= LevelData.bounds[1]
				&& position.x <= LevelData.bounds[2] && position.z <= LevelData.bounds[3];
	}

	public void dispose()
	{
		view = null;
		stats = null;
		attributes = null;
		animationRanges = null;
		animationSequences = null;
		position = null;
		stepPosition = null;
		stepTarget = null;
		boundingBox = null;
	}
}
