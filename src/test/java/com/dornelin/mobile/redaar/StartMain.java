package com.dornelin.mobile.redaar;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The start example: starts the server stand-in and Main on a device with Play services and a
 * location fix (-Dlat and -Dlon, Ljubljana by default), saves target/main.png and prints the
 * texts shown. Run with: mvn -q test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartMain {

    @Test
    public void start() throws Exception {
        Device.startServer();
        Device.installPlayServices();
        // A -Dlat or -Dlon that is not a number throws NumberFormatException here, before Main
        // starts.
        Device.fix(Double.parseDouble(System.getProperty("lat", "46.0514")), Double.parseDouble(System.getProperty("lon", "14.5060")));
        Main main = Robolectric.setupActivity(Main.class);
        View window = main.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so this needs the decor view laid
        // out by setupActivity.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        // FileOutputStream fails if there is no target folder in the working directory, so run
        // this from the project root as the class comment shows.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main.png; texts shown:");
        printTexts(window);
    }

    /**
     * Depth first; a view that is not VISIBLE is skipped along with all its children, and empty
     * texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
