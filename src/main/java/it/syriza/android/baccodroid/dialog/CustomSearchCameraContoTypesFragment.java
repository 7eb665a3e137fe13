/*
 * A full-screen dialog searches hotel guests by room, name or table through a server request,
 * lists the matches and lets the user link a guest to this dialog's table, unlink one, or pick a
 * linked one. Each search button calls SearchHotelGuestsStep1, which empties the list and starts
 * GetHotelGuestsInfoAsyncTask; that task posts the request off the UI thread, parses the JSON
 * reply with Gson and hands it to SearchHotelGuestsStep2, which fills the list and selects a row.
 * Link and Unlink run ManageHotelGuestAsyncTask, which on success repeats the last search so the
 * changed row is shown and reselected. Both tasks share one progress dialog field, and the host
 * activity must implement the chooser listener, which is checked in onAttach.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.CamereContiAnteprimaTypeBaseAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.post.GetHotelGuestsInfoRequest;
import it.syriza.android.baccodroid.post.HotelGuestInfo;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.ManageHotelGuestRequest;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.ViewUtilities;
import it.syriza.android.library.Device;
import it.syriza.android.library.RestResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CustomSearchCameraContoTypesFragment extends DialogFragmentBackDisabled {

	/**
	 * Called by the OK button only when the selected row has an ID above zero, meaning the room is
	 * already linked.
	 */
	public interface CustomSearchCameraContoListener {
		public void onHotelGuestChosen(CustomSearchCameraContoTypesFragment fragment, CamereContiHotel hotelGuestChosen);
	}

	/**
	 * Set in onAttach by casting the host context, so it is ready before any button can be
	 * pressed.
	 */
	CustomSearchCameraContoListener customSearchCameraContoListener;

	/**
	 * Backing list for the list adapter, created in onCreateView; it is emptied and refilled in
	 * place, and each change is followed by notifyDataSetChanged.
	 */
	ArrayList<CamereContiHotel> HotelGuestsSearchList = null;
	CamereContiAnteprimaTypeBaseAdapter adapterListViewHotelGuests  = null;
	Activity mActivity;
	/**
	 * Shown in the header, used as the default pattern for a table search and attached to a guest
	 * when linking; it is kept across recreation under the key "TableNumber".
	 */
	String	mTableNumber;
	EditText editTextSearch;
	
	/**
	 * Stores the activity for direct creation; onAttach overwrites it with the real host context
	 * anyway.
	 */
	public CustomSearchCameraContoTypesFragment(Activity pActivity, String pTableNumber)
	{
		super();
		this.mActivity = pActivity;
		mTableNumber = pTableNumber;
	}

	/**
	 * Used by the system when it recreates the fragment: the activity comes from onAttach and the
	 * table number from the saved state.
	 */
	public CustomSearchCameraContoTypesFragment()
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated fragment has saved state; a fragment built with the no-argument
		// constructor keeps a null table number until this runs.
		if (savedInstanceState != null)
			mTableNumber = savedInstanceState.getString("TableNumber");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("TableNumber", mTableNumber);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Reassigned here so that after recreation the field points at the new host rather than
		// the old one.
		mActivity = (Activity) context;

		// The host must implement the listener; if it does not, the fragment fails at attach time
		// with a message naming the host.
		try {
			customSearchCameraContoListener = (CustomSearchCameraContoListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					mActivity.toString() 
					+ " must implement CustomSearchCameraContoListener"
					);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//safety check
		Dialog dialog = getDialog();
		// getDialog returns null when the fragment is not shown as a dialog; otherwise the window
		// is stretched to fill the screen in both directions.
		if (dialog != null) 
		    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.bd_dialog_search_cameracontotype, container, false);
    	
        getDialog().setTitle(R.string.msg_search_hotel_guests);
        
        ((TextView) view.findViewById(R.id.bd_SearchHotelGuests_fragment_textview_table)).setText(mTableNumber);
        
        editTextSearch = (EditText) view.findViewById(R.id.bd_SearchHotelGuests_fragment_edittext_search);

        Button	SearchHotelGuestsRoomButton = (Button) view.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_search_by_room);
        SearchHotelGuestsRoomButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A room search sends the text as typed, even when it is empty, with no
				// confirmation step.
				SearchHotelGuestsStep1(HotelSearchTypeEnum.HOTEL_SEARCH_TYPE_ROOM, editTextSearch.getText().toString(), null);
				CloseKeyboard();
			}
		});

        Button	SearchHotelGuestsNameButton = (Button) view.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_search_by_name);
        SearchHotelGuestsNameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty name means "every guest", so the user confirms first; Yes searches with
				// an empty pattern, while No only hides the keyboard.
				if (editTextSearch.getText().toString().equals("")) {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
						    	SearchHotelGuestsStep1(HotelSearchTypeEnum.HOTEL_SEARCH_TYPE_NAME, "", null);
						    	CloseKeyboard();
					            break;
					        case DialogInterface.BUTTON_NEGATIVE:
						    	CloseKeyboard();
					            break;
					        }
					    }
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(R.string.msg_search_hotel_guests_all).setPositiveButton("Yes", dialogClickListener)
					    .setNegativeButton("No", dialogClickListener).show();
				}
				else {
					SearchHotelGuestsStep1(HotelSearchTypeEnum.HOTEL_SEARCH_TYPE_NAME, editTextSearch.getText().toString(), null);
					CloseKeyboard();
				}
			}
		});		

        Button	SearchHotelGuestsTableButton = (Button) view.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_search_by_table);
        SearchHotelGuestsTableButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field is filled with this table's number, so the search defaults to the
				// current table; the text stays in the field and is reused by the refresh after a
				// link or unlink.
				if (editTextSearch.getText().toString().equals(""))
					editTextSearch.setText(mTableNumber);
				SearchHotelGuestsStep1(HotelSearchTypeEnum.HOTEL_SEARCH_TYPE_TABLE, editTextSearch.getText().toString(), null);
				CloseKeyboard();
			}
		});
        
    	// A fresh list for each created view; the adapter below is built on this same instance.
    	HotelGuestsSearchList = new ArrayList<>();
        
        ListView	listViewHotelGuests = (ListView) view.findViewById(R.id.bd_SearchHotelGuests_fragment_listViewHotelGuests);
        adapterListViewHotelGuests = new CamereContiAnteprimaTypeBaseAdapter(mActivity,
        												   HotelGuestsSearchList,
        												   Color.GREEN,
        												   GlobalSupport.gDeviceProfileSettings.getForeColorGroupItemList(),
        												   Color.GREEN,
        												   GlobalSupport.gDeviceProfileSettings.getForeColorSelGroupItemList(),
        												   GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList(),
        						                    	   true);
		listViewHotelGuests.setAdapter(adapterListViewHotelGuests);
		listViewHotelGuests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {

	    		// Tapping only moves the selection; Link, Unlink and OK all read the adapter's
	    		// selected position.
	    		adapterListViewHotelGuests.setSelectedPosition(pos);
		    	CamereContiHotel hotelGuestSelected = adapterListViewHotelGuests.getItem(pos);
		    	
	    	}
			
		});

		final ImageButton ButtonLink = (ImageButton) view.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_link);
		ButtonLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty list Link does nothing, as OK does.
				if (HotelGuestsSearchList.size() == 0)
					return;
				// An ID of zero marks a row with no room link; only such rows can be linked, and
				// they are tagged with this dialog's table number before being sent.
				CamereContiHotel hotelGuestSelected = adapterListViewHotelGuests.getItem(adapterListViewHotelGuests.getSelectedPosition());
				if (hotelGuestSelected.getID() == 0) {
					HotelGuestInfo hotelGuestInfo = new HotelGuestInfo();
					hotelGuestInfo.copyFromCamereContiHotel(hotelGuestSelected);
					hotelGuestInfo.setTableNumber(mTableNumber);
					new ManageHotelGuestAsyncTask(hotelGuestInfo, ManageHotelGuestActionEnum.LINK).execute(new Void[0]);
				}
			}
		});		

		ImageButton ButtonUnLink = (ImageButton) view.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_unlink);
		ButtonUnLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty list Unlink does nothing, as OK does.
				if (HotelGuestsSearchList.size() == 0)
					return;
				CamereContiHotel hotelGuestSelected = adapterListViewHotelGuests.getItem(adapterListViewHotelGuests.getSelectedPosition());
				// Only rows that are linked, with an ID above zero, can be unlinked.
				if (hotelGuestSelected.getID() > 0) {
					HotelGuestInfo hotelGuestInfo = new HotelGuestInfo();
					hotelGuestInfo.copyFromCamereContiHotel(hotelGuestSelected);
					new ManageHotelGuestAsyncTask(hotelGuestInfo, ManageHotelGuestActionEnum.UNLINK).execute(new Void[0]);
				}
			}
		});		

		final ImageButton ButtonOK = (ImageButton) view.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_ok);
		ButtonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A linked row goes straight to the listener; an unlinked row triggers Link
				// instead, and after the refresh reselects it a second OK passes it on.
				if (HotelGuestsSearchList.size() > 0) {
					CamereContiHotel hotelGuestSelected = adapterListViewHotelGuests.getItem(adapterListViewHotelGuests.getSelectedPosition());
					if (hotelGuestSelected.getID() > 0) {
						customSearchCameraContoListener.onHotelGuestChosen(CustomSearchCameraContoTypesFragment.this, hotelGuestSelected);
					}
					else
						ButtonLink.performClick();
				}
			}
		});

		ImageButton	ButtonAnnulla = (ImageButton) view.findViewById(R.id.bd_SearchHotelGuests_fragment_btn_annulla);
		ButtonAnnulla.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling the listener.
				dismiss();
			}
		});
		
		ViewUtilities.AdjustViewFullVerticalVisibility(view);

		return view;
    }
    
    
    /**
     * Remembered so that ManageHotelGuestAsyncTask can rerun the same kind of search after a link
     * or unlink; it stays null until the first search.
     */
    HotelSearchTypeEnum LastHotelSearchType;
    
    /**
     * Clears the rows at once so stale results disappear while the request runs; the guest to
     * select is passed through to step 2.
     */
    private void SearchHotelGuestsStep1(HotelSearchTypeEnum pHotelSearchType, 
    								    String sSearchPattern,
    								    HotelGuestInfo pHotelGuestInfoToSelect) {
		// Aggiorno la lista
		HotelGuestsSearchList.clear();
		adapterListViewHotelGuests.notifyDataSetChanged();
		LastHotelSearchType = pHotelSearchType;
		new GetHotelGuestsInfoAsyncTask(pHotelSearchType, sSearchPattern, pHotelGuestInfoToSelect).execute(new Void[0]);
    }

    /**
     * Turns each server item into one row, in order: the room link ID becomes the row ID (zero
     * when unlinked), along with the room, guest ID, guest description and table.
     */
    private void SearchHotelGuestsStep2(List<HotelGuestInfo> result,
    								    HotelGuestInfo  pHotelGuestInfoToSelect) {
		
		// Carico la lista con le nuove camere
		for (HotelGuestInfo hotelGuestInfo : result) {
			CamereContiHotel roomSearch = new CamereContiHotel();
			roomSearch.setID(hotelGuestInfo.getRoomLinkId());
			roomSearch.setCamere(hotelGuestInfo.getRoomNumber());
			roomSearch.setIDIntestatario(hotelGuestInfo.getGuestId());
			roomSearch.setDescrIntestatario(hotelGuestInfo.getGuestDescription());
			roomSearch.setTavolo(hotelGuestInfo.getTableNumber());
			HotelGuestsSearchList.add(roomSearch);
		}
		adapterListViewHotelGuests.notifyDataSetChanged();
		
		if (HotelGuestsSearchList.size() > 0) {
			// devo selezionare la singola camera se c'è
			int indexPosToSelect = 0;
			if (pHotelGuestInfoToSelect != null) {
				int idx = 0;
				for (HotelGuestInfo hotelGuestInfo : result) {
					// Rows were appended in the same order as the results, so an index into the
					// results is also a row position.
					if (hotelGuestInfo.getRoomNumber().equals(pHotelGuestInfoToSelect.getRoomNumber()) && 
						hotelGuestInfo.getGuestId().equals(pHotelGuestInfoToSelect.getGuestId())) {
						indexPosToSelect = idx;
						break;
					}
					idx++;
				}
			}
			adapterListViewHotelGuests.setSelectedPosition(indexPosToSelect);
			CamereContiHotel hotelGuestSelected = adapterListViewHotelGuests.getItem(indexPosToSelect);
		}
    }

	private void CloseKeyboard() {
		// Hides the soft keyboard attached to the search field's window.
		InputMethodManager inputManager = (InputMethodManager) getActivity().getBaseContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
	}
		

    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, and the matching
     * onPostExecute dismisses it.
     */
    private ProgressDialog	waitProgressDialog;
    
	/**
	 * Shows a spinner that cannot be cancelled, posts the search with the device info, hotel
	 * server URL, type and pattern, and parses the reply into a list.
	 */
	private class GetHotelGuestsInfoAsyncTask extends AsyncTask<Void, Void, Void> {

		HotelSearchTypeEnum	mSearchType;
	    String 				mSearchPattern;
	    HotelGuestInfo  	mHotelGuestInfoToSelect;

	    /**
	     * Stays null unless the response is ok, and onPostExecute treats null as failure.
	     */
	    List<HotelGuestInfo> listHotelGuestsInfo = null;
	    
	    GetHotelGuestsInfoAsyncTask(HotelSearchTypeEnum pHotelSearchType, 
	    						    String pSearchPattern,
	    						    HotelGuestInfo pHotelGuestInfoToSelect) {
	    	super();
	    	mSearchType = pHotelSearchType;
	    	mSearchPattern = pSearchPattern;
	    	mHotelGuestInfoToSelect = pHotelGuestInfoToSelect;
	    }
	    
		@Override
		protected void onPreExecute() {
			waitProgressDialog = new ProgressDialog(mActivity);
			waitProgressDialog.setTitle( getString(R.string.msg_updating_hotel_guests_info));
			waitProgressDialog.setMessage(mActivity.getString(R.string.msg_waitplease));
			waitProgressDialog.setIndeterminate(true);
			waitProgressDialog.setCancelable(false);
			waitProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, 
																  DevicePreferencies.JsonPort,
																  DevicePreferencies.ConnTimeoutPref, 
																  DevicePreferencies.ReadTimeoutPref,
																  mActivity.getBaseContext());
			
			GetHotelGuestsInfoRequest getHotelGuestsInfoRequest = new GetHotelGuestsInfoRequest();
			getHotelGuestsInfoRequest.setDevice(Device.GetDeviceInfo(mActivity.getBaseContext()));
			getHotelGuestsInfoRequest.setHotelApiUrl(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer());
			getHotelGuestsInfoRequest.setSearchType(mSearchType);
			getHotelGuestsInfoRequest.setSearchPattern(mSearchPattern);
			
			RestResponse res = httpPostManager.postGetHotelGuestsInfo(getHotelGuestsInfoRequest);			
			
			// Any result other than ok leaves the list null, so the toast is shown.
			if (res.getResult() == RestResponse.ResultEnum.ok) {
			    
				String jsonRes = res.getBody().toString();
				
				Gson gson = new Gson(); 
				
				// The TypeToken captures the generic element type, so Gson builds HotelGuestInfo
				// objects rather than plain maps.
				listHotelGuestsInfo = gson.fromJson(jsonRes, new TypeToken<Collection<HotelGuestInfo>>(){}.getType());					
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result) {
		    
			if (waitProgressDialog != null)
				waitProgressDialog.dismiss();
			
			// An empty but non-null list counts as success: it shows no rows and no toast.
			if (listHotelGuestsInfo != null)
				SearchHotelGuestsStep2(listHotelGuestsInfo, mHotelGuestInfoToSelect);
			else {
				Toast.makeText(mActivity, 
							   R.string.msg_updatefailed_hotel_guests_info, Toast.LENGTH_SHORT)
							   .show();
			}
		}		

	}
	
	/**
	 * Sends a link or unlink action for one guest; the server's reply replaces the stored guest,
	 * and callOK is set only when an ok response parses to a non-null object.
	 */
	private class ManageHotelGuestAsyncTask extends AsyncTask<Void, Void, Void> {

		private boolean callOK = false;
		private HotelGuestInfo mHotelGuestInfo;
		private ManageHotelGuestActionEnum mManageHotelGuestAction;
	    
	    ManageHotelGuestAsyncTask(HotelGuestInfo pHotelGuestInfo, 
	    						  ManageHotelGuestActionEnum pManageHotelGuestAction) {
	    	super();
	    	this.mHotelGuestInfo = pHotelGuestInfo;
	    	this.mManageHotelGuestAction = pManageHotelGuestAction;
	    }
	    
		@Override
		protected void onPreExecute() {
			waitProgressDialog = new ProgressDialog(mActivity);
			waitProgressDialog.setTitle( getString(R.string.msg_updating_hotel_guest));
			waitProgressDialog.setMessage(mActivity.getString(R.string.msg_waitplease));
			waitProgressDialog.setIndeterminate(true);
			waitProgressDialog.setCancelable(false);
			waitProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			HttpPostManager httpPostManager = new HttpPostManager(DevicePreferencies.ServerIP, 
																  DevicePreferencies.JsonPort,
																  DevicePreferencies.ConnTimeoutPref, 
																  DevicePreferencies.ReadTimeoutPref,
																  mActivity.getBaseContext());
			
			ManageHotelGuestRequest manageHotelGuestRequest = new ManageHotelGuestRequest();
			manageHotelGuestRequest.setDevice(Device.GetDeviceInfo(mActivity.getBaseContext()));
			manageHotelGuestRequest.setHotelApiUrl(GlobalSupport.gDeviceProfileSettings.getURLBaccoHotelServer());
			// The action travels as the enum constant's name, for example "LINK".
			manageHotelGuestRequest.setAction(mManageHotelGuestAction.toString());
			manageHotelGuestRequest.setHotelGuestInfo(mHotelGuestInfo);
			
			RestResponse res = httpPostManager.postManageHotelGuest(manageHotelGuestRequest);			
			
			if (res.getResult() == RestResponse.ResultEnum.ok) {

				String jsonRes = res.getBody().toString();
				
				Gson gson = new Gson(); 
				
				// Replaced by the server's version, so the refresh selects the row by the room and
				// guest the server returned.
				mHotelGuestInfo = gson.fromJson(jsonRes, new TypeToken<HotelGuestInfo>(){}.getType());
				
				if (mHotelGuestInfo != null)
					callOK = true;
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result) {
		    
			if (waitProgressDialog != null)
				waitProgressDialog.dismiss();
			
			if (callOK) {
					
				if (mManageHotelGuestAction == ManageHotelGuestActionEnum.UNLINK &&
					mHotelGuestInfo != null &&
					mHotelGuestInfo.getRoomLinkId() > 0) {
					// the room is still linked after UNLINK: the bill is not empty
					Toast.makeText(mActivity, 
								   R.string.msg_hotel_guest_unlink_failed_bill_notempty, Toast.LENGTH_SHORT)
								   .show();
				} else					
					SearchHotelGuestsStep1(LastHotelSearchType, editTextSearch.getText().toString(), mHotelGuestInfo);
			}
			else {
				Toast.makeText(mActivity, 
							   R.string.msg_updatefailed_hotel_guest, Toast.LENGTH_SHORT)
							   .show();
			}
		}		

	}

	/**
	 * Passed to the server unchanged in the search request.
	 */
	public enum HotelSearchTypeEnum {
		HOTEL_SEARCH_TYPE_ROOM,
		HOTEL_SEARCH_TYPE_NAME,
		HOTEL_SEARCH_TYPE_TABLE
	}

	public enum ManageHotelGuestActionEnum {
		LINK,
		UNLINK,
		CHECKIN_TEST
	}

}
