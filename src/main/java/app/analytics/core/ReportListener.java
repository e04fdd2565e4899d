/*
 * Callbacks for completion and for delivering result data.
 */
package app.analytics.core;

import app.shared.data.ResultData;

public interface ReportListener {
    // == PUBLIC METHODS ==
    void onDone();

    void onResult(ResultData result);
}
