/*
 * Shows the More menu: rows that open the about-us and feedback screens, a row that starts an
 * update check, and an exit button. setUpViews, called from onCreate, binds these views and routes
 * their clicks to onClick, which switches on the view id. Exit asks for confirmation first and
 * then calls ScreenManager.popAllActivity, which works on the activities that this and other
 * screens register through pushActivity.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AppCheckUpdate;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;

public class MoreFirst extends Activity implements View.OnClickListener {
    private static final String TAG = "newsFirst";
    private TextView tvtitle = null;
    private LinearLayout layaboutus = null;
    private LinearLayout laycheckupdate = null;
    private LinearLayout layfeedback = null;
    private Button btnexit = null;
    private LinearLayout initloading = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layaboutus:
                // Opened with the application context; MoreFeedbackFirst registers itself with
                // ScreenManager in its own setup.
                startActivity(new Intent(getApplicationContext(), MoreAboutUsFirst.class));
                break;
            case R.id.laycheckupdate:
                // A new checker is built on each click with this activity and the company code
                // resource, and it receives initloading. That call is the only use of the panel in
                // this class.
                AppCheckUpdate acUpdate = new AppCheckUpdate(this, getString(R.string.company_code));
                acUpdate.launchUpdate(initloading, true);
                break;
            case R.id.layfeedback:
                startActivity(new Intent(getApplicationContext(), MoreFeedbackFirst.class));
                break;
            case R.id.btnexit:
                try {
                    // Title and message come from string resources. Any exception while building
                    // or showing the dialog is caught and printed, which leaves the screen open
                    // with no prompt.
                    AlertDialog.Builder alertbBuilder = CustomFunction.setAlertDialog(this,
                            R.string.operate_tip,
                            R.string.exit_msg);

                    alertbBuilder.setPositiveButton(getString(R.string.confirm),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 这里需要关闭掉所有的activity了
                                    ScreenManager.getScreenManager().popAllActivity();
                                }
                            });
                    alertbBuilder.setNegativeButton(getString(R.string.cancel),
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only closes the dialog and leaves the activity list
                                    // as it was.
                                    dialog.dismiss();
                                }
                            });
                    // Show the dialog
                    alertbBuilder.show();
                } catch (Exception ex) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "MoreFirst:onClick", ex.getMessage()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_first);
        setUpViews();
    }

    private void setUpViews() {
        // pushActivity runs on every onCreate, so a recreated instance of this screen is pushed
        // again.
        ScreenManager.getScreenManager().pushActivity(this);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        tvtitle.setText(getString(R.string.more_first_title));
        layaboutus = (LinearLayout) findViewById(R.id.layaboutus);
        layaboutus.setOnClickListener(this);
        laycheckupdate = (LinearLayout) findViewById(R.id.laycheckupdate);
        laycheckupdate.setOnClickListener(this);
        layfeedback = (LinearLayout) findViewById(R.id.layfeedback);
        layfeedback.setOnClickListener(this);
        btnexit = (Button) findViewById(R.id.btnexit);
        btnexit.setOnClickListener(this);
        initloading = (LinearLayout) findViewById(R.id.initloading);
    }
}
