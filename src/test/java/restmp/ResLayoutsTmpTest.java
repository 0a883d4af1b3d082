package restmp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResLayoutsTmpTest {
    @Test
    public void inflateAll() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.setTheme(com.alvenor.hexchest.R.style.AppTheme);
        File dir = new File("target-res/layouts");
        dir.mkdirs();
        StringBuilder fails = new StringBuilder();
        for (Field f : com.alvenor.hexchest.R.layout.class.getFields()) {
            if (f.getName().startsWith("abc_") || f.getName().startsWith("notification_") || f.getName().startsWith("support_") || f.getName().startsWith("select_dialog") || f.getName().startsWith("custom_dialog") || f.getName().startsWith("ime_")) continue;
            try {
                FrameLayout parent = new FrameLayout(a);
                View v = LayoutInflater.from(a).inflate(f.getInt(null), parent, false);
                parent.addView(v);
                parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                parent.layout(0, 0, 480, 800);
                Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xFFFFFFFF);
                parent.draw(new Canvas(b));
                try (FileOutputStream o = new FileOutputStream(new File(dir, f.getName() + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                fails.append(f.getName()).append(": ").append(c).append('\n');
            }
        }
        System.out.println("LAYOUT-FAILS:\n" + fails);
    }
}
