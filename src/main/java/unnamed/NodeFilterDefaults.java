/*
 * Shared tail step for filters here, which ignores its arguments and always answers CONTINUE.
 */
package unnamed;

import org.jsoup.nodes.Node;
import org.jsoup.select.NodeFilter;

public final class NodeFilterDefaults {
  public static NodeFilter.FilterResult defaultTail(NodeFilter nodeFilter, Node node, int i) {
    return NodeFilter.FilterResult.CONTINUE;
  }
}
