package unnamed;

import java.io.IOException;
import java.util.Vector;

import game.Weapon;

/**
 * The level: section [level] of dataPaths[3] + "level.txt". Each row starts with its key: start,
 * stats, bounds, throwables, anim, reload, enemy, item (see the file).
 */
public final class LevelData {
    /** The player's eye x y z, then the point it faces. */
    public static float[] start;
    /** Health, speed, 0, turn, pitch step, 0, score, experience: what Shooter.spawn takes. */
    public static short[] savedStats;
    /** minX, minZ, maxX, maxZ of the ground the player may walk on. */
    public static float[] bounds;
    public static int throwables;
    /** By 3 + weapon model: ten {first frame, last frame} ranges, one per Shooter state. */
    public static short[][][] animationTables;
    /** Rows {kind, x, z}. */
    public static short[][] enemies;
    /** Rows {kind, value, x, z}; kind 0 heal, 1 max health, 2 power-up, 3 weapon, 4 throwable. */
    public static short[][] items;

    /** The level can be read once c.txt has given the tables. */
    public static boolean isReady() {
        return ResourceCache.tables != null;
    }

    /** Reads the level and builds Weapon.reloadFrameTables; IOException when the file is missing. */
    public static void load() throws IOException {
        SceneLoader loader = SceneLoader.getInstance();
        if (!loader.load(ResourceCache.dataPaths[3] + "level", "level")) {
            throw new IOException("cannot find level.txt");
        }
        Object[][] rows = loader.getTable();
        loader.close();
        Vector animations = new Vector();
        Vector reloads = new Vector();
        Vector enemyRows = new Vector();
        Vector itemRows = new Vector();
        int tableCount = 0;
        int modelCount = 0;
        for (int row = 0; row < rows.length; row++) {
            String[] fields = (String[]) rows[row];
            short[] values = parse(fields);
            if (fields[0].equals("start")) {
                start = new float[6];
                for (int index = 0; index < 6; index++) {
                    start[index] = values[index];
                }
            } else if (fields[0].equals("stats")) {
                savedStats = values;
            } else if (fields[0].equals("bounds")) {
                bounds = new float[4];
                for (int index = 0; index < 4; index++) {
                    bounds[index] = values[index];
                }
            } else if (fields[0].equals("throwables")) {
                throwables = values[0];
            } else if (fields[0].equals("anim")) {
                animations.addElement(values);
                tableCount = Math.max(tableCount, values[0] + 1);
            } else if (fields[0].equals("reload")) {
                reloads.addElement(values);
                modelCount = Math.max(modelCount, values[0] + 1);
            } else if (fields[0].equals("enemy")) {
                enemyRows.addElement(values);
            } else if (fields[0].equals("item")) {
                itemRows.addElement(values);
            }
        }
        animationTables = new short[tableCount][][];
        for (int index = 0; index < animations.size(); index++) {
            short[] values = (short[]) animations.elementAt(index);
            short[][] ranges = new short[10][2];
            for (int range = 0; range < 10; range++) {
                ranges[range][0] = values[1 + range * 2];
                ranges[range][1] = values[2 + range * 2];
            }
            animationTables[values[0]] = ranges;
        }
        // Rows {model, stage, frames...}: a model gets as many stages as its highest stage
        // number says, and a stage without a row skips no frames.
        int[] stageCounts = new int[modelCount];
        for (int index = 0; index < reloads.size(); index++) {
            short[] values = (short[]) reloads.elementAt(index);
            stageCounts[values[0]] = Math.max(stageCounts[values[0]], values[1] + 1);
        }
        Weapon.reloadFrameTables = new short[modelCount][][];
        for (int model = 0; model < modelCount; model++) {
            Weapon.reloadFrameTables[model] = new short[stageCounts[model]][0];
        }
        for (int index = 0; index < reloads.size(); index++) {
            short[] values = (short[]) reloads.elementAt(index);
            short[] frames = new short[values.length - 2];
            System.arraycopy(values, 2, frames, 0, frames.length);
            Weapon.reloadFrameTables[values[0]][values[1]] = frames;
        }
        enemies = new short[enemyRows.size()][];
        enemyRows.copyInto(enemies);
        items = new short[itemRows.size()][];
        itemRows.copyInto(items);
    }

    /** The numbers after a row's key. */
    private static short[] parse(String[] fields) {
        short[] values = new short[fields.length - 1];
        for (int index = 0; index < values.length; index++) {
            values[index] = Short.parseShort(fields[index + 1].trim());
        }
        return values;
    }
}
