package app.lantania;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BaseActivityController;
import app.drawables.ViewIds;
import app.screens.PrintFromPhotosFragment;

import com.dranotia.mobile.print.mobileprintcore.activity.lantania.PrintFromPhotosActivity;

public class PhotosPresenter extends BaseActivityController {
    private PrintFromPhotosActivity activity;


    public PhotosPresenter(Context context) {
        super(context);
        super.context = context;
        this.activity = (PrintFromPhotosActivity) context;
    }

    public void onResume() {}

    @Override
    public void onClickCustomComp(View v) {
        int id = v.getId();

        // Only the fragment in the content container decides whether the start-container tap means
        // back.
        Fragment currentFragment = activity.z0().i0(ViewIds.frag_content_container);

        if (currentFragment instanceof PrintFromPhotosFragment && id == ViewIds.rlStartContainer) {
            activity.onBackPressed();
        }

    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
    }

    /**
     * Lets the user pick any image type through the system picker.
     */
    public void openPhotoPicker() {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The result comes back to the activity with request code 1, which its result handling
            // must match.
            activity.startActivityForResult(intent, 1);
    }
}
