/*
 * Runs eight missions through the values in missionStates: 0 waiting, 1 active, 2 done.
 * activateMission starts a mission once its stage condition holds, and beginMission then shows its
 * first objective text, runs its start demo or event and puts a zeroed counter array in progress
 * under the mission id string. recordKill raises those counters by requirement kind and calls
 * checkCompletion, which marks an active mission done when its counters meet their thresholds.
 * finishMission then shows the second objective text, runs the finish demo or event, drops the
 * counters and saves.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class MissionManager {
    /**
     * Last stage passed to activateMission or recordKill; checkCompletion compares requirement
     * stages against it.
     */
    private int stage;
    /**
     * Changed only by beginMission when it creates a new progress entry, and by setCurrentMission;
     * resetProgress acts on this mission.
     */
    private int currentMission = 0;
    /**
     * Maps a mission id string such as "2" to an int[] with one counter per requirement triple.
     */
    public Hashtable progress = new Hashtable();
    public int[] missionStates = new int[8];
    public int completedCount = 0;
    /**
     * Set when any counter reaches its threshold; nothing here clears it.
     */
    public boolean targetReached = false;
    /**
     * Columns per mission: 0 its id, 1 start row in conditions and requirements, 2 completion row
     * in requirements, 3 start event, 5 finish event, 6 start demo, 7 finish demo; -1 means none.
     */
    private int[][] missionLinks = {
        {0, 0, 0, -1, 1, -1, 4, 5},
        {1, 1, 1, -1, -1, -1, 6, -1},
        {2, 2, 2, -1, -1, -1, 2, 11},
        {3, 3, 3, -1, -1, -1, 3, -1},
        {4, 4, 4, -1, -1, -1, 7, -1},
        {5, 5, 5, -1, -1, -1, 8, -1},
        {6, 6, 6, -1, -1, -1, 9, -1},
        {7, 7, 7, -1, -1, -1, 10, -1}
    };
    /**
     * Threshold taken from the start row by activateMission.
     */
    static int missionTarget = 0;
    /**
     * Latest counter value from recordKill kinds 0 and 1; zeroed on completion and reset.
     */
    static int progressCount = 0;
    /**
     * Rows of {kind, mission id, stage}: a mission starts only at that stage, and kind 2 also
     * needs the named mission done.
     */
    private int[][] conditions = {
        {0, 1, 4},
        {1, 1, 1},
        {0, 1, 3},
        {1, 1, 7},
        {0, 1, 4},
        {1, 1, 6},
        {0, 1, 3},
        {1, 1, 9},
        {0, 1, 3},
        {1, 1, 9},
        new int[0],
        new int[0]
    };

    /**
     * Rows of triples {kind, threshold, stage}; n triples give n counters, but only the first
     * triple's kind is read. A negative stage matches any stage.
     */
    private int[][] requirements = { {0, 30, 5}, {5, 0, -1}, {1, 10, 6}, {5, 0, -1},
    					{3, 14, 11}, {5, 0, -1}, {3, 29, 11}, {5, 0, -1},new int[0], new int[0]
    };
    public static String currentObjective = "";
    /**
     * Per mission, {text while active, text after finishing}.
     */
    private String[][] objectiveTexts = {
        {"杀死山贼", "寻找凤凰"},
        {"寻找凤凰", "寻找凤凰"},
        {"收集10颗菩提种子", "寻找风雷二神"},
        {"寻找风雷二神", "寻找风雷二神"},
        {"升级", "寻找四臂神兽"},
        {"寻找四臂神兽", "寻找四臂神兽"},
        {"升级", "寻找李靖 "},
        {"寻找李靖", "寻找李靖"}
    };
    public String[] labels = null;

    public final void activateMission(int id, int stage) {
        this.stage = stage;
        // A finished mission is never restarted.
        if (this.missionStates[id] == 2) {
            return;
        }
        this.missionStates[id] = 0;
        int i = id;
        if (this.missionStates[i] != 0) {
            return;
        }
        if (this.missionLinks[i][1] != -1) {
            int conditionRow = this.missionLinks[i][1];
            // Kinds 0, 1 and 3 publish the threshold, for mission 0 the 30 of row {0, 30, 5}.
            switch (this.requirements[conditionRow][0]) {
                case 0:
                    missionTarget = this.requirements[conditionRow][1];
                    break;
                case 1:
                    missionTarget = this.requirements[conditionRow][1];
                    break;
                case 3:
                    missionTarget = this.requirements[conditionRow][1];
            }
            boolean ready = false;
            // Mission 0 uses conditions row {0, 1, 4}, so it starts only when stage is 4;
            // otherwise it stays at 0 and a later call can retry.
            if (this.stage == this.conditions[conditionRow][2]) {
                switch (this.conditions[conditionRow][0]) {
                    case 0:
                    case 1: {
                        ready = true;
                        break;
                    }
                    case 2: {
                        ready = (this.missionStates[this.conditions[conditionRow][1]] == 2);
                        break;
                    }
                }
            }
            if (ready) {
                this.missionStates[i] = 1;
                this.beginMission(i);
            }
        } else {
            // A mission without a start row begins at once, whatever the stage.
            this.missionStates[i] = 1;
            this.beginMission(i);
        }
    }

    public final boolean hasActiveMission() {
        for (int i = 0; i < this.missionStates.length; ++i) {
            if (this.missionStates[i] == 1) {
                return true;
            }
        }
        return false;
    }

    public final void checkCompletion() {
        Enumeration<Object> keys = this.progress.keys();
        while (keys.hasMoreElements()) {
            int missionId;
            // Only active missions are checked; key strings are parsed back to mission ids.
            if (this.missionStates[missionId = Integer.parseInt(keys.nextElement().toString())] != 1) {
                continue;
            }
            if (this.missionLinks[missionId][2] != -1) {
                int reqIndex = this.missionLinks[missionId][2];
                boolean done = false;
                // Counters are judged only at the row's stage, or at any stage when that field is
                // negative.
                if (this.requirements[reqIndex][2] < 0 || this.stage == this.requirements[reqIndex][2]) {
                    Enumeration<int[]> values;
                    if (!(values = this.progress.elements()).hasMoreElements()) {
                        done = false;
                    } else {
                        int[] counts = (int[]) this.progress.get(missionId + "");
                        // every entry has to meet its requirement
                        done = true;
                        for (int j = 0; j < counts.length; ++j) {
                            // Every counter uses the first triple's kind; the threshold for
                            // counter j sits at j*3+1.
                            switch (this.requirements[reqIndex][0]) {
                                case 0: {
                                    System.out.println("value[i] = " + counts[j]);
                                	if (counts[j] >= this.requirements[reqIndex][j * 3 + 1]) {
                                      this.targetReached = true;
                                  }else
                                  	done = false;
                                    break;
                                }
                                case 1: {
                                    if (counts[j] >= this.requirements[reqIndex][j * 3 + 1]) {
                                        this.targetReached = true;
                                    } else {
                                        done = false;
                                    }
                                    break;
                                }
                                // Kind 2 never completes here.
                                case 2: {
                                    done = false;
                                    break;
                                }
                                case 3: {
                                    // Kind 3 compares the first player's gold with the threshold
                                    // instead of the counter.
                                    if (GameCanvas.players[0].gold < this.requirements[reqIndex][j * 3 + 1]) {
                                        done = false;
                                    }
                                    break;
                                }
                                case 4:
                                // Kinds 4 and 5 need nothing, so mission 1 with row {5, 0, -1}
                                // completes on the first check while active.
                                case 5: {
                                    break;
                                }
                                default: {
                                    done = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Only this path calls GameCanvas.onMissionComplete; a mission without a
                // completion row finishes without it.
                if (done) {
                    this.missionStates[missionId] = 2;
                    GameCanvas.onMissionComplete();
                    progressCount = 0;
                    this.finishMission(missionId);
                } else {
                    if (this.missionLinks[missionId][6] == -1) {
                        continue;
                    }
                    continue;
                }
            } else {
                this.missionStates[missionId] = 2;
                this.finishMission(missionId);
            }
        }
    }

    public final void resetProgress() {
        int currentMission;
        // Acts only while the current mission is active.
        if (this.missionStates[currentMission = this.currentMission] != 1) {
            return;
        }
        // Replaces the counters with a zeroed array of the same size, then saves.
        this.progress.remove(currentMission + "");
        progressCount = 0;
        this.currentMission = currentMission;
        int i = this.missionLinks[currentMission][2];
        int[] value = new int[this.requirements[i].length / 3];
        this.progress.put(currentMission + "", value);
        SaveStore.saveTask();
    }

    private void beginMission(int currentMission) {
        System.out.println("mission info id = " + currentMission);
        currentObjective = this.objectiveTexts[currentMission][0];
        // A start demo takes precedence over a start event; at most one runs.
        if (this.missionLinks[currentMission][6] != -1) {
            DemoScript.startDemo(this.missionLinks[currentMission][6]);
        } else if (this.missionLinks[currentMission][3] != -1) {
            GameCanvas.runEvent(this.missionLinks[currentMission][3], null);
        }
        // An existing entry is kept, so counters survive reactivation.
        if (!this.progress.containsKey(currentMission + "")) {
            this.currentMission = currentMission;
            int i = this.missionLinks[currentMission][2];
            // A row of one triple, such as {0, 30, 5}, gives one counter.
            int[] value = new int[this.requirements[i].length / 3];
            this.progress.put(currentMission + "", value);
        }
    }

    private void finishMission(int currentMission) {
        currentObjective = this.objectiveTexts[currentMission][1];
        // Finish demo first, else finish event.
        if (this.missionLinks[currentMission][7] != -1) {
            DemoScript.startDemo(this.missionLinks[currentMission][7]);
        } else if (this.missionLinks[currentMission][5] != -1) {
            GameCanvas.runEvent(this.missionLinks[currentMission][5], null);
        }
        ++this.completedCount;
        if (this.progress.containsKey(currentMission + "")) {
            this.progress.remove(currentMission + "");
        }
        SaveStore.saveTask();
    }

    public final void recordKill(int stage, int x, int y, int z) {
        this.stage = stage;
        Enumeration<Object> keys = this.progress.keys();
        // Keys and values are walked side by side, pairing each key with the value at the same
        // position.
        Enumeration<int[]> elements = this.progress.elements();
        while (keys.hasMoreElements()) {
            int missionId = Integer.parseInt(keys.nextElement().toString());
            int[] value = elements.nextElement();
            // Counters grow for every mission holding an entry, whatever its state.
            for (int i = 0; i < value.length; ++i) {
                switch (this.requirements[this.missionLinks[missionId][2]][0]) {
                    case 0: {
                        // Kind 0 counts only kills at the triple's stage: for row {0, 30, 5} only
                        // stage 5 counts, and 30 are needed.
                        if (this.requirements[this.missionLinks[missionId][2]][i * 3 + 2] == stage) {
                            ++value[i];
                            this.progress.put(missionId + "", value);
                            progressCount = value[i];
                            this.checkCompletion();
                            System.out.println("KILL_NUM_ENEMY_NUM = ");
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.requirements[this.missionLinks[missionId][2]][i * 3 + 2] == stage) {
                            ++value[i];
                            this.progress.put(missionId + "", value);
                            progressCount = value[i];
                            int freeSlot;
                            if ((freeSlot = GameCanvas.findFreeIndex(GameCanvas.particles)) != -1) {
                                // Kind 1 also shows a pickup particle at the kill point when a
                                // particle slot is free.
                                GameCanvas.particles[freeSlot].start(freeSlot, 16, x, y, z, y, "得到物品", 0);
                            }
                            this.checkCompletion();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // Kind 2 counts but never triggers a completion check.
                        if (this.requirements[this.missionLinks[missionId][2]][i * 3 + 2] == stage) {
                            ++value[i];
                            this.progress.put(missionId + "", value);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        // Kinds 3 and 5 count on every call, whatever the stage; kind 4 is never
                        // counted.
                        ++value[i];
                        this.progress.put(missionId + "", value);
                        this.checkCompletion();
                        break;
                    }
                    case 5: {
                        ++value[i];
                        this.progress.put(missionId + "", value);
                        this.checkCompletion();
                        break;
                    }
                }
            }
        }
    }

    public final int getCurrentMission() {
        return this.currentMission;
    }

    public final void setCurrentMission(int currentMission) {
        this.currentMission = currentMission;
    }
}
