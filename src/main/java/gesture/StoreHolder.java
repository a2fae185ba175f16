/*
 * Exposes a shared composition local for a keyed store, plus a key lookup that tolerates nulls.
 */
package gesture;

import composition.CompositionLocals;
import composition.ProvidableLocal;

import java.util.Map;

public abstract class StoreHolder {
    // Default value supplier yields no store
    private static final ProvidableLocal defaultStore = CompositionLocals.createDefault(null, () -> null, 1, null);

    public static final ProvidableLocal getDefaultStore() {
        return defaultStore;
    }

    /**
     * Returns false rather than failing when the store or its entry map is null. The long key is
     * boxed to Long for the map lookup.
     */
    public static final boolean containsKeyOf(KeyedStore store, long key) {
        if (store != null) {
            Map entries = store.getEntries();
            if (entries != null) {
                return entries.containsKey(key);
            }
        }
        return false;
    }
}
