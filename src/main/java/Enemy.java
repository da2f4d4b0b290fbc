/*
 * Runs one enemy or boss actor in a beat-'em-up scene: initialize places and arms it, and setState
 * switches its numbered action state, loading that action's frames and running its entry work.
 * update runs once per tick. It plays the hit shake, applies a pending hit, counts timers down and
 * moves the actor according to the current action. paint draws it, advances its animation and,
 * when an animation ends, starts the queued action or asks decideAction to choose one from the
 * type's AI profile. Much of the state is shared through GameCanvas statics: player 0, the bullet,
 * goods and particle pools, the scroll position and the stage indexes. loadData reads the
 * per-record enemyInfo table from two resource files.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An Actor subclass. Its action numbers index actionIds, attackActions, firePatterns and similar
 * per-type tables, and type picks the row of each table.
 */
public final class Enemy extends Actor {
    /**
     * Per group and stage, the goods types this enemy can drop; it is filled in the static block
     * and read on death in setState case 2.
     */
    private static int[][][] dropTable;
    /**
     * Chooses how the entry action 20 finishes in update: 0 rises in Z until posZ reaches 200, 2
     * stops once posY passes -60, and any other value, including the default -1, falls under
     * gravity until it reaches the ground.
     */
    int entryMode = -1;
    /**
     * Score shown in the death popup, indexed by type. The 13 entries cover types 0 to 12, and the
     * types with no score show "0".
     */
    private int[] scoreValues;

    /**
     * First int of enemyInfoSkip, stored by loadData.
     */
    static int recordSize;
    /**
     * Shorts of the single enemyInfo record selected by the argument to loadData, replaced on
     * every load.
     */
    static short[] enemyInfo;
    /**
     * Byte offsets into the enemyInfo resource, one per record, so loadEnemyData(n) needs n below
     * their count.
     */
    private static int[] skipOffsets;
    /**
     * Set by initialize from bossMark. It decides between bossFlag and bonusFlag, hit-stun length,
     * landing time, drops, the camera clamp and the AI aggression.
     */
    private boolean isBossActor;
    /**
     * Set to true whenever update applies a pending hit; nothing in this class clears it.
     */
    boolean wasHit;
    /**
     * Distance budget for actions 9 and 10: each moving tick subtracts |velX|, and when it reaches
     * 0 the actor is re-enabled.
     */
    private int stunTimer;
    /**
     * Counts the moving ticks of action 13, up to the frame count of that action, and then goes
     * back to 0.
     */
    private int burstIndex;
    /**
     * Raised when a boss enters the death action 2, just before its drops spawn.
     */
    static boolean bossKilled;
    static boolean hitFlag;
    /**
     * Added to a base of 20 to give the dodge chance in percent for profiles 0 and 2. An attack
     * sets it to 60, and each dodge lowers it by 10.
     */
    private int cooldown;
    /**
     * Three X and Z offset pairs for the three bullets of fire pattern 1; the X offset is applied
     * toward the facing side.
     */
    private static byte[] spawnOffsets;

    /**
     * A new actor is inert: state -1 is the same value a dead actor gets in setState case 2, and
     * initialize sets it to 0.
     */
    public Enemy() {
        super();
        this.scoreValues = new int[]{0, 0, 0, 100, 10, 10, 100, 100, 100, 200, 20, 20, 20};
        this.burstIndex = 0;
        this.cooldown = 0;
        this.actionIndex = 2;
        this.state = -1;
    }

    /**
     * Places and arms an actor. A non-negative bossMark makes it the boss, which raises
     * bossFlag instead of bonusFlag and doubles its landing busy time.
     */
    public final void initialize(final int variant, final int family, final int action, final int spawnX, final int spawnY, final int spawnZ, final int dir, final int maxHp, final int bossMark) {
        // State 0 marks the actor live again; the death branch of setState returns it to -1.
        this.state = 0;
        this.id = variant;
        this.type = family;
        this.frameIndex = 0;
        this.setDirection(dir, true);
        this.posX = spawnX;
        this.posY = spawnY;
        // All three axes are set directly, so a reused actor keeps nothing of its old position.
        this.posZ = spawnZ;
        // defaultSizes holds width and height pairs per type, so type 3 reads indexes 6 and 7.
        this.width = defaultSizes[this.type << 1];
        this.height = defaultSizes[(this.type << 1) + 1];
        // Health starts full at maxHp and the shield at 0, for every spawn.
        this.setMaxHealth(maxHp);
        this.setHealth(maxHp);
        this.setShield(0);
        // Made visible here, because a previous death blink may have left it hidden.
        this.setPainted(true);
        this.isBossActor = (bossMark >= 0);
        if (this.isBossActor) {
            GameCanvas.bossFlag = true;
        } else {
            GameCanvas.bonusFlag = true;
        }
        // recoverTime is copied into hitTimer on each landing in update case 5, so canAct stays
        // false for 5 or 10 ticks.
        this.recoverTime = 5;
        if (this.isBossActor) {
            this.recoverTime = 10;
        }
        this.hitStun = 0;
        this.enabled = true;
        // spawnY serves as the death blink counter in update case 5, counting down from 20 before
        // the actor switches to action 2.
        this.spawnY = 20;
        // setState runs last because it reads type and isBossActor, which must already belong to
        // the new spawn.
        this.setState(action);
    }

    /**
     * Every change restarts the animation at frame 0 and reloads its frames before the entry
     * action runs.
     */
    public final void setState(final int action) {
        this.frameIndex = 0;
        this.actionIndex = action;
        // Frames come from the type's actorData using the action's entry in actionIds, so action
        // must be a valid index into that type's row.
        this.setFrames(actorData[this.type], actionIds[this.type][this.actionIndex]);
        switch (this.actionIndex) {
            // Idle: hit-stun is cleared, the actor can be controlled again and all motion stops.
            case 0: {
                this.hitStun = 0;
                this.enabled = true;
                this.setVelocity(0, 0, 0);
                break;
            }
            // Attack actions call activate() when they are entered; their per-tick work is in
            // update and fireWeapon.
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13: {
                this.activate();
                break;
            }
            // Death: the kill reward is booked first. Example: with nextLevelExp 400 at level 2,
            // reaching 400 makes it level 3, sets experience to 0 (any excess is discarded) and
            // sets the next threshold to 3 * 200 = 600.
            case 2: {
                final Player player = GameCanvas.players[0];
                player.experience += GameCanvas.killExp[this.type];
                if (player.experience >= player.nextLevelExp) {
                    ++player.level;
                    player.experience = 0;
                    player.setNextLevelExp(player.level * 200);
                    player.levelUpPending = true;
                }
                // No score popup during a demo or without a particles pool, and a full pool skips
                // it.
                if (GameCanvas.particles != null && !DemoScript.isRunning()) {
                    final int popupSlot = GameCanvas.findFreeIndex(GameCanvas.particles);
                    if (popupSlot != -1) {
                        // The popup's text is the score from scoreValues turned into a string,
                        // e.g. "100" for type 3.
                        GameCanvas.particles[popupSlot].start(popupSlot, 5, this.posX, this.posY, this.posZ, this.posY, new StringBuffer().append("").append(this.scoreValues[this.type]).toString(), this.type);
                    }
                }
                // For a boss, clearFlag and the completion check come before recordKill, so the
                // kill itself is recorded after the check.
                if (this.isBossActor) {
                    GameCanvas.clearFlag = true;
                    GameCanvas.missionManager.checkCompletion();
                }
                GameCanvas.missionManager.recordKill(this.type, this.posX, this.posY, this.posZ);
                // The actor is hidden and given state -1, so the code below only drops items and
                // changes no more actor state.
                this.setPainted(false);
                this.state = -1;
                if (this.isBossActor) {
                    Enemy.bossKilled = true;
                    // A boss skips the random drop and hands the whole current
                    // dropTable row to Goods.spawnDrops.
                    Goods.spawnDrops(this.posX, this.posY, this.posZ, Enemy.dropTable[GameCanvas.groupIndex][GameCanvas.stageInGroup]);
                    break;
                }
                if (GameCanvas.goodsPool != null) {
                    final int dropSlot = GameCanvas.findFreeIndex(GameCanvas.goodsPool);
                    if (dropSlot != -1) {
                        // Picks one entry of the current dropTable row. The call is given one
                        // less than the row length.
                        final int dropType = Enemy.dropTable[GameCanvas.groupIndex][GameCanvas.stageInGroup][ImageLoader.random(Enemy.dropTable[GameCanvas.groupIndex][GameCanvas.stageInGroup].length - 1)];
                        final int a;
                        // An item drops only on a roll above 75 and only when the picked entry is
                        // not -1. On stage-0 rows every entry is -1, so nothing drops there.
                        if ((a = ImageLoader.random(100)) > 75 && dropType != -1) {
                            GameCanvas.goodsPool[dropSlot].setup(dropSlot, dropType, this.posX, this.posY, this.posZ);
                            // Double drops (treasureFactors[1] 2) put a second one in the next free
                            // slot, if there is one.
                            final int secondSlot;
                            if (GameCanvas.treasureFactors[1] == 2 && (secondSlot = GameCanvas.findFreeIndex(GameCanvas.goodsPool)) != -1) {
                                GameCanvas.goodsPool[secondSlot].setup(secondSlot, dropType, this.posX, this.posY, this.posZ);
                            }
                            // Both paths leave the switch here. A failed roll, a full goods pool
                            // or a null pool spawns nothing.
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Landing: motion stops here. The sinking and the choice between the blink and the
            // recovery happen in update case 5.
            case 5: {
                this.setVelocity(0, 0, 0);
                break;
            }
            case 10: {
                break;
            }
            // Actions 3 and 4 are the hit-stun and airborne reactions, and both call reset() on
            // entry.
            case 3:
            case 4: {
                this.reset();
                break;
            }
            case 20: {
                // Boss types 7 to 10 set their own special-effect pattern and pass id (their
                // enemies slot) to DemoScript.setBossId.
                if (this.isBossActor) {
                    switch (this.type) {
                        case 7: {
                            GameCanvas.missionManager.activateMission(5, 6);
                            DemoScript.setBossId(this.id);
                            break;
                        }
                        case 8: {
                            GameCanvas.missionManager.activateMission(3, 7);
                            DemoScript.setBossId(this.id);
                            break;
                        }
                        case 9: {
                            GameCanvas.missionManager.activateMission(1, 1);
                            DemoScript.setBossId(this.id);
                            break;
                        }
                        case 10: {
                            GameCanvas.missionManager.activateMission(7, 9);
                            DemoScript.setBossId(this.id);
                            break;
                        }
                    }
                }
                // Every entry, boss or not, starts with gravity 2 and velocity (0, 4, 0). The
                // actor stays disabled until update case 20 decides that the entry has finished.
                this.setGravity(2);
                this.setVelocity(0, 4, 0);
                this.enabled = false;
                break;
            }
        }
    }

    /**
     * Z changes only when GameCanvas.isInGroundBand accepts the new depth, while X and Y always move.
     * moveFreely skips that check.
     */
    private void stepMovement() {
        this.posY += this.velY;
        this.posX += this.velX;
        if (GameCanvas.isInGroundBand(this.posZ + this.velZ)) {
            this.posZ += this.velZ;
        }
    }

    /**
     * Moves along all three axes with no ground-band check; only the entry action 20 uses it, so
     * an entering actor can start outside the band.
     */
    private void moveFreely() {
        this.posY += this.velY;
        this.posX += this.velX;
        this.posZ += this.velZ;
    }

    /**
     * Order per tick: the shake, or else hit handling, timers and the per-action step, and then
     * the effect updates. Effects keep running during a shake.
     */
    public final void update() {
        int shake = 0;
        // shake sideways while recovering from a hit
        if (this.shakeTicks <= 0) {
            this.shakeTicks = 0;
            shake = 0;
        } else {
            // The sign alternates by parity, so the two shake ticks cancel out. Example: side 0
            // with shakeTicks 2 moves +1, then at 1 moves -1, ending where it began.
            switch (this.side) {
                case 0: {
                    shake = ((this.shakeTicks % 2 != 0) ? -1 : 1);
                    break;
                }
                case 1: {
                    shake = ((this.shakeTicks % 2 == 0) ? -1 : 1);
                    break;
                }
            }
            this.posX += shake;
            --this.shakeTicks;
            // Steps frameIndex back on each shake tick, against the advance that nextFrame makes
            // in paint.
            --this.frameIndex;
            // From here shake only flags that a shake tick ran. That skips all hit, timer and state
            // handling below for this tick.
            shake = 1;
        }
        if (shake == 0) {
            // Only one pending hit is handled per tick, and a hit that arrives during a shake
            // waits until the shake is over.
            if (this.isHitPending()) {
                this.wasHit = true;
                // Hit parameters: [0] is the X compared with posX to pick the facing, [4] the
                // damage, [5] the knockback kind switched on below, and a nonzero [8] marks a
                // critical hit.
                final int hitFromX = this.params[0];
                final int hitDamage = this.params[4];
                final int hitKind = this.params[5];
                if (this.params[8] != 0) {
                    this.critHit = true;
                } else {
                    this.critHit = false;
                }
                // The turn is the opposite of the one engage uses for the same comparison, and an
                // attacker at exactly the same X leaves the facing unchanged.
                if (this.posX < hitFromX) {
                    this.setDirection(0, false);
                } else if (this.posX > hitFromX) {
                    this.setDirection(1, false);
                }
                int effectDir = this.side;
                int effectOffsetY = -30;
                // The next two update calls only shake, so the reaction below starts to play out
                // on the third tick.
                this.shakeTicks = 2;
                this.takeDamage(hitDamage);
                // Each boss hit adds its damage to a running GameCanvas total.
                if (this.isBossActor) {
                    GameCanvas.bossDamageTaken += hitDamage;
                }
                // The damage number pops up 80 above the actor's Z and shows hitDamage.
                this.popupEffect.start(6, this.posX, this.posY, this.posZ - 80, 1, -60);
                this.popupEffect.setValue(hitDamage);
                int knockState = 0;
                // knockState is the reaction state the knockback kinds enter. A boss always takes
                // 4. Others take 4 only when getZero() returns 0, and 0 otherwise.
                if (!this.isBossActor) {
                    switch (getZero()) {
                        case 0: {
                            knockState = 4;
                            break;
                        }
                    }
                } else {
                    knockState = 4;
                }
                // Each hit credits player 0 with treasureFactors[3] * treasureFactors[5] energy, e.g. 2 * 3 = 6.
                GameCanvas.players[0].setEnergy(GameCanvas.players[0].getEnergy() + 1 * GameCanvas.treasureFactors[3] * GameCanvas.treasureFactors[5]);
                if (this.isBossActor) {
                    System.out.println(new StringBuffer().append("tAttackType = ").append(hitKind).toString());
                }
                // The knockback kind from params[5] picks the reaction. Kinds 1 to 6 enter
                // knockState, and for a boss that is 4, where handleMovement runs each tick, with
                // this gravity and velocity.
                switch (hitKind) {
                    case 0: {
                        // Kind 0 knocks a dead or airborne (negative posY) target down. A grounded
                        // living one enters hit-stun state 3, timed by hitStun.
                        if (this.health <= 0 || this.posY < 0) {
                            this.setState(knockState);
                            this.setGravity(1);
                            this.setVelocity(2, this.launchSpeed(this.getGravity(), 5), 0);
                            this.enabled = false;
                            break;
                        }
                        this.setState(3);
                        // Hit-stun lasts 1 tick for a boss and 10 for others before case 3
                        // of the update re-enables them.
                        if (this.isBossActor) {
                            this.hitStun = 1;
                        } else {
                            this.hitStun = 10;
                        }
                        this.enabled = false;
                        break;
                    }
                    // Kind 1 is a medium launch: gravity 2, horizontal speed 3, with the vertical
                    // speed from launchSpeed for height 10.
                    case 1: {
                        this.setState(knockState);
                        this.setGravity(2);
                        this.setVelocity(3, this.launchSpeed(this.getGravity(), 10), 0);
                        this.enabled = false;
                        break;
                    }
                    // Kind 2 is a high launch: gravity 2 and horizontal speed 1 with launchSpeed
                    // for height 50.
                    case 2: {
                        this.setState(knockState);
                        this.setGravity(2);
                        this.setVelocity(1, this.launchSpeed(this.getGravity(), 50), 0);
                        this.enabled = false;
                        break;
                    }
                    // Kind 3 flips the hit effect to a random side and launches less high when
                    // already airborne (height 20 with gravity 1) than from the ground (height 30
                    // with gravity 2).
                    case 3: {
                        this.setState(knockState);
                        effectDir = ((ImageLoader.random(100) < 50) ? 1 : 0);
                        effectOffsetY = -25;
                        if (this.posY < 0) {
                            this.setGravity(1);
                            this.setVelocity(1, this.launchSpeed(this.getGravity(), 20), 0);
                        } else {
                            this.setGravity(2);
                            this.setVelocity(1, this.launchSpeed(this.getGravity(), 30), 0);
                        }
                        this.enabled = false;
                        break;
                    }
                    // Kind 4 on screen flies off at speed 50 and is bounced back at the view edge
                    // by handleMovement case 4. Off screen it is rewritten to kind 1, so it later
                    // lands as a kind 1 knockdown.
                    case 4: {
                        if (this.isOnScreen()) {
                            effectOffsetY = -20;
                            this.setState(knockState);
                            this.setVelocity(50, 0, 0);
                            this.enabled = false;
                            break;
                        }
                        this.params[5] = 1;
                        this.enabled = false;
                        break;
                    }
                    // Kind 5 sends it out with velocity (15, 30); handleMovement case 5 shakes the
                    // screen when it lands.
                    case 5: {
                        this.setState(knockState);
                        this.setVelocity(15, 30, 0);
                        this.enabled = false;
                        break;
                    }
                    // Kind 6 turns away from the attacker and slides at speed 50, with a small
                    // upward push of -2 from the ground and none when airborne.
                    case 6: {
                        this.setState(knockState);
                        if (this.posX < hitFromX) {
                            this.setDirection(1, false);
                        } else {
                            this.setDirection(0, false);
                        }
                        int launchY = -2;
                        if (this.posY < 0) {
                            launchY = 0;
                        }
                        this.setVelocity(50, launchY, 0);
                        this.enabled = false;
                        break;
                    }
                }
                // Half the rolls spawn bodyEffect effect 0 unconditionally. The rest spawn effect
                // 9 only when bodyEffect is idle.
                if (ImageLoader.random(100) < 50) {
                    this.bodyEffect.start(0, this.posX, this.posY, this.posZ, effectDir, effectOffsetY);
                } else if (!this.bodyEffect.isActive()) {
                    this.bodyEffect.start(9, this.posX, this.posY, this.posZ, effectDir, effectOffsetY);
                }
                // Cleared only after the reaction is set up, so the next hit is taken on a later
                // tick.
                this.setHitPending(false);
            }
            // hitTimer never goes below zero, and canAct needs it at zero.
            if (this.hitTimer > 0) {
                --this.hitTimer;
                if (this.hitTimer <= 0) {
                    this.hitTimer = 0;
                }
            }
            if (this.critHit) {
                // The critHit flag lasts 20 ticks, counted in spawnX, and then both reset.
                if (++this.spawnX >= 20) {
                    this.spawnX = 0;
                    this.critHit = false;
                }
            }
            // The per-action step: only the actions listed here move or count on their own, and
            // every other action just plays its frames.
            switch (this.actionIndex) {
                case 3: {
                    // Hit-stun countdown: the actor is re-enabled once hitStun reaches 0.
                    --this.hitStun;
                    if (this.hitStun <= 0) {
                        this.hitStun = 0;
                        this.enabled = true;
                        break;
                    }
                    break;
                }
                case 4: {
                    this.handleMovement();
                    break;
                }
                // Action 9 moves and fires only on its last frame. It fires on every tick it stays
                // there, and pattern 2 writes bullet slots 1 and 2 directly instead of searching
                // for free ones.
                case 9: {
                    if (this.frameIndex >= this.frames.length - 1) {
                        this.stepMovement();
                        this.stunTimer -= Math.abs(this.velX);
                        if (this.stunTimer <= 0) {
                            this.stunTimer = 0;
                            this.enabled = true;
                        }
                    }
                    if (this.frameIndex >= this.frames.length - 1) {
                        switch (Enemy.firePatterns[this.type]) {
                            case 1: {
                                final int findFreeSlot;
                                if ((findFreeSlot = GameCanvas.findFreeIndex(GameCanvas.bulletPool)) >= 0) {
                                    GameCanvas.bulletPool[findFreeSlot].spawn(findFreeSlot, 1, 0, this.posX, this.posY, this.posZ, 5, 0, 0, this.side, 1);
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                GameCanvas.bulletPool[1].spawn(1, 2, 0, this.posX, this.posY, this.posZ, 13, 0, 0, this.side, 1);
                                GameCanvas.bulletPool[2].spawn(2, 2, 1, this.posX + 40, this.posY, this.posZ, 13, 0, 0, this.side, 1);
                                break;
                            }
                        }
                    }
                    break;
                }
                // Walking applies the velocity set by decideAction, limited by the ground band.
                case 1: {
                    this.stepMovement();
                    break;
                }
                case 18:
                case 24: {
                    this.handleMovement();
                    break;
                }
                case 8: {
                    this.fireWeapon();
                    break;
                }
                // posY rises by 1 per tick toward the ground at 0. Once there, it branches on
                // health: the death blink or recovery.
                case 5: {
                    ++this.posY;
                    if (this.posY >= 0) {
                        // A dead actor blinks for spawnY ticks (20 from initialize). Paint draws
                        // it only while isPainted() holds, which is on odd counts, so 19, 17,
                        // ... are shown and 18, 16, ... hidden. At 0 it switches to state 2.
                        if (this.health <= 0) {
                            --this.spawnY;
                            this.setPainted(true);
                            if (this.spawnY % 2 == 0) {
                                this.setPainted(false);
                            }
                            if (this.spawnY <= 0) {
                                this.spawnY = 0;
                                this.setState(2);
                            }
                        } else {
                            // A surviving boss queues the last entry of its attackActions row
                            // through queueAction as its next action.
                            if (this.isBossActor) {
                                this.setDirection(this.side, true);
                                this.queueAction(Enemy.attackActions[this.type][Enemy.attackActions[this.type].length - 1]);
                            }
                            // Landing keeps it busy for recoverTime ticks (5, or 10 for
                            // a boss), which blocks canAct.
                            this.hitTimer = this.recoverTime;
                            this.enabled = true;
                        }
                        this.posY = 0;
                        break;
                    }
                    break;
                }
                // Dash: stunTimer is used as the remaining distance. Example: 30 left at velX 5
                // ends after six ticks.
                case 10: {
                    this.stepMovement();
                    this.stunTimer -= Math.abs(this.velX);
                    if (this.stunTimer <= 0) {
                        this.stunTimer = 0;
                        this.enabled = true;
                        // When the dash distance is spent, a random action from this type's
                        // attackActions row follows.
                        this.setState(Enemy.attackActions[this.type][ImageLoader.random(Enemy.attackActions[this.type].length)]);
                        break;
                    }
                    break;
                }
                // Moves at speed 5 for as many ticks as the action has frames, then resets the
                // counter on the next tick so the following burst starts over.
                case 13: {
                    if (this.burstIndex < this.frames.length) {
                        this.setVelocity(5, 0, 0);
                        this.stepMovement();
                        ++this.burstIndex;
                        break;
                    }
                    this.burstIndex = 0;
                    break;
                }
                // Moves only once its animation has reached the last frame. parentIndexB picks the
                // current velocity (0) or a fixed speed 5 (1), and other values stand still.
                case 7: {
                    if (this.frameIndex < this.frames.length - 1) {
                        break;
                    }
                    switch (Enemy.parentIndexB[this.type]) {
                        case 0: {
                            this.stepMovement();
                            break;
                        }
                        case 1: {
                            this.setVelocity(5, 0, 0);
                            this.stepMovement();
                            break;
                        }
                    }
                    break;
                }
                case 12: {
                    this.stepMovement();
                    // getGravity() acts as gravity here: it is added to velY every tick until posY
                    // reaches the ground at 0.
                    this.setVelocity(this.velX, this.velY + this.getGravity(), this.velZ);
                    if (this.posY >= 0) {
                        this.posY = 0;
                        this.velY = 0;
                        this.setState(0);
                        this.enabled = true;
                        break;
                    }
                    break;
                }
                // Entry. Each finishing branch sets enabled, and the check after the switch then
                // replaces the state 1 or 19 just set with idle 0.
                case 20: {
                    this.moveFreely();
                    switch (this.entryMode) {
                        case 0: {
                            this.setVelocity(0, 0, 4);
                            if (this.posZ >= 200) {
                                this.posZ = 200;
                                this.velZ = 0;
                                this.setState(1);
                                this.enabled = true;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (this.posY > -60) {
                                this.posY = -60;
                                this.velY = 0;
                                this.setState(1);
                                this.enabled = true;
                                break;
                            }
                            break;
                        }
                        default: {
                            this.setVelocity(this.velX, this.velY + this.getGravity(), this.velZ);
                            if (this.posY >= 0) {
                                this.posY = 0;
                                this.velY = 0;
                                this.setState(19);
                                this.enabled = true;
                                break;
                            }
                            break;
                        }
                    }
                    if (this.enabled) {
                        this.setState(0);
                        break;
                    }
                    break;
                }
            }
        }
        // The body effect is moved to the actor before it updates, so hit sparks follow the actor
        // even while it shakes or flies.
        this.bodyEffect.setPosition(this.posX, this.posY, this.posZ);
        this.bodyEffect.update();
        this.popupEffect.update();
    }

    public final void paint(final Graphics graphics) {
        // The clip is reset to the full 240 by 320 screen before drawing.
        graphics.setClip(0, 0, 240, 320);
        int[] array;
        if ((array = this.getAttackBox()) != null) {
            graphics.setColor(16773120);
        }
        int[] array2;
        if ((array2 = this.getBounds()) != null) {
            graphics.setColor(16466691);
        }
        // Drawn only while isPainted() is true, so clearing it on alternate ticks makes the
        // death blink.
        if (this.isOnScreen() && this.isPainted()) {
            // The shadow is drawn first, so the sprite appears on top of it.
            this.drawShadow(graphics, 30);
            this.draw(graphics);
            if (this.critHit) {
                graphics.setClip(0, 0, 240, 320);
            }
        }
        this.bodyEffect.draw(graphics);
        this.popupEffect.draw(graphics);
        // The animation advances here in paint rather than in update, which is why update steps
        // frameIndex back while shaking.
        this.nextFrame();
        // A new action is chosen only after the shake, at the end of the animation, with
        // DemoScript.demoId nonzero and the actor enabled. A queuedAction goes first
        // and is consumed.
        if (this.shakeTicks <= 0 && this.isAnimationEnd() && DemoScript.demoId != 0 && this.enabled) {
            // The queued action is consumed by queueAction(0), so it runs only once.
            if (this.queuedAction != 0) {
                this.setState(this.queuedAction);
                this.queueAction(0);
            } else {
                this.setState(0);
            }
            // After the setState above, actionIndex is 5 only when the queued action was 5. In
            // every other case the AI chooses again, unless the game is paused or a demo is
            // running.
            if ((this.actionIndex == 5 ? 0 : 1) != 0 && !GameCanvas.paused && !DemoScript.isRunning()) {
                this.decideAction(Enemy.aiProfiles[this.type]);
            }
        }
    }

    /**
     * Walks toward X n: state 1, turned toward n, speed 3. Profiles 0, 2, 3, 4 and 6 use it when
     * the actor is outside the view.
     */
    private void engage(final int n) {
        this.setState(1);
        if (this.posX < n) {
            this.setDirection(1, true);
        } else {
            this.setDirection(0, true);
        }
        this.setVelocity(3, 0, 0);
    }

    // true while the actor lies inside the view area with a 20 pixel margin
    private boolean isInView(final int n) {
        if (this.posX + (this.width >> 1) >= this.viewLeft - -20 && this.posX - (this.width >> 1) <= this.viewRight - 20 && this.posY + this.posZ + this.height >= this.viewTop - -20 && this.posY + this.posZ - this.height <= this.viewBottom - 20) {
            return true;
        }
        return false;
    }

    /**
     * Profile n comes from aiProfiles[type] in paint. Each case rolls dice and either queues a
     * walk, starts an action or engages; profile 7 and any unknown profile leave the actor idle.
     */
    private void decideAction(final int n) {
        final int posX = GameCanvas.players[0].posX;
        final int posZ = GameCanvas.players[0].posZ;
        int aggression = 0;
        // A boss lowers the 80 and 90 thresholds by 30, so more rolls lead to an approach
        // or an attack.
        if (this.isBoss()) {
            aggression = 30;
        }
        // A break from a case means the actor was outside the view and ends in engage. A return
        // means the profile has already made its choice.
        switch (n) {
            case 0: {
                if (this.isInView(-20)) {
                    // Dodge chance grows with cooldown: right after an attack (cooldown 60), rolls
                    // below 80 take this branch. Only even ids move, and odd ids spend the
                    // decision idle. Each dodge cuts cooldown by 10 while it is not negative, so
                    // it stops at -10.
                    if (ImageLoader.random(100) < 20 + this.cooldown) {
                        if (this.id % 2 == 0) {
                            this.queueAction(1);
                            if (this.posX < posX) {
                                this.setVelocity(5, 0, -5);
                            } else {
                                this.setVelocity(-5, 0, 5);
                            }
                            if (this.cooldown >= 0) {
                                this.cooldown -= 10;
                            }
                        }
                        return;
                    }
                    // One dice roll is shared by every check below, so the approach and attack
                    // chances are not independent of each other.
                    final int dice = ImageLoader.random(100);
                    // Far in X (more than 100): 90% of rolls walk toward the player at speed 5 and
                    // keep the current Z speed; the rest do nothing this time.
                    if (Math.abs(this.posX - posX) > 100) {
                        if (dice >= 10) {
                            this.queueAction(1);
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                            this.setVelocity(5, 0, this.velZ);
                        }
                        return;
                    }
                    // Far in Z (more than 30): 90% move toward the player's Z at speed 3.
                    if (Math.abs(this.posZ - posZ) > 30) {
                        if (dice >= 10) {
                            this.queueAction(1);
                            if (this.posZ < posZ) {
                                this.setVelocity(this.velX, 0, 3);
                            } else {
                                this.setVelocity(this.velX, 0, -3);
                            }
                        }
                        return;
                    }
                    // A medium X gap approaches on rolls of 80 and up (50 and up for a boss) and
                    // otherwise falls through to the Z check and then to the attack.
                    if (Math.abs(this.posX - posX) > 30 && dice >= 80 - aggression) {
                        this.queueAction(1);
                        if (this.posX < posX) {
                            this.setDirection(1, true);
                        } else {
                            this.setDirection(0, true);
                        }
                        this.setVelocity(3, 0, 0);
                        return;
                    }
                    if (Math.abs(this.posZ - posZ) > 10 && dice >= 80 - aggression) {
                        this.queueAction(1);
                        if (this.posZ < posZ) {
                            this.setVelocity(0, 0, 2);
                        } else {
                            this.setVelocity(0, 0, -2);
                        }
                        return;
                    }
                    // Close in both axes: face the player and start a random entry of this type's
                    // attackActions row, then set cooldown to 60 so the next decisions are likely
                    // to be dodges.
                    if (this.posX < posX) {
                        this.setDirection(1, true);
                    } else {
                        this.setDirection(0, true);
                    }
                    this.setState(Enemy.attackActions[this.type][ImageLoader.random(Enemy.attackActions[this.type].length)]);
                    this.cooldown = 60;
                    return;
                }
                break;
            }
            // Profile 1 does not check the view. It chases in X, and on a failed roll within 200
            // it uses ranged action 8 instead.
            case 1: {
                final int dice = ImageLoader.random(100);
                if (Math.abs(this.posX - posX) > 40) {
                    if (dice >= 10) {
                        this.queueAction(1);
                        if (this.posX < posX) {
                            this.setDirection(1, true);
                        } else {
                            this.setDirection(0, true);
                        }
                        this.setVelocity(3, 0, 0);
                        return;
                    }
                    if (Math.abs(this.posX - posX) < 200) {
                        this.setState(8);
                    }
                    return;
                }
                if (Math.abs(this.posZ - posZ) > 10) {
                    if (dice >= 10) {
                        this.queueAction(1);
                        if (this.posZ < posZ) {
                            this.setVelocity(0, 0, 2);
                        } else {
                            this.setVelocity(0, 0, -2);
                        }
                    }
                    return;
                }
                // Lined up with the player, it attacks only on rolls of 95 and up, and otherwise
                // keeps its current action.
                if (dice >= 95) {
                    if (this.posX < posX) {
                        this.setDirection(1, true);
                    } else {
                        this.setDirection(0, true);
                    }
                    this.setState(Enemy.attackActions[this.type][ImageLoader.random(Enemy.attackActions[this.type].length)]);
                }
                return;
            }
            // Profile 2 keeps a middle distance: it approaches from more than 150 and backs away
            // from less than 50.
            case 2: {
                if (this.isInView(-20)) {
                    if (ImageLoader.random(100) < 20 + this.cooldown) {
                        if (this.id % 2 == 0) {
                            this.queueAction(1);
                            if (this.posX < posX) {
                                this.setVelocity(5, 0, -5);
                            } else {
                                this.setVelocity(-5, 0, 5);
                            }
                            if (this.cooldown >= 0) {
                                this.cooldown -= 10;
                            }
                        }
                        return;
                    }
                    final int dice = ImageLoader.random(100);
                    if (Math.abs(this.posX - posX) > 150) {
                        if (dice >= 10) {
                            this.queueAction(1);
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                            this.setVelocity(4, 0, 0);
                        }
                        return;
                    }
                    if (Math.abs(this.posZ - posZ) > 10) {
                        if (dice >= 10) {
                            this.queueAction(1);
                            if (this.posZ < posZ) {
                                this.setVelocity(0, 0, 2);
                            } else {
                                this.setVelocity(0, 0, -2);
                            }
                        }
                        return;
                    }
                    // Too close: it turns away from the player and walks off at speed 4, the
                    // opposite turn of the approach branches.
                    if (Math.abs(this.posX - posX) < 50) {
                        this.queueAction(1);
                        if (this.posX < posX) {
                            this.setDirection(0, true);
                        } else {
                            this.setDirection(1, true);
                        }
                        this.setVelocity(4, 0, 0);
                        return;
                    }
                    if (this.posX < posX) {
                        this.setDirection(1, true);
                    } else {
                        this.setDirection(0, true);
                    }
                    // Between 50 and 150 and lined up in Z, it faces the player and attacks on
                    // rolls of 90 and up.
                    if (dice >= 90) {
                        this.setState(Enemy.attackActions[this.type][ImageLoader.random(Enemy.attackActions[this.type].length)]);
                        this.cooldown = 60;
                    }
                    return;
                }
                break;
            }
            case 3: {
                // While routineDone is false, a picked routine runs in place of the normal choice
                // until its count runs out.
                if (!this.routineDone) {
                    this.runAttackRoutine(this.currentRoutine);
                    return;
                }
                if (this.isInView(-20)) {
                    final int dice = ImageLoader.random(100);
                    // Half the rolls walk (action 1). Each of the turn toward the player and the Z
                    // step toward the player happens on 80% of its own roll, and the Z step sets
                    // the X speed to 0.
                    if (dice >= 50) {
                        this.setState(1);
                        if (ImageLoader.random(100) >= 20) {
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                        }
                        if (ImageLoader.random(100) >= 20) {
                            if (this.posZ < posZ) {
                                this.setVelocity(0, 0, 3);
                            } else {
                                this.setVelocity(0, 0, -3);
                            }
                        }
                        return;
                    }
                    // repeatsLeft takes the routine's repeat count and routineStep its step counter.
                    if (dice >= 47) {
                        final int group = Enemy.routineRows[this.type];
                        final int pick = ImageLoader.random(Enemy.routineChoices[group].length);
                        this.currentRoutine = Enemy.routineChoices[group][pick];
                        this.repeatsLeft = Enemy.routineRepeats[group][pick];
                        this.routineStep = 0;
                        this.routineDone = false;
                        return;
                    }
                    // Rolls 25 to 46 use melee action 6, but only within 60 in X and 15 in Z;
                    // otherwise nothing happens.
                    if (dice >= 25) {
                        if (Math.abs(this.posX - posX) <= 60 && Math.abs(this.posZ - posZ) <= 15) {
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                            this.setState(6);
                        }
                        return;
                    }
                    // Rolls 15 to 24 use action 7 with the same range as action 6.
                    if (dice >= 15) {
                        if (Math.abs(this.posX - posX) <= 60 && Math.abs(this.posZ - posZ) <= 15) {
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                            this.setState(7);
                        }
                        return;
                    }
                    // The lowest rolls use ranged action 8, but only from 60 or more away in X and
                    // lined up within 15 in Z.
                    if (Math.abs(this.posX - posX) >= 60 && Math.abs(this.posZ - posZ) <= 15) {
                        if (this.posX < posX) {
                            this.setDirection(1, true);
                        } else {
                            this.setDirection(0, true);
                        }
                        this.setState(8);
                    }
                    return;
                }
                this.engage(posX);
                return;
            }
            // Profile 4 is like profile 3, but it has no branch that starts a routine, and rolls
            // 15 to 24 use action 13 within 150 in X.
            case 4: {
                if (!this.routineDone) {
                    this.runAttackRoutine(this.currentRoutine);
                    return;
                }
                if (this.isInView(-20)) {
                    final int dice = ImageLoader.random(100);
                    if (dice >= 50) {
                        this.setState(1);
                        if (ImageLoader.random(100) >= 20) {
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                        }
                        if (ImageLoader.random(100) >= 20) {
                            if (this.posZ < posZ) {
                                this.setVelocity(0, 0, 3);
                            } else {
                                this.setVelocity(0, 0, -3);
                            }
                        }
                        return;
                    }
                    if (dice >= 25) {
                        if (Math.abs(this.posX - posX) <= 60 && Math.abs(this.posZ - posZ) <= 15) {
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                            this.setState(6);
                        }
                        return;
                    }
                    if (dice >= 15) {
                        if (Math.abs(this.posX - posX) < 150) {
                            this.setState(13);
                        }
                        return;
                    }
                    if (Math.abs(this.posX - posX) >= 60 && Math.abs(this.posZ - posZ) <= 15) {
                        if (this.posX < posX) {
                            this.setDirection(1, true);
                        } else {
                            this.setDirection(0, true);
                        }
                        this.setState(8);
                    }
                    return;
                }
                break;
            }
            // Profile 6 is like profile 0, but it has no dodge, a failed far roll between 100 and
            // 150 away uses action 7, and attacks happen on rolls of 90 and up, or 60 and up for a
            // boss.
            case 6: {
                if (this.isInView(-20)) {
                    final int dice = ImageLoader.random(100);
                    if (Math.abs(this.posX - posX) > 100) {
                        if (dice >= 10) {
                            this.queueAction(1);
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                            this.setVelocity(3, 0, 0);
                            return;
                        }
                        // This is reached only when the gap is over 100, so action 7 needs a gap
                        // between 100 and 150, e.g. 120 on a roll below 10.
                        if (Math.abs(this.posX - posX) < 150) {
                            this.setState(7);
                        }
                        return;
                    }
                    if (Math.abs(this.posZ - posZ) > 30) {
                        if (dice >= 10) {
                            this.queueAction(1);
                            if (this.posZ < posZ) {
                                this.setVelocity(0, 0, 2);
                            } else {
                                this.setVelocity(0, 0, -2);
                            }
                        }
                        return;
                    }
                    if (Math.abs(this.posX - posX) > 40) {
                        if (dice >= 80 - aggression) {
                            this.queueAction(1);
                            if (this.posX < posX) {
                                this.setDirection(1, true);
                            } else {
                                this.setDirection(0, true);
                            }
                            this.setVelocity(3, 0, 0);
                        }
                        return;
                    }
                    if (Math.abs(this.posZ - posZ) > 10) {
                        if (dice >= 80 - aggression) {
                            this.queueAction(1);
                            if (this.posZ < posZ) {
                                this.setVelocity(0, 0, 2);
                            } else {
                                this.setVelocity(0, 0, -2);
                            }
                        }
                        return;
                    }
                    if (this.posX < posX) {
                        this.setDirection(1, true);
                    } else {
                        this.setDirection(0, true);
                    }
                    if (dice >= 90 - aggression) {
                        this.setState(Enemy.attackActions[this.type][ImageLoader.random(Enemy.attackActions[this.type].length)]);
                    }
                    return;
                }
                break;
            }
            case 7: {
                return;
            }
            default: {
                return;
            }
        }
        // Reached only when a profile's view check failed: the actor walks back toward the player.
        this.engage(posX);
    }

    /**
     * Runs one step per decision. routineStep counts steps and repeatsLeft the remaining repeats. Setting
     * routineDone hands control back to decideAction.
     */
    private void runAttackRoutine(final int routine) {
        final int posX = GameCanvas.players[0].posX;
        final int posZ = GameCanvas.players[0].posZ;
        switch (routine) {
            // Routine 0 starts with a big jump (gravity 3, height 50, Z speed 8), then alternates
            // ranged shots on odd steps and small hops on even steps. Example: with repeatsLeft 2
            // it runs jump, shot, hop, shot and then finishes, and the finishing call neither hops
            // nor advances routineStep.
            case 0: {
                if (this.routineStep == 0) {
                    this.setState(12);
                    if (this.posX < posX) {
                        this.setDirection(1, true);
                    } else {
                        this.setDirection(0, true);
                    }
                    this.setGravity(3);
                    final int launchY = this.launchSpeed(this.getGravity(), 50);
                    this.enabled = false;
                    this.setVelocity(0, launchY, 8);
                } else if (this.routineStep % 2 == 0) {
                    --this.repeatsLeft;
                    if (this.repeatsLeft <= 0) {
                        this.repeatsLeft = 0;
                        this.routineDone = true;
                        return;
                    }
                    this.setState(12);
                    this.setGravity(6);
                    final int launchY = this.launchSpeed(this.getGravity(), 20);
                    this.enabled = false;
                    this.setVelocity(0, launchY, -3);
                } else {
                    this.setState(8);
                }
                ++this.routineStep;
                return;
            }
            // Routine 1 shoots (action 8) on every call and faces the player only on the first.
            // With repeatsLeft 3 it fires three times, and the third call also sets routineDone.
            case 1: {
                --this.repeatsLeft;
                if (this.repeatsLeft <= 0) {
                    this.repeatsLeft = 0;
                    this.routineDone = true;
                }
                this.setState(8);
                if (this.routineStep == 0) {
                    if (this.posX < posX) {
                        this.setDirection(1, true);
                    } else {
                        this.setDirection(0, true);
                    }
                }
                ++this.routineStep;
                return;
            }
            // Routine 2 is a single jump toward the view edge on the facing side, with its X speed
            // spread over getStepCount() steps. Example: viewRight 240, posX 100 and 20 steps give
            // (240 - 100) / 20 = 7.
            case 2: {
                this.setState(12);
                if (this.posX < posX) {
                    this.setDirection(1, true);
                } else {
                    this.setDirection(0, true);
                }
                this.setGravity(3);
                final int launchY = this.launchSpeed(this.getGravity(), 50);
                int speedX;
                if (this.side == 1) {
                    speedX = (this.viewRight - this.posX) / this.getStepCount();
                } else {
                    speedX = (this.posX - this.viewLeft) / this.getStepCount();
                }
                int speedZ;
                if (this.posZ < posZ) {
                    speedZ = 2;
                } else {
                    speedZ = -2;
                }
                this.enabled = false;
                this.setVelocity(speedX, launchY, speedZ);
                --this.repeatsLeft;
                if (this.repeatsLeft <= 0) {
                    this.repeatsLeft = 0;
                    this.routineDone = true;
                }
                break;
            }
        }
    }

    /**
     * Airborne motion after a knockback or jump. Gravity from getGravity() applies while above
     * ground, and landing handling depends on the knockback kind in params[5].
     */
    private void handleMovement() {
        // params[2] is read as the attacker's Z and used only to aim the kind 4 bounce drift away
        // from it.
        final int attackerZ = this.params[2];
        this.stepMovement();
        if (this.posY < 0) {
            // Gravity is added only above ground, because negative posY means airborne.
            this.velY += this.getGravity();
        }
        this.setVelocity(this.velX, this.velY, this.velZ);
        // a boss that is out of health is kept inside the camera
        if (this.isBossActor && this.getHealth() <= 0) {
            // The camera spans scrollX to scrollX + 240. The actor is pinned to the crossed edge
            // and sent back in at speed 7.
            if (this.posX > GameCanvas.scrollX + 240) {
                this.setDirection(0, false);
                this.setVelocity(7, this.velY, this.velZ);
                this.posX = GameCanvas.scrollX + 240;
            } else if (this.posX < GameCanvas.scrollX) {
                this.setDirection(1, false);
                this.setVelocity(7, this.velY, this.velZ);
                this.posX = GameCanvas.scrollX;
            }
        }
        // Landing handling: every kind except 6 returns right after entering state 5. Kind 6
        // enters state 5 and then leaves the switch, which has the same effect.
        switch (this.params[5]) {
            case 0:
            case 1:
            case 2:
            case 3: {
                if (this.posY >= 0) {
                    this.posY = 0;
                    this.setState(5);
                    return;
                }
                break;
            }
            // Kind 4 rebounds once off either view edge. It is pinned to the edge, turned back at
            // speed 10 with a small hop, and drifts in Z away from the attacker. The kind is then
            // rewritten to 1 so it cannot bounce again.
            case 4: {
                int drift = ImageLoader.random(2);
                if (this.posZ < attackerZ) {
                    drift = -drift;
                }
                if (this.posX > this.viewRight) {
                    this.setGravity(1);
                    this.setDirection(0, false);
                    this.setVelocity(-10, this.launchSpeed(this.getGravity(), 5), drift);
                    this.posX = this.viewRight;
                    this.params[5] = 1;
                } else if (this.posX < this.viewLeft) {
                    this.setGravity(1);
                    this.setDirection(1, false);
                    this.setVelocity(10, this.launchSpeed(this.getGravity(), 5), drift);
                    this.posX = this.viewLeft;
                    this.params[5] = 1;
                }
                if (this.posY >= 0) {
                    this.posY = 0;
                    this.setState(5);
                    return;
                }
                break;
            }
            // Kind 5 shakes the screen with startShake(2, 6) on touchdown before landing.
            case 5: {
                if (this.posY >= 0) {
                    this.posY = 0;
                    GameCanvas.startShake(2, 6);
                    this.setState(5);
                    return;
                }
                break;
            }
            case 6: {
                if (this.posY >= 0) {
                    this.posY = 0;
                    this.setState(5);
                }
                break;
            }
        }
    }

    /**
     * Fires only once the attack animation is on its last frame. The pattern comes from
     * firePatterns for this type.
     */
    private void fireWeapon() {
        // fireWeapon runs every tick of action 8, so this check holds the shot until the last
        // frame. It then fires on every tick that frame lasts.
        if (this.frameIndex >= this.frames.length - 1) {
            switch (Enemy.firePatterns[this.type]) {
                // Pattern 3 fires one bullet of kind 4, placed one unit in front in Z, if a pool
                // slot is free.
                case 3: {
                    final int findFreeSlot;
                    if ((findFreeSlot = GameCanvas.findFreeIndex(GameCanvas.bulletPool)) >= 0) {
                        GameCanvas.bulletPool[findFreeSlot].spawn(findFreeSlot, 4, 0, this.posX, this.posY, this.posZ + 1, 4, 2, 0, this.side, 1);
                        break;
                    }
                    break;
                }
                case 1: {
                    // Pattern 1 fires three bullets using the spawnOffsets pairs, 30 above the
                    // actor. Example: facing side 1 at posX 100 gives X 100, 150 and 150 with Z
                    // offsets 0, -30 and +30. A full pool yields fewer bullets, and a side other
                    // than 0 or 1 yields none.
                    for (int i = 0; i < 3; ++i) {
                        final int findFreeSlot2;
                        if ((findFreeSlot2 = GameCanvas.findFreeIndex(GameCanvas.bulletPool)) >= 0) {
                            if (this.side == 0) {
                                GameCanvas.bulletPool[findFreeSlot2].spawn(findFreeSlot2, 1, 0, this.posX - Enemy.spawnOffsets[i << 1], this.posY - 30, this.posZ + Enemy.spawnOffsets[(i << 1) + 1], 5, 0, 0, 0, 1);
                            } else if (this.side == 1) {
                                GameCanvas.bulletPool[findFreeSlot2].spawn(findFreeSlot2, 1, 0, this.posX + Enemy.spawnOffsets[i << 1], this.posY - 30, this.posZ + Enemy.spawnOffsets[(i << 1) + 1], 5, 0, 0, 1, 1);
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // Pattern 2 writes two bullets of kind 2 into fixed slots 1 and 2, the second
                    // placed 40 to the right in X whatever the facing.
                    GameCanvas.bulletPool[1].spawn(1, 2, 0, this.posX, this.posY, this.posZ, 13, 0, 0, this.side, 1);
                    GameCanvas.bulletPool[2].spawn(2, 2, 1, this.posX + 40, this.posY, this.posZ, 13, 0, 0, this.side, 1);
                    break;
                }
                // Pattern 0 fires one bullet of kind 0 if a slot is free and logs this actor's id
                // either way.
                case 0: {
                    final int findFreeSlot3;
                    if ((findFreeSlot3 = GameCanvas.findFreeIndex(GameCanvas.bulletPool)) >= 0) {
                        GameCanvas.bulletPool[findFreeSlot3].spawn(findFreeSlot3, 0, 0, this.posX, this.posY, this.posZ, 4, 2, 0, this.side, 1);
                    }
                    System.out.println(new StringBuffer().append("wave bullet=").append(this.id).toString());
                    break;
                }
            }
        }
    }

    private boolean isBoss() {
        return this.isBossActor;
    }

    /**
     * Ready only with hitTimer spent, not in landing state 5, and, for a boss, not in
     * state 9.
     */
    public final boolean canAct() {
        return this.hitTimer <= 0 && this.actionIndex != 5 && (!this.isBossActor || this.actionIndex != 9);
    }

    /**
     * enemyInfoSkip holds recordSize, then an offset count and that many int offsets into
     * enemyInfo. It must be read first, because loadEnemyData indexes skipOffsets.
     */
    public static void loadData(final int n) throws IOException {
        final DataInputStream dataInputStream;
        // getResourceAsStream with a leading slash resolves from the resource root. The first int
        // read is recordSize.
        Enemy.recordSize = (dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/enemyInfoSkip"))).readInt();
        // The int after recordSize gives the number of offsets that follow.
        Enemy.skipOffsets = new int[dataInputStream.readInt()];
        for (int i = 0; i < Enemy.skipOffsets.length; ++i) {
            Enemy.skipOffsets[i] = dataInputStream.readInt();
        }
        dataInputStream.close();
        // Loads record n right away, so n must be below skipOffsets.length.
        loadEnemyData(n);
    }

    /**
     * Skips to record n, reads its length as an int and then that many shorts into a new enemyInfo
     * array.
     */
    private static void loadEnemyData(final int n) throws IOException {
        final DataInputStream dataInputStream;
        (dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/enemyInfo"))).skip(Enemy.skipOffsets[n]);
        Enemy.enemyInfo = new short[dataInputStream.readInt()];
        for (int i = 0; i < Enemy.enemyInfo.length; ++i) {
            Enemy.enemyInfo[i] = dataInputStream.readShort();
        }
        dataInputStream.close();
    }

    static {
        // Rows are picked by [GameCanvas.groupIndex][GameCanvas.stageInGroup]. An entry of -1 gives
        // no drop, so every stage-0 row gives none. Rows differ in length, and the drop roll
        // indexes whichever row is current.
        dropTable = new int[][][]{{{-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}}, {{0, 5, 0, 5, -1, -1, -1, -1}, {0, 5, 0, 5, -1, -1, -1, -1}, {0, 5, 0, 5, -1, -1, -1, -1}, {14, 0, 5, 12, 5, -1, -1, -1}}, {{1, 6, 1, 6, 6, -1, -1, -1, -1}, {1, 6, 1, 6, 6, -1, -1, -1, -1}, {1, 6, 1, 6, 6, -1, -1, -1, -1}, {15, 1, 6, 13, -1, -1, -1}}, {{2, 7, 2, 7, -1, -1, -1, -1}, {2, 7, 2, 7, -1, -1, -1, -1}, {2, 7, 2, 7, -1, -1, -1, -1}, {15, 3, 8, 12, -1, -1, -1}}, {{3, 8, 3, 8, -1, -1, -1, -1}, {3, 8, 3, 8, -1, -1, -1, -1}, {3, 3, 1, 8, -1, -1, -1, -1}, {16, 4, 9, 14, -1, -1, -1}}, {{1, 6, 1, 6, -1, -1, -1, -1}, {1, 6, 1, 6, -1, -1, -1, -1}, {1, 6, 1, 6, -1, -1, -1, -1}, {15, 1, 6, 13, -1, -1, -1}}};
        // Three X and Z pairs: (0, 0), (50, -30) and (50, 30). The bullets are placed ahead in X
        // and spread out in Z.
        Enemy.spawnOffsets = new byte[]{0, 0, 50, -30, 50, 30};
    }
}
