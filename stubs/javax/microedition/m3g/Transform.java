// Stand-in for JSR-184 (Mobile 3D Graphics), which no Maven package serves: only the members
// this project uses. It renders nothing; the matrix math is real.
package javax.microedition.m3g;

/** A 4x4 matrix, stored row by row; a new one is the identity. */
public class Transform {
    private final float[] matrix = new float[16];

    public Transform() {
        matrix[0] = 1.0F;
        matrix[5] = 1.0F;
        matrix[10] = 1.0F;
        matrix[15] = 1.0F;
    }

    /** Takes 16 values, row by row. */
    public void set(float[] values) {
        System.arraycopy(values, 0, matrix, 0, 16);
    }

    /** Copies the 16 values, row by row, into values. */
    public void get(float[] values) {
        System.arraycopy(matrix, 0, values, 0, 16);
    }

    /**
     * Multiplies this matrix from the right by a rotation of angle degrees about the axis (ax, ay,
     * az), counterclockwise when looking down the axis.
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        float x = ax / length;
        float y = ay / length;
        float z = az / length;
        double radians = Math.toRadians(angle);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        float t = 1.0F - c;
        float[] rotation = {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c};
        // The rotation's fourth row and column are those of the identity, so only the first three
        // columns of each row change.
        for (int row = 0; row < 4; row++) {
            float m0 = matrix[row * 4];
            float m1 = matrix[row * 4 + 1];
            float m2 = matrix[row * 4 + 2];
            for (int column = 0; column < 3; column++) {
                matrix[row * 4 + column] = m0 * rotation[column] + m1 * rotation[3 + column]
                        + m2 * rotation[6 + column];
            }
        }
    }
}
