// Stand-in for JSR-184 (Mobile 3D Graphics), which no Maven package serves: only the members
// this project uses. It renders nothing: it only keeps the bound target and the camera.
package javax.microedition.m3g;

/** The renderer, one per application. */
public class Graphics3D {
    private static Graphics3D instance;
    private Object target;
    private Camera camera;
    private Transform cameraTransform;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** target is the Graphics (or Image) to render into. */
    public void bindTarget(Object target) {
        this.target = target;
    }

    /** transform takes camera coordinates to world coordinates. */
    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        this.cameraTransform = transform;
    }

    public void releaseTarget() {
        target = null;
    }
}
