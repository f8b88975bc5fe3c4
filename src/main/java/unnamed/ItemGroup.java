package unnamed;

/**
 * One segment of a job as StreamWriter writes it: the segment's operation log.
 */
public interface ItemGroup {
    OperationLog journal();
}
