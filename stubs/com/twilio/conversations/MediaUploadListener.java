// Replacement for a Twilio Conversations SDK type (not served by the registry), holding only what the
// host app's wrappers implement or name.
package com.twilio.conversations;

import com.twilio.util.ErrorInfo;

public interface MediaUploadListener {
    void onStarted();

    void onProgress(long bytes);

    void onCompleted(String mediaSid);

    void onFailed(ErrorInfo errorInfo);
}
