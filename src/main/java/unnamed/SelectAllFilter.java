/*
 * Keeps the flow's sink in step with flow.filter, and a null filter lets every object through.
 */
package unnamed;

/**
 * Sink that forwards only the objects accepted by the flow's filter.
 */
public final class SelectAllFilter extends SelectAllSink {

    private final SelectAllFlow flow;

    public SelectAllFilter(SelectAllFlow flow) {
        this.flow = flow;
    }

    public final void add(Object obj) {
        if (flow.filter == null) {
            flow.sink.put(obj);
            return;
        }
        if (flow.filter.matches(obj)) {
            flow.sink.put(obj);
        }
    }

    public final void add(Object oldObj, Object newObj) {
        if (flow.filter == null) {
            if (flow.comparator.compare(oldObj, newObj) == 0) {
                flow.sink.put(newObj);
                return;
            }
            flow.sink.remove(oldObj);
            flow.sink.put(newObj);
            return;
        }
        // For a replacement both versions are tested. If both match and the comparator returns 0,
        // newObj is put without a remove; otherwise oldObj is removed first. If only old matches,
        // this becomes a remove, and if only new matches, a put.
        boolean oldMatches = flow.filter.matches(oldObj);
        boolean newMatches = flow.filter.matches(newObj);
        if (oldMatches) {
            if (newMatches) {
                if (flow.comparator.compare(oldObj, newObj) == 0) {
                    flow.sink.put(newObj);
                    return;
                }
                flow.sink.remove(oldObj);
                flow.sink.put(newObj);
                return;
            }
            flow.sink.remove(oldObj);
            return;
        }
        if (newMatches) {
            flow.sink.put(newObj);
        }
    }

    public final void remove(Object obj) {
        if (flow.filter == null) {
            flow.sink.remove(obj);
            return;
        }
        if (flow.filter.matches(obj)) {
            flow.sink.remove(obj);
        }
    }
}
