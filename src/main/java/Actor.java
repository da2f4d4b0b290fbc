/*
 * Models an animated fighter: its stats, its current animation, its sprite drawing built from
 * parts, and the boxes and damage figures a collision pass reads. All animation, hit box and image
 * data sit in static tables that every actor shares and indexes by type, so loadActorData must run
 * before loadImages, and both before any actor is drawn or asked for a box. Each frame, nextFrame
 * moves frameIndex through the frame list chosen by setFrames. draw builds that frame from parts,
 * and getAttackBox and getSnapshot look up the same frameIndex in actionFrames to find the hit box
 * and damage. initView copies the scroll position so that isOnScreen can test against the 240 by
 * 320 view.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends Entity {
   /**
    * Viewport edges in world coordinates, refreshed by initView and read by isOnScreen.
    */
   protected static int viewLeft = 0;
   protected static int viewRight = 0;
   protected static int viewTop = 0;
   protected static int viewBottom = 0;
   /**
    * Indexed directly by image id; loadImages sizes it to the largest positive id in imageIds plus
    * one.
    */
   private static Image[] images = null;
   /**
    * Sized by loadImages to the largest magnitude of any negative id in imageIds.
    */
   private static Image[] flipImages = null;
   Effect bodyEffect = new Effect();
   Effect popupEffect = new Effect();
   int hitTimer;
   /**
    * Frame ids for the current animation; frameIndex steps through it and getCurrentFrame reads
    * the entry at frameIndex.
    */
   short[] frames;
   int direction;
   /**
    * Facing used for drawing and boxes: side 1 draws parts as stored and side 0 draws them
    * mirrored around posX.
    */
   int side;
   int actionIndex;
   int queuedAction;
   private int maxHealth;
   int health;
   private int maxEnergy;
   int energy;
   private int attack;
   private int bonus;
   private int shield;
   private int maxShield;
   int gold;
   /**
    * Half width of the airborne shadow, kept between 10 and 30 by drawShadow.
    */
   private int shadowRadius;
   private int hitChance;
   boolean critHit;
   int spawnX;
   int spawnY;
   int recoverTime;
   int targetY;
   static int counter = 0;
   private boolean active;
   private boolean visible;
   private boolean hitPending;
   private boolean hitTarget;
   int[] params;
   int hitPause;
   int shakeTicks;
   boolean enabled;
   int hitStun;
   private boolean painted;
   private int gravity;
   /**
    * Filled once from resources by loadActorData and shared by all actors; partData and frameData
    * are reached through frameSetIndex[type], while actionFrames, hitBoxes, actionValues and
    * actionTable are indexed by type directly.
    */
   private static short[][][] partData = null;
   private static short[][][] frameData = null;
   static short[][][] actorData = null;
   private static int[][][] actionFrames = null;
   static int[] defaultSizes = new int[]{20, 50, 20, 50, 20, 50, 20, 50, 55, 65, 55, 65, 47, 44, 20, 50, 50, 50, 50, 60, 40, 55};
   private static int[][][] hitBoxes = null;
   private static int[][][] actionValues = null;
   static int[][] actionIds = null;
   private static int[][] actionTable = null;
   private static int[] frameSetIndex = null;
   private static int[][] imageIds = null;
   private static int[][] spriteSizes = null;
   private static int[][] paletteSwaps = null;
   static int[] aiProfiles = new int[]{-1, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0};
   static int[][] attackActions = new int[][]{new int[0], {6, 0, 0, 0}, {6}, {6}, {6}, {6}, {8}, {6, 7}, {6, 7}, {6, 7}, {6, 7}};
   static int[] firePatterns = new int[]{-1, -1, -1, -1, -1, -1, 0, 6, -1, 3, -1};
   static int[] parentIndexB = new int[]{-1, -1, -1, -1, -1, -1, -1, 0, -1, -1, 0};
   static int[] routineRows = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2};
   static int[][] routineChoices = new int[][]{{1}, {0, 2}, {1}};
   static int[][] routineRepeats = new int[][]{{5, 2}, {5, 2}, {5}};
   int currentRoutine;
   boolean routineDone;
   int repeatsLeft;
   int routineStep;
   /**
    * Height saved by drawShadow on each airborne frame whose radius did not fall below 10.
    */
   private int lastHeight;
   /**
    * Set by launchSpeed, two for each acceleration step.
    */
   private int stepCount;

   public Actor() {
      // currentRoutine -1 together with routineDone true is the no-routine state.
      this.gold = 5000;
      this.hitChance = 20;
      this.enabled = true;
      this.currentRoutine = -1;
      this.routineDone = true;
      this.lastHeight = 0;
   }

   public static void initView() {
      // Must run after the scroll changes and before isOnScreen, which compares against these
      // static edges rather than reading the scroll itself.
      viewLeft = GameCanvas.scrollX;
      viewRight = GameCanvas.scrollX + 240;
      viewTop = GameCanvas.scrollY;
      viewBottom = GameCanvas.scrollY + 320;
   }

   public final void setFrames(short[][] data, int frameIndex) {
      // A negative index leaves the current frame list in place, and frameIndex is not reset here.
      if (frameIndex >= 0) {
         this.frames = data[frameIndex];
      }

   }

   public final void setDirection(int dir, boolean preserve) {
      this.direction = dir;
      this.side = dir;
      // With preserve true, side equals dir; with preserve false it is flipped, so direction 1
      // gives side 0 and any other direction gives side 1.
      if (!preserve) {
         if (this.side == 1) {
            this.side = 0;
         } else {
            this.side = 1;
         }
      }

   }

   public final void setVelocity(int vx, int vy, int vz) {
      // Only the size of vx is used and its sign comes from direction, so vx -3 while facing
      // direction 1 still sets velX to +3.
      if (this.direction == 1) {
         this.velX = Math.abs(vx);
      } else {
         this.velX = -Math.abs(vx);
      }

      this.velY = vy;
      this.velZ = vz;
   }

   /**
    * y is not used; z becomes posZ and the height posY is reset to 0.
    */
   public final void setPosition(int x, int y, int z) {
      this.posX = x;
      this.posY = 0;
      this.posZ = z;
   }

   public final void queueAction(int speed) {
      this.queuedAction = speed;
   }

   public final void setPainted(boolean flag) {
      this.painted = flag;
   }

   public final void setGold(int amount) {
      // Capped at 99999 with no lower bound.
      this.gold = amount;
      if (this.gold > 99999) {
         this.gold = 99999;
      }

   }

   public final int getGold() {
      return this.gold;
   }

   public final void setMaxHealth(int max) {
      this.maxHealth = max;
   }

   public final int getMaxHealth() {
      return this.maxHealth;
   }

   public final void setHealth(int hp) {
      this.health = hp;
      // Capped at maxHealth with no floor, so a negative value is kept; takeDamage is the path
      // that floors health at 0.
      if (this.health >= this.maxHealth) {
         this.health = this.maxHealth;
      }

   }

   public final int getHealth() {
      return this.health;
   }

   public final void setMaxEnergy(int max) {
      this.maxEnergy = max;
   }

   public final int getMaxEnergy() {
      return this.maxEnergy;
   }

   public final void setEnergy(int e) {
      this.energy = e;
      if (this.energy >= this.maxEnergy) {
         this.energy = this.maxEnergy;
      }

   }

   public final int getEnergy() {
      return this.energy;
   }

   public final void setAttack(int atk) {
      this.attack = atk;
   }

   public final int getAttack() {
      return this.attack;
   }

   public final int getBonus() {
      return this.bonus;
   }

   /**
    * getSnapshot adds the bonus to damage.
    */
   public final void setBonus(int b) {
      this.bonus = b;
   }

   public final int getHitChance() {
      return this.hitChance;
   }

   /**
    * Adds 10 for each step of treasureFactors[4] times treasureFactors[5] above 1, capped at 80 with no
    * floor. A chance of 20 with a product of 3 gives 40.
    */
   public final void setHitChance(int chance) {
      this.hitChance = chance + (GameCanvas.treasureFactors[4] * GameCanvas.treasureFactors[5] - 1) * 10;
      if (this.hitChance > 80) {
         this.hitChance = 80;
      }

   }

   public final int getShield() {
      return this.shield;
   }

   public final void setShield(int shield) {
      this.shield = shield;
      if (this.shield >= this.maxShield) {
         this.shield = this.maxShield;
      }

   }

   public final int getMaxShield() {
      return this.maxShield;
   }

   public final void setMaxShield(int max) {
      this.maxShield = max;
   }

   public final void activate() {
      this.active = true;
   }

   public final void setVisible(boolean flag) {
      this.visible = flag;
   }

   public final void setHitPending(boolean flag) {
      this.hitPending = flag;
   }

   /**
    * Set by the collision pass when this actor's attack lands; Player reads and clears it.
    */
   public final void setHitTarget(boolean flag) {
      this.hitTarget = flag;
   }

   public final void setGravity(int d) {
      this.gravity = d;
   }

   public final int getGravity() {
      return this.gravity;
   }

   public static int getZero() {
      return 0;
   }

   public final void takeDamage(int dmg) {
      // A negative dmg heals up to maxHealth. Health 5 with dmg 8 ends at 0, not -3.
      this.setHealth(this.health - dmg);
      if (this.health >= this.maxHealth) {
         this.setHealth(this.maxHealth);
      } else if (this.health <= 0) {
         this.setHealth(0);
      }

   }

   /**
    * Frames do not advance while paused. frameIndex may equal frames.length afterwards;
    * isAnimationEnd reports that and pulls it back to the last frame.
    */
   public void nextFrame() {
      if (!GameCanvas.paused) {
         ++this.frameIndex;
      }

      if (this.frameIndex > this.frames.length) {
         this.frameIndex = this.frames.length - 1;
      }

   }

   protected final void draw(Graphics g) {
      // stage records the last step reached, so the catch message shows where drawing stopped.
      int stage = 0;

      try {
         // A negative frameIndex draws nothing.
         if (this.frameIndex >= 0) {
            stage = 6;
            int frame = this.getCurrentFrame();
            stage = 1;
            short[] partIndices = this.getFrameParts(frame);
            stage = 2;

            // Each part takes four shorts: image id, part id, x offset and y offset. Their count
            // is the array length divided by four.
            for (int i = 0; i < partIndices.length >> 2; ++i) {
               short[] part = this.getPartData(partIndices[(i << 2) + 1]);
               stage = 3;
               // the signs of the part and image ids select the draw transform
               short flipH = partIndices[(i << 2) + 1];
               // j is 0 for a positive part id, 1 for a negative one and -1 for zero; a negative
               // image id adds 2. j is passed to ImageLoader as the transform.
               int j = flipH > 0 ? 0 : (flipH < 0 ? 1 : -1);
               short flipV = partIndices[i << 2];
               j += flipV >= 0 ? 0 : (flipV < 0 ? 2 : -1);
               stage = 4;
               Image image = this.getImage(partIndices[i << 2]);
               stage = 5;
               if (image != null) {
                  switch(this.side) {
                  case 0:
                     // Mirrored placement subtracts the x offset and part[2] from posX, so the
                     // part lands on the opposite side of posX from where side 1 puts it. On both
                     // sides y is depth posZ plus height posY, minus the scroll.
                     ImageLoader.drawPartMirrored(g, part, this.posX - GameCanvas.scrollX - partIndices[(i << 2) + 2] - part[2], this.posZ + this.posY - GameCanvas.scrollY + partIndices[(i << 2) + 3], j, image);
                     break;
                  case 1:
                     ImageLoader.drawPart(g, part, this.posX - GameCanvas.scrollX + partIndices[(i << 2) + 2], this.posZ + this.posY - GameCanvas.scrollY + partIndices[(i << 2) + 3], j, image);
                  }
               } else {
                  System.out.println("1PIC NOT EXIST ERROR = " + partIndices[i << 2]);
               }
            }
         }
      } catch (Exception e) {
         System.out.println("actor  error = " + e + ",debug = " + stage);
      }
   }

   protected final void drawShadow(Graphics g, int unused) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      // posY below 0 means off the ground. The radius grows by 2 while velY is positive and the
      // height is no higher than the one last saved; otherwise it shrinks by 2.
      if (this.posY < 0) {
         if (this.velY > 0) {
            if (Math.abs(this.posY) <= Math.abs(this.lastHeight)) {
               this.shadowRadius += 2;
            }
         } else {
            this.shadowRadius -= 2;
         }

         // A frame that hits the floor of 10 skips saving lastHeight, so the growth test keeps
         // comparing against the earlier height.
         if (this.shadowRadius < 10) {
            this.shadowRadius = 10;
         } else {
            this.lastHeight = this.posY;
         }

         if (this.shadowRadius > 30) {
            this.shadowRadius = 30;
         }

         // An ellipse 2*radius wide and 5 high, centred on posX at ground depth posZ rather than
         // at the airborne height.
         g.fillArc(this.posX - GameCanvas.scrollX - this.shadowRadius, this.posZ - 3 - GameCanvas.scrollY, this.shadowRadius << 1, 5, 0, 360);
      } else {
         // On the ground the radius resets to 30, so the next jump starts from full size.
         this.shadowRadius = 30;
         g.fillArc(this.posX - 15 - GameCanvas.scrollX, this.posZ - 3 - GameCanvas.scrollY, 30, 6, 0, 360);
      }

   }

   /**
    * Also clamps frameIndex to the last frame when it reports the end.
    */
   public final boolean isAnimationEnd() {
      if (this.frameIndex >= this.frames.length) {
         this.frameIndex = this.frames.length - 1;
         return true;
      } else {
         return false;
      }
   }

   private int getActionFrame(int action) {
      // Entry for an action at the current frameIndex; getAttackBox treats a negative value as no
      // hit box on that frame.
      return actionFrames[this.type][action][this.frameIndex];
   }

   public final boolean isStill() {
      return this.velX == 0;
   }

   public final boolean isPainted() {
      return this.painted;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public final boolean isHitPending() {
      return this.hitPending;
   }

   public final boolean hasHitTarget() {
      return this.hitTarget;
   }

   public final boolean isOnScreen() {
      // The horizontal test uses half the width on each side of posX. The vertical test spans a
      // full height above and below posY plus posZ.
      if (this.posX + (this.width >> 1) >= viewLeft && this.posX - (this.width >> 1) <= viewRight && this.posY + this.posZ + this.height >= viewTop && this.posY + this.posZ - this.height <= viewBottom) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only action index 2 counts as out of play.
    */
   public boolean isInPlay() {
      return this.actionIndex != 2;
   }

   public final void setParams(int[] p) {
      this.params = p;
   }

   public final int[] getAttackBox() {
      // actionTable maps this type's actionIndex to an action id; a negative id means the current
      // action has no attack box.
      int actionId = actionTable[this.type][this.actionIndex];
      if (actionId < 0) {
         return null;
      } else if (this.getActionFrame(actionId) < 0) {
         return null;
      } else {
         int[] hb = hitBoxes[this.type][this.getActionFrame(actionId)];
         // Returns x, top y, width, height and posZ, which is kept for depth matching. Side 0
         // mirrors the box around posX. With posX 100 and hb {10, -40, 30, 20}, side 1 gives x 110
         // and side 0 gives 100 - 30 - 10 = 60, so the box spans 60 to 90 instead of 110 to 140.
         return this.side == 1 ? new int[]{this.posX + hb[0], this.posZ + this.posY + hb[1], hb[2], hb[3], this.posZ} : new int[]{this.posX - hb[2] - hb[0], this.posZ + this.posY + hb[1], hb[2], hb[3], this.posZ};
      }
   }

   /**
    * Same five-int layout as getAttackBox, centred on posX with its bottom at posZ plus
    * posY.
    */
   public final int[] getBounds() {
      int[] bounds = new int[5];
      int direction = this.side;
      bounds[0] = this.posX - (this.width >> 1);
      bounds[1] = this.posZ + this.posY - this.height;
      bounds[2] = this.width;
      bounds[3] = this.height;
      bounds[4] = this.posZ;
      return bounds;
   }

   /**
    * Fills nine ints: posX, posY, posZ, side, damage, then entries 1 to 3 of actionValues
    * for the current frame, then a critical level of 1 to 3, or 0 for a normal hit.
    * An action with no entry leaves all but the first four at 0.
    */
   public final int[] getSnapshot(int mode) {
      int[] snapshot = new int[9];
      int actionId = actionTable[this.type][this.actionIndex];
      snapshot[0] = this.posX;
      snapshot[1] = this.posY;
      snapshot[2] = this.posZ;
      snapshot[3] = this.side;
      if (actionId < 0) {
         snapshot[4] = 0;
      } else {
         int frameIdx = this.getActionFrame(actionId);
         // Only mode 0 may roll a critical; any other mode always deals the normal amount. With a
         // base of 10 and a bonus of 2, a critical gives 32 and a normal hit gives 12.
         int roll = ImageLoader.random(100);
         if (roll < this.hitChance && mode == 0) {
            // critical hit: triple damage
            snapshot[4] = actionValues[this.type][frameIdx][0] * 3 + this.bonus;
            snapshot[8] = 1 + ImageLoader.random(3);
            this.critHit = true;
         } else {
            snapshot[8] = 0;
            snapshot[4] = actionValues[this.type][frameIdx][0] + this.bonus;
         }

         snapshot[5] = actionValues[this.type][frameIdx][1];
         snapshot[6] = actionValues[this.type][frameIdx][2];
         snapshot[7] = actionValues[this.type][frameIdx][3];
      }
      return snapshot;
   }

   /**
    * Finds the launch speed whose climb covers maxDist. vel grows by accel each step until the
    * summed distance reaches maxDist, and vel is returned negated as an upward speed, since a
    * negative posY is above ground. With accel 2 and maxDist 10, vel runs 2, 4, 6 and distance
    * runs 2, 6, 12, so it returns -6 with stepCount 6. A maxDist of 0 or less returns 0. accel
    * must be positive when maxDist is positive, or the loop does not end.
    */
   protected final int launchSpeed(int accel, int maxDist) {
      int dist = 0;
      int vel = 0;
      this.stepCount = 0;

      while(dist < maxDist) {
         vel += accel;
         dist += vel;
         this.stepCount += 2;
      }

      return -vel;
   }

   protected final int getStepCount() {
      return this.stepCount;
   }

   public int getCurrentFrame() {
      return this.frames[this.frameIndex];
   }

   public short[] getFrameParts(int frameId) {
      int typeIdx = frameSetIndex[this.type];
      // Types share sprite sets through frameSetIndex, so several types can draw from one set of
      // frames and parts.
      return frameData[typeIdx][frameId];
   }

   public short[] getPartData(int partId) {
      int typeIdx = frameSetIndex[this.type];
      // Part ids start at 1, and the sign only chooses the flip in draw, so ids 3 and -3 read the
      // same part.
      return partData[typeIdx][Math.abs(partId) - 1];
   }

   public Image getImage(int imageId) {
      // A negative image id selects the same image as its positive form; the sign only chooses the
      // flip in draw.
      if (imageId < 0) {
         imageId = -imageId;
      }

      return images[imageId];
   }

   /**
    * Restores the fields the constructor starts with and clears the current routine.
    */
   protected final void reset() {
      this.currentRoutine = -1;
      this.routineDone = true;
      this.repeatsLeft = 0;
      this.routineStep = 0;
   }

   public static void loadActorData() throws IOException {
      // Each table is stored as a count, then for each entry its own count and values: shorts for
      // the first three tables and ints after them. A table already in memory is skipped without
      // reading its bytes, so tables that share a stream depend on all being null together, as
      // unloadData leaves them.
      DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/actorImage"));
      int i;
      int j;
      int k;
      if (partData == null) {
         partData = new short[dis.readInt()][][];

         for(i = 0; i < partData.length; ++i) {
            partData[i] = new short[dis.readInt()][];

            for(j = 0; j < partData[i].length; ++j) {
               partData[i][j] = new short[dis.readInt()];

               for(k = 0; k < partData[i][j].length; ++k) {
                  partData[i][j][k] = dis.readShort();
               }
            }
         }
      }

      dis.close();
      dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/actorframe"));
      if (frameData == null) {
         frameData = new short[dis.readInt()][][];

         for(i = 0; i < frameData.length; ++i) {
            frameData[i] = new short[dis.readInt()][];

            for(j = 0; j < frameData[i].length; ++j) {
               frameData[i][j] = new short[dis.readInt()];

               for(k = 0; k < frameData[i][j].length; ++k) {
                  frameData[i][j][k] = dis.readShort();
               }
            }
         }
      }

      dis.close();
      // This one stream holds the actor table and then nine int tables in the order below, and
      // that order must match the resource.
      dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/actor"));
      if (actorData == null) {
         actorData = new short[dis.readInt()][][];

         for(i = 0; i < actorData.length; ++i) {
            actorData[i] = new short[dis.readInt()][];

            for(j = 0; j < actorData[i].length; ++j) {
               actorData[i][j] = new short[dis.readInt()];

               for(k = 0; k < actorData[i][j].length; ++k) {
                  actorData[i][j][k] = dis.readShort();
               }
            }
         }
      }

      if (actionFrames == null) {
         actionFrames = new int[dis.readInt()][][];

         for(i = 0; i < actionFrames.length; ++i) {
            actionFrames[i] = new int[dis.readInt()][];

            for(j = 0; j < actionFrames[i].length; ++j) {
               actionFrames[i][j] = new int[dis.readInt()];

               for(k = 0; k < actionFrames[i][j].length; ++k) {
                  actionFrames[i][j][k] = dis.readInt();
               }
            }
         }
      }

      if (hitBoxes == null) {
         hitBoxes = new int[dis.readInt()][][];

         for(i = 0; i < hitBoxes.length; ++i) {
            hitBoxes[i] = new int[dis.readInt()][];

            for(j = 0; j < hitBoxes[i].length; ++j) {
               hitBoxes[i][j] = new int[dis.readInt()];

               for(k = 0; k < hitBoxes[i][j].length; ++k) {
                  hitBoxes[i][j][k] = dis.readInt();
               }
            }
         }
      }

      if (actionValues == null) {
         actionValues = new int[dis.readInt()][][];

         for(i = 0; i < actionValues.length; ++i) {
            actionValues[i] = new int[dis.readInt()][];

            for(j = 0; j < actionValues[i].length; ++j) {
               actionValues[i][j] = new int[dis.readInt()];

               for(k = 0; k < actionValues[i][j].length; ++k) {
                  actionValues[i][j][k] = dis.readInt();
               }
            }
         }
      }

      if (actionIds == null) {
         actionIds = new int[dis.readInt()][];

         for(i = 0; i < actionIds.length; ++i) {
            actionIds[i] = new int[dis.readInt()];

            for(j = 0; j < actionIds[i].length; ++j) {
               actionIds[i][j] = dis.readInt();
            }
         }
      }

      if (actionTable == null) {
         actionTable = new int[dis.readInt()][];

         for(i = 0; i < actionTable.length; ++i) {
            actionTable[i] = new int[dis.readInt()];

            for(j = 0; j < actionTable[i].length; ++j) {
               actionTable[i][j] = dis.readInt();
            }
         }
      }

      if (frameSetIndex == null) {
         // One int per type, choosing which set of frameData and partData the type draws from.
         frameSetIndex = new int[dis.readInt()];

         for(i = 0; i < frameSetIndex.length; ++i) {
            frameSetIndex[i] = dis.readInt();
         }
      }

      if (imageIds == null) {
         imageIds = new int[dis.readInt()][];

         for(i = 0; i < imageIds.length; ++i) {
            imageIds[i] = new int[dis.readInt()];

            for(j = 0; j < imageIds[i].length; ++j) {
               imageIds[i][j] = dis.readInt();
            }
         }
      }

      if (spriteSizes == null) {
         spriteSizes = new int[dis.readInt()][];

         for(i = 0; i < spriteSizes.length; ++i) {
            spriteSizes[i] = new int[dis.readInt()];

            for(j = 0; j < spriteSizes[i].length; ++j) {
               spriteSizes[i][j] = dis.readInt();
            }
         }
      }

      if (paletteSwaps == null) {
         paletteSwaps = new int[dis.readInt()][];

         for(i = 0; i < paletteSwaps.length; ++i) {
            paletteSwaps[i] = new int[dis.readInt()];

            for(j = 0; j < paletteSwaps[i].length; ++j) {
               paletteSwaps[i][j] = dis.readInt();
            }
         }
      }

      dis.close();
   }

   public static void unloadData() {
      // Drops the tables, so loadActorData must run again before any actor draws or reports a box.
      partData = null;
      frameData = null;
      actorData = null;
      actionFrames = null;
      hitBoxes = null;
      actionValues = null;
      actionIds = null;
      actionTable = null;
      frameSetIndex = null;
      imageIds = null;
      spriteSizes = null;
      paletteSwaps = null;
      // Image slots are cleared, but the array keeps its length until loadImages builds a new one.
      if (images != null) {
         for(int i = 0; i < images.length; ++i) {
            if (images[i] != null) {
               images[i] = null;
            }
         }
      }

   }

   public static void loadImages() {
      int maxImageId = 0;
      int maxSpriteId = 0;

      int i;
      int j;
      // Needs loadActorData first. The largest positive id sizes images so ids index it directly,
      // and the largest magnitude among negative ids sizes flipImages.
      for(i = 0; i < imageIds.length; ++i) {
         for(j = 0; j < imageIds[i].length; ++j) {
            if (imageIds[i][j] > maxImageId) {
               maxImageId = imageIds[i][j];
            }

            if (imageIds[i][j] < 0) {
               int num = Math.abs(imageIds[i][j]);
               if (num > maxSpriteId) {
                  maxSpriteId = num;
               }
            }
         }
      }

      images = new Image[maxImageId + 1];
      flipImages = new Image[maxSpriteId];

      // Row 0 is always loaded. Ids 4 and 15 are reloaded even if already present, and id 8 goes
      // through ImageRecolor with entries 8 and 9 of paletteSwaps.
      for(i = 0; i < imageIds[0].length; ++i) {
         int id = imageIds[0][i];
         switch(id) {
         case 4:
            images[id] = ImageLoader.loadImage("/actor/A" + id + ".png");
            break;
         case 8:
            // Needs paletteSwaps to have at least ten rows.
            images[id] = ImageRecolor.load("/res/actor/A" + id + ".png", paletteSwaps[8], paletteSwaps[9]);
            break;
         case 15:
            images[15] = ImageLoader.loadImage("/actor/A15.png");
            break;
         default:
            if (images[id] == null) {
               images[id] = ImageLoader.loadImage("/actor/A" + id + ".png");
            }
         }
      }

      // enemyInfo holds records of recordSize ints whose first int is the enemy's row in imageIds.
      // Each image is loaded only once.
      for(i = 0; i < Enemy.enemyInfo.length / Enemy.recordSize; ++i) {
         // j is reused here as the enemy's row in imageIds.
         j = Enemy.enemyInfo[i * Enemy.recordSize];

         for(int k = 0; k < imageIds[j].length; ++k) {
            if (imageIds[j][k] >= 0) {
               int id = imageIds[j][k];
               if (images[id] == null) {
                  System.out.println("load enemy id = " + id);
                  images[id] = ImageLoader.loadImage("/actor/A" + id + ".png");
               }
            }
         }
      }

   }
}
