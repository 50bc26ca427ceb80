/*
 * Runs the grid-based picks through real screens: style, single pick, single pick with crop, multi
 * pick with a limit, folder switching and the preview screen. Each case opens the grid from the
 * caller, works on its cells by view id, and moves results between screens by hand. Finally it
 * checks what reaches the caller: the path, size or order of the picked images and the original
 * flag. Setup gives one Camera folder of three 40x30 images in red, green and blue.
 */
package me.seven.support_imagepicker;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.custom.activity.ImageCropActivity;
import me.seven.support_imagepicker.custom.activity.ImageFolderActivity;
import me.seven.support_imagepicker.custom.activity.ImageGridActivity;
import me.seven.support_imagepicker.custom.activity.ImageGridPreviewActivity;
import me.seven.support_imagepicker.styles.DefaultImagePickerStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking from the grid: single, cropped, multi, by folder and through the preview.
 */
public class PickJobsTest extends PickerTestBase {

    private File oldest, middle, newest;

    @Before
    public void setUpImages() throws Exception {
        // The last argument differs for each file (1000, 2000, 3000), and the field names follow
        // that order; the cases below rely on which file lands in which cell.
        oldest = image("Camera", "1.png", Color.RED, 40, 30, 1000);
        middle = image("Camera", "2.png", Color.GREEN, 40, 30, 2000);
        newest = image("Camera", "3.png", Color.BLUE, 40, 30, 3000);
    }

    @Test
    public void configuredStyleColoursTheGridAndNullFallsBackToTheDefault() throws Exception {
        ImagePickerAgent.getIntance().setPickerStyle(new DefaultImagePickerStyle() {
            @Override
            public int getToolbarBackgroundColorRes() {
                return android.R.color.black;
            }

            @Override
            public boolean isToolbarBottomLineShow() {
                return false;
            }
        });
        ImagePickerAgent.getIntance().chooseSingle(caller, false);
        Activity grid = openGrid(caller, 3);
        // A custom style's toolbar colour and hidden bottom line must show on the grid's own
        // views.
        assertEquals(Color.BLACK, ((ColorDrawable) grid.findViewById(R.id.id_toolbar).getBackground()).getColor());
        assertEquals(View.GONE, grid.findViewById(R.id.id_tool_line).getVisibility());

        // setPickerStyle returns the agent, so the pick can be chained; after a null style the
        // agent must hand back a DefaultImagePickerStyle with a white toolbar and a visible line.
        ImagePickerAgent.getIntance().setPickerStyle(null).chooseSingle(caller, false);
        grid = openGrid(caller, 3);
        assertTrue(ImagePickerAgent.getIntance().getPickerStyle() instanceof DefaultImagePickerStyle);
        assertEquals(Color.WHITE, ((ColorDrawable) grid.findViewById(R.id.id_toolbar).getBackground()).getColor());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.id_tool_line).getVisibility());
    }

    @Test
    public void singlePickReturnsTheTappedImage() throws Exception {
        ImagePickerAgent.getIntance().chooseSingle(caller, false);
        ImageGridActivity grid = openGrid(caller, 3);
        // A single pick has no bottom bar, since there is no count or confirm button to show.
        assertEquals(View.GONE, grid.findViewById(R.id.id_bottombar).getVisibility());
        assertEquals("Camera", text(grid, R.id.id_title));
        // A tap on the image, not the checkbox, returns at once in single mode; cell 1 holds the
        // middle file.
        cell(grid, 1, R.id.id_image).performClick();
        assertTrue(deliver(grid, Config.REQUEST_CODE_CHOOSE_IMAGES_SINGLE));
        assertEquals(middle.getAbsolutePath(), single.path);
        // The width 40 is read from the file, so the returned item carries real dimensions.
        assertEquals(40, single.width);
    }

    @Test
    public void singlePickWithCropReturnsTheCropAtTheStyleSize() throws Exception {
        ImagePickerAgent.getIntance().chooseSingle(caller, true);
        ImageGridActivity grid = openGrid(caller, 3);
        cell(grid, 0, R.id.id_image).performClick();
        ImageCropActivity crop = open(grid, ImageCropActivity.class);
        crop.findViewById(R.id.id_btn_ok).performClick();
        waitFor(crop::isFinishing);
        returnTo(grid, crop);
        assertTrue(deliver(grid, Config.REQUEST_CODE_CHOOSE_IMAGES_SINGLE));
        assertEquals(ImagePickerAgent.getIntance().getCacheFolder(), new File(single.path).getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(single.path, bounds);
        // A 40x30 source comes back as an 800x800 file in the cache folder, so the output size
        // comes from the crop style, not from the source.
        assertEquals(800, bounds.outWidth);
        assertEquals(800, bounds.outHeight);
    }

    @Test
    public void multiPickStopsAtTheLimitAndReturnsPicksInOrderWithTheOriginalFlag() throws Exception {
        // The true enables the original-size checkbox, which the next case shows is gone without
        // it; the limit is 2.
        ImagePickerAgent.getIntance().chooseMulti(caller, true, 2);
        ImageGridActivity grid = openGrid(caller, 3);
        cell(grid, 2, R.id.id_selected).performClick();
        cell(grid, 0, R.id.id_selected).performClick();
        // A third pick through the checkbox frame is refused: the limit toast shows, the box stays
        // unchecked and the count stays at 2.
        cell(grid, 1, R.id.id_fl_selected).performClick();
        assertEquals("You can pick at most 2 images", toast());
        assertFalse(((CheckBox) cell(grid, 1, R.id.id_selected)).isChecked());
        assertEquals("2 Done", text(grid, R.id.id_btn_ok));
        ((CheckBox) grid.findViewById(R.id.id_btn_origin)).setChecked(true);
        grid.findViewById(R.id.id_btn_ok).performClick();
        assertTrue(deliver(grid, Config.REQUEST_CODE_CHOOSE_IMAGES));
        // Cells 2 and then 0 were picked, and the result lists oldest and then newest.
        assertEquals(oldest.getAbsolutePath(), multi.get(0).path);
        assertEquals(newest.getAbsolutePath(), multi.get(1).path);
        assertTrue(origin);
    }

    @Test
    public void uncheckingRenumbersTheLaterPicks() throws Exception {
        ImagePickerAgent.getIntance().chooseMulti(caller, 9);
        ImageGridActivity grid = openGrid(caller, 3);
        assertEquals(View.GONE, grid.findViewById(R.id.id_btn_origin).getVisibility());
        // Picks 1, 2 and 3 are made, then the first is unchecked: the later picks must move down
        // to 1 and 2 and the count must drop.
        cell(grid, 0, R.id.id_selected).performClick();
        cell(grid, 1, R.id.id_selected).performClick();
        cell(grid, 2, R.id.id_selected).performClick();
        cell(grid, 0, R.id.id_selected).performClick();
        assertEquals("", ((CheckBox) cell(grid, 0, R.id.id_selected)).getText().toString());
        assertEquals("1", ((CheckBox) cell(grid, 1, R.id.id_selected)).getText().toString());
        assertEquals("2", ((CheckBox) cell(grid, 2, R.id.id_selected)).getText().toString());
        assertEquals("2 Done", text(grid, R.id.id_btn_ok));
    }

    @Test
    public void folderListSwitchesTheGridAndKeepsThePicksForTheSameFolder() throws Exception {
        File other = image("Screenshots", "s.png", Color.YELLOW, 40, 30, 500);
        ImagePickerAgent.getIntance().chooseMulti(caller, 9);
        ImageGridActivity grid = openGrid(caller, 3);
        // One pick made before leaving, to see whether a return from the folder list keeps it.
        cell(grid, 0, R.id.id_selected).performClick();

        grid.findViewById(R.id.id_btn_action).performClick();
        ImageFolderActivity folders = open(grid, ImageFolderActivity.class);
        assertEquals("Folders", text(folders, R.id.id_title));
        // Camera, with three images, is listed first; the folder Screenshots comes second and
        // shows its cover image.
        assertEquals("3", ((android.widget.TextView) cell(folders, 0, R.id.id_count)).getText().toString());
        assertEquals("Screenshots", ((android.widget.TextView) cell(folders, 1, R.id.id_name)).getText().toString());
        assertTrue(((android.widget.ImageView) cell(folders, 1, R.id.id_cover)).getDrawable() != null);
        cell(folders, 0, R.id.id_folder_root).performClick();
        // Choosing the folder already shown leaves the pick in place, so the count stays at 1.
        returnTo(grid, folders);
        assertEquals("1 Done", text(grid, R.id.id_btn_ok));

        grid.findViewById(R.id.id_btn_action).performClick();
        folders = open(grid, ImageFolderActivity.class);
        // Choosing another folder swaps the grid's title and contents to that folder's single
        // image.
        cell(folders, 1, R.id.id_folder_root).performClick();
        returnTo(grid, folders);
        assertEquals("Screenshots", text(grid, R.id.id_title));
        assertEquals(other.getAbsolutePath(), grid.getListDatas().get(0).path);
        assertEquals(1, grid.getListDatas().size());

        grid.findViewById(R.id.id_btn_action).performClick();
        folders = open(grid, ImageFolderActivity.class);
        // The folder list's action button closes it with no result, so the grid keeps its current
        // folder.
        folders.findViewById(R.id.id_btn_action).performClick();
        assertTrue(folders.isFinishing());
        assertNull(shadowOf(folders).getResultIntent());
    }

    @Test
    public void gridPreviewChecksUnchecksHidesBarsAndReturnsTheSelection() throws Exception {
        ImagePickerAgent.getIntance().chooseMulti(caller, 9);
        ImageGridActivity grid = openGrid(caller, 3);
        cell(grid, 0, R.id.id_selected).performClick();
        cell(grid, 1, R.id.id_image).performClick();
        ImageGridPreviewActivity preview = open(grid, ImageGridPreviewActivity.class);
        // The preview opens on the tapped cell among all three images, so its title reads 2/3.
        assertEquals("2/3", text(preview, R.id.id_title));
        // Checking in the preview adds the image as the second pick, after cell 0.
        preview.findViewById(R.id.id_fl_selected).performClick();
        assertEquals("2", text(preview, R.id.id_selected));
        // One photo tap hides both bars and a second tap brings them back.
        tapPhoto(preview);
        assertEquals(View.GONE, preview.findViewById(R.id.id_rl_toolbar).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.id_rl_bottombar).getVisibility());
        tapPhoto(preview);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.id_rl_bottombar).getVisibility());
        // Back returns the preview's selection, so the grid must show the new pick numbered 2.
        preview.onBackPressed();
        returnTo(grid, preview);
        assertEquals("2", ((CheckBox) cell(grid, 1, R.id.id_selected)).getText().toString());

        // The preview button shows only the two picks, so the title reads 1/2.
        grid.findViewById(R.id.id_btn_preview).performClick();
        preview = open(grid, ImageGridPreviewActivity.class);
        assertEquals("1/2", text(preview, R.id.id_title));
        // Unchecking the first shown pick leaves one, which the confirm button must count.
        preview.findViewById(R.id.id_selected).performClick();
        assertEquals("1 Done", text(preview, R.id.id_btn_ok));
        preview.findViewById(R.id.id_btn_ok).performClick();
        returnTo(grid, preview);
        // Confirming in the preview ends the whole pick: the grid finishes and delivers the
        // remaining pick, the middle image.
        assertTrue(grid.isFinishing());
        assertTrue(deliver(grid, Config.REQUEST_CODE_CHOOSE_IMAGES));
        assertEquals(1, multi.size());
        assertEquals(middle.getAbsolutePath(), multi.get(0).path);
    }

    @Test
    public void previewRefusesACheckPastTheCallersLimit() throws Exception {
        // A fourth image makes room for a check past the limit of 3.
        image("Camera", "4.png", Color.BLACK, 40, 30, 4000);
        ImagePickerAgent.getIntance().chooseMulti(caller, 3);
        ImageGridActivity grid = openGrid(caller, 4);
        for (int i = 0; i < 3; i++) {
            cell(grid, i, R.id.id_selected).performClick();
        }
        cell(grid, 3, R.id.id_image).performClick();
        ImageGridPreviewActivity preview = open(grid, ImageGridPreviewActivity.class);
        // The preview applies the caller's limit too: the check is refused with the toast and the
        // box stays clear.
        preview.findViewById(R.id.id_selected).performClick();
        assertEquals("You can pick at most 3 images", toast());
        assertFalse(((CheckBox) preview.findViewById(R.id.id_selected)).isChecked());
        preview.findViewById(R.id.id_btn_ok).performClick();
        returnTo(grid, preview);
        assertTrue(deliver(grid, Config.REQUEST_CODE_CHOOSE_IMAGES));
        // The refused check must not leak into the result: exactly the three grid picks arrive.
        assertEquals(3, multi.size());
    }
}
