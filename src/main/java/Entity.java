/**
 * Base of every object that lives in the level (actors, bullets, traps, pickups, effects, trigger
 * zones). It only holds the position, motion and bookkeeping values that the pools, the draw-order
 * sort and the collision passes read on any kind of entity.
 */
public class Entity {
	/**
	 * Horizontal position across the level.
	 */
	public int posX;
	/**
	 * Height above the ground: 0 is on the ground, negative is in the air.
	 */
	public int posY;
	/**
	 * Depth: the ground row the entity stands on, also used for the draw order.
	 */
	public int posZ;
	/**
	 * Velocities along posX, posY and posZ.
	 */
	public int velX;
	public int velY;
	public int velZ;
	/**
	 * Current state; -1 marks a free pool slot.
	 */
	public int state;
	/**
	 * Row in the type tables.
	 */
	public int type;
	/**
	 * Index of the pool slot this entity sits in.
	 */
	public int id;
	/**
	 * Current animation frame.
	 */
	public int frameIndex;
	/**
	 * Size, where the subclass uses one.
	 */
	public int width;
	public int height;

	public Entity() {
	}
}
