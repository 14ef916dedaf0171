package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A group of widgets built from one scene's rows. childrenByName serves lookup and update, and
 * childList keeps row order for rendering.
 */
public final class Scene
    extends Node
{
    
    /**
     * The children belonging to this scene object, by name and in order.
     */
    private Hashtable    childrenByName;
    private Vector       childList;
    /**
     * Count of children of each control type.
     */
    private byte[] typeCounts;
    
    /**
     * Render all children when this scene is active.
     */
    public final void renderChildren(Graphics g) {
        if (!isActive())
            return;
            
        // Children draw in row order, so later rows paint over earlier ones.
        for (int i = 0; i < childList.size(); ++i) {
          Widget child = (Widget)childList.elementAt(i);
          child.render( g );
        }
    }
  
    /**
     * Update all of the active children within this scene.
     */
    public final void updateChildren(int elapsedTime) {
        // Hashtable order is unspecified, so the update order among children is too. Inactive
        // children are skipped.
        Enumeration children = childrenByName.elements();
        
        while (children.hasMoreElements()) {
            Widget child = (Widget)children.nextElement();
            if (child.isActive())
                child.update(elapsedTime);
        }
    }
  
    /**
     * Activate or deactivate all children, then this scene.
     */
    public final void setActive(boolean active) {
        if (active) {
            Enumeration children = childrenByName.elements();
            while (children.hasMoreElements()) {
                Widget child = (Widget)children.nextElement();
                child.activate();
            }
        } else {
            Enumeration children = childrenByName.elements();
            while (children.hasMoreElements()) {
                Widget child = (Widget)children.nextElement();
                child.deactivate();
            }
        }

        // Children are switched before the scene's own flag.
        super.setActive(active);
    }
    
    /**
     * Build the child widgets from the given rows; each row holds an id
     * and a control type followed by the widget's own values.
     */
    public final boolean init(short[][] params, short width, short height) {
        childrenByName = new Hashtable();
        childList = new Vector();
        typeCounts = new byte[5];
        
        setWidth(width);
        setHeight(height);
        if (getEngine() == null) {
            originX = 0;
            originY = 0;
        } else {
            originX = getEngine().getOriginX();
            originY = getEngine().getOriginY();
        }
        for (int i = 0; i < params.length; ++i) {
            // Names join a type prefix and the row id, so row {7, 1, ...} becomes "bt7", a Button.
            String id = "" + params[i][0];
            short type = params[i][1];
            String name;
            Widget newObject;
            switch(type) {
                case 0:
                    name = "st" + id;
                    newObject = new Widget();
                    break;
                case 1:
                    name = "bt" + id;
                    newObject = new Button();
                    break;
                case 2:
                    name = "ta" + id;
                    newObject = new Table();
                    break;
                case 3:
                    name = "gu" + id;
                    newObject = new Guide();
                    break;
                case 4:
                    name = "sb" + id;
                    newObject = new ScrollBar();
                    break;
                default:
                    reportError( null, "Не удается определить тип управления! !");
                    return false;
            }
            // Counted once the type is known to be 0 to 4, since typeCounts has one slot per type.
            typeCounts[type] ++;
            newObject.setScene(this);
            // A repeated name replaces the earlier widget in childrenByName, but both stay in
            // childList, so both render while only the later one updates.
            childrenByName.put(name, newObject);
            childList.addElement(newObject);
            // The scene link and registration are made before the widget reads its own row.
            newObject.init( params[i] );
        }
        // Every newly built scene starts inactive, with all children deactivated.
        setActive(false);
        return true;
    }
    
    /**
     * Access children by case-sensitive name to return the Widget object.
     */
    public final Widget getElement(String name) {
        return (Widget)childrenByName.get(name);
    }
    
    /**
     * Return the count of a particular type of child.
     */
    public final byte getTypeCount(int type) {
        return typeCounts[type];
    }

}
