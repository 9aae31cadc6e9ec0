/*
 * Shows the withdrawal history as five identical placeholder rows kept in maps and bound to the
 * withdraw_item row layout by a SimpleAdapter, and sizes the list container from the screen width.
 */
package com.valtaria.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valtaria.device.DeviceUtil;
import com.valtaria.quweileyuan.R;
import com.valtaria.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountLogActivity extends AppCompatActivity {

    private ListView listView;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> lists;
    private int withdrawIcon = R.drawable.withdraw_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_log);
        bindClick();

        lists = new ArrayList();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", withdrawIcon);
            map.put("stateText", "提现成功");
            map.put("createDate", "2023-03-10 12:00");
            map.put("amount", 0.3);
            lists.add(map);
        }
        // SimpleAdapter pairs each key with the view id at the same index: the drawable id fills
        // image1, and the Double amount is shown as its text, 0.3.
        adapter = new SimpleAdapter(
                this,
                lists,
                R.layout.withdraw_item,
                new String[] {"image","stateText","createDate","amount"},
                new int[] {R.id.image1, R.id.text1, com.kwad.sdk.R.id.text2, R.id.withdraw_amount}
        );
        listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);
    }

    void bindClick() {
        // 返回
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 屏幕适配
        LinearLayout withdrawLog = findViewById(R.id.withdrawLog);
        ViewGroup.LayoutParams withdrawLogParams = withdrawLog.getLayoutParams();
        // The height scales with screen width by 546/585, minus 70 dp. Multiplying before dividing
        // keeps integer precision: a width of 1080 gives 1080*546/585 = 1008 px before the 70 dp
        // is subtracted.
        withdrawLogParams.height = DeviceUtil.getWidth(this) * 546 / 585 - UIUtils.dip2px(this, 70);
        withdrawLog.setLayoutParams(withdrawLogParams);
    }
}
