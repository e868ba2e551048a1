package com.renvatro.android.smartpanicsNG.features.base;

public abstract class MyBaseActivity extends RenvaTroActivity {

    @Override
    protected void findAndInitViews() {
    }

    public void showLoading() {
        loading.show();
    }

    public void hideLoading() {
        loading.hide();
    }
}
