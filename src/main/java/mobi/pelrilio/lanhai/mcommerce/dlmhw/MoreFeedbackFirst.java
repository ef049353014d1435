/*
 * Collects a feedback message, with an optional name and contact, and posts it to the
 * "/itemedit/message" path through AsyncHandleData. onCreate inflates the layout, and setUpViews
 * binds the widgets that onClick and saveFeedback later read, so it must run before any click. A
 * submit click checks the text and calls saveFeedback. The anonymous callback in saveFeedback
 * shows and hides the shared initloading panel and turns the reply into a success or failure
 * toast.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;

public class MoreFeedbackFirst extends Activity implements View.OnClickListener {
    private static final String TAG = "MoreFeedbackFirst";
    private Button btnleft = null;
    private TextView tvtitle = null;
    private EditText etcontent = null;
    private EditText etname = null;
    private EditText etcontact = null;
    private Button btnsubmit = null;
    /**
     * Loading panel that the request callback shows and hides; its null checks allow for a layout
     * without the panel, since findViewById then returns null.
     */
    private LinearLayout initloading = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnleft:
                this.finish();
                break;
            case R.id.btnsubmit:
                // 1.获取一下客户端的信息
                String content = etcontent.getText().toString().trim();
                String name = etname.getText().toString().trim();
                String contact = etcontact.getText().toString().trim();
                // 2.判断一下信息是否符合条件？
                if (content.equals("")) {
                    CustomFunction.CustomToast(getApplicationContext(), getString(R.string.more_feedback_first_content_empty_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Name and contact are not checked, so either may reach the request as an empty
                // string.
                saveFeedback(getApplicationContext(), content, name, contact);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_feedback_first);
        setUpViews();
    }

    private void setUpViews() {
        // Adds this screen to the activities that ScreenManager.popAllActivity works on; MoreFirst
        // calls popAllActivity from its exit dialog.
        ScreenManager.getScreenManager().pushActivity(this);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        tvtitle.setText(getString(R.string.more_first_feedback));
        btnleft = (Button) findViewById(R.id.btnleft);
        btnleft.setOnClickListener(this);
        btnleft.setVisibility(View.VISIBLE);
        etcontent = (EditText) findViewById(R.id.etcontent);
        etname = (EditText) findViewById(R.id.etname);
        etcontact = (EditText) findViewById(R.id.etcontact);
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        btnsubmit.setOnClickListener(this);
        initloading = (LinearLayout) findViewById(R.id.initloading);
    }

    /**
     * telephone receives the contact field's text. Every submission from this screen carries the
     * same localized title and the fixed category value; only content, person and telephone vary.
     */
    private void saveFeedback(final Context context, String content, String name, String telephone) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", context.getString(R.string.more_first_feedback));
        params.put("category", "-2");
        params.put("content", content);
        params.put("person", name);
        params.put("telephone", telephone);

        DataHandlerCallBack callBack = new DataHandlerCallBack() {
            @Override
            public void initProgressBar() {
                // Visibility is changed only when it differs from the target state.
                if (initloading != null && initloading.getVisibility() != View.VISIBLE) {
                    initloading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void handleEmptyData() {
                // Empty data only hides the panel and shows no toast, so the user sees no result
                // message in this case.
                if (initloading != null && initloading.getVisibility() != View.GONE) {
                    initloading.setVisibility(View.GONE);
                }
            }

            @Override
            public void handleData(String delete, int pageIndex, int pageSize, int recordCount,
                                   List<HashMap<String, String>> data) {
                try {
                    // Only the first row is read. A null or empty list, or a row without a
                    // "return" key, throws here or at the trim below; the catch prints the error
                    // and no toast appears.
                    HashMap<String, String> item = data.get(0);
                    if (null != item && !item.isEmpty()) {
                        String flag = item.get("return").trim();
                        // This is an exact match after trimming, so " success " counts as success,
                        // while "SUCCESS" or any other value shows the failure toast.
                        if (flag.equals("success")) {
                            CustomFunction.CustomToast(context, context.getString(R.string.more_feedback_first_button_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            CustomFunction.CustomToast(context, context.getString(R.string.more_feedback_first_button_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "saveFeedback:handleData", ex.getMessage()));
                } finally {
                    // Runs whether or not reading the reply failed, so the list passed in is empty
                    // after this handler returns.
                    if (null != data && !data.isEmpty()) {
                        data.clear();
                    }
                }
            }

            @Override
            public void hideProgressBar() {
                if (initloading != null && initloading.getVisibility() != View.GONE) {
                    initloading.setVisibility(View.GONE);
                }
            }
        };

        // AsyncHandleData is given the request path and the callback above, and execute receives
        // the parameter map.
        AsyncHandleData hData = new AsyncHandleData(context, "/itemedit/message", callBack, null, null, null, true);
        hData.execute(params);
    }
}
