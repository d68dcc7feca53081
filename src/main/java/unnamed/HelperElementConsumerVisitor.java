/*
 * jsoup NodeVisitor that passes a jsoup helper Consumer, each visited node and its depth to
 * Element.D on entry, with a tail step that does nothing.
 */
package unnamed;

import org.jsoup.helper.Consumer;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

public final class HelperElementConsumerVisitor implements NodeVisitor {
  public final Consumer consumer;

  public HelperElementConsumerVisitor(Consumer consumer) {
    this.consumer = consumer;
  }

  @Override
  public final void head(Node node, int i) {
    Element.D(this.consumer, node, i);
  }

  @Override
  public void tail(Node node, int i) {
    NodeVisitorDefaults.defaultTail(this, node, i);
  }
}
