package com.syvoria.unica;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

/**
 * Questa classe visualizza l'elenco delle zone con fotocamera.
 * E' costituita da una "lista" di righe con nome della zona e stato;
 * toccando una riga abilitata, si richiede lo scatto di una foto in quella zona.
 * 
 */
public class PhotoListFragment extends ListFragment {

    // Zone dotate di fotocamera.
	ArrayList cameraZones = new ArrayList();
	
	/** Interface for communicating taps on items back to the activity. */
	public interface OnPhotoListListener {
		/**
		 * Called after a tapped zone passes the checks; the activity is expected to switch to the
		 * given screen, and this fragment always passes null arguments.
		 */
		public void onPhotoAction(Screen act, Bundle arguments);

		/**
		 * Indica alla activity se si può effettuare un comando fotografico (se è già in corso una sessione di scatto, no).
		 * @return <i>true</i> se non sono già in corso operazioni sul database immagini, <i>false</i> altrimenti.
         */
		public boolean canCapture();
	}
	/**
	 * Set in onAttach only when the context is an Activity; left null otherwise, so a tap would
	 * fail on it.
	 */
	private OnPhotoListListener	listener;

	private PhotoListAdapter adapter;
    /**
     * Shows each camera zone with its description and an icon for its enabled state.
     */
    private class PhotoListAdapter extends ArrayAdapter {
    	
    	int		layoutId;
    	ArrayList	items;
    	Context	context;
        
        /**
         * The adapter keeps its own reference to the list so that getCount and getView read the
         * same list the fragment fills.
         */
        PhotoListAdapter(Context context, int layoutResourceId, ArrayList items) {
            super(context, layoutResourceId, items);
            layoutId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
        	// Counts the shared list directly, so changes made in the fragment show up without
        	// copying.
        	return items.size();
        }
        
        @Override
    	public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list provides one, so inflation and view lookups
			// happen only for new rows.
			View row = convertView;
            ViewHolder holder;
            if (row == null) {
                // The context must be an Activity; any other Context fails this cast.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.nameView = row.findViewById(R.id.zonePhotoName);
                holder.enableView = (ImageView) row.findViewById(R.id.zoneEnable);
                // The holder stored in the tag lets recycled rows skip findViewById.
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            holder.nameView.setText(((PanelConfig.RfDevice) items.get(position)).desc);
            // A null enabled value counts as disabled, like any value other than 1; only enabled
            // == 1 shows the closed-state icon.
            holder.enableView.setImageResource(((((PanelConfig.RfDevice) items.get(position)).enabled != null) && (((PanelConfig.RfDevice) items.get(position)).enabled == 1) ? R.drawable.ic_stato_zona_chiuso : R.drawable.ic_stato_zona_aperto));
        	return row;
    	}
        
        class ViewHolder {
        	TextView nameView;
        	ImageView enableView;
        }
    }
    
    /**
     * The host activity must implement OnPhotoListListener, otherwise attaching fails with a
     * ClassCastException naming it.
     */
    public void onAttach(Context activity) {
        super.onAttach(activity);
		if (activity instanceof Activity) {
			Activity a = (Activity) activity;
			try {
				listener = (OnPhotoListListener) a;
			} catch (ClassCastException e) {
				throw new ClassCastException((a.toString() + " must implement OnPhotoListListener"));
			}
		}
    }
	
    /** Filtra l'elenco della zone tenendo solo quelle con fotocamera.
	 * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Clears the list first so a second onCreate on the same instance does not add every zone
        // twice.
        cameraZones.clear();
        for (PanelConfig.RfDevice rfDevice : TaskFragment.deviceData.rfDev) {
        	// A null camera flag means no camera; only the value 1 keeps the zone.
        	if ((rfDevice.camera != null) && (rfDevice.camera == 1)) {
        		cameraZones.add(rfDevice);
        	}
        }
        // The adapter is built here, before onCreateView reads its count to choose whether to show
        // the empty message.
        adapter = new PhotoListAdapter(getActivity(), R.layout.photo_list_item, cameraZones);
        setListAdapter(adapter);
	}
	
	/**
	 * Se la zona non è abilitata o è già in corso lo scatto di un'immagine, il click 
	 * viene ignorato. Altrimenti viene impostato il contesto immagine, la schermata viene
	 * sostituita con <i>PhotoFragment</i> e al server viene inviato il comando di scatto per quella zona.
	 * 
	 * @param l ListView che verrà sostituita
	 * @param v Vista cliccata
	 * @param position Indice relativo alla riga cliccata
	 * @param id Id della riga cliccata
	 * 
	 */ 
	@SuppressLint("ResourceType")
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    	// A zone is acted on only when enabled is exactly 1 and the activity reports no capture in
    	// progress; any other tap does nothing.
    	if ((((PanelConfig.RfDevice) cameraZones.get(position)).enabled != null) && (((PanelConfig.RfDevice) cameraZones.get(position)).enabled == 1) && listener.canCapture()) {
			TextView zoneName = v.findViewById(R.id.zonePhotoName);
			// The zone name is read from the tapped row's text view, so it is the same text the
			// row displays.
			TaskFragment.setImageContext(-1, ((PanelConfig.RfDevice) cameraZones.get(position)).index, 1, zoneName.getText().toString()); // Imposta il "contesto immagine".
			listener.onPhotoAction(Screen.PHOTO, null);
			// The image state is set before the capture command is sent, so the reply finds the
			// session already marked as started.
			TaskFragment.connection.imageState = 1;
			TaskFragment.connection.sendMessageToPanel(110,Integer.toString(((PanelConfig.RfDevice) cameraZones.get(position)).index),"",((PanelConfig.RfDevice) cameraZones.get(position)).index,"capture");
    	}
    }
    
    /** Crea il layout di <i>PhotoListFragment</i>.
     * Se non è presente nemmeno una zona con fotocamera, visualizza un messaggio vuoto.
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_list_fragment, container, false);
        TextView emptyMessage = v.findViewById(R.id.lvEmptyPhoto);
        // Decided once when the view is built; the message does not change if the zone list
        // changes later.
        if (adapter.getCount() > 0)
            emptyMessage.setVisibility(View.GONE);
        else
            emptyMessage.setVisibility(View.VISIBLE);
		return v;
	}
	
	/** 
	 * Chiamata prima che venga visualizzata la schermata corrente.
	 * @see androidx.fragment.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Records this screen as current each time it returns to the foreground.
		TaskFragment.currentScreen = Screen.PHOTO_LIST;
	}
}
