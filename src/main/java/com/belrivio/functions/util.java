/*
 * Sends a request string over a new TCP socket and returns the server's trimmed reply, or a fixed
 * status text on failure. Both getSessionkey overloads run the same steps: connect using the
 * shared static timeout, write the request as UTF-8, read until non-blank data or end of stream
 * arrives, then close the streams and socket. One overload takes the host as an argument; the
 * other reads the static host field, so host and timeout must be set first. No exception escapes,
 * so callers can tell failures apart only by the returned text.
 */
package com.belrivio.functions;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.ConnectionClosedException;

public class util {
    public static final String LOG_TAG = "util";
    /**
     * Used as both the connect timeout and the read timeout in milliseconds; with 0, both wait
     * without limit.
     */
    static int timeout;
    /**
     * Host used by the two-argument overload; it is null until assigned.
     */
    static String host;
    private static String sessionkey;
    private static String key;
    private static String amount;
    private static String amount_other;
    private static String bt_address;
    private static String bt_name;
    private static String cardHolderName = "";

    public static String getSessionkey(String RequestPwd, String hostName, int Port) {
        try {
            int byteRead = 0;

            InetSocketAddress inetSocketAddress = new InetSocketAddress(hostName, Port);
            Socket socket = new Socket();
            socket.connect(inetSocketAddress, util.timeout);
            socket.setSoTimeout(util.timeout);

            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            dos.flush();
            dos.write(RequestPwd.getBytes("UTF-8"));
            String reccord;
            DataInputStream dis;
            byte input[];
            // Repeats while the chunk read is blank, e.g. a read of just "\r\n" trims to empty and
            // reads again; it stops on the first non-blank chunk or at end of stream (-1).
            do {
                dis = new DataInputStream(socket.getInputStream());
                byteRead = socket.getReceiveBufferSize();
                input = new byte[byteRead];

                byteRead = dis.read(input);
                // The whole buffer is decoded with the platform default charset; its unused tail
                // is zero bytes, which trim() drops because it strips chars at or below U+0020.
                reccord = new String(input);

            } while (byteRead != -1 && reccord.trim().equalsIgnoreCase(""));

            dis.close();
            dos.close();
            socket.close();
            Log.d("You", "Response length: " + reccord.trim().length());

            // Still blank here only if the stream ended, since read returned -1 and left the
            // buffer all zeros.
            if (reccord.trim().equalsIgnoreCase("")) {
                return "Timeout Expired";
            }

            return reccord.trim();
        } catch (ConnectionClosedException e) {
            return "Cannot Connect to server";
        } catch (SocketTimeoutException socketException) {

            // Reached when either connect or read exceeds util.timeout.
            return "Connection Timeout";
        } catch (Exception e) {
            // Any other failure, such as an unresolved host or a refused connection, maps to this
            // text.
            return "Connection Error";
        }

    }

    /**
     * Same exchange as above, but the host comes from util.host; if host is null, building the
     * address throws and the result is "Connection Error".
     */
    public static String getSessionkey(String RequestSale, int Port) {
        try {
            int byteRead = 0;

            InetSocketAddress inetSocketAddress = new InetSocketAddress(util.host, Port);
            Socket socket = new Socket();
            socket.connect(inetSocketAddress, util.timeout);
            socket.setSoTimeout(util.timeout);

            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            dos.flush();
            dos.write(RequestSale.getBytes("UTF-8"));
            String recordSale;
            DataInputStream dis;
            byte inputSale[];
            do {
                dis = new DataInputStream(socket.getInputStream());
                byteRead = socket.getReceiveBufferSize();
                inputSale = new byte[byteRead];

                byteRead = dis.read(inputSale);
                recordSale = new String(inputSale);
            } while (byteRead != -1 && recordSale.trim().equalsIgnoreCase(""));

            dis.close();
            dos.close();
            socket.close();

            Log.d("You", "Response length: " + recordSale.trim().length());

            if (recordSale.trim().equalsIgnoreCase("")) {
                return "Timeout Expired";
            }

            return recordSale.trim();
        } catch (ConnectionClosedException connectionClosedException) {
            return "Cannot Connect to server";
        } catch (SocketTimeoutException socketException) {

            return "Connection Timeout";
        } catch (Exception e) {
            return "Connection Error";
        }

    }
}
