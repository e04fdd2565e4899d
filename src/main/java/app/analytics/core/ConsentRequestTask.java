/*
 * Posts the EU location lookup and routes its outcome: a 2xx body with a boolean result queues
 * ConsentUpdateTask, while any other status or a parse failure requeues this task.
 */
package app.analytics.core;

import org.json.JSONObject;

public final class ConsentRequestTask extends BackgroundTask {
    public final ConsentManager manager;

    public ConsentRequestTask(ConsentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void execute() {
        // retryCount rises before each submit, so after two failed attempts (0 to 1, then 1 to 2)
        // the third run ends here with state 4.
        if (manager.retryCount >= 2) {
            manager.requestState = 4;
            manager.updateConsentState();
            manager.notifyListeners();
            return;
        }
        HttpRequest request = new HttpRequest();
        request.url = "https://service.cmp.oath.com/cmp/v0/location/eu";
        request.method = HttpRequestBase.Method.kPost;
        request.timeout = 100000;
        request.headers.put("Origin", "FlurrySDK");
        request.responseSerializer = new StringSerializer();
        request.callback = new HttpRequest.Callback() {
            @Override
            public final void onComplete(HttpRequest request, Object response) {
                String body = (String) response;
                int code = request.responseCode;
                if (code >= 200 && code < 300) {
                    try {
                        JSONObject obj = new JSONObject(body);
                        // getBoolean throws if result is missing or not a boolean, which falls
                        // through to the requeue below.
                        boolean inEu = obj.getBoolean("result");
                        SdkCore.getInstance().postOnBackgroundHandler(new ConsentUpdateTask(manager, inEu));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SdkCore.getInstance().postOnBackgroundHandler(new ConsentRequestTask(manager));
            }
        };
        manager.retryCount++;
        RequestManager.getInstance().submit(manager, request);
    }
}
