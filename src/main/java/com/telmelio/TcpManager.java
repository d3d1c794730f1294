/*
 * Runs one request to a host over TcpClient with an optional progress dialog and a 45-second
 * timeout, reporting the outcome through responseCallback. PostRequest.onPreExecute shows the
 * dialog, marks the manager waiting and arms the timer; doInBackground builds the client and sends
 * the framed payload. Either the client's messageReceived, setting state 1, or the timer, setting
 * state 2, calls passResult, which dismisses the dialog, delivers once, resets state and stops the
 * client. state, waiting, handler and client are shared by every request on one manager, so they
 * describe only the latest request started.
 */
package com.telmelio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;

import com.zalnetor.CustomDialog;
import com.zalnetor.R;

public abstract class  TcpManager {


    int state = 0; // 0= while Waiting Res from server, 1= Success from Server, 2= Timeout Null
    responseCallback callback; // per request, so a later request does not take over the reply of one in flight
    int timeout = 45000; // 45 Seconds
    /**
     * True from onPreExecute until a reply or the timeout; the timer delivers a result only while
     * this is still true.
     */
    boolean waiting = false;
    Handler handler;
    TextView messageView;
    private CustomDialog myPd_bar = null;
    /**
     * Replaced in each doInBackground; both passResult and the timer stop whichever client is
     * current.
     */
    TcpClient client;

    /**
     * Subclasses start the request here; the outcome arrives later through the callback, not
     * through the return value.
     */
    public abstract String DoAction(String host, int port, int requestId, Object object, String msessage);

    public TcpManager(responseCallback callbackobj) {

        callback = callbackobj;

    }

    /**
     * Dismisses the dialog, then calls back only when state is 1, with the reply, or 2, with the
     * no-response text, resetting state to 0 so a second call for the same request delivers
     * nothing; the client is stopped either way and response is returned unchanged.
     */
    public String passResult(String response, int requestId){
        try {
            if (myPd_bar != null) {
                myPd_bar.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(state == 1){
            state = 0;
            waiting = false;
            callback.setResponseCallback(response, requestId);
        }else if(state == 2){
            state = 0;
            waiting = false;
            // Same text as ConstantDeclaration.IntErrorConnectingToServer.
            callback.setResponseCallback("No Response From Server", requestId);
        }

        try {
            if(client!= null){
                client.stopClient();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Handler() binds to the calling thread's looper, here the UI thread running onPreExecute.
     * After timeout ms the client is stopped, and the no-response result follows only if waiting
     * is still true. A reply at 10 s removes this runnable first; silence until 45 s sets state 2
     * and passes an empty response.
     */
    void startTimeout(final int requestId){
        handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //stoping client

                try{

                    if(client!= null){
                        client.stopClient();
                    }

                }catch (Exception e){

                }
                if(waiting ){
                    waiting = false;
                    state = 2;
                    passResult("", requestId);
                }
            }
        }, timeout);
    }

    public class PostRequest extends AsyncTask<Integer, android.R.integer, TcpClient> {

        final int requestId;
        Context context;
        Object payload;
        String host;
        String progressMessage;
        public PostRequest(Context C, String host, int port,
                           int requestId, Object payload, String progressMessage) {
            this.context = C;
            this.payload = payload;
            this.requestId = requestId;
            this.host = host;
            this.progressMessage = progressMessage;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // The progress dialog appears only for these five messages, compared ignoring
                // case; any other message runs with no visible progress.
                if (progressMessage.equalsIgnoreCase("Processing mop...") || progressMessage.equalsIgnoreCase("Check Transaction Status...")
                        || progressMessage.equalsIgnoreCase("Processing Reversal...") || progressMessage.equalsIgnoreCase("Fetching Transaction...")
                        || progressMessage.equalsIgnoreCase("Processing...")) {
                    try {
                        myPd_bar = new CustomDialog(context, R.layout.layout_custom_progress);
                        messageView = myPd_bar.findViewById(R.id.Tvdialogmesssage);
                        messageView.setText(progressMessage);
                        myPd_bar.show();
                        myPd_bar.startAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set before the timer is armed and before doInBackground starts, so both the
                // reply path and the timer see a waiting request.
                waiting = true;
                state = 0;

                startTimeout(requestId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected TcpClient doInBackground(Integer... params) {

            client = new TcpClient(new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    // state is set to 1 before passResult so the reply is delivered; removing
                    // every handler callback cancels the pending timeout.
                    state = 1;
                    try{
                        handler.removeCallbacksAndMessages(null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    waiting = false;
                    passResult(message, requestId);
                }
            }, context);

            // Frame: the letter A, the payload text, then the literal characters <ETX>;
            // String.valueOf turns a null payload into the text null.
            String msg = "A" + String.valueOf(payload) + "<ETX>";

            client.run(msg, host);

            // Null, because the result travels through passResult rather than onPostExecute.
            return null;
        }

    }




}
