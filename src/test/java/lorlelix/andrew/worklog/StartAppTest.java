/*
 * Launches whatever activity the manifest marks as the app's launcher, as a home-screen tap would,
 * and records what that first screen shows. The single test resolves the activity, builds it
 * through its full setup lifecycle, then hands the window's root view to printTexts and the same
 * root, plus any latest dialog, to savePicture. Its only assertions are that exactly one launcher
 * exists and that the punch-in button is present and visible.
 */
package lorlelix.andrew.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part of the start: resolves the launcher activity from the manifest, starts it with external
 * storage mounted as on a device, prints the texts that the screen shows and saves its picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        // Set before the activity is built, so any storage check made during its setup already
        // sees a mounted volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.content.Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own manifest entries.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one match is required; two launchers would leave the choice ambiguous, so the
        // test fails instead of picking one.
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the decor view has
        // the real size that createBitmap in savePicture needs; it rejects a zero width or height.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // Null when no dialog was ever shown, and a dismissed one can still be returned, hence the
        // isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + activity.getTitle() + " ==");
        printTexts(root);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            printTexts(dialog.getWindow().getDecorView());
        }
        savePicture(root, dialog, new File("target/start.png"));

        View punchIn = activity.findViewById(R.id.button_punchIn);
        assertNotNull(punchIn);
        assertEquals(View.VISIBLE, punchIn.getVisibility());
    }

    /**
     * Pre-order walk: a hidden or gone view returns at once, so nothing inside it is printed;
     * views with empty text are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the screen and, where one shows, the dialog centred over a dimmed screen. */
    private static void savePicture(View root, Dialog dialog, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Alpha 120 of 255 darkens the whole screen before the dialog is drawn, so the dialog
            // itself is not dimmed.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            // Centres the dialog: a root 1080 wide and a dialog 800 wide give an offset of 140;
            // the 2f keeps half pixels.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            // Undoes the translate so the canvas is back in screen coordinates.
            canvas.restore();
        }
        // Creates target/ relative to the working directory; a false result when it already exists
        // is harmless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }
}
