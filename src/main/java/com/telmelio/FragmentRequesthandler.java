/*
 * Sends one request to a TCP server in the background and reports a single outcome to a
 * responseCallback. onPreExecute may show a progress dialog, marks the request as waiting and arms
 * a 45-second timer. doInBackground frames the request and blocks in TcpClient.run until a reply
 * arrives. Either the reply listener (responseState 1) or the timer (responseState 2) then calls
 * passResult, which closes the dialog, cancels the timer, hands the reply or "No Response From
 * Server" to the callback and stops the client. waiting and responseState are shared between the
 * worker thread and the thread that owns the timer Handler.
 */
package com.telmelio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.zalnetor.CustomDialog;
import com.zalnetor.R;

public class FragmentRequesthandler extends AsyncTask<Void, Void, String>
{
    /**
     * Passed back to the callback as an int, so it must hold a decimal integer or passResult
     * throws NumberFormatException.
     */
    String callbackId;
    Context context;
    String request;
    responseCallback callback;

    TcpClient tcpClient;

    String action;

    public FragmentRequesthandler(String request, String callbakID, Context mContext, responseCallback callback, String action)
    {
        this.context = mContext;
        this.request = request;
        this.callbackId = callbakID;
        this.callback = callback;
        this.action = action;
    }

    private CustomDialog myPd_bar;
    TextView messageView;

    int timeoutMillis = 45000;
    boolean waiting = false;
    // 0 = pending, 1 = response received, 2 = timed out
    int responseState = 0;

    public String xmlPort = "";

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        Log.e("Manager onPreExecute", "Created");

        // Only an action equal to "show", in any letter case, creates the dialog; otherwise
        // myPd_bar stays null and passResult's dismissal attempt fails inside its try block.
        if (action.equalsIgnoreCase("show"))
        {
            try
            {
                myPd_bar = new CustomDialog(context, R.layout.layout_custom_progress);
                messageView = myPd_bar.findViewById(R.id.Tvdialogmesssage);
                messageView.setText("Processing...");
                myPd_bar.show();
                myPd_bar.startAnimation();
                Log.e("Manager onPreExecute", "Showing Dialog");
            }
            catch (Exception  e) {
                Log.e("Manager onPreExecute", "Getting Exception on Progress dialog");
                e.printStackTrace();
            }
        }

        // Set before the timer is armed, so the timer treats the request as pending until a reply
        // clears it.
        waiting = true;
        responseState = 0;

        startTimeout(callbackId);
    }

    @Override
    protected String doInBackground(Void... params)
    {
        tcpClient = new TcpClient(new TcpClient.OnMessageReceived()
        {
            @Override
            public void messageReceived(String message)
            {
                Log.e("Response Message", message);

                // Marking the reply before calling passResult selects its success branch, and
                // cancelling the timer keeps a later timeout from reporting a second outcome.
                responseState = 1;

                try {
                    timeoutHandler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                waiting = false;

                passResult(message, callbackId);
            }
        }, context);

        xmlPort = "7111";

        // For example, a request "123" is sent as "A123<ETX>", and sendMessage adds a line break.
        String mStxString1 = "A"+request+"<ETX>";

        // Blocks this worker thread until a reply is delivered, the stream ends, an error is
        // logged, or stopClient ends the read loop; the result reaches the caller only through the
        // callback.
        tcpClient.run(mStxString1, xmlPort);

        return null;
    }

    public String passResult(String response, String callbackId)
    {
        try {
            if (myPd_bar.isShowing())
                myPd_bar.dismiss();
        } catch (Exception e) {
            Log.e("Manager onPreExecute", "passResult exception");
            e.printStackTrace();
        }

        try {
            timeoutHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With responseState 0 neither branch runs, so no callback is made, but the client is
        // still stopped below.
        if (responseState == 1)
        {
            responseState = 0;
            waiting = false;
            callback.setResponseCallback(response, Integer.valueOf(callbackId));
            Log.e("Manager onPreExecute", "passResult priority 1");
        }
        else if (responseState == 2)
        {
            responseState = 0;
            waiting = false;
            callback.setResponseCallback("No Response From Server", Integer.valueOf(callbackId));
            Log.e("Manager onPreExecute", "passResult priority 2");
        }
        try {
            if (tcpClient != null)
                tcpClient.stopClient();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    Handler timeoutHandler;

    void startTimeout(final String callbackId)
    {
        // new Handler() binds to the calling thread's Looper; onPreExecute runs on the main
        // thread, so the timeout fires there.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    if (tcpClient != null)
                        tcpClient.stopClient();
                }catch (Exception e){}

                // If the reply already arrived, waiting is false and nothing more is reported; the
                // client was stopped above either way.
                if (waiting) {

                    Log.e("Manager onPreExecute","callTimeoutFunction start");

                    waiting = false;
                    Log.e("Manager onPreExecute","No Response From Server");

                    responseState = 2;
                    passResult("", callbackId);

                    Log.e("Manager onPreExecute","callTimeoutFunction end");
                }
                else
                {
                    Log.e("Manager onPreExecute", "callTimeoutFunction else end");
                }
            }
        }, timeoutMillis);
    }
}
