/*
 * Runs the app's start screen. onCreate loads shared preferences into the static
 * DevicePreferencies fields, builds a demo database when demo mode is on, and fills the version,
 * device IP and server IP labels. It may also launch a sync at once or after a prompt. The start
 * button checks the server version on a worker thread, then sends the user either to waiter login
 * or, once a waiter is known, straight to the dining room. onActivityResult keeps currentWaiter in
 * step with the login, sync and settings screens launched from here. The options menu can also
 * download and install a new package through GetAPKAggiornatoAsyncTask.
 */
package it.syriza.android.baccodroid.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuCompat;


import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.DeviceProfileSettings;
import it.syriza.android.baccodroid.dbclass.Waiter;
import it.syriza.android.baccodroid.fragment.PosSettingsFragment;
import it.syriza.android.baccodroid.fragment.SettingsFragment;
import it.syriza.android.baccodroid.log.CustomLog;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;
import it.syriza.android.baccodroid.sync.SyncDBManager;
import it.syriza.android.baccodroid.util.LogbackSupport;
import it.syriza.android.baccodroid.util.ServerVersion;
import it.syriza.android.library.ApplicationVersion;
import it.syriza.android.library.Device;
import it.syriza.android.library.NetworkUtils;
import it.syriza.android.library.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, after setContentView. The worker thread and the listeners
     * use it whenever they need an activity context for intents, the package manager or toasts. It
     * is null until onCreate reaches that step.
     */
    private Context mActivityContext;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; login, sync
     * and settings results are told apart only by these values.
     */
    private final int REQUEST_WAITER_LOGIN = 1;
    private final int REQUEST_SYNC = 2;
    private final int REQUEST_OPEN_SETTINGS    = 3;

    /**
     * Waiter from the last successful login. Null means the start button must route through the
     * login screen first. onActivityResult builds it with only the code filled in, and clears it
     * after a cancelled login or a successful sync.
     */
    private Waiter currentWaiter;

    private ActionBar               mActionBar;
    /**
     * Written by the start button's worker thread. It is set true at the start of each tap and set
     * false when the server version sorts below the minimum, which skips the navigation that
     * follows. Being a boxed Boolean, it is null until the first tap.
     */
    private Boolean                 continua;

    /**
     * Static so the nested static task can show, update and dismiss it without holding its own
     * reference. Each exit-and-update run creates a new dialog and overwrites this field before
     * the task is executed.
     */
    private static ProgressDialog waitProgressDialog = null;

    private final int ID_ASK_AREYOUSURETOEXIT = 3;
    
    /**
     * Fetched only when logging is enabled, in onCreate and in onResume; otherwise it stays null,
     * so any use must sit behind the same IsLogEnabled check.
     */
    Logger logger ;

    /**
     * Builds the whole menu as one submenu whose items follow the order numbers 1 to 7. The
     * exit-and-update entry is left out while demo mode is on, so in demo mode the menu offers
     * only the plain exit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final String methodName = "onCreateOptionsMenu";
        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- init " + methodName + " ----");
        LocaleSupport.setLocaleForThisActivity(this, getApplicationContext());
        
        SubMenu subMenu = menu.addSubMenu(getApplicationContext().getString(R.string.menu_options));
        MenuItem subMenuItem = null;
        subMenu.add(0, R.id.bd_menu_settings_main_activity, 1,          getApplicationContext().getString(R.string.menu_settings));
        subMenu.add(0, R.id.bd_menu_synchro_main_activity, 2,           getApplicationContext().getString(R.string.menu_synchro));
        subMenu.add(0, R.id.bd_menu_pos_settings_main_activity, 3,      getApplicationContext().getString(R.string.menu_pos_settings));
        subMenu.add(0, R.id.bd_menu_waiters_main_activity, 4,           getApplicationContext().getString(R.string.menu_waiters));
        subMenu.add(0, R.id.bd_menu_about_main_activity, 5,             getApplicationContext().getString(R.string.menu_about));
        
        if (!DevicePreferencies.DemoMode) {
            subMenu.add(0, R.id.bd_menu_exit_update_main_activity, 6,       getApplicationContext().getString(R.string.menu_exit_update));
        }
        subMenu.add(0, R.id.bd_menu_exit_main_activity, 7,           getApplicationContext().getString(R.string.menu_exit));
        
        // getItem returns the item that opens the submenu. Giving it the overflow icon and
        // SHOW_AS_ACTION_ALWAYS puts every entry behind a single action-bar button.
        subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_action_overflow);

        MenuCompat.setShowAsAction(subMenuItem,
                               MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- end " + methodName + " ----");

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Aggiornamento informazioni di rete del dispositivo
     */
    public void RefreshDeviceData()
    {
        // Outside demo mode the chosen interface preference is copied into NetworkUtils' static
        // fields before the device lookup below runs. The cached address is blanked first. Each of
        // the four branches writes all three fields, so no interface name left over from an
        // earlier choice survives. A preference value matching none of the four constants leaves
        // the fields as they were.
        if (!DevicePreferencies.DemoMode) {
            NetworkUtils.DeviceIPAddress = "";
            if(DevicePreferencies.IPExtensionsChooseForcedIPInterface.equals(SettingsFragment.IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_None)) {
                //Nessuna interfaccia specifica / primo indirizzo disponibile
                NetworkUtils.DeviceIPV4DetectMode = false;
                NetworkUtils.DeviceIPV4Interface = "";
                NetworkUtils.DeviceIPV6Interface = "";
            }
            else if(DevicePreferencies.IPExtensionsChooseForcedIPInterface.equals(SettingsFragment.IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV4DetectInterface)) {
                //indirizzo di un'interfaccia avente l'indirizzo Ip del server per accedere al quale stiamo passando
                NetworkUtils.DeviceIPV4DetectMode = true;
                NetworkUtils.DeviceIPV4Interface = "";
                NetworkUtils.DeviceIPV6Interface = "";
            }
            else if(DevicePreferencies.IPExtensionsChooseForcedIPInterface.equals(SettingsFragment.IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV4SelectInterface)) {
                //indirizzo dell'interfaccia selezionata tra quelle abilitate sul sistema
                NetworkUtils.DeviceIPV4DetectMode = false;
                NetworkUtils.DeviceIPV4Interface = DevicePreferencies.IPExtensionsIPV4InterfaceName;
                NetworkUtils.DeviceIPV6Interface = "";
            }
            else if(DevicePreferencies.IPExtensionsChooseForcedIPInterface.equals(SettingsFragment.IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_IPV6SelectInterface)) {
                //indirizzo dell'interfaccia selezionata tra quelle abilitate sul sistema
                NetworkUtils.DeviceIPV4DetectMode = false;
                NetworkUtils.DeviceIPV4Interface = "";
                NetworkUtils.DeviceIPV6Interface = DevicePreferencies.IPExtensionsIPV6InterfaceName;
            }
        }

        // GetDeviceInfo runs after the NetworkUtils fields are written, so it sees the interface
        // choice made just above. A null result leaves the label at 0.0.0.0.
        Device device = null;
        CustomLog.d("BaccoDroid", getClass().getName(), "onCreate", "---- getting device info it.syriza.android.library.Device.GetDeviceInfo ----");
        device = Device.GetDeviceInfo(this);

        String mDeviceIPAddress = "0.0.0.0";
        CustomLog.d("BaccoDroid", getClass().getName(), "onCreate", "---- getting ip address ----");
        if ( device != null )
        {
            mDeviceIPAddress = device.getIPAddress();
        }

        // Needs the content view to exist. This method is called from onCreate only after
        // setContentView, and again after the password-protected settings screen returns.
        TextView txtIPAddress = (TextView)this.findViewById(R.id.bd_activity_main_textViewIpAddress);
        txtIPAddress.setText("Device IP=" + mDeviceIPAddress);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String methodName = "onCreate";

        // readPreferences has to run before anything below that reads DevicePreferencies: the
        // logging switch, the orientation, the demo database step and the sync auto-start choice.
        super.onCreate(savedInstanceState);

        LocaleSupport.setLocaleForThisActivity(this, getApplicationContext());

        readPreferences();

        // Logback is configured before the logger is fetched and used. Both steps are skipped when
        // logging is off, which leaves logger null.
        if (DevicePreferencies.IsLogEnabled)
            LogbackSupport.configureLogback();

        if (DevicePreferencies.IsLogEnabled)
            logger = LoggerFactory.getLogger(MainActivity.class);

            
        if (DevicePreferencies.IsLogEnabled)
            logger.debug("Application started");
        
        
        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- this activity only in portrait mode ----");
        // Orientation comes from the preference read just above; any stored value other than the
        // landscape constant ends up as portrait.
        if (DevicePreferencies.IsScreenOrientationPortrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- readPreferences ----");

        // In demo mode the demo database is created before the device profile is read from the
        // database below. On IOException the error is sent to ACRA silently and the user sees an
        // alert, but start-up carries on with whatever the database holds.
        if (DevicePreferencies.DemoMode) {
            try {
                CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- creating DEMO database ----");

                BaccoDBAdapter.createDataBase(getApplicationContext());

                CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- DEMO database created ----");
            } catch (IOException e) {
                ErrorReporter exReporter = ACRA.getErrorReporter();
                exReporter.handleSilentException(e);

                AlertDialog alertAbout = new AlertDialog.Builder(this).create();

                alertAbout.setTitle("Demo database");

                alertAbout.setMessage("Ops. I wasn't able to create the demo database");
                alertAbout.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertAbout.setIcon(R.drawable.icon);
                alertAbout.show();
            }
        }

        // Kept in a shared static so other screens can use the profile. It is read after the demo
        // database step, so in demo mode it comes from the database just created.
        GlobalSupport.gDeviceProfileSettings = DeviceProfileSettings.readDeviceProfileSettinsFromDatabase(this.getBaseContext());

        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- remove title and full screen ----");
        GlobalSupport.setWindowFullScreen(getWindow());

        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- disabling homebutton ----");

        // The null checks let start-up continue when no toolbar or action bar is found at this
        // point; the home-button and logo settings then simply do not apply.
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setLogo(R.drawable.icon);
        }

        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- setting contentView R.layout.bd_activity_main ----");
        // Views can be looked up only from here on. RefreshDeviceData and every findViewById below
        // depend on this order.
        setContentView(R.layout.bd_activity_main);
        mActivityContext = this;
        
        int appVersionCode = 0;
        String appVersionName = "";
        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- getting version code it.syriza.android.library.VersionUtils.getVersionCode ----");
        
        // Both values are read through VersionUtils for this class's package, so the label shows
        // the installed build.
        appVersionCode = VersionUtils.getVersionCode(getBaseContext(), getClass());
        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- getting version name it.syriza.android.library.VersionUtils.getVersionName ----");
        appVersionName = VersionUtils.getVersionName(getBaseContext(), getClass());

        // The label text is built from the version name and code, e.g. name 3.1 and code 42 give
        // "v 3.1 (42)".
        String packageInfo = String.format("v %s (%d)",appVersionName, appVersionCode);

        final TextView textAppVersion = (TextView) findViewById(R.id.bd_activity_main_textViewAndroid);
        textAppVersion.setText("BaccoDroid " + packageInfo);

        // Fills the device IP label now that the views exist and the NetworkUtils settings come
        // from the preferences just read.
        RefreshDeviceData();
        
        TextView txtServerIpAddress = (TextView) findViewById(R.id.bd_activity_main_textViewServerIpAddress);
        txtServerIpAddress.setText("Server IP=" + DevicePreferencies.ServerIP);

        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- changing actionbar background ----");
        if (mActionBar != null) {
            GlobalSupport.setActionBarBackground(this, mActionBar);
        }

        //Btn Avvio WCF
        final Button btnStart = (Button) findViewById(R.id.bd_activity_main_btnStart);
        btnStart.setText(getApplicationContext().getString(R.string.bd_activity_main_btnstart_text));
        // Each tap starts a new thread because the server version check is a network call. Every
        // UI change from that thread goes back to the main thread through btnStart.post.
        btnStart.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        PackageInfo packageInfo = null;
                        ServerVersion serverVersion = null;
                        // Reset on every tap so that a failed check on an earlier tap does not
                        // block this one.
                        continua = true;

                        if (!DevicePreferencies.DemoMode) {
                            // Disabled while the check runs. Outside demo mode it is posted back
                            // to enabled after the check, whatever the outcome, so a double tap
                            // cannot start two checks at once.
                            btnStart.post(new Runnable() {

                                @Override
                                public void run() {
                                    btnStart.setEnabled(false);
                                }
                            });

                            // A new manager is built from the current preferences on every tap, so
                            // a changed server IP or port takes effect without a restart.
                            SyncDBManager mSyncDBManager = new SyncDBManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.StreamPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, getBaseContext());

                            serverVersion = mSyncDBManager.getServerVersion();

                            // Fallback used when no version comes back. It splits into four parts
                            // and sorts below the minimum, which selects the server-not-running
                            // alert below.
                            String serverVersionStr = "00.00.00.00";
                            if (serverVersion != null) {
                                serverVersionStr = String.valueOf(serverVersion.getWcfServiceVersion());
                            }
                            String[] serverVersionParts = serverVersionStr.toString().split("\\.");
                            if(serverVersionParts.length > 3) {
                                DecimalFormat decimalFormat = new DecimalFormat("00");
                                serverVersionStr = decimalFormat.format(Integer.valueOf(serverVersionParts[0])) + "." + decimalFormat.format(Integer.valueOf(serverVersionParts[1])) + "." + decimalFormat.format(Integer.valueOf(serverVersionParts[2])) + "." + decimalFormat.format(Integer.valueOf(serverVersionParts[3]));
                                // Any padded server version that sorts below this string stops the
                                // navigation to login or dining room.
                                final String minimumServerVersionStr = "24.05.21.01";
                                if (serverVersionStr.compareTo(minimumServerVersionStr) < 0) {
                                    continua = false;
                                    // The all-zero string means no version was returned, so the
                                    // user is told the server is not running; any other low
                                    // version asks for a server update instead.
                                    if (serverVersionStr.equals("00.00.00.00")) {
                                        //BaccoServices in esecuzione sull'IpAddress indicato non raggiungibile
                                        btnStart.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog alertAbout = new AlertDialog.Builder(MainActivity.this).create();
                                                alertAbout.setTitle("BaccoMobileServer non in esecuzione");
                                                alertAbout.setMessage("E' necessario avviare BaccoMobileServer sul PC");
                                                alertAbout.setButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                                alertAbout.setIcon(R.drawable.icon);
                                                alertAbout.show();
                                            }
                                        });
                                    } else {
                                        //Aggiornamento del servizio BaccoWebService necessario
                                        btnStart.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog alertAbout = new AlertDialog.Builder(MainActivity.this).create();
                                                alertAbout.setTitle("Versione BaccoMobileServer");
                                                alertAbout.setMessage("E' necessario aggiornare BaccoMobileServer");
                                                alertAbout.setButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                                alertAbout.setIcon(R.drawable.icon);
                                                alertAbout.show();
                                            }
                                        });
                                    }
                                }
                            }

                            // Re-enabled on every non-demo path, including when continua was just
                            // set false.
                            btnStart.post(new Runnable() {

                                @Override
                                public void run() {
                                    btnStart.setEnabled(true);
                                }
                            });

                        } else {
                            // Demo mode skips the server entirely. continua stays true, so the
                            // user goes straight on to login or the dining room.
                            serverVersion = null;
                        }

                        if (continua) {
                            // With no waiter yet the user is sent to login, and the result sets
                            // currentWaiter. Once a waiter is known, the dining room opens
                            // directly with that waiter's code.
                            if (currentWaiter == null) {
                                // Outside demo mode serverVersion is non-null here. A null result
                                // would have left the all-zero string, which sets continua false
                                // above. The installed version is then compared with the version
                                // the server reports as current.
                                if (!DevicePreferencies.DemoMode) {
                                    try {
                                        PackageManager pm = mActivityContext.getPackageManager();
                                        packageInfo = pm.getPackageInfo(mActivityContext.getPackageName(), 0);
                                        
                                        String versionName = packageInfo.versionName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (packageInfo != null) {
                                        DecimalFormat decimalFormat = new DecimalFormat("00");
                                        ApplicationVersion AppInstallatoVersion = new ApplicationVersion(packageInfo.versionName);
                                        ApplicationVersion BaccoDroidUpToDateVersion = serverVersion.getBaccoDroidUpToDateVersion();
                                        if (BaccoDroidUpToDateVersion != null) {
                                            String []appInstallatoVersionParts = AppInstallatoVersion.toString().split("\\.");
                                            String appInstallatoVersionStr = decimalFormat.format(Integer.valueOf(appInstallatoVersionParts[0])) + "." + decimalFormat.format(Integer.valueOf(appInstallatoVersionParts[1])) + "." + decimalFormat.format(Integer.valueOf(appInstallatoVersionParts[2])) + "." + decimalFormat.format(Integer.valueOf(appInstallatoVersionParts[3]));
                                            String []baccoDroidUpToDateVersionParts = BaccoDroidUpToDateVersion.toString().split("\\.");
                                            String baccoDroidUpToDateVersionStr = decimalFormat.format(Integer.valueOf(baccoDroidUpToDateVersionParts[0])) + "." + decimalFormat.format(Integer.valueOf(baccoDroidUpToDateVersionParts[1])) + "." + decimalFormat.format(Integer.valueOf(baccoDroidUpToDateVersionParts[2])) + "." + decimalFormat.format(Integer.valueOf(baccoDroidUpToDateVersionParts[3]));
                                            // A lower installed version only raises a toast. The
                                            // login screen still opens right after, so an
                                            // out-of-date app can keep working.
                                            if (appInstallatoVersionStr.compareTo(baccoDroidUpToDateVersionStr) < 0) {
                                                // Versione piu' recente disponibile
                                                btnStart.post(new Runnable() {
                                                    public void run() {
                                                        Toast toast = null;
                                                        String strToastMessage = BaccoDroidUpToDateVersion.toString();
                                                        if (strToastMessage.endsWith(".0")) {
                                                            strToastMessage = strToastMessage.substring(0, strToastMessage.length() - 2);
                                                        }
                                                        strToastMessage = getApplicationContext().getString(R.string.msg_nuova_versione_disponibile_rilevata) + "\r\n" + strToastMessage;
                                                        strToastMessage += "\r\n";
                                                        strToastMessage += "\r\n";
                                                        strToastMessage += getApplicationContext().getString(R.string.msg_nuova_versione_disponibile_suggerimento);
                                                        toast = Toast.makeText(mActivityContext, strToastMessage, Toast.LENGTH_LONG);
                                                        toast.show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }

                                // The login result comes back through onActivityResult under
                                // REQUEST_WAITER_LOGIN, where currentWaiter is set.
                                Intent intent = new Intent();
                                intent.setClassName(mActivityContext, WaiterLoginActivity.class.getName());
                                startActivityForResult(intent, REQUEST_WAITER_LOGIN);
                            } else {
                                Intent intent = new Intent();
                                // The dining room receives only the waiter code, the one field
                                // onActivityResult fills in.
                                intent.putExtra("waiter_code", currentWaiter.getCode());
                                intent.setClassName(mActivityContext, DiningRoomActivity.class.getName());
                                startActivity(intent);
                            }
                        }
                    }
                }).start();
            }
        });

        // One builder is shared by every tap of the exit button; each tap sets the same message
        // and buttons again before show.
        final AlertDialog.Builder builderYesNoDialog = new AlertDialog.Builder(this);

        final Button btnExit = (Button) findViewById(R.id.bd_activity_main_btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogYesNoClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Yes ends the whole process at once instead of finishing the
                            // activity, so no later lifecycle callbacks run; No just closes the
                            // dialog.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                };

                builderYesNoDialog.setMessage( getApplicationContext().getString(R.string.msg_ask_confirmation_exit_app) )
                        .setPositiveButton(getApplicationContext().getString(android.R.string.yes), dialogYesNoClickListener)
                        .setNegativeButton(getApplicationContext().getString(android.R.string.no), dialogYesNoClickListener).show();
            }
        });
        
        boolean isInDebugMode = GlobalSupport.isInDebugMode(getApplicationContext());
        ImageView imgView = (ImageView) findViewById(R.id.bd_activity_main_image_debug);
        // The debug image is visible only when GlobalSupport.isInDebugMode reports true.
        imgView.setVisibility( isInDebugMode ? View.VISIBLE : View.GONE);
        
        // Auto-sync at start-up, outside demo mode only. The value C opens the sync screen at once
        // with avvioAutomatico true; B asks first and opens it only on OK; any other value does
        // nothing. A successful sync returns under REQUEST_SYNC and clears currentWaiter.
        if ( !DevicePreferencies.DemoMode) {
            if (DevicePreferencies.SyncroAutoStart.toString().equals("C")) {
                Intent intent = new Intent();
                intent.setClassName(this, SynchroAsyncActivity.class.getName());
                intent.putExtra("avvioAutomatico", true);
                startActivityForResult(intent, REQUEST_SYNC);
            } else
            if (DevicePreferencies.SyncroAutoStart.toString().equals("B")) {
                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(mActivityContext);
                helpBuilder.setTitle(R.string.syncro_list_title_preferences);

                helpBuilder.setMessage(getApplicationContext().getString(R.string.msg_synchro_procedere));
                helpBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent();
                                intent.putExtra("avvioAutomatico", true);
                                intent.setClassName(mActivityContext, SynchroAsyncActivity.class.getName());
                                startActivityForResult(intent, REQUEST_SYNC);
                            }
                        });
                helpBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Do nothing.
                            }
                        });
                helpBuilder.setIcon(R.drawable.icon);

                AlertDialog alert = helpBuilder.show();
            }
        }

        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- end " + methodName + " ----");
    }

    /**
     * Only logs the lifecycle step; all set-up happens in onCreate and onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        String methodName = "onStart";
        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- " + methodName + " ----");
        

    }

    /**
     * Runs after onCreate and on every return to this screen. Preferences changed elsewhere are
     * read again, the demo icon follows the current DemoMode, and the server IP label is
     * refreshed. The device IP label is refreshed only in onCreate and after the
     * password-protected settings screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        LocaleSupport.setLocaleForThisActivity(this, getApplicationContext());        
        // These checks read IsLogEnabled as it stood before readPreferences below runs, so a
        // logging change made in settings reaches this step on the next resume.
        if (DevicePreferencies.IsLogEnabled)
            LogbackSupport.configureLogback();

        if (DevicePreferencies.IsLogEnabled)
            logger = LoggerFactory.getLogger(MainActivity.class);
        
        final String methodName = "onResume";
        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- " + methodName + " ----");

        readPreferences();

        CustomLog.d("BaccoDroid", getClass().getName(), methodName, "---- hides/shows the demo icon ----");
        ImageView viewImg = (ImageView) findViewById(R.id.bd_activity_main_image_demo);
        if (DevicePreferencies.DemoMode) {
            viewImg.setVisibility(View.VISIBLE);
        } else {
            viewImg.setVisibility(View.GONE);
        }

        TextView txtServerIpAddress = (TextView) findViewById(R.id.bd_activity_main_textViewServerIpAddress);
        txtServerIpAddress.setText("Server IP=" +DevicePreferencies.ServerIP);
    }

    /**
     * Copies the settings from the default SharedPreferences into DevicePreferencies' static
     * fields, using the SettingsFragment and PosSettingsFragment defaults for keys that are
     * missing. Every screen that reads DevicePreferencies depends on this having run; onCreate,
     * onResume and the settings result all call it.
     */
    private void readPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        DevicePreferencies.DemoMode = sharedPref.getBoolean(SettingsFragment.DEMO_PREF_ID, SettingsFragment.DEMO_PREF_DEFAULT);
        DevicePreferencies.ServerIP = sharedPref.getString(SettingsFragment.SERVERIP_PREF_ID, SettingsFragment.SERVERIP_PREF_DEFAULT);
        DevicePreferencies.JsonPort = sharedPref.getInt(SettingsFragment.JSONPORT_PREF_ID, SettingsFragment.JSONPORT_PREF_DEFAULT);
        DevicePreferencies.ConnTimeoutPref = sharedPref.getInt(SettingsFragment.CONNTIMEOUT_PREF_ID, SettingsFragment.CONNTIMEOUT_PREF_DEFAULT);
        DevicePreferencies.ReadTimeoutPref = sharedPref.getInt(SettingsFragment.READTIMEOUT_PREF_ID, SettingsFragment.READTIMEOUT_PREF_DEFAULT);
        DevicePreferencies.IsMultiLineItemBillGrid = sharedPref.getBoolean(SettingsFragment.MULTI_LINE_GRID_BILL_PREF_ID, SettingsFragment.MULTI_LINE_GRID_BILL_PREF_DEFAULT);
        DevicePreferencies.IsMultiLineItemListMenu = sharedPref.getBoolean(SettingsFragment.MULTI_LINE_LIST_MENU_PREF_ID, SettingsFragment.MULTI_LINE_LIST_MENU_PREF_DEFAULT);
        DevicePreferencies.IsLogEnabled = sharedPref.getBoolean(SettingsFragment.LOG_ENABLED_PREF_ID, SettingsFragment.LOG_ENABLED_PREF_DEFAULT);
        DevicePreferencies.LogDirectory = sharedPref.getString(SettingsFragment.LOG_DIRECTORY_PREF_ID, SettingsFragment.getDefaultLogDirectory());
        DevicePreferencies.VisuaAllGroupe = sharedPref.getString(SettingsFragment.VISUA_GROUPE_ID, SettingsFragment.VISUA_GROUPE_PREF_DEFAULT);
        // Portrait unless the stored value equals the landscape constant, so an unknown or missing
        // value also means portrait.
        DevicePreferencies.IsScreenOrientationPortrait = true;
        if(sharedPref.getString(SettingsFragment.SCREEN_ORIENTATION_PREF_ID, SettingsFragment.SCREEN_ORIENTATION_PREF_DEFAULT).equals(SettingsFragment.SCREEN_ORIENTATION_PREF_LANDSCAPE))
            DevicePreferencies.IsScreenOrientationPortrait = false;
        DevicePreferencies.SyncroAutoStart = sharedPref.getString(SettingsFragment.SYNCRO_AUTO_ID, SettingsFragment.SYNCRO_AUTO_PREF_Default);

        //Impostazioni dei POS
        DevicePreferencies.PosPaymentPosName = sharedPref.getString(PosSettingsFragment.POS_PAYMENT_POS_NAME_PREF_ID, PosSettingsFragment.POS_PAYMENT_POS_NAME_PREF_Default);
        DevicePreferencies.PosPaymentEcrId = sharedPref.getString(PosSettingsFragment.POS_PAYMENT_POS_ECRID_PREF_ID, PosSettingsFragment.POS_PAYMENT_POS_ECRID_PREF_Default);
        DevicePreferencies.PosPaymentAllowCustomAmount = sharedPref.getBoolean(PosSettingsFragment.POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_ID, PosSettingsFragment.POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_Default);

        // The stored interface choice is a 1-based position in the list NetworkUtils returns, kept
        // as a string. For example "2" picks the second name. If no position matches, or the list
        // cannot be read, the name stays empty.
        DevicePreferencies.IPExtensionsChooseForcedIPInterface = sharedPref.getString(SettingsFragment.IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_ID, SettingsFragment.IP_EXTENSIONS_CHOOSE_FORCED_IP_INTERFACE_PREF_Default);
        try {
            List<String> listaInterfacce = NetworkUtils.EnumIPV4Intefaces();
            DevicePreferencies.IPExtensionsIPV4InterfaceName = "";
            int idx = 1;
            for(String interfaceName:listaInterfacce) {
                if(sharedPref.getString(SettingsFragment.IP_EXTENSIONS_IPV4_INTERFACE_PREF_ID, SettingsFragment.IP_EXTENSIONS_IPV4_INTERFACE_PREF_Default).equals(String.format("%d", idx))) {
                    DevicePreferencies.IPExtensionsIPV4InterfaceName = interfaceName;
                    break;
                }
                idx++;
            }
        } catch (SocketException e) {
            e.printStackTrace();
            DevicePreferencies.IPExtensionsIPV4InterfaceName = "";
        }
        // Same lookup for IPv6, against its own preference key; a failure here leaves the IPv4
        // result above untouched.
        try {
            List<String> listaInterfacce = NetworkUtils.EnumIPV6Intefaces();
            DevicePreferencies.IPExtensionsIPV6InterfaceName = "";
            int idx = 1;
            for(String interfaceName:listaInterfacce) {
                if(sharedPref.getString(SettingsFragment.IP_EXTENSIONS_IPV6_INTERFACE_PREF_ID, SettingsFragment.IP_EXTENSIONS_IPV6_INTERFACE_PREF_Default).equals(String.format("%d", idx))) {
                    DevicePreferencies.IPExtensionsIPV6InterfaceName = interfaceName;
                    break;
                }
                idx++;
            }
        } catch (SocketException e) {
            e.printStackTrace();
            DevicePreferencies.IPExtensionsIPV6InterfaceName = "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        LocaleSupport.setLocaleForThisActivity(this, getApplicationContext());
        
        Intent intent = null;

        AlertDialog.Builder builderYesNoDialog;
        // A one-element array so the listener below can set the flag from inside an anonymous
        // class, where captured locals must be effectively final.
        boolean[] bRichiestoAutoriz = {false};

        switch (id) {
            // In debug mode the settings open directly. Otherwise a password dialog guards them,
            // and only that guarded path opens them for a result, which reloads preferences and
            // device data on return.
            case R.id.bd_menu_settings_main_activity:
                boolean isInDebugMode = GlobalSupport.isInDebugMode(getApplicationContext());
                if (isInDebugMode) {
                    intent = new Intent();
                    intent.setClassName(getApplicationContext(), SettingsActivity.class.getName());
                    startActivity(intent);
                }
                else {

                    final EditText input = new EditText(this);
                    // The password-variation input type masks the typed characters.
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    input.requestFocus();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(input);
                    builder.setTitle(getApplicationContext().getString(R.string.prompt_password_request));
                    builder.setPositiveButton(getApplicationContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            String InputValue = input.getText().toString();
                            // An exact, case-sensitive match against a fixed string. Anything else
                            // shows the authentication error and leaves the settings closed.
                            if(InputValue.equals("<SETTINGS_PASSWORD>")) {
                                Intent intent = new Intent();
                                intent.setClassName(getApplicationContext(), SettingsActivity.class.getName());
                                startActivityForResult(intent, REQUEST_OPEN_SETTINGS);
                            } else {
                                AlertDialog alertAbout = new AlertDialog.Builder(MainActivity.this).create();
                                alertAbout.setTitle(String.format(getApplicationContext().getString(R.string.lbl_attenzione)));
                                alertAbout.setMessage(String.format(getApplicationContext().getString(R.string.lbl_ErrorAutenticazione)));
                                alertAbout.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                    alertAbout.setIcon(R.drawable.icon);
                                alertAbout.show();
                            }
                        }
                    });
                    builder.setNegativeButton(getApplicationContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    builder.setIcon(R.drawable.icon);
                    AlertDialog alert = builder.create();
                    // Keeps the keyboard up as soon as the password dialog appears.
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    alert.show();
                }
                break;
            case R.id.bd_menu_waiters_main_activity:
                // The current waiter is cleared before login opens, so cancelling the login also
                // leaves no waiter and the start button will ask again.
                currentWaiter = null;
                intent = new Intent();
                intent.setClassName(mActivityContext, WaiterLoginActivity.class.getName());
                startActivityForResult(intent, REQUEST_WAITER_LOGIN);
                break;
            case R.id.bd_menu_about_main_activity:
                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
                helpBuilder.setTitle(getApplicationContext().getString(R.string.msg_about));

                // Shows the value from Device.getMAC under a combined MAC address or device ID
                // label.
                String androidID = Device.GetDeviceInfo(this).getMAC();;

                helpBuilder.setMessage("MAC ADDRESS / DEVICE ID\n\n" + androidID);
                helpBuilder.setPositiveButton(getApplicationContext().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Do nothing.
                            }
                        });

                helpBuilder.setIcon(R.drawable.icon);

                AlertDialog helpDialog = helpBuilder.create();
                helpDialog.show();
                break;
            case R.id.bd_menu_synchro_main_activity:
                // Sync is refused in demo mode with a message; otherwise the sync screen opens
                // with avvioAutomatico false to mark a manual start.
                if (DevicePreferencies.DemoMode) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getApplicationContext().getString(R.string.menu_synchro));
                    builder.setMessage(getApplicationContext().getString(R.string.msg_no_synchro_in_demo_mode));
                    builder.setPositiveButton(getApplicationContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    builder.setIcon(R.drawable.icon);
                    builder.create().show();
                } else {
                    intent = new Intent();
                    intent.setClassName(this, SynchroAsyncActivity.class
                            .getName());
                    intent.putExtra("avvioAutomatico", false);
                    startActivityForResult(intent, REQUEST_SYNC);
                }
                break;

            case R.id.bd_menu_pos_settings_main_activity:
                intent = new Intent();
                intent.setClassName(getApplicationContext(), PosSettingsActivity.class.getName());
                startActivity(intent);
                break;

            //Exit Application
            case R.id.bd_menu_exit_main_activity:
                // Same exit path as the exit button: Yes kills the process, No only closes the
                // dialog.
                DialogInterface.OnClickListener dialogYesNoClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                };

                builderYesNoDialog = new AlertDialog.Builder(this);

                builderYesNoDialog.setMessage( getApplicationContext().getString(R.string.msg_ask_confirmation_exit_app) )
                        .setPositiveButton(getApplicationContext().getString(android.R.string.yes), dialogYesNoClickListener)
                        .setNegativeButton(getApplicationContext().getString(android.R.string.no), dialogYesNoClickListener).show();
                break;

            //Exit and update application
            case R.id.bd_menu_exit_update_main_activity:

                // On OK, API 23 and later first check the write-storage permission. If it is
                // missing, the permission is requested and the user is told to choose this entry
                // again; no download starts. With the permission, or below API 23, a new progress
                // dialog goes into the static field and the download task starts.
                builderYesNoDialog = new AlertDialog.Builder(this);

                builderYesNoDialog.setTitle(getApplicationContext().getString(R.string.msg_ask_confirmation));

                builderYesNoDialog.setPositiveButton(getApplicationContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The click listener runs on the main thread, where runOnUiThread runs the
                        // Runnable at once. So bRichiestoAutoriz is already set when it is checked
                        // below.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // Check Permissions Now               
                                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        bRichiestoAutoriz[0] = true;
                                        ActivityCompat.requestPermissions(MainActivity.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    } else {
                                        // Not cancelable, so the user cannot dismiss it while the
                                        // download runs; onPostExecute dismisses it.
                                        waitProgressDialog = new ProgressDialog(MainActivity.this);
                                        waitProgressDialog.setTitle("Update APK");
                                        waitProgressDialog.setMessage(getApplicationContext().getString(R.string.msg_waitplease));
                                        waitProgressDialog.setIndeterminate(true);
                                        waitProgressDialog.setCancelable(false);

                                        GetAPKAggiornatoAsyncTask getAPKAggiornatoAsyncTask = new GetAPKAggiornatoAsyncTask(
                                                MainActivity.this,
                                                DevicePreferencies.ServerIP,
                                                DevicePreferencies.JsonPort,
                                                DevicePreferencies.ConnTimeoutPref,
                                                DevicePreferencies.ReadTimeoutPref,
                                                MainActivity.this// usato per il context
                                        );
                                        
                                        // The dialog must be stored in waitProgressDialog before
                                        // execute, because onPreExecute shows it and
                                        // onProgressUpdate writes to it.
                                        getAPKAggiornatoAsyncTask.execute();
                                    }
                                } else {
                                    waitProgressDialog = new ProgressDialog(MainActivity.this);
                                    waitProgressDialog.setTitle("Update APK");
                                    waitProgressDialog.setMessage(getApplicationContext().getString(R.string.msg_waitplease));
                                    waitProgressDialog.setIndeterminate(true);
                                    waitProgressDialog.setCancelable(false);

                                    GetAPKAggiornatoAsyncTask getAPKAggiornatoAsyncTask = new GetAPKAggiornatoAsyncTask(
                                            MainActivity.this,
                                            DevicePreferencies.ServerIP,
                                            DevicePreferencies.JsonPort,
                                            DevicePreferencies.ConnTimeoutPref,
                                            DevicePreferencies.ReadTimeoutPref,
                                            MainActivity.this// usato per il context
                                    );
                                    getAPKAggiornatoAsyncTask.execute();
                                }
                            }
                        });

                        //Richiesto autorizzazione
                        if (bRichiestoAutoriz[0]) {
                            AlertDialog alertAbout = new AlertDialog.Builder(MainActivity.this).create();
                            alertAbout.setTitle(String.format(getApplicationContext().getString(R.string.lbl_attenzione)));
                            alertAbout.setMessage(String.format(getApplicationContext().getString(R.string.msg_rieseguireesciaggiorna)));
                            alertAbout.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertAbout.setIcon(R.drawable.icon);
                            alertAbout.show();
                        }
                    }
                })
                        .setNegativeButton(getApplicationContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builderYesNoDialog.setIcon(R.drawable.icon);
                AlertDialog dialogYesNo = builderYesNoDialog.create();
                Window window = dialogYesNo.getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialogYesNo.show();
                break;
        }

        // Returns true for every item, including ids this switch does not handle.
        return true;
    }


    /**
     * Downloads the package from the server's downloads path into a fixed-name file in external
     * storage, then opens the system installer on it. It is static, so it reaches the activity
     * only through its field. It shares the progress dialog with MainActivity through the static
     * waitProgressDialog.
     */
    static class GetAPKAggiornatoAsyncTask extends AsyncTask<Void, String, Void> {
        MainActivity activity = null;

        String mServerIP;
        int mJsonPort;
        int mConnTimeoutPref;
        int mReadTimeoutPref;
        Context mContext;
        /**
         * Set only on IOException; onPostExecute shows it in a toast when it is non-null.
         */
        String mErrorMessage = null;

        GetAPKAggiornatoAsyncTask(MainActivity activity, String mServerIP, int mJsonPort, int mConnTimeoutPref, int mReadTimeoutPref, Context mContext) {
            this.activity = activity;
            this.mServerIP = mServerIP;
            this.mJsonPort = mJsonPort;
            this.mConnTimeoutPref = mConnTimeoutPref;
            this.mReadTimeoutPref = mReadTimeoutPref;
            this.mContext = mContext;
        }


        @Override
        protected Void doInBackground(Void... p) {

            SyncDBManager mSyncDBManager = new SyncDBManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort, DevicePreferencies.StreamPort, DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, activity.getBaseContext());
            boolean ErrGenerale = false;
            SyncDBManager.SyncRet syncRet = new SyncDBManager.SyncRet(ErrGenerale, null, null, null);

            URL url = null;
            // The server URL plus the JSON port and a fixed downloads path; e.g. a JSON port of
            // 8080 puts ":8080" between the server address and the path.
            String downloadURLStr = mSyncDBManager.mServerURL + String.format(":%d", mSyncDBManager.mJsonPort) + "/" + "downloads/file" + "/" + "BaccoDroid/BaccoDroid/APK.json";
            try {
                url = new URL(downloadURLStr);
                // toURI checks the address and its result is discarded; a URISyntaxException goes
                // to the catch below.
                url.toURI();

                // publishProgress hands the text to onProgressUpdate on the main thread, which
                // updates the dialog message.
                publishProgress("Downloading new application package...");

                URLConnection ucon = url.openConnection();
                try (InputStream is = ucon.getInputStream()) {

                    // Any earlier download is deleted, and the file is rewritten from the stream
                    // in 1024-byte chunks until read stops returning data. try-with-resources
                    // closes both streams even when a read or write throws.
                    File ext = Environment.getExternalStorageDirectory();
                    File file = new File(ext, "BaccoDroid.apk");
                    if (file.exists()) {
                        boolean deletesuccesso = file.delete();
                    }
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buff = new byte[1024];
                        int txtLength = 0;
                        while ((txtLength = is.read(buff)) > 0) {
                            fos.write(buff, 0, txtLength);

                        }
                    }
                }

                publishProgress("Installing new application package...");

                // Below API 23 the installer gets a file Uri. From 23 on the file is shared
                // through FileProvider, and the grant flags let the installer open it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT < 23) {
                    intent.setDataAndType(Uri.fromFile(
                                    new File(Environment.getExternalStorageDirectory() + "/" + "BaccoDroid.apk")),
                            "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                } else {
                    // The "." directory resolves to external storage itself, so this is the same
                    // file written above.
                    File newFile = new File(Environment.getExternalStorageDirectory(), ".");
                    File absolutePath = new File(newFile, "BaccoDroid.apk");
                    Uri fileUri = FileProvider.getUriForFile(mContext, "it.syriza.android.baccodroid.provider", absolutePath);
                    intent.setDataAndType(fileUri,"application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }

            } catch (MalformedURLException e) {
                syncRet.setErrMessageDescription(e.getMessage());
                e.printStackTrace();
            } catch (URISyntaxException e) {
                syncRet.setErrMessageDescription(e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                mErrorMessage = e.toString();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (waitProgressDialog != null) {
                waitProgressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(String... str) {
            // Only the first string of each call is shown; the dialog is the one stored before
            // execute.
            waitProgressDialog.setMessage(str[0]);
        }


        @Override
        protected void onPostExecute(Void result) {
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            if (mErrorMessage != null) {
                Toast.makeText(mContext, "Update APK\r\n" + mErrorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        if (requestCode == REQUEST_WAITER_LOGIN) {
            if (resultCode == RESULT_OK) {
                // Only a positive code counts. 0, the default when the extra is missing, keeps the
                // previous waiter. The new Waiter carries just the code, with empty strings for
                // the other text fields.
                int waiterCode = i.getIntExtra("waiter_code", 0);
                if (waiterCode > 0) {
                    currentWaiter = new Waiter(waiterCode, "", "", true);
                }
            } else {
                // Any result other than RESULT_OK from login clears the waiter, so the start
                // button routes to login again.
                currentWaiter = null;
            }
        } else if (requestCode == REQUEST_SYNC) {
            // A successful sync clears the waiter so the next start goes through login; a failed
            // or cancelled sync keeps it.
            if (resultCode == RESULT_OK)
                currentWaiter = null;
        } else if ( requestCode == REQUEST_OPEN_SETTINGS ) {
            // Preferences and network settings are reloaded whatever the result code, so the
            // device IP label matches the settings just edited.
            readPreferences();
            RefreshDeviceData();
        }
    }
}
