/*
 * Builds a search form for a route from a mandi to a gram: the user picks a source mandi, then a
 * destination city, tehsil and gram through three linked spinners, plus a date. A search button
 * passes every choice to SearchListMandiActivity. onCreateView loads the mandi list and the
 * top-level cities from CityMandiDbHelper. onItemSelected, shared by all four spinners, stores the
 * chosen id and name and refills the lower spinners from the database whenever a higher level
 * changes. Id fields and the placeholder rows both use "0", which means nothing chosen, and the
 * date is kept both as dd-MM-yyyy for display and as yyyy-MM-dd for the request.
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

public class SearchMandiAanaFragment extends Fragment implements TextWatcher, AdapterView.OnItemSelectedListener {


    View rootView;
    Context context;
    AppCompatSpinner toCitySpinner, toTehsilSpinner, toGramSpinner;
    AppCompatSpinner mandiSpinner;
    ArrayList<Category> toCityItems, toTehsilItems, toGramItems;
    ArrayList<LabeledValue> mandiItems;
    /**
     * An id of "0" means nothing is chosen; the placeholder rows carry the same id, so picking a
     * placeholder puts the field back into that state.
     */
    String toCityId = "0", toTehsilId = "0", toGramId = "0", fromMandiId = "0";
    TextInputLayout dateLayout;
    SnackbarToaster messageHelper;
    RelativeLayout rootLayout;
    CityMandiDbHelper locationRepository;
    Calendar calendar;

    /**
     * Display names sent alongside the ids; journeyDate holds the yyyy-MM-dd form that goes into
     * the "date" extra.
     */
    String journeyDate = "", toCityName = "", toTehsilName = "", toGramName = "", fromMandiName = "";
    SimpleDateFormat displayDateFormat, apiDateFormat;

    MaterialButton searchButton;


    /**
     * Packs the id and the display name of each selection, plus the date, into extras. It is
     * called only after the search button's checks pass, so none of the ids is "0" at that point.
     */
    private void startMandiSearch() {
        Intent intent = new Intent(context, SearchListMandiActivity.class);
        intent.putExtra("type", "mandi_aana");
        intent.putExtra("gram", toGramName);
        intent.putExtra("tehsil", toTehsilName);
        intent.putExtra("city", toCityName);
        intent.putExtra("mandi", fromMandiName);
        intent.putExtra("from_mandi", fromMandiId);
        intent.putExtra("to_city", toCityId);
        intent.putExtra("to_tehsil", toTehsilId);
        intent.putExtra("to_gram", toGramId);
        intent.putExtra("date", journeyDate);

        startActivity(intent);
    }

    /**
     * Opens the dialog at the date currently held in calendar, so reopening it shows the last pick
     * rather than today.
     */
    private void showDatePicker() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Writing back into the shared calendar keeps the next dialog's start date and
                // both formatted strings in step. The listener's month is zero-based like
                // Calendar.MONTH, so it is stored without adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                dateLayout.getEditText().setText(displayDateFormat.format(calendar.getTime()));
                journeyDate = apiDateFormat.format(calendar.getTime());
            }
        }, year, month, dayOfMonth);
        // Earlier days are disabled; the minimum is the current instant, so today itself stays
        // selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        if (!datePickerDialog.isShowing())
            datePickerDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_search_mandi_aana, container, false);
        context = getContext();
        locationRepository = new CityMandiDbHelper(context);
        messageHelper = new SnackbarToaster();
        rootLayout = rootView.findViewById(R.id.rlRoot);

        toCitySpinner = rootView.findViewById(R.id.spToCity);
        toTehsilSpinner = rootView.findViewById(R.id.spToTehsil);
        toGramSpinner = rootView.findViewById(R.id.spToGram);

        mandiSpinner = rootView.findViewById(R.id.spFromMandi);

        toCityItems = new ArrayList<>();
        toTehsilItems = new ArrayList<>();
        toGramItems = new ArrayList<>();
        mandiItems = new ArrayList<>();

        dateLayout = rootView.findViewById(R.id.etDate);
        searchButton = rootView.findViewById(R.id.btnSearch);

        // Registered so that editing the date field clears an error set by the search button; see
        // onTextChanged.
        dateLayout.getEditText().addTextChangedListener(this);

        // Starts at the current time and is shared with showDatePicker, which reads and updates
        // it.
        calendar = Calendar.getInstance();
        // A fixed English locale keeps the formatted dates independent of the device language.
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("en"));
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
        // Adding zero days leaves today as the initial date, and both the field and journeyDate
        // are filled with it before the user does anything.
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        dateLayout.getEditText().setText(displayDateFormat.format(calendar.getTime()));
        journeyDate = apiDateFormat.format(calendar.getTime());

        // One listener serves all four spinners; onItemSelected tells them apart by view id.
        toCitySpinner.setOnItemSelectedListener(this);
        toTehsilSpinner.setOnItemSelectedListener(this);
        toGramSpinner.setOnItemSelectedListener(this);
        mandiSpinner.setOnItemSelectedListener(this);

        // Placeholder row at index 0 with code "0", so spinner position i maps directly to
        // mandiItems.get(i) and an untouched spinner reads as nothing chosen.
        LabeledValue headMandi = new LabeledValue("0", "मंडी चुनें", "", "", "");
        mandiItems.add(headMandi);
        // Only mandis of type "1" are offered.
        mandiItems.addAll(locationRepository.getMandisByType("1"));

        ArrayAdapter<LabeledValue> adapterMandi = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item, mandiItems);
        adapterMandi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mandiSpinner.setAdapter(adapterMandi);

        Category headCity = new Category("0", "शहर/जिला चुनें", "", "", "0");
        toCityItems.add(headCity);
        // Parent id "0" gives the top level; the same lookup with a city id gives its tehsils, and
        // with a tehsil id gives its grams.
        toCityItems.addAll(locationRepository.getCitiesByParent("0"));

        ArrayAdapter<Category> adapterCity = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item, toCityItems);
        adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toCitySpinner.setAdapter(adapterCity);

        dateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in form order (mandi, city, tehsil, gram, date) and report only the
                // first missing choice; the search starts only when every check passes.
                if (fromMandiId.equals("0"))
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_mandi));

                else if (toCityId.equals("0"))
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_city));
                else if (toTehsilId.equals("0"))
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_tehsil));
                else if (toGramId.equals("0"))
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.select_gram));
                else if (journeyDate.isEmpty()) {
                    // The date error is shown on the field itself rather than in a snackbar, and
                    // onTextChanged clears it once the text changes while the field is focused.
                    dateLayout.setError(getString(R.string.enter_journey_date));
                    dateLayout.getEditText().requestFocus();
                } else
                    startMandiSearch();
            }
        });

        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The error is cleared only while the field has focus, so a text change made while it is
        // unfocused leaves an existing error in place.
        if (dateLayout.getEditText().isFocused()) {
            dateLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the same list that backs that spinner's adapter, so get(i) is the row
        // the user sees.
        if (adapterView.getId() == R.id.spFromMandi) {
            fromMandiId = mandiItems.get(i).getCode();
            fromMandiName = mandiItems.get(i).getLabel();
        }

        // A new city invalidates everything below it. The names are cleared, the tehsil list is
        // rebuilt for that city, and the gram list is rebuilt from toTehsilId as it currently
        // stands.
        if (adapterView.getId() == R.id.spToCity) {
            toCityName = "";
            toTehsilName = "";
            toGramName = "";

            toCityId = toCityItems.get(i).getCategoryId();
            toCityName = toCityItems.get(i).getCategoryName();

            toTehsilItems.clear();
            Category headTehsil = new Category("0", "तहसील चुनें", "", "", "1");
            toTehsilItems.add(headTehsil);

            // Choosing the city placeholder leaves only the tehsil placeholder, so no tehsil can
            // be picked until a city is chosen.
            if (!toCityId.equals("0"))
                toTehsilItems.addAll(locationRepository.getCitiesByParent(toCityId));

            ArrayAdapter<Category> tehsilAdapter = new ArrayAdapter<>(context,
                    R.layout.simple_spinner_item, toTehsilItems);
            tehsilAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A new adapter is built each time instead of updating the old one, so the spinner
            // starts again at position 0.
            toTehsilSpinner.setAdapter(tehsilAdapter);

            toGramItems.clear();
            Category headGram = new Category("0", "ग्राम चुनें", "", "", "2");
            toGramItems.add(headGram);

            if (!toTehsilId.equals("0"))
                toGramItems.addAll(locationRepository.getCitiesByParent(toTehsilId));

            ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context,
                    R.layout.simple_spinner_item, toGramItems);
            gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            toGramSpinner.setAdapter(gramAdapter);
        }

        // The same cascade one level down: a new tehsil rebuilds only the gram list and leaves the
        // city choice intact.
        if (adapterView.getId() == R.id.spToTehsil) {
            toTehsilName = "";
            toGramName = "";

            toTehsilId = toTehsilItems.get(i).getCategoryId();
            toTehsilName = toTehsilItems.get(i).getCategoryName();

            toGramItems.clear();
            Category headGram = new Category("0", "ग्राम चुनें", "", "", "2");
            toGramItems.add(headGram);

            if (!toTehsilId.equals("0"))
                toGramItems.addAll(locationRepository.getCitiesByParent(toTehsilId));

            ArrayAdapter<Category> gramAdapter = new ArrayAdapter<>(context,
                    R.layout.simple_spinner_item, toGramItems);
            gramAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            toGramSpinner.setAdapter(gramAdapter);
        }

        if (adapterView.getId() == R.id.spToGram) {
            toGramName = "";
            // Id and name are read from the same row, so they stay consistent in the search
            // extras.
            toGramId = toGramItems.get(i).getCategoryId();
            toGramName = toGramItems.get(i).getCategoryName();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
