/*
 * Walks a remittance agent through login, remitter and beneficiary registration, detail updates
 * and a transfer using HttpClientConstant. Its requests are pipe-separated fields sent under a
 * method name to the URL stored as DMTURL. The user code returned by addUser is the value that
 * later requests carry. Each reply starts with 00 for success, or with 01 and a message for
 * failure.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selneno.utils.HttpClientConstant;
import com.zalnetor.stubs.soap.RemittanceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The domestic-remittance client (HttpClientConstant, through the org.ksoap2 stand-in) against the
 * remittance service stand-in, each job sent as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class RemittanceTest {

    static final String TID = "T0000001", MID = "M000000000001", MOBILE = "9811122233";

    @Test
    public void agentRegistersRemitterAndBeneficiaryAndReadsTheBalance() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (RemittanceServer dmt = new RemittanceServer(0, null)) {
            String code = dmt.addUser("agent1", "s3cret", MID, TID, "9800000001", 500000).code;
            Context ctx = RuntimeEnvironment.getApplication();
            // commit must finish before the client reads DMTURL.
            ctx.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("DMTURL", dmt.getUrl()).commit();
            HttpClientConstant client = new HttpClientConstant();

            assertEquals("01|Invalid user name or password", client.getDataFromUrl(ctx, "agent1|wrong|" + MID + "|" + TID, "ValidateUser"));
            assertEquals("00|" + code + "|agent1", client.getDataFromUrl(ctx, "agent1|s3cret|" + MID + "|" + TID, "ValidateUser"));

            assertEquals("01|Remitter not registered", client.getDataFromUrl(ctx, MOBILE, "CheckSenderRegistration"));
            String remitter = "S1|D1|R1|" + MOBILE + "|ASHA DEVI|12 MG ROAD|NEAR PARK|PUNE|MH|411001|PHONE|asha@mail.test|FAXNO|PAN|ABCDE1234F|KYC 2||" + code;
            // The third field of the registration reply is the remitter id used in the expected
            // replies below.
            String id = client.getDataFromUrl(ctx, remitter, "RemitterRegistration").split("\\|")[2];
            assertEquals("00|" + id + "|ASHA DEVI", client.getDataFromUrl(ctx, MOBILE, "CheckSenderRegistration"));
            // Swapping in another mobile number makes the update target an unregistered remitter,
            // so it is refused.
            assertEquals("01|Remitter not registered", client.getDataFromUrl(ctx, remitter.replace(MOBILE, "9800099999"), "UpdateRemitterDetails"));
            assertEquals("00|Remitter details updated|" + id, client.getDataFromUrl(ctx, remitter.replace("PUNE", "MUMBAI"), "UpdateRemitterDetails"));
            assertEquals("00|" + id + "|ASHA DEVI|" + MOBILE + "|12 MG ROAD|NEAR PARK|MUMBAI|MH|411001|asha@mail.test|PAN|ABCDE1234F||",
                    client.getDataFromUrl(ctx, MOBILE + "|" + code, "ViewDetails"));

            String ben = client.getDataFromUrl(ctx, "S1|D1|R1|" + MOBILE + "|MMID|SenderName||BMMID|RAVI KUMAR|123456789012|SBIN0001234||agent1|Y|rent",
                    "BeneficiaryRegistration");
            // The beneficiary id is the second field of its registration reply.
            assertEquals("00|" + ben.split("\\|")[1] + ",RAVI KUMAR,123456789012,SBIN0001234", client.getDataFromUrl(ctx, MOBILE + "|" + code, "ViewBenDetails"));

            // Balances are in minor units, so the 500000 given to addUser shows as 5000.00.
            assertEquals("00|5000.00", client.getDataFromUrl(ctx, "Retailer|" + code, "GetAvailableBalance"));
            client.getDataFromUrl(ctx, MOBILE + "|123456789012|1000|TXN_TYPE|" + code + "|rent", "ProccessDMTTxn");
            // The balance drops from 5000.00 to 3990.00, a total of 1010.00 for a transfer of
            // 1000.
            assertEquals("00|3990.00", client.getDataFromUrl(ctx, "Retailer|" + code, "GetAvailableBalance"));
        }
    }
}
