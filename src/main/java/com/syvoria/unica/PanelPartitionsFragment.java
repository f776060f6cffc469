/*
 * Lists the panel partitions the current user may see, with icons for open state and arm state.
 * Tapping a row opens a partition detail screen when the host allows editing. onCreate makes the
 * partitions list and its adapter. onResume marks this screen as current and calls
 * reloadPartitions, which filters TaskFragment.deviceData.partitions into that list. Each row
 * keeps its partition index in the name view's tag; onListItemClick reads it back and passes it on
 * under "curr_part". The host activity must implement OnPanelPartitionsListener.
 */
package com.syvoria.unica;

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

import com.syvoria.proto.PanelConfig.Partition;

import java.util.ArrayList;

public class PanelPartitionsFragment extends ListFragment {

    private PartitionAdapter adapter;
    /**
     * The adapter is given this same list, so reloadPartitions refills it in place.
     */
    public ArrayList partitions;
    private OnPanelPartitionsListener listener;

    public class PartitionAdapter extends ArrayAdapter {

        int layoutResId;
        ArrayList items;
        Context context;

        PartitionAdapter(Context context, int layoutResourceId, ArrayList data) {
            super(context, layoutResourceId, data);
            this.layoutResId = layoutResourceId;
            this.context = context;
            this.items = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            PartitionViewHolder holder;

            // Row views are recycled. Child views are looked up once on inflation and kept in a
            // holder stored in the tag.
            if (v == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                v = inflater.inflate(layoutResId, parent, false);
                holder = new PartitionViewHolder();
                holder.openIcon = (ImageView) v.findViewById(R.id.partOpen);
                holder.armedIcon = (ImageView) v.findViewById(R.id.partArmed);
                holder.nameText = (TextView) v.findViewById(R.id.partName);
                v.setTag(holder);
            } else {
                holder = (PartitionViewHolder) v.getTag();
            }
            holder.nameText.setText(((Partition) items.get(position)).desc);

            // A null alarmedZones hides the icon; INVISIBLE keeps its space in the row. An
            // alarmedZones of exactly 1 shows the open-door icon, and any other value shows the
            // closed one.
            if (((Partition) items.get(position)).alarmedZones != null) {
                holder.openIcon.setVisibility(View.VISIBLE);
                holder.openIcon.setImageResource(((Partition) items.get(position)).alarmedZones.intValue() == 1 ? R.drawable.ic_porta_aperta : R.drawable.ic_porta_chiusa);
            } else {
                // The image is reset before hiding so a recycled row does not keep an icon from
                // its earlier partition.
                holder.openIcon.setImageResource(R.drawable.ic_porta_chiusa);
                holder.openIcon.setVisibility(View.INVISIBLE);
            }


            // A non-null armed value picks the icon: "tot" gives the red closed padlock, "dis"
            // gives the green open one, and any other string gives the perimeter padlock. A null
            // value hides the icon.
            if (((Partition) items.get(position)).armed != null) {
                holder.armedIcon.setVisibility(View.VISIBLE);
                if (((Partition) items.get(position)).armed.equals("tot")) {
                    holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_rosso_chiuso);
                } else {
                    if (((Partition) items.get(position)).armed.equals("dis")) {
                        holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_verde_aperto);
                    } else {
                        holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_perim);
                    }
                }
            } else {
                holder.armedIcon.setImageResource(R.drawable.ic_lucchetto_rosso_chiuso);
                holder.armedIcon.setVisibility(View.INVISIBLE);
            }

            // the partition index is read back on item click
            holder.nameText.setTag(((Partition) items.get(position)).index);

            return v;
        }

        class PartitionViewHolder {
            ImageView openIcon;
            ImageView armedIcon;
            TextView nameText;
        }

    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
            // listener is set in onAttach; if the fragment was attached to a non-Activity context
            // it is null here. The cast to int unboxes the index that getView stored in the name
            // view's tag.
            if (listener.isEditable()){
                TextView t=(TextView)v.findViewById(R.id.partName);
                int currPart=(int)t.getTag();
                Bundle b=new Bundle();
                b.putInt("curr_part",currPart);
                listener.navigate(Screen.PARTITION_DETAIL,b);
            }
    }

    /**
     * Index 0 is always skipped. Since && binds tighter than ||, any other partition is kept when
     * its access equals 1, or when the current user's type is "ADM" or "INST". For example, a
     * partition with null access is still listed for an "ADM" user. It needs the list and adapter
     * from onCreate.
     */
    public void reloadPartitions(){
        partitions.clear();
        for (Partition p:TaskFragment.deviceData.partitions) {
            if(p.index!=0){
                if (p.access!=null && (p.access)==1 || TaskFragment.deviceData.getCurrentUser().type.equals("ADM") || TaskFragment.deviceData.getCurrentUser().type.equals("INST"))
                    partitions.add(p);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The host must supply navigation to another screen with arguments, and must say whether
     * partitions may be opened for editing.
     */
    public interface OnPanelPartitionsListener {
        void navigate(Screen screen,final Bundle b);
        boolean isEditable();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity a=(Activity) context;
            try {
                listener = (OnPanelPartitionsListener) a;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(a.toString() + " must implement OnPanelPartitionsListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is created here rather than in the constructor, so reloadPartitions depends on
        // onCreate having run.
        partitions = new ArrayList();

        adapter = new PartitionAdapter(getActivity(), R.layout.partitions_list_item, partitions);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_partitions_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen= Screen.PANEL_PARTITIONS;
        reloadPartitions();
    }
}
