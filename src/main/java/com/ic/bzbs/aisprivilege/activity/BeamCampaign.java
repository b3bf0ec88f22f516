/*
 * Pushes a text payload to another device over Android Beam and switches the screen from a waiting
 * panel to a completed panel once the push is confirmed. When an NFC adapter exists, onCreate
 * registers this activity for both NDEF callbacks, and initialParam reads the payload
 * ("NFCWriteBack") and an NFCTag from the launching intent. createNdefMessage wraps the payload in
 * a single MIME record. onNdefPushComplete hands off to mHandler, which swaps the panels and
 * empties the payload. doGoToCloseBeam returns NextNFCTag as a result only after a completed push,
 * then finishes.
 */
package com.ic.bzbs.aisprivilege.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.ic.bzbs.aisprivilege.R;
import ic.buzzebeeslib.bean.NFCTag;

import java.nio.charset.Charset;

public class BeamCampaign extends Activity implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {

    private NfcAdapter mNfcAdapter;
    /**
     * The Message.what code that mHandler recognises as a completed push.
     */
    private static final int MESSAGE_SENT = 1;

    /**
     * Can be null if the launching intent has no "NFCWriteBack" extra. createNdefMessage checks
     * for that before using it.
     */
    private String gStrNFCWriteBack = "";

    private RelativeLayout gLayoutWait;
    private RelativeLayout gLayoutComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beam_campaign_main);

        // NeedFont
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/kit55p.ttf");
        TextView tvStatus = (TextView)findViewById(R.id.tvStatus);
        TextView tvCancel = (TextView)findViewById(R.id.tvCancel);
        TextView tvStatusComplete = (TextView)findViewById(R.id.tvStatusComplete);
        TextView tvClose = (TextView)findViewById(R.id.tvClose);
        tvStatus.setTypeface(font);
        tvCancel.setTypeface(font);
        tvStatusComplete.setTypeface(font);
        tvClose.setTypeface(font);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Without an adapter, no callbacks are registered. The wait panel then never switches and
        // the options menu is not inflated.
        if (mNfcAdapter == null) {
            Toast.makeText(getApplicationContext(), "NFC is not available on this device.", Toast.LENGTH_LONG).show();
        } else {
            // Register callback to set NDEF message
            mNfcAdapter.setNdefPushMessageCallback(this, this);

            // Register callback to listen for message-sent success
            mNfcAdapter.setOnNdefPushCompleteCallback(this, this);
        }

        gLayoutWait = (RelativeLayout)findViewById(R.id.layoutWait);
        gLayoutComplete = (RelativeLayout)findViewById(R.id.layoutComplete);

        initialParam();
    }

    private NFCTag paramNFCTag;
    private void initialParam() {
        Intent intent = getIntent();
        gStrNFCWriteBack =intent.getStringExtra("NFCWriteBack");
        paramNFCTag =(NFCTag) intent.getSerializableExtra("paramNFCTag");
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        Time time = new Time();
        time.setToNow();
        String tempText = "";
        // A null or empty payload is sent as an empty record instead of being skipped.
        if(gStrNFCWriteBack!=null&&!gStrNFCWriteBack.equals("")) {
            tempText = gStrNFCWriteBack;
        }

        // A single record under a fixed MIME type, which the receiving app has to declare in order
        // to pick it up.
        NdefMessage msg = new NdefMessage(new NdefRecord[] {
                createMimeRecord("application/com.samsung.privilege.android.beam", tempText.getBytes())
        });
        return msg;
    }

    @Override
    public void onNdefPushComplete(NfcEvent arg0) {
        // A handler is needed to send messages to the activity when this
        // callback occurs, because it happens from a binder thread
        mHandler.obtainMessage(MESSAGE_SENT).sendToTarget();
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread and may touch views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SENT:
                    gLayoutWait.setVisibility(View.GONE);
                    gLayoutComplete.setVisibility(View.VISIBLE);
                    // Emptying the payload means a second beam from the same screen sends an empty
                    // record.
                    gStrNFCWriteBack = "";

                    Toast.makeText(getApplicationContext(), "Done sent!", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Check to see that the Activity started due to an Android Beam
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            processIntent(getIntent());
        }

        AppEventsLogger.activateApp(getApplicationContext().getApplicationContext(), "FACEBOOK_APP_ID_PLACEHOLDER");
    }

    @Override
    public void onNewIntent(Intent intent) {
        // onResume gets called after this to handle the intent
        setIntent(intent);
    }

    /**
     * Reads the NDEF message from the intent.
     */
    void processIntent(Intent intent) {
        // Expects EXTRA_NDEF_MESSAGES with at least one entry. A missing extra throws
        // NullPointerException and an empty array throws ArrayIndexOutOfBoundsException.
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);
        // only one message sent during the beam
        NdefMessage msg = (NdefMessage) rawMsgs[0];
    }

    /**
     * Builds a TNF_MIME_MEDIA record with the MIME type encoded as US-ASCII bytes, an empty id and
     * the payload bytes unchanged.
     */
    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        NdefRecord mimeRecord = new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
        return mimeRecord;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The options menu is offered only when an NFC adapter exists.
        if (mNfcAdapter == null) {
            return super.onCreateOptionsMenu(menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.options, menu);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                // Opens the system Android Beam settings screen.
                Intent intent1 = new Intent(Settings.ACTION_NFCSHARING_SETTINGS);
                startActivity(intent1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void doGoToCloseBeam(View v) {
        // A result is set only when the complete panel is showing and a NextNFCTag exists. In
        // every other case the activity finishes without setting one, so the caller gets the
        // default RESULT_CANCELED.
        if(gLayoutComplete.getVisibility() == View.VISIBLE && (paramNFCTag!=null && paramNFCTag.NextNFCTag!=null)) {
            Uri uri = Uri.parse("content://someURI");
            // The result intent carries a fixed data URI, the NextNFCTag extra and
            // NEW_TASK|CLEAR_TOP flags for whoever reads the result.
            Intent intent = new Intent(null,uri);
            intent.putExtra("NextNFCTag", paramNFCTag.NextNFCTag);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
}
