/*
 * Lists the display names of the device's image buckets in the host fragment's album ListView.
 * setupAlbumList binds the list, creates a fresh name list with an ArrayAdapter over it, and only
 * then runs queryAlbums, if storage read permission is held. queryAlbums fills that same list
 * object from the media store. The pause, resume and destroy hooks do nothing.
 */
package app.screens;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.base.FragmentKeyboardHelper;
import app.base.BaseFragment;
import app.drawables.ViewIds;
import com.dranotia.mobile.print.mobileprintcore.core.PermissionHelper;

import java.util.ArrayList;

public class AlbumListPresenter extends FragmentKeyboardHelper {
    private ArrayList<String> bucketNames;
    private PrintFromPhotosFragment host;

    public AlbumListPresenter(BaseFragment fragment) {
        super(fragment);
        // The constructor throws ClassCastException unless the fragment is a
        // PrintFromPhotosFragment, whose photoList field setupAlbumList assigns.
        this.host = (PrintFromPhotosFragment)fragment;
    }

    // Collects the display names of the image buckets (one row per bucket).
    private void queryAlbums() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"bucket_id", "bucket_display_name", "datetaken", "_data"};
        // The selection closes and reopens the parentheses the provider wraps around it. The query
        // therefore becomes grouped by the first two projected columns, bucket_id and
        // bucket_display_name, giving one row per bucket, newest modified first.
        Cursor cursor = this.host.getActivity().managedQuery(uri, projection, "1) GROUP BY 1,(2", (String[])null, "date_modified DESC");
        Log.i("jom", " query count=" + cursor.getCount());
        if (cursor.moveToFirst()) {
            int nameColumn = cursor.getColumnIndex("bucket_display_name");
            int dateColumn = cursor.getColumnIndex("datetaken");
            // Cleared only when the cursor has rows, so an empty result leaves earlier names in
            // place.
            this.bucketNames.clear();

            do {
                String bucket = cursor.getString(nameColumn);
                Log.i("jom", " bucket=" + bucket + "  date_taken=" + cursor.getString(dateColumn));
                this.bucketNames.add(bucket);
            } while (cursor.moveToNext());
        }
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void setupAlbumList(View root) {
        PermissionHelper permissionHelper = new PermissionHelper();
        this.host.photoList = (ListView)root.findViewById(ViewIds.album_list);
        // queryAlbums adds to this list, so setupAlbumList must run first or bucketNames is still
        // null.
        this.bucketNames = new ArrayList();
        ArrayAdapter adapter = new ArrayAdapter(this.host.getActivity(), android.R.layout.simple_list_item_1, this.bucketNames);
        this.host.photoList.setAdapter(adapter);
        if (permissionHelper.hasStorageReadPermissionCompat(this.host.getActivity())) {
            this.queryAlbums();
        }

    }
}
