/*
 * Shows the anomalies in TaskFragment.deviceData.system.anomalies as a list screen. onCreate
 * builds an AnomalyAdapter over the fragment's own anomalies list. onResume then copies the
 * current shared data into that list through reload and records this screen as current. The
 * adapter inflates one row per anomaly and shows its desc text. When attached to an Activity, that
 * activity must implement OnAnomaliesEventListener.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig.Anomaly;

import java.util.ArrayList;

public class AnomaliesFragment extends ListFragment {

    /**
     * The adapter is given this same list object, so reload edits it in place; assigning a new
     * list here would leave the adapter showing the old one.
     */
    public ArrayList anomalies;
    public AnomalyAdapter adapter;
    private OnAnomaliesEventListener listener;


    public AnomaliesFragment() {
        anomalies=new ArrayList();
    }

    /**
     * Clears the list, refills it from the shared device data and asks the adapter to redraw. It
     * needs adapter, which is only set in onCreate, so it must not run before onCreate.
     */
    void reload(){
        anomalies.clear();
        anomalies.addAll(TaskFragment.deviceData.system.anomalies);
        adapter.notifyDataSetChanged();
    }


    /**
     * Declares no methods; onAttach only checks that the host activity implements it.
     */
    public interface OnAnomaliesEventListener {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity is skipped and listener stays null. An Activity
        // lacking the interface fails here with a message naming it.
        if (context instanceof Activity){
            Activity a=(Activity) context;
            try {
                listener = (AnomaliesFragment.OnAnomaliesEventListener) a;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnAnomaliesEventListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AnomalyAdapter(getActivity(), R.layout.anomalies_list_item, anomalies);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.anomalies_list_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
        TaskFragment.currentScreen=Screen.ANOMALIES;
    }

    public static class AnomalyAdapter extends ArrayAdapter {

        Context context;
        int layoutResId;
        ArrayList items;
        /**
         * One holder field is shared by every row and is overwritten on each getView call, so it
         * only holds the row being bound.
         */
        AnomalyViewHolder holder;

        public AnomalyAdapter(Context context, int layoutResourceId, ArrayList data) {
            super(context, layoutResourceId, data);
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.items = data;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // A new row is inflated only when no recycled view is offered. Its TextView is looked
            // up once and kept in the view's tag, so reused rows skip findViewById.
            if (v == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                v = inflater.inflate(layoutResId, parent, false);
                holder = new AnomalyViewHolder();
                holder.anomalyText = (TextView) v.findViewById(R.id.anom_tv);
                v.setTag(holder);
            } else {
                holder = (AnomalyViewHolder) v.getTag();
            }
            // Each item is cast to Anomaly; the list must hold only Anomaly objects.
            holder.anomalyText.setText(((Anomaly) items.get(position)).desc);
            return v;
        }

        class AnomalyViewHolder {
            TextView anomalyText;
        }

    }
}
