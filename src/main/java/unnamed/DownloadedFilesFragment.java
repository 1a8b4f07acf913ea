/*
 * Shows finished downloads in a RecyclerView and lets the user open, share or delete each one.
 * onCreateView reads the list from the arguments and binds it through DownloadAdapter, or shows an
 * empty-state text when the list is empty. Each row gets a thumbnail loaded by Glide over a
 * placeholder chosen from words in the title. Tapping a row opens its file, while a long press or
 * the row's more button opens an options dialog with play, share and delete. Delete asks for
 * confirmation and whether to remove the file too, keeping that choice in a field shared by every
 * row.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrolin.main.R;
import com.zenrolin.main.application.PWApplication;

import java.util.ArrayList;

/**
 * Lists finished downloads. Its arguments must hold an ArrayList of DownloadItem under
 * AppUtils.extraListData, or onCreateView throws.
 */
public class DownloadedFilesFragment extends Fragment{
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    DownloadAdapter adapter;
    /**
     * Replaced by the list from the arguments in onCreateView; the adapter keeps the same list
     * object, not a copy.
     */
    ArrayList<DownloadItem> downloads = new ArrayList<DownloadItem>();
    /**
     * Holds the checkbox state of the open delete dialog; every row's dialog writes the same
     * field, and it is read when OK is pressed.
     */
    boolean alsoDeleteFile = false;
    TextView emptyView;

    public DownloadedFilesFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloaded_filedetail_frag, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (TextView) view.findViewById(R.id.tvNodata);
        // Hidden first and shown only when the list turns out to be empty.
        emptyView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        downloads = (ArrayList<DownloadItem>) getArguments().getSerializable(AppUtils.extraListData);
        adapter = new DownloadAdapter(downloads);
        // With no items the adapter is never attached, so the empty-state text is the only
        // content.
        if (downloads.size() > 0)
            recyclerView.setAdapter(adapter);
        else emptyView.setVisibility(View.VISIBLE);

        return view;
    }



    /**
     * Caches the row's views so binding does not look them up again for each item.
     */
    class DownloadItemHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView size;
        ImageView moreButton, icon;
        RelativeLayout root;

        public DownloadItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.download_title);
            size = (TextView) view.findViewById(R.id.download_size);
            root = (RelativeLayout) view.findViewById(R.id.relRootView);
            moreButton = (ImageView) view.findViewById(R.id.ivMore);
            icon = (ImageView) view.findViewById(R.id.ivDownloadedIcon);
        }
    }

    /**
     * Binds DownloadItem entries to rows of one view type; every holder it creates is a
     * DownloadItemHolder, which the cast when binding depends on.
     */
    class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<DownloadItem> items;

        public DownloadAdapter(ArrayList<DownloadItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The inflater comes from the Activity, so the fragment must be attached while rows
            // are created.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.downloaded_list_item, viewGroup, false);
            return new DownloadItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The item is final because the click listeners created below capture it, and each
            // keeps the item of the row it was bound with.
            final DownloadItem item = items.get(position);
            DownloadItemHolder holder = (DownloadItemHolder) viewHolder;
            holder.title.setText(item.title);
            // The byte count is turned into readable text by AppUtils.formatFileSize.
            holder.size.setText(AppUtils.formatFileSize(getActivity(), item.size));

            Drawable placeholder = null;
            // Checked in order on the lowercased title, first match wins: "Music Video" contains
            // "music" and gets the music placeholder, "Holiday Video" gets the video one, and a
            // title matching no listed word gets the mixed placeholder.
            if (item.title.toLowerCase().contains("music") || item.title.toLowerCase().contains("ringtone") || item.title.toLowerCase().contains("mp3"))
                placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.music_placeholder, null);
            else if (item.title.toLowerCase().contains("video") || item.title.toLowerCase().contains("mp4") || item.title.toLowerCase().contains("3gp") || item.title.toLowerCase().contains("video song") || item.title.toLowerCase().contains("pc") || item.title.toLowerCase().contains("avi"))
                placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.videos_placeholder, null);
            else
                placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.mix_placeholder, null);

            // The placeholder shows until the thumbnail loads, and stays if it fails.
            Glide.with(getActivity())
                    .load(
                            item.thumbnailUrl
                    )
                    .centerCrop()
                    .crossFade()
                    .placeholder(placeholder)
                    .into(holder.icon);

            // Builds a fresh options dialog on each press; nothing about the dialog is kept
            // between presses.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The three options are found by id in this layout, so each id must exist
                    // there or the listener setup below fails.
                    dialog.setContentView(R.layout.popup_file_option);
                    TextView playFile = (TextView) dialog.findViewById(R.id.tvFilePlay);
                    TextView shareFile = (TextView) dialog.findViewById(R.id.tvFileShare);
                    TextView deleteFile = (TextView) dialog.findViewById(R.id.tvFileDelete);

                    playFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Dismissing first closes the options dialog before the file viewer
                            // opens.
                            AppUtils.openFile(getActivity(), item.filePath);
                        }
                    });

                    shareFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            String realPath = item.filePath;
                            // The stored path is parsed as is and sent both as the intent's data
                            // and as the stream extra.
                            Uri uri = Uri.parse(item.filePath);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            // Matching is by substring anywhere in the path and the first branch
                            // wins: "/a/song.mp3" gets "audio/x-wav", a ".png" gets "image/jpeg",
                            // and "x.zip.mp4" matches ".zip" first and is shared as
                            // "application/zip".
                            if (realPath.toString().contains(".zip") || realPath.toString().contains(".rar")) {
                                share.setDataAndType(uri, realPath.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
                            } else if (realPath.toString().contains(".wav") || realPath.toString().contains(".mp3")) {
                                share.setDataAndType(uri, "audio/x-wav");
                            } else if (realPath.toString().contains(".gif")) {
                                share.setDataAndType(uri, "image/gif");
                            } else if (realPath.toString().contains(".jpg") || realPath.toString().contains(".jpeg") || realPath.toString().contains(".png")) {
                                share.setDataAndType(uri, "image/jpeg");
                            } else if (realPath.toString().contains(".txt")) {
                                share.setDataAndType(uri, "text/plain");
                            } else if (realPath.toString().contains(".3gp") || realPath.toString().contains(".mpg") || realPath.toString().contains(".mpeg") || realPath.toString().contains(".mpe") || realPath.toString().contains(".mp4") || realPath.toString().contains(".avi")) {
                                share.setDataAndType(uri, "video/*");
                            } else {
                                share.setDataAndType(uri, "file/*");
                            }
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            // The chooser lets the user pick the receiving app each time; its
                            // title is "Share With".
                            startActivity(Intent.createChooser(share, "Share With"));
                        }
                    });

                    deleteFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Reset because the checkbox below starts unchecked; without it a
                            // choice from an earlier dialog would carry over.
                            alsoDeleteFile = false;
                            final CharSequence choices[] = new CharSequence[]{"Also Delete File"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle("Delete Download");

                            // A single checkbox; passing null for the checked states means it
                            // opens unchecked.
                            builder.setMultiChoiceItems(choices, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    if (isChecked)
                                        alsoDeleteFile = true;
                                    else alsoDeleteFile = false;
                                }
                            })
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The record's id is passed narrowed to int, together
                                            // with the checkbox choice and the path, to the
                                            // application's download service.
                                            PWApplication.getInstance().downloadService.deleteDownloadRecord((int) item.downloadId,
                                                    alsoDeleteFile, item.filePath);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Cancel only closes the dialog; nothing is deleted
                                                    // and the list is left as it was.
                                                    dialog.dismiss();
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });

                    dialog.show();
                }
            });

            // A plain tap skips the dialog and opens the file straight away.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openFile(getActivity(), item.filePath);
                }
            });

            // Builds the same options dialog as the more button, with the same play, share and
            // delete actions.
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_file_option);
                    TextView playFile = (TextView) dialog.findViewById(R.id.tvFilePlay);
                    TextView shareFile = (TextView) dialog.findViewById(R.id.tvFileShare);
                    TextView deleteFile = (TextView) dialog.findViewById(R.id.tvFileDelete);

                    playFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            AppUtils.openFile(getActivity(), item.filePath);
                        }
                    });

                    shareFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            String realPath = item.filePath;
                            Uri uri = Uri.parse(item.filePath);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            // Same type matching as the more button's share: substring match on
                            // the whole path, first matching branch wins.
                            if (realPath.toString().contains(".zip") || realPath.toString().contains(".rar")) {
                                share.setDataAndType(uri, realPath.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
                            } else if (realPath.toString().contains(".wav") || realPath.toString().contains(".mp3")) {
                                share.setDataAndType(uri, "audio/x-wav");
                            } else if (realPath.toString().contains(".gif")) {
                                share.setDataAndType(uri, "image/gif");
                            } else if (realPath.toString().contains(".jpg") || realPath.toString().contains(".jpeg") || realPath.toString().contains(".png")) {
                                share.setDataAndType(uri, "image/jpeg");
                            } else if (realPath.toString().contains(".txt")) {
                                share.setDataAndType(uri, "text/plain");
                            } else if (realPath.toString().contains(".3gp") || realPath.toString().contains(".mpg") || realPath.toString().contains(".mpeg") || realPath.toString().contains(".mpe") || realPath.toString().contains(".mp4") || realPath.toString().contains(".avi")) {
                                share.setDataAndType(uri, "video/*");
                            } else {
                                share.setDataAndType(uri, "file/*");
                            }
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(share, "Share With"));
                        }
                    });

                    deleteFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Cleared for the same reason as in the more button's delete: the
                            // checkbox opens unchecked.
                            alsoDeleteFile = false;
                            final CharSequence choices[] = new CharSequence[]{"Also Delete File"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle("Delete Download");

                            builder.setMultiChoiceItems(choices, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    if (isChecked)
                                        alsoDeleteFile = true;
                                    else alsoDeleteFile = false;
                                }
                            })
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Same deletion call as the more button's delete: the
                                            // id narrowed to int, the checkbox choice and the
                                            // path.
                                            PWApplication.getInstance().downloadService.deleteDownloadRecord((int) item.downloadId,
                                                    alsoDeleteFile, item.filePath);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });

                    dialog.show();
                    // Consumed, so the row's click does not open the file as well.
                    return true;
                }
            });
        }
    }
}
