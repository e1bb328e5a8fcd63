/*
 * Enum constants, each carrying a string key that getKey returns.
 */
package app.beacon;

public enum EventKey {
   DETECTED_BEACON_ID("key.detected_beacon_id"),
   FORCE_UPDATE("key.force_update");

   private final String key;

   private EventKey(String key) {
      this.key = key;
   }

   public final String getKey() {
      return this.key;
   }
}
