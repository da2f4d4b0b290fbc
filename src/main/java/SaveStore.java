/*
 * Saves and restores game progress in three record stores, each holding a single record: player
 * and stage values, collected treasure ids with treasure factors, and mission progress. Each save
 * packs its values into a byte array with DataOutputStream. It then either adds the array as the
 * first record of a new store or overwrites record 1, and returns false if anything throws. Each
 * load reads record 1 back in the same order and writes straight into GameCanvas, its players[0]
 * and its missionManager, so each save and load pair must change together. draw() paints one of
 * two text screens chosen by screen, sized from the canvas passed to the constructor.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class SaveStore {

    /**
     * Strings listed one per row by draw() when screen is 0.
     */
    String[] keyCodes;

    String message;
    /**
     * Selects what draw() shows: 0 the keyCodes list, 1 memory figures, any other value nothing.
     */
    int screen;
    /**
     * Static, so the canvas from the most recent constructor call is used by every instance.
     */
    static GameCanvas hostCanvas;

    public SaveStore() {
    }

    public static boolean saveGame() {
        boolean saved;
        System.out.println("<saveGame>");
        RecordStore store = null;
        try {
            // The bytes are built before the store is opened, so a failure here leaves the stored
            // record as it was.
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(byteOut)).writeInt(GameCanvas.groupIndex);
            out.writeInt(GameCanvas.stageInGroup);
            out.writeInt(GameCanvas.lives);
            out.writeInt(GameCanvas.players[0].getBonus());
            out.writeInt(GameCanvas.players[0].getShield());
            out.writeInt(GameCanvas.players[0].getGold());
            out.writeInt(GameCanvas.players[0].getMaxHealth());
            out.writeInt(GameCanvas.players[0].getHealth());
            out.writeInt(GameCanvas.players[0].getMaxEnergy());
            out.writeInt(GameCanvas.players[0].getEnergy());
            System.out.println(new StringBuffer().append("dander=").append(GameCanvas.players[0].getEnergy()).toString());
            System.out.println(new StringBuffer().append("maxDander=").append(GameCanvas.players[0].getMaxEnergy()).toString());
            // No length is written, so itemCounts must have the same length when the record is
            // read back.
            for (int i = 0; i < GameCanvas.itemCounts.length; i++) {
                out.writeInt(GameCanvas.itemCounts[i]);
            }
            out.writeInt(GameCanvas.players[0].level);
            Player player;
            out.writeInt((player = GameCanvas.players[0]).experience);
            out.writeInt(GameCanvas.players[0].levelUps);
            Player player1;
            out.writeInt((player1 = GameCanvas.players[0]).score);
            byte[] data = byteOut.toByteArray();
            byteOut.close();
            out.close();
            // Record ids in a record store start at 1, so the first addRecord creates the record 1
            // that later saves overwrite with setRecord.
            if ((store = RecordStore.openRecordStore("ZD", true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            saved = true;
        } catch (Exception ex) {
            close(store);
            System.out.println(new StringBuffer().append("save game err--------").append(ex).toString());
            saved = false;
        }
        return saved;
    }

    public static final boolean readGame() {
        System.out.println("<readGame>");
        int step = 0;
        RecordStore store = null;
        try {
            // Opening with create false throws when no store exists, and that path ends in the
            // catch and returns false.
            if ((store = RecordStore.openRecordStore("ZD", false)) == null) {
                return false;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(byteIn);
            // step moves from 0 to 1 once the record is in hand, so the error log shows whether
            // opening or reading failed.
            step = 1;
            // Values are applied as they are read, so a record that ends early throws EOFException
            // with the earlier fields already changed.
            GameCanvas.groupIndex = in.readInt();
            GameCanvas.stageInGroup = in.readInt();
            GameCanvas.lives = in.readInt();
            GameCanvas.players[0].setBonus(in.readInt());
            GameCanvas.players[0].setShield(in.readInt());
            GameCanvas.players[0].setGold(in.readInt());
            GameCanvas.players[0].setMaxHealth(in.readInt());
            GameCanvas.players[0].setHealth(in.readInt());
            System.out.println(new StringBuffer().append("--blood=").append(GameCanvas.players[0].getHealth()).toString());
            System.out.println(new StringBuffer().append("--maxblood=").append(GameCanvas.players[0].getMaxHealth()).toString());
            GameCanvas.players[0].setMaxEnergy(in.readInt());
            GameCanvas.players[0].setEnergy(in.readInt());
            System.out.println(new StringBuffer().append("--dander=").append(GameCanvas.players[0].getEnergy()).toString());
            System.out.println(new StringBuffer().append("--maxDander=").append(GameCanvas.players[0].getMaxEnergy()).toString());
            for (int i = 0; i < GameCanvas.itemCounts.length; i++) {
                GameCanvas.itemCounts[i] = in.readInt();
            }
            GameCanvas.players[0].level = in.readInt();
            Player player = GameCanvas.players[0];
            int i = in.readInt();
            player.experience = i;
            GameCanvas.players[0].levelUps = in.readInt();
            GameCanvas.players[0].score = in.readInt();
            byteIn.close();
            in.close();
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            close(store);
            System.err.println(new StringBuffer().append("E: ").append(ex).append(" debug=").append(step).toString());
            return false;
        }
    }

    public static boolean saveTreasures() {
        boolean saved;
        RecordStore store = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(byteOut)).writeInt(GameCanvas.treasureIds.size());
            for (int i = 0; i < GameCanvas.treasureIds.size(); i++) {
                if (GameCanvas.treasureIds.size() > 0) {
                    out.writeUTF((String) GameCanvas.treasureIds.elementAt(i));
                }
            }
            for (int i = 0; i < GameCanvas.treasureFactors.length; i++) {
                out.writeInt(GameCanvas.treasureFactors[i]);
            }
            byte[] data = byteOut.toByteArray();
            byteOut.close();
            out.close();
            if ((store = RecordStore.openRecordStore("BaoWu", true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            saved = true;
        } catch (Exception ex) {
            close(store);
            saved = false;
        }
        return saved;
    }

    public static final boolean loadTreasures() {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore("BaoWu", false)) == null) {
                return false;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(byteIn);
            // Clearing first makes a load replace the ids rather than add to them.
            GameCanvas.treasureIds.removeAllElements();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String s = in.readUTF();
                GameCanvas.treasureIds.addElement(s);
            }
            for (int i = 0; i < GameCanvas.treasureFactors.length; i++) {
                GameCanvas.treasureFactors[i] = in.readInt();
            }
            byteIn.close();
            in.close();
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            close(store);
            return false;
        }
    }

    /**
     * The format is the current mission, an entry count, then each entry's key, array length and
     * ints. After that come missionStates, completedCount and missionTarget.
     */
    public static boolean saveTask() {
        boolean saved;
        RecordStore store = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(byteOut)).writeInt(GameCanvas.missionManager.getCurrentMission());
            // Both enumerations walk the same table with no change in between, so the n-th key
            // pairs with the n-th array.
            Enumeration missionKeys = GameCanvas.missionManager.progress.keys();
            Enumeration missionCounts = GameCanvas.missionManager.progress.elements();
            out.writeInt(GameCanvas.missionManager.progress.size());
            while (missionKeys.hasMoreElements()) {
                out.writeUTF((String) missionKeys.nextElement());
                int[] arr;
                out.writeInt((arr = (int[]) missionCounts.nextElement()).length);
                for (int i = 0; i < arr.length; i++) {
                    out.writeInt(arr[i]);
                }
            }
            for (int i = 0; i < GameCanvas.missionManager.missionStates.length; i++) {
                out.writeInt(GameCanvas.missionManager.missionStates[i]);
            }
            out.writeInt(GameCanvas.missionManager.completedCount);
            out.writeInt(MissionManager.missionTarget);
            byte[] data = byteOut.toByteArray();
            byteOut.close();
            out.close();

            if ((store = RecordStore.openRecordStore("task", true)).getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            saved = true;
        } catch (Exception ex) {
            close(store);
            saved = false;
        }
        return saved;
    }

    public static final boolean loadTask() {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore("task", false)) == null) {
                return false;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(byteIn);
            // Mirrors saveTask(): mission, entry count, entries, missionStates, completedCount,
            // missionTarget.
            GameCanvas.missionManager.setCurrentMission(in.readInt());
            int count = in.readInt();
            // Entries go into the existing progress table without clearing it, so keys missing
            // from the record keep their current arrays and matching keys are replaced.
            for (int i = 0; i < count; i++) {
                String s = in.readUTF();
                int length;
                int[] arr = new int[length = in.readInt()];
                for (int j = 0; j < arr.length; j++) {
                    arr[j] = in.readInt();
                    // Ends up holding the last int of the last entry read, and stays unchanged
                    // when every entry is empty.
                    MissionManager.progressCount = arr[j];
                }
                // Appending an empty string gives a new String with the same text as s.
                GameCanvas.missionManager.progress.put(new StringBuffer().append(s).append("").toString(), arr);
            }
            for (int i = 0; i < GameCanvas.missionManager.missionStates.length; i++) {
                GameCanvas.missionManager.missionStates[i] = in.readInt();
            }
            GameCanvas.missionManager.completedCount = in.readInt();
            MissionManager.missionTarget = in.readInt();
            byteIn.close();
            in.close();
            store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            close(store);
            return false;
        }
    }

    /**
     * Closes a store that a failed read or write left open. A null store, when the open itself
     * failed, is passed over.
     */
    private static void close(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public void draw(Graphics g) {

        // Screen 0 fills a black box inset 3 pixels from the canvas edge, centres a title at y 20
        // and lists keyCodes 20 pixels apart from y 30, so eight codes reach y 170.
        switch (screen) {
            case 0:
                g.setColor(0);
                g.fillRect(3, 3, hostCanvas.getWidth() - 6, hostCanvas.getHeight() - 6);
                g.setColor(0xfff000);
                g.drawString("功能键列表", hostCanvas.getWidth() >> 1, 20, Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < keyCodes.length; i++) {
                    g.drawString(keyCodes[i], 6, 30 + i * 20, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 1:
                g.setColor(0xfff000);
                // The figures are read before System.gc() runs, so they show memory before this
                // call's collection.
                g.drawString(new StringBuffer().append("totalMemory:").append(Runtime.getRuntime().totalMemory()).toString(), 5, hostCanvas.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
                g.drawString(new StringBuffer().append("freeMemory").append(Runtime.getRuntime().freeMemory()).toString(), 5, (hostCanvas.getHeight() >> 1) + 20, Graphics.LEFT | Graphics.TOP);
                System.gc();
                break;
            default:
                break;
        }
    }

    public SaveStore(GameCanvas hostCanvas) {
        keyCodes = new String[]{"2264948", "6342486", "377", "54243", "943", "7426", "4664", "6464"};
        message = "";
        // Starting at -1 makes draw() show nothing until screen is set to 0 or 1.
        screen = -1;
        SaveStore.hostCanvas = hostCanvas;
        new StringBuffer();
    }
}
