/*
 * jsoup NodeVisitor that hands the evaluator, root element, results list and each visited node
 * with its depth to Collector.a on entry, and does nothing on exit.
 */
package unnamed;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Collector;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;
import org.jsoup.select.NodeVisitor;

public final class CollectorNodeVisitor implements NodeVisitor {
  public final Evaluator evaluator;
  public final Element root;
  /**
   * Same Elements instance the caller supplied; the constructor does not copy it.
   */
  public final Elements collected;

  public CollectorNodeVisitor(Evaluator evaluator, Element element, Elements elements) {
    this.evaluator = evaluator;
    this.root = element;
    this.collected = elements;
  }

  @Override
  public final void head(Node node, int i) {
    Collector.a(this.evaluator, this.root, this.collected, node, i);
  }

  @Override
  public void tail(Node node, int i) {
    NodeVisitorDefaults.defaultTail(this, node, i);
  }
}
