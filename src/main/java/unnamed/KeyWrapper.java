/*
 * Holds a Key for the KeyHolder interface, always reporting it as not retrievable and returning it
 * as given.
 */
package unnamed;

public final class KeyWrapper implements KeyHolder {
   public final Key key;

   public KeyWrapper(Key key) {
      this.key = key;
   }

   @Override
   public boolean isRetrievable() {
      return false;
   }

   @Override
   public Key getKey() {
      return key;
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
