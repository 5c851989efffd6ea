/*
 * Shows the device's external image store as a grid, with a camera tile, and lets the user pick up
 * to a set number of photos. onCreate builds an ImageFetcher with a memory cache, and the inner
 * ImageAdapter queries MediaStore once into a cursor and an ImageItem list. A one-time layout
 * listener then sets the column count and tile height; until that runs, the grid shows no cells.
 * Taps record image indices in selectedItems, and returnResult turns those indices into file paths
 * and finishes the host activity with them.
 */
package co.kr.ixmenex.frnz.util.AsyncImageLoader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.ImageCache;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.ImageFetcher;
import co.kr.ixmenex.frnz.util.AsyncImageLoader.util.Utils;

import java.util.ArrayList;

public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private static final String	IMAGE_CACHE_DIR = "sdcard";	
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private ImageAdapter _imageAdapter;
	private ImageFetcher mImageFetcher;
	
	/**
	 * Shared by the adapter, returnResult and onDestroy, and once closed, getCount reports no
	 * items.
	 */
	private Cursor	_imagecursor;
	private int _imageColumnIndex = 0;
	private int _imageFileIndex = 0;

	/**
	 * Indices into ImageAdapter.images in the order they were picked; an index's position plus one
	 * is the number drawn on its tile.
	 */
	public ArrayList<Integer> selectedItems = new ArrayList<Integer>();
	
    Dialog 		mDialog;
    GridView 	mGridView=null;
    /**
     * Given to setNumColumns, it is also the count of leading grid positions reserved for spacers
     * and the camera tile before the first image.
     */
    private static final int unusedGridNum=4;
    /**
     * Upper bound on selectedItems; a value of 1 makes a single tap return the result immediately.
     */
    private int _maxPossibleSelectNum;

	/**
	 * Used when the framework recreates the fragment; the limit is then restored from saved state
	 * in onCreate.
	 */
	public ImageGridFragment(){
		
	}

	public ImageGridFragment(int max_count) {
		// getActivity() is still null during construction, so a max_count of 0 finishes the
		// activity in onCreate.
		_maxPossibleSelectNum=max_count;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to the constructor value on first creation, when no
			// "maxPossibleSelectNum" key exists yet.
			_maxPossibleSelectNum = savedInstanceState.getInt("maxPossibleSelectNum", _maxPossibleSelectNum);
		}
		if (_maxPossibleSelectNum == 0) {
			getActivity().finish();
		}
		setHasOptionsMenu(true);
		// Dimensions, layouts and ids are looked up by name in the app package at runtime, so
		// renaming a resource breaks the lookup without a compile error.
		mImageThumbSize = getActivity().getResources().getDimensionPixelSize(getActivity().getResources().getIdentifier("image_thumbnail_size", "dimen", getActivity().getPackageName()));
		mImageThumbSpacing = getActivity().getResources().getDimensionPixelSize(getActivity().getResources().getIdentifier("image_thumbnail_spacing", "dimen", getActivity().getPackageName()));
		_imageAdapter = new ImageAdapter();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		// Lets the memory cache use a quarter of the available app memory.
		cacheParams.setMemCacheSizePercent(0.25f);
		// The initial size is replaced by the tile height once setItemHeight runs after the first
		// layout.
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(getActivity().getResources().getIdentifier("feed_write_selectimages_pic_grey", "drawable", getActivity().getPackageName()));
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {

		final View v = inflater.inflate(getActivity().getResources().getIdentifier("image_grid_fragment", "layout", getActivity().getPackageName()), container, false);
		mGridView = (GridView) v.findViewById(getActivity().getResources().getIdentifier("gridView", "id", getActivity().getPackageName()));
	
		ActionTitle titleBar = new ActionTitle(getActivity(), v.findViewById(R.id.gallery_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.register_my_photo).toUpperCase());
		titleBar.setLeftAction(R.drawable.actionbar_left_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// The Done action runs the same path as a single-pick tap.
		titleBar.setRightActionText(R.string.done, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});

		mGridView.setAdapter(_imageAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Fetching is paused during a fling only when Utils.hasHoneycomb() is false, and
				// it resumes on any other scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (!Utils.hasHoneycomb()) {
						mImageFetcher.setPauseWork(true);
					}
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					// Runs once, on the first layout that gives the adapter no columns, because
					// the grid width is unknown before layout.
					if (_imageAdapter.getNumColumns() == 0) {
						final int numColumns = 3;
						if (numColumns > 1) {
							// Divides the width into three tiles minus spacing: 1080 px wide with
							// 6 px spacing gives 360 - 6 = 354 px.
							final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
							
							_imageAdapter.setNumColumns(unusedGridNum);
							// Besides sizing tiles, this resizes fetched bitmaps and notifies the
							// grid, so cells appear from this point on.
							_imageAdapter.setItemHeight(columnWidth);

							if (Utils.hasJellyBean()) {
								// Removing the listener keeps later layouts from recomputing the
								// size.
								mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}

					}

				}

		});

		return v;

	}

	private void returnResult(){
		ArrayList<String> fileList = new ArrayList<String>();
		fileList.clear();
		// Iterates in pick order, so the returned paths keep the order the user chose them in.
		for (int select : selectedItems) {
			fileList.add(_imageAdapter.images.get(select).fileName);
		}

		// With nothing picked, a one-button dialog is shown and the screen stays open.
		if (fileList.size() == 0) {
			mDialog = DialogView.oneButtonDialogShow(getActivity(), getString(R.string.min_select_warning),
					getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							DialogView.closeDialog(mDialog);
						}
					});
			mDialog.show();

		} else {

			// The cursor is closed before finishing, which makes getCount return 0 for any pending
			// redraw.
			_imagecursor.close();
			// Puts the list into the launching intent so the caller reads it under
			// SELECTED_FILE_LIST.
			Intent intent = getActivity().getIntent();
			intent.putExtra(ImageGridActivity.SELECTED_FILE_LIST, fileList);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			
		}
 
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables fetch tasks that onPause told to exit early, then redraws so visible tiles
		// load again.
		mImageFetcher.setExitTasksEarly(false);
		_imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("maxPossibleSelectNum", _maxPossibleSelectNum);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unpauses first so that waiting tasks can see the exit flag, then writes cached data out
		// before the fragment goes to the background.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		// Checks before closing because returnResult may already have closed the cursor.
		if (!_imagecursor.isClosed())
			_imagecursor.close();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	
	}
	

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the result, because camera results are handled by the host activity before
		// they reach here.
		Log.i("onActivityResult", "Fragment : requestCode: " + requestCode + " resultCode : " + resultCode);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps grid positions to content: positions below mNumColumns are the leading row, and each
	 * later position p shows images[p - mNumColumns].
	 */
	private class ImageAdapter extends BaseAdapter {
		private int mItemHeight = 0;
		private int mNumColumns = 0;
		private int mActionBarHeight = 0;

		public ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		private AbsListView.LayoutParams mImageViewLayoutParams;
		private LayoutInflater 	mInflater;

		/**
		 * Calls initialize immediately, so the MediaStore cursor is opened while onCreate builds
		 * the adapter.
		 */
		public ImageAdapter() {
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			TypedValue tv = new TypedValue();
			getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

			mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initialize();
		}

		public void initialize() {
			images.clear();
			selectedItems.clear();
		
			String[] imgproj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			// Sorts by descending _id, so the newest rows come first and line up with both the
			// cursor position and the images index.
			_imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgproj, null, null, "_id DESC");

			if (_imagecursor != null) {
				
				_imageColumnIndex = _imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
				_imageFileIndex = _imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

				// Copies every row's DATA path into an ImageItem, so the list and the cursor hold
				// the same rows in the same order.
				for (int index = 0; index < _imagecursor.getCount(); index++) {
					_imagecursor.moveToPosition(index);
					ImageItem imageItem = new ImageItem();
					imageItem.selection = false;
					imageItem.fileName = _imagecursor.getString(_imageFileIndex);
					images.add(imageItem);
				}

				notifyDataSetChanged();
			}

		}

		@Override
		public int getCount() {
			// If columns have yet to be determined, return no items
			if (getNumColumns() == 0 || _imagecursor.isClosed()) {
				return 0;
			}

			// Adds the reserved leading positions: 10 images with 4 columns give 14 positions.
			return _imagecursor.getCount() + mNumColumns; 

		}

		@Override
		public Object getItem(int position) {

			Bundle bundle = null;

			// The leading row has no backing row, so it yields null.
			if (position < mNumColumns) { 
				bundle = null;
			} else {
				_imagecursor.moveToPosition(position - mNumColumns);
				bundle = new Bundle();
				bundle.putInt("imageColumnIndex", _imagecursor.getInt(_imageColumnIndex));
				bundle.putString("imageFileIndex", _imagecursor.getString(_imageFileIndex));
			}

			return bundle;
		}

		@Override
		public long getItemId(int position) {

			// Leading positions all report id 0, and image positions report their row index.
			return position < mNumColumns ? //
					0 : position - mNumColumns; 
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Spacers and the camera tile share type 1 so they are never recycled into image cells
			// of type 0.
			return (position < mNumColumns) ?
					1 : 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {

			// The last reserved position holds the camera tile; with mNumColumns = 4, that is
			// position 3.
			if (position == mNumColumns - 1) {
				// Camera tile at the end of the leading row

				if (convertView == null) {
					convertView = new View(getActivity());
				}

              convertView = 	mInflater.inflate(getActivity().getResources().getIdentifier("gallery_camera_item", "layout", getActivity().getPackageName()), null);

				final int numColumns = 3;
				// Gives the camera tile the same height as the image tiles computed in the layout
				// listener.
				final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth));;
			
                convertView.findViewById(getActivity().getResources().getIdentifier("cameraImage", "id", getActivity().getPackageName())).
                setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Starts the capture from the activity, so the result returns to
					// ImageGridActivity with RESULTCODE_TAKE_IMAGE.
					getActivity().startActivityForResult(intent, MESSAGE_TYPE.RESULTCODE_TAKE_IMAGE);

				}
			   });
        
				


			} else if (position < mNumColumns - 1) {
				// The remaining reserved positions are blank spacers sized by mActionBarHeight.
				if (convertView == null) {
					convertView = new View(getActivity());
				}
				// Set empty view with height of ActionBar
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mActionBarHeight));
			} else { 
				final ViewHolder viewHolder;

				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(getActivity().getResources().getIdentifier("gallery_item", "layout", getActivity().getPackageName()), null);

					viewHolder.imageView = (ImageView) convertView.findViewById(getActivity().getResources().getIdentifier("thumbImage", "id", getActivity().getPackageName()));
					viewHolder.checkbox = (CheckBox) convertView.findViewById(getActivity().getResources().getIdentifier("itemCheckBox", "id", getActivity().getPackageName()));
					viewHolder.selectText = (TextView) convertView.findViewById(getActivity().getResources().getIdentifier("thumbText", "id", getActivity().getPackageName()));

					convertView.setTag(viewHolder);

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}


				// With 4 reserved positions, grid position 7 shows images[3].
				final int arrayPosition = position - mNumColumns;

				final ImageItem item = images.get(arrayPosition);

				// The view ids carry the image index, and the click handlers read it back through
				// getId().
				viewHolder.checkbox.setId(arrayPosition);
				viewHolder.selectText.setId(arrayPosition); 

				// Shows the 1-based pick order; if images 9 and 2 are picked in that order, tile 2
				// shows "2".
				if (selectedItems.indexOf(arrayPosition) != -1) {
					int idx = selectedItems.indexOf(arrayPosition);
					viewHolder.selectText.setText(Integer.toString(idx + 1));
				} 
				else {
					viewHolder.selectText.setText("");
				
				}

				viewHolder.imageView.setId(arrayPosition); 
				viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				viewHolder.selectText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						TextView cb = (TextView) v;
						int id = cb.getId();
						// Selection state lives in the ImageItem rather than the recycled view, so
						// it survives scrolling.
						if (images.get(id).selection) {
							// remove selection
							cb.setSelected(false);
							images.get(id).selectOrder = 0;
							images.get(id).selection = false;
							selectedItems.remove(selectedItems.indexOf(id));
						} else {
			
							// At the limit, a further pick is refused with a toast and nothing
							// changes.
							if (selectedItems.size() == _maxPossibleSelectNum) {
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_select_warning), Toast.LENGTH_SHORT).show();;
								return;
							}

							selectedItems.add(id);
							images.get(id).selection = true;
	
							cb.setSelected(true);
							// Records a 0-based order matching the tile's position in
							// selectedItems.
							images.get(id).selectOrder = selectedItems.size() - 1;
							
							if(_maxPossibleSelectNum==1){returnResult();}
						}
						// Redraws so every tile renumbers after a pick or removal shifts the
						// order.
						notifyDataSetChanged();
					}

				});

				viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						int id = cb.getId();
						if (images.get(id).selection) {
							// remove selection
							images.get(id).selection = false;
							cb.setChecked(false);
							selectedItems.remove(selectedItems.indexOf(id));
						} else {
							
							// At the limit, this handler drops the lowest-index selected image to
							// make room for the new one instead of refusing.
							if (selectedItems.size() == _maxPossibleSelectNum) { 
								int i = 0;
								for (ImageItem image : images) {
									if (image.selection) {
										break;
									}
									i++;
								}

								selectedItems.remove(selectedItems.indexOf(i));
								images.get(i).selection = false;
								notifyDataSetChanged();
							}

							selectedItems.add(id);
							images.get(id).selection = true;
							cb.setChecked(true);
						}
					}
				});

				// The fetcher receives the row's _id and file path; the extra keys mirror those
				// built in getItem.
				_imagecursor.moveToPosition(arrayPosition);
				Bundle data = new Bundle();
				data.putInt("imageColumnIndex", _imagecursor.getInt(_imageColumnIndex));
				data.putString("imageFileIndex", _imagecursor.getString(_imageFileIndex));

				// Loads asynchronously into the recycled ImageView; meanwhile the fetcher's
				// loading drawable is shown.
				mImageFetcher.loadImage(data, viewHolder.imageView, 1);
				convertView.setLayoutParams(mImageViewLayoutParams);
				viewHolder.selectText.setSelected(item.selection);

			}

			return convertView;
		}

		public void setItemHeight(int height) {
			// Skipping an unchanged height avoids resizing the fetcher and redrawing the whole
			// grid on every layout.
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			mImageFetcher.setImageSize(height);
			notifyDataSetChanged();
		}
	
		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}
		
	}

	
	/**
	 * Per-image state keyed by its index in images; the path is taken from the cursor's DATA
	 * column.
	 */
	class ImageItem {
		String fileName;
		boolean selection;
		int selectOrder;
	}


	/**
	 * Caches a gallery cell's child views in its tag so recycled cells skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView selectText;
		CheckBox checkbox;
	}
}
