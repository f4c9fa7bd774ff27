/*
 * Encodes a blank 40×20 PNG in memory with ImageIO and loads it through Glide with
 * CircleTransformation into a 100×100 ImageView. It waits for the drawable and checks that the
 * bitmap is 20×20: the picture's shorter side.
 */
package cn.com.elrotor.xhncommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.base.BaseFragmentActivity;

/** Glide loads a picture through CircleTransformation, as the avatar views do, and shows it cropped to a square of its shorter side. */
@RunWith(RobolectricTestRunner.class)
public class CircleTransformationTest {

    @Test
    public void avatarIsShownCroppedToTheShorterSide() throws Exception {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // 40 wide and 20 high: the shorter side, 20, gives the expected square.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        ImageView avatar = new ImageView(activity);
        // The view is larger than the picture, yet the result stays 20, not 100.
        activity.setContentView(avatar, new ViewGroup.LayoutParams(100, 100));

        Glide.with(activity).load(picture.toByteArray()).transform(new CircleTransformation(activity)).into(avatar);

        // Glide decodes off the main thread, so this polls until a drawable is set and fails if
        // none appears within the limit.
        assertTrue(AppHost.waitFor(() -> avatar.getDrawable() != null, 10000));
        // getCurrent() returns the drawable in use, which for a plain bitmap drawable is the
        // drawable itself.
        Bitmap shown = ((GlideBitmapDrawable) avatar.getDrawable().getCurrent()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }
}
