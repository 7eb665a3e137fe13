package it.syriza.android.baccodroid.activity;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dialog.CustomChangeQuantityDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseFiscalDocumentDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChoosePaymentTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseTariffarioDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.GetTableOrderRequest;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.LockTableRequest;
import it.syriza.android.baccodroid.post.LockTableResponse;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.library.Device;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;

import org.slf4j.Logger;

public class MenuBillActivity extends AppCompatActivity implements
		MenuListFragment.OnProductOrVariationSelectedListener,
		BillListFragment.OnProductOrVariationOrFreeNoteAddedListener,
		CustomChooseFiscalDocumentDialogFragment.OnChooseFiscalDocumentListener,
		CustomYesNoCancelAlertDialogFragment.OnYesNoCancelAlertDialogListener,
		CustomEditDialogFragment.OnEditDialogListener,
		ActionBar.OnNavigationListener,
		CustomChangeQuantityDialogFragment.OnChangeQuantityListener,
		CustomChoosePaymentTypesFragment.OnPaymentTypeListener,
		CustomChooseCameraContoTypesFragment.OnCameraContoTypeListener,
		CustomChooseTariffarioDialogFragment.OnChooseTariffeListener {
	/**
	 * Written from the OpenTableAsyncTask worker thread after a successful lock, and set from the
	 * response's covers number.
	 */
	static int mNrMandatoryItemsAlreadyOnTable;

	public static class clsReturnEsito {
		public boolean value;
	}

	/*
	 * Locks the table on the server and, if the lock succeeds, loads the order
	 * currently on that table.
	 */
	static class OpenTableAsyncTask extends
			AsyncTask<Void, Void, Void> {
		/**
		 * This becomes true only when the lock returns 1 and the order fetch after it returns ok.
		 * Every other path leaves it false.
		 */
		boolean mLockTableOK = false;
		String mErrorMessage = "";
		MenuBillActivity activity;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		String mTableNumber;
		int mRoomLinkId;
		boolean mLogEnabled;
		Logger mLogger;
		/**
		 * This stays null unless the order fetch returns ok, so the activity callbacks can receive
		 * null on any failure.
		 */
		Order orderInTheTable;
		boolean mcontoSeparato;
		boolean mFromGetTotaleConto;

		OpenTableAsyncTask(final MenuBillActivity activity, String serverIP,
						   int jsonPort, int connTimeoutPref, int readTimeoutPref,
						   String tableNumber, int roomLinkId, boolean logEnabled,
						   Logger logger, boolean contoSeparato,
						   boolean fromGetTotaleConto) {
			this.activity = activity;
			mServerIP = serverIP;
			mJsonPort = jsonPort;
			mConnTimeoutPref = connTimeoutPref;
			mReadTimeoutPref = readTimeoutPref;
			mTableNumber = tableNumber;
			mRoomLinkId = roomLinkId;
			mLogEnabled = logEnabled;
			mLogger = logger;
			mcontoSeparato = contoSeparato;
			mFromGetTotaleConto = fromGetTotaleConto;
		}

		@Override
		protected void onPreExecute() {
			if (activity == null) {
				Log.w("BaccoDroid", "OpenTableAsyncTask onPreExecute() skipped -- no activity");
				return;
			}
			Gson gson = new Gson();

			activity.showWaitProgressDialog(11);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mLogEnabled) {
				mLogger.debug(String.format("Locking table %s in progress...",
						mTableNumber));
			}
			// The two requests share this manager and the same Device below, so both calls go to
			// one server with the same timeouts.
			HttpPostManager httpPostManager = new HttpPostManager(mServerIP,
					mJsonPort, mConnTimeoutPref, mReadTimeoutPref, activity);

			LockTableRequest lockTableRequest = new LockTableRequest();

			lockTableRequest.setTableNumber(mTableNumber);
			// The room link ID is sent only when the device profile enables the hotel server with
			// preview. Otherwise the request carries no room link.
			if (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima())
				lockTableRequest.setRoomLinkID(mRoomLinkId);

			Device device = Device.GetDeviceInfo(activity);
			lockTableRequest.setDevice(device);

			RestResponse restResponse = httpPostManager
					.postLockTable(lockTableRequest);
			LockTableResponse lockTableResponse;
			// Each run starts from failure with an empty message, and only the success path below
			// changes that.
			mErrorMessage = "";
			mLockTableOK = false;
			switch (restResponse.getResult()) {
				case ok:
					Gson gson = new Gson();
					lockTableResponse = gson.fromJson(restResponse.getBody()
							.toString(), LockTableResponse.class);
					// Lock result codes: 1 means locked and the order is fetched next. Codes 2 to
					// 6 map to fixed user messages, and any other code counts as an unexpected
					// server response.
					switch (lockTableResponse.getResult()) {
						case 1:
							if (mLogEnabled) {
								mLogger.debug(String.format("Lock table %s done",
										mTableNumber));
							}
							if (lockTableResponse != null) {

								mNrMandatoryItemsAlreadyOnTable = lockTableResponse
										.getCoversNumber();

								// These globals are overwritten on every successful lock. The two
								// version globals keep their previous values when the response has
								// no server version.
								GlobalSupport.gMaxNumVoceOnLockTable = lockTableResponse
										.getMaxNumVoce();
								if (lockTableResponse.getServerVersion() != null) {
									GlobalSupport.gMobileServerVersion = lockTableResponse
											.getServerVersion()
											.getBaccoMobileServerVersion();
									GlobalSupport.gWcfServiceVersion = lockTableResponse
											.getServerVersion()
											.getWcfServiceVersion();
								}
							}

							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Getting order for table %s in progress...",
										mTableNumber));
							}
							GetTableOrderRequest getTableOrderRequest = new GetTableOrderRequest();
							getTableOrderRequest.setTableNumber(mTableNumber);
							// This uses the same hotel-server rule as the lock request, so both
							// calls agree on whether a room link ID is sent.
							if (GlobalSupport.gDeviceProfileSettings
									.getUsaBaccoHotelServerConAnteprima())
								getTableOrderRequest.setRoomLinkID(mRoomLinkId);
							getTableOrderRequest.setDevice(device);
							restResponse = httpPostManager
									.postGetTableOrderDetail(getTableOrderRequest);
							switch (restResponse.getResult()) {
								case ok:
									mLockTableOK = true;
									if (mLogEnabled) {
										mLogger.debug(String.format(
												"Got the order for the table %s",
												mTableNumber));
									}
									orderInTheTable = gson.fromJson(restResponse
											.getBody().toString(), Order.class);
									break;
								// Order-fetch failures use the raw result name as the message
								// prefix, not a localized string. The lock has already succeeded
								// by this point, yet mLockTableOK stays false.
								case ko_executing_request:
									// The ping tells an unreachable host apart from a host that
									// answers while the request fails. It runs here on the worker
									// thread.
									if (PingUtils.ping(mServerIP)) {
										mErrorMessage = "ko_executing_request "
												+ restResponse.getErrorMessage();
									} else {
										mErrorMessage = "ko_ping "
												+ restResponse.getErrorMessage();
									}
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_connectiontimeout:
									mErrorMessage = "ko_connectiontimeout "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_receivetimeout:
									mErrorMessage = "ko_receivetimeout "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_unsupported_encoding:
									mErrorMessage = "ko_unsupported_encoding "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_reading_response:
									mErrorMessage = "ko_reading_response "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
								case ko_response:
									mErrorMessage = "ko_response "
											+ restResponse.getErrorMessage();
									if (mLogEnabled) {
										mLogger.debug(String
												.format("Getting the order from the table %s failed. Error=%s",
														mTableNumber,
														mErrorMessage));
									}
									break;
							}

							break;
						case 2:
							// The message names whatever the server reports as using the table,
							// after the localized "already in use" text.
							mErrorMessage = activity.getString(R.string.msg_table_already_in_use)
									+ " "
									+ lockTableResponse
									.getDescriptionTermUsingTheTable();
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						case 3:
							mErrorMessage = activity.getString(R.string.msg_baccocs_not_running);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						case 4:
							mErrorMessage = activity.getString(R.string.msg_baccocs_not_creatable);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						case 5:
							mErrorMessage = activity.getString(R.string.msg_baccomobileserver_not_creatable);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						case 6:
							mErrorMessage = activity.getString(R.string.msg_baccocs_busy);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
						default:
							mErrorMessage = activity.getString(R.string.msg_unexpected_response_from_server);
							if (mLogEnabled) {
								mLogger.debug(String.format(
										"Lock table %s failed. Error=%s",
										mTableNumber, mErrorMessage));
							}
							break;
					}
					break;
				case ko_executing_request:
					// For lock failures only this case and the connection timeout get localized
					// text. The remaining cases use the raw result name, as in the order fetch.
					if (PingUtils.ping(mServerIP)) {
						mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " "
								+ restResponse.getErrorMessage();
					} else {
						mErrorMessage = activity.getString(R.string.msg_err_connection_not_available)
								+ " "
								+ restResponse.getErrorMessage();
					}
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_connectiontimeout:
					mErrorMessage = activity.getString(R.string.msg_err_connection_timeout)
							+ " " + restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_receivetimeout:
					mErrorMessage = "ko_receivetimeout "
							+ restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_unsupported_encoding:
					mErrorMessage = "ko_unsupported_encoding "
							+ restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_reading_response:
					mErrorMessage = "ko_reading_response "
							+ restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
				case ko_response:
					mErrorMessage = "ko_response "
							+ restResponse.getErrorMessage();
					if (mLogEnabled) {
						mLogger.debug(String.format(
								"Lock table %s failed. Error=%s",
								mTableNumber, mErrorMessage));
					}
					break;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity == null) {
				Log.w("BaccoDroid", "OpenTableAsyncTask onPostExecute() skipped -- no activity");
				return;
			}
			// Separate-bill mode takes precedence and gets the error message along with the order.
			// The total-bill path gets only the order. With both flags false, nothing here calls
			// back into the activity.
			if (mcontoSeparato) {
				activity.hideWaitProgressDialogContiSeparati(14, false, mErrorMessage, orderInTheTable);
			} else {
				if (mFromGetTotaleConto) {
					activity.hideWaitProgressDialogFromOpenTableAfterTotaleConto(orderInTheTable);
				}
			}

		}
	}
}
