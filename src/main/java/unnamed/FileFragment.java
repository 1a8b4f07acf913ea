/*
 * Lists finished downloads by querying the download table for rows whose DId column is "0",
 * copying each row into a DownloadItem and handing the list to a new DownloadedFilesFragment
 * placed in this tab's own container. The list loads once the activity exists and again each time
 * the tab becomes visible to the user, and each load replaces the previous child fragment.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrolin.main.R;

import java.util.ArrayList;

/**
 * The Downloads screen's "File" tab: lists the finished downloads (rows whose DId is "0") through a
 * DownloadedFilesFragment, built afresh whenever the tab is shown.
 */
public class FileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        // The id lets showFiles replace the child fragment inside this container.
        layout.setId(R.id.fileContainer);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showFiles();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; that first load is left to
        // onActivityCreated.
        if (isVisibleToUser && getView() != null)
            showFiles();
    }

    void showFiles() {
        ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
        SQLiteDatabase db = new DownloadDatabaseHelper(getActivity()).getReadableDatabase();
        Cursor c = db.query(DownloadDatabaseHelper.downloadTable, null, DownloadDatabaseHelper.columnDId + "=?",
                new String[]{"0"}, null, null, null);
        while (c.moveToNext()) {
            DownloadItem item = new DownloadItem();
            item.title = c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnFileName));
            item.filePath = c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnFileLocation));
            item.thumbnailUrl = c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnFileIcon));
            // Size and download id are stored as text; a null or empty value keeps the item's 0.
            String total = c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnDataTotal));
            if (total != null && total.length() > 0)
                item.size = Long.parseLong(total);
            String downId = c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnDownId));
            if (downId != null && downId.length() > 0)
                item.downloadId = Long.parseLong(downId);
            items.add(item);
        }
        c.close();
        db.close();

        DownloadedFilesFragment fragment = new DownloadedFilesFragment();
        Bundle args = new Bundle();
        args.putSerializable(AppUtils.extraListData, items);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets this run after the state is saved without throwing, though
        // such a change is not kept in that saved state.
        getChildFragmentManager().beginTransaction().replace(R.id.fileContainer, fragment).commitAllowingStateLoss();
    }
}
