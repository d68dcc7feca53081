/*
 * Shared tail step for visitors here; it ignores its arguments and does nothing.
 */
package unnamed;

import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

public final class NodeVisitorDefaults {
  public static void defaultTail(NodeVisitor nodeVisitor, Node node, int i) {
  }
}
