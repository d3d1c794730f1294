/*
 * Concrete TcpManager bound to an Activity: each DoAction starts a new PostRequest with that
 * Activity as context for the progress dialog.
 */
package com.telmelio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

public class UserManager extends TcpManager {
    Context context;
    public UserManager(responseCallback callback, Activity C) {
        super(callback);
        this.context = C;
    }

    /**
     * Always returns null; the reply reaches the callback given to the constructor.
     */
    @Override
    public String DoAction(String host, int port, int request_id,Object payload, String message)
    {
        new PostRequest(context, host, port, request_id, payload, message)
                .execute(request_id);
        return null;
    }
}
