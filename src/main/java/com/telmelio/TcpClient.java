/*
 * Opens one socket to a host read from the "PREFERENCE" shared preferences (key "HOSTADDRESS",
 * falling back to the field's default), sends one line and reads the reply in chunks of up to 1024
 * characters. Chunks are appended until the text holds both "<STX>" and an "<ETX>" marker. The
 * framed part is then cut out, stripped of markers and given to the listener once, and the read
 * loop ends. run blocks its thread; stopClient from another thread clears mRun and the listener so
 * nothing further is delivered. The socket is closed when run returns.
 */
package com.telmelio;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TcpClient
{
    public  interface OnMessageReceived
    {
        public void messageReceived(String message);
    }
    private boolean mRun = false;


    private String mServerMessage;

    private OnMessageReceived mMessageListener = null;

    private PrintWriter mBufferOut;
    private BufferedReader mBufferIn;

    Socket socket;

    /** The payment host; setting PREFERENCE/HOSTADDRESS, kept beside PORTNUMBER. */
    private String hostAddress = "203.0.113.10";

    public TcpClient(OnMessageReceived listener)
    {
        mMessageListener = listener;
    }

    public TcpClient(OnMessageReceived listener, Context context)
    {
        mMessageListener = listener;
        hostAddress = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("HOSTADDRESS", hostAddress);
    }

    public void sendMessage(String message){

        // Drops the message silently when no writer exists yet or the writer has hit an error.
        if (mBufferOut != null && !mBufferOut.checkError()) {

            mBufferOut.println(message);
            mBufferOut.flush();
        }
    }

    public void stopClient()
    {

        mRun = false;

        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        // Clearing the listener means a frame completed after stopping is never delivered.
        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    public void run(String mStxString, String port) {

        mRun = true;

        try {
            InetAddress serverAddr = InetAddress.getByName(hostAddress);

            Log.e("TCP Client", "C: Connecting...");

            try {
                // A bad port or a failed connection is only logged. socket stays null, so the
                // stream setup below throws, the close in the finally block throws too, and the
                // outer catch logs it without calling the listener.
                int portnum = Integer.parseInt(port);
                socket = new Socket(serverAddr, portnum);
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                mBufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                mBufferIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                sendMessage(mStxString);

                char[] buffer = new char[1024];

                String finalresp = "";

                while (mRun)
                {
                    // read blocks until data arrives; -1 means the server closed the stream, which
                    // ends the loop with no message delivered.
                    int count = mBufferIn.read(buffer);
                    if (count == -1) {
                        break;
                    }

                    mServerMessage = new String(buffer, 0, count);

                    if (mServerMessage != null && mMessageListener != null) {

                        // Markers are tested only in the current chunk, while cutting uses all
                        // text so far. Example: "<STX>abc<ETX><ETX>" gives pos1 0 and pos2 13, the
                        // last "<ETX>". The substring "<STX>abc<ETX>" then becomes "abc<ETX>",
                        // which keeps one marker.
                        if (mServerMessage.contains("<ETX><ETX>")) {

                            finalresp = finalresp + mServerMessage;

                            if (finalresp.contains("<STX>")) {

                                int pos1 = finalresp.indexOf("<STX>");
                                int pos2 = finalresp.lastIndexOf("<ETX>");
                                String swip_response_Str2 = finalresp.substring(pos1, pos2);

                                String cleardata_swip_responseStr = swip_response_Str2.replace("<STX>", "").replace("<ETX><ETX>","<ETX>");

                                mMessageListener.messageReceived(cleardata_swip_responseStr);

                                break;
                            }

                        } else if (mServerMessage.contains("<ETX>")) {

                            // Example: "<STX>abc<ETX>" gives pos1 0 and pos2 8, so "abc" is
                            // delivered. If an "<ETX>" precedes the first "<STX>", pos1 exceeds
                            // pos2, substring throws and the catch below logs it.
                            finalresp = finalresp + mServerMessage;

                            if (finalresp.contains("<STX>")) {

                                int pos1 = finalresp.indexOf("<STX>");
                                int pos2 = finalresp.indexOf("<ETX>");
                                String swip_response_Str2 = finalresp.substring(pos1, pos2);

                                String cleardata_swip_responseStr = swip_response_Str2.replace("<STX>", "").replace("<ETX>","");

                                mMessageListener.messageReceived(cleardata_swip_responseStr);
                                break;
                            }

                        } else {

                            // Chunks without a marker, and marked chunks that arrive before any
                            // "<STX>", are only accumulated.
                            finalresp = finalresp + mServerMessage;
                        }
                    }

                    mServerMessage = null;
                }

            } catch (Exception e) {

                Log.e("TCP", "S: Error", e);

            } finally {
                socket.close();
            }

        } catch (Exception e)
        {
            Log.e("TCP", "C: Error", e);
        }
    }
}
