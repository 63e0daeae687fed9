// Stand-in for the host platform: the rows a query gives.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
    @Override
    default void close() {
    }
}
