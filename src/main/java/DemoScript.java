public final class  DemoScript {

    /**
     * One frame counter for every timed wait: action 1 of the player, npcs and enemies, enemy
     * actions 21 and 23, and event 5. Only group 0 increments it, and a finished wait sets it back
     * to 0. Its value carries across rows and across startDemo, which does not reset it.
     */
    private static int tickCount = 0;
    /**
     * Twenty messages, indexed by column 0 of the dialogueIds row that event 1 receives; event 1
     * hands both the index and the string to GameCanvas.showMessage.
     */
    static String[] dialogues;
    /**
     * Enemy records for demos 0 and 1: 60 shorts, forming six records of 10 each (the
     * Enemy.recordSize set in setUp). Event 4 reads fields 0 and 4 to 8 of record n, starting at
     * offset n * 10.
     */
    private static short[] demoEnemyInfo = new short[] {
            1, 1, 1, 1, 345, 0, 225, 10, -1, 250, 2, 1, 1, 1, 502, 0, 225, 10, -1, 250, 9, 1, 1, 1, 485, 300, 188, 10, -1, 250, 12, 1, 1, 1, 350, 0, 245, 400, -1, 250,
            12, 1, 1, 1, 620, 0, 235, 400, -1, 250, 12, 1, 1, 1, 620, 0, 260, 400, -1, 250};
    /**
     * Read only by event 3, whose parameter selects the row; the column layout is given where the
     * table is filled in.
     */
    private static int[][] scrollSteps;
    /**
     * Read only by event 5: its parameter selects the row, and column 0 is the number of counted
     * frames, so row 2 {50} holds the script for 50 frames when tickCount starts at 0.
     */
    private static int[][] waitTimes;
    /**
     * Read only by event 1: its parameter selects the row, and column 0 is the index into
     * dialogues. Every row n holds n, so the parameter and the message index are the same for 0 to
     * 19.
     */
    private static int[][] dialogueIds;
    /**
     * Column 0 is the direction passed to setDirection with a second argument of true, and column
     * 1 is the number of counted frames to wait. Action 1 of the player, npcs and enemies reads
     * both columns; enemy actions 21 and 23 read only column 1.
     */
    private static int[][] idleSteps;
    /**
     * Column 0 is the direction, and column 1 is compared with 0 to give setDirection's second
     * argument; columns 2 to 4 are the three setVelocity arguments. Columns 5, 6 and 7 are the
     * target posX, posY and posZ. Each move action tests only the one or two targets that matter
     * to it and sets the position to the target when the move ends.
     */
    private static int[][] moveTargets;
    /**
     * Same column order as moveTargets, selected by the parameter of enemy attacks 10 and 12.
     */
    private static int[][] attackMoves;
    /**
     * Indexed as script[demoId][scriptStep][group * 4 + field]; the twelve scripts cover demo ids
     * 0 to 11, and each row holds one or two groups.
     */
    private static int[][][] script;
    /**
     * Set by startDemo and cleared by finishDemo; while it is false, runScript does nothing at
     * all, not even the object updates.
     */
    private static boolean running;

    /**
     * Holds -1 after class initialisation until startDemo sets it; finishDemo and setUp both
     * branch on it.
     */
    static int demoId;
    /**
     * Index of the current row in script[demoId]. Within this class, only group 0 of a row moves
     * it forward; it is package-visible, so code outside the class can change it too.
     */
    static int scriptStep;
    /**
     * Enemy slot moved by the boss actions; it stays 0 until setBossId is called.
     */
    private static int bossId;

    /**
     * Enemy actions 4 and 7 read the boss slot through this method, while action 2 reads bossId
     * directly; both give the same slot.
     */
    private static int getBossSlot() {
        return bossId;
    }

    
    /**
     * Sets the slot in GameCanvas.enemyPool that is moved by enemy actions 4 and 7, and by action 2
     * when objIndex is 9.
     */
    public static void setBossId(int bossId) {
        DemoScript.bossId = bossId;
    }

    /**
     * Selects the script and rewinds to row 0. It neither resets tickCount nor installs enemy
     * data, so setUp has to be called after it for demo 0 or 1 to get demoEnemyInfo.
     */
    public static void startDemo(int demoId) {
        running = true;
        DemoScript.demoId = demoId;
        scriptStep = 0;
        System.out.println("demo id = " + demoId);
    }

    /**
     * Runs one frame of the active demo. The actions of the current row are applied first and the
     * objects are updated afterwards, so a position set to a target in this frame is where
     * update() starts from. The end-of-script test also sees any step advanced in this frame.
     */
    public static void runScript() {
        if (running) {
            int i;
            // The row is read as length / 4 groups, with i as the group number. For demo 0's row
            // {3, 0, 4, 0, 3, 0, 4, 1}, i 0 reads offsets 0 to 3 and i 1 reads offsets 4 to 7, so
            // enemies 0 and 1 are both created while only the first group moves the step. Values
            // past the last full group of four are ignored.
            for (i = 0; i < (script[demoId][scriptStep]).length / 4; i++) {
                // i << 2 is i * 4, the start of group i; the next three fields follow it in order.
                int groupKind = script[demoId][scriptStep][i << 2];
                int objectIndex = script[demoId][scriptStep][(i << 2) + 1];
                int actionCode = script[demoId][scriptStep][(i << 2) + 2];
                int actionParam = script[demoId][scriptStep][(i << 2) + 3];
                // A group kind other than 0 to 3 matches no case, and that group does nothing.
                switch (groupKind) {
                    case 0:
                        // objectIndex is not read, because the player group always drives players[0].
                        int index = actionParam;
                        int i1 = i;
                        switch (actionCode) {
                            // Applied on every frame the row is current, so the player is held in
                            // state 0, with zero velocity and posY 0, for the whole wait. Demo 1
                            // uses {0, 0, 1, 0}: idleSteps row 0 {1, 0} faces direction 1, and
                            // because ++tickCount is at least 1, the row ends after one frame.
                            case 1:
                                GameCanvas.players[0].changeState(0);
                                GameCanvas.players[0].setDirection(idleSteps[index][0], true);
                                GameCanvas.players[0].setVelocity(0, 0, 0);
                                GameCanvas.players[0].posY = 0;
                                // Only group 0 counts frames and advances the step; other groups
                                // in the row run alongside it but never move the script. tickCount
                                // is a single shared counter, so a wait relies on the step before
                                // it having reset the counter. With idleSteps row 2 {1, 10}, the
                                // player idles for 10 frames.
                                if (i1 == 0 && ++tickCount >= idleSteps[index][1]) {
                                    tickCount = 0;
                                    scriptStep++;
                                }
                                break;

                            case 2:
                                tickCount = 0;
                                // Movement is set up only from idle (actionIndex 0); after that,
                                // the walk continues and only the position is checked against
                                // column 5 of the moveTargets row. tickCount is reset so that a
                                // following wait starts from zero.
                                if (GameCanvas.players[0].actionIndex == 0) {
                                    GameCanvas.players[0].changeState(1);
                                    GameCanvas.players[0].setDirection(moveTargets[index][0], moveTargets[index][1] == 0);
                                    GameCanvas.players[0].setVelocity(moveTargets[index][2], moveTargets[index][3], moveTargets[index][4]);
                                }
                                // The move ends once posX is at or past column 5. An equal posX
                                // ends it in this branch, and a larger posX is set back to column
                                // 5 below. A smaller posX keeps the row waiting.
                                if (GameCanvas.players[0].posX <= moveTargets[index][5]) {
                                    if (GameCanvas.players[0].posX >= moveTargets[index][5]) {
                                        GameCanvas.players[0].posX = moveTargets[index][5];
                                        if (i1 == 0) {
                                            scriptStep++;
                                        }
                                    }
                                    break;
                                }

                                GameCanvas.players[0].posX = moveTargets[index][5];
                                if (i1 == 0) {
                                    scriptStep++;
                                }
                                break;

                            // Set up the same way as action 2, but the row ends only when posX is
                            // strictly greater than column 5. Demo 1's first row {0, 0, 5, 11}
                            // reads moveTargets row 11 {1, 0, 6, 0, 0, 50, 0, 0}: direction 1, a
                            // second setDirection argument of true and velocity (6, 0, 0). The
                            // first frame with posX above 50 sets posX to 50 and advances.
                            case 5:
                                tickCount = 0;
                                if (GameCanvas.players[0].actionIndex == 0) {
                                    GameCanvas.players[0].changeState(1);
                                    GameCanvas.players[0].setDirection(moveTargets[index][0], moveTargets[index][1] == 0);
                                    GameCanvas.players[0].setVelocity(moveTargets[index][2], moveTargets[index][3], moveTargets[index][4]);
                                }
                                if (GameCanvas.players[0].posX > moveTargets[index][5]) {
                                    GameCanvas.players[0].posX = moveTargets[index][5];
                                    if (i1 == 0) {
                                        scriptStep++;
                                    }
                                }
                                break;

                            case 10:
                                tickCount = 0;
                                // changeState runs only on the first frame. The animation's end is
                                // tested from the next frame on, when frameIndex reaches the last
                                // frame. Cases 10 to 13 play states 6 to 9 in this way.
                                if (GameCanvas.players[0].actionIndex != 6) {
                                    GameCanvas.players[0].changeState(6);
                                } else if (GameCanvas.players[0].frameIndex == (GameCanvas.players[0].frames).length - 1) {
                                    System.out.println("attack1111111111");
                                    if (i1 == 0) {
                                        scriptStep++;
                                    }
                                }
                                break;

                            case 11:
                                tickCount = 0;
                                if (GameCanvas.players[0].actionIndex != 7) {
                                    GameCanvas.players[0].changeState(7);
                                } else if (GameCanvas.players[0].frameIndex == (GameCanvas.players[0].frames).length - 1) {
                                    System.out.println("attack2222222222222222");
                                    if (i1 == 0) {
                                        scriptStep++;
                                    }
                                }
                                break;

                            case 12:
                                tickCount = 0;
                                if (GameCanvas.players[0].actionIndex != 8) {
                                    GameCanvas.players[0].changeState(8);
                                } else if (GameCanvas.players[0].frameIndex == (GameCanvas.players[0].frames).length - 1) {
                                    System.out.println("attack333333333333333");
                                    if (i1 == 0) {
                                        scriptStep++;
                                    }
                                }
                                break;

                            case 13:
                                tickCount = 0;
                                if (GameCanvas.players[0].actionIndex != 9) {
                                    GameCanvas.players[0].changeState(9);
                                } else if (GameCanvas.players[0].frameIndex == (GameCanvas.players[0].frames).length - 1 && i1 == 0) {
                                    scriptStep++;
                                }
                                break;

                            // State 27 plays once. At its last frame, frameIndex is set to 0
                            // before the step advances, so the next row finds the player back on
                            // the first frame of that animation.
                            case 14:
                                tickCount = 0;
                                if (GameCanvas.players[0].actionIndex != 27) {
                                    GameCanvas.players[0].changeState(27);
                                } else if (GameCanvas.players[0].frameIndex == (GameCanvas.players[0].frames).length - 1) {
                                    GameCanvas.players[0].frameIndex = 0;
                                    if (i1 == 0) {
                                        scriptStep++;
                                    }
                                }
                                break;

                            // The velocity (-3, 0, 0) is applied on every frame of this row,
                            // before and after the change to state 14, and nothing here clears it
                            // when the row ends. The row ends on the last frame of state 14.
                            case 16:
                                tickCount = 0;
                                GameCanvas.players[0].setVelocity(-3, 0, 0);
                                if (GameCanvas.players[0].actionIndex != 14) {
                                    GameCanvas.players[0].changeState(14);
                                } else if (GameCanvas.players[0].frameIndex == (GameCanvas.players[0].frames).length - 1 && i1 == 0) {
                                    scriptStep++;
                                }
                                break;

                            // Actions 17 and 18 hold the player still with zero velocity on every
                            // frame, and they end on the last frame of states 15 and 25
                            // respectively.
                            case 17:
                                tickCount = 0;
                                GameCanvas.players[0].setVelocity(0, 0, 0);
                                if (GameCanvas.players[0].actionIndex != 15) {
                                    GameCanvas.players[0].changeState(15);
                                } else if (GameCanvas.players[0].frameIndex == (GameCanvas.players[0].frames).length - 1 && i1 == 0) {
                                    scriptStep++;
                                }
                                break;

                            case 18:
                                tickCount = 0;
                                GameCanvas.players[0].setVelocity(0, 0, 0);
                                if (GameCanvas.players[0].actionIndex != 25) {
                                    GameCanvas.players[0].changeState(25);
                                } else if (GameCanvas.players[0].frameIndex == (GameCanvas.players[0].frames).length - 1 && i1 == 0) {
                                    scriptStep++;
                                }
                                break;

                            // Because group 0 does not advance here, a row led by action 19
                            // repeats on every frame until something outside this method changes
                            // scriptStep. In demo 1, each {0, 0, 19, 5} row sits just before a
                            // player attack row.
                            case 19:
                                // This only sets GameCanvas.demoWaitKey; it neither advances
                                // scriptStep nor resets tickCount.
                                GameCanvas.demoWaitKey = index;
                                break;
                        }
                        break;

                    case 1:
                        // The group number i is passed on so that runNpcStep can tell whether this
                        // group may advance the step; the same holds for runEnemyStep below.
                        runNpcStep(i, objectIndex, actionCode, actionParam);
                        break;

                    case 2:
                        runEnemyStep(i, objectIndex, actionCode, actionParam);
                        break;

                    case 3:
                        // Event groups pass actionCode as the event code and actionParam as its
                        // parameter; objectIndex is ignored.
                        runEventStep(i, actionCode, actionParam);
                        break;
                }
            }

            // While GameCanvas.paused is set, the player and the enemies are not updated, but the
            // script actions above still run and can still change their positions and states.
            if (!GameCanvas.paused) {
                GameCanvas.players[0].update();
                // Only enemies that report isInPlay are updated.
                for (i = 0; i < (GameCanvas.enemyPool).length; i++) {
                    if (GameCanvas.enemyPool[i].isInPlay()) {
                        GameCanvas.enemyPool[i].update();
                    }
                }
            }
            // Npcs are updated even while GameCanvas.paused is set.
            for (i = 0; i < (GameCanvas.npcPool).length; i++) {
                if (GameCanvas.npcPool[i].isInPlay()) {
                    GameCanvas.npcPool[i].update();
                }
            }
            // The test follows the actions, so the demo ends on the frame scriptStep reaches the
            // last row, and that row's groups are never run. Demo 0 has 30 rows and ends when
            // scriptStep reaches 29.
            if (scriptStep >= (script[demoId]).length - 1) {
                finishDemo();
            }
        }
    }

    /**
     * Scene events: eventCode and eventParam come from fields 2 and 3 of the group, and only group
     * 0 (i == 0) advances. Event 3 repeats its scroll on every frame its row is current.
     */
    private static void runEventStep(int i, int eventCode, int eventParam) {
        switch (eventCode) {
            case 0:
                break;

            // The step advances in the same frame the message is opened, so this event does not
            // wait for the message, and the printed value is the step after the increment. Demo
            // 0's {3, 0, 1, 1} shows dialogues[1], because dialogueIds row 1 holds 1.
            case 1:
                tickCount = 0;
                if (i == 0) {
                    scriptStep++;
                }
                System.out.println("value===" + scriptStep);
                int dialogueId = dialogueIds[eventParam][0];
                GameCanvas.resetTypewriter();
                GameCanvas.playMode = 7;
                GameCanvas.showMessage(dialogueId, dialogues[dialogueId]);
                break;

            case 2:
                // Effect 17 starts only when particles[0] is idle. The step advances at once,
                // without waiting for the effect to end.
                if (!GameCanvas.particles[0].isActive()) {
                    GameCanvas.particles[0].start(17, 0, 0, 0, 0, 0);
                    GameCanvas.startShake(2, 30);
                }
                if (i == 0) {
                    scriptStep++;
                    break;
                }
                break;

            // Column 0 sets the sign of the per-frame scroll from column 1: 1 makes it positive, 0
            // makes it negative, and any other direction keeps the sign in the table. A direction
            // other than 0 or 1 also never passes the end test below.
            case 3:
                int direction = scrollSteps[eventParam][0];
                int scrollOffset = scrollSteps[eventParam][1];
                int heightStep = scrollSteps[eventParam][2];
                int j = scrollOffset;
                int k = direction;
                if (direction == 1) {
                    j = Math.abs(j);
                } else if (k == 0) {
                    j = -Math.abs(j);
                }
                // scrollY moves by column 2 on every frame and is not clamped; both rows here add
                // 0.
                GameCanvas.scrollX += j;
                GameCanvas.scrollY += heightStep;
                // scrollX is kept between 0 and getMapWidth() - 240 before the target test, so a
                // column 3 target has to lie in that range for the row to end.
                if (GameCanvas.scrollX < 0) {
                    GameCanvas.scrollX = 0;
                } else if (GameCanvas.scrollX + 240 > MapRenderer.getMapWidth()) {
                    GameCanvas.scrollX = MapRenderer.getMapWidth() - 240;
                }
                System.out.println("powerIndex = " + i);
                // scrollSteps row 0 {1, 5, 0, 300} scrolls 5 per frame starting from 0, so the step
                // finishes after 60 frames, at scrollX 300.
                if (i == 0) {
                    // Demo 1's {3, 0, 3, 1} uses row 1 {1, 5, 0, 400, 0}. From scrollX 0 it takes
                    // 80 frames, and if scrollX is already 400 or more, it ends on its first
                    // frame.
                    if (scrollSteps[eventParam][0] == 1) {
                        if (GameCanvas.scrollX >= scrollSteps[eventParam][3]) {
                            scriptStep++;
                        }
                        break;
                    }
                    if (scrollSteps[eventParam][0] == 0 && GameCanvas.scrollX <= scrollSteps[eventParam][3]) {
                        scriptStep++;
                    }
                }
                break;

            case 4:
                try {
                    int recordLength = Enemy.recordSize;
                    System.out.println("actionIndex = " + eventParam);
                    // Records in demoEnemyInfo are Enemy.recordSize shorts long, and eventParam picks
                    // both the enemy slot and the record. With the stride of 10 set in setUp,
                    // eventParam 2 reads from offset 20, {9, 1, 1, 1, 485, 300, 188, 10, -1, 250},
                    // and passes 9, 485, 300, 188, 10 and -1. Fields 1 to 3 and field 9 are not
                    // passed.
                    GameCanvas.enemyPool[eventParam].initialize(eventParam, demoEnemyInfo[eventParam * recordLength], 0,
                            demoEnemyInfo[eventParam * recordLength + 4], demoEnemyInfo[eventParam * recordLength + 5], demoEnemyInfo[eventParam * recordLength + 6], 0,
                            demoEnemyInfo[eventParam * recordLength + 7], demoEnemyInfo[eventParam * recordLength + 8]);
                    if (i == 0) {
                        scriptStep++;
                    }
                    break;
                } catch (Exception e) {
                    System.out.println("Demo create enemy err:" + e);
                    e.printStackTrace();
                    break;
                }

            // Event 5 does not reset tickCount on entry, and only group 0 counts. Demo 0's {3, 0,
            // 5, 0} reads waitTimes row 0 {10}: starting from 0, the tenth frame makes ++tickCount
            // equal 10, which resets the counter and advances.
            case 5:
                if (i == 0 &&
                        ++tickCount >= waitTimes[eventParam][0]) {
                    tickCount = 0;
                    scriptStep++;
                }
                break;

            // Events 6, 8 and 9 only advance the step, whatever eventParam is.
            case 6:
                if (i == 0) {
                    scriptStep++;
                }

                break;

            // Effect 1 starts at npcPool[eventParam]'s posX, posY - 50 and posZ + 10, and only
            // when particles[0] is idle. As with event 2, the step advances at once. Demo 2's {3,
            // 0, 7, 2} uses npc 2.
            case 7:
                if (!GameCanvas.particles[0].isActive()) {
                    int effectX = GameCanvas.npcPool[eventParam].posX;
                    int effectY = GameCanvas.npcPool[eventParam].posY - 50;
                    int effectZ = GameCanvas.npcPool[eventParam].posZ + 10;
                    GameCanvas.particles[0].start(1, effectX, effectY, effectZ, 0, 0);
                }
                if (i == 0) {
                    scriptStep++;
                    break;
                }
                break;

            case 8:
                if (i == 0) {
                    scriptStep++;
                }

                break;

            case 9:
                if (i == 0) {
                    scriptStep++;
                }
                break;
        }
    }

    /**
     * Enemy action codes. objIndex is the slot in GameCanvas.enemyPool, except where the boss slot is
     * used instead. Depending on the action, param indexes idleSteps, moveTargets or attackMoves.
     */
    private static void runEnemyStep(int subIndex, int objIndex, int action, int param) {
        // Holds the boss slot for actions 2 and 4.
        int j;
        switch (action) {

            // State 0, the idleSteps direction and zero velocity are applied on every frame of the
            // wait. Demo 1's {2, 3, 1, 3} idles enemy 3 facing direction 0 for 10 counted frames,
            // from idleSteps row 3 {0, 10}.
            case 1:
                GameCanvas.enemyPool[objIndex].setState(0);
                GameCanvas.enemyPool[objIndex].setDirection(idleSteps[param][0], true);
                GameCanvas.enemyPool[objIndex].setVelocity(0, 0, 0);
                if (subIndex == 0 &&
                        ++tickCount >= idleSteps[param][1]) {
                    tickCount = 0;
                    scriptStep++;
                }
                break;

            case 2:
                tickCount = 0;
                // objIndex 9 refers to the slot stored by setBossId rather than to enemyPool[9].
                if (objIndex == 9) {

                    j = bossId;
                    // The move is set up whenever the boss is not in state 1, not only from idle
                    // as in actions 3, 4 and 5.
                    if ((GameCanvas.enemyPool[j]).actionIndex != 1) {
                        GameCanvas.enemyPool[j].setState(1);
                        GameCanvas.enemyPool[j].setDirection(moveTargets[param][0], moveTargets[param][1] == 0);
                        GameCanvas.enemyPool[j].setVelocity(moveTargets[param][2], moveTargets[param][3], moveTargets[param][4]);
                    }
                    // A posZ below column 7 is raised to column 7 and, for group 0, advances the
                    // step.
                    if ((GameCanvas.enemyPool[j]).posZ < moveTargets[param][7]) {
                        (GameCanvas.enemyPool[j]).posZ = moveTargets[param][7];


                        if (subIndex == 0) {
                            scriptStep++;


                        }


                    }
                    // The posY test adds column 3, the second velocity argument, to posY before
                    // comparing the sum with column 6. Only group 0 advances and sets enabled to
                    // true; a later group that meets the test only has its posY set.
                    if ((GameCanvas.enemyPool[j]).posY + (moveTargets[param][3]) < moveTargets[param][6]) {
                        (GameCanvas.enemyPool[j]).posY = moveTargets[param][6];
                        if (subIndex == 0) {
                            scriptStep++;
                            GameCanvas.enemyPool[j].enabled = true;
                            break;
                        }


                    }


                } else {
                    // Other slots follow the same rule: the move is set up whenever the enemy is
                    // not in state 1.
                    if ((GameCanvas.enemyPool[objIndex]).actionIndex != 1) {
                        GameCanvas.enemyPool[objIndex].setState(1);
                        GameCanvas.enemyPool[objIndex].setDirection(moveTargets[param][0], moveTargets[param][1] == 0);
                        GameCanvas.enemyPool[objIndex].setVelocity(moveTargets[param][2], moveTargets[param][3], moveTargets[param][4]);
                    }
                    if ((GameCanvas.enemyPool[objIndex]).posZ < moveTargets[param][7]) {
                        (GameCanvas.enemyPool[objIndex]).posZ = moveTargets[param][7];

                        if (subIndex == 0) {
                            scriptStep++;
                        }


                    }
                    if ((GameCanvas.enemyPool[objIndex]).posY > moveTargets[param][6]) {
                        if ((GameCanvas.enemyPool[objIndex]).posY <= moveTargets[param][6]) {
                            (GameCanvas.enemyPool[objIndex]).posY = moveTargets[param][6];
                            if (subIndex == 0) {
                                scriptStep++;
                            }
                            break;
                        }


                    } else if ((GameCanvas.enemyPool[objIndex]).posY >= moveTargets[param][6]) {
                        (GameCanvas.enemyPool[objIndex]).posY = moveTargets[param][6];
                        if (subIndex == 0) {
                            scriptStep++;
                            break;
                        }
                    }


                }
                break;

            case 3:
                // The move is set up only from idle (actionIndex 0), like actions 4 and 5, and
                // tickCount is reset on every frame of the move.
                tickCount = 0;
                if ((GameCanvas.enemyPool[objIndex]).actionIndex == 0) {
                    GameCanvas.enemyPool[objIndex].setState(1);
                    GameCanvas.enemyPool[objIndex].setDirection(moveTargets[param][0], moveTargets[param][1] == 0);
                    GameCanvas.enemyPool[objIndex].setVelocity(moveTargets[param][2], moveTargets[param][3], moveTargets[param][4]);
                }
                System.out.println("MyCanvas.enemy[objectId].z = " + (GameCanvas.enemyPool[objIndex]).posZ);
                // The step finishes when posZ rises past column 7. Demo 1's row {2, 4, 3, 9, 2, 5,
                // 2, 10} uses moveTargets row 9 {1, 1, 0, 0, 6, 540, 0, 231}, so enemy 4 moves
                // with a third velocity argument of 6 until posZ exceeds 231. Enemy 5 runs
                // alongside it but cannot advance the step.
                if ((GameCanvas.enemyPool[objIndex]).posZ > moveTargets[param][7]) {
                    (GameCanvas.enemyPool[objIndex]).posZ = moveTargets[param][7];
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            // State 3 is entered with enabled set to false; within this method, enabled is set
            // back to true only in the boss branch of action 2. At the last frame, frameIndex
            // returns to 0 and the step advances. Demo 0's {2, 1, 20, 1} plays this on enemy 1.
            case 20:
                tickCount = 0;
                if ((GameCanvas.enemyPool[objIndex]).actionIndex != 3) {
                    GameCanvas.enemyPool[objIndex].setState(3);
                    GameCanvas.enemyPool[objIndex].enabled = false;
                } else if ((GameCanvas.enemyPool[objIndex]).frameIndex == (GameCanvas.enemyPool[objIndex]).frames.length - 1) {
                    System.out.println("be hitted!!!!");
                    (GameCanvas.enemyPool[objIndex]).frameIndex = 0;
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            // objIndex is not read; the slot comes from setBossId. Demo 3's {2, 8, 4, 16} moves
            // the boss slot, not enemy 8, with moveTargets row 16 {0, 0, -5, 0, 0, 910, 0, 0}:
            // direction 0, a second setDirection argument of true and velocity (-5, 0, 0). The
            // first frame with posX below 910 sets posX to 910 and advances.
            case 4:
                tickCount = 0;
                j = getBossSlot();
                if ((GameCanvas.enemyPool[j]).actionIndex == 0) {
                    GameCanvas.enemyPool[j].setState(1);
                    GameCanvas.enemyPool[j].setDirection(moveTargets[param][0], moveTargets[param][1] == 0);
                    GameCanvas.enemyPool[j].setVelocity(moveTargets[param][2], moveTargets[param][3], moveTargets[param][4]);
                }
                if ((GameCanvas.enemyPool[j]).posX < moveTargets[param][5]) {
                    (GameCanvas.enemyPool[j]).posX = moveTargets[param][5];
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            // Works like action 4, but on enemyPool[objIndex], and ends when posX rises above
            // column 5. Demo 1's {2, 3, 5, 7} reads moveTargets row 7 {1, 0, 6, 0, 0, 600, 0, 0},
            // so enemy 3 moves with velocity (6, 0, 0) until posX passes 600 and is set to 600.
            case 5:
                tickCount = 0;
                if ((GameCanvas.enemyPool[objIndex]).actionIndex == 0) {
                    GameCanvas.enemyPool[objIndex].setState(1);
                    GameCanvas.enemyPool[objIndex].setDirection(moveTargets[param][0], moveTargets[param][1] == 0);
                    GameCanvas.enemyPool[objIndex].setVelocity(moveTargets[param][2], moveTargets[param][3], moveTargets[param][4]);
                }
                if ((GameCanvas.enemyPool[objIndex]).posX > moveTargets[param][5]) {
                    (GameCanvas.enemyPool[objIndex]).posX = moveTargets[param][5];
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            case 21:
                if ((GameCanvas.enemyPool[objIndex]).actionIndex != 5) {
                    GameCanvas.enemyPool[objIndex].setState(5);
                }
                // With idleSteps row 1 {0, 0}, the wait ends on the first counted frame, since
                // ++tickCount is always at least 1 at that point.
                if (subIndex == 0 &&
                        ++tickCount >= idleSteps[param][1]) {
                    tickCount = 0;
                    scriptStep++;
                }

                // The 20-unit shift happens every frame, for every group and not only group 0, as
                // long as direction is 1.
                if (GameCanvas.enemyPool[objIndex].direction == 1) {
                    (GameCanvas.enemyPool[objIndex]).posX -= 20;
                }
                break;

            // Actions 12, 10 and 9 play states 8, 6 and 11 once; at the last frame, frameIndex is
            // set to 0 before the step advances. Action 9 leaves the enemy's direction and
            // velocity as they are.
            case 12:
                tickCount = 0;
                if (GameCanvas.enemyPool[objIndex].actionIndex != 8) {
                    GameCanvas.enemyPool[objIndex].setState(8);
                    // Attack 8 takes its direction and velocity from attackMoves, not moveTargets.
                    // The break skips the end-of-animation test on the frame the state is set.
                    GameCanvas.enemyPool[objIndex].setDirection(attackMoves[param][0], attackMoves[param][1] == 0);
                    System.out.println(" MyCanvas.enemy[objectId].dir=" + GameCanvas.enemyPool[objIndex].side);
                    GameCanvas.enemyPool[objIndex].setVelocity(attackMoves[param][2], attackMoves[param][3], attackMoves[param][4]);
                    break;

                } else if (GameCanvas.enemyPool[objIndex].frameIndex == (GameCanvas.enemyPool[objIndex]).frames.length - 1) {

                    System.out.println("attack333333333");
                    GameCanvas.enemyPool[objIndex].frameIndex = 0;
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            // Actions 15, 8 and 13 only reset tickCount, and actions 11 and 0 do nothing. None of
            // them advance the step, so a row led by one of them repeats until scriptStep is
            // changed outside this method.
            case 15:
                tickCount = 0;
                break;

            case 10:
                tickCount = 0;
                if ((GameCanvas.enemyPool[objIndex]).actionIndex != 6) {
                    GameCanvas.enemyPool[objIndex].setState(6);
                    GameCanvas.enemyPool[objIndex].setDirection(attackMoves[param][0], attackMoves[param][1] == 0);
                    GameCanvas.enemyPool[objIndex].setVelocity(attackMoves[param][2], attackMoves[param][3], attackMoves[param][4]);
                    break;
                } else if (GameCanvas.enemyPool[objIndex].frameIndex == (GameCanvas.enemyPool[objIndex]).frames.length - 1) {

                    System.out.println("attack1111111111");
                    GameCanvas.enemyPool[objIndex].frameIndex = 0;
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            case 11:
                break;

            case 9:
                tickCount = 0;
                if ((GameCanvas.enemyPool[objIndex]).actionIndex != 11) {
                    GameCanvas.enemyPool[objIndex].setState(11);
                } else if (GameCanvas.enemyPool[objIndex].frameIndex == (GameCanvas.enemyPool[objIndex]).frames.length - 1) {

                    System.out.println("attack1111111111");
                    GameCanvas.enemyPool[objIndex].frameIndex = 0;
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            // Works like action 4, but on posY: the boss moves from idle until posY is greater
            // than column 6, and posY is then set to column 6. With moveTargets row 4 {0, 0, 0, 5,
            // 0, 400, -66, 0}, the velocity is (0, 5, 0) and the move ends once posY exceeds -66.
            // objIndex is not read.
            case 7:
                System.out.println("getBossId() = " + bossId);
                tickCount = 0;
                if ((GameCanvas.enemyPool[getBossSlot()]).actionIndex == 0) {
                    GameCanvas.enemyPool[getBossSlot()].setState(1);
                    GameCanvas.enemyPool[getBossSlot()].setDirection(moveTargets[param][0], moveTargets[param][1] == 0);
                    GameCanvas.enemyPool[getBossSlot()].setVelocity(moveTargets[param][2], moveTargets[param][3], moveTargets[param][4]);
                }
                System.out.println("boss = " + (GameCanvas.enemyPool[getBossSlot()]).posY);
                if ((GameCanvas.enemyPool[getBossSlot()]).posY > moveTargets[param][6]) {
                    (GameCanvas.enemyPool[getBossSlot()]).posY = moveTargets[param][6];
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            // State 16 is set on every frame of the wait, and column 0 of the idleSteps row is not
            // read. Demo 0's {2, 2, 23, 5} holds enemy 2 for 9 counted frames, from idleSteps row
            // 5 {1, 9}.
            case 23:
                GameCanvas.enemyPool[objIndex].setState(16);
                if (subIndex == 0 &&
                        ++tickCount >= idleSteps[param][1]) {
                    tickCount = 0;
                    scriptStep++;
                }
                break;

            case 8:
                tickCount = 0;
                break;

            case 13:
                tickCount = 0;
                break;

            case 0:
                break;
        }
    }

    /**
     * Npc action codes. objIndex is the slot in GameCanvas.npcPool.
     */
    private static void runNpcStep(int subIndex, int objIndex, int action, int param) {
        // Same group rule as the other handlers: only subIndex 0 advances the step.
        switch (action) {
            // Works like the player's action 1, but posY is left alone. Demo 1's {1, 0, 1, 1}
            // turns npc 0 toward direction 0 using idleSteps row 1 {0, 0} and ends after one
            // frame.
            case 1:
                GameCanvas.npcPool[objIndex].changeState(0);
                GameCanvas.npcPool[objIndex].setDirection(idleSteps[param][0], true);
                GameCanvas.npcPool[objIndex].setVelocity(0, 0, 0);
                if (subIndex == 0 &&
                        ++tickCount >= idleSteps[param][1]) {
                    tickCount = 0;
                    scriptStep++;
                }
                break;

            case 2:
                tickCount = 0;
                // The move is set up whenever the npc is not in state 1.
                if (GameCanvas.npcPool[objIndex].actionIndex != 1) {
                    GameCanvas.npcPool[objIndex].changeState(1);
                    GameCanvas.npcPool[objIndex].setDirection(moveTargets[param][0], moveTargets[param][1] == 0);
                    System.out.println(" MyCanvas.npc[objectId].dir=" + GameCanvas.npcPool[objIndex].side);
                    GameCanvas.npcPool[objIndex].setVelocity(moveTargets[param][2], moveTargets[param][3], moveTargets[param][4]);
                }
                // The posX check ends the move when posX equals column 5, setting posX to that
                // value and, for group 0, advancing.
                if (GameCanvas.npcPool[objIndex].posX > moveTargets[param][5]) {
                    if (GameCanvas.npcPool[objIndex].posX <= moveTargets[param][5]) {
                        GameCanvas.npcPool[objIndex].posX = moveTargets[param][5];
                        if (subIndex == 0) {
                            scriptStep++;
                        }

                    }
                } else if (GameCanvas.npcPool[objIndex].posX >= moveTargets[param][5]) {
                    GameCanvas.npcPool[objIndex].posX = moveTargets[param][5];
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }

                // When the npc's direction is 3, posY is also held to column 6 of the row.
                if (GameCanvas.npcPool[objIndex].direction == 3) {
                    if (GameCanvas.npcPool[objIndex].posY > moveTargets[param][6]) {
                        GameCanvas.npcPool[objIndex].posY = moveTargets[param][6];
                        if (subIndex == 0) {
                            scriptStep++;
                        }
                        break;
                    }
                    if (GameCanvas.npcPool[objIndex].posY >= moveTargets[param][6]) {
                        GameCanvas.npcPool[objIndex].posY = moveTargets[param][6];
                        if (subIndex == 0) {
                            scriptStep++;
                        }

                    }
                }
                break;

            // Set up the same way as action 2; the move ends when posX falls below column 5, and
            // posX is then set to column 5.
            case 4:
                tickCount = 0;
                if (GameCanvas.npcPool[objIndex].actionIndex != 1) {
                    GameCanvas.npcPool[objIndex].changeState(1);
                    GameCanvas.npcPool[objIndex].setDirection(moveTargets[param][0], moveTargets[param][1] == 0);
                    GameCanvas.npcPool[objIndex].setVelocity(moveTargets[param][2], moveTargets[param][3], moveTargets[param][4]);
                }
                if (GameCanvas.npcPool[objIndex].posX < moveTargets[param][5]) {
                    GameCanvas.npcPool[objIndex].posX = moveTargets[param][5];
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            // For npcs, actions 21, 12, 10, 11 and 0 do nothing, and actions 15, 9, 8 and 13 only
            // reset tickCount; none of them advance the step.
            case 21:
                break;

            // State 2 is entered and the step is advanced in the same frame. If the npc is already
            // in state 2, the row neither changes state nor advances. Demo 1's {1, 0, 22, 0} puts
            // npc 0 into state 2.
            case 22:
                if (GameCanvas.npcPool[objIndex].actionIndex != 2) {
                    GameCanvas.npcPool[objIndex].changeState(2);
                    if (subIndex == 0) {
                        scriptStep++;
                    }
                }
                break;

            case 12:
                break;

            case 15:
                tickCount = 0;
                break;

            case 10:
                break;

            case 11:
                break;

            case 9:
                tickCount = 0;
                break;

            case 8:
                tickCount = 0;
                break;

            case 13:
                tickCount = 0;
                break;

            case 0:
                break;
        }
    }

    /**
     * False before the first startDemo and after finishDemo, except that finishing demo 0 starts
     * demo 1 and so leaves it true.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * runScript calls this when the last row is reached. Demo 0 moves GameCanvas to mode 0 and
     * state 4 and starts demo 1 at row 0. Demo 1 writes groupUnlocks and moves to mode 12 and
     * state 3. Other demo ids only stop. For every demo id, mapView then ticks once and its
     * ticking flag is cleared.
     */
    public static void finishDemo() {
        running = false;
        if (demoId == 0) {
            GameCanvas.setMode(0);
            GameCanvas.changeState((byte) 4);
            // startDemo sets running back to true, so isRunning stays true across the change, and
            // tickCount keeps its value.
            startDemo(1);
        } else if (demoId == 1) {
            GameCanvas.groupUnlocks[1] = 1;
            GameCanvas.groupUnlocks[0] = 0;
            GameCanvas.setMode(12);
            GameCanvas.changeState((byte) 3);
        }
        GameCanvas.mapView.tick();
        GameCanvas.mapView.ticking = false;
    }

    static {
        // Twenty entries, one for each dialogueIds row.
        dialogues = new String[] {
                "99\uff08\u53e3\u54e8\u58f0\uff09\u3002\u3002\u3002\u3002\u3002\u3002\u8bf4\u8bdd\u58f0\uff1a\u201c\u4eca\u5929\u5929\u6c14\u4e0d\u9519\uff0c\u633a\u98ce\u548c\u65e5\u4e3d\u7684\uff0c\u8001\u725b\u6211\u6ca1\u4e8b\u51fa\u6765\u6652\u4e2a\u61d2\u3002\u201d\uff08\u54fc\u5c0f\u66f2\uff09\u3002\u3002\u3002\u3002\u3002\u3002",
                "00\u725b\u9b54\u738b\uff1a\u54c7\uff0c\uff08\u8001\u725b\u63c9\u4e86\u63c9\u773c\u775b\uff09\u81ea\u8a00\u81ea\u8bed\u9053\uff0c\u6211\u6ca1\u770b\u9519\u5427\uff0c\u4e16\u95f4\u7adf\u6709\u5982\u6b64\u8c8c\u7f8e\u5973\u5b50\uff0c\u8001\u725b\u6211\u771f\u662f\u5927\u9971\u773c\u798f\uff0c\u5929\u8d50\u5982\u6b64\u826f\u673a\uff0c\u6211\u8001\u725b\u5e94\u4e0a\u53bb\u8c03\u4f83\u4e00\u4e0b\uff0c\u7f13\u89e3\u8fd9\u538b\u6291\u7684\u751f\u6d3b\u3002\f00\u725b\u9b54\u738b\uff1aHI\u6562\u95ee\u8fd9\u4f4d\u59d1\u5a18\uff0c\u5728\u725b\u5934\u5c71\u4e0b\u505a\u4ec0\u4e48\uff1f\u8ff7\u8def\u4e86\u5417\uff1f\u8fd8\u662f\u5728\u7b49\u4eba\u5462\uff1f\u6709\u9700\u8981\u5e2e\u5fd9\u7684\u5417\uff1f\f01\u4ed9\u5973\uff1a\u5974\u5bb6\u542c\u8bf4\u4e16\u95f4\u7684\u4e07\u5343\u666f\u8272\u5341\u5206\u8ff7\u4eba\uff0c\u7279\u5730\u4e0b\u51e1\u6765\u6b23\u8d4f\u4e00\u756a\uff0c\u5c0f\u5973\u5b50\u53ea\u60f3\u4e00\u4e2a\u4eba\u770b\u770b\u7f8e\u4e3d\u98ce\u666f\u3002\f00\u725b\u9b54\u738b\uff1a\u8fd9\u4e48\u7f8e\u7684\u666f\u8272\u4e00\u4e2a\u4eba\u6b23\u8d4f\u591a\u65e0\u804a\uff0c\u4e0d\u5982\u6211\u6765\u966a\u4f60\uff0c\u6e38\u5386\u4e00\u756a\uff0c\u505a\u4f60\u7684\u5411\u5bfc\uff0c\u4e24\u4e2a\u4eba\u591a\u900d\u9065\u81ea\u5728\uff08\u5f80\u524d\u9760\uff09\u3002\f01\u4ed9\u5973\uff1a\u4f60\u522b\u8fc7\u6765\u3002\u4f60\u9760\u8fc7\u6765\u5e72\u4ec0\u4e48\uff01\u8d77\u5148\u770b\u89c1\u4f60\u5c31\u77e5\u9053\u4f60\u5c45\u5fc3\u4e0d\u826f\uff0c\u4f60\u4e0d\u77e5\u9053\u6211\u662f\u8c01\u5417\uff1f\u4e8f\u6211\u8fd8\u5c0a\u79f0\u4f60\u4e00\u58f0\u5927\u54e5\uff0c\u4f60\u5728\u8fc7\u6765\u6211\u5c31\u558a\u4eba\u4e86\u3002\u3002\u3002\u6551\u547d\u554a\uff08\u6cb3\u4e1c\u72ee\u543c\uff09\u3002\f00\u725b\u9b54\u738b\uff1a\u5c0f\u59d1\u5a18\uff0c\u4e0d\u8981\u4e71\u53eb\uff0c\u4f60\u8fd8\u53eb\uff0c\u542c\u542c\u6211\u7684\u201c\u58ee\u725b\u568e\u53eb\u201d.",
                "00\u725b\u9b54\u738b\uff1a\u563f\u563f\u563f\uff0c\u8d81\u73b0\u5728\u6ca1\u4eba\u6211\u7684\u6293\u7d27\u5e26\u56de\u5bb6\u505a\u538b\u5be8\u592b\u4eba\u8fc7\u51e0\u5e74\u751f\u4e00\u7a9d\u5c0f\u725b\u51fa\u6765\uff0c\u771f\u662f\u8273\u798f\u4e0d\u6d45\u554a\u3002\u3002\u3002\u3002\u3002\u3002",
                "99\u674e\u9756\uff1a\u5927\u80c6\u725b\u9b54\u738b\uff0c\u4f60\u60f3\u505a\u4ec0\u4e48\uff0c\uff1f\f00\u725b\u9b54\u738b\uff1a\u6211X \u662f\u6258\u5854\u5929\u738b\u674e\u9756\u8fd9\u4e0b\u51fa\u4e8b\u4e86\u3002\u88ab\u6293\u4e86\u4e2a\u73b0\u884c\uff0c\u8fd9\u8981\u88ab\u9001\u4e0a\u5929\u5ead\u6cd5\u9662\uff0c\u975e\u5b9a\u6211\u4e2aXX\u7f6a\u4e0d\u53ef\u3002\u4e0d\u597d\u6211\u8dd1\u3002\u3002\u3002\f99\u674e\u9756\uff1a\u5f80\u54ea\u91cc\u8dd1\uff0c\u8fd8\u4e0d\u675f\u624b\u5c31\u64d2\u3002",
                "00\u725b\u9b54\u738b\uff1a\u554a\u3002\u60f3\u4e0d\u5230\u6211\u8001\u725b\u4e00\u4e16\u82f1\u540d\u5c31\u8981\u518d\u6b64\u846c\u9001.",
                "02\u4f8d\u5973\uff1a\u516c\u4e3b\uff0c\u5927\u738b\u5728\u725b\u5934\u5c71\u4e0b\u8c03\u620f\u674e\u9756\u4e49\u5973\u88ab\u674e\u9756\u6293\u8d70\u4e86\uff0c\u636e\u8bf4\u9a6c\u4e0a\u5c31\u8981\u4e0a\u5929\u5ead\u6cd5\u9662\u53d7\u5ba1\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u4ec0\u4e48\uff1f\u6c14\u6b7b\u6211\u4e86\uff0c\u8fd9\u8be5\u6b7b\u7684\u8001\u725b\uff0c\u771f\u662f\u8272\u5fc3\u4e0d\u6539\uff0c\u4e0a\u6b21\u8c03\u620f\u72d0\u72f8\u7cbe\u7684\u4e8b\u6211\u8fd8\u6ca1\u627e\u4ed6\u7b97\u8d26\u5462\uff0c\u8fd9\u53c8\u7ed9\u6211\u60f9\u7978\u3002\u5c31\u8ba9\u674e\u9756\u597d\u597d\u4fee\u7406\u4e00\u4e0b\u4ed6\u3002\f02\u4f8d\u5973\uff1a\u516c\u4e3b\uff0c\u73b0\u5728\u4e0d\u662f\u751f\u6c14\u7684\u65f6\u5019\uff0c\u773c\u4e0b\u6551\u51fa\u5927\u738b\u8981\u7d27\uff0c\u6bd5\u7adf\u4f60\u4eec\u662f\u592b\u59bb\u5440\u3002\u867d\u7136\u5927\u738b\u5728\u79c1\u751f\u6d3b\u4e0a\u4e0d\u662f\u5f88\u68c0\u70b9\uff0c\u4f46\u662f\u5bf9\u516c\u4e3b\u4f60\u8fd8\u662f\u5f88\u597d\u7684\u5440\u3002\u4e0a\u6b21\u5927\u738b\u4e0a\u975e\u6d32\u51fa\u5dee\u56de\u6765\uff0c\u8fd8\u7ed9\u4f60\u5e26\u56de\u6765\u90a3\u4e48\u5927\u4e00\u9897\u94bb\u6212\u5462\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u54ce\uff0c\u771f\u662f\u53eb\u6211\u53c8\u7231\u53c8\u6068\u7684\u8001\u725b\u3002\f02\u4f8d\u5973\uff1a\u516c\u4e3b\u73b0\u5728\u5fc5\u987b\u60f3\u6cd5\u5b50\u89e3\u6551\u5927\u738b\u554a\uff0c\u8fd9\u6b21\u8c03\u620f\u674e\u9756\u4e49\u5973\uff0c\u88ab\u674e\u9756\u902e\u5230\uff0c\u674e\u9756\u662f\u51fa\u4e86\u540d\u7684\u9ed1\u624b\uff0c\u8fd9\u6b21\u5927\u738b\u53ef\u8981\u906d\u7f6a\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u867d\u7136\u8fd9\u8272\u725b\u505a\u51fa\u8fd9\u79cd\u51fa\u8f68\u7684\u4e8b\uff0c\u4f46\u662f\u771f\u8981\u6709\u4e2a\u597d\u6b79\u53eb\u6211\u5982\u4f55\u662f\u597d\uff0c\u6211\u8fd9\u5c31\u524d\u53bb\u642d\u6551\u5927\u738b.",
                "03\u94c1\u6247\u516c\u4e3b\uff1a\u4ec0\u4e48\u4eba\u62e6\u4f4f\u6211\u7684\u53bb\u8def\u901f\u901f\u95ea\u5f00\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u6211\u4e43\u5929\u738b\u674e\u9756\u624b\u4e0b\u4f20\u4ee4\u5b98\uff0c\u5929\u738b\u547d\u6211\u524d\u6765\u544a\u77e5\u4e0e\u4f60\uff0c\u4e0d\u8981\u5984\u60f3\u6551\u51fa\u4f60\u592b\u541b\u725b\u9b54\u738b\uff0c\u4ed6\u5df2\u7ecf\u72af\u4e0b\u5929\u6761\uff0c\u529d\u4f60\u4e0d\u8981\u6267\u8ff7\u4e0d\u609f\uff0c\u8fd8\u662f\u56de\u53bb\u5427\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u592b\u541b\u88ab\u6293\u6211\u600e\u4e48\u6709\u5fc3\u56de\u53bb\uff0c\u5927\u4e0d\u4e86\u4e00\u540c\u6cbb\u7f6a\u4e5f\u5728\u6240\u4e0d\u60dc\u3002\u597d\u4e45\u6ca1\u6709\u7528\u6211\u7684\u6247\u5b50\u4e86\uff0c\u4eca\u5929\u6b63\u597d\u62ff\u4f60\u6765\u7ec3\u4e60\u4e00\u4e0b\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u4e0d\u8981\u554a\u6211\u53ea\u662f\u4e2a\u4f20\u4ee4\u5b98\uff0c\u8ddf\u6211\u6ca1\u5173\u7cfb\u7684\u554a\u3002\u4e0d\u8981\u554a\uff0c\u6551\u547d\u554a\u3002",
                "00\u7518\u5b81\uff1a\u5f20\u5f6a\u5728\u54ea\u91cc\uff1f\f05\u6076\u9738\u55bd\u5570\uff1a\u54b3\u54b3\uff0c\u548b\u547c\u4ec0\u4e48\uff0c\u4ec0\u4e48\u4eba\uff01\f00\u7518\u5b81\uff1a\u6211\u4e43\u4f60\u5bb6\u7518\u5927\u7237\uff0c\u4f60\u4eec\u8fd9\u4e9b\u5c0f\u55bd\u5570\u901f\u901f\u6b7b\u5f00\uff01\f05\u6076\u9738\u55bd\u5570\uff1a\u5c82\u6709\u6b64\u7406\uff0c\u5144\u5f1f\u4eec\u7ed9\u6211\u4e0a\uff01",
                "05\u6076\u9738\u55bd\u5570\uff1a\u597d\u5c0f\u5b50\u4f60\u7b49\u7740\uff0c\u6211\u4eec\u8001\u5927\u6765\u4e86\uff01\f00\u7518\u5b81\uff1a\u6765\u7684\u6b63\u597d\uff0c\u7701\u53bb\u4e86\u6211\u7684\u9ebb\u70e6\u3002",
                "00\u7518\u5b81\uff1a\u5f20\u5f6a\uff0c\u54ea\u91cc\u9003\uff0c\u4f60\u8fd9\u4e2a\u5341\u6076\u4e0d\u8d66\u7684\u79bd\u517d\uff0c\u6b3a\u7537\u9738\u5973\uff0c\u70e7\u6740\u62a2\u593a\uff0c\u4eca\u5929\u5c31\u662f\u4f60\u8d4e\u7f6a\u7684\u65e5\u5b50\u3002\f03\u6076\u9738\u5f20\u5f6a\uff1a\u7518\u5b81\uff0c\u6211\u8ba4\u8bc6\u4f60\uff0c\u4f60\u901e\u4ec0\u4e48\u82f1\u96c4\uff0c\u57ce\u4e2d\u7684\u767e\u59d3\u8c01\u4e0d\u77e5\u9053\u4f60\u4e5f\u662f\u8d3c\u76d7\u51fa\u8eab\uff0c\u8bf4\u6211\u6b3a\u7537\u9738\u5973\uff0c\u62a2\u593a\u91d1\u94f6\u3002\u96be\u9053\u4f60\u5c31\u6ca1\u505a\u8fc7\u8fd9\u7b49\u4e8b\u561b\uff0c\u6d77\u4e0a\u7684\u5546\u8239\u4e0d\u4e5f\u90fd\u662f\u4e3a\u4f60\u6240\u52ab\u5417\u3002\f00\u7518\u5b81\uff1a\u54fc\uff01\u6211\u7518\u5174\u9738\u867d\u6ca6\u4e3a\u8d3c\u76d7\uff0c\u4f46\u6211\u6240\u6740\u4e4b\u4eba\u90fd\u662f\u6b7b\u6709\u4f59\u8f9c\uff0c\u52ab\u6301\u7684\u91d1\u94f6\u8d22\u5b9d\u66f4\u662f\u8d2a\u5b98\u6c61\u540f\u6240\u6709\u3002\u6211\u6740\u5bcc\u6d4e\u8d2b\uff0c\u4f55\u7f6a\u4e4b\u6709\uff1f\u5012\u662f\u4f60\u7b49\u8d3c\u4eba\uff0c\u52fe\u7ed3\u5b98\u5e9c\uff0c\u7978\u53ca\u592e\u6c11\uff0c\u6b8b\u5bb3\u767e\u59d3\uff0c\u7f6a\u4e0d\u53ef\u6055\f03\u6076\u9738\u5f20\u5f6a\uff1a\u54c7\uff01\u54c8\u54c8\u54c8\uff0c\u7518\u5b81\uff0c\u4f11\u5f97\u7316\u72c2\uff0c\u770b\u4f60\u5e74\u5c81\u4e0d\u5927\u53e3\u6c14\u5012\u662f\u4e0d\u5c0f\uff0c\u60f3\u5f53\u82f1\u96c4\uff0c\u597d\u554a\uff0c\u90a3\u5c31\u5148\u95ee\u95ee\u6211\u624b\u4e2d\u8fd9\u628a\u5927\u9524\u613f\u4e0d\u613f\u610f\uff0c\u6211\u5012\u60f3\u9886\u6559\u4e00\u4e0b\u201c\u9526\u5e06\u8d3c\u201d\u5934\u9886\u7684\u5389\u5bb3\uff01\u63a5\u62db",
                "05\u8700\u519b\u5175\u58eb\uff1a\u5c06\u519b\u8bf7\u7559\u6b65\u3002\f00\u7518\u5b81\uff1a\u4ec0\u4e48\u4eba\uff0c\u4f55\u6545\u62e6\u4f4f\u6211\u7684\u53bb\u8def\uff1f\f05\u8700\u519b\u5175\u58eb\uff1a\u6211\u4e43\u5949\u6211\u5bb6\u4e1e\u76f8\u4e4b\u547d\u8bf7\u5c06\u519b\u56de\u53bb\uff0c\u4e0d\u5fc5\u76f8\u9001\u4e86\u3002\f00\u7518\u5b81\uff1a\u9001\u662f\u4e00\u5b9a\u8981\u9001\u7684\uff0c\u4f11\u8981\u62e6\u8def\u3002\f05\u8700\u519b\u5175\u58eb\uff1a\u6211\u4eec\u662f\u4e0d\u4f1a\u8ba9\u4f60\u63a5\u8fd1\u6211\u5bb6\u4e3b\u516c\u7684\u3002\f00\u7518\u5b81\uff1a\u519b\u547d\u5728\u8eab\uff0c\u5404\u4f4d\u5f97\u7f6a\u4e86\uff01",
                "02\u8d75\u4e91\uff1a\u4f60\u662f\u4ec0\u4e48\u4eba\u7adf\u6562\u9014\u4e2d\u884c\u523a\u4e8e\u6211\u5bb6\u4e3b\u516c\uff0c\u4f60\u53ef\u662f\u5b59\u6743\u519b\u4e0b\u4e4b\u5c06\uff0c\u62a5\u4e0a\u540d\u6765!\f00\u7518\u5b81\uff1a\u201c\u7518\u5b81\uff0c\u7518\u5174\u9738\u3002\u201d\u54fc\uff01\u6211\u662f\u5b59\u6743\u519b\u4e0b\u4e4b\u5c06\u4e0d\u5047\uff0c\u4f46\u6b64\u6b21\u524d\u6765\u5e76\u975e\u53d7\u6211\u5bb6\u4e3b\u516c\u4e4b\u4ee4\u3002\f02\u8d75\u4e91\uff1a\u4f60\u65e2\u6ca1\u6709\u5f97\u5230\u519b\u4ee4\uff0c\u7adf\u6562\u79c1\u505a\u4e3b\u5f20\uff0c\u80c6\u5927\u5984\u4e3a\uff0c\u884c\u523a\u6211\u5bb6\u4e3b\u516c\u662f\u4f55\u7528\u610f\uff1f\u96be\u4e0d\u6210\uff0c\u4f60\u60f3\u7834\u574f\u5434\u8700\u4e24\u56fd\u8054\u76df\u4e4b\u8c0a\uff1f\u8fd8\u662f\u4f60\u53e6\u6709\u79c1\u5fc3\uff0c\u8bf4\uff01\f00\u7518\u5b81\uff1a\u54c8\u54c8\u54c8\uff0c\u8d75\u5c06\u519b\uff0c\u4f60\u771f\u5f53\u6211\u5bb6\u5c0f\u59d0\u4f1a\u7518\u5fc3\u5ac1\u4e0e\u5218\u5907\u505a\u592b\u4eba\u4e0d\u6210\u3002\f02\u8d75\u4e91\uff1a\u54c8\u54c8\uff0c\u771f\u4e5f\u7f62\uff0c\u5047\u4e5f\u7f62\u3002\u5b59\u6743\u8eab\u4e3a\u4e00\u56fd\u4e4b\u541b\uff0c\u5c82\u6709\u98df\u8a00\u4e4b\u7406\u3002\u7adf\u534a\u8def\u6d3e\u4eba\u884c\u523a\u6211\u5bb6\u4e3b\u516c\uff0c\u771f\u4e43\u5c0f\u4eba\u4e4b\u4e3e!\f00\u7518\u5b81\uff1a\u54c8\u54c8\uff0c\u8d75\u5c06\u519b\u65e2\u7136\u6709\u80c6\u8bc6\u62a4\u9001\u5218\u5907\u6765\u4e1c\u5434\u5a36\u4eb2\uff0c\u5c31\u5e94\u8be5\u6599\u5230\u6709\u6b64\u4e00\u906d\u3002\u7518\u67d0\u80fd\u4eca\u5929\u80fd\u4e0e\u8d75\u5c06\u519b\u4ea4\u624b\uff0c\u4e5f\u7b97\u662f\u7518\u67d0\u7684\u8363\u5174\uff0c\u5728\u6b64\u6211\u60f3\u9886\u6559\u4e00\u4e0b\u8d75\u5c06\u519b\u7684\u6b66\u827a!\f02\u8d75\u4e91\uff1a\u54c8\u54c8\u54c8\uff0c\u8d75\u67d0\u4e5f\u66fe\u6709\u95fb\u7518\u5c06\u519b\u7684\u5927\u540d\uff0c\u501f\u6b64\u6b63\u597d\u8981\u4e0e\u4f60\u8ba8\u6559\u4e00\u756a\uff0c\u8bf7!",
                "05\u8700\u519b\u5175\u58eb\uff1a\u524d\u9762\u4ec0\u4e48\u4eba\uff1f\f00\u7518\u5b81\uff1a\u4e00\u4e2a\u53bb\u89c1\u4f60\u4eec\u4e3b\u5e05\u7684\u4eba\uff0c\u4f60\u4eec\u8fd9\u4e9b\u5c0f\u55bd\u5570\u4f11\u5f97\u5570\u5506\u3002\f05\u8700\u519b\u5175\u58eb\uff1a\u7b11\u8bdd\uff0c\u4f60\u662f\u8c01\u554a\u60f3\u89c1\u5c31\u80fd\u89c1\u4e48\u3002\f00\u7518\u5b81\uff1a\u5173\u4e91\u957f\u662f\u6211\u8001\u670b\u53cb\u4e86\uff0c\u6211\u53bb\u7ed9\u4ed6\u9001\u793c\u53bb\u3002\f05\u8700\u519b\u5175\u58eb\uff1a\u80e1\u8a00\u4e71\u8bed\uff0c\u6211\u770b\u4f60\u50cf\u5978\u7ec6\uff0c\u6293\u8d77\u6765\uff01\f00\u7518\u5b81\uff1a\u3002\u3002\u3002\u3002\u3002\u3002",
                "01\u5173\u7fbd\uff1a\u561a\uff01\u5bf9\u9762\u53ef\u662f\uff0c\u7518\u5b81\uff0c\u7518\u5174\u9738\u5927\u5c06\u519b\uff1f\f00\u7518\u5b81\uff1a\u6b63\u662f\u7518\u67d0\uff0c\u5982\u679c\u6211\u6ca1\u6709\u8ba4\u9519\u7684\u8bdd\uff0c\u60a8\u5c31\u662f\u5218\u5907\u519b\u4e0b\u9f0e\u9f0e\u6709\u540d\u7684\u5173\u7fbd\uff0c\u5173\u4e91\u957f\u5c06\u519b\u5427\u3002\f01\u5173\u7fbd\uff1a\u6ca1\u9519\uff0c\u4f60\u65e2\u8ba4\u5f97\u5173\u67d0\uff0c\u4e3a\u4f55\u8fd8\u8981\u4e0a\u5cb8\u6765\u72af\uff0c\u4e0d\u77e5\u7518\u5c06\u519b\u662f\u4f55\u7528\u610f\uff1f\f00\u7518\u5b81\uff1a\u5173\u5c06\u519b\u771f\u4f1a\u8bf4\u7b11\uff0c\u76ca\u9633\u4e43\u6211\u5434\u56fd\u6240\u6709\uff0c\u4f55\u6765\u4fb5\u72af\u4e4b\u7406\uff1f\f01\u5173\u7fbd\uff1a\u54c7\u54c8\u54c8\u54c8\uff0c\u6c5f\u5c71\u6613\u6539\uff0c\u7980\u6027\u96be\u79fb\uff0c\u6c34\u8d3c\u6c38\u8fdc\u90fd\u662f\u6c34\u8d3c\uff0c\u94bb\u6a2a\u8dcb\u6248\uff0c\u76ee\u4e2d\u65e0\u4eba\uff0c\u65e2\u6765\u72af\u6211\u8700\u56fd\u5927\u519b\uff0c\u5173\u67d0\u5c31\u8ba9\u4f60\u8fd9\u89c1\u8bc6\u4e00\u4e0b\uff0c\u6211\u624b\u4e2d\u8fd9\u628a\u9752\u9f99\u5043\u6708\u5200\u7684\u5389\u5bb3\u3002\f00\u7518\u5b81\uff1a\u54c8\u54c8\u54c8\uff0c\u7518\u67d0\u7d20\u95fb\u5173\u5c06\u519b\u82f1\u52c7\u5584\u6218\uff0c\u4eca\u5929\u5c31\u5728\u6b64\u9886\u6559\u4e00\u756a\u3002",
                "05\u8700\u519b\u5175\u58eb\uff1a\u5509\u5440\u5988\u5440\uff0c\u8fd9\u4eba\u592a\u52c7\u731b\u4e86\u3002\f00\u7518\u5b81\uff1a\u51ed\u4f60\u4eec\u4e5f\u60f3\u62e6\u4f4f\u6211\uff0c\u4e0d\u77e5\u6b7b\u6d3b\u3002\f05\u8700\u519b\u5175\u58eb\uff1a\u522b\u56a3\u5f20\uff0c\u524d\u65b9\u81ea\u6709\u4eba\u6536\u62fe\u4f60\u3002",
                "03\u94c1\u6247\u516c\u4e3b\uff1a\u65f6\u95f4\u957f\u4e0d\u6d3b\u52a8\u8fd8\u771f\u6709\u70b9\u4e0d\u9002\u5e94\u4e86\u3002\u770b\u6765\u8eab\u4f53\u662f\u9769\u547d\u7684\u672c\u94b1\u8bf4\u7684\u771f\u6ca1\u9519\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u54ce\u5466\u75bc\u6b7b\u4e86\u6211\uff0c\u8fd9\u8fd8\u4e0d\u9002\u5e94\uff0c\u4f60\u8981\u9002\u5e94\u4e86\u4e0d\u8981\u6211\u547d\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u8d76\u7d27\u56de\u53bb\u544a\u8bc9\u4f60\u5bb6\u5929\u738b\u653e\u4e86\u6211\u5bb6\u592b\u541b\uff0c\u5426\u5219\u4f11\u602a\u8001\u5a18\u6211\u4e0d\u5ba2\u6c14\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u770b\u6211\u627e\u4eba\u53bb\uff0c\u6765\u4e2a\u4ee5\u591a\u53d6\u80dc\uff0c\u7136\u540e\u62ff\u4f60\u53bb\u89c1\u5929\u738b\u3002",
                "05\u9b4f\u519b\u5175\u58eb\uff1a\u7ad9\u4f4f\uff01\u4ec0\u4e48\u4eba\u5728\u6b64\u6405\u95f9\uff1f\f00\u7518\u5b81\uff1a\u5728\u4e0b\u5434\u5c06\u7518\u5b81\uff0c\u5411\u4f60\u5bb6\u4e3b\u516c\u95ee\u597d\uff0c\u54c8\u54c8\u54c8\u3002\f05\u9b4f\u519b\u5175\u58eb\uff1a\u771f\u662f\u72d7\u80c6\u5305\u5929\uff0c\u6765\u4e86\u4f11\u60f3\u6d3b\u7740\u79bb\u5f00\u3002\f00\u7518\u5b81\uff1a\u4f60\u4eec\u8fd9\u4e9b\u867e\u5175\u87f9\u5c06\uff0c\u53d7\u6b7b\u5427\u3002",
                "04\u5f20\u8fbd\uff1a\u561a\uff01\u7518\u5b81\u5c0f\u8d3c\u54ea\u91cc\u9003\uff0c\u5f20\u8fbd\u5728\u6b64\uff01\f00\u7518\u5b81\uff1a\u54c8\u54c8\uff0c\u5f20\u5c06\u519b\u679c\u7136\u975e\u7b49\u95f2\u4e4b\u8f88\uff0c\u811a\u7a0b\u4e4b\u5feb\uff0c\u53e6\u6211\u4f69\u670d\u3002\u5982\u4eca\u4f60\u66f9\u519b\u5175\u8425\u5927\u4e71\uff0c\u56db\u65b9\u5931\u706b\uff0c\u4f60\u4e0d\u53bb\u7a33\u5b9a\u519b\u5fc3\uff0c\u5374\u8ffd\u6211\u5230\u8fd9\u91cc\u3002\u662f\u4e3a\u4f55\u6545\u554a\uff1f\u54c8\u54c8\u54c8\uff01\f04\u5f20\u8fbd\uff1a\u5478\uff01\u7518\u5b81\u5c0f\u8d3c\uff0c\u5c14\u7b49\u4e43\u5c0f\u4eba\u4e4b\u8f88\uff0c\u4f7f\u5978\u800d\u8bc8\uff0c\u591c\u88ad\u6211\u66f9\u519b\u5927\u8425\uff0c\u4eca\u6211\u5c82\u80fd\u653e\u8fc7\u4e8e\u4f60\uff01\u5c14\u62ff\u547d\u6765\uff01\f00\u7518\u5b81\uff1a\u54c8\u54c8\u54c8\uff0c\u7518\u67d0\u613f\u610f\u5949\u966a\uff01",
                "03\u94c1\u6247\u516c\u4e3b\uff1a\u6765\u7684\u6b63\u597d\uff0c\u90fd\u7ad9\u597d\u961f\u8ba9\u6211\u6253\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u5478\uff0c\u50bb\u5b50\u624d\u7ad9\u961f\u8ba9\u4f60\u6253\u5462\uff0c\u5144\u5f1f\u4eec\u6284\u5bb6\u4f19\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u597d\u5427\uff0c\u90a3\u5c31\u62ff\u4f60\u4eec\u7ec3\u7ec3\u7edd\u62db\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u7edd\u62db\uff1f\uff1f\uff1f\u4e0d\u597d\uff0c\u54b1\u5feb\u8dd1\u5427\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u54ea\u91cc\u8dd1\u3002",
                "03\u94c1\u6247\u516c\u4e3b\uff1a\u55ef\uff0c\u529f\u529b\u8fd8\u5728\uff0c\u8fd9\u5c31\u53bb\u6551\u8001\u725b\u3002"
        };

        // Columns are: direction (1 right, 0 left), scroll per frame, scrollY added per frame, and
        // target scrollX. The fifth column is not read.
        scrollSteps = new int[][] {
                {1, 5, 0, 300, 0},
                {1, 5, 0, 400, 0}
        };

        // Row n holds one frame count for event 5. Demo 0 uses rows 0 and 1 (10 and 30 frames),
        // and demo 1 uses row 3 (5 frames).
        waitTimes = new int[][] {
                {10}, {30}, {50}, {5}
        };

        // Row n holds n for n from 0 to 19, matching the 20 entries of dialogues.
        dialogueIds = new int[][] {
                {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}
        };

        // Rows 0 and 1 have a count of 0, so a wait on them ends on its first counted frame. Rows
        // 2, 3 and 5 give 10, 10 and 9 frames, and rows 4 and 6 give 5.
        idleSteps = new int[][] {
                {1, 0}, {0, 0}, {1, 10}, {0, 10}, {1, 5}, {1, 9}, {0, 5}
        };

        // Rows 9 and 10 move along the third velocity argument by +6 and -6 and pair it with a
        // posZ target of 231; most other rows use the first velocity argument and a posX target in
        // column 5.
        moveTargets = new int[][] {
                {0, 1, 0, -10, 0, 485, 50, 0},
                {0, 1, 4, 0, 0, 120, 0, 150},
                {0, 0, 4, 0, 0, 222, 0, 0},
                {0, 0, 4, 0, 0, -5, 0, 0},
                {0, 0, 0, 5, 0, 400, -66, 0},
                {0, 0, 0, 5, 0, 240, -66, 0},
                {1, 0, 6, 0, 0, 280, 0, 0},
                {1, 0, 6, 0, 0, 600, 0, 0},
                {1, 0, 6, 0, 0, 540, 0, 0},
                {1, 1, 0, 0, 6, 540, 0, 231},
                {1, 1, 0, 0, -6, 540, 0, 231},
                {1, 0, 6, 0, 0, 50, 0, 0},
                {0, 0, -5, 0, 0, 750, 0, 0},
                {0, 0, 0, -10, 0, 0, 20, 0},
                {1, 0, 6, 0, 0, 600, 0, 0},
                {1, 0, 6, 0, 0, 790, 0, 0},
                {0, 0, -5, 0, 0, 910, 0, 0},
                {0, 0, -5, 0, 0, 1550, 0, 0},
                {0, 0, -5, 0, 0, 1000, 0, 0}
        };

        // Uses the same first five columns as moveTargets. Only those five are read, by enemy
        // attacks 10 and 12.
        attackMoves = new int[][] {
                new int[] {1, 0, 0, 0, 0, 0, 0, 150},
                new int[] {0, 1, 0, 0, 0, 0, 0, 150}
        };

        // script[demoId] is a list of rows; runScript describes the group layout. A row with two
        // groups runs two objects together. For example, {2, 0, 1, 0, 2, 1, 1, 0} idles enemies 0
        // and 1 with idleSteps row 0, while only enemy 0 times the step.
        script = new int[][][] {
                {
                        {3, 0, 1, 0},
                        {3, 0, 4, 0, 3, 0, 4, 1},
                        {2, 0, 1, 0, 2, 1, 1, 0},
                        {3, 0, 3, 0},
                        {3, 0, 5, 0},
                        {3, 0, 1, 1},
                        {2, 0, 10, 0},
                        {3, 1, 2, 0},
                        {2, 0, 1, 0},
                        {2, 0, 10, 0},
                        {2, 1, 20, 1},
                        {3, 0, 5, 1},
                        {2, 0, 1, 2, 2, 1, 21, 1},
                        {3, 0, 1, 2},
                        {3, 0, 4, 2},
                        {2, 2, 2, 0},
                        {3, 0, 1, 3},
                        {2, 2, 10, 1},
                        {2, 0, 1, 5},
                        {2, 0, 20, 1},
                        {2, 2, 1, 0, 2, 0, 21, 1},
                        {2, 0, 21, 1},
                        {2, 0, 21, 1},
                        {2, 2, 1, 2},
                        {2, 2, 1, 2},
                        {2, 2, 23, 5},
                        {3, 0, 1, 4},
                        {2, 2, 23, 0, 2, 0, 21, 1},
                        {2, 2, 23, 2},
                        {2, 2, 23, 2}
                },

                {
                        {0, 0, 5, 11},
                        {3, 0, 6, 0},
                        {3, 0, 9, 0},
                        {1, 0, 1, 1},
                        {3, 0, 4, 3},
                        {3, 0, 4, 4},
                        {3, 0, 4, 5},
                        {3, 0, 1, 5},
                        {1, 0, 1, 1},
                        {3, 0, 6, 0},
                        {1, 0, 22, 0},
                        {0, 0, 5, 6},
                        {3, 0, 1, 6},
                        {0, 0, 1, 0},
                        {0, 0, 19, 5},
                        {0, 0, 10, 0},
                        {0, 0, 19, 5},
                        {0, 0, 11, 0},
                        {0, 0, 19, 5},
                        {0, 0, 12, 0},
                        {0, 0, 19, 5},
                        {0, 0, 13, 2},
                        {3, 0, 5, 3},
                        {0, 0, 1, 0},
                        {0, 0, 19, 5},
                        {0, 0, 14, 0},
                        {0, 0, 1, 2},
                        {2, 3, 1, 3},
                        {3, 0, 1, 15},
                        {2, 3, 1, 3},
                        {2, 3, 5, 7},
                        {2, 3, 1, 1},
                        {3, 0, 3, 1},
                        {0, 0, 5, 8},
                        {3, 0, 1, 18},
                        {2, 4, 3, 9, 2, 5, 2, 10},
                        {0, 0, 19, 5},
                        {0, 0, 10, 0},
                        {0, 0, 19, 5},
                        {0, 0, 11, 0},
                        {0, 0, 19, 5},
                        {0, 0, 12, 0},
                        {0, 0, 19, 5},
                        {0, 0, 13, 0},
                        {3, 0, 5, 3},
                        {0, 0, 1, 0},
                        {0, 0, 19, 7},
                        {0, 0, 17, 0},
                        {0, 0, 1, 0},
                        {0, 0, 5, 14},
                        {0, 0, 19, 9},
                        {0, 0, 16, 0},
                        {0, 0, 1, 0},
                        {0, 0, 19, 9},
                        {0, 0, 18, 0},
                        {0, 0, 1, 2},
                        {3, 0, 5, 0},
                        {3, 0, 1, 19},
                        {0, 0, 1, 0},
                        {0, 0, 5, 15},
                        {0, 0, 1, 2}
                },

                {
                        {0, 0, 5, 11},
                        {3, 0, 6, 0},
                        {3, 0, 9, 2},
                        {3, 0, 1, 10},
                        {3, 0, 7, 2},
                        {1, 2, 22, 2},
                        {1, 2, 22, 2}
                },

                {
                        {0, 0, 1, 0},
                        {2, 8, 4, 16},
                        {3, 0, 1, 11},
                        {2, 0, 1, 3, 2, 1, 1, 3},
                        {2, 0, 1, 3, 2, 1, 1, 3}
                },

                {
                        {0, 0, 5, 11},
                        {3, 0, 6, 0},
                        {3, 0, 9, 1},
                        {3, 0, 1, 7},
                        {3, 0, 7, 1},
                        {1, 1, 22, 0},
                        {1, 0, 22, 0}
                },

                {
                        {0, 0, 1, 0},
                        {3, 0, 8, 0},
                        {3, 0, 9, 1},
                        {3, 0, 1, 8},
                        {3, 0, 8, 1},
                        {1, 1, 22, 0},
                        {1, 0, 22, 0}
                },

                {
                        {0, 0, 1, 0},
                        {2, 3, 1, 3},
                        {2, 3, 4, 12},
                        {3, 0, 1, 9},
                        {2, 3, 1, 3},
                        {2, 3, 1, 3}
                },

                {
                        {0, 0, 5, 11},
                        {3, 0, 6, 0},
                        {3, 0, 9, 0},
                        {3, 0, 1, 12},
                        {3, 0, 7, 0},
                        {1, 0, 22, 0},
                        {1, 0, 22, 0}
                },

                {
                        {0, 0, 1, 0},
                        {2, 3, 1, 3},
                        {2, 6, 5, 17},
                        {3, 0, 1, 13},
                        {2, 3, 1, 3},
                        {2, 3, 1, 3}
                },

                {
                        {0, 0, 5, 11},
                        {3, 0, 6, 0},
                        {3, 0, 9, 2},
                        {3, 0, 1, 16},
                        {3, 0, 7, 2},
                        {1, 2, 22, 2},
                        {1, 2, 22, 2}
                },

                {
                        {0, 0, 1, 0},
                        {2, 3, 1, 3},
                        {2, 6, 5, 18},
                        {3, 0, 1, 17},
                        {2, 3, 1, 3},
                        {2, 3, 1, 3}
                },

                {
                        {0, 0, 1, 0},
                        {3, 0, 8, 0},
                        {3, 0, 9, 2},
                        {3, 0, 1, 14},
                        {3, 0, 8, 2},
                        {1, 2, 22, 0},
                        {1, 0, 22, 0}
                }
        };
                // Until startDemo runs, demoId is -1, so a setUp call before it takes the
                // Enemy.loadData branch.
                demoId = -1;
    }

    /**
     * Installs the enemy record table for the current demoId.
     */
    public static void setUp() {
        // This stride must match the 10-short records in demoEnemyInfo, because event 4 multiplies
        // record numbers by it.
        Enemy.recordSize = 10;
        // Demos 0 and 1 read their enemies from demoEnemyInfo. Every other demoId, including -1,
        // goes through Enemy.loadData with the index MapRenderer.rowOffsets[GameCanvas.groupIndex]
        // + GameCanvas.stageInGroup.
        if (demoId == 0 || demoId == 1) {
            Enemy.enemyInfo = demoEnemyInfo;
        }
        else {
            // A failed load is printed and setUp returns normally, with recordSize already set to
            // 10.
            try {
                Enemy.loadData(MapRenderer.rowOffsets[GameCanvas.groupIndex] + GameCanvas.stageInGroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
