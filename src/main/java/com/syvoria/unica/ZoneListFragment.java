/*
 * Lists RF devices copied from TaskFragment.deviceData.rfDev and sorted by ascending index in
 * refreshList, which onResume calls after marking the current screen. Each row shows the
 * description, the type label, a status line from showStatus, and open, armed and enabled icons.
 * The enable icon's tag holds the row position, which onListItemClick uses to find the device and
 * open its detail screen when the listener allows selection. selectDevice scrolls to a device by
 * index and highlights it for 500 ms using the handler created in onCreate.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ZoneListFragment extends ListFragment {
  /**
   * Created in onCreate over the zones list; refreshList and selectDevice notify it.
   */
  private ZoneAdapter zoneAdapter;

  /**
   * Binds each RF device to a row, highlighting the row at selectedIndex.
   */
  public class ZoneAdapter extends ArrayAdapter {
    Context context;
    int layoutResId;
    ArrayList<PanelConfig.RfDevice> zones;

    class ZoneViewHolder {
      int index;          // index (slot) dispositivo RF
      TextView statusText;
      TextView nameText;
      TextView typeText;
      ImageView openIcon;
      ImageView armedIcon;
      ImageView enableIcon;
    }

    /**
     * A list position rather than a device index; -1 means no row is highlighted.
     */
    private int selectedIndex = -1;

    public void setSelectedIndex(int index) {
      selectedIndex = index;
    }

    ZoneAdapter(Context ctx, int resLayoutId, ArrayList<PanelConfig.RfDevice> ArrayItems) {
      super(ctx, resLayoutId, ArrayItems);
      layoutResId = resLayoutId;
      context = ctx;
      zones = ArrayItems;
    }

    @Override
    public View getView(int position, View zvConv, ViewGroup parent) {
      ZoneViewHolder holder;
      // Views are looked up only when a row is inflated; recycled rows reuse the holder kept in
      // the tag.
      if (zvConv == null) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        zvConv = layoutInflater.inflate(layoutResId, parent, false);
        holder = new ZoneViewHolder();
        holder.openIcon = zvConv.findViewById(R.id.zoneOpen);
        holder.armedIcon = zvConv.findViewById(R.id.zoneArmed);
        holder.enableIcon = zvConv.findViewById(R.id.zoneEnable);
        holder.nameText = zvConv.findViewById(R.id.zoneName);
        holder.statusText = zvConv.findViewById(R.id.zoneStatus);
        holder.typeText = zvConv.findViewById(R.id.zoneType);
        zvConv.setTag(holder);
      } else {
        holder = (ZoneViewHolder) zvConv.getTag();
      }

      // Gestione della selezione
      if (position == selectedIndex) {
        zvConv.setBackgroundColor(getResources().getColor(R.color.selection_light_blue));
        holder.statusText.setTextColor(getResources().getColor(R.color.background_black_color));
        holder.nameText.setTextColor(getResources().getColor(R.color.background_black_color));
        holder.typeText.setTextColor(getResources().getColor(R.color.background_black_color));
      } else {
        // The status text colour is not set here; showStatus below sets it whenever states is
        // non-null, replacing the black from the selected branch.
        zvConv.setBackgroundColor(Color.TRANSPARENT);
        holder.nameText.setTextColor(getResources().getColor(R.color.text_light_grey));
        holder.typeText.setTextColor(getResources().getColor(R.color.config_subtitle));
      }

      holder.index = zones.get(position).index;

      // A null or empty description shows "???".
      if ((zones.get(position).desc != null) && (zones.get(position).desc.length() > 0))
        holder.nameText.setText(zones.get(position).desc);
      else
        holder.nameText.setText("???");

      if (zones.get(position).type != null) {
        holder.typeText.setVisibility(View.VISIBLE);
        // Shows the label from ZoneDetailFragment.getDeviceTypeLabel, then " - ", then the raw
        // type value.
        holder.typeText.setText(ZoneDetailFragment.getDeviceTypeLabel(ZoneListFragment.this.getActivity(), zones.get(position).type) + " - " + zones.get(position).type);
      }
      else {
        holder.typeText.setVisibility(View.GONE);
      }

      new StringBuilder().append("rflist getview.....txtName=").append(zones.get(position).desc).append(" status=").append(zones.get(position).status);
      showStatus(getContext(), holder.statusText, zones.get(position).status);

      // Only enabled devices show open and armed icons; values of open or active other than 0 and
      // 1 leave that icon as the recycled row last had it.
      if (zones.get(position).enabled == 1) {
        if ((zones.get(position).open) != null) {
          if ((zones.get(position).open) == 1) {
            holder.openIcon.setImageResource(R.drawable.ic_porta_aperta);
            holder.openIcon.setVisibility(View.VISIBLE);
          } else if ((zones.get(position).open) == 0) {
            holder.openIcon.setImageResource(R.drawable.ic_porta_chiusa);
            holder.openIcon.setVisibility(View.VISIBLE);
          }
        } else {
          // A null open state hides the icon but still resets its drawable.
          holder.openIcon.setImageResource(R.drawable.ic_porta_aperta);
          holder.openIcon.setVisibility(View.INVISIBLE);
        }

        if ((zones.get(position).active) != null) {
          if ((zones.get(position).active) == 1) {
            holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_rosso_chiuso);
            holder.armedIcon.setVisibility(View.VISIBLE);
          } else if ((zones.get(position).active) == 0) {
            holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
            holder.armedIcon.setVisibility(View.VISIBLE);
          }
        } else {
          holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
          holder.armedIcon.setVisibility(View.INVISIBLE);
        }
        holder.enableIcon.setImageResource(R.drawable.ic_stato_zona_chiuso);
      } else {
        // A disabled device hides both state icons and shows the other enable drawable.
        holder.openIcon.setVisibility(View.INVISIBLE);
        holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
        holder.armedIcon.setVisibility(View.INVISIBLE);
        holder.enableIcon.setImageResource(R.drawable.ic_stato_zona_aperto);
      }
      // onListItemClick reads this position back to find the device.
      holder.enableIcon.setTag(Integer.valueOf(position));
      return zvConv;
    }
  }

  /**
   * A null list hides the view, and a list holding only "ok" shows grey "OK". Anything else shows
   * red text: each state is prefixed with "status_", resolved through
   * ZoneDetailFragment.resolveStringOrKey, and joined with ", ". For example, ["a","b"] gives the
   * resolved "status_a, status_b", and an empty list gives empty red text.
   */
  static void showStatus(Context ctx, TextView textView, ArrayList states) {
    if (states != null) {
      textView.setVisibility(View.VISIBLE);
      if ((states.size() == 1) && (states.get(0).equals("ok"))) {
        textView.setTextColor(ctx.getResources().getColor(R.color.text_light_grey));
        textView.setText("OK");
      } else {
        textView.setTextColor(ctx.getResources().getColor(R.color.status_light_red));
        String txt = "";
        if (states.size() > 0) {
          txt = ZoneDetailFragment.resolveStringOrKey(ctx, "status_" + states.get(0));
          for (int i = 1; i < states.size(); i++) {
            txt += ", " + ZoneDetailFragment.resolveStringOrKey(ctx, "status_" + states.get(i));
          }
        }
        textView.setText(txt);
      }
    } else {
      textView.setVisibility(View.GONE);
    }
  }

  // <<<<<<<<<<<<<<<<<< Lista dei dispositivi RF
  private ArrayList<PanelConfig.RfDevice> zones = new ArrayList<>();

  /**
   * Set in onAttach; used for selection checks, navigation and change notices.
   */
  private ZoneListListener listener;

  /**
   * isSelectable decides whether taps open the detail screen.
   */
  public interface ZoneListListener {
    void navigateTo(Screen screen, Bundle args);
    boolean isSelectable();
    void onZonesChanged();
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    if (listener.isSelectable())  {
      // getView sets this tag to the row position, so it indexes the sorted zones list.
      int ind = (Integer) ((ImageView) view.findViewById(R.id.zoneEnable)).getTag();

      PanelConfig.RfDevice rf = zones.get(ind);
      Bundle args = new Bundle();
      // The device's own index is passed, not its position, together with "rfdev" as the device
      // kind.
      args.putInt("curr_zone", rf.index);
      args.putString("curr_dev", "rfdev");
      listener.navigateTo(Screen.ZONE_DETAIL, args);
    }
  }

  /**
   * Seleziona visivamente nella lista il box con index = selectedIndex
   * per mezzo secondo.
   */
  public Handler handler;

  /**
   * Finds the first device whose index matches, scrolls to its row, highlights it, and posts a
   * reset 500 ms later. If nothing matches, nothing changes.
   */
  public void selectDevice(int selectedIndex) {
    for (int i = 0; i < zones.size(); i++) {
      if (selectedIndex == zones.get(i).index) {
        getListView().smoothScrollToPosition(i);
        zoneAdapter.setSelectedIndex(i);
        zoneAdapter.notifyDataSetChanged();

        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            zoneAdapter.setSelectedIndex(-1);
            zoneAdapter.notifyDataSetChanged();
          }
        }, 500);
        // Stops at the first match, so only one row is highlighted.
        break;
      }
    }
  }

  /**
   * Aggiorna le liste con i dispositivi configurati
   */
  public void refreshList() {
    new StringBuilder().append("RFListFragment event updatePage rf size").append(TaskFragment.deviceData.rfDev.size());

    // Returns before the list or listener is touched while the fragment is not attached.
    if (!isAdded()) {
      return;
    }
    // Refilled in place because the adapter wraps this list.
    zones.clear();
    zones.addAll(TaskFragment.deviceData.rfDev);

    // Ordina la lista per numero di zona crescente
    Comparator<PanelConfig.RfDevice> compareByIndex = new Comparator<PanelConfig.RfDevice>() {
      @Override
      public int compare(PanelConfig.RfDevice o1, PanelConfig.RfDevice o2) {
        int i0 = o1.index;  // Numero zona nella prima posizione
        int i1 = o2.index;  // Numero zona nella seconda posizione
        // Gives ascending order by index; for example, 3 against 7 returns -4, so 3 comes first.
        return i0 - i1; // se negativo = prima, se positivo = dopo
      }
    };
    Collections.sort(zones, compareByIndex);
    // The listener is told after sorting and before the rows are redrawn.
    listener.onZonesChanged();
    zoneAdapter.notifyDataSetChanged();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.zones_fragment, container, false);
    return view;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // A context that is not an Activity leaves listener unset.
    if (activity instanceof Activity) {
      Activity act = (Activity) activity;
      try {
        listener = (ZoneListListener) act;
      } catch (ClassCastException e) {
        // Rethrows with a message naming the host that lacks the interface.
        throw new ClassCastException(act.toString() + " must implement OnRfListListener");
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new StringBuilder().append("RFListFragment onCreate rf size").append(TaskFragment.deviceData.rfDev.size());
    // The adapter wraps the fragment's zones list, so refreshList must mutate it rather than
    // replace it.
    zoneAdapter = new ZoneAdapter(getActivity(), R.layout.rf_list_item, zones);
    setListAdapter(zoneAdapter);
    // Created here so selectDevice can post its delayed reset on the main thread.
    handler = new Handler();
  }

  @Override
  public void onResume() {
    super.onResume();
    TaskFragment.currentScreen = Screen.RF_DEVICES;
    // Reloads and re-sorts the devices each time the screen becomes visible.
    refreshList();
  }
}
