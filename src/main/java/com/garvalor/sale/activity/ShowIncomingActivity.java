/*
 * Shows an incoming-call screen over the lock screen with the caller's number and the contact and
 * account names read from static fields of PhoneService. Its two buttons answer or end the ringing
 * call through PhoneService.telephony; ending the call also closes the screen, while answering
 * leaves it open.
 */
package com.garvalor.sale.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.service.PhoneService;

public class ShowIncomingActivity extends Activity implements OnClickListener {

    private static final String TAG = "ShowIncoming";

    private String callNumber = "";
    private String productName = "";
    private String count = "";
    private String amount = "";
    private String date = "";
    private TextView callingNumber;
    private TextView callingTime;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView payables;
    private TextView receivables;
    private TextView name;
    private TextView comp;
    private Button ok;
    private Button no;
    private TableLayout recordLayout;
    /**
     * Set to the current screen in onCreate so other code can reach it; this class never resets
     * it.
     */
    public static ShowIncomingActivity instance;
    String companyId = "";
    private int hour = 0;
    private int minute = 0;
    private int second = 0;

    protected static final int GUIUPDATEIDENTIFIER = 0x101;

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 来电时解除键盘锁
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        instance = this;
        // The launching intent must carry an extras bundle, otherwise getExtras returns null and
        // this line throws; the number comes from its callnumber entry.
        callNumber = getIntent().getExtras().getString("callnumber");
        setContentView(R.layout.incoming);

        callingNumber = (TextView) findViewById(R.id.callingNumber);

        name = (TextView) findViewById(R.id.accountName);
        // The names are read once from PhoneService statics, so they must be set before this
        // screen starts, and later changes to them are not shown.
        name.setText(PhoneService.CONTACTNAME);
        comp = (TextView) findViewById(R.id.accountComp);
        comp.setText(PhoneService.ACCOUNTNAME);

        ok = (Button) findViewById(R.id.ok);
        no = (Button) findViewById(R.id.no);
        ok.setOnClickListener(this);
        no.setOnClickListener(this);

        // to show the number as the default
        callingNumber.setText(callNumber);

    }

    @Override
    public void onClick(View v) {
        try {
            // Both buttons call into the telephony object; a RemoteException from either is only
            // printed, leaving the screen open and the call unchanged.
            if (v.getId() == R.id.ok) {
                // The answer button's background changes before the call is answered and is not
                // changed back.
                ok.setBackgroundResource(R.drawable.oking);// 接听背景图片
                // 选中按钮，调用接听电话，接听来电

                PhoneService.telephony.answerRingingCall();
            } else if (v.getId() == R.id.no) {
                // 选中按钮，调用挂断电话，挂断通话

                PhoneService.telephony.endCall();
                // Reached only if endCall returned without throwing, so a failed hang-up keeps the
                // screen visible.
                finish();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    class mHandler implements Runnable {
        @Override
        public void run() {
        }

    }

}
