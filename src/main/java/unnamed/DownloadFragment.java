/*
 * Lists the app's downloads in a two-group swipeable expandable list: group 0 holds transfers
 * still in progress and group 1 holds finished files. loadDownloads reads every row of the
 * download table, sorts each row into one of two fragment lists by its DId column, and the inner
 * adapter reads those lists by position. The reload re-posts itself on a Handler for as long as
 * the fragment has an activity, so the lists are rebuilt again and again. The first pass creates
 * the adapter and the list listeners, and later passes only notify the adapter. Row buttons,
 * dialogs and swipe-menu items pass the captured item to the application's downloadService to
 * pause, resume, queue or delete it, and finished files can also be opened, shared or set as the
 * ringtone.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.zenrolin.main.ExpandableListView.SwipeMenuExpandableListView;
import com.zenrolin.main.R;
import com.zenrolin.main.application.PWApplication;

import java.util.ArrayList;

/**
 * Fragment state is the two item lists, which loadDownloads rebuilds, plus the one adapter that
 * reads them; the only order the code needs is that listView exists before the first
 * loadDownloads.
 */
public class DownloadFragment extends Fragment{
	
	/**
	 * Stays null until the first loadDownloads, which uses the null check to choose between
	 * creating the adapter and refreshing it.
	 */
	DownloadListAdapter adapter ;
	SwipeMenuExpandableListView listView;
	RelativeLayout currentDownloadLayout;
	/**
	 * Shared by all the delete dialogs: each one resets it to false when it opens, its checkbox
	 * sets it, and its OK button reads it.
	 */
	boolean alsoDeleteFile = false;
	
	/**
	 * Group 0 children, indexed by child position; loadDownloads replaces this list with a new one
	 * on each pass.
	 */
	ArrayList<DownloadItem> downloadingItems = new ArrayList<DownloadItem>();
	/**
	 * Group 1 children, indexed by child position; loadDownloads clears and refills this same list
	 * on each pass.
	 */
	ArrayList<DownloadedItem> downloadedItems = new ArrayList<DownloadedItem>();
	
	/**
	 * Delay in milliseconds between one reload and the next.
	 */
	long updateInterval = 500L;
	long lastUpdateTime = 0L;
	int selectedPosition = -1;
	
	 public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
	        
		 	View layout = mInflater.inflate(R.layout.download_fragment, container,false);
		 	// The private preferences file is read only for the ads flag below.
		 	SharedPreferences prefs = getActivity().getSharedPreferences("account_id_pref", Context.MODE_PRIVATE);
		 	listView = (SwipeMenuExpandableListView)layout.findViewById(R.id.download_list);
		 	// Swipe menus attach to the right side of each item.
		 	listView.setmMenuStickTo(SwipeMenuExpandableListView.STICK_TO_ITEM_RIGHT_SIDE);
		 	listView.setChildDivider(getResources().getDrawable(android.R.color.transparent));
			
			com.google.android.gms.ads.AdView adDownloadFragment = (com.google.android.gms.ads.AdView)layout.findViewById(R.id.adView);
			
			try{
				// A missing key gives null, which hides the ad view as any value but "1" does.
				if("1".equals(prefs.getString("ads_display", null))){
					AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
					adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
					adDownloadFragment.loadAd(adRequestBuilder.build());
				}else{
					adDownloadFragment.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void onCreateGroupMenu(SwipeMenuItem menu) {
					
				}

				@Override
				public void onCreateChildMenu(SwipeMenuItem menu) {
					
				}
			};
			
			listView.setMenuCreator(creator);
			
			currentDownloadLayout = (RelativeLayout)layout.findViewById(R.id.rel_currentdownload);
			
			// Must run after listView is assigned, because the first pass hands listView its
			// adapter; it also starts the repeating reload.
			loadDownloads();
				
		 	
		 return layout;
	 }
	 @Override 
		public void onDestroy(){ 
			super.onDestroy();
		 }
		
		@Override
			public void onResume() {
				super.onResume();
			}
		
		@Override
			public void onPause() {
				super.onPause();
				
			}

	
	/**
	 * Serves exactly two groups whose children come straight from the fragment's lists, so each
	 * refresh after a reload shows the rebuilt lists.
	 */
	public class DownloadListAdapter extends SwipeExpandableAdapter {
		
		@Override
		public int getGroupCount() {
			// Both headers show even when a list is empty, in which case that group just has no
			// children.
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Any group other than 0 is treated as the finished group.
			if(groupPosition == 0){
				return downloadingItems.size();
			}else{
				return downloadedItems.size();
			}
			
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (groupPosition == 0) {
				return "Downloading";
			} else {
				return "Downloaded";
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if(groupPosition == 0){
				return downloadingItems.get(childPosition);
			}else{
				return downloadedItems.get(childPosition);
			}
			
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is only the position inside the group, so a row's id changes when reloads
			// move items, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public ListRowHolder createGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// Each call inflates a new header view and ignores convertView, then wraps it in a
			// ListRowHolder.
			String headerTitle = (String) getGroup(groupPosition);

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.list_group, null);
			
			
			TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			lblListHeader.setText(headerTitle);

			return new ListRowHolder(convertView,false);
		}

		/**
		 * Inflates a new row on every call; group 0 builds an in-progress row and any other group
		 * a finished row, and every listener captures the item object read here.
		 */
		@Override
		public ListRowHolder createChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			
			if(groupPosition == 0){
				final DownloadItem item = (DownloadItem)getChild(groupPosition, childPosition);
				
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.download_list_item, null);
				
				TextView download_title = (TextView) convertView.findViewById(R.id.download_title);
				TextView current_size = (TextView) convertView.findViewById(R.id.current_size);
				TextView size_text = (TextView) convertView.findViewById(R.id.size_text);
				TextView status_text = (TextView) convertView.findViewById(R.id.status_text);
				ImageView ivcancel = (ImageView) convertView.findViewById(R.id.ivcancel);
				ImageView ivCategoryIcon = (ImageView) convertView.findViewById(R.id.ivCategoryIcon);
				final ImageView playPauseView = (ImageView) convertView.findViewById(R.id.ivPlayPause);
				ProgressBar download_progress = (ProgressBar)convertView.findViewById(R.id.download_progress);
				
				// Writes the placeholder into the item itself, so later taps see the replacement
				// name too; the next reload builds new items from the table.
				if(item.fileName.length() == 0){
					item.fileName = "Missing Title";
				}
				download_title.setText(item.fileName);
				// The bar works in bytes; for example a total of 1000000 with 250000 downloaded
				// fills a quarter. A total above Integer.MAX_VALUE makes parseInt throw here.
				download_progress.setMax(Integer.parseInt(String.valueOf(item.totalSize)));
				download_progress.setProgress((int)item.downloadedSize);
				
				// Stays blank until at least one byte has arrived, through formatProgressSize.
				current_size.setText(formatProgressSize(item.totalSize, item.downloadedSize));
				size_text.setText(formatSize(item.totalSize));
				
				// Action depends on the pause state at tap time: "1" restarts by id, "2" re-adds
				// the queued download by downId, and anything else, including "0" and an empty
				// state, pauses. The icon changes before the service call.
				playPauseView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(item.pauseState.equals("1")){
							playPauseView.setImageResource(R.drawable.pause_icon);
							try{
								// A failing restart is only printed; the icon already shows pause.
								PWApplication.getInstance().downloadService.restartDownload((int)item.id, item.fileName, item.fileUrl, item.fileLocation);
							}catch(Exception e){
								e.printStackTrace();
							}
						}else if(item.pauseState.equals("2")){
							playPauseView.setImageResource(R.drawable.pause_icon);
							// Takes downId rather than id, with a final argument of true.
							PWApplication.getInstance().downloadService.addDownload(item.fileUrl, item.fileName, item.fileIcon, Integer.parseInt(String.valueOf(item.downId)), true);
						}else{
							playPauseView.setImageResource(R.drawable.download_icon);
							try{
								PWApplication.getInstance().downloadService.pauseDownload((int)item.id);
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
					}
				});
				
				// Calls deleteDownload with true and the file location, then hands that same
				// location to AppUtils.scanMediaFile.
				ivcancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PWApplication.getInstance().downloadService.deleteDownload((int)item.id, true, item.fileLocation, item.fileName);
						AppUtils.scanMediaFile(getActivity(), item.fileLocation);
						
					}
				});
				
				// "0" counts as running and shows the speed in KB/s, "2" as queued, and any other
				// value, including the empty default, as paused.
				if(item.pauseState.equals("0")){
					playPauseView.setImageResource(R.drawable.pause_icon);
					status_text.setText(item.downloadSpeed+ " KB/s");
				}else if( item.pauseState.equals("2")){
					playPauseView.setImageResource(R.drawable.download_icon);
					status_text.setText("Qued");
				}else{
					playPauseView.setImageResource(R.drawable.download_icon);
					status_text.setText("Paused");
				}
				
				Drawable mPlaceholder = null;
				
				// Picks the placeholder by substring anywhere in the lowercased name, music terms
				// first, so a name holding both "mp3" and "video" gets the music image. An
				// unmatched name gets the mixed image.
				if(item.fileName.toLowerCase().contains("music") || item.fileName.toLowerCase().contains("ringtone") || item.fileName.toLowerCase().contains("mp3")){
					mPlaceholder = ResourcesCompat.getDrawable(getResources(),R.drawable.music_placeholder, null);
					
				}else if(item.fileName.toLowerCase().contains("video") || item.fileName.toLowerCase().contains("mp4") || item.fileName.toLowerCase().contains("3gp") || item.fileName.toLowerCase().contains("video song")|| item.fileName.toLowerCase().contains("pc")|| item.fileName.toLowerCase().contains("avi")){
					mPlaceholder = ResourcesCompat.getDrawable(getResources(),R.drawable.videos_placeholder, null);
					
				}else{
					mPlaceholder = ResourcesCompat.getDrawable(getResources(),R.drawable.mix_placeholder, null);
					
				}
				
				// Glide shows the placeholder until the icon URL finishes loading.
				Glide.with(getActivity()).load(item.fileIcon).centerCrop().fitCenter().placeholder(mPlaceholder).into(ivCategoryIcon);
			}else{
				// Finished row: thumbnail, title, size, a menu button, and whole-row tap and
				// long-press handlers.
				final DownloadedItem item = (DownloadedItem)getChild(groupPosition, childPosition);
				
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.downloaded_list_item, null);
				
				ImageView ivDownloadedIcon = (ImageView) convertView.findViewById(R.id.ivDownloadedIcon);
				Drawable mPlaceholder = null;
				
				if(item.fileName.toLowerCase().contains("music") || item.fileName.toLowerCase().contains("ringtone") || item.fileName.toLowerCase().contains("mp3")){
					mPlaceholder = ResourcesCompat.getDrawable(getResources(),R.drawable.music_placeholder, null);
					
				}else if(item.fileName.toLowerCase().contains("video") || item.fileName.toLowerCase().contains("mp4") || item.fileName.toLowerCase().contains("3gp")|| item.fileName.toLowerCase().contains("video song")|| item.fileName.toLowerCase().contains("pc")|| item.fileName.toLowerCase().contains("avi")){
					mPlaceholder = ResourcesCompat.getDrawable(getResources(),R.drawable.videos_placeholder, null);
					
				}
				
				else{
					mPlaceholder = ResourcesCompat.getDrawable(getResources(),R.drawable.mix_placeholder, null);
					
				}
				
				// Uses the stored icon URL of the finished file as the thumbnail.
				Glide.with(getActivity()).load(item.thumbnailUrl).centerCrop().fitCenter().placeholder(mPlaceholder).into(ivDownloadedIcon);
				
				TextView download_title = (TextView) convertView.findViewById(R.id.download_title);
				TextView download_size = (TextView) convertView.findViewById(R.id.download_size);
				
				ImageView ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
				RelativeLayout relRootView = (RelativeLayout) convertView.findViewById(R.id.relRootView);
				
				// Builds a new option dialog on each tap: play, share and delete, all acting on
				// the captured item.
				ivMore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final Dialog optionDialog  = new Dialog(getActivity());
						optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						optionDialog.setContentView(R.layout.popup_file_option);
						
						TextView tvFilePlay = (TextView) optionDialog.findViewById(R.id.tvFilePlay);
						TextView tvFileShare  = (TextView) optionDialog.findViewById(R.id.tvFileShare);
						TextView tvFileDelete = (TextView)optionDialog.findViewById(R.id.tvFileDelete);
						
						tvFilePlay.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								optionDialog.dismiss();
								// The captured item: a reload may have moved its position since.
								AppUtils.openFile(
										getActivity(),
										item.filePath);
							}
						});
						
						tvFileShare.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								optionDialog.dismiss();
								
								String url = item.filePath;
								Uri uri = Uri.parse(item.filePath);
					            Intent share = new Intent(Intent.ACTION_SEND);
					            
					            
					            if(url.toString().contains(".zip") || url.toString().contains(".rar")){
					            	share.setDataAndType(uri, url.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
					            }else if(url.toString().contains(".wav") || url.toString().contains(".mp3")){
					            	share.setDataAndType(uri, "audio/x-wav");
					            }
					            else if(url.toString().contains(".gif")){
					            	share.setDataAndType(uri, "image/gif");
					            }
					            else if(url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")){
					            	share.setDataAndType(uri, "image/jpeg");
					            }
					            else if(url.toString().contains(".txt")){
					            	share.setDataAndType(uri, "text/plain");
					            }
					            else if(url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
					            	url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") ||  url.toString().contains(".avi")){
					            	share.setDataAndType(uri, "video/*");
					            }
					            else{
					            	share.setDataAndType(uri, "file/*");
					            }
					            
					            // The same parsed path is used both as the data and as the stream
					            // extra, and the send goes through a chooser titled "Share With".
					            share.putExtra(Intent.EXTRA_STREAM, uri);
					            startActivity(Intent.createChooser(share, "Share With"));
								
							}
							
							
						});
						
						tvFileDelete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								optionDialog.dismiss();
								
								// Reset before the dialog opens, so a tick left from an earlier
								// dialog can't carry over; the null checked array starts the box
								// unticked.
								alsoDeleteFile = false;
								CharSequence[] cs = new CharSequence[] {
										"Also Delete File" };
								
								
								Builder obuilder = new AlertDialog.Builder(getActivity());
								obuilder.setTitle("Delete Download")
										.setMultiChoiceItems(cs, null,
												new DialogInterface.OnMultiChoiceClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which,
															boolean isChecked) {
														if (isChecked) {
															alsoDeleteFile = true;
														} else {
															alsoDeleteFile = false;
														}
														
													}

												}).setPositiveButton("OK",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Deletes by index, which loadDownloads sets from
														// the DownId column only when that column is not
														// empty.
														PWApplication.getInstance().downloadService.deleteDownloadRecord((int)item.index, alsoDeleteFile, item.filePath);
														
														dialog.dismiss();
													}
												}).setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														
													}
												});

										AlertDialog oalert = obuilder.create();
										oalert.show();
							}
						});
						
						optionDialog.show();
					}
				});
				
				// A plain tap opens the file without showing the option dialog.
				relRootView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						AppUtils.openFile(
								getActivity(),
								item.filePath);
					}
				});
				
				// Long press shows the same three-option dialog that the menu button shows.
				relRootView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						final Dialog optionDialog  = new Dialog(getActivity());
						optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						optionDialog.setContentView(R.layout.popup_file_option);
						
						TextView tvFilePlay = (TextView) optionDialog.findViewById(R.id.tvFilePlay);
						TextView tvFileShare  = (TextView) optionDialog.findViewById(R.id.tvFileShare);
						TextView tvFileDelete = (TextView)optionDialog.findViewById(R.id.tvFileDelete);
						
						tvFilePlay.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								optionDialog.dismiss();
								AppUtils.openFile(
										getActivity(),
										item.filePath);
							}
						});
						
						tvFileShare.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								optionDialog.dismiss();
								
								String url = item.filePath;
								Uri uri = Uri.parse(item.filePath);
					            Intent share = new Intent(Intent.ACTION_SEND);
					            
					            
					            if(url.toString().contains(".zip") || url.toString().contains(".rar")){
					            	share.setDataAndType(uri, url.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
					            }else if(url.toString().contains(".wav") || url.toString().contains(".mp3")){
					            	share.setDataAndType(uri, "audio/x-wav");
					            }
					            else if(url.toString().contains(".gif")){
					            	share.setDataAndType(uri, "image/gif");
					            }
					            else if(url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")){
					            	share.setDataAndType(uri, "image/jpeg");
					            }
					            else if(url.toString().contains(".txt")){
					            	share.setDataAndType(uri, "text/plain");
					            }
					            else if(url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
					            	url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") ||  url.toString().contains(".avi")){
					            	share.setDataAndType(uri, "video/*");
					            }
					            else{
					            	share.setDataAndType(uri, "file/*");
					            }
					            
					            share.putExtra(Intent.EXTRA_STREAM, uri);
					            startActivity(Intent.createChooser(share, "Share With"));
								
							}
							
							
						});
						
						tvFileDelete.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								optionDialog.dismiss();
								
								alsoDeleteFile = false;
								CharSequence[] cs = new CharSequence[] {
										"Also Delete File" };
								
								
								Builder obuilder = new AlertDialog.Builder(getActivity());
								obuilder.setTitle("Delete Download")
										.setMultiChoiceItems(cs, null,
												new DialogInterface.OnMultiChoiceClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which,
															boolean isChecked) {
														if (isChecked) {
															alsoDeleteFile = true;
														} else {
															alsoDeleteFile = false;
														}
														
													}

												}).setPositiveButton("OK",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														PWApplication.getInstance().downloadService.deleteDownloadRecord((int)item.index, alsoDeleteFile, item.filePath);
														
														dialog.dismiss();
													}
												}).setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														
													}
												});

										AlertDialog oalert = obuilder.create();
										oalert.show();
							}
						});
						
						optionDialog.show();
						// Consumed, so the row's click does not open the file as well.
						return true;
					}
				});
				
				// Runs after the listeners are built; they hold the same item object, so they see
				// this replacement name.
				if(item.fileName.length() == 0){
					item.fileName = "Missing Title";
				}
				download_title.setText(item.fileName);
				download_size.setText(formatSize(item.totalSize));
			}
			
			
			// Both branches hand back a holder around the view they just inflated.
			return new ListRowHolder(convertView,false);
		}
		
		
		// only the downloaded group can be swiped
		@Override
		public boolean isChildSwipable(int groupPosition, int childPosition) {
			// Group 1 rows can be swiped, group 0 rows cannot.
			if(groupPosition == 1)
				return true;
			else
				return false;
		}
		@Override
		public boolean isGroupSwipable(int groupPosition) {
			// Headers never swipe.
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	/**
	 * One in-progress row read from the table. Fields keep these defaults when their columns are
	 * null, so pauseState stays "" and then counts as paused.
	 */
	public static class DownloadItem {

		public String fileName = "";
		public long totalSize = 0;
		public long downloadedSize = 0;
		public String status = "0";
		public int progress = 0;
		public int position = 0;
		public long id = 0;
		public long downId = 0;
		public String fileLocation = "";
		public String downloadSpeed = "";
		public String pauseState = "";
		public String fileIcon = "";
		public String fileUrl = "";

	}
	
	/**
	 * Blank when the total is -1 or nothing has arrived yet. For example, a total of 5000000 with
	 * 0 downloaded gives "", and with 1500000 downloaded gives the system's formatted size for
	 * those bytes.
	 */
	public String formatProgressSize(long totalSize, long downloadedSize) {
		if (totalSize != -1 && downloadedSize >= 1) {
			return Formatter.formatFileSize(getActivity(),downloadedSize);
			
		} else {
			return "";
		}
	}
	
	/**
	 * Negative totals show blank; zero is still formatted.
	 */
	public String formatSize(long totalSize) {
		if (totalSize >= 0) {
			return Formatter.formatFileSize(getActivity(), totalSize);
		} else {
			return "";
		}
	}
	
	/**
	 * Rebuilds both lists from the full download table, schedules the next reload, then refreshes
	 * the list or sets it up on the first pass.
	 */
	public void loadDownloads(){
		
		downloadedItems.clear();
		downloadingItems.clear();
		
		// Opens a new helper and readable database on each pass and queries every row with no
		// filter or ordering, so rows keep the order SQLite returns.
		DownloadDatabaseHelper downloadDatabaseHelper = new  DownloadDatabaseHelper(getActivity());
		SQLiteDatabase db = downloadDatabaseHelper.getReadableDatabase();
		Cursor cursor = db.query(DownloadDatabaseHelper.downloadTable, null,null, null, null, null, null);
		
		// Replaces the list that was just cleared; the adapter reads this field on each call, so
		// it picks up the new list.
		downloadingItems = new ArrayList<DownloadItem>();
		
		// An empty table skips the loop, leaving both lists empty, but the reload is still
		// scheduled and the adapter still refreshed.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				
				// A DId of "0" marks a finished download; any other value is treated as still in
				// progress.
				if(!cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDId)).equals("0")){
					
					DownloadItem item = new DownloadItem();
					
					item.fileName = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileName));
					
					// Only when the downloaded-bytes column is non-null are the sizes, speed,
					// icon, URL and location filled in; otherwise those fields keep their
					// defaults.
					if(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDataDownloaded)) != null){
						item.downloadedSize = Long.parseLong(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDataDownloaded)));
						item.totalSize = Long.parseLong(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDataTotal)));
						item.downloadSpeed = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDownloadSpeed));
						item.fileIcon = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileIcon));
						item.fileUrl = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileToDownload));
						item.fileLocation = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileLocation));
					}
					if(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnIsInPause)) != null){
						item.pauseState = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnIsInPause));
					}
					
					// Both ids are parsed as int and widened to long, so a non-numeric value
					// throws NumberFormatException and ends the pass.
					item.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDId)));
					item.downId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDownId)));
					downloadingItems.add(item);
				}else{
					DownloadedItem downloadItem = new DownloadedItem();
					downloadItem.fileName = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileName));
					if(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDataDownloaded)) != null){
						downloadItem.totalSize = Long.parseLong(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDataTotal)));
						downloadItem.filePath = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileLocation));
						downloadItem.thumbnailUrl = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileIcon));
						// The swipe-menu share and ringtone actions read sourceUrl, so it mirrors
						// the stored file location.
						downloadItem.sourceUrl = downloadItem.filePath;
					}
					
					downloadItem.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDId)));
					// An empty DownId leaves index unset, and the delete dialogs then pass that
					// unset value.
					if(!cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDownId)).equals("")){
						downloadItem.index = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnDownId)));
					}
					downloadedItems.add(downloadItem);
				}
				
			} while (cursor.moveToNext());
		}
		// Cursor and database close before the next pass is scheduled, so each pass opens its own.
		cursor.close();
		db.close();
		// reload the lists again shortly while the fragment is attached
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Each pass queues the next one updateInterval ms later, before the adapter is
				// notified.
				if(getActivity() != null){
					loadDownloads();
				}
			}
		}, updateInterval);
		
		// Later passes only refresh; the adapter, the group expansion and the listeners are set up
		// once.
		if (adapter != null) {
			adapter.notifyDataSetChanged(true);
		}else{
			adapter = new DownloadListAdapter();
			listView.setAdapter(adapter);
			// Both groups start expanded on the first pass only.
			listView.expandGroup(0);
			listView.expandGroup(1);
			
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(final ExpandableListView parent,
						final View view,final int groupPosition, final int childPosition, final long id) {
					
					// Returning false leaves the click unhandled here, so the row's own tap
					// listener decides what happens.
					return false;
				}
			});
			
			listView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenuItem menuItem,
						int index) {
					
					// Acts only on finished rows that still exist, because a reload can shrink the
					// list after the menu was opened.
					if(groupPosition == 1 && downloadedItems.size() > childPosition){
						
						final DownloadedItem item = downloadedItems.get(childPosition);
						// Menu index 1 shares through one fixed package, 2 opens the general share
						// chooser, 3 opens the delete dialog and 4 sets a ringtone. Share and
						// ringtone use sourceUrl, which the load sets to the file's location.
						switch (index) {
						case 1:
							
							Intent i = new Intent(Intent.ACTION_SEND);
							
							String url = item.sourceUrl;
							Uri uri = Uri.parse(item.sourceUrl);
							try{
								// Any exception in this block, including a failed startActivity,
								// is printed and shown as the install toast.
								i.setPackage("com.whatsapp");
								
					            
					            if(url.toString().contains(".zip") || url.toString().contains(".rar")){
					            	i.setDataAndType(uri, url.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
					            }else if(url.toString().contains(".wav") || url.toString().contains(".mp3")){
					            	i.setDataAndType(uri, "audio/x-wav");
					            }
					            else if(url.toString().contains(".gif")){
					            	i.setDataAndType(uri, "image/gif");
					            }
					            else if(url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")){
					            	i.setDataAndType(uri, "image/jpeg");
					            }
					            else if(url.toString().contains(".txt")){
					            	i.setDataAndType(uri, "text/plain");
					            }
					            else if(url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
					            	url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") ||  url.toString().contains(".avi")){
					            	i.setDataAndType(uri, "video/*");
					            }
					            else{
					            	i.setDataAndType(uri, "file/*");
					            }
								
								i.putExtra(Intent.EXTRA_STREAM, uri);
								startActivity(Intent.createChooser(i, "Share With"));

							}catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "Please install whatsapp and try again", Toast.LENGTH_LONG).show();
							}
							
							
							break;
						case 2:
							// Same MIME choice as the row share dialog, but the type comes from
							// sourceUrl and the chooser is not limited to one package.
							String url2 = item.sourceUrl;
							Uri uri2 = Uri.parse(item.sourceUrl);
				            Intent share = new Intent(Intent.ACTION_SEND);
				            
				            
				            if(url2.toString().contains(".zip") || url2.toString().contains(".rar")){
				            	share.setDataAndType(uri2, url2.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
				            }else if(url2.toString().contains(".wav") || url2.toString().contains(".mp3")){
				            	share.setDataAndType(uri2, "audio/x-wav");
				            }
				            else if(url2.toString().contains(".gif")){
				            	share.setDataAndType(uri2, "image/gif");
				            }
				            else if(url2.toString().contains(".jpg") || url2.toString().contains(".jpeg") || url2.toString().contains(".png")){
				            	share.setDataAndType(uri2, "image/jpeg");
				            }
				            else if(url2.toString().contains(".txt")){
				            	share.setDataAndType(uri2, "text/plain");
				            }
				            else if(url2.toString().contains(".3gp") || url2.toString().contains(".mpg") ||
				            	url2.toString().contains(".mpeg") || url2.toString().contains(".mpe") || url2.toString().contains(".mp4") ||  url2.toString().contains(".avi")){
				            	share.setDataAndType(uri2, "video/*");
				            }
				            else{
				            	share.setDataAndType(uri2, "file/*");
				            }
				            
				            share.putExtra(Intent.EXTRA_STREAM, uri2);
				            startActivity(Intent.createChooser(share, "Share With"));
							break;
						case 3:
							
							// Reset so the new dialog starts unticked; OK deletes by index just as
							// the row dialogs do.
							alsoDeleteFile = false;
							CharSequence[] cs = new CharSequence[] {
									"Also Delete File" };
							
							
							Builder obuilder = new AlertDialog.Builder(getActivity());
							obuilder.setTitle("Delete Download")
									.setMultiChoiceItems(cs, null,
											new DialogInterface.OnMultiChoiceClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which,
														boolean isChecked) {
													if (isChecked) {
														alsoDeleteFile = true;
													} else {
														alsoDeleteFile = false;
													}
													
												}

											}).setPositiveButton("OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													PWApplication.getInstance().downloadService.deleteDownloadRecord((int)item.index, alsoDeleteFile, item.filePath);
													dialog.dismiss();
												}
											}).setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													
												}
											});

									AlertDialog oalert = obuilder.create();
									oalert.show();
							break;
						case 4:
							// Only a path containing ".wav" or ".mp3" goes on; anything else gets
							// the toast.
							String url3 = item.sourceUrl;
							
							if(url3.toString().contains(".wav") || url3.toString().contains(".mp3")){
								ContentValues values = new ContentValues();
								values.put(MediaStore.MediaColumns.DATA, url3);
								values.put(MediaStore.MediaColumns.TITLE, "Music App");
								values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
								values.put(MediaStore.Audio.Media.ARTIST, "cssounds ");
								values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
								values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
								values.put(MediaStore.Audio.Media.IS_ALARM, false);
								values.put(MediaStore.Audio.Media.IS_MUSIC, false);

								
								Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(url3);
								// Removes any media entry already stored for this path before the
								// insert, so the new ringtone row replaces it and does not sit
								// beside it.
								getActivity().getContentResolver().delete(audioUri,MediaStore.MediaColumns.DATA + "=?", new String[] { url3 });
								Uri ringtoneUri = getActivity().getContentResolver().insert(audioUri, values);
								
								// The URI returned by the insert becomes the default phone
								// ringtone.
								RingtoneManager.setActualDefaultRingtoneUri(getActivity(),RingtoneManager.TYPE_RINGTONE, ringtoneUri);
							
							}else{
								Toast.makeText(getActivity(), "Set only audio file as ringtone", Toast.LENGTH_LONG).show();
							}
						
							break;

						default:
							break;
						}
						
					}
					
					// Always returns false, whatever action ran.
					return false;
				}
				
			});

		}
		
	}
}
