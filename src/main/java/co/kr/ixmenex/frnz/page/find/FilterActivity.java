/*
 * Shows a dimmed, dialog-style screen for editing search filters: countries, languages, age bands
 * and gender. The "filter_key" extra picks which stored set it edits: "filter_country_feed" uses
 * the feed filter preferences, and any other value, or none, uses the people filter ones. onCreate
 * fills the view arrays, then setPreviousValue loads stored values into fields and views. Click
 * handlers edit those fields, and the country and language pickers return replacements through
 * onActivityResult. Nothing is stored until applyClicked writes the fields back to the same set
 * and returns RESULT_OK.
 */
package co.kr.ixmenex.frnz.page.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.TagsViewGroup;
import co.kr.ixmenex.frnz.data.CountryListData;
import co.kr.ixmenex.frnz.data.LanguageListData;
import co.kr.ixmenex.frnz.main.BaseActivity;

import java.util.ArrayList;

public class FilterActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private TextView apply;
    String filterType;
    Dialog mDialog;

    /* age level */
    public static final int MAX_AGE    = 6;
    /**
     * Age band slots index both ageText and ageValues; the handlers keep slot VALUE_AGE_ALL, "all
     * ages", apart from the specific bands.
     */
    public static final int VALUE_AGE_ALL = 0;
    public static final int VALUE_AGE_10  = 1;
    public static final int VALUE_AGE_20  = 2;
    public static final int VALUE_AGE_30  = 3;
    public static final int VALUE_AGE_40  = 4;
    public static final int VALUE_AGE_50  = 5;

    public static final int DEFAULT_FROM_AGE = 1;
    public static final int DEFAULT_TO_AGE   = 99;

    /* gender level */
    public static final int MAX_GENDER           = 2;
    /**
     * Gender slots index both genderText and genderValues.
     */
    public static final int VALUE_GENDER_FEMALE  = 1;
    public static final int VALUE_GENDER_MALE    = 0;

    public static final String GENDER_WOMAN     = "f";
    public static final String GENDER_MAN       = "m";
    public static final String GENDER_ALL       = "";

    public static final String DEFAULT_GENDER   = "";
    public static final String DEFAULT_INTEREST = "";

    public static final int DEFAULT_DISTANCE = 200;
    public static final int MAX_DISTANCE = 7000;

    /**
     * Request codes and extra keys shared with FilterCountryActivity and FilterLanguageActivity.
     * The CODE_DATA keys carry the selected list to the picker and back.
     */
    public static final int FILTER_COUNTRY_ACTIVITY_REQUEST_CODE  = 2010;
    public static final String FILTER_COUNTRY_CODE_DATA = "filter_country_code_data";
    public static final String FILTER_COUNTRY_NAME_DATA = "filter_country_name_data";

    public static final int FILTER_LANGUAGE_ACTIVITY_REQUEST_CODE  = 2020;
    public static final String FILTER_LANGUAGE_CODE_DATA = "filter_language_code_data";
    public static final String FILTER_LANGUAGE_NAME_DATA = "filter_language_name_data";

    private String mGender = DEFAULT_GENDER;

    private TextView   countryText;
    private TextView   languageText;
    private TextView   inactiveDistance;
    private TextView[] ageText    = new TextView[MAX_AGE];
    private TextView[] genderText = new TextView[MAX_GENDER];

    private EditText fromAge;
    private EditText toAge;
    private EditText interest;
    private EditText distance;

    private TagsViewGroup recommends;

    /**
     * setPreviousValue replaces these arrays with the stored ones, and their lengths then drive
     * the loops that set the views.
     */
    private Boolean[] ageValues    = new Boolean[MAX_AGE];
    private Boolean[] genderValues = new Boolean[MAX_GENDER];

    /**
     * Working selections: onActivityResult replaces them and applyClicked stores them. They show
     * in countryText and languageText through setCountryText and setLanguageText.
     */
    private ArrayList<CountryListData>    countryValues;
    private ArrayList<LanguageListData> languageValues;

    private ImageView sexAll;
    private ImageView sexMale;
    private ImageView sexFemale;

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Only focus gains are reported, with one analytics event per editable field; other views
        // send nothing.
        int viewID = view.getId();
        if(hasFocus) {
            switch(viewID) {
                case R.id.filter_age1:
                    trackScreenEvent(R.string.screen_find, R.string.find_filter, R.string.filter_change_fromage, 0);
                    break;
                case R.id.filter_age2:
                    trackScreenEvent(R.string.screen_find, R.string.find_filter, R.string.filter_change_toage, 0);
                    break;
                case R.id.filter_distance:
                    trackScreenEvent(R.string.screen_find, R.string.find_filter, R.string.filter_change_distance, 0);
                    break;
                case R.id.filter_interest:
                    trackScreenEvent(R.string.screen_find, R.string.find_filter, R.string.filter_input_interest, 0);
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filter);

        // Dims the screen behind by half, so the activity looks like a dialog over the previous
        // one.
        getWindow().getAttributes().dimAmount = 0.5f;
        getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);

        ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.filter_title), ActionTitle.TITLE_THEME_GREEN);
        // The Done action saves through applyClicked; the close image only finishes, through
        // onClick.
        titleBar.setRightActionText(R.string.done, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyClicked(view);
            }
        });

        ImageView imgDialogFinish = (ImageView)findViewById(R.id.dialog_finish_btn);
        imgDialogFinish.setOnClickListener(this);

        countryText = (TextView) findViewById(R.id.filter_country);
        countryText.setOnClickListener(this);

        languageText = (TextView) findViewById(R.id.filter_language);
        languageText.setOnClickListener(this);

        final TextView tvCountryTitle = (TextView) findViewById(R.id.filter_country_title);
        tvCountryTitle.setText(getResources().getString(R.string.country).toUpperCase());

        final TextView tvLanguageTitle = (TextView) findViewById(R.id.filter_language_title);
        tvLanguageTitle.setText(getResources().getString(R.string.language).toUpperCase());

        final TextView tvAgeTitle = (TextView) findViewById(R.id.filter_age_title);
        tvAgeTitle.setText(getResources().getString(R.string.age).toUpperCase());

        final TextView tvGenderTitle = (TextView) findViewById(R.id.filter_gender_title);
        tvGenderTitle.setText(getResources().getString(R.string.gender).toUpperCase());

        /* age back variable setting */
        ageText[VALUE_AGE_ALL] = (TextView) findViewById(R.id.filter_age_all);
        ageText[VALUE_AGE_10]  = (TextView) findViewById(R.id.filter_age_10);
        ageText[VALUE_AGE_20]  = (TextView) findViewById(R.id.filter_age_20);
        ageText[VALUE_AGE_30]  = (TextView) findViewById(R.id.filter_age_30);
        ageText[VALUE_AGE_40]  = (TextView) findViewById(R.id.filter_age_40);
        ageText[VALUE_AGE_50]  = (TextView) findViewById(R.id.filter_age_50);

        genderText[VALUE_GENDER_MALE] = (TextView) findViewById(R.id.filter_gender_male);
        genderText[VALUE_GENDER_FEMALE] = (TextView) findViewById(R.id.filter_gender_female);

        // Read before setPreviousValue, which uses it to choose the preference set.
        filterType = getIntent().getStringExtra("filter_key");

        // Must follow the array setup above, since it sets the selected state of the ageText and
        // genderText entries.
        setPreviousValue();

        /* age button listener */
        for(int i=0; i<MAX_AGE; i++){

            final int item = i;
            // Each listener captures its own final copy, item, because an anonymous class cannot
            // use the changing loop variable.
            ageText[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the tapped band and stores the new state in one step, so the view and
                    // ageValues stay in step.
                    ageText[item].setSelected((ageValues[item] = !ageText[item].isSelected()));

                    if(ageValues[item]) {
                        // Choosing all ages clears every specific band, and choosing a band clears
                        // all ages.
                        if(item == VALUE_AGE_ALL) {
                            for(int i=1; i<MAX_AGE; i++) {
                                if(ageValues[i]) ageText[i].setSelected(ageValues[i] = false);
                            }
                        } else {
                            if(ageValues[VALUE_AGE_ALL]) ageText[VALUE_AGE_ALL].setSelected(ageValues[VALUE_AGE_ALL] = false);
                        }
                    } else {

                        // Turning off the last band falls back to all ages, and tapping all ages
                        // off turns it straight back on, so one choice always stays selected. For
                        // example, with only the 20s selected, tapping it leaves none, so all ages
                        // is reselected.
                        if(item != VALUE_AGE_ALL) {
                            int checkFlag = 0;
                            for(int i=0; i<MAX_AGE; i++) {
                                if(ageText[i].isSelected()) {
                                    checkFlag = 1;
                                    break;
                                }
                            }

                            if(checkFlag == 0) ageText[VALUE_AGE_ALL].setSelected(ageValues[VALUE_AGE_ALL] = true);
                        } else ageText[VALUE_AGE_ALL].setSelected(ageValues[VALUE_AGE_ALL] = true);
                    }
                }
            });

        }

        /* gender button setting */
        for(int i=0; i<MAX_GENDER; i++) {

            final int item = i;
            genderText[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    genderText[item].setSelected((genderValues[item] = !genderText[item].isSelected()));

                    // If turning one gender off leaves both off, the other is switched on, so at
                    // least one stays selected. For example, with male on and female off, tapping
                    // male ends with female on.
                    if(!genderValues[item]) {
                        if(item == VALUE_GENDER_MALE) {
                            if(!genderValues[VALUE_GENDER_FEMALE]) {
                                genderText[VALUE_GENDER_FEMALE].setSelected(genderValues[VALUE_GENDER_FEMALE] = true);
                            }
                        } else {
                            if(!genderValues[VALUE_GENDER_MALE]) {
                                genderText[VALUE_GENDER_MALE].setSelected(genderValues[VALUE_GENDER_MALE] = true);
                            }
                        }
                    }
                }
            });

        }

    }

    /**
     * Loads the stored lists and flags for the chosen set and shows them on screen. The stored age
     * and gender arrays must be no longer than MAX_AGE and MAX_GENDER, or indexing ageText and
     * genderText throws.
     */
    private void setPreviousValue() {

        if("filter_country_feed".equals(filterType)) {
            countryValues  = preference.getFilterCountrySet();
            languageValues = preference.getFilterLanguageSet();
            ageValues      = preference.getFilterAgeSet();
            genderValues   = preference.getFilterGenderSet();
        } else {
            countryValues  = preference.getFilterPeopleCountrySet();
            languageValues = preference.getFilterPeopleLanguageSet();
            ageValues      = preference.getFilterPeopleAgeSet();
            genderValues   = preference.getFilterPeopleGenderSet();
        }

        for(int i = 0; i < countryValues.size(); i++){

        }

        setCountryText(countryValues);
        setLanguageText(languageValues);

        for(int i = 0; i < ageValues.length; i++){
            ageText[i].setSelected(ageValues[i]);
        }

        for(int i = 0; i < genderValues.length; i++){
            genderText[i].setSelected(genderValues[i]);
        }
    }

    /**
     * An empty list shows the localized "all" text; otherwise the names are joined with ", ", so
     * entries A and B show "A, B".
     */
    private void setCountryText(ArrayList<CountryListData> values) {

        StringBuffer strBuf = new StringBuffer();
        strBuf.setLength(0);
        if(values.size() == 0) {
            strBuf.append(getResources().getString(R.string.all));
        } else {
            for (int i = 0; i < values.size(); i++) {
                strBuf.append(values.get(i).name);
                if (i < values.size() - 1) strBuf.append(", ");
            }
        }
        countryText.setText(strBuf);
    }


    /**
     * Follows the same rule as setCountryText, for languages.
     */
    private void setLanguageText(ArrayList<LanguageListData> values) {

        StringBuffer strBuf = new StringBuffer();
        strBuf.setLength(0);
        if(values.size() == 0) {
            strBuf.append(getResources().getString(R.string.all));
        } else {
            for (int i = 0; i < values.size(); i++) {
                strBuf.append(values.get(i).name);
                if (i < values.size() - 1) strBuf.append(", ");
            }
        }
        languageText.setText(strBuf);
    }

    /**
     * Writes to the same preference set that setPreviousValue read, so editing the feed filter
     * leaves the people filter untouched. The empty result intent only signals that the filters
     * changed.
     */
    public void applyClicked(View view) {

        if("filter_country_feed".equals(filterType)) {
            preference.setFilterCountrySet(countryValues);

            for(int i = 0; i <countryValues.size(); i++){
            }

            preference.setFilterLanguageSet(languageValues);
            preference.setFilterAgeSet(ageValues);
            preference.setFilterGenderSet(genderValues);
        } else {
            preference.setFilterPeopleCountrySet(countryValues);
            for(int i = 0; i <countryValues.size(); i++){
            }
            for(int i = 0; i < preference.getFilterPeopleCountrySet().size(); i++){
            }
            preference.setFilterPeopleLanguageSet(languageValues);
            preference.setFilterPeopleAgeSet(ageValues);
            preference.setFilterPeopleGenderSet(genderValues);
        }


        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);

        finish();

    }

    @Override
    protected void onResume() {
        // no activity transition animation
        overridePendingTransition(0, 0);

        super.onResume();
    }

    @Override
    public void onClick(View view) {

        int viewID = view.getId();

        switch(viewID) {
            // Closes without calling setResult, so the caller gets RESULT_CANCELED and nothing is
            // stored.
            case R.id.dialog_finish_btn :
                finish();
                break;
            case R.id.filter_language :
                // 언어설정
                Intent language = new Intent(this, FilterLanguageActivity.class);
                // Passes the current selection so the picker starts from it.
                language.putParcelableArrayListExtra(FILTER_LANGUAGE_CODE_DATA, languageValues);
                startActivityForResult(language, FILTER_LANGUAGE_ACTIVITY_REQUEST_CODE);
                break;
            case R.id.filter_country :
                // country select
                Intent intent = new Intent(this, FilterCountryActivity.class);
                intent.putParcelableArrayListExtra(FILTER_COUNTRY_CODE_DATA, countryValues);
                startActivityForResult(intent, FILTER_COUNTRY_ACTIVITY_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replaces a selection, so a cancelled picker keeps the previous one. The
        // new list is still unsaved until applyClicked runs.
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == FILTER_COUNTRY_ACTIVITY_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK){
                countryValues = data.getParcelableArrayListExtra(FILTER_COUNTRY_CODE_DATA);

                setCountryText(countryValues);
            }
        } else if(requestCode == FILTER_LANGUAGE_ACTIVITY_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK){
                languageValues = data.getParcelableArrayListExtra(FILTER_LANGUAGE_CODE_DATA);
                setLanguageText(languageValues);
            }
        }
    }
}
