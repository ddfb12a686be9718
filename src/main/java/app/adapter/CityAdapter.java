/*
 * Shows one row per Category in cities, with its name and a nested list of mandis. Binding a row
 * looks the mandis up in the local database helper by the city's category id and hands them to a
 * new MandiAdapter on the row's inner RecyclerView.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.utils.CityMandiDbHelper;

import app.model.Category;
import app.model.LabeledValue;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter {

    /**
     * Callers fill this list directly, and its size and order drive both getItemCount and binding.
     */
    public ArrayList<Category> cities = new ArrayList();
    private Context context;
    private LayoutInflater inflater;

    private CityMandiDbHelper dbHelper;

    class CityViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView cityNameText;

        RecyclerView mandiList;

        public CityViewHolder(View view) {
            super(view);
            this.cityNameText = view.findViewById(R.id.txtCity);
            this.mandiList = view.findViewById(R.id.rvMandi);
        }
    }

    public CityAdapter(Context context) {
        this.context = context;
        this.dbHelper = new CityMandiDbHelper(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(this.inflater.inflate(R.layout.custom_city, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityViewHolder mHolder = (CityViewHolder) holder;
        Category city = this.cities.get(position);
        mHolder.cityNameText.setText(city.getCategoryName());
        // The query runs again on every bind, with an empty type argument. Its results are copied
        // into a fresh list that only this row's new inner adapter holds.
        ArrayList<LabeledValue> mandis = new ArrayList();
        mandis.addAll(this.dbHelper.getMandisByCityAndType(city.getCategoryId(), ""));
        MandiAdapter mandiAdapter = new MandiAdapter(this.context);
        mandiAdapter.items = mandis;
        mHolder.mandiList.setAdapter(mandiAdapter);
    }

    @Override
    public int getItemCount() {
        return this.cities.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder built for one row is
     * not reused for another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
