/*
 * Single enum constant carrying a string key returned by getKey.
 */
package app.beacon;

public enum FailureKey {
   FAILURE_REASON("key.failure_reason");

   private final String key;

   private FailureKey(String key) {
      this.key = key;
   }

   public final String getKey() {
      return this.key;
   }
}
