/*
 * Shows a paged news list for the host activity's category by fetching pages from a remote
 * endpoint and appending them to a RecyclerView. onCreate captures the context. onCreateView
 * builds the views, hands one ArrayList to both the fragment and the adapter, and requests the
 * first page. Later pages come from the more-news button, or from a user drag that reaches the
 * last item, and each successful response advances offset by the number of items it carried. The
 * loading and userScrolled flags gate the scroll trigger so that a pending page is not requested
 * again from scrolling.
 */
package app.wallet;

import android.content.Context;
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
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.VolleyApi;

import app.adapter.NewsPhase2Adapter;
import app.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListFragment extends Fragment {
    RelativeLayout rootLayout;
    View rootView;
    Context context;
    RecyclerView recyclerView;
    NewsPhase2Adapter adapter;
    AppCompatButton moreNewsButton;
    ProgressBar progressBar;
    SnackbarToaster messageHelper;
    /**
     * Offset of the next page to request: the number of items the responses have brought so far.
     */
    int offset = 0;
    ArrayList<NewsItem> newsItems;
    /**
     * Set only when the user starts a touch drag, so scroll events caused by layout or by inserted
     * items never load a page on their own; onScrolled clears it when it fires a load.
     */
    private boolean userScrolled = false;
    /**
     * Set while a page request is pending, so a drag to the end does not ask for the same page
     * again.
     */
    private boolean loading = false;
    /**
     * These three are refreshed from the layout manager on every scroll event and compared in
     * onScrolled to tell when the last item is on screen.
     */
    int totalItemCount;
    int firstVisibleItem;
    int visibleItemCount;
    RecyclerView.LayoutManager layoutManager;
    AppCompatTextView noNewsText;


    /**
     * The argument bundle is empty and nothing reads it, since the category comes from the host
     * activity instead.
     */
    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Needs onCreate to have set context and onCreateView to have built the views, list and
     * adapter. The category is the host's: NewsPhase3Activity's, or NewsPhase2Activity's typeId.
     */
    private void loadNews() {
        // Set before the request is sent and cleared first thing in both callbacks, so the scroll
        // trigger is blocked exactly while a request is in flight.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        params.put("type_id", context instanceof NewsPhase2Activity ? ((NewsPhase2Activity) context).typeId : ((NewsPhase3Activity)context).selectedCategoryId);

        // Tells the server how many items to skip; it is 0 for the first page.
        params.put("offset", String.valueOf(offset));

        new VolleyApi(context, "https://app.example/apprelease3/getNewsPhase2/", params, new SelectionListener() {
            @Override
            public void onError(String errorMessage) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                messageHelper.showSnackbarShort(rootLayout, errorMessage);
            }

            @Override
            public void onResponse(String response) {
                loading = false;
                try {

                    JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("news");
                        // Each publish_date is parsed as a server timestamp and reformatted as
                        // day, full month name and year in the Hindi (India) locale. A date that
                        // fails to parse throws, and the catch below then stops handling the rest
                        // of the page.
                        SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                        SimpleDateFormat destinationDateFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("hi", "IN"));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObject = jsonArray.getJSONObject(i);

                            String publishDate = destinationDateFormat.format(sourceDateFormat.parse(dataObject.getString("publish_date")));
                            String post_view_count = dataObject.getString("num_views");
                            String patrakar_name = dataObject.getString("patrakar_name");
                            String patrakar_image = dataObject.getString("patrakar_image");
                            String patrakar_desc = dataObject.getString("patrakar_desc");


                            NewsItem newsItem = new NewsItem(dataObject.getString("id"), dataObject.getString("post_image"), dataObject.getString("post_title"), dataObject.getString("post_description"), dataObject.getString("iframe"), publishDate,post_view_count,patrakar_name,patrakar_image,patrakar_desc);
                            newsItems.add(newsItem);
                        }

                        // A page of exactly ten items is taken to mean more may follow, so the
                        // button is offered; any shorter page hides it. If the last page happens
                        // to hold ten, the next press brings zero items, and that hides the
                        // button.
                        if (jsonArray.length() == 10) {
                            moreNewsButton.setVisibility(View.VISIBLE);
                        } else {
                            moreNewsButton.setVisibility(View.GONE);
                        }

                        // An empty list after this response means there is no news at all. If
                        // earlier pages exist, an empty page still takes this branch with a
                        // zero-length range and leaves offset unchanged.
                        if (newsItems.size() > 0) {
                            // The adapter and fragment share one list instance, so appended items
                            // are already in the adapter. The call marks the positions of the items
                            // this page appended.
                            adapter.newsList = newsItems;
                            // Example: with 10 items shown and a page of 7, the list grows to 17,
                            // so the range starts at 17 - 7 = 10 and spans 7 positions, and offset
                            // then moves from 10 to 17.
                            adapter.notifyItemRangeInserted(newsItems.size() - jsonArray.length(), jsonArray.length());
                            offset += jsonArray.length();
                            recyclerView.setVisibility(View.VISIBLE);
                            noNewsText.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noNewsText.setVisibility(View.VISIBLE);
                        }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Reached after success and after a caught exception alike, since the catch does
                // not return.
                progressBar.setVisibility(View.GONE);
            }

        }).sendRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the adapter, the layout manager and each request, all created after this point.
        context = getContext();
        messageHelper = new SnackbarToaster();

        SessionPrefs sessionManager = new SessionPrefs(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_other_news, container, false);

        rootLayout = rootView.findViewById(R.id.rlRoot);
        progressBar = rootView.findViewById(R.id.progressBar);

        moreNewsButton = rootView.findViewById(R.id.btnMoreNews);
        noNewsText = rootView.findViewById(R.id.txtNoNews);
        // Created before the first loadNews call below, because onResponse appends straight into
        // it.
        newsItems = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.rvNews);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsPhase2Adapter(context);
        adapter.newsList = newsItems;
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("poisp1", newState + " ");
                // Only a touch drag arms the trigger. A fling that follows the drag keeps raising
                // onScrolled with the flag still set, so it can reach the end and load.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.e("poisp2", newState + " ");
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: with 10 items, 4 rows on screen and the first visible at position 6, 4
                // + 6 = 10 equals the item count, so the end is reached.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                Log.e("poisp3", visibleItemCount + "---" + totalItemCount + "---" + firstVisibleItem);
                // After a user drag, load the next page once the end of the list is reached
                if (( userScrolled && (visibleItemCount + firstVisibleItem) == totalItemCount)) {
                    Log.e("poisp4", visibleItemCount + "---" + totalItemCount + "---" + firstVisibleItem);

                    // Cleared before loading, so one drag triggers at most one request, and none
                    // while a page is pending. Another drag is needed for the next page.
                    userScrolled = false;
                    if (!loading) {
                        loadNews();
                    }
                }

            }
        });
        // The first page is requested as soon as the views exist, with offset still 0.
        loadNews();

        moreNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Requests the page at the current offset, which the last successful response
                    // advanced.
                    loadNews();
            }
        });

        return rootView;
    }
}
