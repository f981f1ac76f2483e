package ru.daldeno.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.daldeno.AppTestCase;
import ru.daldeno.R;
import ru.daldeno.screen.splash.SplashScreenActivity;
import ru.daldeno.screen.startTutorial.StartTutorialActivity;
import ru.daldeno.screen.welcome.WelcomeActivity;

/**
 * Starts the app from its launcher under Robolectric, its host here, with the server stand-in listening
 * and the device at the seed data's centre: the splash hands over to the tutorial (a first launch), whose
 * "continue" leads to the welcome screen. Prints each activity shown and saves its screen as a PNG under
 * target/screens. A start, not a test: `mvn -B -Pstart test`.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    private int shown;

    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = show(SplashScreenActivity.class);
        showing(splash);
        passTime(1000);

        StartTutorialActivity tutorial = showNext(StartTutorialActivity.class);
        showing(tutorial);
        click(tutorial, R.id.textContinue);

        showing(showNext(WelcomeActivity.class));
    }

    private void showing(Activity activity) throws Exception {
        System.out.println("Showing " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }
}
