/*
 * Shows one question and its thread. onCreate reads the question's id, text, image and date from
 * Intent extras, seeds the adapter's message list with that question, attaches the adapter and
 * then calls loadChat. loadChat posts the id and appends every returned message before one redraw.
 * The adapter's messages list is the shared state; loadChat only appends to it and never clears
 * it.
 */
package com.garlabex.activity.doubt;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;

import app.adapter.DoubtChatAdapter;
import app.model.DoubtChatItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question and the messages after it. The question itself is the first message, on the
 * user's side; the rest come from the server in time order.
 */
public class DoubtChatActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressDialog;
    SnackbarToaster messageHelper;
    RelativeLayout rootLayout;
    RecyclerView chatRecycler;
    DoubtChatAdapter chatAdapter;
    String doubtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_chat);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("doubt_title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        messageHelper = new SnackbarToaster();
        progressDialog = LoadingDialogHelper.createLoadingDialog(context);
        rootLayout = findViewById(R.id.rlRoot);
        chatRecycler = findViewById(R.id.rvDoubtChat);

        // getStringExtra returns null when the "doubt_id" extra is absent. That value is still put
        // into the request parameters.
        doubtId = getIntent().getStringExtra("doubt_id");

        chatAdapter = new DoubtChatAdapter(context);
        // The question is added before the adapter is attached and before loadChat runs, so it
        // stays at index 0, ahead of every server message.
        chatAdapter.messages.add(new DoubtChatItem("0",
                getIntent().getStringExtra("doubt_message"),
                getIntent().getStringExtra("doubt_image"),
                getIntent().getStringExtra("doubt_date")));
        chatRecycler.setAdapter(chatAdapter);

        loadChat();
    }

    /**
     * Posts the doubt id and appends each message of "chat". The server marks the team's replies
     * as read.
     */
    private void loadChat() {

        // The dialog is shown before the request is sent. Both callbacks dismiss it.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("doubt_id", doubtId);
        new VolleyApi(context, "http://service.example/apprelease3/getDoubtChat/", params, new SelectionListener() {
            @Override
            public void onError(String errorMessage) {

                progressDialog.dismiss();
                messageHelper.showSnackbarShort(rootLayout, errorMessage);
            }

            @Override
            public void onResponse(String result) {

                try {

                    JSONObject res = new JSONObject(result);
                    // getJSONArray throws if "chat" is missing, which jumps to the catch below. If
                    // a later entry lacks a key, the messages added before it stay in the list,
                    // but notifyDataSetChanged is skipped, so they may not be drawn yet.
                    JSONArray chatArray = res.getJSONArray("chat");
                    for (int i = 0; i < chatArray.length(); i++) {

                        JSONObject chatObj = chatArray.getJSONObject(i);
                        chatAdapter.messages.add(new DoubtChatItem(
                                chatObj.getString("sender_type"),
                                chatObj.getString("message"),
                                chatObj.getString("image"),
                                chatObj.getString("date")));
                    }
                    // One full refresh after the loop is enough, because items were added to the
                    // list directly rather than through the adapter.
                    chatAdapter.notifyDataSetChanged();
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // Placed after the try/catch so that a parse failure still removes the dialog. No
                // snackbar is shown in that case.
                progressDialog.dismiss();
            }
        }).sendRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow acts like the system back key.
            case android.R.id.home:

                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
