/*
 * Lists news posts of one category, fetched from the server, in a pull-to-refresh list, and for
 * the local-news category offers a button to submit a post. onCreate reads the category from the
 * intent and the user's village from the session profile, then builds one query map that the first
 * load and every later swipe refresh both reuse. loadNews sends the request, and its callback
 * rebuilds the shared list that the adapter reads, then switches between the list and the
 * empty-state layout. The refresh spinner is turned on when a load starts and off from both the
 * error and the response callbacks.
 */
package com.garlabex.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlabex.R;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.NewsAdapter;
import app.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {

    Context context;
    SessionPrefs sessionManager;
    SnackbarToaster messageHelper;
    RelativeLayout rootLayout;

    /**
     * Category id from the intent's type_id extra; "4" switches the screen into local-news mode
     * for the user's village.
     */
    String typeId;
    /**
     * Starts as "0" but is replaced in onCreate by the profile's gram value, which serves both as
     * the city-name lookup key and as the local-news filter value.
     */
    String gram = "0";
    String gramName = "";

    AppCompatButton sendNewsButton;

    LinearLayout noNewsLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list object is handed to the adapter, so clearing and refilling it in loadNews
     * changes what the adapter shows.
     */
    ArrayList<NewsItem> newsList;
    NewsAdapter newsAdapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;

    /**
     * Built once in onCreate and reused unchanged by every refresh, so a refresh always repeats
     * the same filter.
     */
    HashMap<String, String> queryParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        messageHelper = new SnackbarToaster();
        rootLayout = findViewById(R.id.rlRoot);

        sendNewsButton = findViewById(R.id.btnSendNews);
        sessionManager = new SessionPrefs(context);

        // The intent must carry type_id, because the comparisons below call equals on it.
        typeId = getIntent().getStringExtra("type_id");
        gram = new SessionPrefs(context).getProfile().get("gram");

        CityMandiDbHelper cityMandiDbHelper = new CityMandiDbHelper(context);
        // Resolves the village id from the profile into a display name, which is only used in the
        // local-news title.
        gramName = cityMandiDbHelper.getCityName(gram);

        // Type "4" is local news for the user's village
        if (typeId.equals("4")) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("news_type") + " ( " + gramName + " ) ");
            sendNewsButton.setVisibility(View.VISIBLE);
        }
        else {
            getSupportActionBar().setTitle(getIntent().getStringExtra("news_type"));
            sendNewsButton.setVisibility(View.GONE);
        }

        noNewsLayout = findViewById(R.id.llNoNews);

        newsList = new ArrayList<>();

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.rvNews);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        newsAdapter = new NewsAdapter(context);
        // The adapter's list field is assigned directly rather than copied, which is what lets
        // later mutations of newsList reach the adapter.
        newsAdapter.newsList = newsList;
        recyclerView.setAdapter(newsAdapter);

        queryParams = new HashMap<>();
        // Local news filters posts by city using the village id, while every other category
        // filters by post type using the category id; for example, type_id "2" sends key
        // P.post_type with value "2".
        if (typeId.equals("4")) {
            queryParams.put("key", "P.post_city");
            queryParams.put("value", gram);
        }
        else {
            queryParams.put("key", "P.post_type");
            queryParams.put("value", typeId);
        }
        loadNews(queryParams);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews(queryParams);
            }
        });

        sendNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Picks the next screen from the session: a guest goes to sign-up, a logged-in
                // user with a city set goes to AddPostActivity, and a logged-in user whose city is
                // "0" goes to the address screen first; both detours pass from=add_post.
                if (!sessionManager.isLoggedIn()) {
                    intent = new Intent(NewsActivity.this, SignUpActivity.class);
                    intent.putExtra("from", "add_post");
                }
                else if (!sessionManager.getProfile().get("city").equals("0")) {
                    intent = new Intent(NewsActivity.this, AddPostActivity.class);
                }
                else {
                    intent = new Intent(NewsActivity.this, AddAddressActivity.class);
                    intent.putExtra("from", "add_post");
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadNews(HashMap<String, String> queryParams) {
        // Shows the spinner for the first load as well as for later loads; during a swipe refresh
        // the layout already shows it.
        startRefreshing();

        VolleyApi volleyApi = new VolleyApi(NewsActivity.this, "http://newsportal.example/apprelease3/getNews/", queryParams, new SelectionListener() {
            @Override
            public void onError(String message) {
                stopRefreshing();
                messageHelper.showSnackbarShort(rootLayout, message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject newsRes = new JSONObject(response);
                    JSONArray newsArray = newsRes.getJSONArray("news");

                    // Server timestamps are parsed as 24-hour time in the US locale and rewritten
                    // with the month spelled out in the Hindi (India) locale and a 12-hour clock,
                    // so 14:30:00 is displayed as 02:30 with a PM marker.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy hh:mm aa", new Locale("hi", "IN"));

                    // Cleared only once the response has arrived, so the old items stay on screen
                    // while a refresh is in flight.
                    newsList.clear();
                    for (int i = 0; i < newsArray.length(); i ++) {
                        JSONObject newsObj = newsArray.getJSONObject(i);

                        String publish_date = sdf.format(simpleDateFormat.parse(newsObj.getString("publish_date")));

                        // Every field is read with getString, so a post that lacks any of these
                        // keys throws and sends the whole response to the catch block.
                        NewsItem newsItem = new NewsItem(newsObj.getString("id"), newsObj.getString("post_image"), newsObj.getString("post_title"), newsObj.getString("post_description"), newsObj.getString("iframe"), publish_date, newsObj.getString("num_views"), newsObj.getString("patrakar_name"), newsObj.getString("patrakar_image"), newsObj.getString("patrakar_desc"));
                        newsList.add(newsItem);
                    }

                    // An empty news array hides the list and shows the no-news layout instead.
                    if (newsList.size() > 0) {
                        newsAdapter.newsList = newsList;
                        newsAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        noNewsLayout.setVisibility(View.GONE);
                    }
                    else {
                        recyclerView.setVisibility(View.GONE);
                        noNewsLayout.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    messageHelper.showSnackbarShort(rootLayout, getString(R.string.some_error));
                }

                // Runs after both the success and the failure path of parsing, so the spinner
                // always stops once a response arrives.
                stopRefreshing();
            }
        });

        volleyApi.sendRequest();
    }

    private void stopRefreshing() {
        // Posting defers setRefreshing to the view's message queue, so it runs after pending
        // layout work instead of inside the current call.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void startRefreshing() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

}
