/*
 * Builds the six home tabs from a HomeDataEntity created in the constructor: one pass turns each
 * mode into shown and enabled flags, later rules switch tabs off, and titles come from string
 * resources. The pager gets fragments by position, the home screen gets tab views, titles and
 * flags, and setPrimaryItem tracks the current page for icon lookups. Configuration changes after
 * construction are not seen by this adapter.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertasFragment;
import com.renvatro.android.smartpanicsNG.features.taccount.CuentasFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.GrupoFragment;
import com.renvatro.android.smartpanicsNG.features.tvehicles.MovilesFragment;
import com.renvatro.android.smartpanicsNG.features.videorecord.CamarasFragment;

/**
 * The home tabs, always in the same order. A tab whose function is not active (mode 0, or the
 * neighbourhood mode for the account tabs) has an empty title, so the home screen hides it; a tab
 * is enabled only in mode 1.
 */
public class HomeViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i here, in modes, in titles and in getItem must match: 0 alarms, 1 accounts, 2
     * vehicles, 3 group, 4 cameras, 5 extras.
     */
    private static final int[] ICONS = {R.drawable.icon_alarmas, R.drawable.icon_cuentas, R.drawable.icon_moviles,
            R.drawable.icon_grupos, R.drawable.icon_camaras, R.drawable.icon_alertas};

    private final Context context;
    private final boolean[] shown = new boolean[ICONS.length];
    private final boolean[] enabled = new boolean[ICONS.length];
    private final String[] titles = new String[ICONS.length];
    private int currentPosition = 0;

    public HomeViewPagerAdapter(FragmentManager fm, Context context) {
        // Only the page on screen is resumed; neighbouring pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        HomeDataEntity data = new HomeDataEntity();
        boolean vecinal = data.getModoVecinalEnabled() != 0;
        int[] modes = {data.getModoFuncMisAlarmas(), data.getModoFuncMisCuentas(), data.getModoFuncMisMoviles(),
                data.getModoFuncMiGrupo(), data.getModoFuncMisCamaras(), data.getModoBtnExtras()};
        for (int i = 0; i < ICONS.length; i++) {
            // For example, alarms mode 2 gives shown true and enabled false, so that tab appears
            // with its view at 0.4 alpha.
            shown[i] = modes[i] != 0;
            enabled[i] = modes[i] == 1;
        }
        if (data.areHomeAlarmBtnsAllDisabled()) {
            shown[0] = enabled[0] = false;
        }
        // Neighbourhood mode hides tabs 1 to 4 whatever their own mode; alarms and extras keep
        // theirs.
        for (int i = 1; i <= 4; i++) {
            if (vecinal) shown[i] = enabled[i] = false;
        }
        titles[0] = context.getString(R.string.my_alarms);
        titles[1] = context.getString(R.string.accounts);
        titles[2] = context.getString(R.string.my_vehicles);
        titles[3] = context.getString(R.string.my_group);
        titles[4] = context.getString(R.string.videos_android);
        String extras = data.getAppConfigData().getBtnExtrasNombre();
        // An empty extras name from the config falls back to the alerts string.
        titles[5] = extras.isEmpty() ? context.getString(R.string.alerts) : extras;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new CuentasFragment();
            case 2:
                return new MovilesFragment();
            case 3:
                return new GrupoFragment();
            case 4:
                return new CamarasFragment();
            case 5:
                return new AlertasFragment();
            default:
                // Position 0, and any position outside 1 to 5, gives the alarms fragment.
                return new AlarmasFragment();
        }
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    public boolean[] getListTabsEnabled() {
        // This is the live array, not a copy, so a caller writing into it changes what
        // getIsTabEnabled returns and the alpha used by later getTabView calls.
        return enabled;
    }

    public boolean getIsTabEnabled(int position) {
        return enabled[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return shown[position] ? titles[position] : "";
    }

    /**
     * The tab showing that icon; for an icon that is no tab, the tab now shown, so the pager
     * stays where it is.
     */
    public int getPageIndex(int drawableId) {
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i] == drawableId) return i;
        }
        // currentPosition comes from setPrimaryItem and stays 0 until the pager first sets a page.
        return currentPosition;
    }

    public View getTabView(int position) {
        // Inflated without a parent, so the caller attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_tab, null);
        ImageView icon = view.findViewById(R.id.tab_icon);
        icon.setImageResource(ICONS[position]);
        TextView title = view.findViewById(R.id.tab_title);
        title.setText(getPageTitle(position));
        view.setAlpha(enabled[position] ? 1f : 0.4f);
        return view;
    }
}
