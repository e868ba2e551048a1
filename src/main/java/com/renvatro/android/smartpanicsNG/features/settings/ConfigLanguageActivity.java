/*
 * Lets the user pick the app language from radio buttons, then moves on to the splash screen when
 * opened from the configuration flow or to the home screen otherwise. onCreate reads the
 * CALLED_FROM_FLOW_CONFIG extra, wires the buttons in findAndInitViews, and then preselects the
 * application's stored language with setLanguageChecked. Each radio button's listener writes the
 * shared settedLanguage field, and both launch methods pass it to the application's setLanguage
 * before starting the next screen and finishing. The languages string-array resource decides which
 * buttons are visible, and when it holds exactly one entry the screen selects it and leaves at
 * once.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import java.util.Arrays;
import java.util.List;

public class ConfigLanguageActivity extends MyBaseActivity {
    /**
     * Intent extra key read in onCreate; true labels the button Next and routes it to the splash
     * screen.
     */
    public static final String CALLED_FROM_FLOW_CONFIG = "CALLED_FROM_FLOW_CONFIG";
    static final String TAG = ConfigLanguageActivity.class.getSimpleName();
    private boolean isFromCfg = false;

    private AppCompatRadioButton checkSpanish;
    private AppCompatRadioButton checkArabic;
    private AppCompatRadioButton checkItalian;
    private AppCompatRadioButton checkPortuguese;
    private AppCompatRadioButton checkCatalan;
    private AppCompatRadioButton checkFrench;
    private AppCompatRadioButton checkEnglish;

    private AppCompatButton btnSaveNext;

    /**
     * Set by whichever radio button last reported a check and by setLanguageChecked, and passed to
     * setLanguage when the screen is left.
     */
    private Language settedLanguage;

    private String phone;
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_language_activity);

        Log.d(TAG, "onCreate");

        // Must be read before findAndInitViews, which picks the button label and the destination
        // from it.
        isFromCfg = getIntent().getBooleanExtra(CALLED_FROM_FLOW_CONFIG, false);
        findAndInitViews();
        // Runs after the listeners are registered, so checking the stored language's button also
        // fires its listener, and both paths store the same Language.
        setLanguageChecked();
    }

    protected void findAndInitViews() {
        checkSpanish = findViewById(R.id.checkSpanish);
        checkEnglish = findViewById(R.id.checkInglish);
        checkArabic = findViewById(R.id.checkArabic);
        checkPortuguese = findViewById(R.id.checkPortuguese);
        checkItalian = findViewById(R.id.checkItalian);
        checkCatalan = findViewById(R.id.checkCatalan);
        checkFrench = findViewById(R.id.checkFrench);
        btnSaveNext = findViewById(R.id.buttonNext);
        // Outside the configuration flow the button reads Save and leads home; inside it, it reads
        // Next and leads to the splash screen.
        if (!isFromCfg) {
            btnSaveNext.setText(getString(R.string.save));
        } else {
            btnSaveNext.setText(getString(R.string.next));
        }
        btnSaveNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickButtonAction();
            }
        });
        if(settedLanguage != null)
            RenvaTroApplication.getAppContext().setLanguage(settedLanguage);

        checkSpanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked event is handled, so the previously selected button being
                // unchecked does not touch settedLanguage.
                if(isChecked){
                    settedLanguage = new Language("Spanish", "es");
                }
            }
        });
        checkEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // English is stored with code en-us, while the languages array and
                    // setLanguageChecked work with en; setLanguageChecked maps any unmatched code
                    // to this value.
                    settedLanguage = new Language("English", "en-us");
                }
            }
        });
        checkArabic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    settedLanguage = new Language("Arabic", "ar");
                }
            }
        });
        checkPortuguese.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    settedLanguage = new Language("Portuguese", "pt");
                }
            }
        });
        checkItalian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    settedLanguage = new Language("Italian", "it");
                }
            }
        });
        checkCatalan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    settedLanguage = new Language("Catalan", "ca");
                }
            }
        });
        checkFrench.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    settedLanguage = new Language("French", "fr");
                }
            }
        });
        ((TextView)findViewById(R.id.textView5)).setTextColor(Color.parseColor(getString(R.string.text_color)));
        // Every radio button, the title and the separator take their colour from the text_color
        // string, which Color.parseColor must read as a colour such as #RRGGBB or it throws
        // IllegalArgumentException.
        checkSpanish.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkEnglish.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkItalian.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkPortuguese.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkArabic.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkCatalan.setTextColor(Color.parseColor(getString(R.string.text_color)));
        checkFrench.setTextColor(Color.parseColor(getString(R.string.text_color)));
        findViewById(R.id.view_separador).setBackgroundColor(Color.parseColor(getString(R.string.text_color)));

        List<String> languages = Arrays.asList(getResources().getStringArray(R.array.languages));
        // With zero entries setupCheckList hides every button, since contains fails for each code;
        // with two or more the user chooses among the listed ones.
        if (languages.size() != 1) {
            setupCheckList(languages);
        }else{
            // in this case we show only one language, set it as selected and continue
            setLanguageChecked(languages.get(0));
            // Starts the next screen and finishes while still inside onCreate; onCreate then still
            // calls setLanguageChecked(), but the launch method has already passed the single
            // language to setLanguage.
            clickButtonAction();
        }

    }

    /**
     * Shared by the button and the single-language path; the flag read in onCreate alone decides
     * the destination.
     */
    private void clickButtonAction() {
        if (isFromCfg) {
            launchSplashActivity();
        } else {
            launchHomeActivity();
        }
    }

    /**
     * Each button is shown only if its code appears in the array; English is tested as en even
     * though it is stored as en-us.
     */
    private void setupCheckList(List<String> languages) {
        showRemoveCheck(languages.contains("es"), checkSpanish);
        showRemoveCheck(languages.contains("en"), checkEnglish);
        showRemoveCheck(languages.contains("ar"), checkArabic);
        showRemoveCheck(languages.contains("pt"), checkPortuguese);
        showRemoveCheck(languages.contains("it"), checkItalian);
        showRemoveCheck(languages.contains("ca"), checkCatalan);
        showRemoveCheck(languages.contains("fr"), checkFrench);
    }

    private void showRemoveCheck(Boolean show, View check) {
        if (show) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }

    }

    /**
     * Saves the chosen language first; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
     * existing home instance in the task, and finish() removes this screen too.
     */
    private void launchHomeActivity() {
        RenvaTroApplication.getAppContext().setLanguage(settedLanguage);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Tells the splash screen through the from extra that it came from here, and forwards this
     * screen's intent data URI, if present, so the splash screen receives the same data.
     */
    private void launchSplashActivity() {
        RenvaTroApplication.getAppContext().setLanguage(settedLanguage);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", SplashActivity.FROM_IDIOMA_ACTIVITY);
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }

    public void setLanguageChecked() {
        setLanguageChecked("");
    }

    /**
     * An empty argument keeps the application's stored code; a non-empty one overrides it.
     * Example: setLanguageChecked("en") matches no branch and reaches the final else, selecting
     * English with code en-us; an unknown code such as de does the same.
     */
    public void setLanguageChecked(String language) {
        String languageSharedPref = RenvaTroApplication.getAppContext().getLanguageSharedPref();
        if (language.length() > 0) languageSharedPref = language;
        if (languageSharedPref.equals("es")) {
            settedLanguage = new Language("Spanish", "es");
            checkSpanish.setChecked(true);
        } else if (languageSharedPref.equals("ar")) {
            settedLanguage = new Language("Arabic", "ar");
            checkArabic.setChecked(true);
        } else if (languageSharedPref.equals("it")) {
            settedLanguage = new Language("Italian", "it");
            checkItalian.setChecked(true);
        } else if (languageSharedPref.equals("pt")) {
            settedLanguage = new Language("Portuguese", "pt");
            checkPortuguese.setChecked(true);
        }  else if (languageSharedPref.equals("ca")) {
            settedLanguage = new Language("Catalan", "ca");
            checkCatalan.setChecked(true);
        }  else if (languageSharedPref.equals("fr")) {
            settedLanguage = new Language("French", "fr");
            checkFrench.setChecked(true);
        }else {
            settedLanguage = new Language("English", "en-us");
            checkEnglish.setChecked(true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        // Copied from the launching intent on each resume, only when the extra is present, so
        // earlier values survive otherwise.
        if (intent.hasExtra("name"))
            name = intent.getStringExtra("name");

        if (intent.hasExtra("phone"))
            phone = intent.getExtras().getString("phone");

        // This check runs on every resume, so the screen closes as soon as configuration is
        // marked finished.
        SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);

        if (intent.getBooleanExtra("config", false) && sp.getBoolean("CONFIG_FINISHED", false)) {
            finish();
            return;
        }
        // Reached only when the screen stays open.
        setBackgroundImage();
    }
}
