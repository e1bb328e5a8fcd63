package singleton;

/**
 * A caller of EmptyResource.getInstance (the argument is ignored there).
 */
public interface ResourceClient {
}
