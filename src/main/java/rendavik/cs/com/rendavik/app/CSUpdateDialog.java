/*
 * Shows an app-update prompt whose layout, back-key handling and button actions depend on mType: 1
 * offers optional update, later and close controls, while 2 shows a single update button and
 * blocks dismissal. The view setup method sizes the top panel from the screen width, binds every
 * button to this dialog's onClick, and fills in the remark text. Each update button passes mUrl to
 * UpdateAppVersion.downNewApk; the browser button passes it to ConfigUtil.openBrowser. mType is
 * read in view setup, onKeyDown and onClick, so it must not change after construction.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.BaseDialog;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.ConfigUtil;
import rendavik.cs.com.rendavik.util.UpdateAppVersion;

public class CSUpdateDialog extends BaseDialog {
    private Activity mActivity;
    private RelativeLayout top_ll;
    private LinearLayout no_force_update_ll;
    private ImageView close_iv;
    private Button noforce_updata_immediately_btn;
    private Button not_update_btn;
    private Button update_immediately_btn;
    private TextView update_browser_btn;
    private TextView update_dis_tv;
    /**
     * 更新地址
     */
    private String mUrl;
    /**
     * 更新说明
     */
    private String mRemark;
    /**
     * 更新类型：1 非强制更新，有关闭按钮；2 强制更新，无关闭按钮
     */
    private int mType;
    /**
     * Class.toString prefixes the name with "class ", so log lines carry the full name, for
     * example "class rendavik.cs.com.rendavik.app.CSUpdateDialog".
     */
    private String TAG = getClass().toString();

    public CSUpdateDialog(Activity ctx, String remark, String url, int type) {
        super(ctx, true);
        this.mActivity = ctx;
        this.mUrl = url;
        this.mRemark = remark;
        this.mType = type;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void findViewById() {
        // Overrides a no-argument hook and calls the inherited findViewById(int), which looks up
        // views in the layout that loadLayout sets.
        top_ll = findViewById(R.id.top_ll);

        int sreenWidthPxs = CommonUtil.getScreenWidth(getContext());

        int topw;

        // Tiers compare raw pixel width: at least 720 px gives 420 dp, at least 480 px gives 380
        // dp, and a narrower screen takes 90% of the width metric, so a 400 px screen gives 360
        // px.
        if (sreenWidthPxs >= 720) {
            topw = CommonUtil.dip2px(getContext(), 420);
        } else if (sreenWidthPxs >= 480) {
            topw = CommonUtil.dip2px(getContext(), 380);
        } else {
            topw = CommonUtil.getWidthMetrics(getContext()) * 9 / 10;
        }

        // Height is 1.2666667 times the width, truncated to int, so a 600 px width gives a height
        // of about 760 px.
        RelativeLayout.LayoutParams toplp = new RelativeLayout.LayoutParams(topw, (int) (topw * 1.2666667f));
        toplp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        top_ll.setLayoutParams(toplp);


        no_force_update_ll = findViewById(R.id.no_force_update_ll);//不强更
        update_dis_tv = findViewById(R.id.update_dis_tv);
        update_browser_btn = findViewById(R.id.update_browser_btn);
        update_immediately_btn = findViewById(R.id.update_immediately_btn);
        noforce_updata_immediately_btn = findViewById(R.id.noforce_updata_immediately_btn);
        not_update_btn = findViewById(R.id.not_update_btn);
        close_iv = findViewById(R.id.close_iv);

        update_immediately_btn.setOnClickListener(this);
        noforce_updata_immediately_btn.setOnClickListener(this);
        not_update_btn.setOnClickListener(this);
        close_iv.setOnClickListener(this);
        update_browser_btn.setOnClickListener(this);

        update_dis_tv.setText(mRemark);

        // Only 1 and 2 change visibility; any other type leaves the layout's default visibility.
        if (mType == 1) {//不强更
            update_immediately_btn.setVisibility(View.GONE);
            no_force_update_ll.setVisibility(View.VISIBLE);
            close_iv.setVisibility(View.VISIBLE);
        } else if (mType == 2) {//强更
            update_immediately_btn.setVisibility(View.VISIBLE);
            no_force_update_ll.setVisibility(View.GONE);
            close_iv.setVisibility(View.GONE);
        }

    }

    @Override
    protected void loadLayout() {
        this.setContentView(R.layout.cs_update_dialog);
    }

    /**
     * 后退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key when mType is 2 means a forced update can only leave through its
        // buttons.
        if (mType == 2 && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == update_immediately_btn) {
            // When ConfigUtil.isFastClick reports true the click is dropped, so a rapid second tap
            // does not start a second download.
            if (ConfigUtil.isFastClick()) return;
            //直接下载更新
            Log.i(TAG, "update_immediately_btn");
            new UpdateAppVersion(mActivity).downNewApk(mUrl);
            // A forced update keeps the dialog open and relabels the button as downloading; an
            // optional one closes at once.
            if (mType == 2) {
                update_immediately_btn.setBackgroundResource(R.drawable.update_btn3);
                update_immediately_btn.setText("下载中");
                update_immediately_btn.setTextColor(Color.WHITE);
            } else {
                dismiss();
            }
        } else if (v == noforce_updata_immediately_btn) {
            if (ConfigUtil.isFastClick()) return;
            //直接下载更新
            Log.i(TAG, "noforce_updata_immediately_btn");
            new UpdateAppVersion(mActivity).downNewApk(mUrl);
            dismiss();
        } else if (v == not_update_btn || v == close_iv) {
            //暂时不更新
            Log.i(TAG, "not_update_rl");
            dismiss();
        } else if (v == update_browser_btn) {
            //浏览器下载
            Log.i(TAG, "update_browser_btn");
            ConfigUtil.openBrowser(mActivity, mUrl);
            // The browser path also keeps a forced-update dialog open after handing the URL to the
            // browser.
            if (mType != 2) {
                dismiss();
            }
        }
    }
}
