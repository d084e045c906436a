/*
 * Callback resumed with a result, exposing its execution context.
 */
package unnamed;

public interface Continuation {
   public abstract ExecutionContext getContext();

   public abstract void resumeWith(Object result);
}
