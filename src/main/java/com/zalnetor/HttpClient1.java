/*
 * Sends this terminal's requests to two back ends. SOAP operations go to a gateway through ksoap2,
 * and reward-program operations go as form-encoded POSTs to a REST API. The three-argument
 * getDataFromUrl splits a pipe-separated argument string into named SOAP properties chosen by the
 * operation name, or it builds a reward message and hands it to callRestWebApi. callRestWebApi
 * RSA-encrypts the "msg" field through AESHelper, serializes every field with getQuery, and
 * decrypts the "Status" of a JSON reply. The two longer getDataFromUrl overloads send receipt data
 * for UploadFile and sendReceiptMail; endpoints are read from stored preferences on every call,
 * and failures come back as fixed message strings rather than exceptions.
 */
package com.zalnetor;

import android.content.Context;
import android.util.Log;

import com.belrivio.functions.SaveUtils;
import com.selneno.utils.ConstantDeclaration;


import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The getDataFromUrl methods are instance methods but read no instance fields, and all state here
 * is static, so any instance behaves the same as any other.
 */
public class HttpClient1
{

	//App Version
	public static String strVersion = "1.0.0.1";
	/**
	 * Built once, when the class loads, from strVersion. strVersion is declared above this line,
	 * so it is already set at that point; assigning strVersion later does not change this value.
	 * It is sent as app_ver, and strPlatformType as platform_type, with most SOAP requests.
	 */
	public static String strAppVer = "ONGOP1000 " + strVersion;
	public static String strPlatformType = "P1000";
	public static String strIntegration = "ONGOP1000";

	public static String TAG = "LogPrint";
	//-------------------------------------------------------------------------------------------
	private static final String NAMESPACE = "http://tempuri.org/";
	
	

	public static final String URL = "https://uat-gateway.example:7900/ISO8583Service.asmx";
	public static final String SERVER_IP = "203.0.113.10";

    public static final String SERVER_PORT = "7111";

	/**
	 * Timeout in milliseconds (60 * 1000 = 60000) given to every HttpTransportSE built in this
	 * class. The REST path uses timeoutConnection and timeoutSocket instead.
	 */
	private static int timeout = 60 * 1000;

	/** The SOAP gateway; setting PREFERENCE/SOAPURL, URL its default. */
	static String getServiceUrl(Context context) {
		// Read on every call rather than cached, so a changed setting takes effect on the next
		// request.
		return SaveUtils.getData("PREFERENCE", context, "SOAPURL", URL);
	}

	/** The reward REST API; setting PREFERENCE/REWARDURL, ConstantDeclaration.urlReward its default. */
	static String getRewardUrl(Context context) {
		return SaveUtils.getData("PREFERENCE", context, "REWARDURL", ConstantDeclaration.urlReward);
	}

    //----------------------------------------------------------------------------------------
    private static String apiResultString="";
    // Timeout (in milliseconds) to wait for connection
    private static int timeoutConnection = 45000;
    // Timeout (in milliseconds) to wait for data
    private static int timeoutSocket = 60000;


    /**
     * Posts hm as a form-encoded body to strUrl and always returns a string. That string is the
     * decrypted "Status" of a JSON reply, the raw reply body, or one of the fixed texts "No
     * Response From Server", "Server not responding...", "Authentication Failed", "SSL handshaking
     * exception..." or "Unexpected error occurred.". The https and plain-http branches repeat the
     * same steps and differ only in connection type and in which fixed text their JSON step skips.
     */
    public static String callRestWebApi(String strUrl, HashMap<String, Object> hm, String transaction, Context context) {
        // Default result. It stays in place when the server answers with a status other than 200
        // or 401, or when the exchange throws an IOException, so callers see this text in those
        // cases too.
        String retRes = "No Response From Server";
        Log.e("strUrl", strUrl);
        // One helper per call, used both to encrypt the outgoing "msg" value and to decrypt the
        // reply's "Status".
        AESHelper aes = new AESHelper(context);

        HttpsURLConnection urlConnection = null;
        HttpURLConnection urlConnectionHttp = null;
        // Filled by the loop below from hm and later turned into the request body by getQuery. The
        // initial capacity of 1 only sizes the list.
        List<NameValuePair> parameters = new ArrayList<>(1);
        // The scheme prefix alone picks the branch: a string starting with "https" uses
        // HttpsURLConnection, and anything else takes the HttpURLConnection branch below. The
        // match is case-sensitive.
        if(strUrl.startsWith("https")){
            try {
                try {
                    // openConnection does not contact the server. The network exchange starts when
                    // the output stream is opened further down.
                    urlConnection = (HttpsURLConnection) ((new URL(strUrl).openConnection()));
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setConnectTimeout(timeoutConnection);
                    urlConnection.setReadTimeout(timeoutSocket);
                    // POST with doOutput set is what lets getOutputStream carry the form body.
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);


                    String urlParameters  = "";
                    if (hm != null) {
                        urlParameters = urlParameters + "?";
                        String valueKey_s ="";
                        // HashMap iteration order is not fixed, so the field order in the body can
                        // differ from the order the caller put the entries in.
                        for (Map.Entry<String, Object> entry : hm.entrySet()) {
                            try {
                                // the "msg" entry is sent RSA-encrypted
                                if (entry.getKey().equalsIgnoreCase("msg")) {
                                    // The key is matched ignoring case, so "MSG" is encrypted too.
                                    // An empty value is sent as an empty string without
                                    // encryption. If encryption throws, the whole call returns
                                    // "Unexpected error occurred." before anything is sent, and
                                    // the finally block still disconnects.
                                    valueKey_s = (entry.getValue()).toString();
                                    if (valueKey_s.length() != 0) {
                                        try {
                                            valueKey_s = aes.encryptRSA(valueKey_s);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return "Unexpected error occurred.";
                                        }
                                    }
                                    parameters.add(new BasicNameValuePair(entry.getKey(), valueKey_s));
                                    ConstantDeclaration.IsLogPrint("", "");
                                } else {
                                    // A null map value throws on toString. The catch below then
                                    // drops only that entry, and the loop continues with the rest.
                                    parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
                                }
                            } catch (Exception ex) {
                                // entries that fail are left out
                            }
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    // Returns at once; the finally block below still disconnects the connection.
                    retRes = "Server not responding...";
                    return retRes;
                } catch (Exception e) {
                    retRes = "Unexpected error occurred.";
                    return retRes;
                }

                try {
                    urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // Example: entries trantype=TRANMERCHDETAIL and Sourceid=1 produce a body such
                    // as "trantype=TRANMERCHDETAIL&Sourceid=1", in the map's iteration order.
                    writer.write(getQuery(parameters));
                    writer.flush();
                    // Closing the writer completes the request body before the response code is
                    // requested.
                    writer.close();
                    os.close();

                    urlConnection.connect();
                    // getResponseCode blocks until the status line arrives or timeoutSocket (60000
                    // ms) runs out.
                    int statusCode = urlConnection.getResponseCode();
                    if (statusCode == 200) {
                        // Reads the body line by line with the platform default charset.
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Every line, including the last, gets a trailing "\n", so the string
                            // handed to the JSON step below ends in a newline.
                            sb.append(line+"\n");
                        }
                        br.close();
                        retRes = sb.toString();
                    }
                    else if (statusCode == 401){
                        ConstantDeclaration.IsLogPrint("Error: ", "Authentication Failed");
                        urlConnection.disconnect();
                        // A 401 replaces the default text. The connection is closed here and
                        // closed again in finally.
                        retRes = "Authentication Failed";
                    }
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                catch (SSLHandshakeException e){
                    e.printStackTrace();
                    // Only a handshake failure gets its own text. Other IOExceptions are printed
                    // and leave retRes at its previous value.
                    retRes = "SSL handshaking exception...";
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    retRes = "Unexpected error occurred.";
                }
                // a JSON reply yields its decrypted "Status"; anything else is returned as it is
                try {
                    // Example: a reply {"Status":"X"} returns decryptRSA("X"), and if decryption
                    // throws, "X" itself is returned. A body that is not a JSON object, or has no
                    // "Status", makes the parse throw; the catch then returns retRes unchanged,
                    // which is how texts like "Authentication Failed" reach the caller.
                    String statusValue = retRes;
                    if(!retRes.equals("Server not responding...")) {
                        JSONObject jObj = new JSONObject(retRes);
                        statusValue = jObj.getString("Status");
                        try {
                            statusValue = aes.decryptRSA(statusValue);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return statusValue;
                } catch (Exception e) {
                    return retRes;
                }
            }
            finally {
                // Runs on every exit from this branch, including the early returns above, so an
                // opened connection is always released.
                if(urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
        }else {

            // Plain-http branch. It behaves like the one above, except that a
            // ConnectTimeoutException yields "No Response From Server" and the JSON step skips
            // that same text.
            try {
                try {
                    urlConnectionHttp = (HttpURLConnection) ((new URL(strUrl).openConnection()));
                    urlConnectionHttp.setAllowUserInteraction(false);
                    urlConnectionHttp.setConnectTimeout(timeoutConnection);
                    urlConnectionHttp.setReadTimeout(timeoutSocket);
                    urlConnectionHttp.setRequestMethod("POST");
                    urlConnectionHttp.setDoOutput(true);


                    String urlParameters = "";
                    if (hm != null) {
                        urlParameters = urlParameters + "?";
                        String valueKey_s = "";
                        for (Map.Entry<String, Object> entry : hm.entrySet()) {
                            try {
                                // the "msg" entry is sent RSA-encrypted
                                if (entry.getKey().equalsIgnoreCase("msg")) {
                                    valueKey_s = (entry.getValue()).toString();

                                    if (valueKey_s.length() != 0) {
                                        try {
                                            valueKey_s = aes.encryptRSA(valueKey_s);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return "Unexpected error occurred.";
                                        }
                                    }
                                    parameters.add(new BasicNameValuePair(entry.getKey(), valueKey_s));
                                    ConstantDeclaration.IsLogPrint("", "");
                                } else {
                                    parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
                                }
                            } catch (Exception ex) {
                                // entries that fail are left out
                            }
                        }

                    }
                } catch (ConnectTimeoutException e) {
                    retRes = "No Response From Server";
                    return retRes;
                } catch (Exception e) {
                    retRes = "Unexpected error occurred.";
                    return retRes;
                }

                try {
                    urlConnectionHttp.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                    OutputStream os = urlConnectionHttp.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getQuery(parameters));
                    writer.flush();
                    writer.close();
                    os.close();

                    urlConnectionHttp.connect();
                    int statusCode = urlConnectionHttp.getResponseCode();
                    if (statusCode == 200) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnectionHttp.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line+"\n");
                        }
                        br.close();
                        retRes = sb.toString();
                    }
                    else if (statusCode == 401){
                        ConstantDeclaration.IsLogPrint("Error: ", "Authentication Failed");
                        urlConnectionHttp.disconnect();
                        retRes = "Authentication Failed";
                    }
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                catch (SSLHandshakeException e){
                    e.printStackTrace();
                    retRes = "SSL handshaking exception...";
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    retRes = "Unexpected error occurred.";
                }
                // a JSON reply yields its decrypted "Status"; anything else is returned as it is
                try {
                    String statusValue = retRes;
                    // The default text is returned as it is, with no JSON attempt. The other fixed
                    // texts reach the parse, fail it, and are returned by the catch.
                    if(!retRes.equals("No Response From Server")) {
                        JSONObject jObj = new JSONObject(retRes);
                        statusValue = jObj.getString("Status");
                        try {
                            statusValue = aes.decryptRSA(statusValue);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return statusValue;
                } catch (Exception e) {
                    return retRes;
                }
            }
            finally {
                // Same release on every exit as in the https branch.
                if(urlConnectionHttp != null)
                {
                    urlConnectionHttp.disconnect();
                }
            }
        }

    }


    /**
     * Joins pairs as name=value with "&" between them, URL-encoding both parts in UTF-8, so spaces
     * become "+" and reserved characters are percent-escaped. Example: [("a","x y"), ("b","1&2")]
     * gives "a=x+y&b=1%262", and an empty list gives "". callRestWebApi drops null map values
     * before they get here.
     */
    private static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // Marks the first pair so that "&" goes only between pairs and never before the first one.
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }







	/**
	 * Builds one request for the operation named by args2 from the pipe-separated string args1,
	 * and returns the reply as text. Most operations become a SOAP call to getServiceUrl. The
	 * REWARD operations and TRANMERCHDETAIL go through callRestWebApi to getRewardUrl and return
	 * its result directly. Any exception, including a missing field in args1, ends in the outer
	 * catch and yields "No Response From Server".
	 */
	public String getDataFromUrl(Context context,String args1, String args2)	{
	
		//read url response
		String result = null;
		SoapObject request = null;
		try	{

			// Operation names are compared ignoring case, but args2 as given is used as the SOAP
			// method name and action.
			if (args2.equalsIgnoreCase("getSaleTxn") ||
				args2.equalsIgnoreCase("getLastTxnDetails")||
				args2.equalsIgnoreCase("getOrderDetails") ||
				args2.equalsIgnoreCase("doSettlement") ||
				args2.equalsIgnoreCase("mPOSgetDetailReport"))	{

				request = new SoapObject(NAMESPACE, args2);
				if (!args2.equalsIgnoreCase("getOrderDetails")) {
					// Fields are picked by position after splitting on "|", which is escaped
					// because split takes a regex. This form of split drops trailing empty fields,
					// so "T1|" has one field, and reading index 1 throws and ends in the fallback
					// text. Example: getSaleTxn with "T1|C1" sends terminal_id T1 and card_no C1,
					// while getOrderDetails reads field 0 as order_id.
					request.addProperty("terminal_id", args1.split("\\|")[0]);
				}

				if (args2.equalsIgnoreCase("getSaleTxn"))	{
					request.addProperty("card_no", args1.split("\\|")[1]);
				}else if(args2.equalsIgnoreCase("getOrderDetails")) {
					request.addProperty("order_id", args1.split("\\|")[0]);
				}else if(args2.equalsIgnoreCase("mPOSgetDetailReport")) {
					request.addProperty("merchant_id", args1.split("\\|")[1]);
				}

				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);
			}else if (args2.equalsIgnoreCase("doReversal"))	{

				request = new SoapObject(NAMESPACE, args2);
				// Fields 4 and 5 are not read, but they must still be present so that enc_Track,
				// reversal_tags and response_code stay at positions 6, 7 and 8.
				request.addProperty("terminal_id", args1.split("\\|")[0]);
				request.addProperty("merchant_id", args1.split("\\|")[1]);
				request.addProperty("card_no", args1.split("\\|")[2]);
				request.addProperty("rrn", args1.split("\\|")[3]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);
				request.addProperty("enc_Track", args1.split("\\|")[6]);
				request.addProperty("reversal_tags", args1.split("\\|")[7]);
				request.addProperty("response_code", args1.split("\\|")[8]);
			}else if (args2.equalsIgnoreCase("setIssuerScriptValue"))	{
					
				request = new SoapObject(NAMESPACE, args2);
				// Needs at least five fields: terminal, merchant, card, rrn and script value at
				// positions 0 to 4.
				request.addProperty("terminal_id", args1.split("\\|")[0]);
				request.addProperty("merchant_id", args1.split("\\|")[1]);
				request.addProperty("card_no", args1.split("\\|")[2]);
				request.addProperty("rrn", args1.split("\\|")[3]);
				request.addProperty("issuer_script_value", args1.split("\\|")[4]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);

			}else if (args2.equalsIgnoreCase("getEMIdetails"))	{

				request = new SoapObject(NAMESPACE, args2);
				// txn_amt is passed as the raw text of field 2, with no number check here.
				request.addProperty("terminal_id", args1.split("\\|")[0]);
				request.addProperty("merchant_id", args1.split("\\|")[1]);
				request.addProperty("txn_amt", args1.split("\\|")[2]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);

			}else if (args2.equalsIgnoreCase("processEMI_Txn"))	{

				request = new SoapObject(NAMESPACE, args2);
				// Needs fields 0 to 32, with 2 and 3 not read. A shorter string throws before any
				// call is made.
				request.addProperty("terminal_id", args1.split("\\|")[0]);
				request.addProperty("merchant_id", args1.split("\\|")[1]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);
				request.addProperty("bank_code", args1.split("\\|")[4]);
				request.addProperty("tenure_code", args1.split("\\|")[5]);
				request.addProperty("amount", args1.split("\\|")[6]);
				request.addProperty("tip_amount", args1.split("\\|")[7]);
				request.addProperty("stan", args1.split("\\|")[8]);
				request.addProperty("ksn", args1.split("\\|")[9]);
				request.addProperty("enc_track", args1.split("\\|")[10]);
				request.addProperty("txn_Date", args1.split("\\|")[11]);
				request.addProperty("txn_Time", args1.split("\\|")[12]);
				request.addProperty("card_holder_name", args1.split("\\|")[13]);
				request.addProperty("pinblock", args1.split("\\|")[14]);
				request.addProperty("icc_data", args1.split("\\|")[15]);
				request.addProperty("application_name", args1.split("\\|")[16]);
				request.addProperty("aid", args1.split("\\|")[17]);
				request.addProperty("tvr", args1.split("\\|")[18]);
				request.addProperty("tsi", args1.split("\\|")[19]);
				request.addProperty("card_type", args1.split("\\|")[20]);
				request.addProperty("additional_data", args1.split("\\|")[21]);
				request.addProperty("subMerchant_Id", args1.split("\\|")[22]);
				request.addProperty("card_no", args1.split("\\|")[23]);
				request.addProperty("mobileNo", args1.split("\\|")[24]);
				request.addProperty("isCtx_flag", args1.split("\\|")[25]);
				request.addProperty("isCtx_processingCode", args1.split("\\|")[26]);
				request.addProperty("isCtx_interest", args1.split("\\|")[27]);
				request.addProperty("invoice_no", args1.split("\\|")[28]);
				request.addProperty("emailId", args1.split("\\|")[29]);
				request.addProperty("bank_name", args1.split("\\|")[30]);
				request.addProperty("RRN", args1.split("\\|")[31]);
				request.addProperty("authCode", args1.split("\\|")[32]);

				try {
					// Field 33 is optional. When it is absent the index throws and the property is
					// sent as an empty string, so strings of 33 or 34 fields both work.
					request.addProperty("addn_private_data", args1.split("\\|")[33]);
				}catch (Exception e){

					request.addProperty("addn_private_data", "");
				}

			}else if (args2.equalsIgnoreCase("Merchantreferral"))	{

				request = new SoapObject(NAMESPACE, args2);
				request.addProperty("terminal_id", args1.split("\\|")[0]);
				request.addProperty("merchant_id", args1.split("\\|")[1]);
				request.addProperty("MIDreferralName", args1.split("\\|")[2]);
				request.addProperty("MIDreferralContactNo", args1.split("\\|")[3]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);

				try {
					// Read from field 6, skipping 4 and 5. When there are fewer than seven fields
					// it is sent empty instead of failing the call.
					request.addProperty("MIDrefAdditinalData", args1.split("\\|")[6]);
				}catch (Exception e){
					e.printStackTrace();
					request.addProperty("MIDrefAdditinalData", "");
				}

			}else if (args2.equalsIgnoreCase("REWARDLINKCARDWITHPROGRAM")){
                // Builds the reward message from ten fields (0 to 9) as "&Name=value" pairs,
                // without encoding them here. The whole string is RSA-encrypted as "msg" by
                // callRestWebApi and then encoded once by getQuery. The merchant ID in field 6 is
                // also the Loginid.
                String msg = "&FirstName=" + args1.split("\\|")[0] + "&LastName=" + args1.split("\\|")[1] + "&DOB=" + args1.split("\\|")[2] + "&Email=" + args1.split("\\|")[3] + "&MobileNO=" + args1.split("\\|")[4] + "&ProgramCode="
                        + args1.split("\\|")[5] + "&MerchantID=" + args1.split("\\|")[6] + "&TerminalID=" + args1.split("\\|")[7] + "&KSN=" + args1.split("\\|")[8] +
                        "&Track=" + args1.split("\\|")[9];
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("trantype",args2);
                hm.put("Loginid",args1.split("\\|")[6]);
                hm.put("Sourceid","1");
                hm.put("msg",msg);
                // Stores the result in the static apiResultString before returning it; that field
                // is shared by every instance and thread.
                apiResultString = callRestWebApi(getRewardUrl(context),hm,args2,context);
                return apiResultString;

            }else if (args2.equalsIgnoreCase("REWARDFEDITDELPRGDEF")){
                String isEdit;
                try {
                    // Field 9 decides the layout and must exist. Without it this method returns
                    // null rather than the fallback text.
                    isEdit = args1.split("\\|")[9];
                }catch (Exception e){
                    return null;
                }
                String msg;
                HashMap<String, Object> hm = new HashMap<String, Object>();
                // When field 9 is "1", fields are read in edit order (code, type, description,
                // visit, value, from, to, merchant, terminal, edit flag), and Loginid comes from
                // field 7. Any other value uses the delete order: merchant at field 1 becomes
                // Loginid, and IsEdit is sent empty.
                if (isEdit.equalsIgnoreCase("1")) {
                    msg = "TranType=" + args2 + "&ProgramCode=" + args1.split("\\|")[0] + "&ProgramType=" + args1.split("\\|")[1] + "&ProgramDesc=" + args1.split("\\|")[2] + "&Visit=" +
                            args1.split("\\|")[3] + "&Value=" + args1.split("\\|")[4] + "&FromDate=" + args1.split("\\|")[5] + "&ToDate=" + args1.split("\\|")[6] + "&MerchantID=" + args1.split("\\|")[7] + "&TerminalID=" + args1.split("\\|")[8] +
                            "&IsEdit=" + args1.split("\\|")[9];
                    hm.put("Loginid", args1.split("\\|")[7]);
                }else{
                    msg = "TranType=" + args2 + "&ProgramCode=" + args1.split("\\|")[0] + "&MerchantID=" + args1.split("\\|")[1] + "&TerminalID=" + args1.split("\\|")[2] + "&IsDelete=" + args1.split("\\|")[3] +
                            "&ProgramDesc=" + args1.split("\\|")[4] + "&Visit=" +
                            args1.split("\\|")[5] + "&Value=" + args1.split("\\|")[6] + "&FromDate=" + args1.split("\\|")[7] + "&ToDate=" + args1.split("\\|")[8] + "&ProgramType=" + args1.split("\\|")[9] + "&IsEdit=";
                    hm.put("Loginid", args1.split("\\|")[1]);
                }

                hm.put("trantype", args2);
                hm.put("Sourceid", "1");
                hm.put("msg", msg);
                apiResultString = callRestWebApi(getRewardUrl(context), hm, args2, context);
                return apiResultString;

            }else if (args2.equalsIgnoreCase("REWARDPROGRAMDEF")){
                // Defines a program from eight fields (0 to 7). ProgramCode is sent empty, and
                // field 6, the merchant ID, is also the Loginid.
                String msg = "TranType=" + args2 + "&ProgramType=" + args1.split("\\|")[0] + "&ProgramDesc=" + args1.split("\\|")[1] + "&Visit=" + args1.split("\\|")[2] + "&Value=" +
                        args1.split("\\|")[3] + "&FromDate=" + args1.split("\\|")[4] + "&ToDate=" + args1.split("\\|")[5] + "&MerchantID=" + args1.split("\\|")[6] + "&TerminalID=" + args1.split("\\|")[7] +
                        "&ProgramCode=";
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("trantype",args2);
                hm.put("Loginid",args1.split("\\|")[6]);
                hm.put("Sourceid","1");
                hm.put("msg",msg);
                apiResultString = callRestWebApi(getRewardUrl(context),hm,args2,context);
                return apiResultString;

            }else if (args2.equalsIgnoreCase("TRANMERCHDETAIL")){
                // Needs merchant and terminal at fields 0 and 1; the merchant ID is also the
                // Loginid.
                String msg = "TranType=" + args2 + "&MerchantID=" +
                        args1.split("\\|")[0] + "&TerminalID=" + args1.split("\\|")[1];
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("trantype",args2);
                hm.put("Loginid",args1.split("\\|")[0]);
                hm.put("Sourceid","1");
                hm.put("msg",msg);
                apiResultString = callRestWebApi(getRewardUrl(context),hm,args2,context);
                return apiResultString;

            }else if(args2.equalsIgnoreCase("doTipAdjust")){

				request = new SoapObject(NAMESPACE, args2);
				// Needs fields 0 to 19. Field 22, read below as StrNPCI_RRN, is optional and is
				// sent empty when absent; fields 20 and 21 are not read.
				request.addProperty("terminal_id", args1.split("\\|")[0]);
				request.addProperty("merchant_id", args1.split("\\|")[1]);
				request.addProperty("amount", args1.split("\\|")[2]);
				request.addProperty("tip_amount", args1.split("\\|")[3]);
				request.addProperty("stan", args1.split("\\|")[4]);
				request.addProperty("date", args1.split("\\|")[5]);
				request.addProperty("time", args1.split("\\|")[6]);
				request.addProperty("enc_track", args1.split("\\|")[7]);
				request.addProperty("card_holder_name", args1.split("\\|")[8]);
				request.addProperty("origRRN", args1.split("\\|")[9]);
				request.addProperty("icc_data", args1.split("\\|")[10]);
				request.addProperty("application_name", args1.split("\\|")[11]);
				request.addProperty("origAuth_Code", args1.split("\\|")[12]);
				request.addProperty("aid", args1.split("\\|")[13]);
				request.addProperty("tvr", args1.split("\\|")[14]);
				request.addProperty("tsi", args1.split("\\|")[15]);
				request.addProperty("card_type", args1.split("\\|")[16]);
				request.addProperty("additional_data", args1.split("\\|")[17]);
				request.addProperty("sPOSEntryMode", args1.split("\\|")[18]);
				request.addProperty("card_no", args1.split("\\|")[19]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);

				try {
					request.addProperty("StrNPCI_RRN", args1.split("\\|")[22]);
				}catch (Exception e){
					e.printStackTrace();
					request.addProperty("StrNPCI_RRN", "");
				}
				
				//---------------------------------------------------------------------------------------------------
			}else if (args2.equalsIgnoreCase("getChargeSlip_ByRRN")) {

				request = new SoapObject(NAMESPACE, args2);
				// These operations split with limit -1, which keeps trailing empty fields. So
				// "T1|R1||" still yields four fields and sends an empty date and time instead of
				// failing.
				request.addProperty("terminal_id", args1.split("\\|", -1)[0]);
				request.addProperty("rrn", args1.split("\\|", -1)[1]);
				request.addProperty("date", args1.split("\\|", -1)[2]);
				request.addProperty("time", args1.split("\\|", -1)[3]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);
			}else if (args2.equalsIgnoreCase("FunTPALLTransData")) {

				request = new SoapObject(NAMESPACE, args2);
				request.addProperty("terminal_id", args1.split("\\|", -1)[0]);
				request.addProperty("from_date", args1.split("\\|", -1)[1]);
				request.addProperty("to_date", args1.split("\\|", -1)[2]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);
			}else if (args2.equalsIgnoreCase("FunMasterPassRefundTransaction")) {

				request = new SoapObject(NAMESPACE, args2);
				// merchant_id comes first here rather than terminal_id.
				request.addProperty("merchant_id", args1.split("\\|", -1)[0]);
				request.addProperty("tran_date", args1.split("\\|", -1)[1]);
				request.addProperty("amount", args1.split("\\|", -1)[2]);
				request.addProperty("transaction_code", args1.split("\\|", -1)[3]);
				request.addProperty("approval_code", args1.split("\\|", -1)[4]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);
			}else if (args2.equalsIgnoreCase("FunThirdPatybatchSummary")) {

				request = new SoapObject(NAMESPACE, args2);
				request.addProperty("terminal_id", args1.split("\\|", -1)[0]);
				request.addProperty("source", args1.split("\\|", -1)[1]);
				request.addProperty("platform_type", strPlatformType);
				request.addProperty("app_ver", strAppVer);
			}else {
				// any other method is called without parameters
				request = new SoapObject(NAMESPACE, args2);
			}

			// SOAP 1.1 envelope. dotNet = true makes ksoap2 write the body in the form .NET ASMX
			// services expect.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// The endpoint is looked up on each call, and the transport waits at most timeout
			// (60000 ms).
			HttpTransportSE androidHttpTransport = new HttpTransportSE(getServiceUrl(context), timeout);
			try {

				// The SOAP action is NAMESPACE followed directly by the method name, with no
				// separator added. A failing call is only printed; the response step below then
				// yields nothing, and the fallback text is returned.
				androidHttpTransport.call(NAMESPACE+args2, envelope);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The reply's toString is what callers receive, so a structured result arrives in
				// ksoap2's text form.
				Object response = envelope.getResponse();
				if (response != null) {

					result = response.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	
		// Every SOAP failure, whether in building, sending or reading, ends here as this fixed
		// text, so the SOAP paths never return null.
		if (result == null) {
			result = "No Response From Server";
		}
		
		return result;
	}

	/**
	 * For method "UploadFile", sends a receipt image: v_strfiledata goes as "f", and v_strfilename
	 * gets ".png" appended for fileName and is also sent unchanged as rrn. Any other method name
	 * sends an empty request to that method. Errors end in "No Response From Server", as in the
	 * three-argument version.
	 */
	public String getDataFromUrl(Context context, String v_strfiledata, String v_strfilename,
							  String v_strfilename_email, String v_strfilename_mobile, String v_strtrantype,
							  String v_stramt, String v_strmername, String v_strcardno, String v_strauthcode,
							  String v_strcardholdername, String v_merchantidkey, String method) {

		String returnstr = null;
		SoapObject request = null;
		String target =  NAMESPACE + method;
		try {

			request = new SoapObject(NAMESPACE, method);
			if (method.equalsIgnoreCase("UploadFile")) {
				request.addProperty("f", v_strfiledata);
				request.addProperty("fileName", v_strfilename + ".png");
				request.addProperty("email_id", v_strfilename_email);
				request.addProperty("mobile_no", v_strfilename_mobile);
				// The checks are case-sensitive and VOID is tested first, so "CASH VOID" maps to
				// "Void", "SALE" is sent unchanged, and a null trantype throws into the fallback
				// text.
				if(v_strtrantype.contains("VOID")){
					request.addProperty("tran_type","Void");
				}else if ( v_strtrantype.contains("CASH")){
					request.addProperty("tran_type","Cash Only");
				}else {
					request.addProperty("tran_type", v_strtrantype);
				}
				request.addProperty("amt", v_stramt);
				request.addProperty("mer_name", v_strmername);
				request.addProperty("cardno", v_strcardno);
				request.addProperty("rrn", v_strfilename);
				request.addProperty("auth_code", v_strauthcode);
				request.addProperty("cardholdername", v_strcardholdername);
				request.addProperty("mid", v_merchantidkey);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(getServiceUrl(context), timeout);
			try {
				androidHttpTransport.call(target, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Object response = envelope.getResponse();
				if (response != null) {
					 

					returnstr = response.toString();
				}
				Log.e("RES", returnstr);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (returnstr == null) {
			returnstr = "No Response From Server";
		}

		return returnstr;
	}




/**
 * Same as the UploadFile overload without the file content, for method "sendReceiptMail": the
 * server receives only the ".png" file name, the contact details and the receipt fields. The three
 * overloads differ by argument count alone (3, 13 and 12), so this one is chosen with twelve
 * arguments.
 */
public String getDataFromUrl(Context context, String v_strfilename,
				  String v_strfilename_email, String v_strfilename_mobile, String v_strtrantype,
				  String v_stramt, String v_strmername, String v_strcardno, String v_strauthcode,
				  String v_strcardholdername, String v_merchantidkey, String method) {

String returnstr = null;
SoapObject request = null;
String target =  NAMESPACE + method;
try {

	request = new SoapObject(NAMESPACE, method);
	if (method.equalsIgnoreCase("sendReceiptMail")) {
		request.addProperty("fileName", v_strfilename + ".png");
		request.addProperty("email_id", v_strfilename_email);
		request.addProperty("mobile_no", v_strfilename_mobile);
		// Same tran_type mapping as in the UploadFile overload.
		if(v_strtrantype.contains("VOID")){
			request.addProperty("tran_type","Void");
		}else if ( v_strtrantype.contains("CASH")){
			request.addProperty("tran_type","Cash Only");
		}else {
			request.addProperty("tran_type", v_strtrantype);
		}
		request.addProperty("amt", v_stramt);
		request.addProperty("mer_name", v_strmername);
		request.addProperty("cardno", v_strcardno);
		request.addProperty("rrn", v_strfilename);
		request.addProperty("auth_code", v_strauthcode);
		request.addProperty("cardholdername", v_strcardholdername);
		request.addProperty("mid", v_merchantidkey);
	}

	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	envelope.dotNet = true;

	envelope.setOutputSoapObject(request);
	HttpTransportSE androidHttpTransport = new HttpTransportSE(getServiceUrl(context), timeout);
	try {
		androidHttpTransport.call(target, envelope);
	} catch (Exception e) {
		e.printStackTrace();
	}

	try {
		Object response = envelope.getResponse();
		if (response != null) {


			returnstr = response.toString();
		}
		Log.e("RES", returnstr);
	} catch (Exception e) {
		e.printStackTrace();
	}

} catch (Exception ex) {
	ex.printStackTrace();
}

// Falls back to the fixed text, so this overload never returns null.
if (returnstr == null) {
	returnstr = "No Response From Server";
}

return returnstr;
}

}
