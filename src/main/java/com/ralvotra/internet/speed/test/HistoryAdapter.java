/*
 * Feeds a list of WifiHistory records to a ListView, one row per record showing date, download and
 * upload text. The adapter holds the caller's list rather than a copy, so removeItem and any
 * outside change to that list alter what is shown. removeItem also tells the view to redraw. Only
 * the in-memory list is touched here, not the database.
 */
package com.ralvotra.internet.speed.test;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    Context context;
    List<WifiHistory> wifiHistoryList;

    public HistoryAdapter(Context context, List<WifiHistory> wifiHistoryList) {
        this.context = context;
        this.wifiHistoryList = wifiHistoryList;
    }

    @Override
    public int getCount() {
        return wifiHistoryList.size();
    }

    @Override
    public WifiHistory getItem(int pos) {
        return wifiHistoryList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Positions double as ids, so ids shift after removeItem.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled row is reused; only a null one is inflated. The cast requires the context to
        // be an Activity.
        if (v == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            v = layoutInflater.inflate(R.layout.list_item_history, viewGroup, false);
        }

        WifiHistory wifiHistory = wifiHistoryList.get(pos);

        TextView txtDate = v.findViewById(R.id.txtDate);
        TextView txtDownSpeed = v.findViewById(R.id.txtDownload);
        TextView txtUpSpeed = v.findViewById(R.id.txtUpload);

        txtDate.setText(wifiHistory.getDt_date());
        txtDownSpeed.setText(wifiHistory.getDownSpeed());
        txtUpSpeed.setText(wifiHistory.getUpSpeed());

        return v;
    }


    public void removeItem(int pos) {
        wifiHistoryList.remove(pos);
        notifyDataSetChanged();
    }
}
