/*
 * Builds the form for a trip to a mandi. The form has three linked location pickers (city, then
 * tehsil, then gram), a mandi picker and a journey date. On search it opens
 * SearchListMandiActivity with the chosen names, ids and date. Each list starts with a placeholder
 * row whose id is "0". onItemSelected copies the picked row's id and name into fields that the
 * search button checks before it starts the next screen. The date is kept in the shared calendar
 * and written out in two formats: one for display and one sent as the "date" extra.
 */
package com.garlabex.activity.vehicle;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.SnackbarToaster;

import app.model.Category;
import app.model.LabeledValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One object serves as the item listener for all four spinners, told apart by view id, and as the
 * text watcher on the date field.
 */
public class SearchMandiJanaFragment extends Fragment implements TextWatcher, AdapterView.OnItemSelectedListener {

    Context context;
    View rootView;
    AppCompatSpinner citySpinner, tehsilSpinner, gramSpinner, mandiSpinner;
    MaterialButton searchButton;
    TextInputLayout dateLayout;
    /**
     * The name strings are sent only as extras. date holds the yyyy-MM-dd form, not the text shown
     * in the field.
     */
    String date = "", city = "", tehsil = "", gram = "", mandi = "";
    Calendar calendar;
    SimpleDateFormat displayDateFormat, apiDateFormat;
    ArrayList<Category> cityList, tehsilList, gramList;
    ArrayList<LabeledValue> mandiList;
    CityMandiDbHelper locationHelper;
    RelativeLayout rootLayout;
    SnackbarToaster messageHelper;

    /**
     * These start at "0", the same id the placeholder rows carry, so a value of "0" means no real
     * row has been chosen at that level yet.
     */
    String fromCityId = "0", fromTehsilId = "0", fromGramId = "0", toMandiId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_search_mandi_jana, container, false);
        context = getContext();

        locationHelper = new CityMandiDbHelper(context);
        messageHelper = new SnackbarToaster();
        rootLayout = rootView.findViewById(R.id.rlRoot);
        citySpinner = rootView.findViewById(R.id.spFromCity);
        tehsilSpinner = rootView.findViewById(R.id.spFromTehsil);
        gramSpinner = rootView.findViewById(R.id.spFromGram);
        mandiSpinner = rootView.findViewById(R.id.spToMandi);

        cityList = new ArrayList<>();
        tehsilList = new ArrayList<>();
        gramList = new ArrayList<>();

        mandiList = new ArrayList<>();
        dateLayout = rootView.findViewById(R.id.etDate);
        searchButton = rootView.findViewById(R.id.btnSearch);
        // The watcher is attached before the text is set below, so it already runs for that first
        // setText.
        dateLayout.getEditText().addTextChangedListener(this);

        calendar = Calendar.getInstance();
        // The two patterns order the same fields differently: the field shows dd-MM-yyyy, while
        // date and the extra use yyyy-MM-dd.
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en"));
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));

        calendar.add(Calendar.DATE, 0);
        dateLayout.getEditText().setText(displayDateFormat.format(calendar.getTime()));

        // Filling date with today lets a search pass the date check without the picker ever being
        // opened.
        date = apiDateFormat.format(calendar.getTime());

        citySpinner.setOnItemSelectedListener(this);
        tehsilSpinner.setOnItemSelectedListener(this);
        gramSpinner.setOnItemSelectedListener(this);
        mandiSpinner.setOnItemSelectedListener(this);

        // The placeholder goes in at index 0 so that spinner positions line up with cityList
        // indexes. Top-level cities are requested with parent id "0".
        Category fromCity = new Category("0", "शहर/जिला चुनें", "", "", "0");
        cityList.add(fromCity);
        cityList.addAll(locationHelper.getCitiesByParent("0"));

        ArrayAdapter<Category> cityAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        LabeledValue toMandi = new LabeledValue("0", "मंडी चुनें", "", "", "");
        mandiList.add(toMandi);
        // Mandis are requested with type "1", after their own placeholder whose code is "0".
        mandiList.addAll(locationHelper.getMandisByType("1"));

        ArrayAdapter<LabeledValue> mandiAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, mandiList);
        mandiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mandiSpinner.setAdapter(mandiAdapter);

        dateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The nested checks run in a fixed order: city, tehsil, gram, mandi, then date.
                // Only the first missing choice is reported, as a snackbar or, for the date, an
                // error on its field.
                if (!fromCityId.equals("0")) {

                    if (!fromTehsilId.equals("0")) {

                        if (!fromGramId.equals("0")) {

                            if (!toMandiId.equals("0")) {

                                if (!date.isEmpty()) {

                                    startSearchListActivity();
                                } else {

                                    dateLayout.setError(getString(R.string.enter_journey_date));
                                    dateLayout.getEditText().requestFocus();
                                }
                            } else {

                                messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_mandi));
                            }
                        } else {

                            messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_gram));
                        }
                    } else {

                        messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_tehsil));
                    }
                } else {

                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_city));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Changing a level rebuilds the lists below it, each starting with an "0" placeholder entry
        if (parent.getId() == R.id.spFromCity) {

            // The names are reset before being read again from the list. position indexes cityList
            // directly because the adapter was built on that same list object.
            tehsil = "";
            gram = "";
            city = "";
            fromCityId = cityList.get(position).getCategoryId();
            city = cityList.get((position)).getCategoryName();

            tehsilList.clear();
            Category tehsil = new Category("0", "तहसील चुनें", "", "", "1");
            tehsilList.add(tehsil);

            // If the placeholder is picked, the tehsil list keeps only its placeholder row.
            // Otherwise the tehsils are requested with the city's id as parent.
            if (!fromCityId.equals("0")) {
                tehsilList.addAll(locationHelper.getCitiesByParent(fromCityId));
            }

            // Each rebuild makes a fresh adapter and sets it on the spinner, which resets that
            // spinner's shown list.
            ArrayAdapter<Category> tehsilAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, tehsilList);
            tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tehsilSpinner.setAdapter(tehsilAdapter);

            // The gram spinner also gets a rebuilt list here, filled only when fromTehsilId is not
            // "0".
            gramList.clear();
            Category gram = new Category("0", "ग्राम चुनें", "", "", "2");
            gramList.add(gram);

            if (!fromTehsilId.equals("0")) {
                gramList.addAll(locationHelper.getCitiesByParent(fromTehsilId));
            }

            ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, gramList);
            gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gramSpinner.setAdapter(gramAdapter);
        }

        if (parent.getId() == R.id.spFromTehsil) {

            tehsil = "";
            gram = "";
            // Picking a tehsil rebuilds only the gram list below it. The city choice stays as it
            // was.
            fromTehsilId = tehsilList.get(position).getCategoryId();
            tehsil = tehsilList.get(position).getCategoryName();

            gramList.clear();
            Category gram = new Category("0", "ग्राम चुनें", "", "", "2");
            gramList.add(gram);

            if (!fromTehsilId.equals("0")) {
                gramList.addAll(locationHelper.getCitiesByParent(fromTehsilId));
            }

            ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, gramList);
            gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gramSpinner.setAdapter(gramAdapter);
        }

        if (parent.getId() == R.id.spFromGram) {


            gram = "";
            // The gram is the lowest level, so picking one only records its id and name.
            fromGramId = gramList.get(position).getCategoryId();
            gram = gramList.get(position).getCategoryName();
        }

        if (parent.getId() == R.id.spToMandi) {

            // Mandi rows are LabeledValue, so the id comes from getCode and the name from
            // getLabel. The placeholder's code is "0".
            toMandiId = mandiList.get(position).getCode();
            mandi = mandiList.get(position).getLabel();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The error is turned off only when the text changes while the field has focus.
        if (dateLayout.getEditText().isFocused()) {

            dateLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void startSearchListActivity() {

        // Ids and names go as separate extras next to the "mandi_jana" type, with date in
        // yyyy-MM-dd form.
        Intent intent = new Intent(context, SearchListMandiActivity.class);
        intent.putExtra("type", "mandi_jana");
        intent.putExtra("gram", gram);
        intent.putExtra("tehsil", tehsil);
        intent.putExtra("city", city);
        intent.putExtra("mandi", mandi);
        intent.putExtra("from_city", fromCityId);
        intent.putExtra("from_tehsil", fromTehsilId);
        intent.putExtra("from_gram", fromGramId);
        intent.putExtra("to_mandi", toMandiId);
        intent.putExtra("date", date);
        startActivity(intent);
    }

    private void showDatePicker() {

        // The dialog opens on the calendar's current day: today at first, or the last date picked.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The chosen date is written back into the shared calendar, so the next opening
                // starts there. monthOfYear is zero-based, as Calendar.MONTH is.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);
                dateLayout.getEditText().setText(displayDateFormat.format(calendar.getTime()));

                date = apiDateFormat.format(calendar.getTime());
            }
        }, year, month, day);

        // The minimum is the current moment, so earlier days cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        if (!datePickerDialog.isShowing()) {

            datePickerDialog.show();
        }
    }
}
