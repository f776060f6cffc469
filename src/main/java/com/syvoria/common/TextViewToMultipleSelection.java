/*
 * Shows a multi-choice dialog over a list of SelectionItem objects and reports the indexes of the
 * checked ones. The static build methods turn model lists (recipients, partitions, names, or
 * parallel name and value lists) plus the currently selected values into items with their checked
 * state set. In the dialog, each row's checkbox flips its item's flag directly, the clear button
 * unchecks every item without closing, and OK passes the index of each checked item to the
 * listener. The flags live in the caller's list, so toggles made before Cancel remain in that
 * list.
 */
package com.syvoria.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.syvoria.proto.PanelConfig;
import com.syvoria.unica.R;

import java.util.ArrayList;
import java.util.Objects;

public class TextViewToMultipleSelection extends AppCompatTextView {

    public interface OnSelectionListener {
        /**
         * indexes holds Integer values taken from SelectionItem.index, in list order.
         */
        void onSelectionConfirmed(ArrayList indexes);
    }
    /**
     * Used on OK without a null check, so it must be set before the dialog is confirmed.
     */
    private OnSelectionListener selectionListener;

    public TextViewToMultipleSelection(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    public TextViewToMultipleSelection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // the view does not handle touch events itself
    @Override
    public boolean onTouchEvent(MotionEvent event) { return false; }

    public void setOnIntegerSelectionListener(OnSelectionListener myListener){
        this.selectionListener = myListener;
    }

    /**
     * label is the text shown in the row; index is the value reported when the row is checked.
     */
    public static class SelectionItem {
        private String label;
        public int index;

        /**
         * Unboxed when a row is bound and when OK is pressed, so it must never be null.
         */
        private Boolean checked;
        Boolean getChecked() {
            return checked;
        }
        void setChecked(Boolean checked) {
            this.checked = checked;
        }

        public SelectionItem(String myLabel, int myIndex, Boolean myChecked){
            this.label = myLabel;
            this.index = myIndex;
            this.checked = myChecked;
        }
    }

    /**
     * Works on the caller's item list itself, so checkbox changes write straight back into it.
     */
    public class SelectionAdapter extends BaseAdapter {
        private ArrayList items;
        private Context context;

        SelectionAdapter(ArrayList items, Context context) {
            this.items = items;
            this.context = context;
        }
        @Override
        public int getCount() {
            return items.size();
        }
        /**
         * Row binding reads items by position, so getItem and getItemId are not relied on.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled row is reused as it is, so every field below is set again for the new
            // position.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Objects.requireNonNull(inflater);
                view = inflater.inflate(R.layout.areas_check_item, null);
            }
            TextView areaCheck = view.findViewById(R.id.areaTitle);
            areaCheck.setText(((SelectionItem)items.get(position)).label);
            CheckBox chkbox = view.findViewById(R.id.chkbox);
            // Setting the checkbox from the model on each bind keeps a recycled row from showing
            // another item's tick.
            chkbox.setChecked(((SelectionItem)items.get(position)).getChecked());
            // The stored flag is flipped rather than read from the checkbox, so the model alone
            // holds the state. The listener is replaced on every bind, so it always refers to the
            // current position.
            chkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SelectionItem)items.get(position)).setChecked(!((SelectionItem)items.get(position)).getChecked());
                }
            });
            return view;
        }

    }

    public static ArrayList buildItemsWithIndex(ArrayList model, ArrayList checked) {
        ArrayList retItems = new ArrayList<SelectionItem>();
        // The label is "index - name", e.g. recipient 3 named "Office" shows "3 - Office". The
        // item is checked when its index appears in checked, a list of Integer.
        for (PanelConfig.Recipient rec: (ArrayList<PanelConfig.Recipient>)model) {
            retItems.add(new SelectionItem(rec.index + " - " + rec.name, rec.index, containsIndex(checked, rec.index)));
        }
        return retItems;
    }
    public static ArrayList buildItemsFromNames(String[] names, ArrayList checked) {
        ArrayList retItems = new ArrayList<SelectionItem>();
        for (int i=0; i<names.length; i++) {
            // Item i is checked when PanelConfig.VALUES_NOTIFICATION_EVENTS[i] is in checked, so
            // that array needs at least names.length entries. The index is the position in names.
            retItems.add(new SelectionItem(names[i], i,
                    containsString(PanelConfig.VALUES_NOTIFICATION_EVENTS[i], checked)));
        }
        return retItems;
    }

    public static ArrayList buildCheckedItems(int[] checkedIndexes, ArrayList model, ArrayList checked) {
        ArrayList retItems = new ArrayList<SelectionItem>();
        // Keeps only partitions whose index appears in checkedIndexes, in model order, e.g.
        // checkedIndexes {1, 3} over partitions 1, 2, 3 yields items 1 and 3.
        for (PanelConfig.Partition part: (ArrayList<PanelConfig.Partition>)model) {
            boolean found = false;
            for (int i: checkedIndexes) {
                if (part.index == i) {
                    found = true;
                    break;
                }
            }
            if (! found)
                continue;
            SelectionItem item = new SelectionItem(part.desc, part.index, containsIndex(checked, part.index));
            // A partition with index 0 is never listed, even when it is in checkedIndexes.
            if (item.index != 0) {
                retItems.add(item);
            }
        }
        return retItems;
    }
    public static ArrayList buildItemsFromLists(ArrayList names, ArrayList values, ArrayList checked) {
        ArrayList retItems = new ArrayList<SelectionItem>();
        for (int i=0; i<names.size(); i++) {
            String myName = (String)names.get(i);
            // values must run parallel to names and be at least as long. The item's index is its
            // list position, while its checked state comes from matching its value against
            // checked.
            String myValue = (String)values.get(i);

            retItems.add(new SelectionItem(myName, i,
                    containsValue(myValue, checked)));
        }
        return retItems;
    }

    public static boolean containsString(String value, ArrayList model) {
        // Linear scan with equals, called on each entry, so model must not contain null.
        for (String name: (ArrayList<String>)model) {
            if (name.equals(value))
                return true;
        }
        return false;
    }

    public static boolean containsIndex(ArrayList model, int index) {
        for (Integer elem: (ArrayList<Integer>)model) {
            // Comparing an Integer with an int unboxes it, so this tests numeric value, not
            // identity.
            if (elem == index)
                return true;
        }
        return false;
    }

    public static boolean containsValue(String value, ArrayList model) {
        // Same test as containsString, with the arguments in the same order.
        for (String name: (ArrayList<String>)model) {
            if (name.equals(value))
                return true;
        }
        return false;
    }

    public void showMultipleSelectionDialog(final ArrayList items, String title) {

        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        // Back press and outside taps do not dismiss the dialog; only OK and Cancel close it.
        adb.setCancelable(false);
        adb.setTitle(title);

        final SelectionAdapter adapter = new SelectionAdapter(items, getContext());
        // setAdapter requires a click listener, and this one does nothing.
        adb.setAdapter(adapter, (dialog, which) -> { doNothing(dialog, which); } );

        // OK reads the flags at click time, and the builder's handling then dismisses the dialog.
        adb.setPositiveButton(R.string.ok, (dialog, which) -> { onConfirmClicked(items, dialog, which); } );
        adb.setNeutralButton(R.string.clear, (dialog, which) -> { onClearClicked(dialog, which); } );
        adb.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = adb.create();
        ListView listView = dialog.getListView();
        // Removing the item-click listener installed by setAdapter stops row taps from closing the
        // dialog, so only the checkbox toggles a row.
        listView.setOnItemClickListener(null);
        listView.setDivider(ResourcesCompat.getDrawable(
                getResources(), R.color.divider_combo, null));
        listView.setDividerHeight(1);

        // The neutral button exists only once the dialog is shown, and replacing its listener here
        // is what keeps it from dismissing the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // the clear button unchecks every item without closing the dialog
                final Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                neutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (SelectionItem i: (ArrayList<SelectionItem>)items) {
                            i.setChecked(Boolean.FALSE);
                        }
                        // Rebinds the visible rows so their checkboxes show the cleared flags.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        dialog.show();
    }

    private static void doNothing(DialogInterface dialog, int which) { }
    /**
     * Stands in for the builder's neutral handler; the working handler is set in onShow.
     */
    private static void onClearClicked(DialogInterface dialog, int which) { }

    /**
     * e.g. items with indexes 1, 4, 7 where 4 and 7 are checked report [4, 7].
     */
    private void onConfirmClicked(final ArrayList items, DialogInterface dialog, int which) {
        // adding each item's index, not its position in the list
        ArrayList toReturn = new ArrayList<Integer>();
        for (SelectionItem i: (ArrayList<SelectionItem>)items) {
            if (i.getChecked())
                toReturn.add(i.index);
        }
        selectionListener.onSelectionConfirmed(toReturn);
    }
}
