/*
 * Shows three password fields and, when the password-save action is chosen, sends the current
 * password, the new password and its confirmation to the server through ChopInkApi. onCreateView
 * must run first, because it binds the EditText fields that updatePassword reads.
 * onPrepareOptionsMenu shows the password-save item and hides the profile-save item, so the shared
 * action-bar menu fits this screen. The server's answer, on success or failure, is shown in a
 * dialog built by ChopInkJSON.
 */
package com.zenderen.FairyBeauty;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {

	ViewGroup mRootView;
    private EditText mCurrentPass;
    private EditText mNewPass;
    private EditText mNewPassAgain;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_change_password, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCurrentPass = (EditText) rootView.findViewById(R.id.current_password);
        mNewPass = (EditText) rootView.findViewById(R.id.new_password);
        mNewPassAgain = (EditText) rootView.findViewById(R.id.new_password_again);
        // Resets each field to the default typeface so all three match the rest of the form,
        // whatever face the layout or the password input type would give them.
        mCurrentPass.setTypeface(Typeface.DEFAULT);
        mNewPass.setTypeface(Typeface.DEFAULT);
        mNewPassAgain.setTypeface(Typeface.DEFAULT);

        return rootView;
    }

	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem actionPwSave = menu.findItem(R.id.action_password_save);
		// findItem returns null when the host's inflated menu lacks that item, so each lookup is
		// checked before it is used.
		if (actionPwSave != null){
			actionPwSave.setVisible(true);
		}
		MenuItem actionSave = menu.findItem(R.id.action_profile_save);
		if (actionSave != null){
			actionSave.setVisible(false);
		}

	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnResult;

		switch (item.getItemId()) {
		case R.id.action_password_save:
			updatePassword();
			// Returning true marks the click as handled, so it is not passed on to other handlers.
			returnResult = true;
			break;
		default:
			returnResult = super.onOptionsItemSelected(item);
		}

		return returnResult;
	}

    private void updatePassword() {
        // Texts are read at click time and sent unchanged, so an empty field is sent as an empty
        // string.
        String current_password = mCurrentPass.getText().toString();
        String new_password = mNewPass.getText().toString();
        String new_password_confir = mNewPassAgain.getText().toString();

        ChopInkApi.init(getActivity())
                .updatePassword(current_password, new_password, new_password_confir)
                .call(new ChopInkApi.DialogResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                new ChopInkJSON(getActivity()).get(response).showDialog();
            }
            @Override
            public void onFailure(Throwable e, JSONObject response) {
                // Unlike the success path, the failure dialog is built with noLogOut().
                new ChopInkJSON(getActivity()).noLogOut().get(response).showDialog();
            }
        });
    }

}
