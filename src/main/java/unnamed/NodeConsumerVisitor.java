/*
 * jsoup NodeVisitor that passes a java.util.function Consumer, each visited node and its depth to
 * Node.a on entry; its tail step is empty.
 */
package unnamed;

import java.util.function.Consumer;

import org.jsoup.nodes.Node;
import org.jsoup.select.NodeVisitor;

public final class NodeConsumerVisitor implements NodeVisitor {
  public final Consumer consumer;

  public NodeConsumerVisitor(Consumer consumer) {
    this.consumer = consumer;
  }

  @Override
  public final void head(Node node, int i) {
    Node.a(this.consumer, node, i);
  }

  @Override
  public void tail(Node node, int i) {
    NodeVisitorDefaults.defaultTail(this, node, i);
  }
}
