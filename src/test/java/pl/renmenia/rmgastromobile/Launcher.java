package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"; left out of normal test runs): starts the stand-in backend, then starts the app
 * as the launcher does, runs the auto-login the app asks for, prints what the first screen shows and writes its
 * picture to target/start.png (and with the drawer open to target/start-drawer.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.backend();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        Host.settle();
        LoginActivity autoLogin = Host.next(main, LoginActivity.class);
        Host.waitUntil("auto-login", autoLogin::isFinishing);
        Host.returnResult(main, autoLogin);

        NavigationView navigation = main.findViewById(R.id.navigation);
        System.out.println("Screen: " + main.getTitle() + " (" + launch.getComponent().getShortClassName() + ", "
                + main.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName() + ")");
        Menu menu = navigation.getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.append(items.length() == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
            }
        }
        System.out.println("Drawer: " + items);
        View header = navigation.getHeaderView(0);
        for (int id : new int[] {R.id.textViewUser, R.id.textViewCompany, R.id.textViewLogin}) {
            TextView text = header.findViewById(id);
            if (text.getVisibility() == View.VISIBLE) {
                System.out.println("Header: " + text.getText());
            }
        }

        picture(main, "target/start.png");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Host.settle();
        picture(main, "target/start-drawer.png");
    }

    private static void picture(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(path);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
