/*
 * Shows a firmware upgrade screen for one cloud video device and starts the upgrade on request.
 * onCreate reads the serial number, the new version and the description from the arguments, then
 * looks up the device by that serial. onCreateView shows the version text and the device image. A
 * confirm dialog on the upgrade label calls DeviceApi.updateDevice, with this fragment as the
 * callback. The result comes back through onUpdateDone or onUpdateError, which report to the host
 * activity; the host must implement OnNewEditDeviceListener.
 */
package com.syvoria.unica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvoria.video.openapi.entity.DeviceDetailListData;

import com.syvoria.unica.DeviceApi.UpdateCallback;

public class DeviceUpdateFragment extends Fragment implements UpdateCallback {

    /**
     * Taken from the "sn" argument; it is used both as the device id for the lookup and as the
     * target of the update request.
     */
    private String serialNumber;
    private String newVersion;
    private String description;

    private OnNewEditDeviceListener listener;

    /**
     * Looked up in onCreate; onCreateView reads its deviceModel to pick the image.
     */
    private DeviceDetailListData.ResponseData.DeviceListBean device;

    /**
     *  Contains a reference to the API.
     */
    private DeviceApi deviceApi;

    /**
     *  Required empty constructor.
     */
    public DeviceUpdateFragment() {
        super();
    }

    /**
     *  Interface to the DeviceUpdateFragment listener.
     */
    public interface OnNewEditDeviceListener {

        /**
         * Called with maxCount 0 and indeterminate false when the update starts.
         */
        public void showProgress(String msg, int maxCount, boolean indeterminate);

        /**
         * Shows either the success text or the error message from an update.
         */
        public void showMessage(String text);

    }

    /*
     *  Life cycle implementation.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            Activity a = (Activity) activity;
            try {
                listener = (OnNewEditDeviceListener) a;
            } catch (ClassCastException e) {
                throw new ClassCastException((a.toString() + " must implement OnNewEditDeviceListener"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MAIN", "onCreate " + "TaskFragment.idCurrDevice=" + TaskFragment.connectedDeviceId);
        // Initializes using the factory.
        deviceApi = DeviceApi.getInstance().getDeviceApi();

        // Without arguments, serialNumber stays null and the lookup below receives null.
        Bundle args = this.getArguments();
        if (args != null) {
            serialNumber = args.getString("sn");
            newVersion = args.getString("newVersion");
            description = args.getString("description");
        }

        device = TaskFragment.cloudRequester.getDeviceByDeviceId(serialNumber);
    }

    /**
     * Creation of the view, based on the current state of the data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View editorView = inflater.inflate(R.layout.upgrade_video_device_fragment, container, false);

        ((TextView) editorView.findViewById(R.id.tv_device_version)).setText(newVersion);
        ((TextView) editorView.findViewById(R.id.tv_device_version2)).setText(description);
        //  Firmware upgrade.
        TextView tv_upgrade = editorView.findViewById(R.id.tv_upgrade);
        tv_upgrade.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setMessage(R.string.lc_demo_device_update_msg);
                dialogBuilder.setPositiveButton(R.string.lc_demo_device_begin_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Progress is shown before the request, so it is visible while
                        // updateDevice runs; this fragment receives the result.
                        listener.showProgress(getString(R.string.lc_demo_device_updating), 0, false);
                        // Initializes using the factory if the service is still missing.
                        if (deviceApi == null) deviceApi = DeviceApi.getInstance().getDeviceApi();
                        // Request to update the device.
                        deviceApi.updateDevice(serialNumber, DeviceUpdateFragment.this);
                    }
                });
                // Cancel has no listener, so it only closes the dialog.
                dialogBuilder.setNeutralButton(R.string.cancel, null);
                dialogBuilder.create().show();
            }
        });

        // The image resource is chosen from the device model, so device must have been found in
        // onCreate.
        int idImage = TaskFragment.cloudRequester.getDeviceImage(device.deviceModel);
        ((ImageView) editorView.findViewById(R.id.imageDevice)).setImageResource(idImage);

        editorView.setBackgroundResource(R.drawable.back_shape);

        return editorView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskFragment.currentScreen = Screen.UPGRADE_VIDEO_DEVICE;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onUpdateDone(boolean status){
        Log.d("MAIN", "neweditFragment " + "deviceUpdate " + status);
        // The update can finish after the fragment is gone; getResources would then throw, so the
        // result is dropped.
        if (!isAdded())
            return; // We are already gone!
        listener.showMessage(getResources().getString(R.string.lc_demo_device_update_success));
    }

    @Override
    public void onUpdateError(Throwable e){
        Log.d("MAIN", "neweditFragment " + "error restapi: " + e.getMessage());
        listener.showMessage(e.getMessage());
    }

}
