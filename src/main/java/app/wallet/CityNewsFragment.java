/*
 * Shows a paged list of news for the category, city or gram selected in the hosting activity,
 * appending each fetched page to one list that it shares with the adapter. onCreateView wires the
 * views and decides up front whether to load at all. If the category is "1" or the gram id is
 * anything but "0", it fetches the first page; otherwise it hides the list and offers login or
 * address entry. Later pages come from the scroll listener reaching the end after a drag, or from
 * the more-news button, both through loadNews, which advances offset by each page's length. Only
 * the scroll path checks isLoading before starting a request.
 */
package app.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.activity.news.NewsPhase2Activity;
import com.garlabex.activity.news.NewsPhase3Activity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.NewsPhase2Adapter;
import app.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityNewsFragment extends Fragment {

    RelativeLayout rootLayout;
    Context context;
    SessionPrefs sessionManager;
    SnackbarToaster errorHelper;
    AppCompatButton loginButton, addressButton, moreNewsButton;
    AppCompatTextView noNewsText;
    RecyclerView newsRecycler;
    RecyclerView.LayoutManager layoutManager;
    NewsPhase2Adapter newsAdapter;
    ArrayList<NewsItem> newsList;
    ProgressBar progressBar;
    View rootView;
    /**
     * Count of items already received; it is sent with each request and grows by the page length,
     * so the server returns the next slice.
     */
    int offset=0;

    /**
     * Set when the user starts a drag and cleared once the end is reached, so each further page
     * needs a fresh drag rather than firing on every scroll callback.
     */
    private boolean isScrolling = false;
    private boolean isLoading = false;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    public CityNewsFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle stays empty; the fragment takes its filters from the host activity, not
     * from arguments.
     */
    public static CityNewsFragment newInstance() {
        CityNewsFragment fragment = new CityNewsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity doubles as the source of the filters, so categoryId, cityId and gramId
        // cast it to NewsPhase2Activity or NewsPhase3Activity.
        context = getActivity();
        errorHelper = new SnackbarToaster();
        sessionManager = new SessionPrefs(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_city_news, container, false);
        rootLayout = rootView.findViewById(R.id.rlRoot);
        progressBar = rootView.findViewById(R.id.progressBar);
        loginButton = rootView.findViewById(R.id.btnLogin);
        addressButton = rootView.findViewById(R.id.btnAddress);
        moreNewsButton = rootView.findViewById(R.id.btnMoreNews);
        noNewsText = rootView.findViewById(R.id.txtNoNews);
        newsList = new ArrayList<>();
        newsRecycler = rootView.findViewById(R.id.rvNews);
        layoutManager = new LinearLayoutManager(context);
        newsRecycler.setLayoutManager(layoutManager);
        newsAdapter = new NewsPhase2Adapter(context);
        // The adapter holds the same list object as the fragment, so items appended in loadNews
        // appear once the adapter is notified, with no copying.
        newsAdapter.newsList = newsList;
        newsRecycler.setAdapter(newsAdapter);

        // loads the next page once the user has dragged the list to its last item
        newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                Log.e("poisp1",newState+" ");
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    Log.e("poisp2",newState+" ");
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,  int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                Log.e("poisp3",visibleItemCount+"---"+totalItemCount+"---"+firstVisibleItem);
                // The end is reached when the first visible position plus the visible child count
                // equals the item count. For example, first 7 with 3 visible out of 10 gives 10 ==
                // 10, so the next page is requested.
                if(isScrolling && (visibleItemCount+firstVisibleItem == totalItemCount)){
                    Log.e("poisp4",visibleItemCount+"---"+totalItemCount+"---"+firstVisibleItem);
                    isScrolling = false;
                    if(!isLoading){
                        loadNews();
                    }
                }
            }
        });


        newsList.clear();

        // Category "1" is filtered by city and always loads, while other categories need a gram.
        // For example, category "2" with gram "0" shows no list at all.
        if (categoryId().equals("1") ||
                !gramId().equals("0")) {
            loadNews();
        } else {
            newsRecycler.setVisibility(View.GONE);
            // Both are hidden, so at most one of the login and address buttons appears. A
            // logged-in user whose profile city is not "0" sees neither.
            noNewsText.setVisibility(View.GONE);

            if (!sessionManager.isLoggedIn()) {
                loginButton.setVisibility(View.VISIBLE);
            } else if (sessionManager.getProfile().get("city").equals("0")) {
                addressButton.setVisibility(View.VISIBLE);
            }
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, SignUpActivity.class);
                intent.putExtra("from", "my_city_news");
                // The host is finished before sign-up starts, so it is gone from the back stack
                // and the user does not come back to it with Back.
                getActivity().finish();
                startActivity(intent);
            }
        });

        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, AddAddressActivity.class);
                intent.putExtra("from", "my_city_news");
                getActivity().finish();
                startActivity(intent);
            }
        });

        moreNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNews();
            }
        });
        return rootView;
    }

    /** The category, city and gram chosen in the host: NewsPhase3Activity, or NewsPhase2Activity's typeId, cityId and gramId. */
    private String categoryId() {
        return context instanceof NewsPhase2Activity ? ((NewsPhase2Activity) context).typeId : ((NewsPhase3Activity) context).selectedCategoryId;
    }

    private String cityId() {
        return context instanceof NewsPhase2Activity ? ((NewsPhase2Activity) context).cityId : ((NewsPhase3Activity) context).selectedCityId;
    }

    private String gramId() {
        return context instanceof NewsPhase2Activity ? ((NewsPhase2Activity) context).gramId : ((NewsPhase3Activity) context).gramId;
    }

    /**
     * Builds the request from the host's filters and the current offset, then appends the parsed
     * page to newsList. Keeps isLoading true until either callback runs and shows the progress bar
     * meanwhile.
     */
    private void loadNews() {

        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        // The key and value depend on the category. Category "1" sends city_id with the city id;
        // any other category sends gram_id with the gram id. For example, type "3" with gram "12"
        // posts gram_id=12, type_id=3 and offset.
        params.put(categoryId().equals("1") ? "city_id" : "gram_id", categoryId().equals("1") ? cityId() : gramId());
        params.put("type_id", categoryId());
        params.put("offset", String.valueOf(offset));
        VolleyApi mCustomVolleyRequest = new VolleyApi(context, "http://service.example/apprelease3/getNewsPhase2/", params,
                new SelectionListener() {
                    @Override
                    public void onError(String errorMsg) {

                        // Clearing the flag lets a later scroll retry. Offset is unchanged, so the
                        // same page is requested again.
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        errorHelper.showSnackbarShort(rootLayout, errorMsg);
                    }

                    @Override
                    public void onResponse(String response) {

                        isLoading = false;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            JSONArray news = jsonResponse.getJSONArray("news");
                            // publish_date is parsed with the server's pattern, then reformatted
                            // as day, full month name and year in the Hindi (India) locale.
                            SimpleDateFormat mysqlFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                            SimpleDateFormat customFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("hi", "IN"));

                            // Every field is read with getString. A missing key or an unparsable
                            // date throws into the catch below, which skips the rest of the page,
                            // the notify call and the offset update, while items already added
                            // stay in newsList.
                            for (int i = 0;i < news.length();i++){
                                JSONObject object = news.getJSONObject(i);
                                NewsItem newsItem = new NewsItem(
                                        object.getString("id"),
                                        object.getString("post_image"),
                                        object.getString("post_title"),
                                        object.getString("post_description"),
                                        object.getString("iframe"),
                                        customFormat.format(mysqlFormat.parse(object.getString("publish_date"))),
                                        object.getString("num_views"),
                                        object.getString("patrakar_name"),
                                        object.getString("patrakar_image"),
                                        object.getString("patrakar_desc")
                                );
                                newsList.add(newsItem);
                            }
                            moreNewsButton.setVisibility(View.GONE);

                            if (newsList.size() > 0) {
                                newsAdapter.newsList = newsList;
                                // The new items fill the last news.length() positions. For
                                // example, 10 existing plus a page of 5 gives size 15, so 5 items
                                // are inserted from position 10, and offset moves from 10 to 15.
                                newsAdapter.notifyItemRangeInserted(newsList.size() - news.length(), news.length());
                                offset = offset + news.length();
                                newsRecycler.setVisibility(View.VISIBLE);
                                noNewsText.setVisibility(View.GONE);
                            } else {
                                // This runs only when nothing has loaded at all; an empty later
                                // page leaves the earlier items visible.
                                newsRecycler.setVisibility(View.GONE);
                                noNewsText.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Reached after both a successful parse and a caught exception, so the
                        // spinner never stays up after a response.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        mCustomVolleyRequest.sendRequest();
    }
}
