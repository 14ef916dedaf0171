// Stand-in for JSR-120 (Wireless Messaging API), which no Maven package serves: only the
// members this project uses.
package javax.wireless.messaging;

public interface Message {
}
