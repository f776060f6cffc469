/*
 * Shows the panel's history as a list copied from TaskFragment.deviceData.history. While the
 * connection is up and TaskFragment.pendingCount equals FOTO_LOAD_NUMB, an extra entry with index
 * -2 is appended at the end and drawn as a progress row. onStart loads the list and installs the
 * adapter and a scroll listener. Reaching the last row sends message 811 to ask for more entries
 * and sets loading until refreshEvents reloads the list and clears it. Tapping an entry that has
 * images opens the photo screen and sends message 111 with that entry's index.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;

// ----------------------------------------------------------------------------------
//  Lista degli eventi storici
// ----------------------------------------------------------------------------------
// An activity that contains this fragment must implement the HistoryListFragment.HistoryListener
// interface to handle item selection events.

public class HistoryListFragment extends ListFragment {
  /**
   * Count sent with each request for more entries; TaskFragment.pendingCount must equal it both
   * for loadEvents to add the placeholder and for onScroll to send another request.
   */
  private final static int FOTO_LOAD_NUMB = 9;

  /**
   * First visible row, captured in onPause, restored in onResume and kept across recreation under
   * "positionlv".
   */
  private int scrollPosition;
  /**
   * Carried across recreation under the key "oldcountlv" and set to 0 on a fresh start.
   */
  private int savedCount;
  /**
   * The same list instance is handed to the adapter in onStart, so loadEvents and
   * removePlaceholder change the adapter's data in place; the rows update only after
   * notifyDataSetChanged.
   */
  private ArrayList<PanelConfig.HistoryEntry> events = new ArrayList<>();
  /**
   * Set in onAttach; loadEvents, onListItemClick and the scroll listener all call it, so they need
   * the fragment attached to an activity that implements HistoryListener.
   */
  private HistoryListener listener;
  private Handler handler;
  /**
   * Blocks the scroll listener from sending a second request; set in onCreateView and when a
   * request goes out, cleared in onResume and refreshEvents.
   */
  private boolean loading;

  /**
   * canLoadMore gates both paging and opening photos, and getConnectionState decides whether the
   * progress placeholder is appended.
   */
  public interface HistoryListener {
    void navigateTo(Screen screen, Bundle args);
    boolean canLoadMore();
    ConnectionState getConnectionState();
  }

  /**
   * Binds each entry either as a progress row (index -2) or as an event row, and keeps its view
   * holder in the row's tag.
   */
  private class HistoryAdapter extends ArrayAdapter {
    Context context;
    int layoutResId;
    ArrayList<PanelConfig.HistoryEntry> events;
    /**
     * Holds the holder of the row bound most recently; it is reassigned on every getView call.
     */
    HistoryViewHolder viewHolder;

    private class HistoryViewHolder {
      TextView timeText;
      TextView nameText;
      TextView areaText;
      TextView zoneText;
      ImageView fotoIcon;
      LinearLayout headerProgress;
      LinearLayout eventLayout;
    }

    /**
     * Keeps the same list reference it passes to super, so reads through events and the
     * ArrayAdapter's own data refer to one list.
     */
    private HistoryAdapter(Context context, int layoutResourceId, ArrayList<PanelConfig.HistoryEntry> events) {
      super(context, layoutResourceId, events);
      this.layoutResId = layoutResourceId;
      this.context = context;
      this.events = events;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      if(row == null)
      {
        // The cast needs an Activity context; onStart passes getActivity().
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        row = inflater.inflate(layoutResId, parent, false);
        viewHolder = new HistoryViewHolder();
        viewHolder.timeText = row.findViewById(R.id.his_time_event_item);
        viewHolder.nameText = row.findViewById(R.id.his_name_event_item);
        viewHolder.areaText = row.findViewById(R.id.his_area_event_item);
        viewHolder.zoneText = row.findViewById(R.id.his_zone_event_item);
        viewHolder.fotoIcon = row.findViewById(R.id.his_foto);
        viewHolder.headerProgress = row.findViewById(R.id.llHeaderProgress);
        viewHolder.eventLayout = row.findViewById(R.id.llEvent);
        // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
        row.setTag(viewHolder);
      }
      else {
        viewHolder = (HistoryViewHolder) row.getTag();
      }
      // Index -2 marks the placeholder that loadEvents appends.
      if (events.get(position).index == -2) {
        // Placeholder in fondo alla lista per indicare il caricamento in corso
        viewHolder.headerProgress.setVisibility(View.VISIBLE);
        viewHolder.eventLayout.setVisibility(View.GONE);
        viewHolder.fotoIcon.setVisibility(View.GONE);
        // A tag of -1 makes onListItemClick ignore taps on the progress row.
        viewHolder.fotoIcon.setTag(Integer.valueOf(-1));
      } else {
        viewHolder.headerProgress.setVisibility(View.GONE);
        viewHolder.eventLayout.setVisibility(View.VISIBLE);
        viewHolder.timeText.setText(events.get(position).date);
        viewHolder.nameText.setText(events.get(position).event);
        viewHolder.areaText.setText(events.get(position).par1);
        viewHolder.zoneText.setText(events.get(position).par2);
        // The icon shows only when attachment and imageCount are both non-null and imageCount is
        // above 0. In that case the tag carries the entry index, e.g. imageCount 3 with index 42
        // gives tag 42; a null attachment gives tag -1.
        if ((events.get(position).attachment != null) && (events.get(position).attachment.imageCount != null) && (events.get(position).attachment.imageCount > 0)) {
          viewHolder.fotoIcon.setVisibility(View.VISIBLE);
          viewHolder.fotoIcon.setTag(events.get(position).index);
        } else {
          // INVISIBLE still reserves the icon's space in the row, whereas the placeholder branch
          // uses GONE.
          viewHolder.fotoIcon.setVisibility(View.INVISIBLE);
          viewHolder.fotoIcon.setTag(Integer.valueOf(-1));
        }
      }
      return row;
    }
  }

  /**
   * Refills the shared list in place rather than replacing it, so the adapter keeps seeing the
   * current data.
   */
  private void loadEvents() {
    events.clear();
    events.addAll(TaskFragment.deviceData.history);
    // Se è ancora possibile caricare altri eventi, aggiungiamo il placeholder in fondo alla lista
    if ((listener.getConnectionState() == ConnectionState.isConnected) && (TaskFragment.pendingCount == FOTO_LOAD_NUMB)) {
      // Only index is set; the other fields are never drawn, because getView takes the placeholder
      // branch for index -2.
      PanelConfig.HistoryEntry placeholder = new PanelConfig.HistoryEntry();
      placeholder.index = -2;
      events.add(placeholder);
    }
  }

  /**
   * The row's entry is found through the photo icon's tag, not through position, so the
   * placeholder and entries without images resolve to -1. The order matters: the image context and
   * imageState are set, then the screen changes, then the request goes out.
   */
  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    ImageView foto = (ImageView) view.findViewById(R.id.his_foto);
    TextView evento = (TextView) view.findViewById(R.id.his_zone_event_item);
    // getView sets this tag on every path, to -1 or to the entry index, so the cast finds an
    // Integer.
    int evIndex = (Integer) foto.getTag();
    // Needs both an entry with images and permission from listener.canLoadMore(); otherwise the
    // tap does nothing.
    if (evIndex >= 0 && listener.canLoadMore()) {
      TaskFragment.setImageContext(evIndex, -1, 1, evento.getText().toString());
      TaskFragment.connection.imageState = 1;
      listener.navigateTo(Screen.PHOTO, null);
      TaskFragment.connection.sendMessageToPanel(111, Integer.toString(evIndex), "", 0, "");
    }
  }

  // Rimuoviamo il placeholder di "fine lista" dall'elenco degli eventi e notifichiamo l'adapter.
  public void removePlaceholder() {
    // Controlliamo sulla lista locale, non su TaskFragment
    if (events.size() > 0 && events.get(events.size() - 1).index == -2) {
      // Only the last entry is checked, because loadEvents appends the placeholder only at the
      // end.
      int lastIndex = events.size() - 1;
      events.remove(lastIndex);
      // Questo notifica all'adapter che la lista è cambiata
      ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
    }
  }

  // ----------------------------------------------------------------------------------
  // lista interna ed adattatore
  // ----------------------------------------------------------------------------------
  public void refreshEvents() {
    // Returns before getListView is touched while the fragment is not attached.
    if (!isAdded()) {
      return;
    }

    // 1. Salva la posizione attuale prima di toccare la lista
    int index = this.getListView().getFirstVisiblePosition();
    View v = this.getListView().getChildAt(0);
    // Offset in pixels of the first visible child, or 0 if the list has no children. For example,
    // first visible 5 with top -30 is restored with row 5 sitting 30 px above the list's top edge.
    int top = (v == null) ? 0 : v.getTop();

    // 2. Pulisci e ricarica
    ((ArrayAdapter) getListAdapter()).clear();
    // Refills the list that clear just emptied, adding the placeholder again if the conditions
    // still hold.
    loadEvents();

    // 3. Notifica l'adapter
    ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();

    // Lets the scroll listener ask for the next batch once this one is shown.
    loading = false;

    // 4. Ripristina la posizione
    this.getListView().setSelectionFromTop(index, top);
  }


  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // A context that is not an Activity leaves listener unset.
    if (activity instanceof Activity) {
      Activity act = (Activity) activity;
      try {
        listener = (HistoryListener) act;
      } catch (ClassCastException e) {
        // Rethrows with a message naming the host that lacks the interface.
        throw new ClassCastException(act.toString() + " must implement OnHisEventEventListener");
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // Restore last state for checked position.
      scrollPosition = savedInstanceState.getInt("positionlv", 0);
      savedCount = savedInstanceState.getInt("oldcountlv", 0);
    } else {
      scrollPosition = 0;
      savedCount = 0;
    }
    // Handler() binds to the looper of the thread running onCreate.
    handler = new Handler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.his_event_list_fragment, container, false);
    // Prevents scroll-triggered requests from the moment the view exists until onResume clears the
    // flag.
    loading = true;
    return view;
  }

  @Override
  public void onDetach() {
    // Sets the shared TaskFragment.loginFlag each time the fragment leaves its activity, before
    // the superclass detach runs.
    TaskFragment.loginFlag = true;
    super.onDetach();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Captured here so the value is current when onSaveInstanceState and onResume read it.
    scrollPosition = this.getListView().getFirstVisiblePosition();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Ripristiniamo la scrollPosition che è stata salvata durante onPause()
    this.getListView().setSelection(scrollPosition);
    // Permettiamo il caricamento quando l'utente torna in lista
    loading = false;

    // Impostiamo la schermata corrente su History ogni volta che lo schermo diventa visibile
    TaskFragment.currentScreen = Screen.HIS_EVENT;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // These keys must match the ones read in onCreate.
    outState.putInt("positionlv", scrollPosition);
    outState.putInt("oldcountlv", savedCount);
    super.onSaveInstanceState(outState);
  }

  /**
   * Each start reloads the entries and installs a new adapter and scroll listener over the same
   * events list.
   */
  @Override
  public void onStart() {
    super.onStart();

    loadEvents();
    setListAdapter(new HistoryAdapter(getActivity(), R.layout.his_event_list_item, events));
    this.getListView().setDividerHeight(1);

    this.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stiamo per arrivare in fondo alla lista: richiediamo altri eventi
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0) && !loading && listener.canLoadMore() && (TaskFragment.pendingCount == FOTO_LOAD_NUMB)) {
          // The trigger needs the last row to be visible, e.g. first 12 plus 8 visible equals a
          // total of 20. Setting loading first stops later onScroll callbacks from sending a
          // duplicate before refreshEvents clears it.
          loading = true;
          // With protocol version 10, pendingCount drops to 0, so neither this trigger nor the
          // placeholder in loadEvents fires again until other code sets it back to 9; any other
          // version keeps it at 9.
          if (TaskFragment.connection.protoVersion == 10) {
            TaskFragment.pendingCount = 0;
          } else {
            TaskFragment.pendingCount = FOTO_LOAD_NUMB;
          }
          TaskFragment.upgradeFlag = true;
          // FOTO_LOAD_NUMB goes both as the string argument and as the numeric argument.
          TaskFragment.connection.sendMessageToPanel(811, Integer.toString(FOTO_LOAD_NUMB), "", FOTO_LOAD_NUMB, "");
        }
      }
    });
  }
}
