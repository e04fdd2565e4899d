package app.dvr.dialog;

import com.milefen.android.mobile.VideoBrowserActivity;

/**
 * Carries no state; it only supplies the interface type.
 */
public class BrowserStub implements h.j.b.c.d.s.e_2 {
    public BrowserStub(VideoBrowserActivity activity) {}
}
