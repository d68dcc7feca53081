/*
 * Wraps an AtomicBoolean as a jsoup NodeFilter whose head step passes the flag, node and depth to
 * Element.E and whose tail step always continues.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeFilter;

public final class AtomicFlagNodeFilter implements NodeFilter {
  public final AtomicBoolean flag;

  public AtomicFlagNodeFilter(AtomicBoolean atomicBoolean) {
    this.flag = atomicBoolean;
  }

  @Override
  public final NodeFilter.FilterResult head(Node node, int i) {
    return Element.E(this.flag, node, i);
  }

  @Override
  public NodeFilter.FilterResult tail(Node node, int i) {
    return NodeFilterDefaults.defaultTail(this, node, i);
  }
}
