package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton cache of UI images and named scenes.
 */
public final class AssetCache extends ResourceCache {
    
    /**
     * Created on the first getInstance call and kept for the life of the application.
     */
    private static AssetCache instance;
    
    private Hashtable namedObjects = new Hashtable();
    private Vector    activeObjects = new Vector();
	
    private AssetCache() {
    }
    
    /**
     * Return the single AssetCache instance, creating it on first use.
     */
    public static AssetCache getInstance() {
        if (instance == null)
            instance = new AssetCache();
        return instance;
    }
    
    // Private variables used by the +AssetCache+ class.
    private Image[]  images;
    
    /**
     * Clear out all images from memory.
     */
    public final void clearImages() {
        // Empties the slots but keeps the array length, so later getImage calls reload from file.
        if (images == null)
            return;
        
        for (int current = 0; current < images.length; ++current)
            images[current] = null;
        System.gc();
    }
    
    /**
     * Allocate the image array and clear out all images 
     * to start brand new which will force them to load.
     */
    public final boolean allocateImages(int number) {
        // The old array is dropped and collected first, so its images can be reclaimed before the
        // new array is allocated. Always returns true.
        images = null;
        System.gc();
        images = new Image[number];
        
        return true;
    }
    
    /**
     * Prepares scenes from an existing scene file and registers each
     * under the matching name from the layer list.
     */
    public final void loadLayers(String sceneFileName, Object[] layerList) {
        SceneLoader loader = SceneLoader.getInstance();
        short[][][] scenes = null;
        if (loader.loadScenes(ResourceCache.pathPrefixes[5] + sceneFileName, "3d"))
            scenes = loader.getScenes();
        // Layer name i is registered to scene i of the file, so layerList must not be longer than
        // the scene list. A name already registered is replaced. A missing file registers nothing.
        for (int i = 0; scenes != null && i < layerList.length; ++i) {
            Scene scene = new Scene();
            scene.init(scenes[i], getTileWidth(), getTileHeight());
            register((String)(layerList[i]), scene);
        }
    }
    
    /**
     * Get the image from memory or load it in and return it.
     */
    public final Image getImage(int id) {
        // -1 means no image. Otherwise allocateImages must have run and id must be below its
        // count. A missing image is loaded once from "ui_" + id (id 12 loads "ui_12") and cached
        // until cleared.
        if (id == -1)
            return null;
            
        if (images[id] == null) {
            final byte resourceHint = 5;
            String fileName = "ui_" + id;
            images[id] = loadImage(resourceHint, fileName);
        }
         
        return images[id];
    }
    
    // Public interface methods
    
    /**
     * Paint all of the active objects.
     */
    public final void paint(Graphics g) {
        if (activeObjects == null)
            return;
            
        // Active trees are painted in activation order, so the most recently activated draws last,
        // on top.
        for (int current = 0; current < activeObjects.size(); ++current) {
             Scene scene = (Scene)activeObjects.elementAt(current);
             scene.renderChildren(g);
        }
    }
    
    /**
     * Update all of the active objects.
     */
    public final void updateAll(int elapsed) {
        if (activeObjects == null)
            return;
            
        for (int current = 0; current < activeObjects.size(); ++current) {
            Scene scene = (Scene)activeObjects.elementAt(current);
            scene.updateChildren(elapsed);
        }
    }
    
    /**
     * Register an object with the cache for future reference.
     */
    public final void register(String name, Scene object) {
        namedObjects.put(name, object);
    }
    
    /**
     * Get the object by name from the scene database so that its
     * children can be accessed directly
     * @param  name   The name the object was registered under.
     * @return        The Object which matches the request or null if none exists.
     */
    public final Scene getObject(String name) {
        // Returns null when nothing is registered under the name.
        return (Scene)namedObjects.get(name);
    }
    
    /**
     * Set a tree on the rendering pipeline for display to be rendered
     * to the screen.  This tree will be addressed when updating and
     * rendering.
     * @param  target  The set to operate on.
     * @param  active  Whether the set becomes active or not.
     */
    public final void setActive(String target, boolean active) {
        Scene tree = (Scene)namedObjects.get(target);
        
        // Unregistered names are ignored. Together with the state check, this means this method
        // never adds a tree to activeObjects twice.
        if (tree == null)
            return;
        
        // If the tree already is in this state, do not switch it.
        if (tree.isActive() == active)
            return;
        
        // Release the speak images when that set is deactivated.
        if (!active && target.equals("speak")) {
            // These slots are cleared so the next getImage call reloads them. The image array must
            // have more than 114 entries.
            images[53] = null;
            images[50] = null;
            images[113] = null;
            images[114] = null;
        }
        
        tree.setActive(active);
        if (tree.isActive()) {
            activeObjects.addElement(tree);
        } else
            activeObjects.removeElement(tree);
    }
    
}
