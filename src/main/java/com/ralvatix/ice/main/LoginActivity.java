/*
 * Shows a two-tab sign-up and login screen, or goes straight to MainActivity when a mobile number
 * is already stored in the default shared preferences. Sign-up with a mail id containing "@" only
 * saves the details locally and opens LauncherActivity. Sign-up without such a mail id, and login,
 * run a ConnectionDetector with code 2 or 1, which are the same values as the handler's REGISTER
 * and LOGIN constants. LoginTaskHandler then starts RegistrationAsyncTask or LoginAsyncTask, or
 * shows the no-internet alert. Both tasks post JSON to the configured sign-in address plus
 * "login_details", and open MainActivity with the raw reply when its pass_key is "true". The name,
 * number, mail_id and pass_key fields carry the typed values from the click listeners to the
 * handler, so they must be set before the check runs.
 */
package com.ralvatix.ice.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatix.ice.R;
import com.ralvatix.ice.utilities.ConnectionDetector;
import com.ralvatix.ice.utilities.DfoeProgressDialog;
import com.ralvatix.ice.utilities.ParamDefaults;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen that decides between the sign-up and login forms and the main screen, based on what
 * is stored in the default preferences.
 */
public class LoginActivity extends Activity {

    /**
     * Registration fields (name_reg, number_reg, mail_id_reg) sit on the "New User" tab, and login
     * fields (number_login, passkey_login) sit on the "Existing User" tab.
     */
    EditText name_reg,number_reg,mail_id_reg,number_login,passkey_login;
    /**
     * Written by the button listeners in setGui and read later by LoginTaskHandler and the verify
     * listener, so their values are whatever was typed at the last click.
     */
    String name=null,number=null,mail_id=null,pass_key=null;
    Button submit_reg,submit_login;
    /**
     * Static so code outside this instance can reach the handler; each onCreate replaces it with a
     * handler bound to the newest activity.
     */
    public static LoginTaskHandler mLoginTaskHandler;
    String mac_address=null;
    /**
     * Shared object filled only by request_server_for_passkey; both async tasks build their own
     * local JSONObject instead.
     */
    JSONObject jsonObject=new JSONObject();
    /**
     * Default shared preferences, holding the stored mobile_number, pass_key, name and mail_id,
     * plus an optional override of the sign-in address.
     */
    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title must be removed before setContentView, because window features can no longer
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        //EditTexts for new users
        name_reg= (EditText) findViewById(R.id.registration_name);
        number_reg= (EditText) findViewById(R.id.registration_number);
        mail_id_reg= (EditText) findViewById(R.id.registration_mail_ID);

        //EditTexts for existing users
        number_login=(EditText) findViewById(R.id.login_number);
        passkey_login=(EditText) findViewById(R.id.login_passKey);

        //Registration button
        submit_reg= (Button) findViewById(R.id.registration_submit);

        //Login button
        submit_login= (Button) findViewById(R.id.login_submit);

        TabHost myTabHost = (TabHost)findViewById(R.id.tabhost);

        myTabHost.setup();

        TabSpec spec1=myTabHost.newTabSpec("signup");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("New User");

        myTabHost.addTab(spec1);

        TabSpec spec3=myTabHost.newTabSpec("login");
        spec3.setContent(R.id.tab2);
        spec3.setIndicator("Existing User");

        myTabHost.addTab(spec3);

        // Must be assigned before the stored-number check below and before any listener or task
        // reads preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

        mLoginTaskHandler = new LoginTaskHandler();

        // An empty default means "never registered": with no stored number, the forms are shown.
        String stored_number=prefs.getString("mobile_number","");
        String stored_pass_key=prefs.getString("pass_key","");

        // Any non-empty stored number, whether saved by the mail-id branch of sign-up or by the
        // pass-key verify listener, skips both forms.
        if(stored_number.equalsIgnoreCase("")){

            setGui();

        }else {

            // finish() removes this screen from the back stack, so pressing Back in MainActivity
            // does not return to the forms.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            this.finish();

        }

    }

    /*
    here set the json attributes from the given values.
    */
    public void request_server_for_passkey(String name, String number, String mail_id){

        try {
            // Each put replaces any earlier value under the same key, so repeated calls leave only
            // the latest name, number and mail id.
            jsonObject.put("name", name);
            jsonObject.put("mobile_number", number);
            jsonObject.put("mail_id",mail_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable warning holding the given text; it is used both for the no-internet
     * message and for a wrong pass key.
     */
    public void wifiDisableAlert(String message){
        //Failure Alert Dialog

        TextView textView = new TextView(this);
        textView.setText(message);
        textView.setTextColor(Color.BLACK);
        // The empty OK listener is enough, because an AlertDialog button dismisses the dialog
        // after its listener runs.
        textView.setSystemUiVisibility(View.GONE);

        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
        alert.setTitle("Warning!")
                .setView(textView)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        }).show();

    }
    /**
     * Handler class receiving the result of the connectivity check
     * and starting the login or registration request accordingly.
     */
    @SuppressLint("HandlerLeak")
    public class LoginTaskHandler extends Handler{

        /**
         * msg.what codes: LOGIN (1) and REGISTER (2) match the second argument passed to
         * ConnectionDetector in setGui.
         */
        public static final int LOGIN = 1;
        public static final int REGISTER = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                //Send json data to server with number and pass key
                case LOGIN:
                    // msg.obj is expected to be a String; it is trimmed and compared ignoring
                    // case, so " TRUE\n" counts as connected.
                    if(((String)msg.obj).trim().equalsIgnoreCase("true")){
                        LoginAsyncTask login_send_json=new LoginAsyncTask();
                        // Passes the number and pass_key fields set by the login button listener
                        // just before the connectivity check.
                        login_send_json.execute(number, pass_key);

                    }else {

                        wifiDisableAlert(getResources().getString(R.string.no_internet));
                    }
                    break;
                //register the details of the user
                case REGISTER:
                    if(((String)msg.obj).trim().equalsIgnoreCase("true")){
                        RegistrationAsyncTask register_send_json=new RegistrationAsyncTask();
                        // Uses the name, number and mail_id fields captured by the sign-up button
                        // listener.
                        register_send_json.execute(name, number, mail_id);
                    }else {
                        wifiDisableAlert(getResources().getString(R.string.no_internet));
                    }
                    break;
            }
        }
    }


    /*
     * AsyncTask is made for sending the json object to server using HTTPpost method.
     * input:
     * mobile_number   string
     * pass_key        string
     * output:
     * pass_key        string
     */
    class LoginAsyncTask extends AsyncTask<String,String,String>{

        /**
         * One dialog per task instance; onPreExecute shows it and onPostExecute hides it on the UI
         * thread.
         */
        private final DfoeProgressDialog progressDialog = new DfoeProgressDialog(LoginActivity.this, "Login",
                R.layout.dfoe_progress_spinner, false);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Authentication in progress");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {


            HttpClient httpClient = new DefaultHttpClient();
            // With HttpClient, a connection timeout of 0 means no timeout, so connecting waits
            // until the network layer gives up.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),0);

            JSONObject jsonObject = new JSONObject();

            String json = null;
            try {
                // The base address is read from preferences, falling back to the ParamDefaults
                // value, and "login_details" is appended directly, so the stored base needs its
                // own trailing separator.
                HttpPost httpPost = new HttpPost(prefs.getString(ParamDefaults.SIGN_IN_ADDRESS_KEY, ParamDefaults.SIGN_IN_ADDRESS) + "login_details");

                // args[0] is the mobile number and args[1] the pass key, in the order given to
                // execute().
                jsonObject.put("mobile_number",args[0]);
                jsonObject.put("pass_key",args[1]);

                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
                httpPost.setEntity(stringEntity);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are appended without separators, so a multi-line reply arrives as one
                // joined string; this is harmless for JSON.
                for (String line = null; (line = reader.readLine()) != null;) {
                    stringBuilder.append(line);
                }
                // json is assigned only after the whole body is read, so any failure leaves it
                // null.
                json = stringBuilder.toString();

            }  catch (Exception e) {
                // Any network or JSON error is only printed here; onPostExecute handles the
                // resulting null.
                e.printStackTrace();
            }


            return json;
        }

        @Override
        protected void onPostExecute(final String json) {

            // Dismissed before parsing, so the spinner disappears even when the catch block shows
            // an alert.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Any exception from parsing, from a missing key or from the integer parse below
                // ends in the catch block, which shows the no-internet alert.
                JSONObject jsonObject = new JSONObject(json);
                String result_pass_key=jsonObject.getString("pass_key");
                /*
                 * case if data string matches with the data in server only then this code is executed
                 * For this data equals 'True'
                 */
                if (result_pass_key.equals("true")) {

                    /*
                     * here other returned data is parsed.
                     */
                    String check_user_type = jsonObject.getString("user_type");

                    // A non-numeric staff_or_student_id throws NumberFormatException, so a "true"
                    // reply with, say, "A12" is reported as no internet rather than as a login.
                    int reg_id = Integer.parseInt(jsonObject.getString("staff_or_student_id"));

                    // Nothing is written to preferences on this path; MainActivity receives the
                    // full reply string as the "json" extra.
                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    i.putExtra("json",json);
                    startActivity(i);
                    finish();

                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Username or password incorrect", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.getView().setBackgroundColor(Color.RED);
                    toast.show();
                }
            }catch (Exception e){

                e.printStackTrace();
                // The same alert covers network failures and malformed replies, because both reach
                // this block.
                wifiDisableAlert(getResources().getString(R.string.no_internet));
            }


            super.onPostExecute(json);
        }

    }



    /*
 * AsyncTask is made for sending the json object to server using HTTPpost method.
 * input:
 * name            string
 * mobile_number   string
 * mail_id         string
 * output:
 * pass_key        string
 */
    class RegistrationAsyncTask extends AsyncTask<String,String,String> {

        /**
         * Same spinner setup as in LoginAsyncTask, including the "Login" title; only the message
         * differs.
         */
        private final DfoeProgressDialog progressDialog = new DfoeProgressDialog(LoginActivity.this, "Login",
                R.layout.dfoe_progress_spinner, false);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Registration in progress");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {


            HttpClient httpClient = new DefaultHttpClient();
            // 0 disables the connection timeout, the same as in LoginAsyncTask.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 0);

            JSONObject jsonObject = new JSONObject();

            String json = null;
            try {

                /**
                 * * Getting the mac-address of the device
                 * */
                WifiManager wifiManager =
                        (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = null;
                wifiInfo = wifiManager.getConnectionInfo();
                // The device's wifi MAC address, as reported by WifiManager, is sent under
                // "device_mac_address".
                String macAddress = wifiInfo.getMacAddress();

                /**
                 * * Getting the android version of the device
                 * */
                String os_brand = Build.BRAND;
                String os_model = Build.MODEL;
                String os_version = Build.VERSION.RELEASE;
                int os_sdk = Build.VERSION.SDK_INT;

                // Registration posts to the same "login_details" endpoint as login; the server
                // tells them apart by the fields sent.
                HttpPost httpPost = new HttpPost(prefs.getString(ParamDefaults.SIGN_IN_ADDRESS_KEY, ParamDefaults.SIGN_IN_ADDRESS) + "login_details");

                // args follow the execute() order: name, mobile number, mail id.
                jsonObject.put("name", args[0]);
                jsonObject.put("mobile_number", args[1]);
                jsonObject.put("mail_id", args[2]);
                // Device details are joined as brand plus the model in parentheses.
                jsonObject.put(ParamDefaults.DEVICE_DETAILS, os_brand + " (" + os_model + ")");
                jsonObject.put("device_mac_address", macAddress);
                // OS text is OS_TYPE, the release name, then the SDK level in parentheses, for
                // example "<OS_TYPE> 7.0 (24)".
                jsonObject.put(ParamDefaults.REQUEST_PARAMS_OS_VERSION, ParamDefaults.OS_TYPE + " " + os_version + " (" + os_sdk + ")");

                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(stringEntity);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null; ) {
                    stringBuilder.append(line);
                }
                // Stays null if any step above throws, which sends onPostExecute into its catch
                // block.
                json = stringBuilder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }


            return json;
        }

        @Override
        protected void onPostExecute(final String app_pass_key) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // The parameter holds the whole reply body, not only the pass key; parsing
                // failures go to the catch block.
                JSONObject jsonObject = new JSONObject(app_pass_key);
                final String result_pass_key = jsonObject.getString("pass_key");

                // A dialog for typing the pass key; its verify listener compares the typed text
                // with the pass_key from this reply.
                final Dialog dialog_pass= new Dialog(LoginActivity.this);
                dialog_pass.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_pass.setContentView(R.layout.pass_key_verification_layout);



                final EditText pass_key_reg= (EditText) dialog_pass.findViewById(R.id.reg_passKey);
                final Button pass_verify= (Button) dialog_pass.findViewById(R.id.pass_key_verify);
                final Button pass_cancel= (Button) dialog_pass.findViewById(R.id.pass_key_cancel);

                pass_verify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An exact, case-sensitive match of the typed text against the server
                        // value is required.
                        if(result_pass_key.equals(pass_key_reg.getText().toString())){
                            SharedPreferences.Editor editor = prefs.edit();
                            // Stores the activity's number field, set by the sign-up listener,
                            // together with the verified pass key, so the next onCreate skips the
                            // forms.
                            editor.putString("mobile_number",number);
                            editor.putString("pass_key",result_pass_key);
                            // commit() writes synchronously, so the values are saved before
                            // MainActivity starts.
                            editor.commit();
                            dialog_pass.dismiss();
                            Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        }else {
                            // On a mismatch the dialog is closed first, then the warning alert is
                            // shown.
                            dialog_pass.dismiss();
                            wifiDisableAlert("Please enter a valid Mobile Number and corresponding Pass-Key");

                        }
                    }
                });

                /*
                 * case if data string matches with the data in server only then this code is executed
                 * For this data equals 'True'
                 */
                if (result_pass_key.equals("true")) {

                    /*
                     * here other returned data is parsed.
                     */
                    String check_user_type = jsonObject.getString("user_type");
                    // As in login, a non-numeric id throws and is reported through the no-internet
                    // alert.
                    int reg_id = Integer.parseInt(jsonObject.getString("staff_or_student_id"));
                    // isNull is true for a missing key as well as for a JSON null, so getString
                    // only runs when "mdm" has a real value.
                    if(!jsonObject.isNull("mdm")) {
                        String mdm = jsonObject.getString("mdm");
                    }

                    /**
                     * Code for creating a folder on the device with name 'DFOE'.
                     */
                    final File dir = new File(ParamDefaults.CONTENTDIRECOTY);
                    // mkdir creates only the last directory of the path, and its boolean result is
                    // not checked.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }

                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    // MainActivity receives the full registration reply as the "json" extra, the
                    // same as after login.
                    i.putExtra("json",app_pass_key);
                    startActivity(i);
                    finish();

                }else{
                    // Reached when pass_key is anything but "true", such as a generated key; this
                    // path shows the incorrect-credentials toast.
                    Toast toast = Toast.makeText(getApplicationContext(), "Username or password incorrect", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.getView().setBackgroundColor(Color.RED);
                    toast.show();
                }
            }catch (Exception e){

                e.printStackTrace();
                wifiDisableAlert(getResources().getString(R.string.no_internet));
            }


            super.onPostExecute(app_pass_key);
        }

    }


    /*
 * Setting the values of gui elements
 * registration button
 *    --validates name, number and mail id; with a valid mail id the details are stored in preferences,
 *      without one the user may confirm to request a passkey from the server.
 * Login button
 *    --validates mobile-number and passkey, then checks connectivity and sends them to the server.
 */
    public void setGui(){
        //For new users
        submit_reg.setOnClickListener(new OnClickListener() {
            // Checks run in order (name, then number, then mail id), and only the first failing
            // one is reported per click.
            public void onClick(View v) {

                name=name_reg.getText().toString();
                number=number_reg.getText().toString();
                mail_id=mail_id_reg.getText().toString();


                // Only an exactly empty name fails; a name of only spaces passes.
                if(name.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Alert...");
                    builder.setMessage("Please Enter a Valid Name...");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                    // An empty name is reported twice, once by the alert and once by a toast.
                    Toast.makeText(LoginActivity.this,"Please Enter a Valid Name...", Toast.LENGTH_LONG).show();
                    name_reg.setSelected(true);
                }else if(number.toString().length()!=10){
                    // Only the character count is checked: "9876543210" passes, while "98765" (5)
                    // and "+919876543210" (13) fail.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Alert...");
                    builder.setMessage("Please Enter a Valid Mobile Number Without country code");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    number_reg.setSelected(true);
                    Toast.makeText(LoginActivity.this,"Please Enter a Valid Mobile Number Without country code", Toast.LENGTH_LONG).show();
                }else if(!(mail_id.contains("@"))){
                    /**
                     * No valid mail id: on OK, check connectivity and then
                     * send the details to the server to request a passkey.
                     */
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Alert...");
                    builder.setMessage("Email-id will be necessary for recovery of you account.\n press CANCEL to enter Email-id or OK to proceed ");
                    // OK starts the connectivity check with code 2 (REGISTER), which leads to
                    // RegistrationAsyncTask when the check reports "true".
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(LoginActivity.this,"Send data to server for passkey", Toast.LENGTH_LONG).show();
                            ConnectionDetector login=new ConnectionDetector(LoginActivity.this,2);
                            login.execute();
                            dialog.dismiss();
                        }
                    });
                    // CANCEL only selects the mail field and closes the dialog, so the user can
                    // type a mail id and press submit again.
                    builder.setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mail_id_reg.setSelected(true);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else{

                    // A mail id containing "@" skips the server entirely; the details are saved
                    // locally and no pass key is stored.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("mobile_number",number);
                    editor.putString("name",name);
                    editor.putString("mail_id",mail_id);
                    editor.commit();
                    Toast.makeText(LoginActivity.this,"Details saved", Toast.LENGTH_LONG).show();
                    // LauncherActivity is opened here, not MainActivity, and finish() removes the
                    // form from the back stack.
                    Intent intent = new Intent(LoginActivity.this,LauncherActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                }
            }
        });
        //for existing users
        submit_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the shared number and pass_key fields that LoginTaskHandler passes to
                // LoginAsyncTask.
                number=number_login.getText().toString();
                pass_key=passkey_login.getText().toString();

                // The same 10-character rule as registration, but without the toast.
                if(number.toString().length()!=10){
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Alert...");
                    builder.setMessage("Please Enter a Valid Mobile Number Without country code");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    number_login.setSelected(true);
                }else if(pass_key.toString().length()==0){
                    // Only an empty pass key is rejected; its length and content are left to the
                    // server.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("Alert...");
                    builder.setMessage("PassKey can not be left blank");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    passkey_login.setSelected(true);
                }else {
                    /**
                     * Check connectivity, then send the login details to the server.
                     */
                    ConnectionDetector login=new ConnectionDetector(LoginActivity.this,1);
                    login.execute();

                }

            }
        });
    }

    /**
     * Opens LauncherActivity; CLEAR_TOP with SINGLE_TOP reuses an existing instance on the back
     * stack and clears the activities above it, instead of stacking a new copy.
     */
    public void start_MainActivity(View v){
        Intent i=new Intent(this,LauncherActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }
}
