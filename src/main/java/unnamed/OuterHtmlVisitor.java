/*
 * jsoup NodeVisitor that passes a caller-owned StringBuilder, each visited node and its depth to
 * Element.B on entry; exit does nothing.
 */
package unnamed;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

public final class OuterHtmlVisitor implements NodeVisitor {
  public final StringBuilder output;

  public OuterHtmlVisitor(StringBuilder sb) {
    this.output = sb;
  }

  @Override
  public final void head(Node node, int i) {
    Element.B(this.output, node, i);
  }

  @Override
  public void tail(Node node, int i) {
    NodeVisitorDefaults.defaultTail(this, node, i);
  }
}
