/*
 * Shows a battery screen with two panels, a scan layout and a settings layout, that the floating
 * button toggles. When the settings panel opens, its check boxes are loaded from HelperTool, and
 * when the scan panel returns they are saved back. Changing a box also saves it at once. A
 * contact-picker flow stores the chosen phone number as the SMS destination and shows the
 * contact's name. While its view exists, the fragment registers itself as the power-connection
 * listener on the FragmentBridge singleton. It unregisters in onDestroyView, but only if it is
 * still the registered listener.
 */
package garsalor.sien.com.garsalor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.interfaces.FragmentBridge;
import garsalor.sien.com.garsalor.tools.BatteryState;
import garsalor.sien.com.garsalor.tools.HelperTool;
import garsalor.sien.com.garsalor.tools.SmsInfo;

public class BatteryFragment extends BaseFragment implements FragmentBridge.IPowerConnection {

    private Resources mResources;

    /**
     * Shown and hidden by onCheckOption opposite to mSetting_layout.
     */
    @Bind(R.id.scan_layout)
    protected View mScanLayout;

    @Bind(R.id.option)
    protected View mSetting_layout;

    @Bind(value = R.id.option_autosafe)
    protected CheckBox chkbox_opion_auto;

    @Bind(value = R.id.option_unplug)
    protected CheckBox chkbox_opion_unplug;

    /**
     * Holds the name_contact label; it is visible only while the auto-location box is checked.
     */
    @Bind(R.id.cnt_edit_layout1)
    protected View editSMSView;

    /**
     * Request code that onActivityResult matches to recognise the contact-pick result.
     */
    static final int PICK_CONTACT_REQUEST = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mResources = inflater.getContext().getResources();
        final View rootView = inflater.inflate(R.layout.fragment_battery, container, false);
        ButterKnife.bind(this, rootView);
        // The bridge holds a single listener, so the fragment that most recently created its view
        // replaces any earlier one.
        FragmentBridge.getInstance().mPowerConnection = this;
        // Settings start hidden; the first floating-button press reveals them.
        mSetting_layout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code is ignored.
        if (reqCode == PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            String[] PROJECTION = new String[] {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            };

            // Queries the single phone-data row the picker returned, using the Uri from the result
            // intent.
            Cursor c = getActivity().getContentResolver().query(contactData, PROJECTION, null, null, null);
            // An empty cursor skips the save, but the cursor is still closed below.
            if (c.moveToFirst()) {
                int nameColum = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneNumberColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = c.getString(phoneNumberColumn);
                String name = c.getString(nameColum);
                // Only the trimmed number goes into a fresh SmsInfo for saving; the display name
                // is used just for the label.
                SmsInfo smsInfo = new SmsInfo();
                smsInfo.destNumber = phoneNumber.trim();
                HelperTool.saveSmsInfo(ApplicationController.getAppContext(), smsInfo);
                // The label is looked up inside editSMSView; if it is missing, the number is still
                // saved but no name is shown.
                TextView nameContact = (TextView) editSMSView.findViewById(R.id.name_contact);
                if (nameContact != null) {
                    nameContact.setText(name);
                }
            }
            c.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared bridge lets go of this fragment and its views.
        if (FragmentBridge.getInstance().mPowerConnection == this) {
            // The identity check keeps a newer fragment's registration from being wiped when an
            // older instance is torn down later.
            FragmentBridge.getInstance().mPowerConnection = null;
        }
    }

    @OnClick(R.id.btn_add_contact)
    protected void onAddContactNumber(View view){
        // Picking from Phone.CONTENT_URI returns a phone-data row, which is the form
        // onActivityResult's projection expects.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }

    @OnClick({R.id.progress_wheel_button})
    protected void startBoosting(){
    }
    @OnCheckedChanged({R.id.option_unplug, R.id.option_autosafe, R.id.option_autoloc})
    @SuppressWarnings("unused")
    protected void setChecked(CompoundButton buttonView, boolean isChecked) {
        // The unplug and auto-safe boxes are saved as they change; the auto-location box shows or
        // hides the SMS edit view.
        switch (buttonView.getId()) {
            // onCheckOption calls setChecked on these boxes when loading them, which also fires
            // this listener and writes the loaded values straight back.
            case R.id.option_unplug:
                HelperTool.setBatteryUnplugOption(isChecked);
                break;
            case R.id.option_autosafe:
                HelperTool.setBatteryAutoSafeOption(isChecked);
                break;
            case R.id.option_autoloc:
                if ( isChecked ) {
                    editSMSView.setVisibility(View.VISIBLE);
                } else {
                    editSMSView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBatteryEnterLowLevel() {
    }

    @Override
    public void onBatteryConnectionChanged(BatteryState state) {
    }

    /**
     * The two panels flip independently. If the scan layout starts visible, the first press hides
     * scan and shows settings, and the second press shows scan and hides settings, so each press
     * swaps them.
     */
    @OnClick(R.id.fabBtn)
    protected void onCheckOption(View view) {
        if (mScanLayout.getVisibility() != View.VISIBLE) {
            mScanLayout.setVisibility(View.VISIBLE);
            // When settings are left for the scan panel, the boxes' current states are saved, in
            // addition to the saves made as each box changes.
            HelperTool.setBatteryAutoSafeOption(chkbox_opion_auto.isChecked());
            HelperTool.setBatteryUnplugOption(chkbox_opion_unplug.isChecked());
        } else {
            mScanLayout.setVisibility(View.GONE);
        }
        if (mSetting_layout.getVisibility() != View.VISIBLE) {
            mSetting_layout.setVisibility(View.VISIBLE);
            // Each time settings open, the boxes are refreshed from the stored options, so they
            // reflect the last saved state.
            chkbox_opion_auto.setChecked(HelperTool.isBatteryAutoSafeOption());
            chkbox_opion_unplug.setChecked(HelperTool.isBatteryUnplugOption());
        } else {
            mSetting_layout.setVisibility(View.GONE);
        }
    }


}
