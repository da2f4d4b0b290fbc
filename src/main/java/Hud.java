/**
 * HUD flags that the play loop works out each frame: flags[0] = the player's energy is full,
 * flags[1] = the level-up flash is on (latched when players[0].levelUpPending is set, cleared
 * once flashTimer has counted past 40 frames).
 */
final class Hud {
	boolean[] flags = new boolean[2];
	int flashTimer;
}
