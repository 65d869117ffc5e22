/*
 * Tests the custom icon screen against a running floating button under Robolectric. Each test
 * starts from Host's reset, with external storage mounted and a SwitchApps/icons folder on it,
 * then starts the button. Grid cells are built straight from the adapter, taps and long presses go
 * through the grid's listeners, and shownOnButton tells which resource or file the button's bitmap
 * came from. The tests cover which files the grid lists, saving a picked picture as the next
 * numbered icon, remove mode, the layout list's pro gate, and how each layout is drawn.
 */
package dallador.android.switchapps;

import static dallador.android.switchapps.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.makeramen.rounded.RoundedImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import dallador.android.switchapps.constant.Constant;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;

/**
 * The custom icon screen and the icon layouts of the running button.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomIconTest {

	private SharedPreferences prefs;
	private File icons;
	private StandOutWindow.Window button;
	private CustomIconActivity activity;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Invalid data is refused, so an empty file decodes to nothing, as a broken picture would.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
		icons = new File(Environment.getExternalStorageDirectory(), "SwitchApps/icons");
		icons.mkdirs();
		button = startButton().getWindow(1);
	}

	private static void png(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Only the size of these pictures matters to the tests.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private void open() {
		activity = Robolectric.buildActivity(CustomIconActivity.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.gridView);
	}

	private GridIconView cell(int position) {
		// A null convertView builds a fresh cell each time, so it shows the adapter's current
		// state.
		return (GridIconView) grid.getAdapter().getView(position, null, grid);
	}

	private void tap(int position) {
		grid.performItemClick(cell(position), position, 0);
	}

	private void longPress(int position) {
		// The long-click listener is called directly with a freshly built cell.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell(position), position, 0);
	}

	private ImageView buttonImage() {
		return (ImageView) button.findViewById(R.id.image);
	}

	/**
	 * The resource or file the button's picture was made from.
	 */
	private String shownOnButton() {
		Bitmap bitmap = ((BitmapDrawable) buttonImage().getDrawable()).getBitmap();
		String path = shadowOf(bitmap).getCreatedFromPath();
		// The shadow records the path or resource id the bitmap was decoded from; "res:" marks a
		// resource.
		return path != null ? new File(path).getName() : "res:" + shadowOf(bitmap).getCreatedFromResId();
	}

	@Test
	public void theGridOffersTheBuiltInIconsAndThePicturesAndATapPutsOneOnTheButton() throws Exception {
		png(new File(icons, "a.png"), 64, 64);
		new File(icons, "notes.txt").createNewFile();
		open();
		// Positions 0 to 4 are built-in icons and a.png is 5; the text file is left out.
		assertEquals(6, grid.getCount());

		tap(2);
		// A built-in icon is stored by its grid position.
		assertEquals(2, prefs.getInt(app().getString(R.string.key_icon_position), -1));
		assertEquals("res:" + R.drawable.icon3, shownOnButton());

		tap(5);
		// A picture is stored by its file name instead.
		assertEquals("a.png", prefs.getString("custom_icon", ""));
		assertEquals("a.png", shownOnButton());
	}

	@Test
	public void aPickedPictureIsScaledSavedAsTheNextIconAndShown() throws Exception {
		png(new File(icons, "icon_0012.png"), 64, 64);
		// The new icon takes the next number after 12, so it becomes icon_0013.
		png(new File(icons, "icon_0008.png"), 64, 64); // the highest number, not the last listed, counts
		open();
		shadowOf(activity).clickMenuItem(R.id.action_new_picture);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("true", pick.getStringExtra("crop"));
		assertEquals(1, pick.getIntExtra("aspectX", 0));
		// The picker writes its crop to the EXTRA_OUTPUT file, whose path the test reuses.
		File temp = new File(((android.net.Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

		// 512 by 256 is saved as 128 by 64, keeping the 2 to 1 shape, and the temporary file is
		// deleted.
		png(temp, 512, 256); // what the picker writes
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertFalse(temp.exists());
		File saved = new File(icons, "icon_0013.png");
		Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(128, bitmap.getWidth());
		assertEquals(64, bitmap.getHeight());
		assertEquals("icon_0013.png", prefs.getString("custom_icon", ""));
		assertEquals("icon_0013.png", shownOnButton());
		// Five built-in icons plus three pictures.
		assertEquals(8, grid.getCount());

		// A 100 by 80 picture is saved at its own size.
		png(temp, 100, 80); // small enough already
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals(100, BitmapFactory.decodeFile(new File(icons, "icon_0014.png").getPath()).getWidth());

		// No result data and, next, a result with no file written each show a toast and save
		// nothing.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("Cannot load image. Please choose others.", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()); // the picker wrote nothing
		// Only the two failures showed a toast.
		assertEquals(2, ShadowToast.shownToastCount());
		// icon_0008, icon_0012, icon_0013 and icon_0014 remain.
		assertEquals(4, icons.list().length);
	}

	@Test
	public void removeModeMarksOnlyPicturesAndDeletesTheMarkedOnes() throws Exception {
		png(new File(icons, "a.png"), 64, 64);
		png(new File(icons, "b.png"), 64, 64);
		open();
		// A long press enters remove mode even on a built-in icon, which itself can't be marked.
		longPress(0); // enters remove mode; a built-in icon can't be marked
		assertFalse(cell(0).isChecked());
		assertEquals(View.INVISIBLE, cell(0).findViewById(R.id.checkbox).getVisibility());
		// In remove mode only picture cells show a checkbox.
		assertEquals(View.VISIBLE, cell(5).findViewById(R.id.checkbox).getVisibility());
		tap(0);
		assertFalse(cell(0).isChecked());

		// Cell 5, the first picture, is taken to be the first file that listFiles returns.
		String first = icons.listFiles()[0].getName();
		tap(5);
		assertTrue(cell(5).isChecked());
		shadowOf(activity).clickMenuItem(R.id.action_remove_picture);
		String[] left = icons.list();
		assertEquals(1, left.length);
		assertFalse(first.equals(left[0]));
		// Removing returns the screen to normal mode.
		assertEquals(View.INVISIBLE, cell(5).findViewById(R.id.checkbox).getVisibility()); // normal mode

		longPress(5);
		// Back in remove mode leaves that mode instead of closing the screen.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		tap(5);
		// Back in normal mode a tap selects the picture again.
		assertEquals(left[0], prefs.getString("custom_icon", "")); // a tap selects again
	}

	private AdapterView<?> layouts() {
		shadowOf(activity).clickMenuItem(R.id.action_effect_picture);
		// The effect menu item shows the panel that holds the layout list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_custom_icon).getVisibility());
		return (AdapterView<?>) activity.findViewById(R.id.listView);
	}

	@Test
	public void choosingALayoutWithoutProOpensTheStorePage() throws Exception {
		open();
		// Item 3 of the list is CIRCULAR; without pro nothing is stored and the store page of the
		// key app opens.
		layouts().performItemClick(null, 3, 0);
		assertFalse(prefs.contains("pref_icon_layout_type"));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=dallador.android.switchappskey"));
	}

	@Test
	public void withProAChosenLayoutRedrawsTheButton() throws Exception {
		becomePro();
		open();
		layouts().performItemClick(null, 3, 0);
		assertEquals("CIRCULAR", prefs.getString("pref_icon_layout_type", ""));
		RoundedImageView image = (RoundedImageView) buttonImage();
		// A circular layout uses half the button's width as corner radius.
		assertEquals(button.getLayoutParams().width / 2, image.getCornerRadius(), 0.5f);
	}

	private void showLayout(IconLayoutType type) throws Exception {
		prefs.edit().putString(Constant.PREF_ICON_LAYOUT_TYPE, type.name()).commit();
		app().startService(new Intent(app(), SwitcherButton.class).setAction(SwitcherButton.ACTION_CHANGE_ICON));
		// deliver from Host runs after the intent so the service has acted on it before the
		// checks.
		deliver();
	}

	@Test
	public void theButtonRendersEachLayoutAndFallsBackToTheBuiltInIcon() throws Exception {
		showLayout(IconLayoutType.DEFAULT);
		assertFalse(buttonImage() instanceof RoundedImageView);
		showLayout(IconLayoutType.ROUNDED_CORNER);
		assertNotNull(buttonImage().getBackground());
		showLayout(IconLayoutType.ROUNDED_CORNER_WITH_CROPPING);
		// Cropped rounded corners use an 8 dp radius.
		assertEquals(Utils.pixelToDIP(app(), 8), ((RoundedImageView) buttonImage()).getCornerRadius(), 0.5f);
		showLayout(IconLayoutType.CIRCULAR2);
		assertTrue(((RoundedImageView) buttonImage()).getBorderWidth() > 0);
		// CIRCULAR2 draws its border on the image itself, so the frame still holds one child.
		assertEquals(1, ((ViewGroup) button.getChildAt(0)).getChildCount());

		new File(icons, "broken.png").createNewFile();
		// An empty picture file can't be decoded, so the button falls back to built-in position 4.
		prefs.edit().putString("custom_icon", "broken.png").putInt(app().getString(R.string.key_icon_position), 4).commit();
		showLayout(IconLayoutType.DEFAULT);
		assertEquals("res:" + R.drawable.icon5, shownOnButton());
	}
}
