package unnamed;

import javax.microedition.m3g.Transform;

/**
 * The player's view, or where a body stands and faces. position is the eye; direction is the
 * heading along the ground (y 0, length 1); up is (0, 1, 0); side = direction x up points right.
 * The transform takes camera coordinates to the world: the eye, the heading, and the tilt that
 * callers rotate onto it about its x axis (looking up and down, the scope kick). Rebuilding it
 * from position and direction keeps that tilt. The node carries the projection and, while the
 * player falls, a roll; tick hands it the transform.
 */
public final class Camera {
    public Vector3 position = new Vector3();
    public Vector3 direction = new Vector3(0.0F, 0.0F, -1.0F);
    public Vector3 up = new Vector3(0.0F, 1.0F, 0.0F);
    public Vector3 side = new Vector3(1.0F, 0.0F, 0.0F);
    public javax.microedition.m3g.Camera node = new javax.microedition.m3g.Camera();
    private Transform transform = new Transform();
    private float[] matrix = new float[16];
    private float fieldOfView = 60.0F;

    /** Kind 0 is the player's view and gets the projection; other kinds place a body. */
    public Camera(byte kind) {
        if (kind == 0) {
            applyProjection();
        }
    }

    /** Stands at eye, facing target along the ground. eye and target are copied. */
    public void place(Vector3 eye, Vector3 target) {
        position.x = eye.x;
        position.y = eye.y;
        position.z = eye.z;
        direction.x = target.x - eye.x;
        direction.y = 0.0F;
        direction.z = target.z - eye.z;
        direction.normalize();
        side = direction.cross(up);
        updateTransform();
    }

    /** Turns the heading about up; positive degrees turn to the right. */
    public void turn(float degrees) {
        double radians = Math.toRadians(degrees);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        // Rotating by -degrees about up: the heading (0, 0, -1) turned by 90 becomes (1, 0, 0).
        float x = direction.x * c - direction.z * s;
        float z = direction.x * s + direction.z * c;
        direction.x = x;
        direction.z = z;
        direction.normalize();
        side = direction.cross(up);
        updateTransform();
    }

    /** Hands the transform, with the rotations made on it since the last tick, to the node. */
    public void tick() {
        node.setTransform(transform);
    }

    /**
     * Rebuilds the transform from position and direction, keeping its tilt, and stands the node
     * upright again.
     */
    public void updateTransform() {
        transform.get(matrix);
        // The view axis is the negated third column; its height is the sine of the tilt, its
        // length along the ground the cosine.
        float sine = -matrix[6];
        float cosine = (float) Math.sqrt(matrix[2] * matrix[2] + matrix[10] * matrix[10]);
        // Columns: side, up tilted toward the back, the back (-direction) tilted toward up, then
        // the eye.
        matrix[0] = side.x;
        matrix[4] = side.y;
        matrix[8] = side.z;
        matrix[1] = cosine * up.x - sine * direction.x;
        matrix[5] = cosine * up.y - sine * direction.y;
        matrix[9] = cosine * up.z - sine * direction.z;
        matrix[2] = -sine * up.x - cosine * direction.x;
        matrix[6] = -sine * up.y - cosine * direction.y;
        matrix[10] = -sine * up.z - cosine * direction.z;
        matrix[3] = position.x;
        matrix[7] = position.y;
        matrix[11] = position.z;
        matrix[12] = 0.0F;
        matrix[13] = 0.0F;
        matrix[14] = 0.0F;
        matrix[15] = 1.0F;
        transform.set(matrix);
        node.setOrientation(0.0F, 0.0F, 1.0F, 0.0F);
        node.setTransform(transform);
    }

    /** Takes direction and side from the transform's view axis, laid along the ground. */
    public void updateView() {
        transform.get(matrix);
        direction.x = -matrix[2];
        direction.y = 0.0F;
        direction.z = -matrix[10];
        direction.normalize();
        side = direction.cross(up);
        side.normalize();
    }

    public Transform getTransform() {
        return transform;
    }

    /** Takes effect with applyProjection. */
    public void setFieldOfView(float degrees) {
        fieldOfView = degrees;
    }

    public void applyProjection() {
        node.setPerspective(fieldOfView, (float) ResourceCache.screenWidth() / ResourceCache.screenHeight(),
                1.0F, 1000.0F);
    }

    public void release() {
        node = null;
        transform = null;
    }
}
