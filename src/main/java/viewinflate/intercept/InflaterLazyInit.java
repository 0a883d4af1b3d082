/*
 * Initializer that the context wrapper's lazy property runs on first use to create its inflater: a
 * LayoutInflaterWrapper around the base context's inflater, bound to the owning wrapper.
 */
package viewinflate.intercept;

import android.view.LayoutInflater;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import viewinflate.intercept.internal.LayoutInflaterWrapper;

final class InflaterLazyInit extends Lambda implements Function0 {
    final ViewPumpContextWrapper owner;

    InflaterLazyInit(ViewPumpContextWrapper viewPumpContextWrapper) {
        super(0);
        this.owner = viewPumpContextWrapper;
    }


    @Override
    public Object invoke() {
        // Uses the base context, because LayoutInflater.from asks the given context for its
        // inflater, and asking the owner would route back into its own lookup.
        LayoutInflater from = LayoutInflater.from(this.owner.getBaseContext());
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(baseContext)");
        return new LayoutInflaterWrapper(from, this.owner, false);
    }
}
