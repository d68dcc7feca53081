/*
 * jsoup NodeVisitor that sends a jsoup helper Consumer, each visited node and its depth to Node.b
 * on entry and does nothing on exit.
 */
package unnamed;

import org.jsoup.helper.Consumer;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

public final class HelperNodeConsumerVisitor implements NodeVisitor {
  public final Consumer consumer;

  public HelperNodeConsumerVisitor(Consumer consumer) {
    this.consumer = consumer;
  }

  @Override
  public final void head(Node node, int i) {
    Node.b(this.consumer, node, i);
  }

  @Override
  public void tail(Node node, int i) {
    NodeVisitorDefaults.defaultTail(this, node, i);
  }
}
