/*
 * Collects a suggested client's name, surname, email and phone, and mails them through the
 * server's mail endpoint to the address in the app config data. The button handler checks that all
 * four fields are non-empty and builds an HTML body with the escaped inputs followed by the
 * current user's name and phone. It then shows the loading indicator and calls sendMail. sendMail
 * turns the mail into JSON and posts it. Its listener hides the indicator and either finishes the
 * screen on success or keeps it open with the inputs intact on failure.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Mail;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class SuggestClientActivity extends RenvaTroActivity {


    static final String TAG = "SuggestClientActivity";
    /**
     * Form inputs; each must be non-empty for the suggestion to be sent.
     */
    private AppCompatEditText name;
    private AppCompatEditText surname;
    private AppCompatEditText email;
    private AppCompatEditText phone;

    private AppCompatButton buttonSuggest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_sugerir_cliente_activity);
        Log.d(TAG, "onCreate");
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {

        name = findViewById(R.id.inputName);

        /**Personalizacion --> Color de letra**/
        name.setTextColor(Color.parseColor(getString(R.string.text_color)));

        surname = findViewById(R.id.inputSurname);

        /**Personalizacion --> Color de letra**/
        surname.setTextColor(Color.parseColor(getString(R.string.text_color)));

        email = findViewById(R.id.inputMail);

        /**Personalizacion --> Color de letra**/
        email.setTextColor(Color.parseColor(getString(R.string.text_color)));

        phone = findViewById(R.id.inputTel);

        /**Personalizacion --> Color de letra**/
        phone.setTextColor(Color.parseColor(getString(R.string.text_color)));

        buttonSuggest = findViewById(R.id.buttonSuggest);
        buttonSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the raw text with the empty string, so a field holding only spaces
                // counts as filled.
                if (!name.getText().toString().equals("") &&
                        !surname.getText().toString().equals("")&&
                        !email.getText().toString().equals("") &&
                        !phone.getText().toString().equals("")) {

                    // User input is HTML-escaped before being placed in the mail body
                    String msg = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n"
                            + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"
                            + " <head>\n"
                            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n"
                            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>\n"
                            + "</head>" + "<body>"
                            + getString(R.string.name_2_android).replace("*","") + ": " + TextUtils.htmlEncode(name.getText().toString()) + "<br>"
                            + getString(R.string.required_surname_android).replace("*","") + ": " + TextUtils.htmlEncode(surname.getText().toString()) + "<br>"
                            + getString(R.string.required_email_android).replace("*","") + ": " + TextUtils.htmlEncode(email.getText().toString()) + "<br>"
                            + getString(R.string.phone_android).replace("*","") + ": " + TextUtils.htmlEncode(phone.getText().toString()) + "<br><br><br>"
                            + getString(R.string.user).replace("*","") + "<br>"
                            + getString(R.string.name_2_android).replace("*","") + ": " + RenvaTroApplication.getAppServerData().getName() + "<br>"
                            + getString(R.string.phone_android).replace("*","") + ": " + RenvaTroApplication.getAppServerData().getPhone()+ "<br>"
                            + "</body>"
                            + "</html>";

                    // The loading indicator is hidden in the request callback, or when the mail
                    // cannot be built.
                    loading.show();

                    // The recipient is the configured email address and the subject is the
                    // suggest_client_2 string. Labels in the body have every "*" removed, so a
                    // label "Name*" prints as "Name:".
                    sendMail(RenvaTroApplication.getAppConfigData().getEmail(),
                            getString(R.string.suggest_client_2), msg);

                } else {
                    // With any field empty, nothing is sent and the loading indicator is never
                    // shown.
                    Toast.makeText(SuggestClientActivity.this,
                            getString(R.string.complete_all_fields),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // The title, labels and separator get the same text_color tint as the inputs.
        TextView tittle = findViewById(R.id.textView5);
        tittle.setTextColor(Color.parseColor(getString(R.string.text_color)));
        TextView label_1 = findViewById(R.id.labelName);
        label_1.setTextColor(Color.parseColor(getString(R.string.text_color)));
        TextView label_2 = findViewById(R.id.labelSurname);
        label_2.setTextColor(Color.parseColor(getString(R.string.text_color)));
        TextView label_3 = findViewById(R.id.labelMail);
        label_3.setTextColor(Color.parseColor(getString(R.string.text_color)));
        TextView label_4 = findViewById(R.id.labelTel);
        label_4.setTextColor(Color.parseColor(getString(R.string.text_color)));

        View view = findViewById(R.id.view_separador_tittle);
        view.setBackgroundColor(Color.parseColor(getString(R.string.text_color)));
    }

    // MAIL's
    void sendMail(String email, String subject, String message) {

        // The URL is the server IP, port and mail path joined as plain text. For example, IP value
        // H and port 8080 give "H:8080/Rest/SmartMailProgram/" followed by whatever
        // Util.getTimeStampParam(true) returns. Any scheme must already be part of the stored IP,
        // since none is added here.
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String path = "/Rest/SmartMailProgram/";

        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + path + Util.getTimeStampParam(true);

        String mailJson;
        try {
            // Any exception while building the mail or its JSON aborts the send: the indicator is
            // hidden, an error toast is shown and no request is made.
            Mail mail = new Mail(email, message, subject);
            mailJson = mail.getJson().toString();
        } catch (Exception e) {
            if (loading != null)
                loading.hide();
            Toast.makeText(this, getString(R.string.suggest_send_error), Toast.LENGTH_LONG).show();
            return;
        }

        // The user token from the config data is passed to the request along with the JSON body.
        String mAuthToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // Once a request has been made, this callback is the only place the indicator is hidden.
        HttpRequestListener httpRequestListener = new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if(loading!=null)
                    loading.hide();
                // Success confirms with a toast and closes the form; failure only shows an error,
                // so the user can retry with the same inputs.
                if (success) {
                    Toast.makeText(SuggestClientActivity.this,
                            getString(R.string.suggest_send_ok),
                            Toast.LENGTH_LONG).show();
                    finish();

                } else
                    Toast.makeText(SuggestClientActivity.this,
                        getString(R.string.suggest_send_error),
                        Toast.LENGTH_LONG).show();
            }
            // Progress is ignored; the indicator stays up until the request finishes.
            @Override
            public void onProgressUpdated(int progress) {}
        };

        // Send JSON
        String contentType = "application/json;charset=UTF-8";
        HttpPostStringRequest httpPost = new HttpPostStringRequest(url, contentType, mailJson,
                mAuthToken, httpRequestListener);
        // The outcome is reported through httpRequestListener, not by this call.
        httpPost.execute();
        android.util.Log.d("JSON SendEmail", mailJson);
    }

    @Override
    protected void onResume() {
        // Reapplies the background image each time the form comes to the front.
        super.onResume();
        setBackgroundImage();
    }
}
