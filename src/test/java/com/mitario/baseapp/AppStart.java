package com.mitario.baseapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.main.landing.LandingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (run by `bash tools/run.sh start`, not by the
 * normal test run): launches DrawerFragmentActivity as Android would, lets the main looper and the
 * background work run, prints the action-bar title and the texts on screen, skips the tutorial as
 * a new user would, prints Home and saves a screenshot of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        DrawerFragmentActivity activity = App.start();
        App.run(3000);
        show(activity);
        if (App.state(activity) == LandingFragment.PageState.HELP_TUTORIAL) {
            System.out.println("-- skip --");
            App.tap(activity, R.id.skip);
            App.run(3000);
            show(activity);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }

    private static void show(DrawerFragmentActivity activity) {
        System.out.println("Action bar: " + App.title(activity));
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
