/*
 * Feeds a RecyclerView with transaction rows. Callers add to the backing list or replace it, and
 * each bind fills one inflated item_transaction row from the Transaction at that position. Text
 * comes from formatted string resources resolved through the application context, and amounts are
 * grouped by one NumberFormat kept for the adapter's life. The sign of the value picks the label
 * resource and the green or red color used on both the amount text and the side bar.
 */
package com.evberex.yuk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evberex.yuk.App;
import com.evberex.yuk.R;
import com.evberex.yuk.model.Transaction;
import com.evberex.yuk.widgets.IranSansTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    /**
     * Starts empty and may later be swapped for a caller's list by setList; getItemCount and
     * binding always read whichever list is current.
     */
    private List<Transaction> transactionList;
    private NumberFormat numberFormat;
    private Context context;

    public TransactionAdapter() {
        this.transactionList = new ArrayList<>();
        // Created for the default locale once, at construction, so every row is formatted with
        // that locale's digit grouping.
        this.numberFormat = NumberFormat.getInstance();
        this.context = App.getInstance().getApplicationContext();
    }

    public void append(List<Transaction> transactions) {
        transactionList.addAll(transactions);
        // Adds the new rows at the end and asks the RecyclerView to rebind every visible row, not
        // only the added range.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction transaction = transactionList.get(position);
        holder.codeText.setText( context.getString(R.string.code_with_value, transaction.getId()) );
        holder.timeText.setText(transaction.getCreated_date());
        holder.creditText.setText( context.getString(R.string.remained_with_rial_value, numberFormat.format(transaction.getCredit())) );
        holder.descriptionText.setText(transaction.getComment());
        // Only strictly positive values count as an increase; a value of 0 or below takes the
        // decrease text and red color, so 0 is shown as a decrease of 0.
        if (transaction.getValue() > 0) {
            holder.amountText.setText( context.getString(R.string.increase_with_rial_value, numberFormat.format(transaction.getValue())) );
            // Both branches set the text, the text color and the bar color, so a recycled row
            // never keeps the colors of the item it showed before.
            holder.amountText.setTextColor( ContextCompat.getColor(holder.barLayout.getContext(), R.color.lightGreen600 ) );
            holder.barLayout.setBackgroundColor( ContextCompat.getColor(holder.barLayout.getContext(), R.color.lightGreen600) );
        } else {
            holder.amountText.setText( context.getString(R.string.decrease_with_rial_value, numberFormat.format(transaction.getValue())) );
            holder.amountText.setTextColor( ContextCompat.getColor(holder.barLayout.getContext(), R.color.red400 ) );
            holder.barLayout.setBackgroundColor( ContextCompat.getColor(holder.barLayout.getContext(), R.color.red400) );
        }

    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transaction, viewGroup, false);
        return new TransactionViewHolder(view);
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {
        IranSansTextView codeText;
        IranSansTextView amountText;
        IranSansTextView timeText;
        IranSansTextView creditText;
        IranSansTextView descriptionText;
        FrameLayout barLayout;

        TransactionViewHolder(View itemView) {
            super(itemView);
            setupViews(itemView);
        }

        private void setupViews(View view) {
            codeText = view.findViewById(R.id.item_transaction_txt_code);
            amountText = view.findViewById(R.id.item_transaction_txt_amount);
            timeText = view.findViewById(R.id.item_transaction_txt_time);
            creditText = view.findViewById(R.id.item_transaction_txt_credit);
            descriptionText = view.findViewById(R.id.item_transaction_txt_description);
            barLayout = view.findViewById(R.id.item_transaction_fl_bar);
        }


    }

    /**
     * Stores the given list itself rather than a copy, so later append calls add into the caller's
     * list.
     */
    public void setList(List<Transaction> transactionList){
        this.transactionList = transactionList;
    }

}
