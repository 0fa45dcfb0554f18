/*
 * Lets the user file a complaint against another user by picking one of three fixed reasons and
 * submitting it with the userId and token from the launching intent. Tapping a row stores its
 * label in content and highlights that row. Two position-keyed maps of row views let each tap turn
 * the other rows' colour and checkbox back off. Submit sends nothing until a reason is picked, and
 * a successful response disables the button and flags the user info as reported.
 */
package com.welvatro.ttdc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.ttdc.R;
import com.welvatro.ttdc.basic.BasicActivity;
import com.welvatro.ttdc.basic.BasicHttpInformation;

import java.util.HashMap;
import java.util.Map;

/**
 * 顺风车投诉页面
 */
public class ComplaintActivity extends BasicActivity {

    private TextView titleText;
    private ImageButton titleLeft;
    private Button titleRight;
    private ListView listView;
    private Button submitButt;
    private Intent intent;

    /**
     * A row's position indexes this array, so its order is both the display order and the text
     * sent as the complaint content.
     */
    private String[] nameStr = new String[]{"人身攻击", "泄露机密", "疑似诈骗"};

    /**
     * Text views (and, in mapsCheck, checkboxes) of rows that have been tapped, keyed by list
     * position. Only the first view seen for a position is stored, and the entries let a new tap
     * reset every other tapped row.
     */
    private Map<Integer, View> mapsText = new HashMap<>();
    private Map<Integer, View> mapsCheck = new HashMap<>();
    /**
     * Label of the selected reason. It stays null until a row is tapped, which is what the submit
     * check relies on, and a later tap replaces it.
     */
    private String content = null;


    private String userId;
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_complaint);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        intent = getIntent();
        // getStringExtra gives null for a missing extra, and these values are passed unchanged to
        // the complaint request.
        userId = intent.getStringExtra("userId");
        token = intent.getStringExtra("token");
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {

    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {

    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case REPORT_SAVE:
                showTextDialog("已投诉");
                submitButt.setEnabled(false);
                // Sets the reported flag on the static user info held by LookUserInofActivity to
                // "1", so the change outlives this screen.
                LookUserInofActivity.userInfo.setReported("1");
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case REPORT_SAVE:
                showTextDialog(baseResult.getMsg());
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BasicHttpInformation information = (BasicHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case REPORT_SAVE:
                showTextDialog("投诉失败检查一下下网络试试");
                break;
        }
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleRight = (Button) findViewById(R.id.button_title_right);
        listView = (ListView) findViewById(R.id.complait_list_view);
        submitButt = (Button) findViewById(R.id.complait_submit_butt);
    }

    @Override
    protected void setListener() {
        titleText.setText("投诉");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRight.setVisibility(View.GONE);

        // Each item_complait row shows the matching nameStr entry in its complait_text_name view.
        ArrayAdapter adapter = new ArrayAdapter<String>(mContext, R.layout.item_complait, R.id.complait_text_name, nameStr);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                content = nameStr[position];
                changeItemColor(view, position);
                changeItemCheck(view, position);
            }
        });

        submitButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // content is null until a row is tapped. After that the request goes out with the
                // token, the target user and the reason text.
                if (isNull(content)) {
                    showTextDialog("请选择投诉内容");
                    return;
                }
                getNetWorker().complaintUser(token, userId, content);
            }
        });
    }


    //item 改变 颜色
    public void changeItemColor(View view, int position) {
        TextView textView = (TextView) view.findViewById(R.id.complait_text_name);
        textView.setTextColor(Color.parseColor("#2ecc71"));

        if (mapsText.get(position) == null) {
            mapsText.put(position, textView);
        }

        // Every other stored row turns grey. For example, tapping position 2 and then position 0
        // leaves keys {0, 2} in the map, with row 0 green and row 2 grey.
        for (int i : mapsText.keySet()) {
            if (i != position) {
                if (mapsText.get(i) != null) {
                    TextView text = (TextView) mapsText.get(i);
                    text.setTextColor(Color.parseColor("#666666"));
                }
            }
        }
    }

    //选择
    public void changeItemCheck(View view, int position) {
        // Same scheme as changeItemColor: the tapped row's box is checked and stored by position
        // if new, and every other stored box is cleared.
        CheckBox check = (CheckBox) view.findViewById(R.id.compliat_checkbox);
        check.setChecked(true);

        if (mapsCheck.get(position) == null) {
            mapsCheck.put(position, check);
        }
        for (int i : mapsCheck.keySet()) {
            if (i != position) {
                if (mapsCheck.get(i) != null) {
                    CheckBox box = (CheckBox) mapsCheck.get(i);
                    box.setChecked(false);
                }
            }
        }
    }
}
