package app.analytics.core;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class WeakWrapper<T> extends WeakReference<T> {
    public WeakWrapper(T referent) {
        super(referent);
    }

    /**
     * Compares referents, unwrapping another Reference first, so two wrappers of one object are
     * equal.
     */
    @Override
    public final boolean equals(Object other) {
        T referent = get();
        // Once the referent is collected, a wrapper equals only itself, as its hashCode is then
        // its own.
        if (referent == null) {
            return this == other;
        }
        if (other instanceof Reference) {
            other = ((Reference) other).get();
        }
        return referent.equals(other);
    }

    @Override
    public final int hashCode() {
        T referent = get();
        return referent == null ? super.hashCode() : referent.hashCode();
    }
}
