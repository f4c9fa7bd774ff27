/*
 * Shows the edit screen: a title bar whose left button closes it, over a list backed by an
 * EditAdapter made with this activity.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;

/**
 * 编辑: the checkable rows of EditAdapter, opened from XiangWenMyActivity's edit button.
 */
public class EditActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangwen_edit);
        initCommonTitleBar(getString(R.string.xiangwen_my_edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar listener may be called for any of its buttons, and only the left
                // one acts here.
                if (v.getId() == R.id.common_left) {
                    finish();
                }
            }
        });
        ((ListView) findViewById(R.id.xiangwen_edit_list)).setAdapter(new EditAdapter(this));
    }
}
