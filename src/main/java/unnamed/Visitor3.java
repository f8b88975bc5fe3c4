package unnamed;

public interface Visitor3 {

    /**
     * Receives one Job and returns nothing.
     */
    void visit(Job container);
}
