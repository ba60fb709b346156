// Stand-in for the maker's wolf library (no registry serves it): the result wrapper of its remote services.
package cn.com.talrevex.wolf.dubbo;

/**
 * Wraps the result of a remote service call.
 */
public class DubboResult<T> {

    private final T result;

    private DubboResult(T result) {
        this.result = result;
    }

    public static <T> DubboResult<T> success(T result) {
        return new DubboResult<T>(result);
    }

    public T getResult() {
        return result;
    }
}
