/*
 * Lets the user pick one image from the device's gallery and hands it to the print screen.
 * prepareLayout shows the album list fragment, openPhotoPicker launches the system picker with
 * request code 1, and onActivityResult turns a successful pick into a print Intent and closes this
 * activity.
 */
package app.lantania;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BaseActivityController;
import app.drawables.ViewIds;
import app.printer.PrintIntents;
import app.screens.PrintFromPhotosFragment;

import com.dranotia.mobile.print.mobileprintcore.activity.lantania.PrintFromPhotosActivity;

public class PhotosPresenter extends BaseActivityController {
    private PrintFromPhotosActivity activity;


    /**
     * Casting the context means this presenter works only when hosted by PrintFromPhotosActivity.
     */
    public PhotosPresenter(Context context) {
        super(context);
        super.context = context;
        this.activity = (PrintFromPhotosActivity) context;
    }

    public void onResume() {}

    /**
     * Puts the album list into the content container, where onClickCustomComp looks for it.
     */
    public void prepareLayout() {
        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            fragmentManager.beginTransaction().replace(ViewIds.frag_content_container, new PrintFromPhotosFragment()).commit();
        }
    }

    /**
     * The picked photos go to the print screen; the album list stays when the pick is cancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches openPhotoPicker; only the single URI from getData() is forwarded,
        // wrapped in a one-element array.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            activity.startActivity(PrintIntents.lantaNiaIntent(activity, data, new Uri[]{data.getData()}, "Photos"));
            // Finishing removes this activity from the back stack, so back from the print screen
            // skips it.
            activity.finish();
        }
    }

    @Override
    public void onClickCustomComp(View v) {
        int id = v.getId();

        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container);

        if (currentFragment instanceof PrintFromPhotosFragment && id == ViewIds.rlStartContainer) {
            activity.onBackPressed();
        }

    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
    }

    public void openPhotoPicker() {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The result comes back to the activity's onActivityResult with request code 1.
            activity.startActivityForResult(intent, 1);
    }
}
