package viewinflate.intercept;

import android.view.LayoutInflater;

import f.t.c.i_2;
import f.t.c.j;

import viewinflate.intercept.internal.LayoutInflaterWrapper;

final class InflaterLazyInit extends j implements f.t.b.a {
    final ViewPumpContextWrapper owner;

    InflaterLazyInit(ViewPumpContextWrapper viewPumpContextWrapper) {
        super(0);
        this.owner = viewPumpContextWrapper;
    }


    @Override
    public Object a() {
        Object companion = LayoutInflaterWrapper.companion;
        // Uses the base context because LayoutInflater.from on the owner would call its
        // getSystemService, which asks for this same inflater again.
        LayoutInflater from = LayoutInflater.from(this.owner.getBaseContext());
        i_2.b(from, "LayoutInflater.from(baseContext)");
        ViewPumpContextWrapper viewPumpContextWrapper = this.owner;
        return new LayoutInflaterWrapper(from, viewPumpContextWrapper, false);
    }
}
