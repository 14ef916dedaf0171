package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads the plain-text data files: UTF-8, a line "[name]" starts a section, other lines are
 * rows of TAB-separated fields; empty lines and lines starting with '#' are skipped.
 */
public final class SceneLoader {

    private static SceneLoader instance;

    /** The rows of the last load, each a String[]. */
    private Object[][] table;
    /** The scenes of the last loadScenes: a scene is a list of number rows. */
    private short[][][] scenes;

    private SceneLoader() {
    }

    public static SceneLoader getInstance() {
        if (instance == null)
            instance = new SceneLoader();
        return instance;
    }

    /**
     * Keeps the rows of the section of path + ".txt"; false when the file or the section is
     * missing.
     */
    public final boolean load(String path, String section) {
        Vector rows = readSection(path, section);
        if (rows == null)
            return false;
        table = new Object[rows.size()][];
        rows.copyInto(table);
        return true;
    }

    public final Object[][] getTable() {
        return table;
    }

    /**
     * Keeps the scenes of the section of path + ".txt": a row "scene" starts the next scene,
     * the other rows are numbers. False when the file or the section is missing.
     */
    public final boolean loadScenes(String path, String section) {
        Vector rows = readSection(path, section);
        if (rows == null)
            return false;
        Vector sceneList = new Vector();
        Vector current = null;
        for (int i = 0; i < rows.size(); ++i) {
            String[] fields = (String[])rows.elementAt(i);
            if (fields[0].equals("scene")) {
                current = new Vector();
                sceneList.addElement(current);
                continue;
            }
            short[] numbers = new short[fields.length];
            for (int j = 0; j < fields.length; ++j)
                numbers[j] = (short)Integer.parseInt(fields[j].trim());
            current.addElement(numbers);
        }
        scenes = new short[sceneList.size()][][];
        for (int i = 0; i < scenes.length; ++i) {
            Vector scene = (Vector)sceneList.elementAt(i);
            scenes[i] = new short[scene.size()][];
            scene.copyInto(scenes[i]);
        }
        return true;
    }

    public final short[][][] getScenes() {
        return scenes;
    }

    public final void close() {
        table = null;
        scenes = null;
    }

    /**
     * The rows of one section as String[] field lists, or null when the file can't be read or
     * has no such section.
     */
    private Vector readSection(String path, String section) {
        InputStream in = getClass().getResourceAsStream(path + ".txt");
        if (in == null)
            return null;
        StringBuffer text = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[512];
            int count;
            while ((count = reader.read(buffer, 0, buffer.length)) > 0)
                text.append(buffer, 0, count);
            reader.close();
        } catch (IOException e) {
            return null;
        }

        String all = text.toString();
        Vector rows = null;
        boolean inSection = false;
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0)
                end = all.length();
            String line = all.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#')
                continue;
            if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
                inSection = line.substring(1, line.length() - 1).equals(section);
                if (inSection && rows == null)
                    rows = new Vector();
                continue;
            }
            if (inSection)
                rows.addElement(split(line));
        }
        return rows;
    }

    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        int tab;
        while ((tab = line.indexOf('\t', start)) >= 0) {
            fields.addElement(line.substring(start, tab));
            start = tab + 1;
        }
        fields.addElement(line.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }
}
