/*
 * Profile settings screen: it fills editable fields from the stored user account and lets the user
 * pick a gender, birthday, country, state and profile picture, then saves everything through
 * ChopInkApi.updateAccount. Countries load first; states load only once a country id is known, and
 * both lists drive single-choice dialogs. The dialogs, list loaders and save call share the
 * mCountryID, mStateID, mPrevCountryID and selection-index fields. A picked image is held as an
 * open stream until a save succeeds. The screen also opens change-password and company child
 * screens, logs out, and keeps push-notification registration in line with the notification
 * toggle.
 */
package com.zenderen.FairyBeauty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.Session;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.adapter.SimpleAdapter;
import com.zenderen.FairyBeauty.gcm.ServerUtilities;
import com.zenderen.FairyBeauty.model.Simple;
import com.zenderen.FairyBeauty.model.User;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.ChopInkRestClient;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.widget.DatePickerFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
	/**
	 * Request code for the image chooser; onActivityResult reacts only to this code.
	 */
	private static final int SELECT_IMAGE = Common.RC_PICK_PROFILE_IMG;

    private User mUserInfo;
    private Common.AppPreferences mPrefs;

    private String[] mGenderList;
	private ArrayAdapter<String> mGenderAdapter;
	/**
	 * -1 leaves no row checked in the gender dialog until the user picks one while this view
	 * exists.
	 */
	private int mGenderSelection = -1;
	private SimpleAdapter mCountryAdapter;
	private SimpleAdapter mStateAdapter;
	private int mStateSelection = -1;
	private int mCountrySelection = -1;
    /**
     * Ids sent by updateProfile, where 0 means none. mPrevCountryID keeps the country that was in
     * place before the latest pick, so loadState can tell that the country changed.
     */
    private int mStateID = 0, mCountryID=0, mPrevCountryID=0;
    /**
     * Stream for a newly picked picture. It is uploaded by updateProfile, dropped after a
     * successful save, and closed when another picture replaces it.
     */
    private InputStream mImageFile;


    private ImageView mProfileImage;
	private TextView mEditImage;
	private Button mChangePassword, mLogout, mCompany;
	private Switch mNotificationSwitch;
	private CheckBox mNotificationCheckbox;
	private EditText mEmail, mFirstName, mLastName, mGender, mBirthday, mMobile,
		mState, mCountry, mAddress, mCity, mPostcode;

	private TextView mVersion;

	/**
	 * Cached root view. It is built once and returned again on later onCreateView calls, so the
	 * field contents and selections survive.
	 */
	ViewGroup mRootView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call, the host does not call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);

		// The view might have been created earlier
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(
            		R.layout.activity_setting, container, false);

            mPrefs = new Common.AppPreferences(getActivity());
            mUserInfo = new User().getUserAccount(getActivity());

            
			//find the elements in the profile view
			mProfileImage = (ImageView) mRootView.findViewById(R.id.profile_image);
			mEditImage = (TextView) mRootView.findViewById(R.id.profile_image_edit);

			mChangePassword = (Button) mRootView.findViewById(R.id.change_pass);
			mLogout = (Button) mRootView.findViewById(R.id.logout);
			mCompany = (Button) mRootView.findViewById(R.id.company);

			mVersion = (TextView) mRootView.findViewById(R.id.version_no);

			// Below ICE_CREAM_SANDWICH the notification_enabled view is treated as a CheckBox,
			// otherwise as a Switch. Only one of the two fields is ever set, and registerListener
			// and updateNotification test the same SDK condition before using either one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mNotificationCheckbox = (CheckBox) mRootView.findViewById(R.id.notification_enabled);
				// The checked state is set here, before registerListener adds the change listener,
				// so filling it in does not register or unregister anything.
				mNotificationCheckbox.setChecked(mPrefs.getNotification());
				mNotificationCheckbox.setVisibility(View.GONE);
			} else {
				mNotificationSwitch = (Switch) mRootView.findViewById(R.id.notification_enabled);
				mNotificationSwitch.setChecked(mPrefs.getNotification());
				mNotificationSwitch.setVisibility(View.GONE);
			}

			mEmail = (EditText) mRootView.findViewById(R.id.edt_email);
			mFirstName = (EditText) mRootView.findViewById(R.id.edt_fname);
			mLastName = (EditText) mRootView.findViewById(R.id.edt_lname);
			mGender = (EditText) mRootView.findViewById(R.id.edt_gender);
			mBirthday = (EditText) mRootView.findViewById(R.id.edt_birthday);
			mMobile = (EditText) mRootView.findViewById(R.id.edt_mobile);
			mState = (EditText) mRootView.findViewById(R.id.edt_state);
			mCountry = (EditText) mRootView.findViewById(R.id.edt_country);
			mAddress = (EditText) mRootView.findViewById(R.id.edt_address);
			mCity = (EditText) mRootView.findViewById(R.id.edt_city);
			mPostcode = (EditText) mRootView.findViewById(R.id.edt_postcode);

			try {
				// Shows the installed versionName; if the package lookup fails, the error is only
				// logged and the view keeps its layout text.
				mVersion.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			mEmail.setText(mUserInfo.getEmail());
        	mFirstName.setText(mUserInfo.getFname());
        	mLastName.setText(mUserInfo.getLname());
        	mGender.setText(mUserInfo.getGender());
        	mBirthday.setText(mUserInfo.getDob());
        	mMobile.setText(mUserInfo.getMobile());
			mAddress.setText(mUserInfo.getStreet());
			mCity.setText(mUserInfo.getCity());
			mPostcode.setText(mUserInfo.getPostcode());

            // The saved ids let the country and state loaders mark the stored entries once their
            // lists arrive.
            mCountryID = mUserInfo.getCountryId();
            mStateID = mUserInfo.getStateId();

			loadProfileImage(mUserInfo.getPic());
			registerListener();
            // The country and state fields get their click listeners only inside the loaders'
            // success callbacks, so they do nothing until their lists have loaded.
            loadCountry();
		}
		// A view can have only one parent, so a cached root still attached to an old container is
		// removed before it is returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
	}
	
	public void registerListener(){

		//register all the listener for all the elements
        mChangePassword.setOnClickListener(new ChangePasswordListener());
        mProfileImage.setOnClickListener(new ProfileImageClickListener());
        mEditImage.setOnClickListener(new ProfileImageClickListener());
        mLogout.setOnClickListener(new LogoutClickListener());
        mCompany.setOnClickListener(new CompanyClickListener());

		// The gender adapter is built once and reused by every gender dialog.
		mGenderList = getResources().getStringArray(R.array.gender);
		mGenderAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_dropdown_item, mGenderList);

		mGender.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder genderBuilder = new AlertDialog.Builder(getActivity());
				genderBuilder.setTitle(getResources().getString(R.string.gender));

				genderBuilder.setSingleChoiceItems(mGenderAdapter, mGenderSelection, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The picked entry is lower-cased with the device locale before it goes
						// into the field, and from there into updateProfile.
						String gender = mGenderList[which].toLowerCase(Locale.getDefault());
						mGender.setText(gender);
						mGenderSelection = which;
						dialog.cancel();
					}
				});
				AlertDialog genderAlert = genderBuilder.create();
				genderAlert.show();
			}
		});

		mBirthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerFragment newFragment = new DatePickerFragment();
				// The date picker is given the birthday field itself; its text is what
				// updateProfile sends.
				newFragment.setEditText(mBirthday);
				newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		});

        // Each toggle immediately registers or unregisters with the stored registration id,
        // whatever state the toggle had before.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mNotificationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        ServerUtilities.register(getActivity(), mPrefs.getRegID());
                    else
                        ServerUtilities.unregister(getActivity(), mPrefs.getRegID());
                }
            });
        }else{
            mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        ServerUtilities.register(getActivity(), mPrefs.getRegID());
                    else
                        ServerUtilities.unregister(getActivity(), mPrefs.getRegID());
                }
            });
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops items already in the menu from appearing twice after the setting
		// menu is inflated.
		menu.clear();		
		
		inflater.inflate(R.menu.setting, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
		// The setting menu also holds a password save action, which is hidden on this screen; the
		// null check covers a menu without it.
		MenuItem actionSave = menu.findItem(R.id.action_password_save);
		if(actionSave!=null)
			actionSave.setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back and the save action calls updateProfile; both then reach the final return
		// false, while other ids go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		case R.id.action_profile_save:
            updateProfile();
			break;
        default:
            return super.onOptionsItemSelected(item);

		}
		
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing changes when the chooser returns no data; the request code must match the one
		// sent by ProfileImageClickListener.
		if(requestCode == SELECT_IMAGE && data!=null){

			Uri selectedImageUri = data.getData();
			// A picture picked before and not yet saved is let go first.
			if (mImageFile != null) {
				try {
					mImageFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The stream is opened now and kept open until updateProfile uploads it; the preview
			// below loads from the Uri, not from this stream.
			mImageFile = Common.Helpers.getInputStream(selectedImageUri, getActivity());
            loadProfileImage(selectedImageUri);
		}
	}


    /**
     * Sends every field's current text, the chosen state and country ids, and the picked image
     * stream (null if no new picture was picked). On failure the stream is kept, so the next save
     * sends it again.
     */
    public void updateProfile(){
        ChopInkApi.init(getActivity()).updateAccount(
                mFirstName.getText().toString(),
                mLastName.getText().toString(),
                mGender.getText().toString(),
                mBirthday.getText().toString(),
                mMobile.getText().toString(),
                mEmail.getText().toString(),
                mAddress.getText().toString(),
                mCity.getText().toString(),
                mPostcode.getText().toString(),
                mStateID,
                mCountryID,
                mImageFile
        ).call(new ChopInkApi.DialogResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The server response becomes the new stored account, replacing the one read in
                // onCreateView.
                User user = new User(response);
                user.saveUserAccount(getActivity());
                new ChopInkJSON(getActivity()).get(response).showDialog();

                updateNotification();

                // With the reference cleared, later saves send no image until a new picture is
                // picked.
                mImageFile = null;
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                new ChopInkJSON(getActivity()).get(response).showDialog();
            }
        });
    }




	//retrieve state for a country
	public void loadState(){
		// Runs only for a positive country id; with 0 there is no country, so there are no states
		// to ask for.
		if(mCountryID>0) {
			ChopInkApi.init(getActivity()).getStates(mCountryID).call(new ChopInkApi.ProgressBarResponseListener() {
				// A fresh list for each request; the dialog reads entries by index from this same
				// list that backs the adapter, so the tapped row and its id match.
				List<Simple> stateList = new ArrayList<>();
				@Override
				public void onSuccess(JSONObject response) {
					// After the fragment is detached, getActivity returns null, so the callback
					// stops before touching views.
					if (getActivity() == null)
						return;
					try {
						JSONArray states = response.getJSONObject("response").getJSONArray("states");
						if (states.length() > 0) {

							for (int i = 0; i < states.length(); ++i) {
								JSONObject state = states.getJSONObject(i);
								stateList.add(new Simple(state.getInt("id"), state.getString("name")));

								// Marks the saved state. For example, with mStateID 12 and id 12
								// found at index 3, the field shows that name and index 3 is
								// checked.
								if (mStateID == state.getInt("id")) {
									mState.setText(state.getString("name"));
									mStateSelection = i;
								}

								//set to first selection
								if (i == 0 && mPrevCountryID != 0 && mCountryID != mPrevCountryID) {
									mStateID = state.getInt("id");
									mState.setText(state.getString("name"));
									mStateSelection = 0;
								}
							}
							// The adapter is rebuilt on each load, so the dialog always lists the
							// latest country's states.
							mStateAdapter = new SimpleAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, stateList);

							//add click listener
							mState.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									AlertDialog.Builder stateBuilder = new AlertDialog.Builder(getActivity());
									stateBuilder.setTitle(getResources().getString(R.string.state));

									stateBuilder.setSingleChoiceItems(mStateAdapter, mStateSelection, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											String state = stateList.get(which).getName();

											mStateSelection = which;
											mStateID = stateList.get(which).getId();

											mState.setText(state);
											dialog.cancel();
										}
									});
									AlertDialog stateAlert = stateBuilder.create();
									stateAlert.show();
								}
							});
						} else {
							// A country without states: the old country's state is not kept.
							mStateID = 0;
							mState.setText("");
							// Removing the listener keeps the field from opening the previous
							// country's list.
							mState.setOnClickListener(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject response) {
					if (getActivity() == null)
						return;
					// On failure the state is cleared so that the previous country's state id is
					// not saved with the new country.
					mStateID = 0;
					mState.setText("");

					new ChopInkJSON(getActivity()).get(response).showDialog();
				}
			});
		}
	}

	//retrieve country
	public void loadCountry(){
		ChopInkApi.init(getActivity()).getCountries().call(new ChopInkApi.ProgressBarResponseListener() {

			List<Simple> countryList = new ArrayList<>();
			@Override
			public void onSuccess(JSONObject response) {
				if (getActivity() == null)
					return;
				try {
					// Countries come as an array directly under "response", while states come
					// under "response" then "states".
					JSONArray countries = response.getJSONArray("response");
					// An empty list leaves the country field without a listener, so it cannot be
					// tapped.
					if(countries.length()>0){

						for (int i = 0; i < countries.length(); ++i) {
							JSONObject country = countries.getJSONObject(i);
                            countryList.add(new Simple(country.getInt("id"), country.getString("name")));

                            if(mCountryID == country.getInt("id")){
	                            mCountry.setText(country.getString("name"));
	                            mCountrySelection = i;
                            }
						}
						mCountryAdapter = new SimpleAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item, countryList);

						//add click listener
						mCountry.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								AlertDialog.Builder countryBuilder = new AlertDialog.Builder(getActivity());
								countryBuilder.setTitle(getResources().getString(R.string.country));

								// The checked row is the saved or last picked country's; with none
								// it is -1, so no row is checked.
								countryBuilder.setSingleChoiceItems(mCountryAdapter, mCountrySelection, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String country = countryList.get(which).getName();
										mCountrySelection = which;

                                        // The old id is recorded before it is overwritten. Picking
                                        // the same country again leaves the two ids equal, so
                                        // loadState keeps the current state.
                                        mPrevCountryID = mCountryID;
                                        mCountryID = countryList.get(which).getId();

										mCountry.setText(country);
										loadState();

										dialog.cancel();
									}
								});
								AlertDialog countryAlert = countryBuilder.create();
								countryAlert.show();
							}
						});

						// On the first load, states are fetched only when the account already has
						// a state; otherwise they are fetched after a country is picked.
						if(mStateID!=0)
							loadState();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject response) {
				if (getActivity() == null)
					return;
				new ChopInkJSON(getActivity()).get(response).showDialog();
			}
		});		
	}

    //if the notification has changed, need to update backend
    //and local setting
    public void updateNotification(){
        // Calls the server only when the toggle differs from the stored preference: checked means
        // register, unchecked means unregister.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if(mPrefs.getNotification() != mNotificationCheckbox.isChecked()){
                if(mNotificationCheckbox.isChecked())
                    ServerUtilities.register(getActivity(), mPrefs.getRegID());
                else
                    ServerUtilities.unregister(getActivity(), mPrefs.getRegID());
            }
        }else{
            if(mPrefs.getNotification() != mNotificationSwitch.isChecked()) {
                if (mNotificationSwitch.isChecked())
                    ServerUtilities.register(getActivity(), mPrefs.getRegID());
                else
                    ServerUtilities.unregister(getActivity(), mPrefs.getRegID());
            }
        }
    }

    //opens the change password screen
    private class ChangePasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The child fragment replaces the content of setting_fragment_container, and the
            // back-stack entry lets Back return to the settings view.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.setting_fragment_container, new ChangePasswordFragment(),"change_password");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    //opens the company screen
    private class CompanyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.setting_fragment_container, new CompanyFragment(),"company");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

	//the logout button
	private class LogoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	
        	// Logs out on the server first; only on success are the Facebook session and its token
        	// cleared, the stored account removed and the cookies cleared, before the login screen
        	// opens.
        	ChopInkApi.init(getActivity()).logout().call(new ChopInkApi.DialogResponseListener() {
        		 @Override
                 public void onSuccess(JSONObject response) {
        			 Session.getActiveSession().closeAndClearTokenInformation();
                     mUserInfo.removeUserAccount(getActivity());
                     (new ChopInkRestClient(getActivity())).clearCookies();
        			 Intent intent = new Intent(getActivity(), LoginActivity.class);
         		     // With CLEAR_TOP, if LoginActivity is already in the task, the activities
         		     // above it are finished instead of a second copy being stacked.
         		     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         		     startActivity(intent);
         		    // The host activity is finished so that Back cannot return to the logged-out
         		    // settings.
         		    getActivity().finish();
                 }
			    
        		@Override			
        		public void onFailure(Throwable e, JSONObject response) {
        			new ChopInkJSON(getActivity()).get(response).showDialog();
        		}
			});	 
        }
    }

	//the image click listener
	private class ProfileImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens a chooser for any image content; because the fragment starts it, the result
			// comes back to this fragment's onActivityResult under SELECT_IMAGE.
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
		}
	}


    /**
     * Generate rounded profile image
     * */
	public void loadProfileImage(String url){
        // An empty url skips loading, and the layout's default image stays.
        if(!url.equals("")) {
            // The image is scaled to the view bounds and center-cropped, then shaped into an oval
            // with a 1dp border; if loading fails, default_avatar is shown.
            Picasso.with(getActivity())
                    .load(url)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.default_avatar)
                    .transform(new RoundedTransformationBuilder()
                            .borderColor(getResources().getColor(R.color.image_border))
                            .borderWidthDp(1)
                            .oval(true)
                            .build())
                    .into(mProfileImage);
        }
	}

	/**
	 * Preview for a freshly picked local image, drawn the same way as the url version; an
	 * IllegalArgumentException while building the request is logged, and the current image stays.
	 */
	public void loadProfileImage(Uri uri){
        try {
            Picasso.with(getActivity())
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.default_avatar)
                    .transform(new RoundedTransformationBuilder()
                            .borderColor(getResources().getColor(R.color.image_border))
                            .borderWidthDp(1)
                            .oval(true)
                            .build())
                    .into(mProfileImage);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
	}
}
