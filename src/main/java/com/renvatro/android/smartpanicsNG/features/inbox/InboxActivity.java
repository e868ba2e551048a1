/*
 * Lists the device's inbox messages and shows any of them in a dialog. onCreate inflates the
 * layout, wires the list, then starts GetInboxMessagesUseCase. The use case's result fills both
 * the messages field and a title/date row list for HomeRowAdapter, so a row's position indexes the
 * matching entity. After loading, a message whose id matches the "message_id" intent extra opens
 * at once. The use case is disposed in onDestroy.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeRowAdapter;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.GetInboxMessagesUseCase;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The inbox messages. A tapped message opens in full; the message of extra "message_id" (from a
 * push) opens by itself once the list is loaded.
 */
public class InboxActivity extends RenvaTroActivity {

    /**
     * Holds the loaded entities in the same order as the adapter's rows, so the tap handler can
     * look one up by position. It is refilled on each result.
     */
    private final List<MessageEntity> messages = new ArrayList<>();
    private GetInboxMessagesUseCase useCase;
    private ListView listView;
    private TextView textEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_list);
        findAndInitViews();
        loadMessages();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(R.string.my_messages);
        textEmpty = findViewById(R.id.text_empty);
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMessage(messages.get(position));
            }
        });
    }

    /**
     * The loading indicator is shown here and hidden only in onError or onComplete, not in onNext.
     */
    private void loadMessages() {
        loading.show();
        useCase = new GetInboxMessagesUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        useCase.execute(new DisposableObserver<List<MessageEntity>>() {
            @Override
            public void onNext(List<MessageEntity> result) {
                // Clearing before adding means a repeated emission replaces the list rather than
                // appending duplicates.
                messages.clear();
                messages.addAll(result);
                List<String[]> rows = new ArrayList<>();
                for (MessageEntity message : messages) {
                    // Each row is a two-string array of title then date, the form HomeRowAdapter
                    // receives here.
                    rows.add(new String[]{message.getTitulo(), message.getFecha()});
                }
                listView.setAdapter(new HomeRowAdapter(InboxActivity.this, rows, R.drawable.icon_messages));
                textEmpty.setText(R.string.no_info_to_show);
                // The empty text is set to the no-data string first, because onError may have
                // replaced it with the connection error.
                textEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                // Ids are compared as strings because the extra is a String and the entity id is
                // an int. Extra "42" matches id 42. With no extra, messageId is null and nothing
                // opens. Every message with a matching id opens its own dialog.
                String messageId = getIntent().getStringExtra("message_id");
                for (MessageEntity message : messages) {
                    if (messageId != null && messageId.equals(String.valueOf(message.getId()))) {
                        showMessage(message);
                    }
                }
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

    private void showMessage(MessageEntity message) {
        new AlertDialog.Builder(this)
                .setTitle(message.getTitulo())
                .setMessage(message.getMensaje())
                .setPositiveButton(R.string.accept, null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }

    @Override
    protected void onDestroy() {
        // Disposing ends the subscription so callbacks cannot reach views after the activity is
        // destroyed.
        if (useCase != null) useCase.dispose();
        super.onDestroy();
    }
}
