/*
 * Tests for asking for a service on an account. The first test goes from the kinds screen to the
 * account selection list, then to the form, and checks the body the server received at
 * service-request. The second points the app at port 1 so the account list fails and the retry
 * layout appears, disappears on retry and then returns.
 */
package com.renvatro.android.smartpanicsNG.accounts;

import static com.renvatro.android.smartpanicsNG.TestSupport.follow;
import static com.renvatro.android.smartpanicsNG.TestSupport.server;
import static com.renvatro.android.smartpanicsNG.TestSupport.visibleText;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.requestservice.RequesServiceSelectActivity;
import com.renvatro.android.smartpanicsNG.features.requestservice.RequestServiceActivity;
import com.renvatro.android.smartpanicsNG.features.requestservice.RequestServiceFormActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    @Before
    public void setUp() {
        AcctSupport.login();
    }

    @Test
    public void serviceRequestReachesTheServer() {
        Activity kinds = Robolectric.buildActivity(RequestServiceActivity.class).setup().get();
        // The service-fixes button leads to an account list that shows Casa Perez and Kiosco La
        // Esquina but leaves out Deposito Norte.
        kinds.findViewById(R.id.buttonServiceFixes).performClick();
        Activity select = follow(kinds);
        waitUntil(() -> visibleText(select).contains("Kiosco La Esquina"));
        String text = visibleText(select);
        assertTrue(text, text.indexOf("Casa Perez") < text.indexOf("Kiosco La Esquina") && !text.contains("Deposito Norte"));

        ((RecyclerView) select.findViewById(R.id.rv_items_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The item click starts the form through the application context, so the intent is read
        // from the application's shadow; row 1 is account 1002.
        Intent next = Shadows.shadowOf(RenvaTroApplication.getAppContext()).getNextStartedActivity();
        assertEquals("1002", next.getStringExtra("idCuenta"));
        // The form is built from that intent, so it receives the idCuenta extra checked above.
        Activity form = Robolectric.buildActivity(RequestServiceFormActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.inputDescription)).setText("No funciona la sirena");
        form.findViewById(R.id.buttonSendRequest).performClick();
        waitUntil(form::isFinishing);
        assertEquals("Solicitud enviada", ShadowToast.getTextOfLatestToast());
        // The last body received at service-request is the one this form sent.
        String sent = server().received("service-request").get(server().received("service-request").size() - 1);
        assertTrue(sent, sent.contains("\"idCuenta\":\"1002\"") && sent.contains("No funciona la sirena"));
    }

    @Test
    public void failedListShowsRetryWhichAsksAgain() {
        RenvaTroApplication.getAppServerData().setPort(1);
        // Port 1 is set before the screen is built, so its first load already fails; typeAcount
        // "video" is passed as the extra the screen is given.
        Intent intent = new Intent(RenvaTroApplication.getAppContext(), RequesServiceSelectActivity.class).putExtra("typeAcount", "video");
        Activity select = Robolectric.buildActivity(RequesServiceSelectActivity.class, intent).setup().get();
        View retry = select.findViewById(R.id.layoutReintentarDispositivos);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        select.findViewById(R.id.buttonReintentarDispositivos).performClick();
        // The retry click hides the layout at once; the repeated request fails on the same port
        // and the layout shows again.
        assertFalse(retry.getVisibility() == View.VISIBLE);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
    }
}
