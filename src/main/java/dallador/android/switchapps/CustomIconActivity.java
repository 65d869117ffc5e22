/*
 * Lets the user pick the floating switcher button's icon from a grid that shows built-in drawables
 * first and then image files from the external SwitchApps/icons folder. It can add a new icon by
 * cropping a picked image and delete icons that were added. A horizontal strip offers layout
 * shapes for the icon. Choices are written to the default SharedPreferences, and
 * SwitcherButton.instance, when it exists, is told to refresh. Grid positions below
 * IconContainer's size address built-in icons and higher ones address icons[position - size].
 * removeMode is set only by enableRemoveMode and enableNormalMode, which also rebuild
 * removeIndexList and mToRemove.
 */
package dallador.android.switchapps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.makeramen.rounded.RoundedImageView;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import dallador.android.switchapps.tools.SwitchApps;
import dallador.android.switchapps.utils.Util;

import wei.mark.standout.Utils;

public class CustomIconActivity extends SherlockFragmentActivity {

    /**
     * Relative to the external storage root; addPicture creates this folder, and the picker is
     * asked to write its crop to TEMP_PHOTO_FILE inside it.
     */
    private static final String TEMP_PHOTO_PATH = "SwitchApps/tmp";
    private static final String TEMP_PHOTO_FILE = TEMP_PHOTO_PATH + "/ic_temp.png";

    /**
     * Matched in onActivityResult against the image picker started by addPicture.
     */
    private final int REQ_CODE_PICK_IMAGE = 1;
    
    private GridView mGrid;
    private HorizontalListView mListView;
    private FrameLayout mCustomIconLayout;
    
    private ImageLoader mImageLoader;
    /**
     * The current icon, drawn in every shape preview of the layout strip; updateCurrentIconBitmap
     * refreshes it.
     */
    private Bitmap mBitmap;
    
    private IconLayoutAdapter mIconLayoutAdapter;
    
    private boolean removeMode;
    /**
     * Grid positions marked for deletion, in the order they were marked; null outside remove mode,
     * which removePicture checks first.
     */
    private ArrayList<Integer> removeIndexList;
    /**
     * One flag per grid position, read by IconAdapter.getView; it is reallocated each time the
     * icon count changes, so it stays as long as the grid.
     */
    private boolean[] mToRemove;
    private IconAdapter iconAdapter;
    
    /**
     * Adapter position in the layout strip maps straight to an index in this list, so this order
     * is the order on screen.
     */
    private ArrayList<IconLayoutType> mLayoutTypeList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        mImageLoader = Util.getImageLoader(getApplicationContext());
        
        setContentView(R.layout.icon_grid);
        mGrid = (GridView)findViewById(R.id.gridView);
        mListView = (HorizontalListView)findViewById(R.id.listView);
        mCustomIconLayout = (FrameLayout)findViewById(R.id.layout_custom_icon);
        mCustomIconLayout.setVisibility(View.GONE);
        
        File[] icons = getIconList();
        iconAdapter = new IconAdapter(icons);
        // Sized to built-in plus file icons so every grid position has a flag.
        mToRemove = new boolean[iconAdapter.getCount()]; 

        mIconLayoutAdapter = new IconLayoutAdapter();
        
        mLayoutTypeList = new ArrayList<IconLayoutType>();
        mLayoutTypeList.add(IconLayoutType.DEFAULT);
        mLayoutTypeList.add(IconLayoutType.ROUNDED_CORNER);
        mLayoutTypeList.add(IconLayoutType.ROUNDED_CORNER_WITH_CROPPING);
        mLayoutTypeList.add(IconLayoutType.CIRCULAR);
        mLayoutTypeList.add(IconLayoutType.CIRCULAR2);
        
        // Runs before the strip gets its adapter, because every preview draws mBitmap.
        updateCurrentIconBitmap();
        
        mGrid.setAdapter(iconAdapter);
        mListView.setAdapter(mIconLayoutAdapter);
        
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
                if(view instanceof GridIconView) {
                    if(!removeMode) {
                        // Example: with 10 built-in icons, position 3 selects built-in icon 3,
                        // while position 12 selects icons[2].
                        if(position < IconContainer.instance().getSize()) {
                            setSwitcherButtonIcon(position);
                        } else {
                            // A file icon is stored by name only, so the stored built-in position
                            // stays as the fallback if that file later fails to decode.
                            int index = position - IconContainer.instance().getSize();
                            File file = iconAdapter.icons[index];
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            prefs.edit().putString("custom_icon", file.getName()).commit();
                            if(SwitcherButton.instance != null)
                                SwitcherButton.instance.updateIconLayout();
                        }
                        // The previews are redrawn so they show the new choice.
                        updateCurrentIconBitmap();
                        mIconLayoutAdapter.notifyDataSetChanged();
                    } else {
                        // In remove mode a tap marks or unmarks the icon instead of selecting it.
                        toggleRemove(position);
                    }
                }
            }
        });
        
        mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // A first long press enters remove mode and marks the pressed icon; a long press
                // while already in remove mode leaves it and drops all marks. Returning true stops
                // the press from also firing a click.
                if(removeMode == false) {
                    enableRemoveMode();
                    toggleRemove(position);
                } else { // removeMode is already true
                    enableNormalMode();
                }
                return true;
            }
        });
        
        setListeners();
        
    }

    private void toggleRemove(int position) {
        // Built-in icons cannot be deleted, so their positions are never marked.
        if(position < IconContainer.instance().getSize()) return;
        mToRemove[position] = !mToRemove[position];
        // removeIndexList mirrors the flags; remove(Integer.valueOf) removes by value, so the
        // position itself is taken out rather than the entry at that index.
        if(mToRemove[position])
            removeIndexList.add(position);
        else 
            removeIndexList.remove(Integer.valueOf(position));
        iconAdapter.notifyDataSetChanged();
    }

    private void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
                // The chosen shape is saved by enum name only when SwitchApps.isProVersion returns
                // true; otherwise an ACTION_VIEW intent for a store listing is started and nothing
                // is saved.
                if(SwitchApps.isProVersion(getApplicationContext())){
                    IconLayoutType layoutType = mIconLayoutAdapter.getItem(position);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    prefs.edit().putString("pref_icon_layout_type", layoutType.name()).commit();
                    if(SwitcherButton.instance != null)
                        SwitcherButton.instance.updateIconLayout();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=dallador.android.switchappskey"));
                    startActivity(intent);
                    
                }
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_custom_icon, menu);
        // Remove mode shows only the delete action, and normal mode shows only add and effect.
        // Both mode switches call supportInvalidateOptionsMenu, so this runs again after each
        // switch.
        if(removeMode) {
            menu.removeItem(R.id.action_new_picture);
            menu.removeItem(R.id.action_effect_picture);
        } else {
            menu.removeItem(R.id.action_remove_picture);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home: {
            finish();
            break;
        }
        case R.id.action_new_picture: {
            addPicture();
            break;
        }
        case R.id.action_remove_picture: {
            removePicture();
            break;
        }
        case R.id.action_effect_picture: {
            effectPicture();
            break;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Frees the bitmaps the image loader kept in memory for the grid.
        mImageLoader.clearMemoryCache();
        super.onDestroy();
    }

    protected void setSwitcherButtonIcon(int position) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Removing custom_icon makes updateCurrentIconBitmap fall through to this built-in
        // position.
        prefs.edit()
            .remove("custom_icon")
            .putInt(getString(R.string.key_icon_position), position)
            .commit();
        if(SwitcherButton.instance != null)
            SwitcherButton.instance.updateIconLayout();
    }

    private void addPicture() {
        String filePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_PATH;
        File dir = new File(filePath);
        // The folder has to exist before the picker is asked to write its crop there.
        dir.mkdirs();
        
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // These extras request a square crop saved as PNG at the temp file URI, which
        // onActivityResult then decodes. getTempUri gives null when external storage is not
        // mounted.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
    }

    private void removePicture() {
        // Nothing can be marked outside remove mode.
        if(removeIndexList == null) return;
            
        int unremovableNum = IconContainer.instance().getSize();
        int n = removeIndexList.size();
        File file;
        for(int i=0; i<n; i++) {
            // Marked values are grid positions, so subtracting the built-in count gives the file
            // index; position 12 with 10 built-ins deletes icons[2]. Every deletion uses the old
            // array, before it is reloaded.
            file = iconAdapter.icons[removeIndexList.get(i) - unremovableNum];
            file.delete();
        }
        // The list is reloaded before enableNormalMode so that the new flag array is sized from
        // the shorter list.
        iconAdapter.icons = getIconList();
        enableNormalMode();
    }

    private void effectPicture() {
        // Shows or hides the custom icon panel, which onCreate starts hidden.
        if(mCustomIconLayout.getVisibility() != View.VISIBLE) {
            mCustomIconLayout.setVisibility(View.VISIBLE);
        } else {
            mCustomIconLayout.setVisibility(View.GONE);
        }
    }
    
    private void updateCurrentIconBitmap() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String iconName = prefs.getString("custom_icon", "");
        int iconPosition = prefs.getInt(getString(R.string.key_icon_position), 0);
        
        // Names of four characters or fewer, including the empty default, skip the file lookup.
        if(iconName.length() > 4) {
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/SwitchApps/icons/"
                    + iconName);
            // A file that is gone or cannot be decoded falls back to the built-in icon at the
            // stored position, which is 0 when none is stored.
            if(bitmap != null) {
                mBitmap = bitmap;
                return;
            }
        }

        int id = IconContainer.instance().getIconId(iconPosition);
        Drawable drawable = getResources().getDrawable(id);
        // The cast requires the built-in resource to be a bitmap drawable.
        mBitmap = ((BitmapDrawable)drawable).getBitmap();
    }
    
    public void enableNormalMode() {
        // Drops the marks and sizes a fresh flag array to the current count, then redraws the grid
        // and rebuilds the menu.
        removeMode = false;
        removeIndexList = null;
        mToRemove = new boolean[iconAdapter.getCount()];
        iconAdapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }
    
    public void enableRemoveMode() {
        removeMode = true;
        removeIndexList = new ArrayList<Integer>();
        mToRemove = new boolean[iconAdapter.getCount()]; 
        iconAdapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }
    
    @Override
    public void onBackPressed() {
        // Back first leaves remove mode; only a press in normal mode closes the screen.
        if(removeMode)
            enableNormalMode();
        else
            super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQ_CODE_PICK_IMAGE:
            if (resultCode == RESULT_OK) {
                // The returned intent's contents are not read; the image comes from the temp file
                // the picker was asked to write.
                if (data != null) {
                    String tmpFilePath = Environment.getExternalStorageDirectory() + "/" + TEMP_PHOTO_FILE;
                    Bitmap bitmap = BitmapFactory.decodeFile(tmpFilePath);
                    File tempFile = getTempFile();
                    // The temp file is deleted right after decoding, whether or not decoding
                    // worked.
                    tempFile.delete();
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Cannot load image. Please choose others.", Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Example: a 300x200 crop is scaled by 300/128 to 128x85. Images already
                    // within 128x128 are kept as they are.
                    bitmap = rescaleBitmap(bitmap, 128, 128);
                    String filePath = Environment.getExternalStorageDirectory() + "/SwitchApps/icons";
                    File dir = new File(filePath);
                    
                    dir.mkdirs();

                    // Pads the id to four digits, so 13 becomes icon_0013.png; ids with five or
                    // more digits are not padded.
                    String fileName = "icon_"
                            + String.format("%4s", getLastIconId()).replace(' ', '0')
                            + ".png";
                    File file = new File(dir, fileName);

                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // If the file cannot be opened, the stack trace is printed and the new icon is
                    // dropped.
                    if(fOut == null) return;

                    // PNG is lossless, so the quality value of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The new file joins the grid, and the flag array is rebuilt to match the
                    // larger count.
                    iconAdapter.icons = getIconList();
                    // reset removal flags
                    mToRemove = new boolean[iconAdapter.getCount()];
                    iconAdapter.notifyDataSetChanged();
                    
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The new icon becomes the selected one at once.
                    prefs.edit().putString("custom_icon", fileName).commit();
                    if(SwitcherButton.instance != null)
                        SwitcherButton.instance.updateIconLayout();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Cannot load image. Please choose others.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Divides both sides by the factor that brings the longer side down to its limit, keeping the
     * aspect ratio and truncating to int. A square image takes the height branch, so 256x256 gives
     * a scale of 2 and 128x128.
     */
    private Bitmap rescaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale;
        
        if(width > maxWidth || height > maxHeight) {
            if(width > height) { // horizontal bitmap 
                scale = width*1.0f/maxWidth;
            } else {
                scale = height*1.0f/maxHeight;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(width/scale), (int)(height/scale), false);
        }
        return bitmap;
    }

    /**
     * Returns the stored counter plus one and saves it. With no counter stored, it takes the
     * highest N among the names of the form icon_N.png in the listing. For example,
     * "icon_0012.png" beside "icon_0008.png" yields 12 and returns 13. If nothing parses, it
     * returns 0.
     */
    private int getLastIconId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int id = prefs.getInt("last_icon_id", -1);
        if(id == -1) {
            File[] files = getIconList();
            
            // The scan keeps the largest number it can parse, so listing order does not matter,
            // and names such as icon_ab.png are skipped.
            for(int i=files.length-1; i>=0; i--) {
                File file = files[i];
                String fileName = file.getName();
                if(fileName.startsWith("icon_") && fileName.endsWith(".png")) {
                    try{
                        // substring(5, length-4) strips the "icon_" prefix and the ".png" suffix.
                        id = Math.max(id, Integer.valueOf(fileName.substring(5, fileName.length()-4)));
                    } catch(NumberFormatException e) {
                    }
                }
            }
        }
        // The stored value is the id handed out, so the next call returns one more without
        // scanning again.
        prefs.edit().putInt("last_icon_id", id+1).commit();
        return id+1;
    }

    private String[] imageExtensions = new String[]{
            "png", "jpg", "jpeg" 
    };
    
    /**
     * Accepts only regular files whose names end in .png, .jpg or .jpeg. The match is
     * case-sensitive, so photo.JPG is rejected, and a SecurityException also counts as a
     * rejection.
     */
    private FileFilter filterForImageFolders = new FileFilter() {
        public boolean accept(File file) {
            try{
                if (file.isDirectory()) return false;
                for(String ext : imageExtensions) {
                    if(file.getName().endsWith("."+ext))
                        return true;
                }
                return false;
            }catch(SecurityException e){
            }
            return false;
        }
    };

    private File[] getIconList() {
        String filePath = Environment.getExternalStorageDirectory() + "/SwitchApps/icons";
        File dir = new File(filePath);
        File[] directories = dir.listFiles(filterForImageFolders);
        // listFiles gives null when the folder is missing or unreadable; an empty array lets
        // getCount and the loops run without a null check.
        if(directories == null) directories = new File[0];
        return directories;
    }

    private Uri getTempUri() {
        File tempFile = getTempFile();
        return tempFile != null ? Uri.fromFile(tempFile) : null;
    }

    private File getTempFile() {
        if (isSDCARDMounted()) {

            File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                // Creates an empty file for the picker to write into; a failure is ignored and the
                // File is still returned.
                f.createNewFile();
            } catch (IOException e) {

            }
            return f;
        } else {
            return null;
        }
    }

    private boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
        
    private class IconAdapter extends BaseAdapter {

        private File[] icons;

        public IconAdapter(File[] icons) {
            this.icons = icons;

        }

        @Override
        public int getCount() {
            // Built-ins come first and files after, matching the position arithmetic in the click
            // handlers.
            return IconContainer.instance().getSize() + icons.length;
        }

        @Override
        public Integer getItem(int position) {
            // Meaningful only for built-in positions; getView calls it only for those.
            return IconContainer.instance().getIconId(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GridIconView view;
            if (convertView == null)
                view = new GridIconView(CustomIconActivity.this);
            else
                view = (GridIconView) convertView;
            
            // Clearing first keeps a recycled view from showing its previous icon while the new
            // one loads.
            view.iconView.setImageDrawable(null);
            if(mToRemove[position]) view.select();
            else view.unselect();
            
            
            if (position < IconContainer.instance().getSize()) {
                // Cancels any load still pending on this recycled view, so a late file image
                // cannot replace this resource.
                mImageLoader.cancelDisplayTask(view.iconView);
                view.iconView.setImageResource(getItem(position));
                view.hideCheckBox();
            } else {
                int index = position - IconContainer.instance().getSize();
                // Checkboxes appear only on file icons, and only in remove mode.
                if(removeMode) view.showCheckBox();
                else view.hideCheckBox();
                mImageLoader.displayImage("file://" + icons[index].getAbsolutePath(),
                        view.iconView);
            }

            return view;
        }

    }
    
    private class IconLayoutAdapter extends BaseAdapter {

        LayoutInflater mInflater;
        
        public IconLayoutAdapter() {
            mInflater = getLayoutInflater();
        }
        
        @Override
        public int getCount() {
            return mLayoutTypeList != null ? mLayoutTypeList.size() : 0;
        }

        @Override
        public IconLayoutType getItem(int position) {
            return mLayoutTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type equals the enum ordinal, so a recycled view already holds the shape
            // layout of the item it is bound to. That is why the shape content is inflated only
            // when convertView is null.
            return getItem(position).ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return IconLayoutType.values().length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconLayoutType layoutType = getItem(position);
            View view = convertView;
            
            if (view == null) {
                view = mInflater.inflate(R.layout.icon_layout_wrapper,parent,false);
                RelativeLayout wrapperView = (RelativeLayout)view.findViewById(R.id.wrapper_view);
                // The value pixelToDIP returns for 56 sets both sides of the wrapper. Half of it,
                // used as the corner radius, turns the circular shapes' square image into a
                // circle.
                int size = Utils.pixelToDIP(getApplicationContext(), 56);
                wrapperView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                
                
                switch (layoutType) {
                case DEFAULT:
                    mInflater.inflate(R.layout.icon_layout_default, wrapperView, true);
                    break;
                case ROUNDED_CORNER:
                    mInflater.inflate(R.layout.icon_layout_rounded_corner, wrapperView, true); 
                    break;
                case ROUNDED_CORNER_WITH_CROPPING:
                    mInflater.inflate(R.layout.icon_layout_rounded_corner_cropping, wrapperView, true);
                    RoundedImageView imageView = (RoundedImageView)view.findViewById(R.id.image);
                    imageView.setCornerRadius(Utils.pixelToDIP(getApplicationContext(), 8));
                    break;
                case CIRCULAR:
                    mInflater.inflate(R.layout.icon_layout_circular, wrapperView, true);
                    RoundedImageView imageView2 = (RoundedImageView)view.findViewById(R.id.image);
                    imageView2.setCornerRadius(size/2);
                    break;
                case CIRCULAR2:
                    mInflater.inflate(R.layout.icon_layout_circular2, wrapperView, true);
                    RoundedImageView imageView3 = (RoundedImageView)view.findViewById(R.id.image);
                    imageView3.setCornerRadius(size/2);
                    break;
                default:

                }
            }
            ImageView imageView = (ImageView)view.findViewById(R.id.image);
            // Every preview shows the same current icon, and only the shape differs.
            imageView.setImageBitmap(mBitmap);
            
            return view;
        }
        
    }
}
