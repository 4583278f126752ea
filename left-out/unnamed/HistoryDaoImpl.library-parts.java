/*
 * Library part of pending/unnamed/HistoryDaoImpl.java, taken out of the build: R8 merged these
 * members of appcompat into the history DAO class. They copy
 * androidx.appcompat.widget.ResourceManagerInternal / AppCompatDrawableManager (tint tables,
 * getTintList, createButtonColorStateList, the rating-star LayerDrawable, setColorFilter),
 * androidx.constraintlayout.motion.widget.ViewTransitionController (the MotionLayout constructor)
 * and androidx.appcompat.widget.PopupMenu (the activity+anchor constructor; use the served
 * PopupMenu instead). The fields they used are the DAO's __db, __insertionAdapterOfHistoryEntity
 * and __preparedStmtOf* fields.
 */
    /**
     * Linear scan used by getTintList for table membership; an empty array returns false.
     */
    public static boolean arrayContains(int value, int[] array) {
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /** Builds the tint list for buttons: disabled, two highlighted states and the base color. */
    public static ColorStateList createButtonColorStateList(Context context, int baseColor) {
        // ColorStateList returns the color of the first state set that matches, so disabled is
        // listed first, pressed and focused next, and the default set last as the fallback;
        // pressed and focused share one composite of the theme highlight with baseColor.
        int[] colors = new int[4];
        int highlight = ThemeColorResolver.resolveColor(context, R.attr.colorControlHighlight);
        colors[0] = ThemeColorResolver.resolveDisabledColor(context, R.attr.colorButtonNormal);
        colors[1] = ColorBlending.composite(highlight, baseColor);
        colors[2] = ColorBlending.composite(highlight, baseColor);
        int[][] states = {ThemeColorResolver.DISABLED_STATES, ThemeColorResolver.PRESSED_STATES,
                ThemeColorResolver.FOCUSED_STATES, ThemeColorResolver.DEFAULT_STATES};
        // The default color is baseColor itself, so a borderless button (baseColor 0) has color 0
        // unless it is disabled, pressed or focused.
        colors[3] = baseColor;
        return new ColorStateList(states, colors);
    }

    /** Builds the layered star drawable, scaling the star bitmaps to the given dimension. */
    public static LayerDrawable createRatingStarDrawable(DrawableCache drawableCache, Context context, int sizeRes) {
        // Converts the dimension resource to whole pixels; both star images end up exactly size by
        // size, so the layers line up.
        int size = context.getResources().getDimensionPixelSize(sizeRes);
        Drawable star = drawableCache.getDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStar = drawableCache.getDrawable(context, R.drawable.abc_star_half_black_48dp);
        BitmapDrawable background;
        BitmapDrawable progress;
        // Reuses the star only when it is already a BitmapDrawable of exactly the target size;
        // anything else, such as a non-bitmap drawable or a bitmap of another size, is rendered
        // into a new size-by-size ARGB_8888 bitmap.
        if (star instanceof BitmapDrawable && star.getIntrinsicWidth() == size
                && star.getIntrinsicHeight() == size) {
            background = (BitmapDrawable) star;
            // A separate BitmapDrawable over the same bitmap, so the repeat tiling set below
            // affects only the progress layer and not the background.
            progress = new BitmapDrawable(background.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            star.setBounds(0, 0, size, size);
            star.draw(canvas);
            background = new BitmapDrawable(bitmap);
            progress = new BitmapDrawable(bitmap);
        }
        // Repeating horizontally makes one star image fill the layer's width as a row of stars.
        progress.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryProgress;
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == size
                && halfStar.getIntrinsicHeight() == size) {
            secondaryProgress = (BitmapDrawable) halfStar;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            halfStar.setBounds(0, 0, size, size);
            halfStar.draw(canvas);
            secondaryProgress = new BitmapDrawable(bitmap);
        }
        // The progress layer is drawn on top; the android.R.id values let a progress-bar view find
        // its background, secondary progress and progress layers by ID rather than by position.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, secondaryProgress, progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        return layers;
    }

    /**
     * mutate() gives this drawable its own state, so the filter does not tint other drawables
     * loaded from the same resource; a null mode falls back to ColorFilterCache.DEFAULT_MODE.
     */
    public static void setColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        drawable.mutate().setColorFilter(
                ColorFilterCache.getFilter(color, mode == null ? ColorFilterCache.DEFAULT_MODE : mode));
    }

    /** Resolves the tint list for a drawable resource, or null when it is not tinted. */
    public final ColorStateList getTintList(Context context, int resId) {
        // Checks run in order and the first match wins; a drawable with no rule returns null,
        // meaning no tint.
        if (resId == R.drawable.abc_edit_text_material) {
            return ResourceColors.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return ResourceColors.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        if (resId == R.drawable.abc_switch_thumb_material) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors = ThemeColorResolver.resolveColorStateList(context, R.attr.colorSwitchThumbNormal);
            // When the theme's thumb color is already a stateful list, its own disabled and
            // default colors are kept and only the checked color comes from colorControlActivated;
            // otherwise the disabled color is derived from the plain thumb color.
            if (thumbColors != null && thumbColors.isStateful()) {
                states[0] = ThemeColorResolver.DISABLED_STATES;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = ThemeColorResolver.CHECKED_STATES;
                colors[1] = ThemeColorResolver.resolveColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColorResolver.DEFAULT_STATES;
                colors[2] = thumbColors.getDefaultColor();
            } else {
                states[0] = ThemeColorResolver.DISABLED_STATES;
                colors[0] = ThemeColorResolver.resolveDisabledColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = ThemeColorResolver.CHECKED_STATES;
                colors[1] = ThemeColorResolver.resolveColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColorResolver.DEFAULT_STATES;
                colors[2] = ThemeColorResolver.resolveColor(context, R.attr.colorSwitchThumbNormal);
            }
            return new ColorStateList(states, colors);
        }
        if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            // Plain, borderless and colored buttons share one builder and differ only in base
            // color: colorButtonNormal, 0 and colorAccent.
            return createButtonColorStateList(context, ThemeColorResolver.resolveColor(context, R.attr.colorButtonNormal));
        }
        if (resId == R.drawable.abc_btn_borderless_material) {
            return createButtonColorStateList(context, 0);
        }
        if (resId == R.drawable.abc_btn_colored_material) {
            return createButtonColorStateList(context, ThemeColorResolver.resolveColor(context, R.attr.colorAccent));
        }
        // The two spinner drawables skip the tables and go straight to abc_tint_spinner at the
        // end.
        if (resId != R.drawable.abc_spinner_mtrl_am_alpha && resId != R.drawable.abc_spinner_textfield_background_material) {
            // The tables are consulted in this fixed order, so an ID listed in two tables gets the
            // first table's tint; on a DAO, MotionLayout or popup instance the int[] cast throws
            // ClassCastException.
            if (arrayContains(resId, (int[]) __insertionAdapterOfHistoryEntity)) {
                return ThemeColorResolver.resolveColorStateList(context, R.attr.colorControlNormal);
            }
            if (arrayContains(resId, (int[]) __preparedStmtOfClearAllHistory)) {
                return ResourceColors.getColorStateList(context, R.color.abc_tint_default);
            }
            if (arrayContains(resId, (int[]) __preparedStmtOfClearOldHistory)) {
                return ResourceColors.getColorStateList(context, R.color.abc_tint_btn_checkable);
            }
            if (resId == R.drawable.abc_seekbar_thumb_material) {
                return ResourceColors.getColorStateList(context, R.color.abc_tint_seek_thumb);
            }
            return null;
        }
        return ResourceColors.getColorStateList(context, R.color.abc_tint_spinner);
    }


    /** View transition controller state for a motion layout. */
    public HistoryDaoImpl(MotionLayout motionLayout) {
        // Only four fields are set: __preparedStmtOfUpdateHistoryItem and
        // __preparedStmtOfClearAllHistory stay null and __db holds the MotionLayout, so neither
        // the DAO methods nor getTintList's table lookups work on this instance.
        __insertionAdapterOfHistoryEntity = new ArrayList<>();
        __preparedStmtOfDeleteHistoryItem = "ViewTransitionController";
        __preparedStmtOfClearOldHistory = new ArrayList<>();
        __db = motionLayout;
    }

    /** Tables of drawable resources grouped by the tint they receive. */
    public HistoryDaoImpl() {
        // getTintList reads the arrays in __insertionAdapterOfHistoryEntity,
        // __preparedStmtOfClearAllHistory and __preparedStmtOfClearOldHistory; order inside an
        // array does not matter because arrayContains scans all of it.
        __db = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha,
                R.drawable.abc_ab_share_pack_mtrl_alpha};
        // Icons that getTintList tints with the theme's colorControlNormal.
        __insertionAdapterOfHistoryEntity = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
        __preparedStmtOfUpdateHistoryItem = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl,
                R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
        __preparedStmtOfDeleteHistoryItem = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult};
        __preparedStmtOfClearAllHistory = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
        // Check boxes and radio buttons, static and animated, tinted with abc_tint_btn_checkable
        // by getTintList.
        __preparedStmtOfClearOldHistory = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
    }

    /** Popup menu anchored to a view. */
    public HistoryDaoImpl(AppCompatActivity activity, View anchor) {
        // The activity goes in __db and the anchor view in the update-statement field; the menu
        // builder is created first because both the callback and the PopupHelper need it.
        __db = activity;
        this.__preparedStmtOfUpdateHistoryItem = anchor;
        __insertionAdapterOfHistoryEntity = new PopupMenuBuilder(activity);
        ((PopupMenuBuilder) __insertionAdapterOfHistoryEntity).setCallback(new androidx.appcompat.widget.a(this, 3));
        // The helper takes the popup menu style attribute, the activity, the anchor and the
        // builder; its gravity and its dismiss handler, which refers back to this instance, are
        // set after construction.
        __preparedStmtOfDeleteHistoryItem = new PopupHelper(R.attr.popupMenuStyle, 0, activity, anchor,
                (PopupMenuBuilder) __insertionAdapterOfHistoryEntity, false);
        ((PopupHelper) __preparedStmtOfDeleteHistoryItem).gravity = 0;
        ((PopupHelper) __preparedStmtOfDeleteHistoryItem).onDismissListener = new PopupDismissHandler(this);
    }
