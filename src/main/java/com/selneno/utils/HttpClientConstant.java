/*
 * Sends SOAP 1.1 requests to a .NET web service for a set of remittance, beneficiary, account and
 * OTP operations, and returns the reply as text. The single method picks the service address from
 * the "PREFERENCE" shared preferences. It turns a pipe-delimited argument string into named
 * request properties, chosen by a case-insensitive match on the operation name. That name also
 * names the request element and, appended to the namespace, forms the SOAP action. Every failure
 * and every null reply collapses into one fallback message, so callers always get a string back.
 */
package com.selneno.utils;

import android.content.Context;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class HttpClientConstant {

	/**
	 * Default service address, used only when the "DMTURL" preference is unset; static and shared
	 * by every instance.
	 */
	private static String URL = "https://dmt.service.example:8000/DomesticRemittanceService.asmx";

	/**
	 * Namespace of the request element and prefix of the SOAP action, which is this value followed
	 * directly by the method name.
	 */
	private static String NAMESPACE = "http://tempuri.org/";
	/**
	 * Passed to HttpTransportSE as its timeout in milliseconds, so 100000 allows 100 seconds per
	 * call.
	 */
	private static int timeout = 100000;

	/**
	 * Fields are read from xmlstring split on a literal pipe. Plain split drops trailing empty
	 * strings, so "a|b|" yields two fields; reading a dropped index throws, the outer catch
	 * absorbs it, and the fallback message is returned. A method name that matches no branch sends
	 * a request with no properties.
	 */
	public String getDataFromUrl(Context context, String xmlstring,
			String method_name) {
		// Stays null unless a primitive reply arrives; the null check before returning turns it
		// into the fallback message.
		String output = null;
		try {
			// DoProcess is served by a separate endpoint
			// settings PREFERENCE/DMTURL and PREFERENCE/DMTPROCESSURL, the given addresses their defaults
			String serviceUrl = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("DMTURL", URL);
			// Only DoProcess reads the "DMTPROCESSURL" preference; the literal here is used only
			// when that key is unset.
			if (method_name.equalsIgnoreCase("DoProcess")) {
				serviceUrl = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("DMTPROCESSURL", "https://203.0.113.10:7775/ISO8583WS.asmx");
			}
			// ksoap2 serializes properties in the order they are added below.
			SoapObject request = new SoapObject(NAMESPACE, method_name);

			// Expects four fields in order: user name, password, MID and TID.
			if (method_name.equalsIgnoreCase("ValidateUser")) {
				request.addProperty("txtUserName", xmlstring.split("\\|")[0]);
				request.addProperty("password", xmlstring.split("\\|")[1]);
				request.addProperty("MID", xmlstring.split("\\|")[2]);
				request.addProperty("TID", xmlstring.split("\\|")[3]);
			} else if (method_name.equalsIgnoreCase("CheckSenderRegistration")) {
				request.addProperty("remMobile", xmlstring.split("\\|")[0]);
			} else if (method_name.equalsIgnoreCase("RemitterRegistration")) {
				request.addProperty("SID", xmlstring.split("\\|")[0]);
				request.addProperty("DSTID", xmlstring.split("\\|")[1]);
				request.addProperty("RID", xmlstring.split("\\|")[2]);
				request.addProperty("remMobile", xmlstring.split("\\|")[3]);
				request.addProperty("Remittername", xmlstring.split("\\|")[4]);
				request.addProperty("remAddress1", xmlstring.split("\\|")[5]);
				request.addProperty("remAddress2", xmlstring.split("\\|")[6]);
				request.addProperty("remCity", xmlstring.split("\\|")[7]);
				request.addProperty("remState", xmlstring.split("\\|")[8]);
				request.addProperty("remPin", xmlstring.split("\\|")[9]);
				// Field 10 is only compared and never sent; when it is "PHONE", the literal text
				// "null" is sent, otherwise remphone is left out entirely.
				if (xmlstring.split("\\|")[10].equalsIgnoreCase("PHONE")) {
					request.addProperty("remphone", "null");
				}
				request.addProperty("rememailInput", xmlstring.split("\\|")[11]);
				if (xmlstring.split("\\|")[12].equalsIgnoreCase("FAXNO")) {
					request.addProperty("remfaxnumber", "null");
				}
				// With "KYC 1" in field 13, empty proofID and ProofNo are sent. Otherwise field 13
				// is the proofID, and field 14 becomes ProofNo only for PAN, VoterID, PassPort or
				// Licence; any other type sends no ProofNo.
				if (xmlstring.split("\\|")[13].equalsIgnoreCase("KYC 1")) {
					request.addProperty("proofID", "");
					request.addProperty("ProofNo", "");
				} else {
					request.addProperty("proofID", xmlstring.split("\\|")[13]);
				}

				if (xmlstring.split("\\|")[13].equalsIgnoreCase("PAN")) {
					request.addProperty("ProofNo", xmlstring.split("\\|")[14]);
				} else if (xmlstring.split("\\|")[13]
						.equalsIgnoreCase("VoterID")) {
					request.addProperty("ProofNo", xmlstring.split("\\|")[14]);
				} else if (xmlstring.split("\\|")[13]
						.equalsIgnoreCase("PassPort")) {
					request.addProperty("ProofNo", xmlstring.split("\\|")[14]);
				} else if (xmlstring.split("\\|")[13]
						.equalsIgnoreCase("Licence")) {
					request.addProperty("ProofNo", xmlstring.split("\\|")[14]);
				}

				// Same rule for the address proof, using "KYC 2", field 15 as the type and field
				// 16 as the number.
				if (xmlstring.split("\\|")[15].equalsIgnoreCase("KYC 2")) {
					request.addProperty("AddproofID", "");
					request.addProperty("AddProofNo", "");
				} else {
					request.addProperty("AddproofID", xmlstring.split("\\|")[15]);
				}
				if (xmlstring.split("\\|")[15].equalsIgnoreCase("PAN")) {
					request.addProperty("AddProofNo", xmlstring.split("\\|")[16]);
				} else if (xmlstring.split("\\|")[15]
						.equalsIgnoreCase("VoterID")) {
					request.addProperty("AddProofNo", xmlstring.split("\\|")[16]);
				} else if (xmlstring.split("\\|")[15]
						.equalsIgnoreCase("PassPort")) {
					request.addProperty("AddProofNo", xmlstring.split("\\|")[16]);
				} else if (xmlstring.split("\\|")[15]
						.equalsIgnoreCase("Licence")) {
					request.addProperty("AddProofNo", xmlstring.split("\\|")[16]);
				}

				// LoginCode is field 17, so at least 18 fields are needed, and an empty last field
				// is dropped by split and ends in the fallback message.
				request.addProperty("LoginCode", xmlstring.split("\\|")[17]);
			} else if (method_name.equalsIgnoreCase("UpdateRemitterDetails")) {
				request.addProperty("SID", xmlstring.split("\\|")[0]);
				request.addProperty("DSTID", xmlstring.split("\\|")[1]);
				request.addProperty("RID", xmlstring.split("\\|")[2]);
				request.addProperty("remMobile", xmlstring.split("\\|")[3]);
				request.addProperty("Remittername", xmlstring.split("\\|")[4]);
				request.addProperty("remAddress1", xmlstring.split("\\|")[5]);
				request.addProperty("remAddress2", xmlstring.split("\\|")[6]);
				request.addProperty("remCity", xmlstring.split("\\|")[7]);
				request.addProperty("remState", xmlstring.split("\\|")[8]);
				request.addProperty("remPin", xmlstring.split("\\|")[9]);
				if (xmlstring.split("\\|")[10].equalsIgnoreCase("PHONE")) {
					request.addProperty("remphone", "null");
				}
				request.addProperty("rememailInput", xmlstring.split("\\|")[11]);
				if (xmlstring.split("\\|")[12].equalsIgnoreCase("FAXNO")) {
					request.addProperty("remfaxnumber", "null");
				}
				if (xmlstring.split("\\|")[13].equalsIgnoreCase("KYC 1")) {
					request.addProperty("proofID", "");
				} else {
					request.addProperty("proofID", xmlstring.split("\\|")[13]);
				}
				request.addProperty("ProofNo", xmlstring.split("\\|")[14]);
				if (xmlstring.split("\\|")[15].equalsIgnoreCase("KYC 2")) {
					request.addProperty("AddproofID", "");
				} else {
					request.addProperty("AddproofID", xmlstring.split("\\|")[15]);
				}
				request.addProperty("AddProofNo", xmlstring.split("\\|")[16]);

				request.addProperty("LoginCode", xmlstring.split("\\|")[17]);
			} else if (method_name.equalsIgnoreCase("BeneficiaryRegistration")) {
				request.addProperty("SID", xmlstring.split("\\|")[0]);
				request.addProperty("DSTID", xmlstring.split("\\|")[1]);
				request.addProperty("RID", xmlstring.split("\\|")[2]);
				request.addProperty("txtR_Mobile_N", xmlstring.split("\\|")[3]);
				if (xmlstring.split("\\|")[4].equalsIgnoreCase("MMID")) {
					request.addProperty("txtR_MMID","8813001");
				}
				if (xmlstring.split("\\|")[5].equalsIgnoreCase("SenderName")) {
					request.addProperty("txtR_Name","");
					}

				request.addProperty("B_Mobile_N","");
				if (xmlstring.split("\\|")[7].equalsIgnoreCase("BMMID")) {
					request.addProperty("B_MMID","");
				}
				// An empty name in field 8 sends an empty B_Name and Process "BenValidation"; a
				// non-empty name, for example "Ravi", sends that name with an empty Process.
				if (xmlstring.split("\\|")[8].equalsIgnoreCase("")) {
					request.addProperty("B_Name", "");
				} else {
					request.addProperty("B_Name", xmlstring.split("\\|")[8]);
				}

				request.addProperty("AccountNo", xmlstring.split("\\|")[9]);
				request.addProperty("IFSCCode", xmlstring.split("\\|")[10]);
				if (xmlstring.split("\\|")[8].equalsIgnoreCase("")) {
					request.addProperty("Process", "BenValidation");
				} else {
					request.addProperty("Process", "");
				}

				request.addProperty("Username", xmlstring.split("\\|")[12]);
				request.addProperty("validateBeneficiary",
						xmlstring.split("\\|")[13]);
				// The limit of -1 keeps trailing empty strings, so an input ending in "|" still
				// has an empty field 14 for Remarks rather than running out of bounds.
				request.addProperty("Remarks", xmlstring.split("\\|", -1)[14]);
			} else if (method_name.equalsIgnoreCase("ViewDetails")) {
				request.addProperty("ViewData", xmlstring.split("\\|")[0]);
				request.addProperty("LoginCode", xmlstring.split("\\|")[1]);
			} else if (method_name.equalsIgnoreCase("ViewBenDetails")) {
				request.addProperty("RemitterMobileNo",
						xmlstring.split("\\|")[0]);
				request.addProperty("RetailerCode", xmlstring.split("\\|")[1]);
			} else if (method_name.equalsIgnoreCase("GetAvailableBalance")) {
				request.addProperty("UserType", xmlstring.split("\\|")[0]);
				request.addProperty("UserID", xmlstring.split("\\|")[1]);
			} 
			else if (method_name.equalsIgnoreCase("RemoveBen")) {
				request.addProperty("Rem_MobNo", xmlstring.split("\\|")[0]);
				if (xmlstring.split("\\|")[1].equalsIgnoreCase("Ben_MobNo")) {
					request.addProperty("Ben_MobNo","");
					}
				
				if (xmlstring.split("\\|")[2].equalsIgnoreCase("Ben_MMID")) {
					request.addProperty("Ben_MMID","");
					}
				
				request.addProperty("AccNo", xmlstring.split("\\|")[3]);
				request.addProperty("IFSC_Code", xmlstring.split("\\|")[4]);
				
				if (xmlstring.split("\\|")[5].equalsIgnoreCase("Ben_Name")) {
					request.addProperty("Ben_Name","");
					}
			
			} 
			else if (method_name.equalsIgnoreCase("ProccessDMTTxn")) {
				request.addProperty("REM_MOBILENO", xmlstring.split("\\|")[0]);
				request.addProperty("BEN_ACCNO", xmlstring.split("\\|")[1]);
				request.addProperty("AMOUNT", xmlstring.split("\\|")[2]);
				
				// TXN_TYPE is sent as "P2A" only when field 3 is the placeholder "TXN_TYPE";
				// otherwise it is left out. Remarks in field 5 keeps a trailing empty value
				// through the -1 limit.
				if (xmlstring.split("\\|")[3].equalsIgnoreCase("TXN_TYPE")) {
					request.addProperty("TXN_TYPE","P2A");
				}
				
				request.addProperty("LOGIN_CODE", xmlstring.split("\\|")[4]);
				request.addProperty("Remarks", xmlstring.split("\\|", -1)[5]);
			} 
			else if (method_name.equalsIgnoreCase("ViewRemitterDetails")) {
				request.addProperty("MobileNo", xmlstring.split("\\|")[0]);
			}else if(method_name.equalsIgnoreCase("getUserProfileDetails")) {
				request.addProperty("loginCode", xmlstring.split("\\|")[0]);
			}else if(method_name.equalsIgnoreCase("ChangePassword")){
				request.addProperty("oldpassword", xmlstring.split("\\|")[0]);
				request.addProperty("Newpassword", xmlstring.split("\\|")[1]);
				request.addProperty("confirmPassword", xmlstring.split("\\|")[2]);
				request.addProperty("loginCode", xmlstring.split("\\|")[3]);
			}else if(method_name.equalsIgnoreCase("SendOTPToMobile")){
				request.addProperty("Mobile", xmlstring.split("\\|")[0]);
				request.addProperty("type", xmlstring.split("\\|")[1]);
			}
			else if(method_name.equalsIgnoreCase("validateOtp")){
				request.addProperty("mobileno", xmlstring.split("\\|")[0]);
				request.addProperty("OTP", xmlstring.split("\\|")[1]);
			}
			else if(method_name.equalsIgnoreCase("ResetPassword")){
				request.addProperty("MOBcode", xmlstring.split("\\|")[0]);
				request.addProperty("Newpassword", xmlstring.split("\\|")[1]);
			}else if(method_name.equalsIgnoreCase("GetProcessingFee")){
				request.addProperty("TxnAmt", xmlstring.split("\\|")[0]);
			}
			else if (method_name.equalsIgnoreCase("DoProcess")) {
				// Only the text before the first pipe is sent as clientString; anything after it
				// is ignored.
				request.addProperty("clientString", xmlstring.split("\\|")[0]);
			}
			

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Configures ksoap2 to serialize in the style .NET ASMX services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE ht = new HttpTransportSE(serviceUrl, timeout);

			// A reply that cannot be parsed is logged here and execution goes on to read the
			// response; any exception raised there falls to the outer catch.
			try {

				ht.call(NAMESPACE + method_name, envelope);

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			// A reply that is not a primitive fails this cast, and the outer catch turns it into
			// the fallback message.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			if (response != null) {
				output = response.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Transport errors, parse errors, malformed input and an empty reply all end here with the
		// same text, so callers cannot tell them apart.
		if (output == null) {
			output = "No Response From Server";
		}

		return output;
	}

}
