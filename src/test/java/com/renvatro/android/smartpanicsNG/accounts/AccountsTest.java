/*
 * Tests for the accounts tab and the module list of one account. openModule is shared with
 * AccountScreensTest: it shows home tab 1, waits until the list is loaded, opens the first account
 * and clicks a module row, returning the account activity so the caller can follow the screen it
 * started. The test here checks the order of the accounts, the module labels, and the class and
 * extras of the intent each module row starts.
 */
package com.renvatro.android.smartpanicsNG.accounts;

import static com.renvatro.android.smartpanicsNG.TestSupport.follow;
import static com.renvatro.android.smartpanicsNG.TestSupport.visibleText;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.DetalleSmartPanicCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.ReporteHistoricoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.account.CuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.images.ImagenesEventoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.information.InformacionCuentaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        AcctSupport.login();
    }

    /** Opens the accounts tab, taps an account and then the module at the given row. */
    static Activity openModule(int row) {
        // row is an adapter position in list_modules; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, so only visible rows can be clicked this way.
        Activity home = AcctSupport.showTab(1);
        // Kiosco La Esquina is the last name in the list, so waiting for it means the whole list
        // has loaded before row 0 is clicked.
        waitUntil(() -> visibleText(home).contains("Kiosco La Esquina"));
        Shadows.shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(0);
        Activity cuenta = follow(home);
        RecyclerView modules = cuenta.findViewById(R.id.list_modules);
        modules.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_module).performClick();
        return cuenta;
    }

    @Test
    public void accountsTabListsAccountsAndModulesOpenTheirScreens() {
        Activity home = AcctSupport.showTab(1);
        waitUntil(() -> visibleText(home).contains("Kiosco La Esquina"));
        String text = visibleText(home);
        // Accounts are listed as Casa Perez, then Deposito Norte, then Kiosco La Esquina, which is
        // also why row 0 is Casa Perez.
        assertTrue(text, text.indexOf("Casa Perez") < text.indexOf("Deposito Norte"));
        assertTrue(text, text.indexOf("Deposito Norte") < text.indexOf("Kiosco La Esquina"));

        Shadows.shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(0);
        Activity cuenta = follow(home);
        assertTrue(cuenta instanceof CuentaActivity);
        String modules = visibleText(cuenta);
        // The title may be shown upper-cased or as given, and either passes.
        assertTrue(modules, modules.contains("CASA PEREZ") || modules.contains("Casa Perez"));
        assertTrue(modules, modules.contains("Información") && modules.contains("Imágenes de eventos")
                && modules.contains("Reporte histórico") && modules.contains("Detalle del dispositivo"));

        RecyclerView list = cuenta.findViewById(R.id.list_modules);
        // Indexed by module row; row 1 is null and skipped. Each row that is checked must start
        // its class with ID_CUENTA 1001 and TITLE Casa Perez.
        Class<?>[] screens = {InformacionCuentaActivity.class, null, ImagenesEventoCuentaActivity.class,
                ReporteHistoricoCuentaActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) continue;
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.layout_module).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own click.
            Intent next = Shadows.shadowOf(cuenta).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("1001", next.getStringExtra("ID_CUENTA"));
            assertEquals("Casa Perez", next.getStringExtra("TITLE"));
        }
        // Row 4 opens the device detail only after a reply, hence the wait, and that reply's JSON
        // reaches the screen in INFO.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.layout_module).performClick();
        waitUntil(() -> Shadows.shadowOf(cuenta).peekNextStartedActivity() != null);
        Intent detail = Shadows.shadowOf(cuenta).getNextStartedActivity();
        assertEquals(DetalleSmartPanicCuentaActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("INFO").contains("device-imei"));
    }
}
