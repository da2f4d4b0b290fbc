/**
 * Runs one resource-loading job on a new thread and reports its end through running. startLoad
 * stores the job number and sets running before starting the thread, so a polling caller sees true
 * until the job ends; run clears it when the job finishes, also after an exception. Job 2 loads
 * menu and interface images, job 4 loads a stage in one of two orders depending on whether a demo
 * is running.
 */
public final class ResourceLoader implements Runnable {
    /**
     * Volatile because the loader thread clears it while another thread polls it.
     */
    public static volatile boolean running;
    public static byte targetState;

    public final void startLoad(byte stage) {
        ResourceLoader.targetState = stage;
        ResourceLoader.running = true;
        // Each call starts a new thread that reads the static targetState, so a second call before
        // the first job begins can change which job that thread runs.
        new Thread(this).start();
    }

    public final void run() {
        try {
            // Any other job number loads nothing and only clears running.
            switch (ResourceLoader.targetState) {
                case 2: {
                    try {
                        GameCanvas.loadMenuImages();
                        GameCanvas.loadDialogImages();
                        GameCanvas.loadButtonImages();
                        GameCanvas.loadHeadImages();
                        GameCanvas.loadShopImages();
                        GameCanvas.loadGameMenuImages();
                        GameCanvas.loadCloudImages();
                    }
                    catch (Exception e) {
                        System.out.println("load ex = " + e);
                    }
                    break;
                }
                case 4: {
                    // The System.gc() calls between steps request collection before the next load.
                    System.gc();
                    System.gc();
                    // The demo path sets up the script first, loads no enemy data and calls
                    // GameCanvas.initGame just before trap data.
                    if (DemoScript.isRunning()) {
                        DemoScript.setUp();
                        System.gc();
                        Actor.loadActorData();
                        System.gc();
                        GameCanvas.mapView.loadScene(GameCanvas.groupIndex, GameCanvas.stageInGroup);
                        System.gc();
                        Actor.loadImages();
                        System.gc();
                        System.gc();
                        Role.loadImages();
                        Goods.loadData();
                        System.gc();
                        Effect.reset();
                        System.gc();
                        Bullet.loadData();
                        System.gc();
                        GameCanvas.loadStatebarImages();
                        System.gc();
    
                        GameCanvas.initGame();
                        TrapSprite.loadTrapData();
                        System.gc();
                    }
                    else {
                        // Normal play loads enemy data for the stage and never calls initGame.
                        System.gc();
    					Actor.loadActorData();
    					System.gc();
                        // Enemy data is indexed by the group's row offset plus the stage
                        // (stageInGroup). An offset of 3 with stage 1 loads entry 4.
                        Enemy.loadData(MapRenderer.rowOffsets[GameCanvas.groupIndex] + GameCanvas.stageInGroup);
                        System.gc();
                        GameCanvas.mapView.loadScene(GameCanvas.groupIndex, GameCanvas.stageInGroup);
                        System.gc();
                        Actor.loadImages();
                        System.gc();
                        Effect.reset();
                        System.gc();
                        TrapSprite.loadTrapData();
                        System.gc();
                        Goods.loadData();
                        System.gc();
                        Role.loadImages();
                        System.gc();
                        Bullet.loadData();
                        System.gc();
                        GameCanvas.loadStatebarImages();
                        System.gc();
                    }
    
                    break;
                }
            }
            ResourceLoader.running = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A failed stage 4 step still ends the load, so the loading bar does not wait for ever.
            ResourceLoader.running = false;
        }
    }
}
