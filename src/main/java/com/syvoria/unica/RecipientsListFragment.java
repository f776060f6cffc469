/*
 * Shows the recipients from TaskFragment.deviceData.phone in a list. onCreate builds the adapter
 * over the fragment's own list. onResume marks the current screen and calls updateRecipients,
 * which copies the shared list in place, tells the listener, then refreshes the rows. Each row
 * shows the name, the index and a status text built from the number and its use. Tapping a row
 * opens the detail screen with that recipient's index.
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

import androidx.fragment.app.ListFragment;

import com.syvoria.proto.PanelConfig;

import java.util.ArrayList;

// ----------------------------------------------------------------------------------
//  Lista dei destinatari
// ----------------------------------------------------------------------------------
public class RecipientsListFragment extends ListFragment {
  /**
   * The adapter wraps this instance, so updateRecipients refills it in place.
   */
  private ArrayList<PanelConfig.Recipient> recipients = new ArrayList<>();
  private RecipientsListener listener;
  /**
   * Loaded in onCreate; getView indexes it with RecipientDetailFragment.indexOfUse.
   */
  private String[] useNames;
  private RecipientAdapter adapter;

  public interface RecipientsListener {
    void navigateTo(Screen screen, Bundle args);
    void onRecipientsChanged();
  }

  /**
   * Needs the adapter from onCreate and the listener from onAttach. The listener hears of the
   * change before the rows are redrawn.
   */
  public void updateRecipients() {
    recipients.clear();
    recipients.addAll(TaskFragment.deviceData.phone);
    listener.onRecipientsChanged();
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // A context that is not an Activity leaves listener unset.
    if (activity instanceof Activity) {
      Activity act = (Activity) activity;
      try {
        listener = (RecipientsListener) act;
      } catch (ClassCastException e) {
        // Rethrows with a message naming the host that lacks the interface.
        throw new ClassCastException(act.toString() + " must implement OnRecipientsListEventListener");
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Works before super.onCreate because the fragment is already attached to its host at this
    // point.
    useNames = getResources().getStringArray(R.array.recipientUseNames);
    super.onCreate(savedInstanceState);
    // getView casts the context to Activity, so this must be the host activity.
    adapter = new RecipientAdapter(getActivity(), R.layout.recipients_list_item, recipients);
    setListAdapter(adapter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.recipients_list_fragment, container, false);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    TaskFragment.currentScreen = Screen.COMM_RECIPIENTS;
    updateRecipients();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Installed here because the list view exists only once the view has been created.
    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the entry from TaskFragment rather than the local copy, so the two must have the same
        // order and size when clicked.
        PanelConfig.Recipient recipient = TaskFragment.deviceData.phone.get(position);
        Bundle args = new Bundle();
        // The recipient's own index is passed, not the list position.
        args.putInt("curr_recipient", recipient.index);
        listener.navigateTo(Screen.COMM_RECIPIENT_DETAIL, args);
      }
    });
  }

  public class RecipientAdapter extends ArrayAdapter {
    Context context;
    int layoutResId;
    ArrayList<PanelConfig.Recipient> recipients;
    RecipientViewHolder viewHolder;

    public RecipientAdapter(Context context, int layoutResId, ArrayList<PanelConfig.Recipient> recipients) {
      super(context, layoutResId, recipients);
      this.layoutResId = layoutResId;
      this.context = context;
      this.recipients = recipients;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      // New rows are inflated and their views looked up once; recycled rows reuse the holder kept
      // in the tag.
      if (row == null) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        row = inflater.inflate(layoutResId, parent, false);
        viewHolder = new RecipientViewHolder();
        viewHolder.nameText = row.findViewById(R.id.recipient_name_tv);
        viewHolder.statusText = row.findViewById(R.id.recipientStatus);
        viewHolder.indexText = row.findViewById(R.id.recipient_name_tv0);
        row.setTag(viewHolder);
      } else {
        viewHolder = (RecipientViewHolder) row.getTag();
      }
      viewHolder.nameText.setText(recipients.get(position).name);
      viewHolder.indexText.setText(String.valueOf(recipients.get(position).index));
      // An empty number shows "-" without looking at use. num must be non-null, and use must be
      // non-null whenever num is non-empty.
      if (recipients.get(position).num.isEmpty()) {
        viewHolder.statusText.setText("-");
      } else {
        if (recipients.get(position).use.equals("other")) {
          // A use of "other" shows the device_manager_other_wifi label, a space, then the number.
          viewHolder.statusText.setText(getString(R.string.device_manager_other_wifi) + " " + recipients.get(position).num);
        } else {
          // The use string is mapped to an index into the recipientUseNames array; an unknown use
          // gives -1 and shows its raw value.
          int useIndex = RecipientDetailFragment.indexOfUse(recipients.get(position).use);
          // For example, a use that indexOfUse maps to 2 shows useNames[2], a space, then the
          // number.
          viewHolder.statusText.setText((useIndex >= 0 ? useNames[useIndex] : recipients.get(position).use) + " " + recipients.get(position).num);
        }
      }
      return row;
    }

    class RecipientViewHolder {
      TextView nameText;
      TextView statusText;
      TextView indexText;
    }
  }
}
