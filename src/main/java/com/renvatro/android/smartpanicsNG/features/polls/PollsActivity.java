/*
 * Shows poll pages in a WebView. If the intent carries a non-empty EXTRA_URL, that page loads
 * directly. Otherwise GetPollsUseCase fetches the IMEI's polls with state "0" into a list, and a
 * tapped poll opens its page. showPage hides the list and the empty text and shows the web view.
 * onBackPressed walks back through the web history, then returns to the list when polls are
 * loaded, then closes.
 */
package com.renvatro.android.smartpanicsNG.features.polls;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeRowAdapter;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollEntity;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.features.polls.usecase.GetPollsUseCase;
import com.renvatro.android.smartpanicsNG.features.webview.WebViewBase;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * A poll page: the one of extra EXTRA_URL, or else the list of the user's pending polls, where a
 * tapped poll opens its page.
 */
public class PollsActivity extends RenvaTroActivity {

    /**
     * Intent extra key for a page URL. When it is present and non-empty, the list is never loaded.
     */
    public static final String EXTRA_URL = "EXTRA_URL";

    /**
     * Loaded polls, in the same order as the adapter rows, so a tapped position maps to its poll.
     */
    private final List<PollEntity> polls = new ArrayList<>();
    private GetPollsUseCase useCase;
    private ListView listView;
    private TextView textEmpty;
    private WebView webView;
    private WebViewBase webViewBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls);
        findAndInitViews();
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A null or empty extra both fall through to loading the list.
        if (url != null && !url.isEmpty()) {
            showPage(url);
        } else {
            loadPolls();
        }
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(R.string.encuestas);
        textEmpty = findViewById(R.id.text_empty);
        webView = findViewById(R.id.web_view);
        webViewBase = new WebViewBase(webView);
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the poll page URL from the base URL, the poll id, the device IMEI and the
                // user token. For example, poll 7 gives
                // ".../handler/EncuestaHTML?Id=7&imei=...&oauth_token=...".
                showPage(NetworkUtilities.getBaseUrl() + String.format("/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s",
                        polls.get(position).getId(), RenvaTroApplication.getAppGlobalData().getImei(),
                        RenvaTroApplication.getAppConfigData().getAwccUserToken()));
            }
        });
    }

    private void showPage(String url) {
        listView.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webViewBase.loadUrl(url);
    }

    private void loadPolls() {
        loading.show();
        // Two filters, both required: the user column equals the IMEI and the state column equals
        // "0". GetPollsUseCase turns them into the JSON filter array.
        HashMap<String, String> filters = new HashMap<>();
        filters.put("enr_eprcuser", RenvaTroApplication.getAppGlobalData().getImei());
        filters.put("enr_estado", "0");
        useCase = new GetPollsUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        useCase.setFilters(filters);
        useCase.execute(new DisposableObserver<PollsEntity>() {
            @Override
            public void onNext(PollsEntity result) {
                // The whole result is also stored in GlobalData, so it can be read outside this
                // screen.
                RenvaTroApplication.getAppGlobalData().setPollsEntity(result);
                polls.clear();
                polls.addAll(result.getRows());
                List<String[]> rows = new ArrayList<>();
                for (PollEntity poll : polls) {
                    // The second column is empty because polls have no date to show.
                    rows.add(new String[]{poll.getTitulo(), ""});
                }
                listView.setAdapter(new HomeRowAdapter(PollsActivity.this, rows, R.drawable.icon_polls_list));
                textEmpty.setText(R.string.no_info_to_show);
                // The empty text is reset first because onError may have set it to the connection
                // error.
                textEmpty.setVisibility(polls.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loading.hide();
                textEmpty.setText(R.string.connection_error_android);
                textEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                loading.hide();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The order matters. Web history is used first. Then, if a list was loaded, Back returns
        // to it. When the page came from EXTRA_URL, polls is empty, so Back past the history
        // closes the activity.
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else if (webView.getVisibility() == View.VISIBLE && !polls.isEmpty()) {
            webView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }

    @Override
    protected void onDestroy() {
        // Disposing the subscription stops late results from touching destroyed views. It is null
        // when the page came from EXTRA_URL.
        if (useCase != null) useCase.dispose();
        super.onDestroy();
    }
}
