// Stand-in for JSR-184 (Mobile 3D Graphics), which no Maven package serves: only the members
// this project uses. It renders nothing: the node only keeps what it is given.
package javax.microedition.m3g;

/** A camera node: its projection, its orientation and its transform. */
public class Camera {
    private float fovy;
    private float aspect;
    private float near;
    private float far;
    /** Angle in degrees, then the axis. */
    private final float[] orientation = {0.0F, 0.0F, 0.0F, 1.0F};
    private final Transform transform = new Transform();
    private final float[] values = new float[16];

    public void setPerspective(float fovy, float aspect, float near, float far) {
        this.fovy = fovy;
        this.aspect = aspect;
        this.near = near;
        this.far = far;
    }

    /** Sets the rotation of angle degrees about (ax, ay, az), replacing the one before. */
    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation[0] = angle;
        orientation[1] = ax;
        orientation[2] = ay;
        orientation[3] = az;
    }

    /** Copies transform's matrix. */
    public void setTransform(Transform transform) {
        transform.get(values);
        this.transform.set(values);
    }
}
