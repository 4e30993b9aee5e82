/*
 * Shows the member's subscription transactions as a paged list that grows as the user scrolls.
 * initComponents casts the host to SettingsActivity to register the back and menu callbacks, and
 * the request code casts it to SelvivioActivity to read the member id. All four ViewStubs are
 * inflated up front, and their visibility is then switched between the list, loading, error and
 * empty states. Each request sends as its offset the number of rows already in
 * transactionsListAll, and the shared getTransactions loader appends every returned page to that
 * list, which the adapter displays. Scrolling asks for another page only while the previous page
 * was non-empty.
 */
package com.selvivio.directory.app.fragments.Settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.SettingsActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.subscription.TransactionObject;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.RecyclerViewScrollListener;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.adapter.SelvivioRecyclerViewAdapter;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.OnlineConsultationJsonReader;
import com.selvivio.directory.app.util.loaders.ResponseLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryFragment extends AbstractSelvivioFragment implements IOnMenuClick, IOnBackPressed {
    private ConnectionDetector connectionDetector;
    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private FragmentActivity activity;
    /**
     * The reader turns each response object into the list of TransactionObject rows for one page.
     */
    private OnlineConsultationJsonReader reader = new OnlineConsultationJsonReader();
    private ArrayList<TransactionObject> transactionsList = new ArrayList<>(); // Contains only a new set of request details
    private ArrayList<TransactionObject> transactionsListAll = new ArrayList<>(); // Contains all loaded request details
    private ViewStub vsList, vsLoading, vsErrorInConnection, vsEmpty;
    private View viewList, viewErrorInConnection, viewEmpty;
    private Button btnRetry, btnSubscribeNow;
    private TextView tvEmptyList;
    private int offset = 0;
    private ResponseLoader getTransactions;
    private RecyclerView rvTransactions;
    private LinearLayoutManager linearLayoutManager;
    private SelvivioRecyclerViewAdapter adapter;
    /**
     * isThereMore becomes false once a page comes back empty, which stops scroll-triggered
     * requests; the first response sets it before any scroll load can run.
     */
    private boolean isThereMore = false;
    /**
     * firstTime stays true until the first non-empty response builds the adapter, and onResume
     * sets it back to true.
     */
    private boolean firstTime = true;



    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_history, null);
    }

    @Override
    public void initComponents(View v, FragmentActivity activity) {
        ((SettingsActivity) activity).setOnBackPressedListener(this);
        ((SettingsActivity) activity).setOnMenuClickListener(this);
        this.activity = activity;
        setTitle(getString(R.string.title_TransactionHistory));

        connectionDetector = new ConnectionDetector(activity);
        getter = new JsonGetter(activity);
        producer = new JsonProducer();

        vsList = (ViewStub) v.findViewById(R.id.vsList);
        vsLoading = (ViewStub) v.findViewById(R.id.vsLoading);
        vsEmpty = (ViewStub) v.findViewById(R.id.vsEmpty);
        vsErrorInConnection = (ViewStub) v.findViewById(R.id.vsErrorInConnection);

        // Inflating all views
        viewList = vsList.inflate();
        // Once a ViewStub is inflated, calling setVisibility on the stub applies to the inflated
        // view, so the code can keep toggling the stub fields for every state change.
        vsList.setVisibility(View.GONE);

        // The loading view is left visible, so it shows until the first response or error arrives.
        vsLoading.inflate();

        viewErrorInConnection = vsErrorInConnection.inflate();
        vsErrorInConnection.setVisibility(View.GONE);

        viewEmpty = vsEmpty.inflate();
        vsEmpty.setVisibility(View.GONE);

        tvEmptyList = (TextView) viewEmpty.findViewById(R.id.tvEmptyList);
        btnSubscribeNow = (Button) viewEmpty.findViewById(R.id.btnSubscribeNow);


        rvTransactions = (RecyclerView) viewList.findViewById(R.id.rvTransactions);

        btnRetry = (Button) viewErrorInConnection.findViewById(R.id.btnRetry);
        // Retry reruns getTransactions, which recomputes the offset from rows already held, so
        // pages loaded earlier are not requested again.
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getTransactions();
            }
        });

        linearLayoutManager = new LinearLayoutManager(activity);
        rvTransactions.setLayoutManager(linearLayoutManager);
        rvTransactions.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                new LoadMoreListView().execute();
            }
        });

        getTransactions = new ResponseLoader(activity) {

            @Override
            public void stopTask() {
            }

            @Override
            public void onProcessFailed(JSONObject obj) throws JSONException {
                // Server-reported failure swaps the loading view for the error view with its retry
                // button.
                vsLoading.setVisibility(View.GONE);
                vsErrorInConnection.setVisibility(View.VISIBLE);
            }

            @Override
            public void readJson(JSONObject obj) throws JSONException {
                vsLoading.setVisibility(View.GONE);
                vsList.setVisibility(View.VISIBLE);

                transactionsList.clear();

                // Each page replaces transactionsList and is then appended to transactionsListAll;
                // for example, 10 rows already held plus a page of 10 gives 20 rows and the next
                // offset of 20.
                transactionsList = reader.getAllTransactions(obj);
                for (TransactionObject oc : transactionsList) {
                    transactionsListAll.add(oc);
                }

                // An empty page sets isThereMore to false, and a page with one or more rows keeps
                // it true, so paging continues until the server returns nothing.
                if (transactionsList.size() < 1) {
                    isThereMore = false;
                } else {
                    isThereMore = true;
                }

                // The empty state appears only when no rows were ever loaded; an empty later page
                // leaves the existing list on screen.
                if (transactionsListAll.size() == 0) {
                    vsList.setVisibility(View.GONE);
                    vsErrorInConnection.setVisibility(View.GONE);
                    vsLoading.setVisibility(View.GONE);
                    vsEmpty.setVisibility(View.VISIBLE);

                    tvEmptyList.setText(activity.getString(R.string.empty_transaction_list));
                    btnSubscribeNow.setVisibility(View.VISIBLE);
                    btnSubscribeNow.setText(activity.getString(R.string.empty_transaction_buttom));

                    // The empty-state button opens PaymentChooserActivity so the member can start
                    // a subscription.
                    btnSubscribeNow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent gotToChoosePaymentMethod = new Intent(
                                    activity, PaymentChooserActivity.class);
                            startActivity(gotToChoosePaymentMethod);

                        }
                    });

                } else {
                    vsList.setVisibility(View.VISIBLE);
                    vsErrorInConnection.setVisibility(View.GONE);
                    vsLoading.setVisibility(View.GONE);
                    vsEmpty.setVisibility(View.GONE);
                    // The adapter holds transactionsListAll itself, so after the first build a
                    // notifyDataSetChanged is enough to show newly appended rows.
                    if (firstTime) {
                        firstTime = false;
                        getAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        };
        getTransactions();
    }

    private void getTransactions() {
        // Offline, the error view is shown instead, and its retry button calls this method again.
        if (connectionDetector.isConnect()) {
            vsList.setVisibility(View.GONE);
            vsLoading.setVisibility(View.VISIBLE);
            vsErrorInConnection.setVisibility(View.GONE);

            SelvivioActivity selvivioActivity = (SelvivioActivity) activity;
            selvivioActivity.getMemberLoggedData();

            // The offset always equals the number of rows already held, for example 0 on the first
            // load and 20 after two pages of 10.
            offset = transactionsListAll.size();

            getter.getData(producer
                    .produceJsonObjToGetOnlineConsultationList(selvivioActivity.memberLogin.getId(),
                            offset), "/Subscription/methodName/getSubscriptionWithPayment", getTransactions);
        } else {
            vsList.setVisibility(View.GONE);
            vsLoading.setVisibility(View.GONE);
            vsErrorInConnection.setVisibility(View.VISIBLE);
        }
    }

    private void getAdapter() {
        // The adapter binds each row from transactionsListAll using the item_transactions_history
        // layout and MyViewHolder.
        adapter = new SelvivioRecyclerViewAdapter<TransactionObject>(transactionsListAll, R.layout.item_transactions_history) {
            @Override
            public RecyclerView.ViewHolder convertView(View v) {
                MyViewHolder holder = new MyViewHolder(v);
                return holder;
            }

            @Override
            public void onBindViewHolderWrapper(RecyclerView.ViewHolder holder2, int position) {
                MyViewHolder holder = (MyViewHolder) holder2;

                TransactionObject transaction = transactionsListAll.get(position);
                // A subscription type of "new", matched ignoring case, gets the subscribed prefix,
                // and any other type gets the unsubscribed prefix; the service name is appended
                // directly after that prefix.
                if (transaction.getSubscriptionType().equalsIgnoreCase("new")) {
                    holder.tvTransaction.setText(getString(R.string.subscribed_transaction) + transaction.getServiceName());
                } else {
                    holder.tvTransaction.setText(getString(R.string.unsubscribed_transaction) + transaction.getServiceName());
                }
                holder.tvMethodName.setText(transaction.getPaymentUsed());
                holder.tvTransactionDate.setText(transaction.getSubscriptionDate());

            }
        };

        rvTransactions.setAdapter(adapter);
    }

    @Override
    public void doOnBackPressed() {
        // Back presses on this screen only record an analytics event here.
        AnalyticsTracker.sendEvent("Transaction History", "TransactionHistory_Back", "TransactionHistory");
    }

    @Override
    public void setOnMenuClickListener() {
        // Menu clicks on this screen only record an analytics event here.
        AnalyticsTracker.sendEvent("Transaction History", "TransactionHistory_Menu ", "TransactionHistory");
    }

    /**
     * MyViewHolder caches the three text views of a history row so binding does not look them up
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTransaction,
                tvMethodName,
                tvTransactionDate;

        public MyViewHolder(View row) {
            super(row);

            tvTransaction = (TextView) row.findViewById(R.id.tvTransaction);
            tvMethodName = (TextView) row.findViewById(R.id.tvMethodName);
            tvTransactionDate = (TextView) row.findViewById(R.id.tvTransactionDate);
        }
    }

    @Override
    public void onResume() {
        // Resetting firstTime makes the next non-empty response build a fresh adapter on
        // rvTransactions instead of only notifying the existing one.
        firstTime = true;
        super.onResume();
    }


    /**
     * Scroll-triggered paging runs here; the background step only posts work to the UI thread, so
     * the request itself is issued from the UI thread.
     */
    private class LoadMoreListView extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // isThereMore is checked when the posted runnable runs, not when the scroll
                    // fired, so a response that arrived in between can cancel the load.
                    if (isThereMore) {
                        // This uses the same offset rule as getTransactions, but it skips the
                        // loading and error views and the connection check.
                        offset = transactionsListAll.size();
                        getter.getData(producer
                                        .produceJsonObjToGetOnlineConsultationList(((SelvivioActivity) activity).memberLogin.getId(),
                                                offset), "/Subscription/methodName/getSubscriptionWithPayment",
                                getTransactions);
                    }

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }
}
