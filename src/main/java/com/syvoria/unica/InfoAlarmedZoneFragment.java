/*
 * Lists the text entries in TaskFragment.deviceData.system.infos, one row per entry, and records
 * INFO_ALARMED_ZONE as the current screen when resumed. The adapter is built once in onCreate over
 * that live list object, so it shows later changes to the list but not a list that replaces it.
 * The host activity must implement OnInfoAlEventListener, which declares no methods.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class InfoAlarmedZoneFragment extends ListFragment {
    /**
     * Declares no methods, so onAttach only checks that the host activity implements it.
     */
    public interface OnInfoAlEventListener {

    }

    private OnInfoAlEventListener listener;

    private class InfoAlarmedZoneAdapter extends ArrayAdapter {
        Context context;
        int layoutResId;
        ArrayList infos;
        /**
         * Holds the holder of the row most recently bound, reassigned on every getView call.
         */
        InfoTextHolder holder;

        private class InfoTextHolder {
            TextView infoText;
        }

        InfoAlarmedZoneAdapter(Context context, int layoutResourceId, ArrayList data) {
            super(context, layoutResourceId, data);
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.infos = data;
        }

        @Override
        public View getView(int position, View currentView, ViewGroup parent) {
            View row = currentView;

            if (row == null) {
                LayoutInflater layoutInflater = ((Activity) context)
                        .getLayoutInflater();
                row = layoutInflater.inflate(layoutResId, parent, false);

                holder = new InfoTextHolder();
                holder.infoText = row.findViewById(R.id.info_tv);

                row.setTag(holder);
            } else {
                holder = (InfoTextHolder) row.getTag();
            }
            // Each entry of the list must be a CharSequence, or this cast fails.
            holder.infoText.setText((CharSequence) infos.get(position));
            return row;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            Activity a = (Activity) activity;
            try {
                listener = (OnInfoAlEventListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException(a.toString()
                        + " must implement OnInfoAlEventListener");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder().append("InfoAlarmedZoneFragment size=").append(TaskFragment.deviceData.system.infos.size());
        // The adapter wraps deviceData.system.infos directly, with no copy taken.
        ListAdapter adapter = new InfoAlarmedZoneAdapter(getActivity(), R.layout.info_alarmed_zones_list_item, TaskFragment.deviceData.system.infos);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.info_alarmed_zones_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.INFO_ALARMED_ZONE;
    }
}
