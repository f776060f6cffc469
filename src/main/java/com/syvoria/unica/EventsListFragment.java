/*
 * Lists the events of one event group and shows, under each event name, a subtitle chosen by a
 * filter. onCreate reads the group from the "curr_event_category" argument and starts with the
 * numbers filter. onResume rebuilds the list from TaskFragment.deviceData.events, keeping events
 * whose page equals the group's number, and sorts them by index. The adapter holds the same
 * ArrayList, so refilling it and calling notifyDataSetChanged redraws the rows. setFilter switches
 * the subtitle mode, and a tap hands the event's index to the host to open the event detail panel.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig.Event;
import com.syvoria.proto.PanelConfig.EventGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventsListFragment extends ListFragment {
    private EventsListListener listener;
    /**
     * Backing list shared by reference with the adapter; it is filled only in onResume.
     */
    private ArrayList events;
    EventsAdapter adapter;
    /**
     * Menu item id that selects the subtitle mode in getView; onCreate sets it to
     * R.id.action_numbers.
     */
    int filterAction;
    /**
     * onResume dereferences this, so the fragment needs the "curr_event_category" argument.
     */
    public EventGroup eventCategory;

    public EventsListFragment() {
    }

    public interface EventsListListener {
        void openPanel(Screen panel, Bundle extras);
    }

    /**
     * adapter is created in onCreate, so this must not be called before then.
     */
    public void setFilter(int filterAction) {
        this.filterAction = filterAction;
        this.adapter.notifyDataSetChanged();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host Activity must implement EventsListListener, or the cast failure is rethrown with
        // a message.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                this.listener = (EventsListListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnEventsListEventListener");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            this.eventCategory = (EventGroup) args.getSerializable("curr_event_category");
        }
        this.filterAction = R.id.action_numbers;

        this.events = new ArrayList();
        adapter = new EventsAdapter(getActivity(), R.layout.events_list_item, this.events);
        setListAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.events_list_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.PANEL_EVENTS;
        // Clearing before refilling keeps repeated resumes from duplicating rows.
        this.events.clear();
        for (Event event : TaskFragment.deviceData.events) {
            if (event.page == this.eventCategory.getNumVal()) {
                this.events.add(event);
            }
        }
        // Sorts by ascending index; for example, indexes 7, 2, 5 become 2, 5, 7.
        Collections.sort(this.events, new Comparator<Event>() {
            @Override
            public int compare(Event v1, Event v2) {
                return v1.index - v2.index;
            }
        });
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The holder field is reused across calls, while each row keeps its own holder in its tag.
     */
    public class EventsAdapter extends ArrayAdapter {
        int layoutResId;
        Context context;
        ArrayList items;
        EventViewHolder holder;

        public EventsAdapter(Context context, int layoutResourceId, ArrayList items) {
            super(context, layoutResourceId, items);
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder from its tag. A new row is inflated and its two
            // text views are cached.
            View row = convertView;
            if (row == null) {
                // This cast needs an Activity context; the fragment passes getActivity().
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new EventViewHolder();
                holder.nameView = ((TextView) row.findViewById(R.id.event_name_tv));
                holder.subView = ((TextView) row.findViewById(R.id.event_name_subtv));
                row.setTag(holder);
            } else {
                holder = (EventViewHolder) row.getTag();
            }

            holder.nameView.setText(((Event) this.items.get(position)).desc);

            // A filterAction matching no case leaves the subtitle text as the recycled row had it.
            switch (filterAction) {
                case R.id.action_numbers: {
                    // Joins the recipient name of each call index with ", " and trims the trailing
                    // separator. For example, calls [3, 5] whose recipients are named A and B give
                    // "A, B". An event with no calls shows "-".
                    if (((Event) this.items.get(position)).calls.size() > 0) {
                        String mainTxt = "";
                        for (int callIndex : ((Event) this.items.get(position)).calls) {
                            mainTxt += TaskFragment.deviceData.getRecipientFromIndex(callIndex).name + ", ";
                        }
                        mainTxt = mainTxt.substring(0, mainTxt.length() - 2);
                        holder.subView.setText(mainTxt);
                    } else {
                        holder.subView.setText("-");
                    }
                    break;
                }
                case R.id.action_notifications: {
                    // The subtitle shows the name of the currently selected notification category
                    // ("-" for an event without a default category, as the detail screen hides it).
                    if (((Event) this.items.get(position)).defaultCat == null) {
                        holder.subView.setText("-");
                        break;
                    }
                    EventDetailFragment.CategoryOptions catOpt = EventDetailFragment.buildCategoryOptions((Event) this.items.get(position), getContext());
                    holder.subView.setText((CharSequence) catOpt.names.get(catOpt.selectedIndex));
                    break;
                }
                case R.id.action_cms: {
                    String cmsTxt = "-";
                    // Shows "-" unless survEn is 1; otherwise shows the enabled text, a dash, the
                    // short CID label and survCode.
                    if (((Event) this.items.get(position)).survEn == 1) {
                        cmsTxt = getString(R.string.enabledM) + " - " + getString(R.string.cidShort) + ((Event) this.items.get(position)).survCode;
                    }
                    holder.subView.setText(cmsTxt);
                    break;
                }
                case R.id.action_local_sign: {
                    // Subtitle text for this mode comes entirely from
                    // EventDetailFragment.describeSirens.
                    CharSequence sirensTxt = EventDetailFragment.describeSirens(((Event)this.items.get(position)).sirens, getContext());
                    holder.subView.setText(sirensTxt);
                    break;
                }
            }
            return row;
        }
        class EventViewHolder {
            TextView nameView, subView;
        }

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // The position indexes events directly, which matches the rows because the adapter shares
        // that list.
        getListView().setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Event event = (Event) EventsListFragment.this.events.get(position);
                Bundle extras = new Bundle();
                // Only the event's index is passed, under the key "curr_event".
                extras.putInt("curr_event", event.index);
                EventsListFragment.this.listener.openPanel(Screen.PANEL_EVENT_DETAIL, extras);
            }

        });
    }
}
