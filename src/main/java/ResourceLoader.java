/**
 * Loads resources on a new thread. Callers poll running, which is set before the thread starts.
 */
public final class ResourceLoader implements Runnable {
    public static boolean running;
    public static byte loadStage;

    public final void startLoad(byte stage) {
        // Assigned before start(), so the new thread sees this stage.
        ResourceLoader.loadStage = stage;
        ResourceLoader.running = true;
        new Thread(this).start();
    }

    public final void run() {
        try {
            switch (ResourceLoader.loadStage) {
                case 2: {
                    // Stage 2 logs any load failure and still clears running.
                    try {
                        GameCanvas.loadBase();
                        GameCanvas.loadUi();
                        GameCanvas.loadPlayer();
                        GameCanvas.loadEnemies();
                        GameCanvas.loadItems();
                        GameCanvas.loadMaps();
                        GameCanvas.loadExtras();
                    }
                    catch (Exception e) {
                        System.out.println("load ex = " + e);
                    }
                    break;
                }
                case 4: {
                    // Each System.gc call requests a collection between large loads, so data
                    // dropped by one step can be reclaimed before the next allocates.
                    System.gc();
                    System.gc();
                    // The demo path and the normal path load the same groups in different orders.
                    // Only the demo path calls initGame, and only the normal path loads enemy
                    // data.
                    if (DemoScript.isRunning()) {
                        DemoScript.setUp();
                        System.gc();
                        Actor.loadActorData();
                        System.gc();
                        GameCanvas.mapRenderer.loadScene(GameCanvas.levelIndex, GameCanvas.subLevel);
                        System.gc();
                        Actor.loadImages();
                        System.gc();
                        System.gc();
                        Stats.loadImages();
                        Goods.loadData();
                        System.gc();
                        Effect.reset();
                        System.gc();
                        Upgrades.reset();
                        System.gc();
                        GameCanvas.loadHud();
                        System.gc();
    
                        GameCanvas.initGame();
                        TrapSprite.loadTrapData();
                        System.gc();
                    }
                    else {
                        System.gc();
    					Actor.loadActorData();
    					System.gc();
                        // Enemy data is indexed by the level's row offset plus the sub-level. An
                        // offset of 5 with sub-level 1 loads entry 6.
                        Enemy.loadData(MapRenderer.rowOffsets[GameCanvas.levelIndex] + GameCanvas.subLevel);
                        System.gc();
                        GameCanvas.mapRenderer.loadScene(GameCanvas.levelIndex, GameCanvas.subLevel);
                        System.gc();
                        Actor.loadImages();
                        System.gc();
                        Effect.reset();
                        System.gc();
                        TrapSprite.loadTrapData();
                        System.gc();
                        Goods.loadData();
                        System.gc();
                        Stats.loadImages();
                        System.gc();
                        Upgrades.reset();
                        System.gc();
                        GameCanvas.loadHud();
                        System.gc();
                    }
    
                    break;
                }
            }
            // Any stage other than 2 or 4 loads nothing and only clears the flag.
            ResourceLoader.running = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
