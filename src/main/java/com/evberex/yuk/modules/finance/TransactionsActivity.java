/*
 * Lists the user's transactions page by page in a vertical RecyclerView. onCreate sets pageNumber
 * to 1, wires the list and starts GetTransactionsTask. EndlessRecyclerViewScrollListener starts
 * another task each time it calls onLoadMore during scrolling. Each task requests the page held in
 * pageNumber, appends non-empty results to TransactionAdapter and only then advances pageNumber,
 * so that counter is the only page state. An empty first page swaps the list for the no-message
 * layout, and errors hide the progress bar and show a retry or exit dialog.
 */
package com.evberex.yuk.modules.finance;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberex.yuk.R;
import com.evberex.yuk.adapter.TransactionAdapter;
import com.evberex.yuk.data.server.ConnectionManager;
import com.evberex.yuk.data.server.WebServices;
import com.evberex.yuk.model.TransactionResponse;
import com.evberex.yuk.utils.EndlessRecyclerViewScrollListener;
import com.evberex.yuk.widgets.BaseActivity;
import com.evberex.yuk.widgets.CustomDialog;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TransactionsActivity extends BaseActivity implements View.OnClickListener {

    private TransactionAdapter transactionAdapter;
    private MaterialProgressBar progressBar;
    /**
     * Next page to request; it starts at 1 and advances only after a page that returned items.
     */
    private int pageNumber;

    private void setupView() {
        RecyclerView recyclerView = findViewById(R.id.transaction_rcv);
        progressBar = findViewById(R.id.transaction_pgb);
        transactionAdapter = new TransactionAdapter();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(transactionAdapter);
        // The cast holds because the layout manager set just above is a LinearLayoutManager.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener's page and count arguments are not used; the task reads pageNumber
                // instead.
                new GetTransactionsTask().execute();
            }
        });

        findViewById(R.id.transaction_txt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transaction_txt_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        // Must be set before the first task runs, because requestTransactions reads it.
        pageNumber = 1;
        setupView();
        new GetTransactionsTask().execute();
    }

    private class GetTransactionsTask extends AsyncTask {

        private WebServices webServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar appears for every page load, including those triggered by
            // scrolling.
            progressBar.setVisibility(View.VISIBLE);

            webServices = new WebServices();
            new ConnectionManager(webServices, TransactionsActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpResponseCode, String httpErrorMessage, int resultCode, String resultErrorMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressBar.setVisibility(View.GONE);
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    // A retry requests the same page again, because pageNumber was not advanced
                    // after the failure.
                    new GetTransactionsTask().execute();
                }
            };
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestTransactions(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showTransactions((TransactionResponse) o);
        }

        protected TransactionResponse requestTransactions(Object... params) {
            return webServices.getTransactions(pageNumber);
        }

        protected void showTransactions(TransactionResponse transactionResponse) {
            super.onPostExecute(transactionResponse);

            // The empty state appears only when the first page brings nothing, whether the list is
            // null or empty; an empty later page keeps the already loaded list visible.
            if (pageNumber == 1 && (transactionResponse.getTransactions() == null || transactionResponse.getTransactions().size() == 0)) {
                findViewById(R.id.no_message_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.main_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_message_layout).setVisibility(View.GONE);
                findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
            }
            // For example, page 1 with 10 items is appended and pageNumber becomes 2; an empty
            // page leaves pageNumber unchanged, so the next scroll asks for the same page.
            if (transactionResponse.getTransactions() != null && transactionResponse.getTransactions().size() > 0) {
                transactionAdapter.append(transactionResponse.getTransactions());
                pageNumber++;
            }
            progressBar.setVisibility(View.GONE);
        }

    }
}
