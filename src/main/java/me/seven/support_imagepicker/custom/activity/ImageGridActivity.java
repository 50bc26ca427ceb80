/*
 * Shows the device's images as a grid, one folder at a time, and returns the picked images to the
 * caller. onCreate reads the mode flags from the intent, styles the bars from the picker style,
 * asks for storage permissions and then loads folders, showing the first one. In multi mode,
 * mSelectedImages keeps the picks in the order they were made; the grid, the preview screen and
 * the bottom buttons all read that list. The folder chooser, preview and crop screens are started
 * for a result, and a finishing result from any of them is passed back to this screen's caller.
 */
package me.seven.support_imagepicker.custom.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.seven.support_framework.base.activity.BaseListActivity;
import me.seven.support_framework.base.adapter.BaseViewHolder;
import me.seven.support_framework.custom.dialog.ToastDialog;
import me.seven.support_framework.custom.permission.PermissionsManager;
import me.seven.support_framework.custom.permission.PermissionsResultAction;
import me.seven.support_imagepicker.ImageDataSource;
import me.seven.support_imagepicker.ImagePickerAgent;
import me.seven.support_imagepicker.R;
import me.seven.support_imagepicker.config.Config;
import me.seven.support_imagepicker.model.ImageFolder;
import me.seven.support_imagepicker.model.ImageItem;
import me.seven.support_utils.format.ObjectUtil;

public class ImageGridActivity extends BaseListActivity<ImageItem> implements View.OnClickListener {

    /**
     * Holds the selected images in the order they were tapped, and each checkbox shows its 1-based
     * position in this list. It stays null until the first pick, and it is cleared whenever a new
     * list is shown.
     */
    private ArrayList<ImageItem> mSelectedImages = null;
    private ImageDataSource.OnImagesLoadedListener onImagesLoadedListener = null;
    private ImageFolder selected_folder = null;
    /**
     * Used both by the grid layout manager and by the cell width calculation in convertItem, so
     * changing it keeps the cells square and filling the row.
     */
    private int span_count = 4; //列数

    private boolean is_multi = true;//是否多选
    private boolean is_crop = false;//是否裁剪
    private boolean is_show_origin = false;//是否原图

    /**
     * Integer.MAX_VALUE means there is no limit unless the intent supplies one.
     */
    private int selected_limit = Integer.MAX_VALUE;//最大可选个数

    /**
     * 图片加载结束监听
     */
    public ImageDataSource.OnImagesLoadedListener getOnImagesLoadedListener() {
        // The listener is built lazily once and reused, so every load reports through the same
        // instance.
        if (null == onImagesLoadedListener) {
            onImagesLoadedListener = new ImageDataSource.OnImagesLoadedListener() {
                @Override
                public void onImagesLoaded(List<ImageFolder> imageFolders) {
                    /**
                     * 默认显示第一组
                     */
                    if (ObjectUtil.isEmpty(imageFolders)) {
                        // An empty or null folder list leaves the grid empty instead of failing on
                        // get(0).
                        setNewList(null);
                        return;
                    }
                    showFolder(imageFolders.get(0));
                }
            };
        }
        return onImagesLoadedListener;
    }

    /**
     * Zero means the width has not been computed yet; convertItem fills it on the first bind.
     */
    private int image_width = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view setup below, because the bottom bar and origin toggle
        // visibility depend on the flags it reads.
        parseIntent();
        /**
         * toolbar
         */
        if (ImagePickerAgent.getIntance().getPickerStyle().getToolbarBackgroundColorRes() > 0) {
            getView(R.id.id_toolbar).setBackgroundColor(getResources().getColor(ImagePickerAgent.getIntance().getPickerStyle().getToolbarBackgroundColorRes()));
        }
        getView(R.id.id_tool_line).setVisibility(ImagePickerAgent.getIntance().getPickerStyle().isToolbarBottomLineShow() ? View.VISIBLE : View.GONE);
        /**
         * 标题颜色
         */
        if (ImagePickerAgent.getIntance().getPickerStyle().getTitleTextColor() > 0) {
            getTextView(R.id.id_title).setTextColor(getResources().getColor(ImagePickerAgent.getIntance().getPickerStyle().getTitleTextColor()));
        }
        /**
         * 菜单按钮
         */
        super.initMenuAction(R.string.text_ipk_5, ImagePickerAgent.getIntance().getPickerStyle().getMenuColorStateList(), this);
        /**
         * 多选
         */
        getView(R.id.id_bottombar).setVisibility(is_multi ? View.VISIBLE : View.GONE);
        if (is_multi) {
            if (ImagePickerAgent.getIntance().getPickerStyle().getToolbarBackgroundColorRes() > 0) {
                getView(R.id.id_bottombar).setBackgroundColor(getResources().getColor(ImagePickerAgent.getIntance().getPickerStyle().getToolbarBackgroundColorRes()));
            }
            getView(R.id.id_bottombar_line).setVisibility(ImagePickerAgent.getIntance().getPickerStyle().isToolbarBottomLineShow() ? View.VISIBLE : View.GONE);
            //ok
            if (ImagePickerAgent.getIntance().getPickerStyle().getAccentColorStateList() > 0) {
                getButton(R.id.id_btn_ok).setTextColor(this.getResources().getColorStateList(ImagePickerAgent.getIntance().getPickerStyle().getAccentColorStateList()));
            }
            //原图
            if (ImagePickerAgent.getIntance().getPickerStyle().getDefaultCheckedDrawableRes() > 0) {
                getCheckBox(R.id.id_btn_origin).setButtonDrawable(ImagePickerAgent.getIntance().getPickerStyle().getDefaultCheckedDrawableRes());
            }
        }
        getView(R.id.id_btn_origin).setVisibility(is_show_origin ? View.VISIBLE : View.GONE);

        setListeners();

        // Images are loaded only after both storage permissions are granted. The result arrives
        // through onRequestPermissionsResult.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // Folders already cached on the agent are reused; otherwise ImageDataSource loads
                // them and reports back through the shared listener.
                if (ObjectUtil.isEmpty(ImagePickerAgent.getIntance().getImageFolders())) {
                    new ImageDataSource(ImageGridActivity.this, null, getOnImagesLoadedListener());
                } else {
                    showFolder(ImagePickerAgent.getIntance().getImageFolders().get(0));
                }
            }

            @Override
            public void onDenied(String permission) {
                ToastDialog.showAutoDurationToast(ImageGridActivity.this, R.string.text_ipk_12);
                // Without permission there is nothing to show, so the screen closes.
                ImageGridActivity.this.finish();
            }
        });
    }

    @Override
    protected void statusBarLightMode() {
        // Uses the style's own status bar handling when a picker style is set, and falls back to
        // the base behaviour otherwise.
        if (null == ImagePickerAgent.getIntance().getPickerStyle()) {
            super.statusBarLightMode();
        } else {
            ImagePickerAgent.getIntance().getPickerStyle().statusBarLightMode(getWindow());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the outcome to PermissionsManager so it can resolve the request made in
        // onCreate and call onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Config.REQUEST_CODE_CHOOSE_FOLDER) {
                ImageFolder imageFolder = (ImageFolder) data.getSerializableExtra(Config.EXTRAS_NAME_FOLDER);
                // A folder is reloaded only when it differs from the current one, because
                // showFolder goes through setNewList, which clears the current selection.
                if (!imageFolder.equals(selected_folder)) {
                    showFolder(imageFolder);
                }
                return;
            } else if (requestCode == Config.REQUEST_CODE_PREVIEW) {
                // The preview screen can change the origin toggle and the selection; the current
                // checkbox state is the fallback if no flag comes back.
                if (is_show_origin) {
                    getCheckBox(R.id.id_btn_origin).setChecked(data.getBooleanExtra(Config.EXTRAS_KEY_NAME_IS_ORIGIN, getCheckBox(R.id.id_btn_origin).isChecked()));
                }
                setSelectedImages((ArrayList<ImageItem>) data.getSerializableExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED));
                return;
            }
        } else {
            // A child screen that ended the pick with RESULT_CODE_DO_OK has its data passed straight
            // to this screen's caller.
            if (resultCode == Config.RESULT_CODE_DO_OK) { //finish
                setResult(Config.RESULT_CODE_DO_OK, data);
                finish();
                return;
            } else if (resultCode == Config.RESULT_CODE_DO_CROP && requestCode == Config.REQUEST_CODE_CROP_IMAGES) {
                setResult(Config.RESULT_CODE_DO_OK, data);
                finish();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void parseIntent() {
        is_multi = getIntent().getBooleanExtra(Config.EXTRAS_KEY_NAME_IS_MULTI, is_multi);
        is_crop = getIntent().getBooleanExtra(Config.EXTRAS_KEY_NAME_IS_CROP, is_crop);
        // The fallback is always false, because is_show_origin starts false, so the origin toggle
        // appears only when the caller passes true.
        is_show_origin = getIntent().getBooleanExtra(Config.EXTRAS_KEY_NAME_IS_SHOW_ORIGIN, is_multi && is_show_origin);
        selected_limit = getIntent().getIntExtra(Config.EXTRAS_KEY_NAME_SELECTED_LIMIT, selected_limit);
    }

    private void setListeners() {
        getView(R.id.id_btn_preview).setOnClickListener(this);
        getView(R.id.id_btn_ok).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.ipk_activity_image_grid;
    }

    @Override
    protected int getTitleResID() {
        return 0;
    }

    @Override
    protected int onItemResId() {
        return R.layout.ipk_item_image_grid;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(this, span_count);
    }

    @Override
    protected void convertItem(final BaseViewHolder holder, ImageItem data, int position) {
        // The cell side is computed once: the span_count + 1 gaps are taken from the total width
        // and the rest is split between the columns. For example, with 1080 and 12 pixels that
        // gives (1080 - 5 * 12) / 4 = 255.
        if (image_width <= 0) {
            int distance = getResources().getDimensionPixelOffset(R.dimen.x10);
            image_width = (getResources().getDimensionPixelOffset(R.dimen.x750) - (span_count + 1) * distance) / span_count;
        }
        // The root is forced square at the computed size, and the loader is asked for the same
        // size below.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.getRelativeLayout(R.id.id_image_root).getLayoutParams();
        layoutParams.width = image_width;
        layoutParams.height = image_width;
        holder.getRelativeLayout(R.id.id_image_root).setLayoutParams(layoutParams);
        /**
         * 图库图片默认占位图片
         */
        if (ImagePickerAgent.getIntance().getPickerStyle().getImageDefaultRes() > 0) {
            holder.getImageView(R.id.id_image).setBackgroundResource(ImagePickerAgent.getIntance().getPickerStyle().getImageDefaultRes());
        }
        ImagePickerAgent.getIntance().getImageLoader().displayImage(this, data.path, holder.getImageView(R.id.id_image), image_width, image_width);
        holder.getFrameLayout(R.id.id_fl_selected).setVisibility(is_multi ? View.VISIBLE : View.GONE);
        if (is_multi) { //多选
            // Listeners are cleared before the checked state is set, so a recycled view cannot
            // fire a listener that belongs to its previous item.
            holder.getView(R.id.id_fl_selected).setOnClickListener(null);
            holder.getView(R.id.id_selected).setOnClickListener(null);
            if (ImagePickerAgent.getIntance().getPickerStyle().getImageCheckedDrawableRes() > 0) {
                holder.getCheckBox(R.id.id_selected).setBackgroundResource(ImagePickerAgent.getIntance().getPickerStyle().getImageCheckedDrawableRes());
            }
            // The checkbox shows the item's 1-based order in the selection. For example, the
            // second image picked shows "2"; an item that is not selected shows no text.
            if (null == mSelectedImages || !mSelectedImages.contains(data)) {
                holder.getCheckBox(R.id.id_selected).setChecked(false);
                holder.getCheckBox(R.id.id_selected).setText("");
            } else {
                holder.getCheckBox(R.id.id_selected).setChecked(true);
                holder.getCheckBox(R.id.id_selected).setText(mSelectedImages.indexOf(data) + 1 + "");
            }
            holder.getView(R.id.id_fl_selected).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the larger frame are forwarded to the checkbox. performClick toggles
                    // the checkbox first, so its listener sees the new state.
                    holder.getView(R.id.id_selected).performClick();
                }
            });
            holder.getView(R.id.id_selected).setOnClickListener(new OnImageCheckedChangedListener(data, holder.getCheckBox(R.id.id_selected)));
        }
        holder.getView(R.id.id_image).setOnClickListener(new OnImageClickListener(data, position));
    }

    @Override
    protected void setNewList(List<ImageItem> data) {
        // Any list change discards the selection, because the picked items may not exist in the
        // new list.
        if (null != mSelectedImages) {
            mSelectedImages.clear();
            onSelectedChange(0);
        }
        super.setNewList(data);
    }

    private void setSelectedImages(ArrayList<ImageItem> datas) {
        // Replaces the selection with the list returned by the preview screen, then redraws every
        // cell so the numbers match it.
        mSelectedImages = datas;
        super.notifyDataSetChanged();
        onSelectedChange(ObjectUtil.getCount(mSelectedImages));
    }

    /**
     * 按钮事件
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_btn_action) { //文件列表显示
            /**
             * 图片目录
             */
            startActivityForResult(new Intent(this, ImageFolderActivity.class), Config.REQUEST_CODE_CHOOSE_FOLDER);
        } else if (view.getId() == R.id.id_btn_preview) { //预览
            // Preview and OK act only in multi mode with at least one pick; in single mode a tap
            // on an image completes the pick.
            if (is_multi && !ObjectUtil.isEmpty(mSelectedImages)) {
                preview(mSelectedImages, mSelectedImages, 0);
            }
        } else if (view.getId() == R.id.id_btn_ok) { //确定
            if (is_multi && !ObjectUtil.isEmpty(mSelectedImages)) {
                Intent data = new Intent();
                data.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, mSelectedImages);
                if (is_show_origin) {
                    data.putExtra(Config.EXTRAS_KEY_NAME_IS_ORIGIN, getCheckBox(R.id.id_btn_origin).isChecked());
                }
                // The same result code that onActivityResult passes through, so callers get one
                // code whether the pick ends here or on a child screen.
                setResult(Config.RESULT_CODE_DO_OK, data);
                finish();
            }
        }
    }

    /**
     * Handles a checkbox tap after the checkbox has already toggled, and keeps mSelectedImages and
     * the shown numbers in step with it.
     */
    class OnImageCheckedChangedListener implements View.OnClickListener {
        private ImageItem target = null;
        private CheckBox checkBox = null;

        public OnImageCheckedChangedListener(ImageItem target, CheckBox checkBox) {
            this.checkBox = checkBox;
            this.target = target;
        }

        @Override
        public void onClick(View view) {
            if (null == target || null == checkBox) {
                return;
            }
            // A newly checked box is accepted only below the limit. For example, with a limit of 3
            // and 3 picked, a fourth tap is undone and a toast shows the limit.
            if (checkBox.isChecked()) {
                if (null != mSelectedImages && mSelectedImages.size() >= selected_limit) {
                    ToastDialog.showToast(ImageGridActivity.this, getResources().getString(R.string.text_ipk_7, selected_limit));
                    checkBox.setChecked(false);
                    checkBox.setText("");
                } else {
                    if (null == mSelectedImages) {
                        mSelectedImages = new ArrayList<>();
                    }
                    mSelectedImages.add(target);
                    checkBox.setText(mSelectedImages.size() + "");
                    onSelectedChange(mSelectedImages.size());
                }
            } else {
                // The index is read before removing, because every item after it moves down by one
                // and its number has to be redrawn.
                int index = mSelectedImages.indexOf(target);
                mSelectedImages.remove(target);
                checkBox.setText("");
                // 刷新后续已选项的序号
                for (int i = index; i < mSelectedImages.size(); i++) {
                    ImageGridActivity.super.notifyItemChanged(mSelectedImages.get(i));
                }
                onSelectedChange(mSelectedImages.size());
            }
        }
    }

    private void onSelectedChange(int count) {
        // Both buttons are disabled when nothing is picked. The OK label is prefixed with the
        // count, for example "3 " before the text, and shows only the text at zero.
        getButton(R.id.id_btn_preview).setEnabled(count > 0);
        getButton(R.id.id_btn_ok).setEnabled(count > 0);
        getButton(R.id.id_btn_ok).setText((count > 0 ? count + " " : "") + getResources().getString(R.string.text_ipk_4));
    }

    /**
     * Handles a tap on the image itself. In multi mode it opens the preview at that image; in
     * single mode it either starts a crop or returns the image at once.
     */
    class OnImageClickListener implements View.OnClickListener {
        private ImageItem target = null;
        private int index = 0;

        public OnImageClickListener(ImageItem target, int index) {
            this.target = target;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if (null == target) {
                return;
            }
            // An image whose drawable is still null has not loaded, so the tap only shows a toast.
            if (view instanceof ImageView && null == ((ImageView) view).getDrawable()) {
                ToastDialog.showToast(ImageGridActivity.this, R.string.text_ipk_11);
                return;
            }
            // The stored position is checked against the current list, since the list may have
            // changed after this listener was bound.
            if (index >= 0 && index < ObjectUtil.getCount(getListDatas())) {
                if (is_multi) { //多选
                    preview(getListDatas(), mSelectedImages, index);
                } else {//单选
                    if (is_crop) {
                        Intent crop = new Intent(ImageGridActivity.this, ImageCropActivity.class);
                        crop.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE, target);
                        // The crop result comes back through onActivityResult with request
                        // REQUEST_CODE_CROP_IMAGES.
                        startActivityForResult(crop, Config.REQUEST_CODE_CROP_IMAGES);
                    } else {
                        Intent data = new Intent();
                        data.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, target);
                        setResult(Config.RESULT_CODE_DO_OK, data);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Records the folder so a later pick of the same folder from the chooser is ignored, then
     * shows its images under its name.
     */
    private void showFolder(ImageFolder imageFolder) {
        selected_folder = imageFolder;
        setTitle(imageFolder.name);
        setNewList(imageFolder.images);
    }

    /**
     * Sends the full image list, the current selection, the start index and the limit to the
     * preview screen, plus the origin state when it is shown. Its result comes back under
     * REQUEST_CODE_PREVIEW.
     */
    private void preview(List<ImageItem> images, List<ImageItem> selected_list, int currentIndex) {
        Intent intent = new Intent(ImageGridActivity.this, ImageGridPreviewActivity.class);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SOURCE, (ArrayList<ImageItem>) images);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_SELECTED, (ArrayList<ImageItem>) selected_list);
        intent.putExtra(Config.EXTRAS_KEY_NAME_IMAGE_CURRENT, currentIndex);
        intent.putExtra(Config.EXTRAS_KEY_NAME_SELECTED_LIMIT, selected_limit);
        if (is_show_origin) {
            intent.putExtra(Config.EXTRAS_KEY_NAME_IS_SHOW_ORIGIN, is_show_origin);
            intent.putExtra(Config.EXTRAS_KEY_NAME_IS_ORIGIN, getCheckBox(R.id.id_btn_origin).isChecked());
        }
        startActivityForResult(intent, Config.REQUEST_CODE_PREVIEW);
    }
}
