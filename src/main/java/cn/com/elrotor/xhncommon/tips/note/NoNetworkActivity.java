/*
 * A screen opened from the no-network banner. It shows the common title bar with its title text, a
 * back arrow that closes the screen, and a hidden right button.
 */
package cn.com.elrotor.xhncommon.tips.note;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.elrotor.xhncommon.R;
import cn.com.elrotor.xhncommon.util.FontTextView;

public class NoNetworkActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private ImageButton rightButton;
    private FontTextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_left);
        rightButton = (ImageButton) findViewById(R.id.common_right);
        // These casts require activity_no_network to hold these ids with these widget types.
        titleView = (FontTextView) findViewById(R.id.common_center);
        titleView.setText("网络无法连接");
        backButton.setVisibility(View.VISIBLE);
        // INVISIBLE hides the right button but keeps its space in the title bar.
        rightButton.setVisibility(View.INVISIBLE);
        backButton.setImageResource(R.mipmap.icon_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow registers this listener, so its id is the only one handled.
        if (v.getId() == R.id.common_left) {
            finish();
        }
    }
}
