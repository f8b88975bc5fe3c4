/*
 * Callback that receives one Job at a time through visit.
 */
package unnamed;

public interface JobVisitor {

    void visit(Job job);
}
