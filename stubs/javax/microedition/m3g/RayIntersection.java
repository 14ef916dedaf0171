// Stand-in for JSR-184 (Mobile 3D Graphics), which no Maven package serves: only the members
// this project uses. It renders nothing and picks nothing.
package javax.microedition.m3g;

/** The result of a pick; nothing is ever picked here. */
public class RayIntersection {
}
