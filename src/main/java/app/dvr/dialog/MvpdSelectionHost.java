/*
 * Implemented by the host activity; receives the tapped available provider.
 */
package app.dvr.dialog;

import com.obtera.milefen.common.model.Mvpd;

public interface MvpdSelectionHost {
    void onMvpdSelected(Mvpd mvpd);
}
