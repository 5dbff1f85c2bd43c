// Replacement for a Twilio Conversations SDK type (not served by the registry), holding only what the
// host app's wrappers implement or name.
package com.twilio.conversations;

import com.twilio.util.ErrorInfo;

public interface CallbackListener<T> {
    void onSuccess(T result);

    void onError(ErrorInfo errorInfo);
}
