/*
 * Registers the user's phone number with the calling service. It first fills in the country from
 * the network operator's MCC/MNC code, or from a server lookup when that fails. Then it checks the
 * typed number against the country prefix and the length rules for that number. It asks the server
 * whether the user exists, may have Account Kit verify the phone, and finally posts the
 * registration. The steps share the inherited `_db` store (keys such as SelCountry, SelPrefix,
 * CountryIso and SipyUser) and the fields `_userPhone`, `_lastError` and `_progressDlg`. Control
 * runs getSelections, then checkUserExists, then checkFacebook/phoneLogin, then onActivityResult,
 * then register, which saves the returned credentials and finishes with RESULT_OK.
 */
package com.GG.CallIndia.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.GG.CallIndia.R;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.lanbedex.utils.CountryCode;
import com.lanbedex.utils.IFutureCallback;
import com.lanbedex.utils.NumberFormatRule;
import com.lanbedex.utils.PhoneUtil;
import com.lanbedex.utils.ServerApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends CheapCallsActivity
{
    /**
     * Request code for the Account Kit login screen. onActivityResult uses it to tell that result
     * apart from the countries picker and the existing-user screen, which both start with request
     * code 0.
     */
    static public int FACEBOOK_ACTIVITY_ID = 99;

    /**
     * Ids passed to showDialog. onCreateDialog sets a message only for ALERT_NUMBER and
     * ALERT_COUNTRY; any other id gets a dialog with a title and no message.
     */
    final int ALERT_NUMBER = 0;
    final int ALERT_COUNTRY = 1;
    final int ALERT_USERTYPE = 2;
    final int ALERT_CODE = 3;

    enum UserType {New, Existing};

    /**
     * Full number, prefix plus national digits. Only getSelections sets it, and only after every
     * length check passes; it is then sent to the server and compared with the Account Kit
     * verified phone.
     */
    String _userPhone = "";

    /**
     * Server error code read by showServerError. 0 is shown as a network problem, so transport
     * failures reset it to 0 before showing the error.
     */
    int _lastError = 0;
    /**
     * One dialog is shared by all requests and replaced by each new one, so every callback
     * dismisses whichever dialog is current.
     */
    ProgressDialog _progressDlg = null;
    AccessToken accessToken = null;


    /**
     * Prefills the phone field only when it is empty, using the first keychain entry with the
     * selected prefix removed. For example, stored "919876543210" with prefix "91" gives
     * "9876543210". With an empty prefix, startsWith("") is true and substring(0) leaves the
     * number unchanged.
     */
    protected void getDefaultPhoneFromKeychain() {
        EditText phoneEdt = (EditText) findViewById(R.id.edtPhone);
        if (("" + phoneEdt.getText()).isEmpty()) {
            String user_pwd[] = SipClientApplication.readKeyChain();
            if (user_pwd != null) {
                String prefix = _db.getString("SelPrefix", "");
                String phone = user_pwd[0];
                if (phone.startsWith(prefix)) {
                    phone = phone.substring(prefix.length());
                }
                phoneEdt.setText(phone);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register);

        // je to kvuli keyboardu..
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Runs once per creation. It disables the flag button while the country is detected.
        getCountry();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Copies the current selection into the Initial* keys, so the country named in
        // getSelections' error messages matches SelCountry after returning from another screen.
        _db.putString("InitialCountry", _db.getString("SelCountry", ""));
        _db.putString("InitialPrefix", _db.getString("SelPrefix", ""));

        updateCountry(true);

        // The flag stops a second permission request from starting while one is already running,
        // since onResume can fire again when the system prompt closes.
        if (!_duringRequestInitialPermissions)
            requestInitialPermissions();
    }

    @Override
    protected void writeExternalStoragePermissionGranted() {
        // SD karta je ok
        getDefaultPhoneFromKeychain();
        // Prefilling from the keychain and loading the number-format data both wait for this
        // callback, so they run only after storage permission is granted.
        SipClientApplication app = ((SipClientApplication) getApplication());
        app.getNumFormatDB(this);
    }

    /**
     * Back cancels and closes the screen. OK validates the number and starts the existence check.
     * The flag button opens the countries picker with request code 0.
     */
    public void clickHandler(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnOK:
                okClicked();
                break;
            case R.id.btnFlag:
                startActivityForResult(new Intent().setClass(getApplicationContext(), CountriesActivity.class), 0);
                break;
            default:
                break;
        }
    }

    protected void okClicked() {
        checkUserExists();
    }

    /**
     * Stops at once if getSelections rejects the input. Otherwise it posts the phone, its tip
     * value, the app tag and the API version. The reply must hold at least three values: status,
     * Account Kit flag and country ISO.
     */
    public void checkUserExists() {

        if (!getSelections())
            return;

        String tip = "" + SipClientApplication.calcTip(_userPhone);
        List<NameValuePair> pairs = new ArrayList<>(3);
        pairs.add(new BasicNameValuePair("phone", _userPhone));
        pairs.add(new BasicNameValuePair("tip", tip));
        pairs.add(new BasicNameValuePair("appb", "callindia"));
        pairs.add(new BasicNameValuePair("version", ServerApi.VERSION));

        _progressDlg = new ProgressDialog(this);
        _progressDlg.setMessage("Processing...");
        _progressDlg.setIndeterminate(true);
        _progressDlg.setCancelable(false);
        _progressDlg.show();
        new ServerApi().fetchSSLArrayAsync(getApplicationContext(),
                pairs,
                true,
                "https://reg.callservice.example/callindia/check_user_exists.php",
                0,
                new IFutureCallback<List<String>>() {
                    @Override
                    public void futureCallbackSuccess(int code, List<String> result) {
                        // The values are read and stored on the callback's thread before switching
                        // to the UI. CountryIso is later used by phoneLogin to build the initial
                        // PhoneNumber.
                        final String statusStr = result.get(0);
                        final String checkFacebookStr = result.get(1);
                        String countryIso = result.get(2);
                        _db.putString("CountryIso", countryIso);
                        _db.putString("CheckFacebook", checkFacebookStr);

                        // Dismissing the dialog and starting the next step touch the UI, so they
                        // are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (_progressDlg != null)
                                    _progressDlg.dismiss();
                                int status = Integer.parseInt(statusStr);
                                int checkFacebook = Integer.parseInt(checkFacebookStr);
                                // Status "2" with flag "1" routes through Account Kit
                                // verification. For example, status "2" with flag "0", or any
                                // other status, goes straight to register.
                                boolean bCheck = status == 2 && checkFacebook == 1; // facebook active
                                if (bCheck)
                                    checkFacebook();
                                else
                                    register();
                            }
                        });
                    }

                    @Override
                    public void futureCallbackError(int code, int retcode, Object data) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (_progressDlg != null)
                                    _progressDlg.dismiss();
                                SipClientApplication.logTrace("Error checking if the user exists");
                                showError("Error check the number (1) - please restart the app");
                            }
                        });
                    }
                });
    }

    /**
     * Caches the current Account Kit token the first time only. The login screen starts in every
     * case, whatever the token holds.
     */
    protected void checkFacebook() {
        if (accessToken == null)
            accessToken = AccountKit.getCurrentAccessToken();

        phoneLogin();
    }

    /**
     * Builds a phone login that returns a token, prefilled with "+" plus the selected prefix, the
     * raw field text and the server's CountryIso. For example, prefix "91" becomes country code
     * "+91". The result comes back to onActivityResult under FACEBOOK_ACTIVITY_ID.
     */
    public void phoneLogin() {
        final Intent intent = new Intent().setClass(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        String selPrefix = _db.getString("SelPrefix", "");
        String countryIso = _db.getString("CountryIso", "");
        String edtPhone = "" + ((EditText) findViewById(R.id.edtPhone)).getText();
        PhoneNumber phone = new PhoneNumber("+" + selPrefix, edtPhone, countryIso);
        configurationBuilder.setInitialPhoneNumber(phone);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, FACEBOOK_ACTIVITY_ID);
    }

    /**
     * Collects device and app details and posts a new-user request. A reply whose first value is 0
     * carries the password, user, timeout and promotion at indexes 1 to 4. Any other first value
     * is an error code.
     */
    protected void register() {

        TelephonyManager mTelephonyMgr = (TelephonyManager) getBaseContext().getSystemService
                (Context.TELEPHONY_SERVICE);
        // getDeviceId is called only when READ_PHONE_STATE is granted; otherwise udid is sent
        // empty.
        String imei =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED
                        ? mTelephonyMgr.getDeviceId()
                        : "";
        String country = _db.getString("SelCountry", "");
        String phonemodel = android.os.Build.DEVICE + " " + android.os.Build.VERSION.RELEASE;
        String tip = "" + SipClientApplication.calcTip(_userPhone);

        // If the package lookup fails, version_name stays "", so the "app" value becomes just
        // "android_india".
        String version_name = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        _db.putString("AppVersion", version_name); // uloz si verzi aktualni aplikace

        String mccmnc = "" + mTelephonyMgr.getNetworkOperator();
        String user_pwd[] = SipClientApplication.readKeyChain();
        // installed is "1" when the keychain already holds credentials from an earlier
        // registration, and "0" otherwise.
        String installed = user_pwd != null ? "1" : "0";
        SipClientApplication app = ((SipClientApplication) getApplication());
        List<NameValuePair> pairs = new ArrayList<>(10);
        pairs.add(new BasicNameValuePair("newuser", "1"));
        pairs.add(new BasicNameValuePair("pwd", "0"));
        pairs.add(new BasicNameValuePair("phone", _userPhone));
        pairs.add(new BasicNameValuePair("email", ""));
        pairs.add(new BasicNameValuePair("phonetype", "1"));
        pairs.add(new BasicNameValuePair("phonemodel", phonemodel));
        pairs.add(new BasicNameValuePair("app", "android_india" + version_name));
        pairs.add(new BasicNameValuePair("appb", "callindia"));
        pairs.add(new BasicNameValuePair("udid", imei));
        pairs.add(new BasicNameValuePair("token", ""));
        pairs.add(new BasicNameValuePair("country", country));
        pairs.add(new BasicNameValuePair("mccmnc", mccmnc));
        pairs.add(new BasicNameValuePair("allowvoip", "1"));
        pairs.add(new BasicNameValuePair("vendor", ""));
        pairs.add(new BasicNameValuePair("adid", app.adID));
        pairs.add(new BasicNameValuePair("tip", tip));
        pairs.add(new BasicNameValuePair("version", ServerApi.VERSION));
        pairs.add(new BasicNameValuePair("installed", installed));

        _progressDlg = new ProgressDialog(this);
        _progressDlg.setMessage("Processing...");
        _progressDlg.setIndeterminate(true);
        _progressDlg.setCancelable(false);
        _progressDlg.show();

        _serverApi.fetchSSLArrayAsync(getApplicationContext(),
                pairs,
                true,
                "https://reg.callservice.example/callindia/new_user.php",
                0,
                new IFutureCallback<List<String>>() {
                    @Override
                    public void futureCallbackSuccess(int code, List<String> result) {
                        int error = Integer.parseInt(result.get(0));
                        if (error == 0) {
                            String sipyPwd = result.get(1);
                            String sipyUser = result.get(2);
                            String ts = result.get(3);
                            String promotion = result.get(4);
                            // Timeout is stored in the form returned by getEncryptedNum, not as
                            // the raw server value.
                            ts = SipClientApplication.getEncryptedNum(ts);

                            // Credentials go to both `_db` and the keychain. The keychain copy is
                            // what the phone prefill and the "installed" flag read later.
                            // block_ani is reset to "0" for the new account.
                            _db.putString("SipyPwd", sipyPwd);
                            _db.putString("SipyUser", sipyUser);
                            _db.putString("Timeout", ts);
                            _db.putString("block_ani", "0");
                            SipClientApplication.writeKeyChain(sipyUser, sipyPwd);
                            ((SipClientApplication) getApplication())._promotion = promotion;

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (_progressDlg != null)
                                        _progressDlg.dismiss();

                                    Toast.makeText(getApplicationContext(), "Registered successfully", Toast.LENGTH_SHORT).show();

                                    // RESULT_OK tells the caller that registration is complete.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });

                        } else {
                            // The code is stored before posting to the UI thread, because
                            // showServerError reads it there.
                            _lastError = error;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (_progressDlg != null)
                                        _progressDlg.dismiss();
                                    showServerError();
                                }
                            });
                        }
                    }

                    @Override
                    public void futureCallbackError(int code, int retcode, Object data) {
                        runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        if (_progressDlg != null)
                                            _progressDlg.dismiss();
                                        // Reset to 0 so a transport failure shows the network
                                        // message instead of an earlier server code.
                                        _lastError = 0;
                                        showServerError();
                                    }
                                });
                    }
                });
    }

    /**
     * Detects the country and writes the same four keys on every success path: SelCountry,
     * InitialCountry, SelPrefix and InitialPrefix. This method re-enables the flag button only
     * when the server reply has no comma.
     */
    protected void getCountry() {

        ImageButton btn = (ImageButton) findViewById(R.id.btnFlag);
        btn.setEnabled(false);

        SipClientApplication app = ((SipClientApplication) getApplication());
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String mccmnc = tmgr.getNetworkOperator();

        // The operator string is the 3-digit MCC followed by the MNC. For example, "40410" gives
        // mcc 404 and mnc 10. A length above 3 keeps substring(3) non-empty before parsing.
        if (mccmnc != null && mccmnc.length() > 3) {
            int mcc = Integer.parseInt(mccmnc.substring(0, 3));
            int mnc = Integer.parseInt(mccmnc.substring(3));

            tmgr.getSimCountryIso().toUpperCase();
            CountryCode country = app._phoneUtil.getCountryByMCC(mcc, mnc);
            if (country != null) {
                _db.putString("SelCountry", country.getCountryName());
                _db.putString("InitialCountry", country.getCountryName());
                _db.putString("SelPrefix", country.getPrefix());
                _db.putString("InitialPrefix", country.getPrefix());
                updateCountry(true);
                getDefaultPhoneFromKeychain();
                return;
            } // if country not found by db, get it by ip
        }

        // Reached when there is no usable operator code or the MCC/MNC lookup found no country;
        // the country is then requested from the server.
        _progressDlg = new ProgressDialog(this);
        _progressDlg.setMessage("Processing...");
        _progressDlg.setIndeterminate(true);
        _progressDlg.setCancelable(false);
        _progressDlg.show();
        String url = "https://reg.callservice.example/sipbilling1/getcountry.php";

        ServerApi.fetchArrayAsync(url, 0, new IFutureCallback<List<String>>() {
            @Override
            public void futureCallbackSuccess(int code, List<String> values) {
                String ret = values.get(0);

                // The reply is expected as "Country,Prefix". For example, "Russian Federation,7"
                // gives country "Russian Federation" and prefix "7", which is then renamed
                // "Russia". index > 0 requires a non-empty name before the comma; any other reply
                // takes the error branch.
                int index = ret.indexOf(",");
                if (index > 0) {
                    String selCountry = ret.substring(0, index);
                    String selPrefix = ret.substring(index + 1, ret.length());
                    // Client country names to Server country names approximation
                    if ("7".equals(selPrefix) && selCountry.equals("Russian Federation")) {
                        // "Russian Federation" is returned but we need "Russia"
                        selCountry = "Russia";
                    } else {
                        if ("7".equals(selPrefix) && selCountry.equals("Kazakhstan")) {
                            selCountry = "Kazakhstan";
                        } else {
                            if ("1".equals(selPrefix) && selCountry.equals("United States")) {
                                selCountry = "United States";
                            } else if ("1".equals(selPrefix) && selCountry.equals("Canada")) {
                                selCountry = "Canada";
                            } else if ("1".equals(selPrefix) && selCountry.equals("Puerto Rico")) {
                                selCountry = "Puerto Rico";
                            }
                        }
                    }

                    _db.putString("SelCountry", selCountry);
                    _db.putString("InitialCountry", selCountry);
                    _db.putString("SelPrefix", selPrefix);
                    _db.putString("InitialPrefix", selPrefix);

                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    if (_progressDlg != null)
                                        _progressDlg.dismiss();
                                    updateCountry(true);
                                    getDefaultPhoneFromKeychain();
                                }
                            });
                } else {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    btn.setEnabled(true);
                                    updateCountry(true);

                                    if (_progressDlg != null)
                                        _progressDlg.dismiss();
                                    // _lastError is not set in this branch, so the message
                                    // reflects its current value: 0 unless an earlier request
                                    // changed it.
                                    showServerError();
                                }
                            });
                }
            }

            @Override
            public void futureCallbackError(int code, int retcode, Object data) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                if (_progressDlg != null)
                                    _progressDlg.dismiss();
                                _lastError = 0;
                                showServerError();
                                updateCountry(true);
                            }
                        });
            }
        });
    }

    /**
     * Yes opens ExistingUserActivity with the validated phone under request code 0. If that screen
     * returns RESULT_OK, onActivityResult closes this one with RESULT_OK too; No only closes the
     * dialog.
     */
    protected void warnExistingUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertTitleError);
        builder.setMessage(R.string.This_account_already_exists);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.wrnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent().setClass(getApplicationContext(), ExistingUserActivity.class);
                intent.putExtra("phone", _userPhone);
                startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton(R.string.wrnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               // do nothing
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent itn) {
        super.onActivityResult(requestCode, resultCode, itn);
        if (requestCode == FACEBOOK_ACTIVITY_ID) {
            // An error shows the error type's message, and a cancelled login does nothing. On
            // success the account's number has its leading "+" removed and is compared with
            // _userPhone. For example, "+919876543210" matches "919876543210"; only a match leads
            // to register.
            AccountKitLoginResult loginResult = itn.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() != null) {
                showError(loginResult.getError().getErrorType().getMessage());
            } else if (!loginResult.wasCancelled()) {
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override public void onSuccess(Account account) {
                        PhoneNumber phoneNumber = account.getPhoneNumber();
                        if (phoneNumber != null) {
                            String verifiedPhone = phoneNumber.toString();

                            if (verifiedPhone.startsWith("+"))
                                verifiedPhone = verifiedPhone.substring(1);
                            if (verifiedPhone.equalsIgnoreCase(_userPhone)) {
                                register();

                            } else
                                showError("Your validated phone is different from your account phone. Please re-enter your phone.");
                        }
                        else
                            showError("Error verifying your phone");
                    }

                    @Override public void onError(AccountKitError e) {
                        showError("Error verifying your phone");
                    }
                });
            }
        } else if (resultCode == RESULT_OK) {
            // Any other request code returning RESULT_OK (the countries picker or the
            // existing-user screen) passes RESULT_OK on and closes this screen.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Maps _lastError to a message. The user-exists and UDID codes show the existing-user dialog
     * instead and return. Codes not listed here get an alert with an empty message.
     */
    protected void showServerError() {
        String errBody = "";
        switch(_lastError)
        {
            case 0:
                errBody = "Please check your network connection"; break;
            case ServerApi.ERR_INCORRECT_NUMBER:
                errBody = "Incorrect number"; break;
            case ServerApi.ERR_USER_DOESNT_EXIST:
                errBody = "The user doesn't exist"; break;

            case ServerApi.ERR_USER_ALREADY_EXISTS:
            case ServerApi.ERR_UDID:
                warnExistingUser();
                return;

            case ServerApi.ERR_BILLING:
                errBody = "Billing error"; break;
            case ServerApi.ERR_UPDATE_EMAIL:
                errBody = "Error updating the email"; break;
            case ServerApi.ERR_PWD:
                errBody = "Bad password"; break;
            case ServerApi.ERR_DB_ADD:
                errBody = "Error adding to db"; break;
            case ServerApi.ERR_SIP:
                errBody = "Sip db error"; break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertTitleError);
        builder.setMessage(errBody);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });
        builder.create().show();
    }


    /**
     * Fails with the country dialog if no prefix is set. Otherwise it cleans the input, puts the
     * prefix back, and checks a coarse 8–15 character range (15 is the E.164 digit limit) and then
     * the rule's range. For example, "91" + "9876543210" is 12 characters, which passes the coarse
     * check before getFromLen/getToLen apply. _userPhone changes only when every check passes.
     */
    protected boolean getSelections() {
        String selPrefix = _db.getString("SelPrefix", "");
        String initialCountry = _db.getString("InitialCountry", "");

        if (selPrefix.equals("")) {
            showDialog(ALERT_COUNTRY); // country is not selected
            return false;
        }

        EditText phoneEdt = (EditText) findViewById(R.id.edtPhone);
        String input = "" + phoneEdt.getText();
        // The cleaned national part, not the raw input, is what the too-long message prints after
        // the prefix.
        String number = PhoneUtil.cleanNumber(input, selPrefix, this);
        String phone = selPrefix + number; // pridat zpatky vybrany prefix

        // length bounds check
        if (phone.length() > 15 || phone.length() < 8) {
            showError("The number is too short or too long");
            return false;
        }

        // The rule is looked up for the full number with its prefix; its from/to lengths are
        // compared with that full length, prefix included.
        NumberFormatRule nfr = PhoneUtil.getPhoneLen(phone, selPrefix, getApplicationContext());

        if (nfr == null)
        { // number with no rule may not be valid so report error and don't continue
            SipClientApplication.logTrace("Try to register with incorrect number - no rule: " + phone);
            showError("Unspecified error");
            return false;
        }

        if (phone.length() < nfr.getFromLen())
        {
            SipClientApplication.logTrace("Try to register with incorrect number (too short): " + phone + " original: " + number);
            showError("The number you entered is too short for " + initialCountry + ".\n\nMake sure you have added the area code.");
            return false;
        }

        if (phone.length() > nfr.getToLen())
        {
            SipClientApplication.logTrace("Try to register with incorrect number (too long): " + phone + " original: " + number);
            showError("The number you entered \n+" + selPrefix + " " + number + "\nis too long for " + initialCountry + ".");
            return false;
        }

        _userPhone = phone;
        return true;
    }

    /**
     * Builds dialogs requested through showDialog. Android's managed-dialog mechanism builds each
     * id once and then reuses it, so the message is fixed when the dialog is first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");

        if (id == ALERT_NUMBER)
            builder.setMessage(R.string.Incorrect_phone_number);
        else if (id == ALERT_COUNTRY)
            builder.setMessage(R.string.Select_country);

        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });
        return builder.create();
    }
}
