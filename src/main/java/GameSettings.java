/**
 * Checks one GameCanvas's pools against each other by box overlap and applies the results: player
 * and enemy melee hits, bullets by team, traps, shopkeeper proximity, item pickups, exit zones,
 * barriers and one particle target. update stores the canvas in a static field that every private
 * helper reads, so the helpers work only on the canvas from the latest update call. Boxes are int
 * arrays of x, y, width, height and depth. overlaps tests the first four, and callers compare
 * index 4 against a tolerance as a separate depth test. The passes run in a fixed order inside one
 * try block, so a RuntimeException thrown by any pass is printed and the passes after it are
 * skipped for that call.
 */
public final class GameSettings {

    /**
     * Set at the start of each update and read by checkExitZones, checkBarriers and
     * checkParticleHits, which are only called from update.
     */
    private static GameCanvas canvas;

    /**
     * Only the melee pass writes this. The bullet passes never change it.
     */
    static int hitCount = 0;
    /**
     * Largest allowed difference between the index 4 depths of two boxes. With 10, depths 100 and
     * 110 still hit but 100 and 111 do not. Traps use a literal 5 and goods a literal 10 in place
     * of this field.
     */
    static int hitTolerance = 10;

    static void update(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        // Any RuntimeException is caught once, around all the passes, so a failure in one pass
        // drops every pass after it for this call.
        try {
            int[] attackerBox;
            // Player attack against enemies. Every enemy's hitPending flag is cleared first, so
            // it stays true only for enemies hit this frame. hitCount counts those hits and keeps
            // its old value on frames with no attack box.
            if ((attackerBox = canvas.players[0].getAttackBox()) != null) {
                hitCount = 0;
                for (int h = 0; h < canvas.enemyPool.length; h++) {
                    canvas.enemyPool[h].setHitPending(false);
                    if (canvas.enemyPool[h].isInPlay() && canvas.enemyPool[h].canAct()) {
                        int[] t = canvas.enemyPool[h].getBounds();
                        if (overlaps(attackerBox, t) && Math.abs(attackerBox[4] - t[4]) <= hitTolerance) {
                            canvas.players[0].setHitTarget(true);
                            // The enemy gets the player's snapshot built with argument 0, while
                            // enemies hitting the player below pass 1.
                            canvas.enemyPool[h].setParams(canvas.players[0].getSnapshot(0));
                            canvas.enemyPool[h].setHitPending(true);
                            hitCount++;
                        }
                    }
                }
            }

            // Enemy attacks against the player. Each enemy's hit-target flag is cleared and set
            // again only when its attack lands.
            for (int k = 0; k < canvas.enemyPool.length; k++) {
                canvas.enemyPool[k].setHitTarget(false);
                // The && chain calls getAttackBox only for an enemy that is in play and active
                // while the player can act, and it stores the result in attackerBox.
                if (canvas.enemyPool[k].isInPlay() && canvas.enemyPool[k].isActive() && canvas.players[0].canAct() && (attackerBox = canvas.enemyPool[k].getAttackBox()) != null) {
                    int[] playerBox = canvas.players[0].getBounds();
                    if (overlaps(attackerBox, playerBox) && Math.abs(attackerBox[4] - playerBox[4]) <= hitTolerance) {
                        canvas.enemyPool[k].setHitTarget(true);
                        // Each landing enemy calls setParams on the player in pool order, so
                        // several enemies can land in one call.
                        canvas.players[0].setParams(canvas.enemyPool[k].getSnapshot(1));
                        canvas.players[0].setHitPending(true);
                    }
                }
            }

            // Team 0 bullets hit enemies here; team 1 bullets are tested against the player in the
            // next loop. Their hits add to those of the melee pass.
            for (int k = 0; k < canvas.bulletPool.length; k++) {
                // getHitBox returns null for a free bullet slot, so free slots fail here before
                // team is read.
                if ((attackerBox = canvas.bulletPool[k].getHitBox()) != null && canvas.bulletPool[k].team == 0) {
                    for (int h = 0; h < canvas.enemyPool.length; h++) {
                        if (canvas.enemyPool[h].isInPlay() && canvas.enemyPool[h].canAct()) {
                            int[] enemyBox = canvas.enemyPool[h].getBounds();
                            if (overlaps(attackerBox, enemyBox)) {
                                int dz = Math.abs(attackerBox[4] - enemyBox[4]);
                                if (dz <= hitTolerance) {
                                    // The bullet's nine-value snapshot (position, direction, its
                                    // type's hitStats, then 0) becomes the enemy's hit parameters.
                                    canvas.enemyPool[h].setParams(canvas.bulletPool[k].getSnapshot());
                                    canvas.enemyPool[h].setHitPending(true);
                                }
                            }
                        }
                    }
                }
            }
            for (int k = 0; k < canvas.bulletPool.length; k++) {
                // Unlike the team 0 pass, this checks isActive and that the player can act before
                // it asks for the hit box.
                if (canvas.bulletPool[k].isActive() && canvas.players[0].canAct() && canvas.bulletPool[k].team == 1 && (attackerBox = canvas.bulletPool[k].getHitBox()) != null) {
                    int[] playerBox = canvas.players[0].getBounds();
                    if (overlaps(attackerBox, playerBox) && Math.abs(attackerBox[4] - playerBox[4]) <= hitTolerance) {
                        canvas.players[0].setParams(canvas.bulletPool[k].getSnapshot());
                        canvas.players[0].setHitPending(true);
                    }
                }
            }
            // Exit zones are updated here before traps and goods, and again at the end of update
            // after items are collected.
            checkExitZones();
            for (int k = 0; k < canvas.trapPool.length; k++) {
                // trapPool entries are skipped while their state equals TrapSprite.levelTable for
                // their type. Their hits need depths within 5 rather than 10.
                if (canvas.trapPool[k].state != -1 && canvas.trapPool[k].state != TrapSprite.levelTable[canvas.trapPool[k].type] && (attackerBox = canvas.trapPool[k].getBounds()) != null) {
                    int[] playerBox = canvas.players[0].getBounds();
                    if (overlaps(attackerBox, playerBox) && Math.abs(attackerBox[4] - playerBox[4]) <= 5) {
                        // A trap hit passes the trap's getState() result to the player as hit
                        // parameters, not a snapshot.
                        canvas.players[0].setParams(canvas.trapPool[k].getState());
                        canvas.players[0].setHitPending(true);
                    }
                }
            }
            for (int k = 0; k < canvas.trapPool.length; k++) {
                if (canvas.trapPool[k].state != -1) {
                    for (int h = 0; h < canvas.enemyPool.length; h++) {
                        if (canvas.trapPool[k].state != TrapSprite.levelTable[canvas.trapPool[k].type] && (attackerBox = canvas.trapPool[k].getBounds()) != null) {
                            int[] enemyBox = canvas.enemyPool[h].getBounds();
                            if (overlaps(attackerBox, enemyBox)) {
                                Math.abs(attackerBox[4] - enemyBox[4]);
                            }
                        }
                    }
                }
            }

            // Each Role in npcPool is marked pressed while the player is within 120 of it and the
            // player's posY is at least 0 (on the ground).
            for (int k = 0; k < canvas.npcPool.length; k++) {
                // The player's posZ goes in as py, and isWithinRange compares it with the role's
                // posZ, so the distance is taken over x and depth and ignores height.
                if (canvas.npcPool[k].isInPlay() && canvas.npcPool[k].isWithinRange(canvas.players[0].posX, canvas.players[0].posZ, 120) && canvas.players[0].posY >= 0) {
                    canvas.npcPool[k].setPressed(true);
                } else {
                    canvas.npcPool[k].setPressed(false);
                }
            }
            for (int k = 0; k < canvas.goodsPool.length; k++) {
                // Goods in state -2 have already been collected (see collect(-2) below), so each
                // item is picked up once.
                if (canvas.goodsPool[k].isActive() && (attackerBox = canvas.goodsPool[k].getBounds()) != null && canvas.goodsPool[k].isActive() && canvas.goodsPool[k].state != -2) {
                    int[] playerBox = canvas.players[0].getBounds();
                    if (overlaps(attackerBox, playerBox) && Math.abs(attackerBox[4] - playerBox[4]) <= 10) {
                        // Type 12 adds a level and levels up by 1. Types 10 and 11 go to stats 4
                        // and 5, and 13 and 14 to stats 2 and 3. Types below 5 go to stat 0, and 5
                        // to 9 to stat 1. Amounts come from Goods.goodValues by type.
                        if (canvas.goodsPool[k].type == 12) {
                            canvas.players[0].level++;
                            canvas.players[0].levelUp(1);
                        } else if (canvas.goodsPool[k].type == 10 || canvas.goodsPool[k].type == 11) {
                            // type - 6 maps 10 to stat 4 and 11 to stat 5. Below, type - 11 maps
                            // 13 to 2 and 14 to 3.
                            int statIndex = canvas.goodsPool[k].type - 6;
                            canvas.players[0].addStat(statIndex, Goods.goodValues[canvas.goodsPool[k].type]);
                        } else if (canvas.goodsPool[k].type == 13 || canvas.goodsPool[k].type == 14) {
                            int statIndex = canvas.goodsPool[k].type - 11;
                            canvas.players[0].addStat(statIndex, Goods.goodValues[canvas.goodsPool[k].type]);
                        } else if (canvas.goodsPool[k].type < 5) {
                            canvas.players[0].addStat(0, Goods.goodValues[canvas.goodsPool[k].type]);
                        } else if (canvas.goodsPool[k].type > 4 && canvas.goodsPool[k].type < 10) {
                            canvas.players[0].addStat(1, Goods.goodValues[canvas.goodsPool[k].type]);
                        }
                        // Types 15 and 16 match none of the stat branches above, so they only add
                        // gold.
                        if (canvas.goodsPool[k].type >= 15 && canvas.goodsPool[k].type <= 16) {
                            System.out.println("获得金币" + Goods.goodValues[canvas.goodsPool[k].type]);
                            canvas.players[0].setGold(canvas.players[0].getGold() + Goods.goodValues[canvas.goodsPool[k].type]);
                        }
                        // Every overlapping item is marked collected, even a type that matched no
                        // branch.
                        canvas.goodsPool[k].collect(-2);
                    }
                }
            }
            // This second pass runs after goods and traps, so each zone's entered flag reflects
            // the positions at the end of this call.
            checkExitZones();
            checkBarriers();
            checkParticleHits();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Active zones get entered set to true or false on every call. Inactive zones keep whatever
     * flag they last had.
     */
    private static void checkExitZones() {
        for (int k = 0; k < canvas.exitZones.length; k++) {
            if (canvas.exitZones[k].isActive()) {
                int[] bossBox = canvas.exitZones[k].getBounds();
                if (overlaps(canvas.players[0].getBounds(), bossBox)) {
                    canvas.exitZones[k].setEntered(true);
                } else {
                    canvas.exitZones[k].setEntered(false);
                }
            }
        }
    }

    /**
     * Only effect sprites of type below 6 act as barriers. The method always returns true.
     */
    private static boolean checkBarriers() {
        // Only active effect sprites are read. Each one of type below 6 pushes the player and then
        // every in-play enemy.
        for (int k = 0; k < canvas.effectSpritePool.length; k++) {
            if (canvas.effectSpritePool[k].isActive()) {
                int[] itemBox = canvas.effectSpritePool[k].getBounds();
                canvas.players[0].getBounds();
                if (canvas.effectSpritePool[k].type < 6) {
                    // keep the player and enemies from passing the item's lower edge
                    if (itemBox[1] + itemBox[3] >= canvas.players[0].posZ && itemBox[0] < canvas.players[0].posX && canvas.players[0].posX < itemBox[0] + itemBox[2]) {
                        // Clamp example: an item box at y 100 with height 20 and x from 50 to 90.
                        // The player at posX 60 with posZ 110 is moved to posZ 120. At posX
                        // exactly 50 or 90 they are left alone because the x tests are strict.
                        canvas.players[0].posZ = itemBox[1] + itemBox[3];
                    }
                    for (int h = 0; h < canvas.enemyPool.length; h++) {
                        if (canvas.enemyPool[h].isInPlay()) {
                            canvas.enemyPool[h].getBounds();
                            if (itemBox[1] + itemBox[3] >= canvas.enemyPool[h].posZ && itemBox[0] < canvas.enemyPool[h].posX && canvas.enemyPool[h].posX < itemBox[0] + itemBox[2]) {
                                canvas.enemyPool[h].posZ = itemBox[1] + itemBox[3];
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only particles of type 5 are tested, each against the same view-relative box, and trigger is
     * called on any that overlap it.
     */
    private static void checkParticleHits() {
        for (int k = 0; k < canvas.particles.length; k++) {
            if (canvas.particles[k].type == 5) {
                // Fixed box tied to the view: x = scrollX + 73, y = scrollY + 48, size 41 by 12,
                // depth scrollY + 180. Only particles of type 5 are tested against it.
                int[] targetBox = {canvas.scrollX + 85 - 12, canvas.scrollY + 180 - 100 - 32, 41, 12, canvas.scrollY + 180};
                int[] particleBox = canvas.particles[k].getBounds();
                if (targetBox != null && particleBox != null && overlaps(targetBox, particleBox)) {
                    canvas.particles[k].trigger();
                }
            }
        }
    }

    /**
     * The comparisons are strict, so boxes that only share an edge do not overlap: a at x 0 with
     * width 10 and b at x 10 give 0 + 10 > 10, which is false. Index 4 is ignored here, and a null
     * box on either side gives false.
     */
    private static boolean overlaps(int[] a, int[] b) {
        if (a == null || b == null) {
            return false;
        }
        return a[0] < b[0] + b[2] && a[0] + a[2] > b[0] && a[1] < b[1] + b[3] && a[1] + a[3] > b[1];
    }
}
